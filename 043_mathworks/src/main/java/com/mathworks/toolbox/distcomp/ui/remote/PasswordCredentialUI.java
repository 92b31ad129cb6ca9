package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;

import java.nio.charset.StandardCharsets;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * A user name and a password.
 */
@SuppressWarnings("serial")
public class PasswordCredentialUI extends AbstractCredentialUI {

    private final MJTextField fUsernameField = new MJTextField(20);
    private final JPasswordField fPasswordField = new JPasswordField(20);

    public PasswordCredentialUI() {
        fUsernameField.setText(PasswordCredentialDescription.USERNAME.getSuggestedValue());
        fUsernameField.setName("PasswordCredentialUI.Username");
        fPasswordField.setName("PasswordCredentialUI.Password");
        fUsernameField.getDocument().addDocumentListener(fEditListener);
        fPasswordField.getDocument().addDocumentListener(fEditListener);
        addLine(new JComponent[][] {
                {new MJLabel(sRes.getString("remote.credentialui.username")), fUsernameField},
                {new MJLabel(sRes.getString("remote.credentialui.password")), fPasswordField}});
    }

    @Override
    public String getLabel() {
        return sRes.getString("remote.credentialui.password.label");
    }

    @Override
    public Credential getCredential() {
        final ParameterMap map = new ParameterMap();
        map.put(PasswordCredentialDescription.USERNAME, fUsernameField.getText());
        if (fPasswordField.getPassword().length > 0) {
            map.put(PasswordCredentialDescription.PASSWORD,
                    new Password(new String(fPasswordField.getPassword()).getBytes(StandardCharsets.UTF_8)));
        }
        return PasswordCredentialDescription.INSTANCE.create(map);
    }
}
