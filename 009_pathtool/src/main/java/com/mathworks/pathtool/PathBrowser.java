/*
 * Builds and runs one window for editing a list of path folders held in a PathModel. The window
 * has buttons and a right-click menu to add folders (with or without their subfolders), reorder,
 * remove, save, revert, restore defaults and close. Most buttons, the menu items and the model's
 * own notifications all go to one ActionListener class, which dispatches on the action-command
 * string. A selection listener turns the move buttons on or off according to whether the first or
 * last row is selected. The window is a lazily created singleton reached through
 * launchPathBrowser; closing it hides the frame and disables the model instead of disposing it. A
 * busy cursor is set before each list change and cleared when the model reports a recordlist
 * change; UI updates that may come from other threads are posted to the event dispatch thread.
 */
package com.mathworks.pathtool;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.path_api.PathUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.recordlist.IRecordlistListener;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.io.FilenameUtils;

public final class PathBrowser {

    /**
     * Created once and only hidden on close, so each later launch reuses this same frame and its
     * listeners.
     */
    private final MJFrame frame;

    private final PathList pathList;

    /**
     * Kept as a field because its enabled state also counts as the unsaved-changes flag in
     * closePathBrowser, and setSaveButtonEnabled updates it from model events.
     */
    private final MJButton saveButton;

    private final PathModel pathModel;

    // Singleton constructor
    private PathBrowser() {

        // Created first because PathList and both action listeners below take this model.
        pathModel = new PathModel();

        // Assemble the components

        frame = new MJFrame(getStringFromResourceBundle("pathbrowser.title"));
        frame.setName("Path Browser");
        frame.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("pathbrowser.title"));

        // Runs before any content is added; it only needs the frame itself and the saved bounds
        // preference.
        setSizeAndLocation();

        pathList = new PathList(pathModel);

