package com.mathworks.cmlink.management.cache;

/* Stand-in for the host's source-control link library (not in any part): told when a status cache has read its files' states again. */
public interface CMStatusCacheListener {
    void update();
}
