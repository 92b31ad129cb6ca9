package com.mathworks.deployment.desktop;

import com.mathworks.deployment.services.FileAnalysisService;
import com.mathworks.project.impl.desktop.ToolstripProjectClient;

/* Stand-in for the host's deployment framework (not in any part): the toolstrip window of a project tool whose
 * project's files are analysed for the files they need. */
public abstract class FileAnalysisServiceClient extends ToolstripProjectClient {
    public FileAnalysisServiceClient(String name, String title) {
        super(name, title);
    }

    public abstract FileAnalysisService getFileAnalysisService();
}
