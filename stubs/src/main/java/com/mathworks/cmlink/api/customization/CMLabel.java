package com.mathworks.cmlink.api.customization;

/* Stand-in for the host's source-control link library (not in any part): a line of text a source-control system shows. */
public interface CMLabel {
    String getText();

    void setText(String text);
}
