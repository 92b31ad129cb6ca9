/*
 * Collects product configuration notes and shows them, read-only, in a scrolling pane on a wizard
 * page whose Back and Cancel buttons are always disabled. needSetup builds the notes once,
 * appending each to the setupNotes buffer and logging it, and caches their count in fMsgNbr.
 * preDisplay later copies that buffer into the field, so needSetup has to run before the page is
 * shown or the pane stays empty. The shared panel comes from getInstance and is dropped by
 * resetInstance. The public constructor lets callers supply their own actions. Next hands this
 * panel's shared instance to CompletePanel.flipForwardTo.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.TextAreaFocusListener;
import com.mathworks.instwiz.WIButtonProperties;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public final class NotesPanel extends InstallerPanel
{
    //
    // Resource names
    //
    static final String SETUP_TITLE = "setup.title"; //$NON-NLS-1$
    static final String HELP_SETUP = "help.setup"; //$NON-NLS-1$
    static final String HELP_SETUP_NETWORK = "help.setup.network"; //$NON-NLS-1$
    static final String SETUP_TOP = "setup.top"; //$NON-NLS-1$
    static final String BUTTON_NEXT_ACCESSIBLE = "button.next.accessible"; //$NON-NLS-1$
    static final String SETUP_ACCESSIBLE = "setup.accessible"; //$NON-NLS-1$

    /**
     * Notes are appended back to back with no separator added here. The initial capacity of 64
     * only sizes the first allocation; the buffer grows as needed.
     */
    private StringBuffer setupNotes = new StringBuffer(64);
    private JTextComponent setupField;

    // The internal setup message count
    // -1: not set yet, 0: no message to show, > 0: messages to show
    private int fMsgNbr = -1;

    private JButton nextButton;
    /**
     * Shared panel, guarded by the synchronized static methods below.
     */
    private static NotesPanel instance;

    /**
     * After a reset, the next getInstance builds a fresh panel with an empty note buffer and
     * fMsgNbr back at -1, so the notes are computed again.
     */
    static synchronized void resetInstance()
    {
        instance = null;
    }

    /**
     * Lazily builds the panel on first use, against the Installer singleton.
     */
    static synchronized NotesPanel getInstance()
    {
        if (instance == null)
        {
            instance = new NotesPanel(Installer.getInstance());
        }

        return instance;
    }
    
    /**
     * Creates the panel with the default next and help actions and no back action.
     */
    private NotesPanel(final InstWizardIntf app)
    {
        super(app, InstallerComponentName.NOTES_PANEL);

        // Create the actions
        final Action nextAction;
        nextAction = new NextAction();
        final InstUtilResourceBundle resources = getResources();
        final Action helpAction;
        // The help action is given two help strings, the plain setup help and the network variant.
        helpAction = new InstallerHelpAction(resources.getString(HELP_SETUP), resources.getString(HELP_SETUP_NETWORK));
        // Passed on as null anyway: the Back button is still created in init, but it is disabled
        // there.
        final Action backAction = null; // no back action for this panel.
        
        // Initialize the instance through our common init method
        init(app, nextAction, helpAction, backAction);
    }
    
    /**
     * Creates a new NotesPanel using the given actions. The back and cancel
     * buttons are always disabled.
     */
    public NotesPanel(final InstWizardIntf app, final Action nextAction, final Action helpAction, final Action backAction)
    {
        super(app, InstallerComponentName.NOTES_PANEL);
        init(app, nextAction, helpAction, backAction);
    }
    
    /**
     * Builds the buttons and contents of the panel using the given next,
     * help and back actions.
     */
    private void init(final InstWizardIntf app, final Action nextAction, final Action helpAction, final Action backAction)
    {
        final InstUtilResourceBundle resources = getResources();

        // Buttons
        final ButtonFactory buttonFactory = app.getButtonFactory();
        final JButton backButton = buttonFactory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.NOTES_BACK_BUTTON);
        backButton.setEnabled(false); // back button is always disabled
        // Kept in a field because getNextButton, the accessible-name setup and setDefaults all use
        // it.
        this.nextButton = buttonFactory.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.NOTES_NEXT_BUTTON);
        final JButton cancelButton = buttonFactory.createCancelButton(InstallerComponentName.NOTES_CANCEL_BUTTON);
        cancelButton.setEnabled(false); // cancel button is always disabled
        final JButton helpButton = 
            buttonFactory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.NOTES_HELP_BUTTON);

        // Top label
        String setupTop = resources.getString(SETUP_TOP);
        final SwingComponentFactory swingComponentFactory = app.getSwingComponentFactory();
        final JComponent topLabel = swingComponentFactory.createLabel(setupTop);
        topLabel.setFont(getBoldFont());
        
        // Set up message
        this.setupField = swingComponentFactory.createPrintableEditorPane(app, "", InstallerComponentName.NOTES_TEXTAREA); //$NON-NLS-1$
        // The field starts with no text; preDisplay fills it.
        this.setupField.setEditable(false);

        // Shows a text cursor over the field even though it is read-only.
        this.setupField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.setupField.addFocusListener(new TextAreaFocusListener(this.setupField));

        // Set up scroll pane with field
        this.setupField.setMargin(new Insets(5, 5, 5, 5));
        final JScrollPane scrollPane = new JScrollPane(this.setupField);
        // A zero preferred viewport size keeps long notes from inflating the panel's preferred
        // size. The pane's size then comes from the GridBag weights and fill below.
        scrollPane.getViewport().setPreferredSize(new Dimension(0, 0));

        // Add buttons
        this.add(layoutButtons(new JButton[]
                        { backButton, nextButton }, new JButton[]
                        { cancelButton, helpButton }), BorderLayout.SOUTH);

        // Add contents panel
        final JPanel contentPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space / 2;
        final GridBagConstraints c = new GridBagConstraints();
        this.add(contentPanel, BorderLayout.CENTER);
        c.anchor = GridBagConstraints.NORTHWEST;
        int mainImageWidth = getMainImageWidth();
        // The left inset is the main image width, so the content starts that far in from the left
        // edge. The label gets full space above it and half space below it.
        c.insets = new Insets(space, mainImageWidth, halfSpace, space);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridx = 1;
        c.weightx = 1;
        contentPanel.add(topLabel, c);
        c.fill = GridBagConstraints.BOTH;
        // The scroll pane goes in the row under the label. Its weighty of 1 and BOTH fill give it
        // all spare height, while the label only stretches across.
        c.gridy = 1;
        c.weighty = 1;
        // The top inset here is half a space and the label's bottom inset is half a space, giving
        // one full gap between them. For example, a space of 10 gives 5 + 5.
        c.insets = new Insets(halfSpace, mainImageWidth, space, space);
        contentPanel.add(scrollPane, c);
        this.add(contentPanel, BorderLayout.CENTER);

        // Set accessible names
        this.nextButton.getAccessibleContext().setAccessibleName(resources.getString(BUTTON_NEXT_ACCESSIBLE));
        // The field's text is still empty at this point, so the name is the top label text
        // followed by one space.
        this.setupField.getAccessibleContext().setAccessibleName(setupTop + ' ' + this.setupField.getText());

        this.setDefaults(this.nextButton, this.nextButton, resources.getString(SETUP_TITLE));

        // A non-opaque panel paints no background, so the parent panel's background shows through.
        contentPanel.setOpaque(false);
    }

    /**
     * Called before the page is shown. It loads whatever needSetup has accumulated and labels the
     * whole installer for accessibility.
     */
    @Override
    public void preDisplay()
    {
        // Set the setup notes
        this.setupField.setText(this.setupNotes.toString());
        // Moves the caret to the start, so the pane opens scrolled to the top of the notes.
        this.setupField.setCaretPosition(0);

        // Set accessible name for the Installer itself
        final InstUtilResourceBundle resources = getResources();
        getApp().getAccessibleContext().setAccessibleName(resources.getString(SETUP_ACCESSIBLE));
    }

    private void addSetupNote(String setupNote)
    {
        // append returns the same buffer, so this assignment keeps the same object. Each note is
        // also written to the installer log.
        this.setupNotes = this.setupNotes.append(setupNote);
        getApp().logInfo(setupNote);
    }

    /**
     * Returns true only when at least one note exists. For example, two notes set fMsgNbr to 2 and
     * give true. No notes set it to 0 and give false, and because 0 is not below 0, later calls
     * return the cached answer without adding notes again.
     */
    boolean needSetup()
    {
        // fMsgNbr encodes the number of setup messages and whether or not
        // we have already calculated it. Recall that -1 means it has not
        // been calculated yet.
        if (this.fMsgNbr < 0)
        {
            final InstWizardIntf app = getApp();

            final ProductConfigurationNotes prodConfNotes = new ProductConfigurationNotes(app.getResources(), new ProductContainerAdapter(),
                    util.getExtendedRelease(), MachineInfo.getArch());

            boolean fShowConnectionWarning = false;

            // The connection warning needs all three conditions: not a demo license, web services
            // enabled, and a failed download service connection.
            if (!licenseUtil.isDemo())
            {
                if (Installer.webServicesEnabled())
                {
                    if (DownloadServiceWrapper.couldNotConnect())
                    {
                        fShowConnectionWarning = true;
                    }
                }
            }

            // This is a raw collection, and each element is cast to String below. An element of
            // any other type would throw ClassCastException.
            Collection notes = prodConfNotes.getNotesForInstalledProducts(licenseUtil.getServiceInstalled(),
                    DownloadServiceWrapper.noWebButNewProds(), fShowConnectionWarning);

            for (Iterator i = notes.iterator(); i.hasNext();)
            {
                this.addSetupNote((String) i.next());
            }

            // Storing the size marks the notes as computed, even when it is zero.
            this.fMsgNbr = notes.size();
        }

        return this.fMsgNbr > 0;
    }
    
    /** Installer's 'NEXT' button handler. */
    private class NextAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // Uses the shared NotesPanel instance, not necessarily the panel whose button was
            // pressed.
            CompletePanel.getInstance().flipForwardTo(NotesPanel.getInstance());
        }
    }
    
    public JButton getNextButton() { return this.nextButton; }
}
