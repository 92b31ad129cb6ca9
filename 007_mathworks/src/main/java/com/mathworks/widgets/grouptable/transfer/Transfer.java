package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.mwswing.datatransfer.MJDataFlavor;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A bean describing a data transfer.
 */
public final class Transfer {

    /**
     * Exactly one source is used: a transferable given up front, or a clipboard that is read
     * lazily.
     */
    private final Clipboard fClipboard;
    private Transferable fTransferable;

    public Transfer(final Transferable dragged) {
        fTransferable = dragged;
        fClipboard = null;
        assert fTransferable != null;
    }


    Transfer(final Clipboard clipboard) {
        fClipboard = clipboard;
        assert fClipboard != null;
    }

    /**
     * Returns the transferred data, fetching it from the clipboard if needed.
     */
    public Transferable getData() {
        if (fTransferable == null) {
            // The clipboard is read on the first call only. Later clipboard changes are not seen
            // by this Transfer.
            fTransferable = fClipboard.getContents(null);
        }
        return fTransferable;
    }

    /**
     *
     *   This allows the dataflavor to be checked before any transferdata extriction occurs.
     *   @param dataFlavor
     */
    public boolean isDataFlavorAvailable(final DataFlavor dataFlavor) {

        if (fClipboard != null) {
            // For clipboard transfers, the flavor is checked without fetching the contents.
            return fClipboard.isDataFlavorAvailable(dataFlavor);
        }
        // fClipboard is null only in the Transferable constructor, so fTransferable is set here.
        return fTransferable.isDataFlavorSupported(dataFlavor);
    }

    /**
     * Returns the transfer data for the flavor as a List, or an empty list on failure.
     */
    public List getTransferList(final DataFlavor dataFlavor) {
        try {
            return (List) getData().getTransferData(dataFlavor);
        } catch (Exception x) {
            // Any failure, including a payload that is not a List, yields an empty list rather
            // than null.
            return new Vector(0);
        }
    }

    public Object getTransferData(final DataFlavor dataFlavor) {
        try {
            return getData().getTransferData(dataFlavor);
        } catch (Exception x) {
            // Null means either a failure or a null payload; callers cannot tell which.
            return null;
        }
    }

    /**
     * Returns the transferred files, or an empty list if they cannot be decoded.
     */
    public List<File> getFileTransferList() {
        try {
            return Arrays.asList(MJDataFlavor.decodeJavaFileListFlavor(getData()));
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }
}
