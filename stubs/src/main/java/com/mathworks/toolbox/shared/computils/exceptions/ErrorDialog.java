/*
 * Temporary stand-in for the project's own ErrorDialog of 108_computils (see HTMLMessageDialog
 * here): drop this file when 108_computils is built. Only the constructor the built parts call.
 */
package com.mathworks.toolbox.shared.computils.exceptions;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;

import java.awt.Component;
import java.util.Collections;

public class ErrorDialog extends HTMLMessageDialog<Void> {
    public ErrorDialog(String title, String message, Component parent) {
        super(title, message, HTMLMessageDialog.Type.ERROR, Collections.<String, Void>singletonMap("OK", null), null, parent);
        setName("ExceptionDialog");
    }
}
