/*
 * Supplies a fixed component as the owner for login dialogs. EmbeddedLoginTokenValidation uses
 * getInvoker as the dialog parent, which must be a Frame or a Dialog.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.widgets.login.ValidationConsumer;

import java.awt.Component;

public class LoginParentProvider implements ValidationConsumer {
    private final Component fParent;

    public LoginParentProvider(final Component parent) {
        fParent = parent;
    }

    public boolean hasDisplay() {
        return true;
    }

    public Component getInvoker() {
        return fParent;
    }
}
