package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

/**
 * The operations of {@link WindowsServiceControl}, each with the sc.exe command that performs
 * it. The names are also the keys of the operation messages ("operation.{name}") that
 * {@link WindowsRemoteErrorMessageCreator} looks up.
 */
public enum WindowsServiceControlOperation {
    QUERY("query"),
    INSTALL("create"),
    START("start"),
    STOP("stop"),
    UNINSTALL("delete");

    private final String fScCommandString;

    WindowsServiceControlOperation(final String scCommandString) {
        fScCommandString = scCommandString;
    }

    /**
     * @return the sc.exe command of this operation.
     */
    String getScCommandString() {
        return fScCommandString;
    }
}
