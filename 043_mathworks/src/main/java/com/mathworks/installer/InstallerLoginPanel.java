/*
 * A wizard page in the installer offers three mutually exclusive choices: log in with an email and
 * password, create an account, or enter a FIK. The constructors pass actions and listeners into
 * init, which builds the controls, groups the three radio buttons and lays them out. The enabled
 * state of the Next button is recomputed by setNextButtonState on login-related events and by the
 * FIK listeners on FIK-related events. NextAction reads which radio button is selected and flips
 * forward to the matching panel. A single shared panel is created lazily by getInstance, and
 * preDisplay runs the pre-display handler each time the page is about to be shown.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class InstallerLoginPanel extends InstallerPanel{

    /**
     * Resource bundle keys, looked up through getResources() in init and preDisplay to get the
     * displayed texts.
     */
    static final String LOGIN_TITLE = "login.title";
    static final String HELP_LOGIN = "help.login";
    static final String HELP_LOGIN_NETWORK = "help.login.network";
    static final String LABEL_EMAIL = "label.email";
    static final String LABEL_PASSWORD = "label.password";
    static final String LOGIN_BOLD = "login.bold";
    static final String LOGIN_CAN = "login.can";
    static final String LOGIN_CREATE = "login.create";
    static final String LABEL_FORGOTPASSWORD = "label.forgotpassword";

    private JButton fNextButton;
    private JTextComponent fEmailTextField;
    private JPasswordField fPasswordField;
    private JRadioButton fLoginRadioButton;
    private JRadioButton fCreateAccountRadioButton;
    /**
     * Kept so preDisplay can run it each time the page is shown; it is whichever handler was given
     * to init.
     */
    private DisplayHandler fPreDisplayHandler;

    /**
     * Shared panel returned by getInstance; NextAction also uses it as the panel it flips forward
     * from.
     */
    private static InstallerLoginPanel instance;

    /**
     * Clearing the shared panel makes the next getInstance call build a fresh one.
     */
    static synchronized void resetInstance() { instance = null; }

    /**
     * Synchronized so that concurrent first calls cannot create two panels.
     */
    static synchronized InstallerLoginPanel getInstance() {
        if (instance == null)
            instance = new InstallerLoginPanel(Installer.getInstance());
        return instance;
    }

    /**
     * Builds the default back, next and help actions and the inner-class listeners, then hands
     * them all to init.
     */
    private InstallerLoginPanel(InstWizardIntf app) {

        super(app, InstallerComponentName.LOGIN_PANEL);

        Action backAction = new DefaultBackAction(this);
        Action nextAction = new NextAction();

        InstUtilResourceBundle resource = getResources();
        Action helpAction = new InstallerHelpAction(resource.getString(HELP_LOGIN),
                                                    resource.getString(HELP_LOGIN_NETWORK));

        ItemListener loginRadioButtonListener = new LoginRadioButtonItemListener();
        ActionListener loginActionListener = new LoginRadioButtonListener();
        DocumentListener emailPasswordDocumentListener = new EmailPasswordDocumentListener();
        DisplayHandler preDisplayHandler = new PreDisplayHandler();
        ItemListener fikRadioListener = new FikRadioButtonItemListener();

        init(app, backAction, nextAction, helpAction, preDisplayHandler, loginRadioButtonListener,
             loginActionListener, emailPasswordDocumentListener, fikRadioListener);
    }

    /**
     * Lets a caller supply its own actions and listeners, so this page's default navigation and
     * enablement rules can be replaced. The FIK document listener is not replaceable, because init
     * always installs its own.
     */
    public InstallerLoginPanel(InstWizardIntf app, Action back, Action next,
                               Action help, DisplayHandler preDisplayHandler,
                               ItemListener itemListener, ActionListener actionListener,
                               DocumentListener documentListener, ItemListener FIKListener) {
        super(app, InstallerComponentName.LOGIN_PANEL);
        init(app, back, next, help, preDisplayHandler, itemListener, actionListener,
             documentListener, FIKListener);
    }

    private void init(InstWizardIntf app, Action back, Action next,
                      Action help, DisplayHandler preDisplayHandler,
                      ItemListener itemListener, ActionListener actionListener,
                      DocumentListener documentListener, ItemListener FIKListener) {

        // The components must exist before any listener can be attached, so the fields are created
        // first.
        InstUtilResourceBundle resource = getResources();
        fPreDisplayHandler = preDisplayHandler;

        SwingComponentFactory scf = app.getSwingComponentFactory();
        fEmailTextField = scf.createTextField(InstallerComponentName.LOGIN_EMAIL_TEXTFIELD);
        // The same document listener is attached to both the email and the password documents, so
        // every edit to either field can re-evaluate the Next button.
        fEmailTextField.getDocument().addDocumentListener(documentListener);
        fPasswordField = scf.createPasswordField(InstallerComponentName.LOGIN_PASSWORD_TEXTFIELD);
        fPasswordField.getDocument().addDocumentListener(documentListener);

        ButtonFactory bf = app.getButtonFactory();
        final JButton back_button = bf.createButton(WIButtonProperties.BACK, back, InstallerComponentName.LOGIN_BACK_BUTTON);
        fNextButton = bf.createButton(WIButtonProperties.NEXT, next, InstallerComponentName.LOGIN_NEXT_BUTTON);
        JButton cancel_button = bf.createCancelButton(InstallerComponentName.LOGIN_CANCEL_BUTTON);
        JButton help_button = bf.createButton(WIButtonProperties.HELP, help, InstallerComponentName.LOGIN_HELP_BUTTON);

        String emailText = resource.getString(LABEL_EMAIL);
        JTextComponent lbl_email = scf.createLabelNonWrapping(emailText);
        fEmailTextField.getAccessibleContext().setAccessibleName(emailText);
        JTextComponent lbl_password = scf.createLabelNonWrapping(resource.getString(LABEL_PASSWORD));
        JComponent lbl_bold = scf.createLabel(resource.getString(LOGIN_BOLD));
        lbl_bold.setFont(getBoldFont());
        String loginCantext = resource.getString(LOGIN_CAN);
        MJMultilineRadioButton loginRadioButton = new MJMultilineRadioButton(loginCantext, true);
        fLoginRadioButton = loginRadioButton.getRadioButton();
        fLoginRadioButton.getAccessibleContext().setAccessibleName(loginCantext);
        // The item listener goes only on the login radio button; because the buttons share a
        // ButtonGroup, choosing another option fires a DESELECTED event on it as well.
        fLoginRadioButton.addItemListener(itemListener);
        String createText = resource.getString(LOGIN_CREATE);
        MJMultilineRadioButton createAccountRadioButton = new MJMultilineRadioButton(createText);
        fCreateAccountRadioButton = createAccountRadioButton.getRadioButton();
        fCreateAccountRadioButton.getAccessibleContext().setAccessibleName(createText);

        String fikLabel = resource.getString(FIK_RB);
        MJMultilineRadioButton fikRadioButton = new MJMultilineRadioButton(fikLabel);
        this.fikRadioButton = fikRadioButton.getRadioButton();
        this.fikRadioButton.getAccessibleContext().setAccessibleName(fikLabel);
        // Unlike the other listeners, FikDocumentListener is created here rather than passed in.
        fikField = new FIKField(app, InstallerComponentName.FIK_TEXTFIELD_ONLINE, new LicenseUtilAdapter());
        fikField.getDocument().addDocumentListener(new FikDocumentListener());
        // The field stays disabled until its radio button is selected; the FIK item listener then
        // enables it.
        fikField.setEnabled(false); //FIK text box is disabled until Add a license is selected
        JTextComponent fik_bottom = scf.createLabel(resource.getString(FIK_BOTTOM));

        // The action listener goes on the login and create buttons only; the FIK button gets
        // FIKListener instead, which handles the Next state for that choice.
        fLoginRadioButton.addActionListener(actionListener);
        fCreateAccountRadioButton.addActionListener(actionListener);
        this.fikRadioButton.addItemListener(FIKListener);

        new SelectAllOnFocusListener(fEmailTextField);
        new SelectAllOnFocusListener(fPasswordField);

        // The group allows at most one of the three options to be selected at a time.
        ButtonGroup loginButtonGroup = new ButtonGroup();
        loginButtonGroup.add(fLoginRadioButton);
        loginButtonGroup.add(fCreateAccountRadioButton);
        loginButtonGroup.add(this.fikRadioButton);

        String fgotPassText = resource.getString(LABEL_FORGOTPASSWORD);
        WIEditorPane lbl_forgotPassword;

        lbl_forgotPassword = new WIEditorPane(app, fgotPassText);

        JPanel buttons = layoutButtons(new JButton[]{ back_button, fNextButton},
                                       new JButton[]{ cancel_button, help_button });
        add(buttons, BorderLayout.SOUTH);

        JPanel fields = new JPanel(new GridBagLayout());

        int fullSpace = getSpace();
        // Integer division, so for example a space of 9 gives a half space of 4.
        int halfSpace = fullSpace / 2;

        add(fields, BorderLayout.NORTH);

        // One constraints object is reused for every row, and each row changes only some of its
        // values. Values not reset carry over: weightx stays 1 for the forgot-password row, and
        // weighty 1 set on row 5 still applies on rows 6 to 8.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = 2;
        final int mainImageWidth = getMainImageWidth();
        // The left inset of mainImageWidth keeps every row to the right of the main image area.
        constraints.insets = new Insets(fullSpace, mainImageWidth, halfSpace, fullSpace);
        fields.add(lbl_bold, constraints);

        constraints.gridy = 1;
        constraints.insets = new Insets(halfSpace, mainImageWidth, halfSpace, fullSpace);
        fields.add(loginRadioButton, constraints);

        constraints.gridy = 2;
        final int indent = MJUtilities.getCheckBoxIndent();
        // Adding the check-box indent nests the email and password labels under the login radio
        // button's text.
        constraints.insets = new Insets(halfSpace, mainImageWidth + indent, halfSpace, halfSpace);
        constraints.gridwidth = 1;
        fields.add(lbl_email, constraints);
        constraints.gridx = 2;
        constraints.insets = new Insets(halfSpace, halfSpace, halfSpace, fullSpace);
        constraints.weightx = 1;
        fields.add(fEmailTextField, constraints);

        constraints.gridy = 3;
        constraints.gridx = 1;
        constraints.weightx = 0;
        constraints.insets = new Insets(halfSpace, mainImageWidth + indent, 0, halfSpace);
        fields.add(lbl_password, constraints);
        constraints.gridx = 2;
        constraints.insets = new Insets(halfSpace, halfSpace, 0, fullSpace);
        constraints.weightx = 1;
        fields.add(fPasswordField, constraints);

        // gridx is still 2 from the password row, so the forgot-password text sits in the field
        // column directly under the password field.
        constraints.gridy = 4;
        constraints.insets = new Insets(0, halfSpace, halfSpace, fullSpace);
        fields.add(lbl_forgotPassword, constraints);

        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(halfSpace, mainImageWidth, halfSpace, fullSpace);
        constraints.weighty = 1;
        fields.add(createAccountRadioButton, constraints);

        constraints.gridx = 1;
        constraints.gridy = 6;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(halfSpace, mainImageWidth, halfSpace, fullSpace);
        constraints.weighty = 1;
        fields.add(fikRadioButton, constraints);

        constraints.gridx = 1;
        constraints.gridy = 7;
        constraints.weightx = 0;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0, mainImageWidth + indent, 0, fullSpace);
        fields.add(fikField, constraints);

        constraints.gridx = 1;
        constraints.gridy = 8;
        constraints.weightx = 0;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(fullSpace, mainImageWidth + indent, 0, fullSpace);
        fields.add(fik_bottom, constraints);

        String title = resource.getString(LOGIN_TITLE);
        setDefaults(fNextButton, fEmailTextField, title);
        fields.setOpaque(false);
        loginRadioButton.setOpaque(false);
        createAccountRadioButton.setOpaque(false);
        fikRadioButton.setOpaque(false);

    }

    /**
     * The superclass step runs first, then the pre-display handler updates the Next button state,
     * and finally the application's accessible name is set to the bold heading text.
     */
    public void preDisplay()
    {
        super.preDisplay();
        fPreDisplayHandler.handle();
        getApp().getAccessibleContext().setAccessibleName(getResources().getString(LOGIN_BOLD));
    }

    private class PreDisplayHandler implements DisplayHandler
    {
        @Override
        public void handle() {
            // The Next state is recomputed on every display, because field contents or the
            // selected option may have changed since the page was last shown.
            setNextButtonState();
            Installer.getProductContainer().refresh();

            // For non-interactive installs, make sure the FIKRadioButton is always selected.
            // i.e. it is always a "FIK" install.
            if (!Installer.getInstance().isInteractive()){
                // Selecting the FIK button fires its item listener, which enables the FIK field.
                // The setText call below then fires FikDocumentListener, which can enable Next
                // once the text reaches the minimum length.
                fikRadioButton.setSelected(true);

                // prefill fikField with the FIK from the license utility
                String fik = licenseUtil.getFIK();
                fikField.setText(fik);
            }
        }
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    // If the login radiobutton is selected, enable the Next button only if the email address is
    // valid and a password has been entered. Otherwise always enable the Next button.
    private void setNextButtonState() {
        // For example, a valid email with an empty password leaves Next disabled. When the
        // create-account or FIK option is selected, this method enables Next unconditionally, and
        // for FIK the FIK listeners may disable it again.
        String email = fEmailTextField.getText();
        char[] pwd = fPasswordField.getPassword();
        boolean isPasswordEntered = pwd.length > 0;
        if (fLoginRadioButton.isSelected()) {
            if (EmailValidator.validate(email) && isPasswordEntered) {
                fNextButton.setEnabled(true);
            } else {
                fNextButton.setEnabled(false);
            }
        } else {
            fNextButton.setEnabled(true);
        }
    }

    /**
     * Fires when the login or create-account button is clicked, so switching between these two
     * options re-evaluates Next.
     */
    private class LoginRadioButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e) {
            setNextButtonState();
        }
    }

    /**
     * Each kind of change to the email or password document triggers the same re-evaluation of
     * Next.
     */
    private class EmailPasswordDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e) {
            setNextButtonState();
        }

        public void removeUpdate(DocumentEvent e) {
           setNextButtonState();
        }

        public void changedUpdate(DocumentEvent e) {
            setNextButtonState();
        }
    }

    /**
     * The selected radio button decides the branch. When a service call does not return SUCCESS,
     * or the FIK check fails, nothing here flips the wizard, so the user stays on this page.
     */
    private class NextAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent actionevent)
        {
            if (fCreateAccountRadioButton.isSelected()) {
                // flipForwardTo is called on the create-account panel with this shared login panel
                // as its argument.
                InstallerPanel createAccountPanel = InstallerLoginPanel.getInstance();
                ((InstallerPanel)CreateAccountPanel.getInstance()).flipForwardTo(createAccountPanel);
            } else if (fLoginRadioButton.isSelected()) {
                String email = fEmailTextField.getText();
                char[] pwd = fPasswordField.getPassword();
                String password = new String(pwd);
                ActivationServiceWrapper activationService = ActivationServiceWrapper.getInstance();
                // Both service calls are compared against ServiceThreadState.SUCCESS, and only
                // that value lets the flow continue.
                if (activationService.login(email, password) == ServiceThreadState.SUCCESS) {
                    // Entitlements are fetched only when the account has none after login. The
                    // page advances only if that fetch also succeeds, while an account that
                    // already has entitlements advances at once.
                    if (Installer.getInstance().getAccount().getEntitlements().isEmpty()) {
                        if (activationService.getEntitlements() == ServiceThreadState.SUCCESS){
                            goToNextPanel();
                        }
                    }
                    else
                        goToNextPanel();
                }
            } else { // Fik Radio Button Selected

                // The FIK is checked with OnlineInvalidFIKHandler as the failure handler, and the
                // wizard moves to the typical/custom panel only when checkFIK returns true.
                if(fikField.checkFIK(new OnlineInvalidFIKHandler()))
                {
                    Flippable customPanel = TypicalCustomPanel.getInstance();
                    customPanel.flipForwardTo(InstallerLoginPanel.getInstance());
                }
            }
        }

        /**
         * Re-reads the account's entitlements, which may have been filled by the fetch in
         * actionPerformed. With none it goes to the activation key panel; otherwise it goes to the
         * entitlement selection panel.
         */
        private void goToNextPanel() {
            InstallerPanel panel;
            if (Installer.getInstance().getAccount().getEntitlements().isEmpty())
                panel = InstallerActivationKeyPanel.getInstance();
            else
                panel = InstallerEntitlementSelectionPanel.getInstance();
            panel.flipForwardTo(InstallerLoginPanel.getInstance());
        }
    }

    private class LoginRadioButtonItemListener implements ItemListener
    {

        @Override
        public void itemStateChanged(ItemEvent e) {
            // The email and password fields are editable only while the login option is selected,
            // and they are disabled again once another option takes over.
            boolean receiverEnabled = e.getStateChange() == ItemEvent.SELECTED;
            fEmailTextField.setEnabled(receiverEnabled);
            fPasswordField.setEnabled(receiverEnabled);
        }
    }

    private class FikRadioButtonItemListener implements ItemListener
    {

        @Override
        public void itemStateChanged(ItemEvent e) {

            int stateChange = e.getStateChange();
            // The FIK field is enabled only while its option is selected. On deselection only the
            // field is disabled, and the Next state is left to the listeners of the newly chosen
            // option.
            boolean receiverEnabled = e.getStateChange() == ItemEvent.SELECTED;
            fikField.setEnabled(receiverEnabled);
            if(stateChange == ItemEvent.SELECTED)
            {
                // In interactive mode, enable the "Next >" button only if the FIK has minimum length
                if(!fikField.isMinimumLength() && getApp().isInteractive())
                    fNextButton.setEnabled(false);
                else
                    fNextButton.setEnabled(true);
            }

        }
    }

    private class FikDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e) {
                 // Selecting the button here fires the FIK item listener, which enables the field
                 // and sets Next for the current length.
                 if(!fikRadioButton.isSelected())
                 {
                     // Auto-select the license option if user types into the FIK textfield
                     fikRadioButton.setSelected(true);
                 }
                 // Inserts can only enable Next: once the text reaches the minimum length while
                 // the FIK option is selected, Next is turned on.
                 if (fikField.isMinimumLength() && fikRadioButton.isSelected()) {
                     fNextButton.setEnabled(true);
                 }
        }

        public void removeUpdate(DocumentEvent e) {
            // Keep the NEXT button in disabled state if the user types below the minimal length in
            // the text field and also have selected license option
            if((!fikField.isMinimumLength())&&(fikRadioButton.isSelected()))
            {
                fNextButton.setEnabled(false);
            }

        }

        /**
         * Attribute-only changes do not alter the text length, so they are ignored.
         */
        public void changedUpdate(DocumentEvent e) {
        }
    }
    // FIK Related items
    static final String FIK_RB = "fik.bold";
    /**
     * Resource keys for the FIK radio button label and the text shown under the FIK field; because
     * they are static, init can use them even though they are declared last.
     */
    static final String FIK_BOTTOM = "fik.bottom";

    /**
     * Third member of the ButtonGroup, created in init; FikDocumentListener also selects it when
     * FIK text is inserted while it is not selected.
     */
    private JRadioButton fikRadioButton;
    private FIKField fikField;
}
