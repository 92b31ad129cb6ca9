/*
 * Collects an administrator password for the selected job manager host and controls whether the
 * dialog's OK button is enabled. Any edit to either password field calls checkValidity. If the
 * host's security level needs authentication, the button is enabled only when both fields hold the
 * same non-empty password; otherwise it is always enabled. setSelectedHost rewrites the
 * explanatory label, enables or disables the fields, then rechecks. Until registerOkayButton is
 * called, checkValidity does nothing.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A class that allows the user to customise admin user details
 */
@SuppressWarnings("serial")
public final class AdminUserPanel extends StyleGuidePanel  {

    private static ResourceBundleUtilities sRes = ResourceBundleUtilities
        .getInstance(AdminUserPanel.class);

    /**
     * Names set on the blurb label and the two password fields at the end of the constructor.
     */
    private static final String COMP_NAME_AUTHBLURB = "StartJobManagerDialog.AuthLabel"; //$NON-NLS-1$
    private static final String COMP_NAME_PASSWORD  = "StartJobManagerDialog.PasswordField"; //$NON-NLS-1$
    private static final String COMP_NAME_CONFIRM   = "StartJobManagerDialog.ConfirmField"; //$NON-NLS-1$

    private final JPasswordField fPasswordField;
    private final JPasswordField fConfirmField;
    private final MJLabel fPasswordLabel;
    private final MJLabel fConfirmLabel;
    private final MJLabel fAuthLabel;

    /**
     * Stays null until registerOkayButton, and checkValidity returns early while it is null.
     */
    private MJButton fOkayButton;
    /**
     * Null until setSelectedHost; isAuthRequired treats a null host as needing no password.
     */
    private MDCSServiceInfo fSelectedHost;

    /**
     * Construct a new user panel.
     */
    AdminUserPanel() {
        final String sectionTitle = sRes.getString("services.dialog.startjm.admin.sectionTitle"); //$NON-NLS-1$

        fPasswordLabel = new MJLabel(sRes
            .getString("services.dialog.startjm.admin.password")); //$NON-NLS-1$
        fConfirmLabel = new MJLabel(sRes
            .getString("services.dialog.startjm.admin.confirm")); //$NON-NLS-1$

        fPasswordField = new JPasswordField();
        // Insertions, removals and attribute changes all rerun the check, so the button follows
        // the user's typing.
        fPasswordField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                checkValidity();
            }

            public void removeUpdate(final DocumentEvent e) {
                checkValidity();
            }

            public void changedUpdate(final DocumentEvent e) {
                checkValidity();
            }
        });

        fConfirmField = new JPasswordField();
        fConfirmField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                checkValidity();
            }

            public void removeUpdate(final DocumentEvent e) {
                checkValidity();
            }

            public void changedUpdate(final DocumentEvent e) {
                checkValidity();
            }
        });

        fAuthLabel = new MJLabel(sRes
            .getString("services.dialog.startjm.admin.defaultBlurb")); //$NON-NLS-1$

        setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), sectionTitle));

        // The blurb label goes on its own line, above a two-row grid that pairs each label with
        // its field.
        addLine(fAuthLabel, 8);
        addLine(new JComponent[][] { { fPasswordLabel, fPasswordField }, // layout
                { fConfirmLabel, fConfirmField } }, 0, 1);

        fAuthLabel.setName(COMP_NAME_AUTHBLURB);
        fPasswordField.setName(COMP_NAME_PASSWORD);
        fConfirmField.setName(COMP_NAME_CONFIRM);
    }

    
    public JComponent getComponent() {
        return this;
    }

    
    /**
     * Only the first field is returned; the confirm field is used solely by checkValidity.
     */
    public char[] getValue() {
        return fPasswordField.getPassword();
    }

    
    public void registerOkayButton(final MJButton okayButton) {
        fOkayButton = okayButton;
        // Checking at once makes the new button's state match the current fields and host.
        checkValidity();
    }

    
    public Component getFocusTarget() {
        return fPasswordField;
    }

    
    public void checkValidity() {
        if (fOkayButton == null) {
            return;
        }

        boolean valid = true;
        if (isAuthRequired()) {
            final char[] password = fPasswordField.getPassword();
            final char[] confirm = fConfirmField.getPassword();
            // With level 2, "abc" and "abc" give true. "abc" and "ab" give false. Two empty fields
            // also give false, because the length must be above 0.
            valid = (password != null && password.length > 0 && Arrays.equals(password, confirm));
        }
        fOkayButton.setEnabled(valid);
    }

    /**
     * Dynamically updates the GUI whenever the selection changes.
     * 
     * @param selectedHost the job manager selection
     */
    public void setSelectedHost(final MDCSServiceInfo selectedHost) {
        // Set before update, which reads this field without a null check, so the argument must not
        // be null.
        fSelectedHost = selectedHost;
        update();
        checkValidity();
    }

    /**
     * @return true if the current selected job manager needs password authentication.
     */
    private boolean isAuthRequired() {
        // A password is needed only at level 2 or higher. Level 1, a null level or a null host all
        // give false.
        return fSelectedHost != null && fSelectedHost.getSecurityLevel() != null
            && fSelectedHost.getSecurityLevel().intValue() >= 2;
    }

    /**
     * Updates the GUI contextually given the selection from the host table.
     */
    private void update() {
        final String hostName = fSelectedHost.getHostName();
        Integer securityLevel = fSelectedHost.getSecurityLevel();
        // A missing level counts as 0, so the blurb and the level-specific key still resolve, for
        // example with the suffix ".0".
        if (securityLevel == null) {
            securityLevel = 0;
        }
        
        final String blurb = sRes.getString("services.dialog.startjm.admin.blurb", hostName, 
                securityLevel);
        // The key suffix is the level itself, so level 3 looks up
        // "services.dialog.startjm.admin.blurbLevelStr.3".
        final String levelStr = sRes.getString("services.dialog.startjm.admin.blurbLevelStr." 
                + securityLevel);
        // The HTML wrapper lets the Swing label show the blurb and the level text on two lines.
        fAuthLabel.setText(String.format("<html>%s<br/>%s</html>", blurb, levelStr)); 
        final boolean authRequired = isAuthRequired();
        // When no password is needed the fields are disabled, and any text left in them is ignored
        // by checkValidity.
        fPasswordField.setEnabled(authRequired);
        fPasswordLabel.setEnabled(authRequired);
        fConfirmField.setEnabled(authRequired);
        fConfirmLabel.setEnabled(authRequired);
    }
}
