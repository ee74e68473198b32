package com.talvivex.solar.db.cache.config;

/**
 * 缓存配置中的语句
 */
public class Statement {
    /**语句id,映射到对应的数据库操作*/
    private String id;
    /**查询策略*/
    private QueryStrategEnum queryStrategEnum;

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id 要设置的 id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return queryStrategEnum
     */
    public QueryStrategEnum getQueryStrategEnum() {
        return queryStrategEnum;
    }

    /**
     * @param queryStrategEnum 要设置的 queryStrategEnum
     */
    public void setQueryStrategEnum(QueryStrategEnum queryStrategEnum) {
        this.queryStrategEnum = queryStrategEnum;
    }

    /**
     * QueryStrategEnum:查询策略枚举
     */
    public enum QueryStrategEnum {
        /**忽略缓存，直接数据库查询*/
        ignore,
        /**数据库查询，然后结果添加到缓存*/
        dbquery;
    }
}
