package com.mathworks.mwswing;

import java.awt.datatransfer.DataFlavor;

/**
 * Told by the ClipboardMonitor when the kinds of data on the system clipboard change.
 */
public interface ClipboardListener {
    /**
     * @param flavors the formats now on the clipboard, or null when it holds no text
     */
    void clipboardContentTypeChanged(DataFlavor[] flavors);
}
