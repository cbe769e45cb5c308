// Stand-in for the maker's cache framework (com.zoho.cache.cg): a local least-recently-used cache
// that remembers when it was created (or last emptied).
package com.zoho.cache.cg;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends LinkedHashMap<K, V>
{
    private final int maxSize;
    private long createdTime = System.currentTimeMillis();

    public LRUCache(int maxSize)
    {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    public long getCreatedTime()
    {
        return createdTime;
    }

    @Override
    public void clear()
    {
        super.clear();
        createdTime = System.currentTimeMillis();
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
    {
        return size() > maxSize;
    }
}
