/*
 * Collects an email address, first and last name and an activation key, and creates an account
 * from them. The Next button is enabled only while all four fields pass validation. That check
 * runs on every edit, through a shared document listener, and again from preDisplay. Both
 * constructors feed init, which builds and lays out the widgets. The private constructor, reached
 * through the synchronized lazy getInstance, wires the panel's own actions and handlers, while the
 * public one takes them as arguments. On Next, NextAction compares the fields with the values last
 * stored in fAccount and calls createAccount only when they differ or the last attempt failed. It
 * then looks up the entitlement for the key and, if an FIK is obtained for it, flips
 * TypicalCustomPanel forward to this panel's singleton.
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
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Panel for creating a new account.
 *
 */
public class CreateAccountPanel extends InstallerPanel {
    // Resource bundle strings
    static final String CREATE_TITLE = "create.title";
    /**
     * Keys into the installer resource bundle. The two help keys feed InstallerHelpAction in the
     * private constructor, and the rest supply the title and texts in init.
     */
    static final String HELP_CREATE = "help.create";
    static final String HELP_CREATE_NETWORK = "help.create.network";
    static final String CREATE_BOLD = "create.bold";
    static final String CREATE_TEXT = "create.text";
    static final String LABEL_EMAIL = "label.email";
    static final String LABEL_FIRST = "label.first";
    static final String LABEL_LAST = "label.last";
    static final String LABEL_KEY = "label.key";
    static final String CREATE_BOTTOM = "create.bottom";

    // Panel components
    private JButton fNextButton;
    /**
     * Each of these four fields gets the same change listener in init, so any edit in any of them
     * re-runs validateFields.
     */
    private JTextComponent fEmailTextField;
    private JTextComponent fFirstNameTextField;
    private JTextComponent fLastNameTextField;
    private JTextComponent fActivationKeyTextField;

    // Installer-specific state
    private Account fAccount;
    /**
     * preDisplay delegates entirely to this handler. In the singleton it is a PreDisplayHandler,
     * which validates the fields before the panel is shown.
     */
    private DisplayHandler fPreDisplayHandler;
    /**
     * Set only after a createAccount attempt whose state is not SUCCESS, and cleared after a
     * successful one. While it is true, NextAction always retries creation, even if the fields
     * equal the stored account values.
     */
    private boolean fLastCreateFailed;

    /**
     * Built lazily by getInstance and cleared by resetInstance, so the next getInstance call
     * builds a new panel.
     */
    private static CreateAccountPanel instance;

    /**
     * Reset the singleton instance
     */
    static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Synchronized together with resetInstance, so concurrent callers cannot build two panels or
     * observe a half-reset field.
     */
    public static synchronized CreateAccountPanel getInstance() {
        if (instance == null) {
            instance = new CreateAccountPanel(Installer.getInstance());
        }
        return instance;
    }

    private CreateAccountPanel(InstWizardIntf installer) {
        super(installer, InstallerComponentName.CREATE_PANEL);

        // The account comes from Installer.getInstance(), not from the installer parameter.
        Account account = Installer.getInstance().getAccount();

        Action backAction = new DefaultBackAction(this);
        NextAction nextAction = new NextAction();
        InstUtilResourceBundle resources = installer.getResources();
        // Both the plain help text and the network help text are handed to InstallerHelpAction.
        Action helpAction = new InstallerHelpAction(resources.getString(HELP_CREATE), resources.getString(HELP_CREATE_NETWORK));

        DocumentListener changeDocListener = new FieldValidatingDocumentListener();
        DisplayHandler preDisplayHandler = new PreDisplayHandler();
        String activationKeyMask = Installer.getActivationKeyMask();

        // The same setup path as the public constructor, with this class's own NextAction,
        // FieldValidatingDocumentListener and PreDisplayHandler.
        init(installer, backAction, nextAction, helpAction, preDisplayHandler, changeDocListener, account, activationKeyMask);
    }

