/*
 * Builds a wizard page with a masked activation-key field and Back, Next, Cancel and Help buttons.
 * The private constructor, used by getInstance, creates the panel's own listener and actions and
 * hands them to init; the public constructor hands caller-supplied ones to the same init. While
 * the user types, the document listener enables Next only when
 * AccountFactoryImpl.validateActivationKey accepts the text. Pressing Next stores the key on the
 * Account and looks up its entitlement through ActivationServiceWrapper. It moves on to the
 * TypicalCustomPanel singleton only when that lookup and the FIK request both succeed.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.AccountFactoryImpl;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Panel that lets the user enter an activation key.
 */
public class InstallerActivationKeyPanel extends InstallerPanel {
    /**
     * Assigned in init, toggled by the document listener, and returned by getNextButton.
     */
    private JButton            fNextButton;
    /**
     * Masked key field created in init; both inner classes read its current text, one on every
     * edit and one when Next runs.
     */
    private JTextComponent     fKeyField;

    /**
     * Resource-bundle keys resolved through getResources(); the displayed strings live in the
     * bundle.
     */
    static final String KEY_TITLE              = "key.title";
    static final String HELP_KEY               = "help.key";
    static final String HELP_KEY_NETWORK       = "help.key.network";
    static final String KEY_BOLD               = "key.bold";
    static final String LABEL_KEY              = "label.key";
    static final String KEY_BOTTOM             = "key.bottom";
    static final String HELP_SELECT            = "help.select";

    // This class implements the Singleton pattern.
    private static InstallerActivationKeyPanel instance = null;

    // getInstance() and resetInstance() need to be synchronized to ensure our object
    // is created only once, regardless of how many threads try to create it.
    static synchronized void resetInstance() { instance = null; }

    /**
     * Lazily builds the panel on the first call, with Installer.getInstance() as its wizard; later
     * calls return that same object until resetInstance clears it.
     */
    static synchronized InstallerActivationKeyPanel getInstance()
    {
        if (instance == null)
        {
            final Installer installer = Installer.getInstance();
            instance = new InstallerActivationKeyPanel(installer);
        }

        return instance;
    }

    /**
     * Builds the default collaborators: the Account fetched here is kept by NextAction for its
     * whole life, and the help action gets both the standalone and the network help keys.
     */
    private InstallerActivationKeyPanel(InstWizardIntf app)
    {
        super(app, InstallerComponentName.KEY_PANEL);
        Installer installer = Installer.getInstance();
        Account acct = installer.getAccount();
        InstUtilResourceBundle res = getResources();
        String mask = Installer.getActivationKeyMask();
        ActivationKeyFieldDocumentListener listener = new ActivationKeyFieldDocumentListener();

        init(app,
             new DefaultBackAction(this),
             new NextAction(acct),
             new InstallerHelpAction( res.getString(HELP_KEY),
                                      res.getString(HELP_KEY_NETWORK) ),
             listener, mask);
    }

    /**
     * Lets a caller supply every action and the key-field listener. No
     * ActivationKeyFieldDocumentListener is added on this path, so Next enablement depends only on
     * what the supplied listener does.
     */
    public InstallerActivationKeyPanel(InstWizardIntf app,
                                       Action backAction,
                                       Action nextAction,
                                       Action helpAction,
                                       DocumentListener listener,
                                       String mask)
    {
        super(app, InstallerComponentName.KEY_PANEL);
        init(app, backAction, nextAction, helpAction, listener, mask);
    }

