package com.talvivex.solar.utils.populate;

import java.util.Map;

/**
 * 可选择性处理对象populate接口
 *
 */
public interface Populate {

    /**
     * 对象populate方法
     *
     * @param obj    待populate对象
     * @param prefix 待populate参数名称前缀
     * @param ctx    populate context
     * @return populate后的对象
     */
    Object populate(Object obj, String prefix, Map<String, Object> ctx);
}
