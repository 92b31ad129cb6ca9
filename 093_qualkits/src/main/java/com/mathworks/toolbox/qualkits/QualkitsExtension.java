/*
 * Reads, once per opened project, whether the project root is marked as a qualification or
 * certification project, and on start asks MATLAB to run one load function for each marking found.
 * The constructor caches two flags from the QUALKIT and CERTKIT metadata stores, and start reads
 * only those flags, so later metadata changes have no effect.
 */
package com.mathworks.toolbox.qualkits;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.AbstractProjectExtension;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.util.FileMetadataManager;

import java.io.File;
import java.util.Map;

public class QualkitsExtension extends AbstractProjectExtension {

    private static final String QUALKIT = "QUALKIT";
    private static final String CERTKIT = "CERTKIT";
    private static final String LOAD_FCN = "qualkits.internal.onCertificationProjectLoad";
    
    private boolean fIsQualkitProject = false;
    private boolean fIsCertkitProject = false;
    
    public QualkitsExtension(ProjectManagementSet managementSet) throws ProjectException {
        final ProjectManager manager = managementSet.getProjectManager();
        // The two checks are independent, so a root marked in both stores sets both flags and
        // start then submits two requests.
        fIsQualkitProject = isMetaDataSet(manager, QUALKIT, "CertProject", "true");
        fIsCertkitProject = isMetaDataSet(manager, CERTKIT, "CertProject", "true");
    }
    
    public void start() {
        if (fIsQualkitProject) {
            // The argument tells the shared load function which kind of project is loading: "do"
            // for the QUALKIT marking, "iec" for the CERTKIT one below.
            final MatlabFevalRequest request = new MatlabFevalRequest(LOAD_FCN, 0, new Object[]{"do"});
            MvmContext.get().getExecutor().submit(request, DequeueMode.PROMPT);
        }
        if (fIsCertkitProject) {
            final MatlabFevalRequest request = new MatlabFevalRequest(LOAD_FCN, 0, new Object[]{"iec"});
            MvmContext.get().getExecutor().submit(request, DequeueMode.PROMPT);
        }
    }

    // Checks whether the project root's metadata node carries the given property value.
    private boolean isMetaDataSet(final ProjectManager manager, final String nodeName, final String property, final String value) {
        boolean isSet = false;
        final FileMetadataManager fileMdm = manager.getFileMetadataManagerFor(nodeName);
        try {
            final Map<File, MetadataNode> metaDataMap = fileMdm.getFileMetadata();
            // Only the entry keyed by the project root counts; metadata on other files in the map
            // is ignored.
            final MetadataNode node = metaDataMap.get(manager.getProjectRoot());
            if (node != null) {
                // Calling equals on the expected value means a missing property, returned as null,
                // just compares unequal and leaves the result false.
                isSet = value.equals(node.get(property));
            }
        } catch (Exception e) {
            // Any failure reading metadata is logged and treated as not set, so construction
            // continues with that flag false.
            ProjectExceptionHandler.logException(e);
        }
        return isSet;
    }
}