        pathList.setName("Path RecordlistList");
        pathList.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("label.list"));

        final MJButton addButton = createButton(getStringFromResourceBundle("button.add"), true, "Add");
        addButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.add"));

        final MJButton addSubsButton = createButton(
                getStringFromResourceBundle("button.addsubs"), true, "AddSubs");
        addSubsButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.addsubs"));

        // The four move buttons start disabled; PathBrowserListSelectionListener enables them once
        // a row is selected.
        final MJButton topButton = createButton(getStringFromResourceBundle("button.top"), false, "Top");
        topButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.top"));

        final MJButton upButton = createButton(getStringFromResourceBundle("button.up"), false, "Up");
        upButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.up"));

        final MJButton downButton = createButton(getStringFromResourceBundle("button.down"), false, "Down");
        downButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.down"));

        final MJButton bottomButton = createButton(getStringFromResourceBundle("button.bottom"), false, "Bottom");
        bottomButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.bottom"));

        final MJButton removeButton = new MJButton();
        // The remove button is driven by the list's action at index 20 rather than by an
        // ActionListener, so removal is handled inside PathList. setAction copies the action's
        // properties onto the button, so the text and tooltip are set again afterwards.
        removeButton.setAction(pathList.getAction(20));
        removeButton.setText(getStringFromResourceBundle("button.remove"));
        removeButton.setToolTipText(null);
        // Stays disabled until PathBrowserListSelectionListener sees a non-empty selection.
        removeButton.setEnabled(false);
        removeButton.setName("Remove");
        removeButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.remove"));

        saveButton = createButton(getStringFromResourceBundle("button.save"), true, "Save");
        saveButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.save"));

        final MJButton closeButton = createButton(getStringFromResourceBundle("button.close"), true, "Close");
        closeButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.close"));

        final MJButton revertButton = createButton(getStringFromResourceBundle("button.revert"), true,
                "Revert");
        revertButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.revert"));

        final MJButton defaultButton = createButton(getStringFromResourceBundle("button.default"), true,
                "Default");
        defaultButton.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.default"));

        final MJButton helpButton = new MJHelpButton();
        // The "Help" command is routed to the shared action listener, which opens the path browser
        // help topic.
        helpButton.setActionCommand("Help");

        final MJMenuItem topMenuItem = createMenuItem(getStringFromResourceBundle("button.top"), "Top", "TopMenuItem");
        final MJMenuItem upMenuItem = createMenuItem(getStringFromResourceBundle("button.up"), "Up", "UpMenuItem");
        final MJMenuItem downMenuItem = createMenuItem(getStringFromResourceBundle("button.down"), "Down", "DownMenuItem");
        final MJMenuItem bottomMenuItem = createMenuItem(getStringFromResourceBundle("button.bottom"), "Bottom", "BottomMenuItem");

        final MJMenuItem removeMenuItem = new MJMenuItem();
        // Uses the same remove action as removeButton, so the menu item and the button trigger the
        // same code in PathList.
        removeMenuItem.setAction(pathList.getAction(20));
        removeMenuItem.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("button.remove"));
        removeMenuItem.setText(getStringFromResourceBundle("button.remove"));
        removeMenuItem.setName("RemoveMenuItem");

        final JPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.add(topMenuItem);
        popupMenu.add(upMenuItem);
        popupMenu.add(downMenuItem);
        popupMenu.add(bottomMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(removeMenuItem);

        // PopupListener resets the enabled state of the four move items from the current selection
        // each time the popup opens.
        final PopupListener popupListener = new PopupListener(popupMenu, topMenuItem, upMenuItem, downMenuItem,
                bottomMenuItem, pathList);
        pathList.addMouseListener(popupListener);

        // Listen for changes to the desktop font prefs

        final PathBrowser.PathBrowserFontListener fontListener = new PathBrowser.PathBrowserFontListener();
        // The font key is the desktop's Current Directory title taken from another bundle, so the
        // list font follows the font preference stored under that key.
        final String currentDirectoryKey = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("title.CurrentDirectory");
        FontPrefs.addFontListener(currentDirectoryKey, fontListener);
        
        final PathBrowser.PathBrowserPrefsListener prefsListener = new PathBrowser.PathBrowserPrefsListener();
        // This listener is also registered for the two color keys further down; its prefChanged
        // only acts on those color keys.
        Prefs.addListener(prefsListener, "UseDesktopFont");
        
        final PathBrowserListSelectionListener prefListener = new PathBrowserListSelectionListener(pathList, topButton, upButton,
                downButton, bottomButton, removeButton);
        // Keeps the move and remove buttons in step with the selection after every selection
        // change.
        pathList.addListSelectionListener(prefListener);

        // The ActionListener class is responsible for handling actions from the components.
        final PathBrowser.PathBrowserActionListener actionAdapter = new PathBrowserActionListener(this,
                frame, this.pathModel, pathList);
        addButton.addActionListener(actionAdapter);
        addSubsButton.addActionListener(actionAdapter);
        // The Top button has its own listener rather than actionAdapter. It also disables itself
        // at once, and the selection listener sets its state again on the next selection change.
        topButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The busy cursor is released by the recordlist listener registered near the end
                // of the constructor, when the model reports the change.
                setBusyCursor(true);
                pathList.prependSelection();
                topButton.setEnabled(false);
            }
        });
        // Up and Down use the shared listener, which sets the busy cursor and calls
        // promoteSelection or demoteSelection.
        upButton.addActionListener(actionAdapter);
        downButton.addActionListener(actionAdapter);
        // Like the Top button, this disables itself right after appendSelection, instead of going
        // through the "Bottom" branch of actionAdapter.
        bottomButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setBusyCursor(true);
                pathList.appendSelection();
                bottomButton.setEnabled(false);
            }
        });
        saveButton.addActionListener(actionAdapter);
        closeButton.addActionListener(actionAdapter);
        revertButton.addActionListener(actionAdapter);
        defaultButton.addActionListener(actionAdapter);
        helpButton.addActionListener(actionAdapter);
        topMenuItem.addActionListener(actionAdapter);
        upMenuItem.addActionListener(actionAdapter);
        downMenuItem.addActionListener(actionAdapter);
        bottomMenuItem.addActionListener(actionAdapter);

        // A second listener instance is registered on the model. The model's events carry the
        // model as their source, which routes them to the switch on model commands in
        // actionPerformed.
        final PathBrowser.PathBrowserActionListener modelListener = new PathBrowserActionListener(this, frame, pathModel,
                pathList);
        pathModel.addActionListener(modelListener);

        final MJLabel moveImmediatelyLabel = new MJLabel(
                getStringFromResourceBundle("label.immediate"));
        moveImmediatelyLabel.setName("ImmediateLabel");
        moveImmediatelyLabel.getAccessibleContext().setAccessibleName(getStringFromResourceBundle("label.immediate"));

        final MJPanel moveImmediatelyLabelPanel = new MJPanel();
        moveImmediatelyLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        moveImmediatelyLabelPanel.add(moveImmediatelyLabel);

        // Add all the separate arrangement panels to the outer panel
        final ButtonStackBuilder buttonStackBuilder = new ButtonStackBuilder();
        // Stack order from top to bottom: the two add buttons, flexible space, the four move
        // buttons, flexible space, then the remove button.
        buttonStackBuilder.getPanel().setBorder(Borders.DLU7_BORDER);
        buttonStackBuilder.addButtons(new JButton[] { addButton, addSubsButton });
        buttonStackBuilder.addGlue();
        buttonStackBuilder.addButtons(new JButton[] { topButton, upButton, downButton, bottomButton });
        buttonStackBuilder.addGlue();
        buttonStackBuilder.addGridded(removeButton);

        final JPanel bottomPanel;

        // On Macintosh the help button goes at the start of a help bar and Save comes last;
        // elsewhere the bar is right-aligned with Save first and Help last.
        if (PlatformInfo.isMacintosh()) {
            bottomPanel = ButtonBarFactory.buildHelpBar(helpButton, defaultButton, revertButton, closeButton, saveButton);
        } else {
            bottomPanel = ButtonBarFactory.buildRightAlignedBar(saveButton, closeButton, revertButton, defaultButton, helpButton);
        }

        final MJPanel buttonStackHolder = new MJPanel(new BorderLayout());
        final MJPanel leftPanel = new MJPanel(new BorderLayout());

        buttonStackHolder.add(buttonStackBuilder.getPanel());
        leftPanel.add(buttonStackHolder, BorderLayout.CENTER);

        pathModel.setShowConfirm(true);

        // The list sits in a scroll pane inside a titled panel; the Y-axis box layout lets the
        // scroll pane take all the space the panel has.
        final MJScrollPane pathListPanel = new MJScrollPane(pathList);

        final MJPanel pathPanel = new MJPanel();

        // Box layout manager ensures that the contents of the scrollpane expand to
        // completely fill up the box.
        pathPanel.setLayout(new BoxLayout(pathPanel, BoxLayout.Y_AXIS));
        // Set up a resizable titled-border around the list...
        pathPanel.setBorder(BorderFactory.createTitledBorder(Borders.DLU4_BORDER,
                getStringFromResourceBundle("label.list")));
        pathPanel.add(pathListPanel);

        final MJPanel contentPanel = new MJPanel(new BorderLayout());
        contentPanel.setBorder(Borders.DIALOG_BORDER);
        // Layout: the note label across the top, the button stack on the left, the list in the
        // centre and the save/close bar along the bottom.
        contentPanel.add(moveImmediatelyLabelPanel, BorderLayout.NORTH);
        contentPanel.add(leftPanel, BorderLayout.WEST);
        contentPanel.add(pathPanel, BorderLayout.CENTER);
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);

        // Set default font.
        frame.setContentPane(contentPanel);
        // The initial font and colors are applied here; the listeners registered above keep them
        // current when the preferences change later.
        setPathBrowserFont(FontPrefs.getFontForComponent(currentDirectoryKey));
        setPathBrowserColors();
        ColorPrefs.addColorListener("ColorsText", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        
        // Whenever the list changes, allow saving again and release the busy cursor
        pathModel.addRecordlistListener(new IRecordlistListener() {
            @Override
            public void recordlistChanged(final RecordlistModelEvent e) {
                setSaveButtonEnabled(true);
                setBusyCursor(false);
            }
        });

        // Set last, so a window-closing event can only reach closePathBrowser after every field it
        // uses has been assigned.
        setCloseBehavior();
    }

    private PathModel getPathModel() {
        return pathModel;
    }

    /**
     * Initialization-on-demand holder: the JVM runs INSTANCE's initializer once, on the first call
     * to getInstance, so the whole UI is built lazily and only once.
     */
    private static class LazyHolder {
        private static final PathBrowser INSTANCE = new PathBrowser();
    }

    private static PathBrowser getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The action command doubles as the component name, e.g. "Save" for both. The dispatch in
     * PathBrowserActionListener depends on these exact command strings.
     */
    private static MJButton createButton(final String text, final boolean enabled, final String actionCommand) {
        final MJButton button = new MJButton(text);
        button.setEnabled(enabled);
        button.setActionCommand(actionCommand);
        button.setName(actionCommand);
        button.getAccessibleContext().setAccessibleName(text);
        return button;
    }

    /**
     * The menu items get separate component names ("TopMenuItem" and so on) but the same commands
     * as the buttons, so actionAdapter handles both in the same way.
     */
    private static MJMenuItem createMenuItem(final String text, final String actionCommand, final String name) {
        final MJMenuItem menuItem = new MJMenuItem(text);
        menuItem.getAccessibleContext().setAccessibleName(text);
        menuItem.setActionCommand(actionCommand);
        menuItem.setName(name);
        return menuItem;
    }

    /**
     *
     * @param key the resource key
     * @return A localized string retrieved from the resource bundle (RES_PathBrowser).
     */
    private static String getStringFromResourceBundle(final String key) {
        // Throws MissingResourceException if the bundle or key is absent; every label in this
        // class comes through here.
        return ResourceBundle.getBundle("com.mathworks.pathtool.resources.RES_PathBrowser").getString(key);
    }

    /**
     *
     * Get the singleton Path Browser instance, show its frame if hidden and bring it to the front.
     *
     */
    static PathBrowser launchPathBrowser() {

        // The first call builds the entire window through the holder class.
        final PathBrowser pathBrowser = getInstance();
        final MJFrame pathTool = pathBrowser.getFrame();
        // Only a hidden frame is set up again: the model is re-enabled (closeWindow disabled it)
        // and row 0 is selected. A frame that is already visible is only brought to the front.
        if (!pathTool.isVisible()) {
            // Ensure that the model is listening
            pathBrowser.getPathModel().enable();
            // Set list selection to first row
            pathBrowser.getPathList().setSelectedIndex(0);
            pathTool.setVisible(true);
        }
        pathTool.toFront();

        return pathBrowser;
    }

    private PathList getPathList() {
        return pathList;
    }

    /**
     * Sets the size of the frame in DLU, centers it on the screen, places it within the desktop main
     * frame if there is one, then applies any saved bounds and keeps the frame on screen.
     */
    private void setSizeAndLocation() {
        // The size is given in dialog units, 400 wide by 300 high, so it scales with the font.
        WindowUtils.setSizeInDlus(frame, 400, 300);
        WindowUtils.centerWindowOnScreen(frame);
        final Desktop mde = MLDesktop.getInstance();
        // With no desktop main frame the parent is null, and the centred position set just above
        // stays in effect.
        WindowUtils.setChildLocationWithinParent((mde != null && mde.hasMainFrame()) ? mde.getMainFrame() : null,
                frame);

        // If there is a bounds pref, use it. Do it here to set the frame location
        final Rectangle bounds = Prefs.getRectanglePref("PathBrowserBounds", frame.getBounds());
        frame.setBounds(bounds);

        // Ensure frame fully on screen
        WindowUtils.ensureOnSingleScreen(frame);
    }

    /**
     * Closing through the title bar and through the Close button both end in closePathBrowser.
     */
    private void setCloseBehavior() {
        // Closing is handled by closePathBrowser, which may ask to save first.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Without DO_NOTHING_ON_CLOSE above, Swing would hide the frame before this handler could
        // ask whether to save.
        final WindowAdapter listener = new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent ev) {
                closePathBrowser();
            }
        };

        frame.addWindowListener(listener);
    }

    /**
     * Off the event thread, the call re-posts itself through CursorHandler, which calls back in on
     * the EDT and takes the else branch. Both the frame and the list get the cursor, so it shows
     * over the list as well.
     */
    void setBusyCursor(final boolean busy) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new CursorHandler(this, busy));
        } else {
            final Cursor hourglass;
            if (busy) {
                hourglass = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            } else {
                hourglass = Cursor.getDefaultCursor();
            }
            frame.setCursor(hourglass);
            pathList.setCursor(hourglass);
        }
    }

    /**
     * Set the save button enable state. The update runs on the EDT in case this is called from another
     * thread.
     *
     * @param enable
     */
    void setSaveButtonEnabled(final boolean enable) {
        // Always posted with invokeLater, even when already on the EDT, so the new state is
        // applied after the current event has been handled.
        SwingUtilities.invokeLater(new SaveButtonSetter(enable, saveButton));
    }

    /**
     * Adds one folder to the front of the path. With isSubFolderIncluded, prependRecursively is
     * used so that the folder's subfolders are added too. The wait cursor set here is cleared when
     * the model fires its recordlist change.
     */
    private void addPath(final String path, final boolean isSubFolderIncluded) {
        setBusyCursor(true);

        final String[] paths = new String[] { path };

        if (isSubFolderIncluded) {
            pathList.prependRecursively(paths);
        } else {
            pathList.prepend(paths);
        }
    }

    /**
     * Calling this creates the singleton if needed, but does not show the frame or enable the
     * model.
     */
    static MJFrame getInstanceFrame() {
        return getInstance().getFrame();
    }
      
    /**
     * Set the path browser list font.
     *
     * @param font
     */
    private void setPathBrowserFont(Font font) {
        // Only the list's font changes; the buttons and labels keep their own fonts.
        pathList.setFont(font);
    }        
    
    private void setPathBrowserColors() {
        pathList.setBackground(ColorPrefs.getBackgroundColor());
        pathList.setForeground(ColorPrefs.getTextColor());
    }

    /**
     * A save prompt appears only when Save is enabled and the model differs from the original
     * path. Yes saves and closes only when the save callback fires. Any other answer, including
     * closing the dialog (CLOSED_OPTION), closes without saving, and the changes are not reverted
     * here.
     */
    private void closePathBrowser() {
        if (saveButton.isEnabled() && !pathModel.isOriginalPath()) {
            // User closing a window with unsaved changes. Let
            // choose what to do.
            final int result = MJOptionPane.showConfirmDialog(frame,
                    getStringFromResourceBundle("dialog.save.message"),
                    getStringFromResourceBundle("dialog.save.title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                final ChangeListener closeListener = new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        closeWindow();
                    }
                };
                // The window stays open until save notifies closeListener; the close is deferred
                // until then.
                pathList.save(closeListener);
            } else {
                closeWindow();
            }
        } else {
            closeWindow();
        }
    }

    /**
     * Disabling the model matches the enable() call in launchPathBrowser, so the model only
     * listens while the window is shown.
     */
    private void closeWindow() {
        pathModel.disable();
        frame.setVisible(false);
    }

    private MJFrame getFrame() {
        return frame;
    }
    
    /**
     * One class serves two roles: as a handler for the button and menu commands, and as a listener
     * on PathModel for its status commands. The two roles are told apart by the event source.
     */
    private static class PathBrowserActionListener implements ActionListener {
        private final PathBrowser pathBrowser;

        private final MJFrame frame;

        private final PathModel pathModel;

        private final PathList pathList;

        /**
         * Set by "Add" (false) or "AddSubs" (true) before the folder chooser opens, and read when
         * the chosen folder, or a folder passed as an action command, is added. It starts false.
         */
        private boolean addWithSubFolders;

        PathBrowserActionListener(final PathBrowser browser, final MJFrame browserFrame,
                final PathModel listModel, final PathList modelList) {
            pathBrowser = browser;
            frame = browserFrame;
            pathModel = listModel;
            pathList = modelList;
        }

        // Implement ActionListener
        @Override
        public void actionPerformed(final ActionEvent ev) {
            final String command = ev.getActionCommand();

            // Events with no command are ignored.
            if (command == null) {
                return;
            }

            final Object source = ev.getSource();
            // Model events are checked first, so model command strings never reach the button
            // branches below, even if they match them.
            if (source.equals(pathModel)) {
                switch (command) {
                    case "BUSY_CURSOR":
                        pathBrowser.setBusyCursor(true);
                        break;
                    case "FREE_CURSOR":
                        pathBrowser.setBusyCursor(false);
                        break;
                    case "DISABLE_SAVE":
                        pathBrowser.setSaveButtonEnabled(false);
                        break;
                    case "CHANGE_NOTIFICATION_WARNING":
                        // The help map file name is given as a Callable, so it is only looked up
                        // if the dialog asks for it.
                        PathUtils.showChangeNotificationDialog(frame, 2,
                                new Callable<String>() {
                                    @Override
                                    public String call() throws Exception {
                                        return HelpUtils.getMapfileName("matlab", "env_csh");
                                    }
                                });
                        break;
                    // After records are deleted the old selection is stale, so it is cleared. This
                    // also fires the selection listener, which then disables the move and remove
                    // buttons.
                    case "DELETED":
                        // Records were deleted, so drop the now stale selection
                        if (!pathList.getSelectionModel().isSelectionEmpty()) {
                            pathList.getSelectionModel().clearSelection();
                        }
                        break;
                    default:
                        break;
                }
            } else if (command.equals("Add")) {
                addWithSubFolders = false;
                showFolderChooser(getStringFromResourceBundle("dialog.add.title"));
            } else if (command.equals("AddSubs")) {
                addWithSubFolders = true;
                showFolderChooser(getStringFromResourceBundle("dialog.addsubs.title"));
            } else if (command.equals("Top")) { 
                pathBrowser.setBusyCursor(true);
                pathList.prependSelection();
            } else if (command.equals("Up")) { 
                pathBrowser.setBusyCursor(true);
                pathList.promoteSelection();
            } else if (command.equals("Down")) {
                pathBrowser.setBusyCursor(true);
                pathList.demoteSelection();
            } else if (command.equals("Bottom")) {
                pathBrowser.setBusyCursor(true);
                pathList.appendSelection();
            } else if (command.equals("Save")) {
                // This save call takes no callback, so the window stays open after saving.
                pathList.save();
            } else if (command.equals("Close")) {
                pathBrowser.closePathBrowser();
            } else if (command.equals("Revert")) {
                pathBrowser.setBusyCursor(true);
                pathList.revertAllChanges();
            } else if (command.equals("Default")) {
                pathBrowser.setBusyCursor(true);
                pathList.restoreDefault();
            } else if (command.equals("Help")) {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName(
                        "matlab", "matlab_env"),
                        "matlabenvironment_pathbrowser");
            } else if (command.indexOf('/') != -1 || command.indexOf('\\') != -1 || command.indexOf(':') != -1) {
                // Add a path supplied in the action command
                // Normalize path string to UNIX-style separators
                pathBrowser.addPath(FilenameUtils.separatorsToUnix(command), addWithSubFolders);
            }
        }

        /**
         * Display a folder chooser and add the chosen folder.
         */
        public void showFolderChooser(String chooserTitle) {
            // Get a folder from the user and add it to the path
            final MJFileChooserPerPlatform directoryChooser = new MJFileChooserPerPlatform();
            directoryChooser.setDialogTitle(chooserTitle);
            directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            directoryChooser.showOpenDialog(frame);

            if (directoryChooser.getState() == JFileChooser.APPROVE_OPTION) {
                final File selectedPath = directoryChooser.getSelectedFile();
                if (selectedPath != null) {
                    pathBrowser.addPath(selectedPath.getAbsolutePath(), addWithSubFolders);
                }
            }
        }
    }

    /**
     * Holds the move and remove buttons so that their enabled state can be recalculated from the
     * list selection.
     */
    private static final class PathBrowserListSelectionListener implements ListSelectionListener {
        private final PathList pathList;
        private final MJButton topButton;
        private final MJButton upButton;
        private final MJButton downButton;
        private final MJButton bottomButton;
        private final MJButton removeButton;

        PathBrowserListSelectionListener(final PathList list, final MJButton top, final MJButton up,
                final MJButton down, final MJButton bottom, final MJButton remove) {
            pathList = list;
            topButton = top;
            upButton = up;
            downButton = down;
            bottomButton = bottom;
            removeButton = remove;
        }

        @Override
        public void valueChanged(final ListSelectionEvent listSelectionEvent) {
            // Remove is enabled for any non-empty selection, whatever the rows' positions.
            final boolean enabled = !pathList.isSelectionEmpty();
            removeButton.setEnabled(enabled);
            if (enabled) {
                // There is a selection - in this case, buttons depend on
                // positions in list
                // Enable all of them if not at beginning or end
                final boolean first = pathList.isSelectedIndex(0);
                topButton.setEnabled(!first);
                upButton.setEnabled(!first);
                // getRecordCount() - 1 is the last row; this branch only runs with a selection, so
                // the list has at least one row here.
                final boolean last = pathList.isSelectedIndex(pathList.getRecordCount() - 1);
                downButton.setEnabled(!last);
                bottomButton.setEnabled(!last);
            } else {
                // No selection - disable (grey out) the move buttons
                topButton.setEnabled(false);
                upButton.setEnabled(false);
                downButton.setEnabled(false);
                bottomButton.setEnabled(false);
            }
        }
    }

    /**
     * Listens to both press and release because isPopupTrigger is true on press on some platforms
     * and on release on others.
     */
    private static final class PopupListener extends MouseAdapter {
        private JPopupMenu popupMenu;

        private final MJMenuItem topMenuItem;
        private final MJMenuItem upMenuItem;
        private final MJMenuItem downMenuItem;
        private final MJMenuItem bottomMenuItem;

        private final PathList pathList;

        PopupListener(final JPopupMenu menu, final MJMenuItem addFirst, final MJMenuItem upOne,
                final MJMenuItem downOne, final MJMenuItem addLast, final PathList list) {
            popupMenu = menu;
            topMenuItem = addFirst;
            upMenuItem = upOne;
            downMenuItem = downOne;
            bottomMenuItem = addLast;
            pathList = list;
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                // With no selection, neither row 0 nor the last row counts as selected, so all
                // four move items are enabled. The remove item is not updated here; it follows the
                // shared remove action.
                topMenuItem.setEnabled(!pathList.isSelectedIndex(0));
                upMenuItem.setEnabled(!pathList.isSelectedIndex(0));
                downMenuItem.setEnabled(!pathList.isSelectedIndex(pathList.getRecordCount() - 1));
                bottomMenuItem.setEnabled(!pathList.isSelectedIndex(pathList.getRecordCount() - 1));
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
                // Consuming the event stops further listeners from treating the right-click as a
                // normal click.
                e.consume();
            } else if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                // Dismiss any popup on a plain left click.
                if (popupMenu.isShowing()) {
                    popupMenu.setVisible(false);
                }
            }
        }
    }

    /**
     * Carries a busy flag to the EDT. There setBusyCursor takes its direct branch, because the EDT
     * check then passes.
     */
    private static final class CursorHandler implements Runnable {
        private final PathBrowser pathBrowser;

        private final boolean busy;

        CursorHandler(final PathBrowser browser, final boolean busyState) {
            pathBrowser = browser;
            busy = busyState;
        }

        @Override
        public void run() {
            pathBrowser.setBusyCursor(busy);
        }
    }

    /**
     * Runnable posted by setSaveButtonEnabled to apply the enabled state on the EDT.
     */
    private static final class SaveButtonSetter implements Runnable {
        private final boolean enable;

        private final JButton saveButton;

        SaveButtonSetter(final boolean enable, final JButton button) {
            this.enable = enable;
            saveButton = button;
        }

        @Override
        public void run() {
            saveButton.setEnabled(enable);
        }
    }
    
    /**
     * An inner, non-static class so that it can call setPathBrowserFont on the owning browser.
     */
    private class PathBrowserFontListener implements FontListener {

        /**
         * Update the path list font to match the supplied font.
         *
         * @param font The new font.
         */
        @Override
        public void fontChanged(Font font) {
            setPathBrowserFont(font);
        }
    }
    
    private class PathBrowserPrefsListener implements PrefListener {
        /**
         * Keys other than the two color keys are ignored. Each color key refreshes only its own
         * property of the list.
         */
        public void prefChanged(final PrefEvent e) {
            final String prefKey = e.getPrefKey();
            if (prefKey.equals("ColorsText")) {
                pathList.setForeground(ColorPrefs.getTextColor());
            } else if (prefKey.equals("ColorsBackground")) {
                pathList.setBackground(ColorPrefs.getBackgroundColor());
            }
        }
    }

}
