/*
 * Builds a wizard page where the user either picks one of the account's entitlements from a
 * LicenseTable or chooses a second radio option and types an activation key. The two modes share
 * one Next button. In existing mode the table is enabled and Next follows whether a row is
 * selected; in new-key mode the key field is enabled and Next follows
 * AccountFactoryImpl.validateActivationKey. The radio, table-selection and key-field listeners all
 * feed the notifyDisplay methods and the two validate methods, which also record the chosen
 * entitlement id in entitlementId. Before each display the pre-display handler restores that id on
 * the Account and reapplies the current mode. Next resolves an entitlement and requests its FIK,
 * then either cancels a non-interactive run or flips to the custom panel.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.LicenseTable;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * The Installer Entitlement Selection panel.
 * The user may select an existing entitlement or choose to 
 * enter a new activation key.
 */
public final class InstallerEntitlementSelectionPanel extends InstallerPanel
{
    /**
     * Resource-bundle keys; HELP_SELECT is used both for the help button and as the suffix inside
     * the bottom help text.
     */
    static final String LICSEL_TITLE           = "licsel.title";
    static final String HELP_SELECT            = "help.select";
    static final String HELP_SELECT_NETWORK    = "help.select.network";
    static final String LICSEL_LABEL           = "licsel.label";
    static final String LICSEL_BOLD            = "licsel.bold";
    static final String LICSEL_RB1             = "licsel.rb1";
    static final String LICSEL_KEY             = "licsel.key";
    static final String KEY_BOTTOM             = "key.bottom";

    /**
     * Id of the last validated table selection, or empty when nothing is selected. It starts empty
     * and is pushed to the Account on every display.
     */
    private String entitlementId = "";
    
    /**
     * Shared by both modes; its enabled state is the gate that NextAction checks first.
     */
    private JButton        nextButton;
    private JTextComponent activationKeyField;
    /**
     * Created in init and given the current Account again before each display.
     */
    private LicenseTable   licenseList;
    private JScrollPane    licenseScrollPane;
    /**
     * Only the existing-entitlement button is kept as a field, because its selected state alone
     * decides the mode everywhere.
     */
    private JRadioButton   existingRadioButton;
    /**
     * Run at the start of preDisplay. The private constructor installs PreDisplayHandler, while
     * the public constructor accepts any handler.
     */
    private DisplayHandler fPreDisplayHandler;

    // This class implements the Singleton pattern.
    private static InstallerEntitlementSelectionPanel instance = null;

    // getInstance() and resetInstance() need to be synchronized to ensure our object
    // is created only once, regardless of how many threads try to create it.
    static synchronized void resetInstance() { instance = null; }

    /**
     * Lazily creates the panel on the first call, with Installer.getInstance() as its wizard.
     */
    static synchronized InstallerEntitlementSelectionPanel getInstance()
    {
        if (instance == null)
        {
            final Installer installer = Installer.getInstance();
            instance = new InstallerEntitlementSelectionPanel(installer);
        }

        return instance;
    }

    /**
     * Builds the default collaborators; they are inner classes, so each one acts on this
     * instance's fields.
     */
    private InstallerEntitlementSelectionPanel(InstWizardIntf app)
    {
        super(app, InstallerComponentName.ENTITLEMENT_SELECTION_PANEL);

        final Installer installer = Installer.getInstance();
        final Account acct = installer.getAccount();
        final Action nextAction = new NextAction();
        final ListSelectionListener licenseSelectionListener = new LicenseListSelectionListener();
        final String mask = Installer.getActivationKeyMask();
        final DocumentListener key_listener = new ActivationKeyDocumentListener();
        final Action backAction = createBackAction();
        final InstUtilResourceBundle res = getResources();
        final Action helpAction = new InstallerHelpAction(
                res.getString(HELP_SELECT), res.getString(HELP_SELECT_NETWORK) );
        final ItemListener radioButtonListener = new RadioButtonListener();
    
        
        init(app, backAction, nextAction, helpAction,
             new PreDisplayHandler(),
             radioButtonListener,
             licenseSelectionListener, key_listener, acct, mask);
    }

    private DefaultBackAction createBackAction() {
        return new DefaultBackAction(this);
    }

