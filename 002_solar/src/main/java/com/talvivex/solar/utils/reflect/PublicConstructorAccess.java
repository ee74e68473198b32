package com.talvivex.solar.utils.reflect;

/**
 * Description: 只允许反射公共构造函数
 */

public abstract class PublicConstructorAccess extends ConstructorAccess {


}
