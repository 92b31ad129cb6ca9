package com.mathworks.widgets.grouptable.transfer;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link java.awt.Toolkit} does not provide way to optionally
 * set the copy and cut flavors. This class remedies that problem
 * by wrapping transferables in a new transferable that provides
 * a flavor that tells other MJTrees if they should treat the
 * transferable as a clipboard cut or a cliboard copy.
 */
public final class ClipboardManager {

    public static void cut(@NotNull Transferable transferable) {
        // A cut is tagged ACTION_MOVE and a copy ACTION_COPY, so receivers can tell them apart.
        setContents(transferable, DnDConstants.ACTION_MOVE);
    }

    public static void copy(@NotNull Transferable transferable) {
        setContents(transferable, DnDConstants.ACTION_COPY);
    }

    private static void setContents(@NotNull Transferable transferable, int actionType) {
        final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        final Transferable contents = TransferUtils.addTransferType(actionType, transferable);
        // With a null owner, no lostOwnership callback arrives when another application replaces
        // the clipboard.
        systemClipboard.setContents(contents, null);
    }
    
    public static Transferable getContents() {
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Clipboard.getContents accepts a null requestor.
        return clipboard.getContents(null);
    }
}
