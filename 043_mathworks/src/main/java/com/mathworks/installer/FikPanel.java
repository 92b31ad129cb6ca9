package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * On this panel the user either enters a key or picks radioButton2, which leads to the off-network
 * panel.
 */
public class FikPanel extends InstallerPanel {
    // Keys of the resource statements in the resource file.
    static final String FIK_BOLD = "fik.bold";

    static final String FIK_RB1 = "fik.rb1";

    static final String FIK_RB2 = "fik.rb2";

    static final String FIK_BOTTOM = "fik.bottom";

    static final String FIK_TITLE = "fik.title";

    static final String HELP_FIK = "help.fik";

    static final String HELP_FIK_NETWORK = "help.fik.network";

    private JButton nextButton;

    private FIKField fikField;

    private JRadioButton radioButton1;

    private JRadioButton radioButton2;

    private DisplayHandler fPreDisplayHandler;

    // Return the instance object (singleton)
    private static FikPanel instance;

    /**
     * Clears the singleton, so the next getInstance builds a new panel for the current Installer.
     */
    static synchronized void resetInstance() {
        instance = null;
    }

    static synchronized FikPanel getInstance() {
        if (instance == null) {
            instance = new FikPanel(Installer.getInstance());
        }

        return instance;
    }

    /**
     * The singleton wires up its own handlers. The public constructor lets a caller supply the
     * actions and listeners instead.
     */
    private FikPanel(InstWizardIntf app) {
        super(app, InstallerComponentName.FIK_PANEL);
        Action backAction = new DefaultBackAction(this);
        Action nextAction = new NextAction();
        InstUtilResourceBundle resources = app.getResources();
        Action helpAction = new InstallerHelpAction(resources.getString(HELP_FIK),
                                                    resources.getString(HELP_FIK_NETWORK));
        ItemListener fikListener = new FikRadioButtonItemListener();
        ItemListener noFikListener = new NoFikRadioButtonItemListener();
        init(app, backAction, nextAction, helpAction, new PreDisplayHandler(), fikListener, noFikListener);
    }

    public FikPanel(InstWizardIntf app,
                    Action backAction,
                    Action nextAction,
                    Action helpAction,
                    DisplayHandler preDisplayHandler,
                    ItemListener fikListener,
                    ItemListener noFikListener) {
        super(app, InstallerComponentName.FIK_PANEL);
        init(app, backAction, nextAction, helpAction, preDisplayHandler, fikListener, noFikListener);
    }