    private void init(InstWizardIntf             app,
                      Action                     backAction,
                      Action                     nextAction,
                      Action                     helpAction,
                      DocumentListener           listener,
                      String                     mask)
    {
        InstUtilResourceBundle res = getResources();

        SwingComponentFactory swingF = app.getSwingComponentFactory();
        fKeyField = swingF.createActivationKeyField(this, mask, InstallerComponentName.KEY_AK_FIELD);
        new SelectAllOnFocusListener(fKeyField);
        // The listener is attached before fNextButton is created; it only runs on later text
        // changes, by which time init has assigned the button.
        fKeyField.getDocument().addDocumentListener(listener);

        ButtonFactory buttonF = app.getButtonFactory();
        JButton backButton = buttonF.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.KEY_BACK_BUTTON);
        fNextButton = buttonF.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.KEY_NEXT_BUTTON);

        JButton cancelButton = buttonF.createCancelButton(InstallerComponentName.KEY_CANCEL_BUTTON);
        JButton helpButton = buttonF.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.KEY_HELP_BUTTON);

        JComponent boldLabel = swingF.createLabel(res.getString(KEY_BOLD));
        boldLabel.setFont(getBoldFont());

        JTextComponent keyLabel = swingF.createLabel(res.getString(LABEL_KEY));

        // The bottom help text is a MessageFormat pattern; its first argument is the source path
        // joined directly to the help.select string, with no separator added.
        String helpText = res.getString(KEY_BOTTOM);
        MessageFormat formatter = new MessageFormat(helpText);
        String formattedHelpText = formatter.format(new Object[] { util.getSourcePath() + res.getString(HELP_SELECT) });
        WIEditorPane htmlPane = new WIEditorPane(app, formattedHelpText);
        
        // Lay out the buttons.
        add(layoutButtons(new JButton[] { backButton, fNextButton }, new JButton[] { cancelButton, helpButton }),
            BorderLayout.SOUTH);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        add(contentPanel, BorderLayout.NORTH);
        // Get horizontal and vertical offsets for layout spacing.
        int space = getSpace();
        // Integer division: a space of 11 gives a vertical gap of 5.
        int vspace = space/2;
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;

        // The left inset equals the main image width, so the content starts past that width.
        int left = getMainImageWidth();
        gbc.insets = new Insets(space, left, vspace, space);
        // Row 0: the bold heading spans both columns.
        contentPanel.add(boldLabel, gbc);
        gbc.gridy = 1;

        // Row 1, column 0: the field label. Its gridx is still RELATIVE, so it lands in the first
        // free cell of that row.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(vspace, left, 0, space);
        contentPanel.add(keyLabel, gbc);


        // Row 1, column 1: the key field keeps its preferred size (fill NONE), while weightx 1.0
        // gives this column all extra width.
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(vspace, vspace, vspace, space);
        contentPanel.add(fKeyField, gbc);

        // Row 2: the help pane spans both columns again; weightx is reset to 0 so this row takes
        // no extra width.
        gbc.gridx = 0;
        gbc.gridy++;       
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(vspace, left, space, space);
        gbc.weightx = 0.0;
        
        contentPanel.add(htmlPane, gbc);

        String emptyGlassPaneTitle = res.getString(KEY_TITLE);
        setDefaults(fNextButton, fKeyField, emptyGlassPaneTitle);
        contentPanel.setOpaque(false);
    }

    public JButton getNextButton()
    {
        return fNextButton;
    }

    /**
     * All three callbacks repeat the same check. Inserts, removals and attribute changes each
     * leave Next enabled exactly when the whole current text validates, and an empty field goes
     * through the same check.
     */
    private class ActivationKeyFieldDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            String keyStr = fKeyField.getText();
            boolean isValid = AccountFactoryImpl.validateActivationKey(keyStr);
            fNextButton.setEnabled(isValid);
        }

        public void removeUpdate(DocumentEvent e)
        {
            String keyStr = fKeyField.getText();
            boolean isValid = AccountFactoryImpl.validateActivationKey(keyStr);
            fNextButton.setEnabled(isValid);
        }

        public void changedUpdate(DocumentEvent e)
        {
            String keyStr = fKeyField.getText();
            boolean isValid = AccountFactoryImpl.validateActivationKey(keyStr);
            fNextButton.setEnabled(isValid);
        }
    }

    /**
     * Bound to the Next button; it keeps the Account passed at construction rather than asking the
     * Installer again.
     */
    private class NextAction extends AbstractAction
    {
        private final Account fAccount;

        public NextAction(Account account)
        {
            fAccount = account;
        }

        public void actionPerformed(ActionEvent e)
        {
            final String keyStr = fKeyField.getText();
            // The key is stored on the account before the lookup, so it stays set even when the
            // lookup fails.
            fAccount.setActivationKey(keyStr);
            final ActivationServiceWrapper service = ActivationServiceWrapper.getInstance();
            final MWAEntitlement ent = service.getEntitlementByActivationKey(keyStr);
            // Moves on only when an entitlement is found and getFIKForEntitlement returns true; a
            // null entitlement or a false result leaves this panel shown with nothing else done.
            if (null != ent && service.getFIKForEntitlement(ent))
            {
                final WIPanel customPanel = (WIPanel) TypicalCustomPanel.getInstance();
                // The custom panel flips forward from the singleton returned by getInstance(),
                // which is not the enclosing instance when the public constructor built this
                // panel.
                customPanel.flipForwardTo(getInstance());
            }
        }
   }
}
