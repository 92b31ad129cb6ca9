package com.mathworks.mlwidgets.html;

import java.awt.Frame;

/**
 * Opens a PDF file that a page links to, outside the browser; the frame parents its messages.
 */
public interface PDFFileHandler {
    void open(Frame frame, String filename);
}
