package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * A user name, an identity file and its passphrase, if it has one.
 */
@SuppressWarnings("serial")
public class IdentityFileCredentialUI extends AbstractCredentialUI {

    private final MJTextField fUsernameField = new MJTextField(20);
    private final MJTextField fIdentityFileField = new MJTextField(20);
    private final JPasswordField fPassphraseField = new JPasswordField(20);

    public IdentityFileCredentialUI() {
        fUsernameField.setText(IdentityFileCredentialDescription.USERNAME.getSuggestedValue());
        fUsernameField.setName("IdentityFileCredentialUI.Username");
        fIdentityFileField.setName("IdentityFileCredentialUI.IdentityFile");
        fPassphraseField.setName("IdentityFileCredentialUI.Passphrase");
        fUsernameField.getDocument().addDocumentListener(fEditListener);
        fIdentityFileField.getDocument().addDocumentListener(fEditListener);
        fPassphraseField.getDocument().addDocumentListener(fEditListener);
        addLine(new JComponent[][] {
                {new MJLabel(sRes.getString("remote.credentialui.username")), fUsernameField},
                {new MJLabel(sRes.getString("remote.credentialui.identityfile")), fIdentityFileField},
                {new MJLabel(sRes.getString("remote.credentialui.passphrase")), fPassphraseField}});
    }

    @Override
    public String getLabel() {
        return sRes.getString("remote.credentialui.identityfile.label");
    }

    @Override
    public Credential getCredential() {
        final ParameterMap map = new ParameterMap();
        map.put(IdentityFileCredentialDescription.USERNAME, fUsernameField.getText());
        if (!fIdentityFileField.getText().isEmpty()) {
            map.put(IdentityFileCredentialDescription.IDENTITY_FILE, new File(fIdentityFileField.getText()));
        }
        if (fPassphraseField.getPassword().length > 0) {
            map.put(IdentityFileCredentialDescription.PASSPHRASE,
                    new Password(new String(fPassphraseField.getPassword()).getBytes(StandardCharsets.UTF_8)));
        }
        return IdentityFileCredentialDescription.INSTANCE.create(map);
    }
}