    private void init(InstWizardIntf app,
                      Action backAction,
                      Action nextAction,
                      Action helpAction,
                      DisplayHandler preDisplayHandler,
                      ItemListener fikListener,
                      ItemListener noFikListener) {
        InstUtilResourceBundle resources = app.getResources();
        // remember the instance of our local PreDisplayHandler
        fPreDisplayHandler = preDisplayHandler;

        ButtonFactory buttonFactory = app.getButtonFactory();
        // Create the buttons
        JButton backButton = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.FIK_BACK_BUTTON);
        nextButton = buttonFactory.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.FIK_NEXT_BUTTON);
        boolean interactive = app.isInteractive();
        // In interactive mode, Next starts disabled until a long enough key is typed or
        // radioButton2 is chosen. In non-interactive mode it is enabled from the start.
        nextButton.setEnabled(!interactive);
        JButton cancelButton = buttonFactory.createCancelButton(InstallerComponentName.FIK_CANCEL_BUTTON);
        JButton helpButton = buttonFactory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.FIK_HELP_BUTTON);
        // Create the message text
        String stringContent = resources.getString(FIK_BOLD);
        // Create the labels, using our label factory.
        SwingComponentFactory swingComponentFactory = app.getSwingComponentFactory();
        JComponent bold = swingComponentFactory.createLabel(stringContent);
        bold.setFont(getBoldFont());
        // Create the radio buttons
        String rb1Content = resources.getString(FIK_RB1);
        radioButton1 = swingComponentFactory.createRadioButton(rb1Content, InstallerComponentName.FIK_RB1);
        stringContent = resources.getString(FIK_RB2);

        radioButton2 = swingComponentFactory.createRadioButton(stringContent, InstallerComponentName.FIK_RB2);

        ButtonGroup buttonGroup = new ButtonGroup();

        radioButton1.getAccessibleContext().setAccessibleName(rb1Content);
        radioButton1.addItemListener(fikListener);
        buttonGroup.add(radioButton1);
        radioButton1.setName(InstallerComponentName.FIK_RB1.toString());
        radioButton2.getAccessibleContext().setAccessibleName(stringContent);
        radioButton2.addItemListener(noFikListener);

        buttonGroup.add(radioButton2);
        radioButton2.setName(InstallerComponentName.FIK_RB2.toString());
        // Create the new bottom label
        stringContent = resources.getString(FIK_BOTTOM);
        JTextComponent bottom = swingComponentFactory.createLabel(stringContent);

        // Create the FIK entry field
        fikField = new FIKField(app, InstallerComponentName.FIK_TEXTFIELD, new LicenseUtilAdapter());
        fikField.getDocument().addDocumentListener(new FikDocumentListener());
        // The key field stays disabled until radioButton1 is selected.
        fikField.setEnabled(false);

        // Add stuff to this panel
        add(layoutButtons(new JButton[] {backButton, nextButton}, new JButton[] {cancelButton, helpButton}),
            BorderLayout.SOUTH);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        // Set up the margins, spaces, etc.
        int space = getSpace();
        int halfSpace = space / 2;

        add(contentPanel, BorderLayout.NORTH);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        int mainImageWidth = getMainImageWidth();
        //top,left,bottom(using the halfSpace so there's not a big space between the bottom
        //and the radioButton2),right
        constraints.insets = new Insets(space, mainImageWidth, halfSpace, space);
        constraints.gridx = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        contentPanel.add(bold, constraints);
        constraints.gridy = 1;
        constraints.insets = new Insets(halfSpace, mainImageWidth, 0, space);
        contentPanel.add(radioButton1, constraints);
        constraints.gridy++;
        int checkBoxIndent = MJUtilities.getCheckBoxIndent();

        // offset to be just under the the first radio button
        constraints.insets = new Insets(0, mainImageWidth + checkBoxIndent, halfSpace, space);
        contentPanel.add(fikField, constraints);
        constraints.gridy++;
        constraints.insets = new Insets(halfSpace, mainImageWidth, halfSpace, space);
        contentPanel.add(radioButton2, constraints);
        constraints.gridy++;
        // The last row takes all the spare height, which keeps the rows above it at the top.
        constraints.weighty = 1.0;
        contentPanel.add(bottom, constraints);
        // Set up the panel defaults
        stringContent = resources.getString(FIK_TITLE);
        setDefaults(nextButton, radioButton1, stringContent);
        // Make the content area and radio buttons transparent.
        contentPanel.setOpaque(false);
        radioButton1.setOpaque(false);
        radioButton2.setOpaque(false);

    } // init

    @Override
    public void preDisplay() {
        super.preDisplay();
        // Runs after super.preDisplay. The default handler refreshes the products and, in
        // non-interactive mode, fills in the key.
        fPreDisplayHandler.handle();
        getApp().getAccessibleContext().setAccessibleName(getResources().getString(FIK_BOLD));
    }

    private class PreDisplayHandler implements DisplayHandler {
        @Override
        public void handle() {
            Installer.getProductContainer().refresh();
            if (!Installer.getInstance().isInteractive()) {
                // Need to select the radio button when we come INTO the panel,
                // while radioButton1ItemListener just takes care of enabling/disabling
                // the nextButton when selecting or deselecting the radio button.
                radioButton1.setSelected(true);
                String fik = licenseUtil.getFIK();
                // Setting the text goes through the document filter and listener, which save the
                // key and enable Next.
                fikField.setText(fik);
            } // fi
        }
    } // class PreDisplayHandler

    public JButton getNextButton() {
        return nextButton;
    }

    private class NextAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // On a failed key the panel stays put in interactive mode. In non-interactive mode
            // without wait, the installer is cancelled.
            if (radioButton1.isSelected()) { // Go to regular Custom install
                final InstWizardIntf app = getApp();
                if (fikField.checkFIK(new OfflineInvalidFIKHandler())) {
                    ((Flippable) TypicalCustomPanel.getInstance()).flipForwardTo(FikPanel.getInstance());
                } else {
                    if (!app.isInteractive() && !util.getWait()) {
                        // non-interactive licensing failed -- cancel and exit installer
                        app.cancel();
                    }
                }
            } else { // Go to the off-network panel
                ((Flippable) OffNetworkPanel.getInstance()).flipForwardTo(FikPanel.getInstance());
            }
        }
    } // class NextAction

    private class FikRadioButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                fikField.setEnabled(true);
                // Next is enabled when the key is long enough, or whenever the installer is not
                // interactive.
                if (!fikField.isMinimumLength() && getApp().isInteractive()) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        }

    } // class FikRadioButtonItemListener

    private class NoFikRadioButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                // The field is disabled but keeps its text, which is still saved in the license
                // util.
                fikField.setEnabled(false);
                nextButton.setEnabled(true);
            }
        }

    } // class NoFikRadioButtonItemListener

    private class FikDocumentListener implements DocumentListener {
        @Override
        public void insertUpdate(DocumentEvent e) {
            // Typing in the field selects the first radio button,
            // unless the second one is selected.
            if (!radioButton2.isSelected()) {
                radioButton1.setSelected(true);
            }
            // If the field's length is at least 20, then we can enable
            // the nextButton so that you actually go to the next panel.
            if (fikField.isMinimumLength() && radioButton1.isSelected()) {
                nextButton.setEnabled(true);
            }
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            // If the field is shorter than the minimum key length, then we *must* disable
            // the nextButton so that you can't go to the next panel.
            if (!fikField.isMinimumLength() && radioButton1.isSelected()) {
                nextButton.setEnabled(false);
            }
        }

        @Override
        public void changedUpdate(DocumentEvent e) { // we know we can ignore this
        }
    } // class FikDocumentListener

} // FikPanel
