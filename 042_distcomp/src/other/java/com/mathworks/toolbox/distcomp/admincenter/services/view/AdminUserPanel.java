/*
 * Collects an admin password and its confirmation, and keeps a dialog's OK button enabled only
 * while that input suits the selected host. Edits to either field, registerOkayButton,
 * setSelectedHost and setEnabled all end in checkValidity. setSelectedHost and setEnabled first
 * call update, so the blurb and the enabled state of the fields match the host's security level
 * before validation runs. A password is demanded only when the host reports security level 2 or
 * higher and the panel is enabled. Until an OK button is registered, validation does nothing.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel with UI elements where the user can specify the password for the 
 * admin user.
 */
public final class AdminUserPanel extends StyleGuidePanel {
    
    /**
     * Resource lookup scoped to this class; it supplies the section title, labels and every blurb
     * text.
     */
    private static ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(AdminUserPanel.class);

    /**
     * Names given to the blurb and both fields through setName at the end of the constructor.
     */
    private static final String COMP_NAME_AUTHBLURB = "StartJobManagerDialog.AuthLabel";
    private static final String COMP_NAME_PASSWORD = "StartJobManagerDialog.PasswordField";
    private static final String COMP_NAME_CONFIRM = "StartJobManagerDialog.ConfirmField";

    private final JPasswordField fPasswordField;
    private final JPasswordField fConfirmField;
    private final MJLabel fPasswordLabel;
    private final MJLabel fConfirmLabel;
    private final MJMultilineLabel fAuthLabel;

    /**
     * Stays null until registerOkayButton is called; checkValidity returns early while it is null.
     */
    private MJButton fOkayButton;
    /**
     * Null means no host is selected, which shows the default blurb and requires no password.
     */
    private MDCSServiceInfo fSelectedHost;
    
    AdminUserPanel() {
        final String sectionTitle = sRes.getString("services.dialog.startjm.admin.sectionTitle");
        this.fPasswordLabel = new MJLabel(sRes.getString("services.dialog.startjm.admin.password"));
        this.fConfirmLabel = new MJLabel(sRes.getString("services.dialog.startjm.admin.confirm"));
        this.fPasswordField = new JPasswordField();
        // Any insert, removal or attribute change in either field re-runs checkValidity, so the OK
        // button follows the typing live.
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
        this.fConfirmField = new JPasswordField();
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
        // Starts with the default blurb; update replaces it once a host is selected.
        this.fAuthLabel = new MJMultilineLabel(sRes.getString("services.dialog.startjm.admin.defaultBlurb"), true);
        final JScrollPane scrollPane = new MJScrollPane(fAuthLabel);
        // Minimum, preferred and maximum height are all 75, so the width may stretch but longer
        // blurbs scroll.
        scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 75));
        scrollPane.setMinimumSize(new Dimension(300, 75));
        scrollPane.setPreferredSize(new Dimension(300, 75));
        scrollPane.setBorder(null);
        
        this.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), sectionTitle));
        addLine(scrollPane, 8);
        // Two-row grid with each label to the left of its field.
        addLine(new JComponent[][]{
                    {this.fPasswordLabel, this.fPasswordField},
                    {this.fConfirmLabel, this.fConfirmField}
        }, 0, 1);
        
        this.fAuthLabel.setName(COMP_NAME_AUTHBLURB);
        this.fPasswordField.setName(COMP_NAME_PASSWORD);
        this.fConfirmField.setName(COMP_NAME_CONFIRM);
    }
    
    /**
     * @return The password user has entered
     */
    public char[] getValue() {
        // Returns only the main field's characters; the confirmation is used only for validation.
        return this.fPasswordField.getPassword();
    }
    
    /**
     * Registers the OK button whose enabled state follows the validity of
     * the password values
     * @param okayButton the dialog's OK button
     */
    public void registerOkayButton(final MJButton okayButton) {
        this.fOkayButton = okayButton;
        // Runs at once so the newly registered button reflects the current input.
        checkValidity();
    }

    /**
     * Check whether the password values are valid and enable/disable the
     * OK button accordingly
     */
    public void checkValidity() {
        if (this.fOkayButton == null) {
            return;
        }
        
        boolean valid = true;
        // When no password is required or the panel is disabled, valid stays true and OK is
        // enabled.
        if (isAuthRequired() && isEnabled()) {
            final char[] passwd = fPasswordField.getPassword();
            final char[] confirmPasswd = fConfirmField.getPassword();
            // A non-empty password that matches the confirmation character for character is
            // required: "abc" against "abd" disables OK, and two empty fields also disable it.
            valid = passwd != null && passwd.length > 0
                    && Arrays.equals(passwd, confirmPasswd);
        }
        this.fOkayButton.setEnabled(valid);
    }
    
    /**
     * Keep a reference to the currently selected host so the "blurb" panel
     * can be updated when requested
     * 
     * @param host Currently selected host, may be {@code null}
     */
    public void setSelectedHost(final MDCSServiceInfo host) {
        this.fSelectedHost = host;
        // Refreshes the blurb, the enabled state of the fields and the OK button for the new host.
        update();
        checkValidity();
    }
    
    /**
     * A null host or a null level means no password is needed; level 1 gives false and level 3
     * gives true.
     */
    private boolean isAuthRequired() {
        return this.fSelectedHost != null &&
               this.fSelectedHost.getSecurityLevel() != null &&
               this.fSelectedHost.getSecurityLevel() >= 2;
    }
    
    /**
     * Update the enabled/disabled state of the password widgets and change the 
     * notification message to explain the security level we're working with
     */
    private void update() {
        final String blurb = getAuthLabelString();
        this.fAuthLabel.setText(blurb);
        final boolean authRequired = isAuthRequired();
        // Both fields and their labels are enabled only when a password is required and the panel
        // itself is enabled.
        this.fPasswordField.setEnabled(authRequired && isEnabled());
        this.fPasswordLabel.setEnabled(authRequired && isEnabled());
        this.fConfirmField.setEnabled(authRequired && isEnabled());
        this.fConfirmLabel.setEnabled(authRequired && isEnabled());
        // The blurb follows the panel's enabled state alone, whatever the security level.
        this.fAuthLabel.setEnabled(isEnabled());
    }
    
    private String getAuthLabelString() {
        if (this.fSelectedHost == null) {
            return sRes.getString("services.dialog.startjm.admin.defaultBlurb");
        } else {
            final String hostname = this.fSelectedHost.getHostName();
            Integer secLevel = this.fSelectedHost.getSecurityLevel();
            if (secLevel == null) {
                // A missing level is shown as 0, so both resource lookups below receive a number.
                secLevel = 0;
            }
            final String baseBlurb = sRes.getString("services.dialog.startjm.admin.blurb", hostname, secLevel);
            // The level is appended to the key, so level 2 looks up
            // services.dialog.startjm.admin.blurbLevelStr.2.
            final String secLevelBlurb = sRes.getString("services.dialog.startjm.admin.blurbLevelStr." + secLevel);
            // The host blurb and the level text are joined on two lines.
            return String.format("%s\n%s", baseBlurb, secLevelBlurb);
        }
    }
    
    /**
     * Override to raise state changes so the button states are updated
     */
    @Override
    public void setEnabled(final boolean value) {
        // super runs first so that isEnabled, as read in update and checkValidity, already returns
        // the new value.
        super.setEnabled(value);
        update();
        checkValidity();
    }
}
