/*
 * Gets and sets cluster test data and registers the viewer to be told of changes.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;

public interface TestDataAccessor {
    public ClusterData getTestData();
    public void setTestData(final ClusterData testData);
    public void setTestDataViewer(TestDataViewer viewer);
}
