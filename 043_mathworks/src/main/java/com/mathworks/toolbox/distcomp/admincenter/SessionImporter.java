/*
 * Model importer that additionally supplies the saved cluster test data.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.toolbox.distcomp.admincenter.services.model.ModelImporter;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;

public interface SessionImporter extends ModelImporter {    
    public ClusterData getTestData() throws Exception;
}
