/*
 * Counts path-related notifications. Each addpath, rmpath, cd or clear call adds one to a
 * thread-safe counter, whatever its arguments, and getChangeLevel returns the current count, so a
 * caller can compare two readings to tell whether anything changed.
 */
package com.mathworks.toolbox.distcomp.pmode.matlabpool.attachedfiles;

import com.mathworks.toolbox.distcomp.util.PathNotificationGateway;

import java.util.concurrent.atomic.AtomicLong;

public class PathNotificationListener implements PathNotificationGateway.Listener {
    private final AtomicLong fChangeLevel = new AtomicLong(0);
    
    public void addpath(String[] paths, String where) {
        fChangeLevel.incrementAndGet();

    }

    public void rmpath(String[] paths) {
        fChangeLevel.incrementAndGet();
    }

    public void cd(String path) {
        fChangeLevel.incrementAndGet();

    }

    public void clear(String[] paths) {
        fChangeLevel.incrementAndGet();
    }
    
    public long getChangeLevel() {
        return fChangeLevel.get();
    }

}
