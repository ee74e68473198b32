package com.talvivex.solar.utils.reflect;

import com.esotericsoftware.reflectasm.ConstructorAccess;

/**
 * Description: 只允许反射公共构造函数
 */

public abstract class PublicConstructorAccess extends ConstructorAccess {


}
