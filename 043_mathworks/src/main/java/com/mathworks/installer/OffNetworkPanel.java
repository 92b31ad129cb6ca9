/*
 * Builds a wizard page that shows a message filled in with the machine's host id, an
 * architecture-specific user label, the uname path and the release. The message appears in a
 * printable, scrollable pane with Back, Print, Finish and Help buttons. The private constructor
 * reads these values from MachineInfo and util and builds the default actions; the public one
 * takes them all from the caller. Both delegate to init, which formats the message once at
 * construction, so it never changes afterward. Finish calls Installer.done(), and each Print click
 * builds a PrintAction on the pane. The shared panel comes from getInstance and is dropped by
 * resetInstance.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.PrintableEditorPane;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.actions.PrintAction;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OffNetworkPanel extends InstallerPanel
{
    //
    // Resource names
    //
    static final ButtonProperties PRINT_BUTTON_PROPERTIES = new PrintButtonProperties();
    static final String OFFNETWORK_TITLE = "offnetwork.title"; //$NON-NLS-1$
    /**
     * Key prefix: init appends the architecture string, so each architecture looks up its own user
     * label.
     */
    static final String LABEL_USER = "label.user."; //$NON-NLS-1$
    static final String HELP_OFFNETWORK = "help.offnetwork"; //$NON-NLS-1$
    static final String HELP_OFFNETWORK_NETWORK = "help.offnetwork.network"; //$NON-NLS-1$
    static final String OFFNETWORK_TEXT = "offnetwork.text"; //$NON-NLS-1$
    static final String HOSTID_NODETECT = "hostid.nodetect"; //$NON-NLS-1$
    static final String OFFNETWORK_ACCESSIBLE = "offnetwork.accessible"; //$NON-NLS-1$

    private JButton nextButton;
    /**
     * Kept so MyPrintAction can print the pane's contents.
     */
    private PrintableEditorPane fEditorPane;

    private static OffNetworkPanel instance;

    /**
     * The next getInstance after this builds a new panel, and so reads the machine values again.
     */
    static synchronized void resetInstance()
    {
        instance = null;
    }
    
    /**
     * Lazily builds the panel on first use, against the Installer singleton.
     */
    static synchronized OffNetworkPanel getInstance()
    {
        if (instance == null)
        {
            instance = new OffNetworkPanel(Installer.getInstance());
        }

        return instance;

    }

    /**
     * Creates the panel with the default actions and the machine's own
     * architecture, release, host id and uname path.
     */
    private OffNetworkPanel(final InstWizardIntf app)
    {
        super(app, InstallerComponentName.OFFLINE_PANEL);

        final String arch = MachineInfo.getArch();
        final Machine machineInfo = util.getMachineInfo();
        String extendedRelease = util.getExtendedRelease();
        // May be null or empty; init substitutes the no-detect text in that case.
        String hostid = machineInfo.getLockingString();
        String unamepath = machineInfo.getUName();
        
        // Create the actions
        final Action backAction = new DefaultBackAction(this);
        // The Finish button runs this action, which ends the installer.
        final Action nextAction = new NextAction();
        final Action printAction = new MyPrintAction();
        final InstUtilResourceBundle resources = app.getResources();
        final Action helpAction = new InstallerHelpAction(resources.getString(HELP_OFFNETWORK), resources.getString(HELP_OFFNETWORK_NETWORK));
        
        // Initialize. 
        init(app, backAction, nextAction, helpAction, printAction, arch, extendedRelease, hostid, unamepath);
    }
    
    /**
     * Allows overrides of the Back, Next, Help and Print actions.
     */
    public OffNetworkPanel(final InstWizardIntf app, final Action backAction, final Action nextAction, final Action helpAction, 
                            final Action printAction, String arch, String extendedRelease, String hostid, String unamepath)
    {
        super(app, InstallerComponentName.OFFLINE_PANEL);
        init(app, backAction, nextAction, helpAction, printAction, arch, extendedRelease, hostid, unamepath);
    }

    /**
     * Builds the message, buttons and contents of the panel.
     */
    private void init(final InstWizardIntf app, final Action backAction, final Action nextAction, final Action helpAction, 
                      final Action printAction, String arch, String extendedRelease, String hostid, String unamepath)
    {
        final InstUtilResourceBundle resources = app.getResources();
        
        // Initialize the message ingredients
        final String offNetworkText = resources.getString(OFFNETWORK_TEXT);
        // MessageFormat treats single quotes in the resource pattern as quoting characters. The
        // argument indices follow the array order given below: 0 is the host id, 1 the user label,
        // 2 the uname path and 3 the release.
        final MessageFormat msgFormat = new MessageFormat(offNetworkText);
        final String user = resources.getString(LABEL_USER + arch);
        final String rel = extendedRelease;
        // A null or zero-length host id is replaced by the localized no-detect text, so the
        // message never shows a blank or a "null" host id.
        final String hostId = (hostid == null || "".equalsIgnoreCase(hostid)) ? resources.getString(HOSTID_NODETECT) : hostid;
        final String unamePath = unamepath;
        
        // Create editor panel with proper message
        final String msgText = msgFormat.format(new Object[]
                        { hostId, user, unamePath, rel });
        // The message text is fixed here, at construction. Later preDisplay calls do not reformat
        // it.
        this.fEditorPane = app.getSwingComponentFactory().createPrintableEditorPane(app, msgText, InstallerComponentName.OFFLINE_TEXTPANE);
        final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        this.fEditorPane.setCursor(defaultCursor);
        this.fEditorPane.addFocusListener(new TextAreaFocusListener(this.fEditorPane));

        // Set up scroll pane with editor pane
        final JScrollPane scrollPane = new JScrollPane(this.fEditorPane);
        // A zero preferred viewport size lets the GridBag weights, not the message length, decide
        // the pane's size.
        scrollPane.getViewport().setPreferredSize(new Dimension(0, 0));
        
        //Create the buttons
        final ButtonFactory buttonFactory = app.getButtonFactory();
        final JButton backButton = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.OFFLINE_BACK_BUTTON);

        // Stored as nextButton but created with the FINISH properties, because its action ends the
        // installer.
        this.nextButton = buttonFactory.createButton(WIButtonProperties.FINISH, nextAction, InstallerComponentName.OFFLINE_NEXT_BUTTON);
        final JButton printButton = buttonFactory.createButton(PRINT_BUTTON_PROPERTIES, printAction, InstallerComponentName.OFFLINE_PRINT_BUTTON);
        final JButton helpButton = buttonFactory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.OFFLINE_HELP_BUTTON);


        // Add buttons
        this.add(layoutButtons(new JButton[]
                        { backButton, printButton, this.nextButton }, new JButton[]
                        { helpButton }), BorderLayout.SOUTH);

        // Add contents panel
        final JPanel contentPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        this.add(contentPanel, BorderLayout.CENTER);
        final GridBagConstraints c = new GridBagConstraints();
        int mainImageWidth = getMainImageWidth();
        // A single cell that fills all spare space in both directions. The left inset is the main
        // image width, and the other sides get one space each.
        c.insets = new Insets(space, mainImageWidth, space, space);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        contentPanel.add(scrollPane, c);

        // Set the default button and title
        final String offNetworkTitle = resources.getString(OFFNETWORK_TITLE);
        this.setDefaults(this.nextButton, this.nextButton, offNetworkTitle);

        // Non-opaque, so the parent panel's background shows through.
        contentPanel.setOpaque(false);
    }

    @Override
    public void preDisplay()
    {
        // Set accessible name for the Installer itself
        final InstWizardIntf app = getApp();
        // The accessible name is set each time the page is shown, overwriting whatever name an
        // earlier page gave the installer.
        final String offNetworkAccessible = app.intlString(OFFNETWORK_ACCESSIBLE);
        app.getAccessibleContext().setAccessibleName(offNetworkAccessible);
    }

    public JButton getNextButton()
    {
        return this.nextButton;
    }
    
    /** Installer's 'NEXT' button handler. */
    private static class NextAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            Installer.getInstance().done();
        }
    }
    
    /**
     * Supplies the Print button's label, mnemonic and accessible name from resource keys.
     */
    private static class PrintButtonProperties implements ButtonProperties
    {
        private static final String BUTTON_PRINT = "button.print"; //$NON-NLS-1$
        private static final String BUTTON_PRINT_MNEMONIC = "button.print.mnemonic"; //$NON-NLS-1$

        public String getText(InstUtilResourceBundle resources)
        {
            return resources.getString(BUTTON_PRINT);
        }

        public int getMnemonic(InstUtilResourceBundle resources)
        {
            // For a one-character string, hashCode equals that character's code. For example, "P"
            // gives 80.
            return resources.getString(BUTTON_PRINT_MNEMONIC).hashCode();
        }

        public String getAccessibleName(InstUtilResourceBundle resources)
        {
            // The accessible name reuses the visible label.
            return this.getText(resources);
        }
    }
    
    /**
     * An inner (non-static) class, so it can reach getApp and the current fEditorPane.
     */
    private class MyPrintAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            InstWizardIntf app = getApp();
            // A new PrintAction is built on every click and given the same event.
            final Action printAction = new PrintAction(app, fEditorPane);
            printAction.actionPerformed(e);
        }
    }
}
