package com.mathworks.mwt;

import java.awt.datatransfer.DataFlavor;

/** Told when the kinds of data on the system clipboard change. */
public interface MWClipboardListener {
    void clipboardContentTypeChanged(DataFlavor[] flavors);
}