    /**
     * Lets a caller supply every collaborator. With other listeners, mode switching and Next
     * enablement only happen if those listeners call the matching public methods.
     */
    public InstallerEntitlementSelectionPanel(InstWizardIntf app,
                                 Action                     backAction,
                                 Action                     nextAction,
                                 Action                     helpAction,
                                 DisplayHandler             preDisplayHandler,
                                 ItemListener               radioButtonListener,
                                 ListSelectionListener      licenseSelectionListener,
                                 DocumentListener           key_listener,
                                 Account                    acct,
                                 String                     mask)
    {
        super(app, InstallerComponentName.ENTITLEMENT_SELECTION_PANEL);
        init(app, backAction, nextAction, helpAction, preDisplayHandler,
             radioButtonListener, licenseSelectionListener, key_listener, acct, mask);
    }
    private void init(InstWizardIntf             app,
                      Action                     backAction,
                      Action                     nextAction,
                      Action                     helpAction,
                      DisplayHandler             preDisplayHandler,
                      ItemListener               radioButtonListener,
                      ListSelectionListener      licenseSelectionListener,
                      DocumentListener           key_listener,
                      Account                    acct,
                      String                     mask)
    {
        fPreDisplayHandler = preDisplayHandler;

        // The table receives the Next action as well as the account.
        licenseList = new LicenseTable(this,
                                       acct,
                                       nextAction);

        licenseList.getSelectionModel().addListSelectionListener(licenseSelectionListener);

        // Put the table in the scroll pane with a fixed preferred height.
        licenseScrollPane = new JScrollPane(licenseList)
        {
            private static final int MAX_TABLE_HEIGHT = 155;

            @Override
            public Dimension getPreferredSize()
            {
                // Keeps the width computed by JScrollPane but replaces the height with 155, so the
                // preferred height does not grow with the number of rows.
                Dimension size = super.getPreferredSize();
                return new Dimension(size.width, MAX_TABLE_HEIGHT);
            }
        };

        InstUtilResourceBundle res = getResources();
        String selLabelStr = res.getString(LICSEL_LABEL);

        SwingComponentFactory swingF = app.getSwingComponentFactory();
        JTextComponent selLabel = swingF.createLabel(selLabelStr);

        activationKeyField =
            swingF.createActivationKeyField(this, mask, InstallerComponentName.ENTITLEMENT_SELECTION_AK_FIELD);
        // Starts disabled to match existing mode; notifyDisplayNewSelected enables it.
        activationKeyField.setEnabled(false);
        new SelectAllOnFocusListener(activationKeyField);

        activationKeyField.getDocument().addDocumentListener(key_listener);

        ButtonFactory buttonF = app.getButtonFactory();
        JButton backButton = buttonF.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.ENTITLEMENT_SELECTION_BACK_BUTTON);
        nextButton = buttonF.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.ENTITLEMENT_SELECTION_NEXT_BUTTON);
        JButton cancelButton = buttonF.createCancelButton(InstallerComponentName.ENTITLEMENT_SELECTION_CANCEL_BUTTON);
        JButton helpButton = buttonF.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.ENTITLEMENT_SELECTION_HELP_BUTTON);

        JComponent boldLabel = swingF.createLabel(res.getString(LICSEL_BOLD));
        boldLabel.setFont(getBoldFont());

        String rb1Str = res.getString(LICSEL_RB1);
        MJMultilineRadioButton existingRadiobutton = new MJMultilineRadioButton(rb1Str, true);
        existingRadioButton = existingRadiobutton.getRadioButton();
        existingRadioButton.getAccessibleContext().setAccessibleName(rb1Str);

        // Only this button gets the item listener; see RadioButtonListener for how both choices
        // are covered.
        existingRadioButton.addItemListener(radioButtonListener);
        
        String rb2Str = res.getString(LICSEL_KEY);
        MJMultilineRadioButton newRadiobutton = new MJMultilineRadioButton(rb2Str);
        final JRadioButton newRadioButton = newRadiobutton.getRadioButton();
        newRadioButton.getAccessibleContext().setAccessibleName(rb2Str);

        // The group makes the two choices mutually exclusive, so choosing the new-key button fires
        // a DESELECTED event on the existing-entitlement button.
        ButtonGroup bg = new ButtonGroup();
        bg.add(existingRadioButton);
        bg.add(newRadioButton);

        // MessageFormat fills the first placeholder with the source path followed directly by the
        // help.select string.
        String helpText = res.getString(KEY_BOTTOM);
        MessageFormat formatter = new MessageFormat(helpText);
        String formattedHelpText = formatter.format(new Object[] { util.getSourcePath() + res.getString(HELP_SELECT) });
        WIEditorPane htmlPane = new WIEditorPane(app, formattedHelpText);

        add(layoutButtons(new JButton[] { backButton, nextButton },
                          new JButton[] { cancelButton, helpButton }),
            BorderLayout.SOUTH);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        // Get horizontal and vertical offsets for layout spacing.
        int space = getSpace();
        // Integer division, so a space of 9 gives 4.
        int verticalSpace = space/2;        
        
        add(contentPanel, BorderLayout.NORTH);

        GridBagConstraints gbc = new GridBagConstraints();
        // Every row stays in column 0; only gridy changes, while insets, fill and weights are
        // adjusted per row.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // The left inset of every row starts at the main image width.
        int left = getMainImageWidth();
        // 1st element
        gbc.insets = new Insets(space, left, verticalSpace, space);
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        contentPanel.add(boldLabel, gbc);

        // 2nd element
        gbc.gridy = 1;
        gbc.insets = new Insets(verticalSpace, left, verticalSpace, space);
        contentPanel.add(selLabel, gbc);

        // 3rd element
        gbc.gridy++;
        gbc.insets = new Insets(verticalSpace, left, 0, space);
        contentPanel.add(existingRadiobutton, gbc);

        // 4th element - use grid bag constraints to allow table to resize.
        gbc.gridy++;
        // The table row fills both ways and takes all extra height (weighty 1.0); it is indented
        // by MJUtilities.getCheckBoxIndent() beyond the radio buttons' left edge.
        gbc.fill = GridBagConstraints.BOTH;
        final int checkBoxIndent = MJUtilities.getCheckBoxIndent();
        gbc.insets = new Insets(0, left + checkBoxIndent, 0, space);
        gbc.weighty = 1.0;
        contentPanel.add(licenseScrollPane, gbc);

        // 5th element
        gbc.gridy++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, left, 0, space);
        // weighty is reset so that no later row takes extra height.
        gbc.weighty = 0.0;
        contentPanel.add(newRadiobutton, gbc);

        // 6th element
        gbc.gridy++;
        // The key field keeps its preferred width instead of stretching.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, left + checkBoxIndent, 0, space);
        contentPanel.add(activationKeyField, gbc);

        // 7th element
        gbc.gridy++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, left + checkBoxIndent, space, space);
        contentPanel.add(htmlPane, gbc);

        String emptyGlassPaneTitle = res.getString(LICSEL_TITLE);
        // The table, not the key field, is passed to setDefaults along with Next and the title.
        setDefaults(nextButton, licenseList, emptyGlassPaneTitle);
        contentPanel.setOpaque(false);
        existingRadiobutton.setOpaque(false);
        newRadiobutton.setOpaque(false);
    }

    @Override
    public void preDisplay()
    {
        // The handler runs first; then the wizard's accessible name is set to the bold heading
        // text.
        fPreDisplayHandler.handle();
        getApp().getAccessibleContext().setAccessibleName(getResources().getString(LICSEL_BOLD));
    }

    private class PreDisplayHandler implements DisplayHandler
    {        
        /**
         * Restores the last validated id on the Account, which is empty when nothing was selected.
         * It then gives the table the Account again and re-installs the table as the viewport view
         * before reapplying the mode.
         */
        public void handle()
        {        
            final Installer installer = Installer.getInstance();
            final Account account = installer.getAccount();
            account.setSelectedEntitlement(entitlementId);
            licenseList.setAccount(account);

            licenseScrollPane.setViewportView(licenseList);

            // Reapplying the mode re-runs the matching validation, so Next's enabled state is
            // recomputed at every display.
            if (existingRadioButton.isSelected())
            {
                notifyDisplayExistingSelected();
            } else
            {
                notifyDisplayNewSelected();
            }
        }
    }

    public void postDisplay()
    {
        // If only one entitlement, select it automatically.
        if (licenseList.getRowCount() == 1)
        {
            // Selecting row 0 fires the selection listener, which validates the row, stores its id
            // and enables Next.
            licenseList.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * New-key mode: the table is disabled, the key field is enabled, and Next follows the key's
     * validity at once rather than waiting for the next edit.
     */
    public void notifyDisplayNewSelected()
    {
        licenseList.setEnabled(false);
        activationKeyField.setEnabled(true);
        validateActivationKeyField();
    }

    /**
     * Existing mode, the reverse: Next follows whether a table row is selected.
     */
    public void notifyDisplayExistingSelected()
    {
        licenseList.setEnabled(true);
        activationKeyField.setEnabled(false);
        validateEntitlementSelection();
    }

    public JButton getNextButton()
    {
        return nextButton;
    }

    private class NextAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // This action is also handed to the LicenseTable, so it can run without a button
            // click; checking the button keeps every path behind the same validation.
            if (nextButton.isEnabled())
            {
                final Installer installer = Installer.getInstance();
                final Account account = installer.getAccount();
                final ActivationServiceWrapper service = ActivationServiceWrapper.getInstance();
    
                MWAEntitlement selectedEntitlement;
                // Use the selected entitlement, or look one up by the entered activation key.
                if (existingRadioButton.isSelected())
                {
                    // Only this branch stores the chosen entitlement on the Account; the key
                    // branch leaves the Account's selection unchanged.
                    selectedEntitlement = licenseList.getSelectedEntitlement();
                    account.setSelectedEntitlement(selectedEntitlement);
                } else 
                {
                    final String activationKey = activationKeyField.getText();
                    // A key that finds no entitlement yields null here, and the next test treats
                    // that like a failed FIK request.
                    selectedEntitlement = service.getEntitlementByActivationKey(activationKey);
                }
                        
                // If either test fails, nothing else happens and the panel stays shown.
                if (null != selectedEntitlement && service.getFIKForEntitlement(selectedEntitlement))
                {                   
                    // Cancel when running non-interactively without wait; otherwise flip to the next panel.
                    if (!installer.isInteractive() && !util.getWait())
                    {
                        installer.cancel();
                    } else {
                        final Flippable customPanel = (Flippable) TypicalCustomPanel.getInstance();
                        // flipForwardTo receives the singleton panel returned by getInstance().
                        customPanel.flipForwardTo(getInstance());
                    }
                }                
            }
        }
    }

    /**
     * Every kind of document change triggers the same full revalidation.
     */
    private class ActivationKeyDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            validateActivationKeyField();
        }

        public void removeUpdate(DocumentEvent e)
        {
            validateActivationKeyField();
        }

        public void changedUpdate(DocumentEvent e)
        {
            validateActivationKeyField();
        }
    }

    /**
     * Sets Next from the whole current text; it reads only the key field and does not check which
     * mode is active.
     */
    private void validateActivationKeyField()
    {
        final String activationKey = activationKeyField.getText();
        nextButton.setEnabled(AccountFactoryImpl.validateActivationKey(activationKey));
    }

    /**
     * Verifies a selection is made from the list and remembers its id.
     */
    private void validateEntitlementSelection() 
    {
        // A null selection clears the stored id and disables Next. Otherwise the id is kept for
        // the next pre-display restore and Next is enabled.
        final MWAEntitlement entitlement = licenseList.getSelectedEntitlement();
        if (null == entitlement) 
        {
            entitlementId = "";
            nextButton.setEnabled(false);
        } else 
        {
            entitlementId = entitlement.getId();
            nextButton.setEnabled(true);
        } 
    }

    private class LicenseListSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Skips events sent while the selection is still changing, such as during a drag, so
            // validation runs once when the selection settles.
            if (!e.getValueIsAdjusting())
            {
                validateEntitlementSelection();
            }
        }
    }
    
    private class RadioButtonListener implements ItemListener
    {
        /**
         * SELECTED means existing mode. Any other change, such as DESELECTED when the new-key
         * button is chosen, means new-key mode.
         */
        public void itemStateChanged(ItemEvent e)
        {
           if (e.getStateChange() == ItemEvent.SELECTED) 
               notifyDisplayExistingSelected();
           else 
               notifyDisplayNewSelected();    
        }  
    }
}
