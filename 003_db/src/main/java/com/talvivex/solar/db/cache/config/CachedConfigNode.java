/*
 * Element local names the cache configuration parser switches on.
 */
package com.talvivex.solar.db.cache.config;

public enum CachedConfigNode {
	cache, domain, key, dao, statement, ;
}
