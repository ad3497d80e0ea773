package com.torritro.ishare.eip.admin.cache.redis;

public enum RedisType {
    SINGLE,//单机模式
    SENTINEL,// 哨兵模式
    /**
     * getJedis has no pool for CLUSTER and returns null.
     */
    CLUSTER;//集群模式
}
