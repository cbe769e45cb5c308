// Stand-in for the maker's cache framework (com.zoho.cache.cg): the name of a cache, also its Redis key.
package com.zoho.cache.cg;

public class CacheKey
{
    private final String key;

    public CacheKey(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
