package com.mathworks.deployment.desktop;

import com.mathworks.deployment.services.FileAnalysisService;

/* Stand-in for the host's deployment framework (not in any part): a project tool's window whose project's files
 * are analysed for the files they need (the compiler's and the app packager's clients). */
public interface FileAnalysisServiceClient {
    FileAnalysisService getFileAnalysisService();
}
