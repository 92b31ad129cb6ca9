package com.mathworks.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

/*
 * Stand-in for the host library's XSelection (in no part): puts text in the X primary
 * selection, where the platform has one.
 */
public class XSelection {

    public static void setSelection(String text) {
        Clipboard selection = Toolkit.getDefaultToolkit().getSystemSelection();
        if (selection != null)
            selection.setContents(new StringSelection(text), null);
    }
}
