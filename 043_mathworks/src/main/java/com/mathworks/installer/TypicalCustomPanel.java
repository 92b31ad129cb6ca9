/*
 * Builds and runs the installer wizard page where the user chooses a typical or a custom install.
 * Construction creates the wizard buttons, two grouped radio buttons with their description texts
 * and a grid layout, and the radio buttons' listener writes the choice back as a typical flag.
 * preDisplay rewrites the descriptions from license and product facts and records the choice shown
 * on entry in state. When Next is pressed, NextAction compares that recorded state with the
 * current flag and resets product selections on a switch from custom to typical. It then either
 * warns that no products are shown or moves on to the directory selection page.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

public final class TypicalCustomPanel extends InstallerPanel {

    // Statics

    // keys for resource bundle lookup
    static final String TYPICALCUSTOM_TITLE = "typicalcustom.title";
    static final String HELP_TYPICALCUSTOM = "help.typicalcustom";
    /**
     * Second help key; the private constructor passes it with the plain help key to
     * InstallerHelpAction.
     */
    static final String HELP_TYPICALCUSTOM_NETWORK = "help.typicalcustom.network";
    static final String TYPCUST_LABEL = "typcust.label";
    static final String BUTTON_TYPICAL = "button.typical";
    static final String BUTTON_TYPICAL_MNEMONIC = "button.typical.mnemonic";
    /**
     * Action commands set on the two radio buttons; ButtonListener tells the buttons apart by
     * these strings.
     */
    static final String TYPICAL_ACTION_COMMAND ="typical";
    static final String BUTTON_CUSTOM = "button.custom";
    static final String BUTTON_CUSTOM_MNEMONIC = "button.custom.mnemonic";
    static final String CUSTOM_ACTION_COMMAND = "custom";
    static final String TYPICALCUSTOM_ACCESSIBLE = "typicalcustom.accessible";
    static final String TYPICALCUSTOM_TEXT_TYPICAL = "typicalcustom.text.typical";
    static final String TYPICALCUSTOM_TEXT_CUSTOM = "typicalcustom.text.custom";
    /**
     * Variant texts for the Typical description; setRBText picks one by license type and by
     * whether downloadable products exist.
     */
    static final String TYPICALCUSTOM_TEXT_TYPICAL_NETWORK1 = "typicalcustom.text.typical.network1";
    static final String TYPICALCUSTOM_TEXT_TYPICAL_NETWORK = "typicalcustom.text.typical.network";
    static final String TYPICALCUSTOM_TEXT_TYPICAL1 = "typicalcustom.text.typical1";

    // instance variables

    // typical & custom text (change between modes)
    private JTextComponent typicalText;
    /**
     * Unlike typicalText this is an editor pane, not a factory label; setRBText rewrites both
     * texts on every preDisplay.
     */
    private WIEditorPane customText;
    private JButton nextButton;

    // for mode comparison
    private static final int TYPICAL = 0;
    /**
     * Values for state only, unrelated to the Swing action command strings.
     */
    private static final int CUSTOM = 1;

    /**
     * Choice recorded at preDisplay, TYPICAL or CUSTOM, which NextAction compares with the current
     * flag; its default 0 counts as TYPICAL until preDisplay first runs.
     */
    private int state;
    private ProductContainerIntf fProductContainerIntf;
    private LicenseUtilIntf fLicenseUtilIntf;
    private UtilIntf fUtilIntf;

    /**
     * Shared panel, created lazily and guarded by the class lock through the two synchronized
     * accessors.
     */
    private static TypicalCustomPanel instance;

    /**
     * Drops the shared panel so the next getInstance call builds a fresh one against the current
     * Installer.
     */
    static synchronized void resetInstance() {
        TypicalCustomPanel.instance = null;
    }

    /**
     * Creates the panel on first call with Installer.getInstance() as its wizard; later calls
     * return the same object until resetInstance runs.
     */
    static synchronized TypicalCustomPanel getInstance() {
        if (instance==null) {
            instance = new TypicalCustomPanel(Installer.getInstance());
        }
        return instance;
    }

    /**
     * Default wiring: a DefaultBackAction, this panel's NextAction, a help action built from both
     * help keys and the three adapter implementations.
     */
    private TypicalCustomPanel(InstWizardIntf wiz) {
        super(wiz, InstallerComponentName.TYPICAL_CUSTOM_PANEL);

        Action back = new DefaultBackAction(this);
        Action next = new NextAction();
        InstUtilResourceBundle bundle = getResources();
        Action help = new InstallerHelpAction(bundle.getString(HELP_TYPICALCUSTOM),
                                              bundle.getString(HELP_TYPICALCUSTOM_NETWORK));
        ProductContainerIntf productContainer = new ProductContainerAdapter();
        LicenseUtilIntf licenseUtil = new LicenseUtilAdapter();
        UtilIntf util = new UtilAdapter();
        init(wiz, back, next, help, productContainer, licenseUtil, util);
    }

    /**
     * Takes every action and collaborator from the caller, so the page can run with other adapter
     * and action implementations.
     */
    public TypicalCustomPanel(InstWizardIntf wiz, Action back, Action next, Action help, ProductContainerIntf productContainer, LicenseUtilIntf licenseUtil, UtilIntf util) {
        super(wiz, InstallerComponentName.TYPICAL_CUSTOM_PANEL);
        init(wiz, back, next, help, productContainer, licenseUtil, util);
    }

    /**
     * Shared by both constructors; the adapter fields are assigned first because setRBText, called
     * part way through, reads fLicenseUtilIntf and fProductContainerIntf.
     */
    private void init(InstWizardIntf wiz, Action back, Action next, Action help, ProductContainerIntf productContainer, LicenseUtilIntf licenseUtil, UtilIntf util) {
        fProductContainerIntf = productContainer;
        fLicenseUtilIntf = licenseUtil;
        fUtilIntf = util;
        
        ButtonListener buttons = new ButtonListener();

        ButtonFactory bFact = wiz.getButtonFactory();

        InstUtilResourceBundle bundle = getResources();

        // Back and Next buttons
        JButton backButton = bFact.createButton(WIButtonProperties.BACK, back,
                        InstallerComponentName.TYPICAL_CUSTOM_BACK_BUTTON);
        nextButton = bFact.createButton(WIButtonProperties.NEXT, next,
                        InstallerComponentName.TYPICAL_CUSTOM_NEXT_BUTTON);

        // Cancel and Help buttons
        JButton cancelButton = bFact.createCancelButton(InstallerComponentName.TYPICAL_CUSTOM_CANCEL_BUTTON);
        JButton helpButton = bFact.createButton(WIButtonProperties.HELP, help,
                        InstallerComponentName.TYPICAL_CUSTOM_HELP_BUTTON);

        // radio buttons
        ButtonGroup typicalCustomGroup = new ButtonGroup();

        // set initial (default) state accordingly
        boolean starttypical = wiz.isInteractive();
        // Typical is the default only when the wizard is interactive; the radio selection below
        // reads the flag back through isTypical instead of using starttypical directly.
        fUtilIntf.setTypical(starttypical);

        // section label above the radio buttons
        String labelKey = bundle.getString(TYPCUST_LABEL);
        SwingComponentFactory cf = wiz.getSwingComponentFactory();
        JComponent label  = cf.createLabel(labelKey);
        label.setFont(getBoldFont());

        boolean selTypical = fUtilIntf.isTypical();

        // Create labels for buttons - specify mnemonics
        String typicalStr = bundle.getString(BUTTON_TYPICAL);
        JRadioButton typicalRadioButton = new JRadioButton(typicalStr, selTypical);
        // For a one-character mnemonic string, hashCode equals that character's code, which is the
        // value handed to setMnemonic.
        int mnemonicVal = bundle.getString(BUTTON_TYPICAL_MNEMONIC).hashCode();
        typicalRadioButton.setMnemonic(mnemonicVal);
        typicalRadioButton.setActionCommand(TYPICAL_ACTION_COMMAND);
        typicalRadioButton.addActionListener(buttons);
        // Both buttons share one ButtonGroup, so selecting one deselects the other.
        typicalCustomGroup.add(typicalRadioButton);
        // Set accessible name to include the text associated
        // with the Typical button
        AccessibleContext typicalRadioButtonContext = typicalRadioButton.getAccessibleContext();
        String typicalRadioButtonName = typicalRadioButtonContext.getAccessibleName();
        typicalText = cf.createLabel("");
        String typicalRadioButtonDescription = typicalText.getText();
        // The accessible name joins the button's own name and the description text with ". "
        // between them.
        typicalRadioButtonContext.setAccessibleName(typicalRadioButtonName + ". " +
                typicalRadioButtonDescription);

        typicalRadioButton.setName(InstallerComponentName.TYPICAL_CUSTOM_TYPICAL_RB.toString());

        // Create label for button - specify mnemonic
        String customStr = bundle.getString(BUTTON_CUSTOM);
        JRadioButton customRadioButton = new JRadioButton(customStr, !selTypical);
        mnemonicVal = bundle.getString(BUTTON_CUSTOM_MNEMONIC).hashCode();
        customRadioButton.setMnemonic(mnemonicVal);
        customRadioButton.setActionCommand(CUSTOM_ACTION_COMMAND);
        customRadioButton.addActionListener(buttons);
        typicalCustomGroup.add(customRadioButton);
        // Set accessible name to include the text associated
        // with the Custom button
        AccessibleContext customRadioButtonContext = customRadioButton.getAccessibleContext();
        String customRadioButtonName = customRadioButtonContext.getAccessibleName();
        // Starts empty; setRBText sets its text along with typicalText.
        customText = new WIEditorPane(wiz, "");
        String customRadioButtonDesc = customText.getText();
        customRadioButtonContext.setAccessibleName(customRadioButtonName + ". " +
                customRadioButtonDesc);
        customRadioButton.setName(InstallerComponentName.TYPICAL_CUSTOM_CUSTOM_RB.toString());

        // set full text for the radio button descriptions
        setRBText();

        // button south panel
        JButton[] leftButtons  = { backButton, nextButton};
        JButton[] rightButtons = { cancelButton, helpButton};
        JComponent buttonArea = layoutButtons(leftButtons, rightButtons);
        add(buttonArea, BorderLayout.SOUTH);

        // center panel with label and radio buttons
        JPanel panel = new JPanel(new GridBagLayout());
        int space = getSpace();
        GridBagConstraints c = new GridBagConstraints();
        add(panel, BorderLayout.CENTER);
        // y counts grid rows; rows 1 to 4 hold the Typical button, its text, the Custom button and
        // its text, each placed by setting gridy after y is incremented.
        int y = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        int mainImageWidth = getMainImageWidth();
        // Every row keeps mainImageWidth as its left inset, and the vertical gaps between rows are
        // half of space.
        c.insets = new Insets(space, mainImageWidth, space/2, space);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(label, c);
        // row 2
        y++;
        c.gridy = y;
        c.insets = new Insets(space/2, mainImageWidth, 0, space);
        panel.add(typicalRadioButton, c);
        // row 3
        y++;
        c.gridy = y;
        // Description rows add MJUtilities.getCheckBoxIndent() to the left inset, so each text
        // sits further right than the radio button above it.
        c.insets = new Insets(0, mainImageWidth+MJUtilities.getCheckBoxIndent(), space/2, space);
        panel.add(typicalText, c);
        // row 4
        y++;
        c.gridy = y;
        c.insets = new Insets(space/2, mainImageWidth, 0, space);
        panel.add(customRadioButton, c);
        // row 5
        y++;
        c.gridy = y;
        c.insets = new Insets(0, mainImageWidth+MJUtilities.getCheckBoxIndent(), space/2, space);
        // Only the last row takes weight, so it absorbs all spare width and height and the rows
        // above stay packed at the top left under the NORTHWEST anchor.
        c.weightx = 1.0;
        c.weighty = 1.0;
        panel.add(customText, c);

        add(panel, BorderLayout.CENTER);

        String title = bundle.getString(TYPICALCUSTOM_TITLE);
        setDefaults(nextButton, typicalRadioButton, title);

        // Non-opaque components do not paint their own background, so whatever lies behind shows
        // through the grid panel and both radio buttons.
        panel.setOpaque(false);
        typicalRadioButton.setOpaque(false);
        customRadioButton.setOpaque(false);
    }

    /**Overrides InstallerPanel.preDisplay
     * This method sets <code>state</code> according to the current typical/custom setting
     */
    @Override
    public void preDisplay() {
        // When network or student code, update full text labels
        setRBText();

        // Snapshot of the choice on entry; NextAction uses it to tell whether the user moved from
        // custom to typical while on this page.
        if (fUtilIntf.isTypical()) {
            state = TYPICAL;
        } else {
            state = CUSTOM;
        }
        // update (accessible) panel title
        InstUtilResourceBundle bundle = getResources();
        // The accessible name is set on the application's context, not on this panel's.
        AccessibleContext context = getApp().getAccessibleContext();
        context.setAccessibleName(bundle.getString(TYPICALCUSTOM_ACCESSIBLE));
    }

    /**
     * The Custom text always uses one key. For Typical, a network license gives the network1 key
     * with downloadable products and the network key without them. A license that is neither
     * network nor student gives typical1 when downloadable products exist; every other case keeps
     * the plain typical key.
     */
    private void setRBText() {
        InstUtilResourceBundle bundle = getResources();
        String typical = bundle.getString(TYPICALCUSTOM_TEXT_TYPICAL);
        String custom = bundle.getString(TYPICALCUSTOM_TEXT_CUSTOM);
        if (fLicenseUtilIntf.isNetwork()) {
            if (fProductContainerIntf.hasDownloadableProductsAvailable()) {
                typical = bundle.getString(TYPICALCUSTOM_TEXT_TYPICAL_NETWORK1);
            } else {
                typical = bundle.getString(TYPICALCUSTOM_TEXT_TYPICAL_NETWORK);
            }
        } else if (!fLicenseUtilIntf.isStudent()) {// not network, not student
            if (fProductContainerIntf.hasDownloadableProductsAvailable()) {
                typical = bundle.getString(TYPICALCUSTOM_TEXT_TYPICAL1);
            }
        }
        typicalText.setText(typical);
        customText.setText(custom);
    }

    ///////////////////////////////////////////////////////////
    //                                                       //
    // private classes                                       //
    //                                                       //
    ///////////////////////////////////////////////////////////

    /**Button listener to handle clicks to the typical and custom buttons
     */
    private final class ButtonListener implements ActionListener {
        /**
         * Both buttons write the same flag: Typical stores its own selected state and Custom
         * stores the inverse of its own, so either event leaves the flag matching the selected
         * button.
         */
        public void actionPerformed(ActionEvent evt) {
            String cmd = evt.getActionCommand();

            // switch to command action
            if (TYPICAL_ACTION_COMMAND.equals(cmd)) {

                util.setTypical(((AbstractButton)evt.getSource()).isSelected());

            } else if (CUSTOM_ACTION_COMMAND.equals(cmd)) {

                util.setTypical(!((AbstractButton)evt.getSource()).isSelected());
            }
        }
    }


    /**Next action performed by the Next button
     */
    private class NextAction extends AbstractAction {

        private static final String NOPRODUCTSALERT_TITLE = "noproductsalert.title";
        private static final String NOPRODUCTSALERT_MESSAGE = "noproductsalert.message";

        /**This is the action performed by the Next button
         * @param evt the <code>ActionEvent</code> event that is passed to this action when it is selected.
         */
        public void actionPerformed(ActionEvent evt) {

            // Student licenses are processed before the custom-to-typical check and the
            // empty-product check.
            if (licenseUtil.isStudent()) {

                licenseUtil.processStudent();
            }

            // Fires only when the page was entered in custom mode and the flag is now typical;
            // entering typical, or ending on custom, leaves product selections untouched.
            if (state == CUSTOM && util.isTypical()) {
                // If the user has switched from custom to typical, revert
                // to the default typical product selections.
                Installer.getProductContainer().resetSelection();

                // since we are now in Typical Mode we can not install the License Manager
                licenseUtil.setInstallLmFlag(false);
            }

            InstWizard wiz = Installer.getInstance();
            InstUtilResourceBundle bundle = wiz.getResources();
            // Read after any reset above, so the emptiness check sees the selection as it stands
            // after that step.
            List softwareProducts = Installer.getProductContainer().getSoftwareProductsToDisplay();

            String title = bundle.getString(NOPRODUCTSALERT_TITLE);

            // An empty list keeps the user on this page with an alert; otherwise the directory
            // selection page opens with the shared instance of this panel passed in.
            if (softwareProducts.isEmpty()) {
                WIOptionPane.show(wiz, bundle.getString(NOPRODUCTSALERT_MESSAGE), title, 0, -1);
            } else {
                DirectorySelectionPanel.getInstance().flipForwardTo(TypicalCustomPanel.getInstance());
            }
        }
    }

    public JButton getNextButton() {
        return nextButton;
    }
}
