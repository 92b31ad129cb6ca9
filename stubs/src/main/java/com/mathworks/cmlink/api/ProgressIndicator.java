package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): where a long source-control task reports its progress. */
public interface ProgressIndicator {
    void setProgress(double progress);

    void setCurrentMessage(String message);
}
