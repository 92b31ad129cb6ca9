package com.mathworks.mlwidgets.explorer.util;

/** What a file transfer does with its entries. */
public enum UiFileTransferType {
    COPY,
    MOVE,
    /** Deletes them; the system's recycle bin or trash takes them where the desktop has one. */
    RECYCLE_OR_TRASH
}
