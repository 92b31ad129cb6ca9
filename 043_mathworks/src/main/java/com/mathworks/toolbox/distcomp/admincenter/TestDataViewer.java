/*
 * Callback invoked when the cluster test data changes.
 */
package com.mathworks.toolbox.distcomp.admincenter;

public interface TestDataViewer {
    public void testDataChanged();
}