    /**
     * Constructor to allow de-coupling of the view and the underlying business logic.
     * @param installer the Install Wizard interface to use
     * @param backAction the action to be performed when the back button is pressed
     * @param nextAction the action to be performed when the next button is pressed
     * @param helpAction the action to be performed when the help button is pressed
     * @param preDisplayHandler a callback invoked just before the panel is displayed
     * @param changeDocListener a listener to be notified when values of fields on the panel change
     * @param account the Account object to register the user with
     * @param activationKeyMask the mask to be used on the activation key text field
     */
    public CreateAccountPanel(InstWizardIntf installer, Action backAction, Action nextAction, Action helpAction, DisplayHandler preDisplayHandler,
            DocumentListener changeDocListener, Account account, String activationKeyMask) {
        super(installer, InstallerComponentName.CREATE_PANEL);
        init(installer, backAction, nextAction, helpAction, preDisplayHandler, changeDocListener, account, activationKeyMask);
    }

    private void init(InstWizardIntf installer, Action backAction, Action nextAction, Action helpAction, DisplayHandler preDisplayHandler,
            DocumentListener changeDocListener, Account account, String activationKeyMask) {
        // NextAction reads and initializes fAccount, and preDisplay calls fPreDisplayHandler, so
        // neither may be null once the panel is in use.
        fAccount = account;
        fPreDisplayHandler = preDisplayHandler;

        // Get resources
        InstUtilResourceBundle resources = installer.getResources();

        // Buttons
        CreateAccountPanel panel = this;
        ButtonFactory buttonFactory = installer.getButtonFactory();
        JButton backButton = buttonFactory.createButton(WIButtonProperties.BACK,
                backAction, InstallerComponentName.CREATE_BACK_BUTTON);
        fNextButton = buttonFactory.createButton(WIButtonProperties.NEXT,
                nextAction, InstallerComponentName.CREATE_NEXT_BUTTON);

        JButton cancelButton = buttonFactory.createCancelButton(InstallerComponentName.CREATE_CANCEL_BUTTON);
        JButton helpButton = buttonFactory.createButton(WIButtonProperties.HELP, helpAction,
                InstallerComponentName.CREATE_HELP_BUTTON);

        // Explain title
        String createBold = resources.getString(CREATE_BOLD);
        WIEditorPane textAreaBold = new WIEditorPane(installer, createBold);

        // Explain text
        String createText = resources.getString(CREATE_TEXT);
        WIEditorPane textArea = new WIEditorPane(installer, createText);

        // Labels
        String labelEmailAddress = resources.getString(LABEL_EMAIL);
        SwingComponentFactory swingComponentFactory = installer.getSwingComponentFactory();
        JTextComponent labelEmail = swingComponentFactory.createLabelNonWrapping(labelEmailAddress);
        JTextComponent labelFirst = swingComponentFactory.createLabelNonWrapping(resources.getString(LABEL_FIRST));
        JTextComponent labelLast = swingComponentFactory.createLabelNonWrapping(resources.getString(LABEL_LAST));
        JTextComponent labelActivationKey = swingComponentFactory.createLabelNonWrapping(resources.getString(LABEL_KEY));
        // This field is built with the given mask and registers this panel with the factory,
        // unlike the plain text fields below.
        fActivationKeyTextField = swingComponentFactory.createActivationKeyField(panel, activationKeyMask,
                InstallerComponentName.CREATE_AK_FIELD);
        // Constructed only for its effect on the field; the listener object itself is not kept.
        new SelectAllOnFocusListener(fActivationKeyTextField);

        // Explain text
        String createBottom = resources.getString(CREATE_BOTTOM);
        WIEditorPane textAreaBottom = new WIEditorPane(installer, createBottom);

        // Text fields
        fEmailTextField = swingComponentFactory.createTextField(InstallerComponentName.CREATE_EMAIL_FIELD);
        // The same listener instance goes on all four documents. Insert, remove and change events
        // all call validateFields.
        fEmailTextField.getDocument().addDocumentListener(changeDocListener);
        fFirstNameTextField = swingComponentFactory.createTextField(InstallerComponentName.CREATE_FIRST_NAME_FIELD);
        fFirstNameTextField.getDocument().addDocumentListener(changeDocListener);
        fLastNameTextField = swingComponentFactory.createTextField(InstallerComponentName.CREATE_LAST_NAME_FIELD);
        fLastNameTextField.getDocument().addDocumentListener(changeDocListener);
        fActivationKeyTextField.getDocument().addDocumentListener(changeDocListener);

        // Privacy Policy
        JComponent privacyPolicyLabel = swingComponentFactory.createPrivacyPolicyLabel(installer);

        // Layout buttons
        JPanel buttonPanel = layoutButtons(new JButton[] { backButton, fNextButton }, new JButton[] { cancelButton, helpButton });
        // Back and Next form the first button group, Cancel and Help the second.
        add(buttonPanel, BorderLayout.SOUTH);

        // Put in panel
        JPanel panelInput = new JPanel(new GridBagLayout());
        int space = getSpace();
        // Integer division, so a space of 10 gives 5, and a space of 7 gives 3.
        int halfSpace = space / 2;
        add(panelInput, BorderLayout.CENTER);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridwidth = 3;
        int nextImageWidth = getMainImageWidth();
        // The left inset equals getMainImageWidth(), and every row placed in column 0 reuses it,
        // so headings and labels share one left edge.
        gridBagConstraints.insets = new Insets(space, nextImageWidth, halfSpace, space);
        panelInput.add(textAreaBold, gridBagConstraints);
        // Row 1 keeps gridwidth 3 and fill HORIZONTAL from row 0; only the top inset shrinks to
        // halfSpace.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(halfSpace, nextImageWidth, halfSpace, space);
        panelInput.add(textArea, gridBagConstraints);

        // WEST instead of NORTHWEST from here, so labels and fields in the form rows center
        // vertically within their cells.
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        gridBagConstraints.gridy = 2;
        // The label and field rows use one column each. Without this reset, the email label would
        // inherit the 3-column span.
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.insets = new Insets(halfSpace, nextImageWidth, halfSpace, halfSpace);
        panelInput.add(labelEmail, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        // GridBagLayout weights a column by the largest weightx in it. This single 1.0 therefore
        // gives column 1 all the extra width, even after weightx is set back to 0.0 for later
        // rows.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        panelInput.add(fEmailTextField, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Labels take no extra width, so column 0 stays as wide as its widest label.
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.insets = new Insets(halfSpace, nextImageWidth, halfSpace, halfSpace);
        panelInput.add(labelFirst, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        panelInput.add(fFirstNameTextField, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(halfSpace, nextImageWidth, halfSpace, halfSpace);
        panelInput.add(labelLast, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        gridBagConstraints.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        panelInput.add(fLastNameTextField, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(halfSpace, nextImageWidth, halfSpace, halfSpace);
        panelInput.add(labelActivationKey, gridBagConstraints);

        gridBagConstraints.gridx = 1;
        // The key field keeps its preferred width rather than stretching across column 1 like the
        // other fields.
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        panelInput.add(fActivationKeyTextField, gridBagConstraints);

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Fill is restored after the key field's NONE, so the bottom text stretches across its two
        // columns.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // A bottom inset of 0 keeps this text tight against the privacy label in the next row.
        gridBagConstraints.insets = new Insets(halfSpace, nextImageWidth, 0, space);
        gridBagConstraints.gridwidth = 2;
        panelInput.add(textAreaBottom, gridBagConstraints);

        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.gridwidth = 3;
        // Unlike the rows above, the left inset here is space, not the image width.
        gridBagConstraints.insets = new Insets(0, space, space, 0);
        // The only nonzero weighty. Leftover height goes to row 7, and the SOUTHWEST anchor pins
        // the privacy label to the bottom-left.
        gridBagConstraints.weighty = 1.0;
        panelInput.add(privacyPolicyLabel, gridBagConstraints);

        String title = resources.getString(CREATE_TITLE);
        // Hands setDefaults the Next button, the email field and the resolved title.
        setDefaults(fNextButton, fEmailTextField, title);

        // Non-opaque, so the parent panel's background shows through the form.
        panelInput.setOpaque(false);
    }

    @Override
    public void preDisplay() {
        fPreDisplayHandler.handle();
    }

    /**
     * Running validation before display sets Next to match fields that already hold text, for
     * example when the user returns to the panel.
     */
    private class PreDisplayHandler implements DisplayHandler {
        @Override
        public void handle() {
            validateFields();
        }
    }

    /**
     * Every condition must hold for Next to be enabled. For example, a valid email and key with
     * first name "Ann" and an empty last name gives a last-name length of 0, so Next is disabled.
     * Names are checked only for a length above zero, so a single space passes.
     */
    private void validateFields() {
        boolean validateEmailAddress = EmailValidator.validate(fEmailTextField.getText());
        boolean validateActivationKey = AccountFactoryImpl.validateActivationKey(fActivationKeyTextField.getText());

        int firstNameLength = fFirstNameTextField.getText().length();
        int lastNameLength = fLastNameTextField.getText().length();

        fNextButton.setEnabled(validateEmailAddress && validateActivationKey && firstNameLength > 0 && lastNameLength > 0);
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    /**
     * All three callbacks run the same check; no event detail is read.
     */
    private class FieldValidatingDocumentListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            validateFields();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validateFields();

        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            validateFields();
        }
    }

    private class NextAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Stays false unless the skip path applies or createAccount returns SUCCESS.
            boolean created = false;

            // These are the values from the last initialize call. If one is null, equalsIgnoreCase
            // returns false for it, so creation is attempted.
            String originalEmail = fAccount.getEmailAddress();
            String originalFirstName = fAccount.getFirstName();
            String originalLastName = fAccount.getLastName();
            String originalActivationKey = fAccount.getActivationKey();

            String currentEmail = fEmailTextField.getText();
            String currentFirstName = fFirstNameTextField.getText();
            String currentLastName = fLastNameTextField.getText();
            String currentActivationKey = fActivationKeyTextField.getText();

            ActivationServiceWrapper activationService = ActivationServiceWrapper.getInstance();
            // skip account creation if nothing has changed since the last attempt
            if (!fLastCreateFailed && currentEmail.equalsIgnoreCase(originalEmail) && currentFirstName.equalsIgnoreCase(originalFirstName)
                    && currentLastName.equalsIgnoreCase(originalLastName) && currentActivationKey.equalsIgnoreCase(originalActivationKey)) {
                created = true;
            } else {
                // Initialize the fields in the Account object
                fAccount.initialize(currentEmail, currentFirstName, currentLastName, currentActivationKey);

                // Register (create) the account
                if (activationService.createAccount(currentEmail, currentFirstName, currentLastName) == ServiceThreadState.SUCCESS) {
                    // Only ServiceThreadState.SUCCESS counts; any other state leaves created
                    // false.
                    created = true;
                }
                // Records the outcome, so a failed attempt is retried on the next press even with
                // unchanged input.
                fLastCreateFailed = !created;
            }

            // use the FIK if account created for entitlement
            if (created) {
                // Get the entitlement for the activation key
                MWAEntitlement entitlement = activationService.getEntitlementByActivationKey(currentActivationKey);
                // The flip happens only when an entitlement is found and getFIKForEntitlement
                // returns true. Otherwise the action ends without changing panels.
                if (entitlement != null && activationService.getFIKForEntitlement(entitlement)) {
                    ((Flippable) TypicalCustomPanel.getInstance()).flipForwardTo(CreateAccountPanel.getInstance());
                }
            }
        }
    }
}
