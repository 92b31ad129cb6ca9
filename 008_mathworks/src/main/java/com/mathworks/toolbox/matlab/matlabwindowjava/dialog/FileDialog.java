package com.mathworks.toolbox.matlab.matlabwindowjava.dialog;

import javax.swing.JComponent;

import org.cef.handler.CefDialogHandler;

/**
 * The web component's handler of the page's file dialogs, shown over the component.
 */
public class FileDialog implements CefDialogHandler {

    private final JComponent fParent;

    public FileDialog(final JComponent parent) {
        fParent = parent;
    }
}
