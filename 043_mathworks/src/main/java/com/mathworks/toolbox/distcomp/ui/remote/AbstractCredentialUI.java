package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;

import java.util.ResourceBundle;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The fields of one kind of credential in the {@link ParameterPanel}: it makes the credential
 * from what is entered, and fires {@link #CREDENTIAL_CHANGED_PROPERTY} on each edit.
 */
@SuppressWarnings("serial")
public abstract class AbstractCredentialUI extends StyleGuideEmptyPanel {

    public static final String CREDENTIAL_CHANGED_PROPERTY = "CredentialChanged";

    static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    /** Fires a credential change on every edit of a text field it listens to. */
    final DocumentListener fEditListener = new DocumentListener() {
        public void insertUpdate(final DocumentEvent e) {
            fireCredentialChanged();
        }

        public void removeUpdate(final DocumentEvent e) {
            fireCredentialChanged();
        }

        public void changedUpdate(final DocumentEvent e) {
            fireCredentialChanged();
        }
    };

    /**
     * @return the text shown after the protocol's name in the choice of credentials, or an
     *         empty text
     */
    public abstract String getLabel();

    /**
     * @return the credential made from the fields, or null where the protocol takes none
     */
    public abstract Credential getCredential();

    final void fireCredentialChanged() {
        firePropertyChange(CREDENTIAL_CHANGED_PROPERTY, null, getCredential());
    }
}
