package com.mathworks.cmlink.util.labels;

/* Stand-in for the host's source-control link library (not in any part): a label whose text can be read. */
public interface CMReadableLabel {
    String getText();
}
