package com.mathworks.page.datamgr.linkedplots;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;

import host.HostLauncher;
import org.junit.jupiter.api.Test;

/**
 * Linked plots' workspace observer, as the host's linkdata code activates it: once the engine is
 * idle it observes the workspace, and the workspace's report ("whos") makes it ask the engine to
 * refresh the linked plots (linkplotfunc).
 */
class LinkedVariableObserverTest {

    @Test
    void workspaceReportAsksTheEngineToRefreshLinkedPlots() throws Exception {
        HostLauncher.startEngine();
        NativeWorkspace.assign("y", new double[] {3, 1, 2});
        int before = count();
        new LinkedVariableObserver().activate();
        long end = System.currentTimeMillis() + 10000;
        while (count() == before && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(count() > before, NativeMatlab.evaluated().toString());
    }

    private static int count() {
        int n = 0;
        synchronized (NativeMatlab.evaluated()) {
            for (String line : NativeMatlab.evaluated()) {
                if (line.contains("linkplotfunc")) {
                    n++;
                }
            }
        }
        return n;
    }
}
