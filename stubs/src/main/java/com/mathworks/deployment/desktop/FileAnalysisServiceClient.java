package com.mathworks.deployment.desktop;

import com.mathworks.deployment.services.FileAnalysisService;

/* Stand-in for the host's deployment framework (not in any part): a project window whose project's files are
 * analysed for the files they need. */
public interface FileAnalysisServiceClient {
    FileAnalysisService getFileAnalysisService();
}
