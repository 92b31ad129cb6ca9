package com.mathworks.cmlink.api.customization;

/* Stand-in for the host's source-control link library (not in any part): a line of text a source-control system shows, whose text it may change. */
public interface CMLabel {
    void changeText(String text);
}
