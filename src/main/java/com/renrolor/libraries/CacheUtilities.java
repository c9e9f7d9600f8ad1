/*
 * Wraps one process-wide Ehcache heap cache of up to 20000 entries, created by the first
 * constructor call or prefix request, and gives each instance its own key space by putting its
 * prefix in front of every key. Prefixes such as "1#" and "2#" from getUniqueCachePrefix keep
 * instances apart, while the put counter and clear act on all instances at once.
 */
package com.renrolor.libraries;

import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.config.ResourceType;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;

public class CacheUtilities {
	
	private static Cache<String,Object> globalCache = null; 
	private static int cachePrefixNo=0; 
	private static long statsPut = 0; 
	
	private String cachePrefix = ""; 
	
	public CacheUtilities (String cachePrefix) {
		if (globalCache == null)  initCache();
		this.cachePrefix = cachePrefix; 
	}
	
	private static void initCache () {
		long maxCacheEntries = 20000; 
		CacheManager cacheManager = CacheManagerBuilder.newCacheManagerBuilder().build();
		cacheManager.init();
		globalCache = cacheManager.createCache("globalCache", CacheConfigurationBuilder.newCacheConfigurationBuilder(String.class,Object.class, 
				ResourcePoolsBuilder.heap(maxCacheEntries)).build());
	}
	
	public void put (int key, Object value) {
		// Int keys become decimal strings, so put(5, v) and put("5", v) write the same entry.
		put (""+key, value);  
	}
	
	public void put (String key, Object value) {
		statsPut++; 
		globalCache.put(cachePrefix + key, value); 
	}
	
	public long getTotalSize () {
		// Returns the configured heap pool size, 20000, not the number of entries now stored.
		return globalCache.getRuntimeConfiguration().getResourcePools().getPoolForResource(ResourceType.Core.HEAP).getSize();
	}


	public long getStatsPut() {
		return statsPut;
	}

	public Object get (int key) {
		return get (""+key); 
	}
	
	public Object get (String key) {
		return globalCache.get(cachePrefix + key);
	}
	
	public boolean contains (String key) {
		return globalCache.containsKey(cachePrefix + key);
	}

	public static void clear () {
		if (globalCache != null) globalCache.clear(); 
		statsPut = 0; 
	}

	/**
	 * This functions returns Unique Counter Name Prefix
	 * It can be used to ensure different Cache key name pattern globally within the system 
	 */
	public static String getUniqueCachePrefix () {
		String newPrefix = ""; 
		if (globalCache == null)  initCache();
		// Pre-increment makes the first prefix "1#".
		newPrefix = ++cachePrefixNo + "#";
		return newPrefix; 
	}
	
}
