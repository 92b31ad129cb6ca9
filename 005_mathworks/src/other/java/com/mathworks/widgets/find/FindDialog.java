/*
 * Shows one shared find, or find-and-replace, dialog that client components register with and then
 * drive. Clients add look-in entries through the static register methods, keyed either by the
 * client itself or by a separate key for dynamic registrations. invoke builds or rebuilds the
 * single FindDialog panel, lays it out for find-only or replace mode from the client's find type,
 * and places it in a dialog owned by the client's frame. Buttons, Enter and F3 all lead to
 * doActionStuff, which packs the text and option bits into a FindEvent and calls the current
 * client, sClient. Picking a look-in entry owned by another client moves the dialog to that client
 * through a deferred invoke, and the check box states are kept in Prefs.
 */
package com.mathworks.widgets.find;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The panel itself is the dialog's content. One instance, held in sFindDialog, is reused across
 * clients, and the static methods act on it. The FindParentListener callbacks docked, undocked and
 * closing come from the client the panel is currently registered with.
 */
public class FindDialog extends MJPanel implements FindParentListener {

    private static ResourceBundle sRes;

    /**
     * Option bit flags. Each is a distinct power of two, so the sums built in getOptions and
     * readOptions equal a bitwise OR; match case plus whole word gives 1 + 4 = 5. Those two
     * methods set only the first three flags.
     */
    public static final int MATCH_CASE = 1;
    public static final int WRAP_AROUND = 2;
    public static final int WHOLE_WORD = 4;
    public static final int REVERSE = 8;

    /**
     * Find types stored with each registration. getFindType returns BAD_FIND_TYPE for a null
     * client, and callers lay out the replace rows for any type other than FIND, so BAD_FIND_TYPE
     * also gets the replace layout.
     */
    public static final int FIND_REPLACE = 1;
    public static final int FIND = 2;
    public static final int BAD_FIND_TYPE = -1;

    /**
     * Action codes handed to doActionStuff. CLOSE_ACTION closes the window, and the four find and
     * replace codes each map to one client call.
     */
    public static final int FIND_ACTION = 1;
    public static final int REPLACE_ACTION = 2;
    public static final int REPLACE_ALL_ACTION = 3;
    public static final int STOP_ACTION = 4;
    public static final int CLOSE_ACTION = 5;
    public static final int FIND_BACK_ACTION = 6;

    /**
     * Keys under which saveOptions stores the check box states in Prefs; readOptions and
     * enableDisableOnEvent read them back.
     */
    protected static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    protected static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    protected static final String PREF_SUBDIRS = "ReplaceSubdirs";

    /**
     * The one shared dialog panel. The register and unregister methods touch the user interface
     * only while it is non-null, and invoke creates it on first use.
     */
    private static FindDialog sFindDialog = null;
    
    /**
     * Registrations of look-in entries. The first table is keyed by the client itself and the
     * second by a caller-supplied key, so finding a client there means scanning the values. Both
     * tables are static and survive closing and rebuilding the dialog.
     */
    private static Hashtable sRegisteredComponents = new Hashtable(13);
    private static Hashtable sDynamicComponents = new Hashtable(13);
    /**
     * Client whose frame owns the dialog and which receives the find and replace calls. invoke
     * replaces it, closeWindow sets it to null, and registerDynamicComponent may set it directly.
     */
    private static FindClientInterface sClient;
    private static String sCurrentFileStr;
    /**
     * True only while reparent runs. isReparenting exposes it, and setSearchFilterText checks it
     * to prefer the remembered look-in entry.
     */
    private static boolean sReparenting = false;

    /**
     * Titles for the replace and find-only layouts, loaded from the resource bundle each time a
     * FindDialog is constructed.
     */
    private static String MY_NAME;
    private static String MY_OTHER_NAME;
        
    /**
     * Find and replace text sent with the last dispatched action. doActionStuff compares the live
     * field text against them to decide whether the history lists need updating.
     */
    private String fSearchString, fReplaceString;
    /**
     * Search text and options captured by reparent and closing, then passed to the deferred invoke
     * that rebuilds the dialog for another client. The options start at -1 until first captured.
     */
    private String fClientSearchString = "";
    /**
     * Look-in entry remembered so it can be restored after a reparent or a cancelled popup. It is
     * cleared when the dialog closes.
     */
    private LookinItem fLastLookin;

    private MJButton fFindButton, fFindBackButton;
    private MJButton fReplaceButton, fReplaceAllButton, fCloseButton;
    private MJCheckBox fMatchCase, fWrapAround;
    private MJCheckBox fWholeWord;
    private MyComboBox fText;
    private MyComboBox fReplaceText;
    private MyComboBox fSearchFilter;
    private MJDialog fMyDialog;
    private MJLabel fReplaceLabel, fFindLabel, fLookinLabel;

    /**
     * Scratch value for getOptions, recomputed on every call.
     */
    private int fOptions;
    private int fClientOptions = -1;
        
    /**
     * Dialog size measured by the first pack and reused for every later dialog, plus the location
     * last seen when a dialog was closed or reparented.
     */
    private int fWidth, fHeight;
    private Dimension fDefaultSize;
    private Point fDefaultLocation;

    /**
     * Set while addAllAppropriateSearchFilters rebuilds the look-in list, so the action events
     * fired by removing and adding items are not taken as a user choice.
     */
    private boolean fLoadingFilters = false;
    private KeyListener fEarlyKeyCatcher;

    static {
        // Loaded once, when the class initialises. Every label, title and button text comes from
        // it, and a missing bundle makes class initialisation fail with MissingResourceException.
        sRes = ResourceBundle.getBundle("com.mathworks.widgets.find.resources.RES_FindDialog");
    }

    /**
     * Builds every control, lays them out for the current client's find type, and wraps the panel
     * in a new dialog owned by the client's parent frame, or by frame when client is null.
     * sFindDialog is set first, so getFindType and the registries can be used on this instance
     * while construction is still running. The find field starts with str as its only history
     * entry.
     */
    public FindDialog(FindClientInterface client, Frame frame,
                      String str, int options) {

        MY_NAME = sRes.getString("title.FindAndReplace");
        MY_OTHER_NAME = sRes.getString("title.Find");
        sFindDialog = this;
        fSearchString = str;
        fReplaceString = "";

        // Remember the client if one was given
        if (client != null) {
            // A null client leaves any earlier sClient in place, so the layout below uses the
            // previous client's find type.
            sClient = client;
        }

        fFindButton = new MJButton(new MyFindAction(sRes.getString("button.Next")));
        fFindButton.setActionCommand("Find");
        // The find, previous, replace and replace-all buttons start disabled; enableDisableOnEvent
        // enables them once the find field holds text.
        fFindButton.setEnabled(false);
        fFindButton.setName("Find Button");
        fFindButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Next")));

        fFindBackButton = new MJButton(new MyFindBackAction(sRes.getString("button.Previous")));
        fFindBackButton.setActionCommand("FindBack");
        fFindBackButton.setEnabled(false);
        fFindBackButton.setName("Find Back Button");
        fFindBackButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Previous")));

        fReplaceButton = new MJButton(new MyReplaceAction(sRes.getString("button.Replace")));
        fReplaceButton.setName("Replace Button");
        fReplaceButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Replace")));
        fReplaceButton.setEnabled(false);

        fReplaceAllButton = new MJButton(new MyReplaceAllAction(sRes.getString("button.ReplaceAll")));
        fReplaceAllButton.setName("ReplaceAll Button");
        fReplaceAllButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.ReplaceAll")));
        fReplaceAllButton.setEnabled(false);
        
        fCloseButton = new MJButton(new MyCloseAction(sRes.getString("button.Close")));
        fCloseButton.setActionCommand("Close");
        fCloseButton.setName("Close Button");
        fCloseButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));

        String[] theStrings = { fSearchString };
        SearchFilterListener searchFilterListener = new SearchFilterListener();

        fText = new MyComboBox(new DefaultComboBoxModel(theStrings));
        fText.setName("Find Field");
        Component editor = fText.getEditor().getEditorComponent();
        if (editor instanceof Accessible) {
            AccessibleContext editorContext = ((Accessible) editor).getAccessibleContext();
            if (editorContext != null) {
                editorContext.setAccessibleName(sRes.getString("label.Findwhat"));
            }
        }

        fText.setActionCommand("FindWhat");
        fText.addActionListener(searchFilterListener);
        // Keys and caret moves arrive at the editor component, not at the combo, so the Enter
        // handler and the caret listener are attached there. The cast assumes the editor is a
        // JTextField, and MyComboBox relies on the same thing.
        fText.getEditor().getEditorComponent().addKeyListener(new KeyEventHandler());
        ((JTextField) fText.getEditor().getEditorComponent()).addCaretListener(new MyCaretListener());
        fText.setEditable(true);
            
	String[] theReplStrings = { "" };
        fReplaceText = new MyComboBox(new DefaultComboBoxModel(theReplStrings));
        fReplaceText.setName("Replace Field");
        editor = fReplaceText.getEditor().getEditorComponent();
        if (editor instanceof Accessible) {
            AccessibleContext editorContext = ((Accessible) editor).getAccessibleContext();
            if (editorContext != null) {
                editorContext.setAccessibleName(sRes.getString("label.Replacewith"));
            }
        }

        fReplaceText.setActionCommand("ReplaceWith");
        fReplaceText.addActionListener(searchFilterListener);
        fReplaceText.getEditor().getEditorComponent().addKeyListener(new KeyEventHandler());
        fReplaceText.setEditable(true);
        
        // On X Windows only Close can become a default button; elsewhere Next and Close can.
        // addPanelToDialog later makes Close the default in both cases.
        if (PlatformInfo.isXWindows()) {
            fCloseButton.setDefaultCapable(true);
            fFindButton.setDefaultCapable(false);
            fFindBackButton.setDefaultCapable(false);
            fReplaceButton.setDefaultCapable(false);
            fReplaceAllButton.setDefaultCapable(false);
        }
        else {
            fFindButton.setDefaultCapable(true);
            fCloseButton.setDefaultCapable(true);
        }
        
        if (sCurrentFileStr == null) {
            sCurrentFileStr = "";
        }
	// The look-in combo starts with one placeholder entry that has an empty label and a null
	// client. addAllAppropriateSearchFilters replaces it with the registered entries straight
	// away.
	LookinItem[] theFilters = new LookinItem[1];
        theFilters[0] = new LookinItem("", null);
        fSearchFilter = new MyComboBox(new DefaultComboBoxModel(theFilters));
        fSearchFilter.setName("Look In Field");
        fSearchFilter.getAccessibleContext().setAccessibleName(sRes.getString("label.Lookin"));
        fSearchFilter.setActionCommand("LookIn");
        fSearchFilter.addActionListener(searchFilterListener);
        // A choice made in the popup is acted on only when the popup closes, and cancelling
        // restores fLastLookin, so browsing the list does not reparent the dialog. Keyboard
        // changes made with the popup closed go through SearchFilterListener.
        fSearchFilter.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                lookinItemChanged();
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
                fSearchFilter.setSelectedItem(fLastLookin);
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
        });
        fSearchFilter.setEditable(false);
        
        addAllAppropriateSearchFilters();

        fMatchCase = new MJCheckBox(sRes.getString("option.Matchcase"));
        fMatchCase.setSelected((options & MATCH_CASE) != 0);
        fMatchCase.setName("Match Case Checkbox");
        fMatchCase.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("option.Matchcase")));
        
        fWholeWord = new MJCheckBox(sRes.getString("option.Wholeword"));
        fWholeWord.setSelected((options & WHOLE_WORD) != 0);
        fWholeWord.setName("Whole Word Checkbox");
        fWholeWord.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("option.Wholeword")));
            
        fWrapAround = new MJCheckBox(sRes.getString("option.Wraparound"));
        fWrapAround.setSelected((options & WRAP_AROUND) != 0);
        fWrapAround.setName("Wrap Subdirs Checkbox");
        fWrapAround.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("option.Wraparound")));

        fFindLabel = new MJLabel(sRes.getString("label.Findwhat"));
        fReplaceLabel = new MJLabel(sRes.getString("label.Replacewith"));
        fLookinLabel = new MJLabel(sRes.getString("label.Lookin"));

        // Any find type other than FIND, including BAD_FIND_TYPE for a null sClient, gives the
        // replace layout.
        int findType = sFindDialog.getFindType(sClient);
        layoutDialog(findType != FindDialog.FIND);

        Frame tmpFrame = frame;
        // The client's parent frame takes priority over the frame argument.
        if (client != null) {
            tmpFrame = client.getParentFrame();
        }

        // The three combos are sized to 34 widths of the letter a in the current font, which keeps
        // their column even; at 7 pixels per a each one is 238 pixels wide.
        int w = fText.getFontMetrics(fText.getFont()).stringWidth("a");
        
        fText.setPreferredSize(new Dimension(w*34, fText.getPreferredSize().height));
        fReplaceText.setPreferredSize(new Dimension(w*34,  fReplaceText.getPreferredSize().height));
        fSearchFilter.setPreferredSize(new Dimension(w*34, fSearchFilter.getPreferredSize().height));

        addPanelToDialog(tmpFrame, findType != FindDialog.FIND);
    }

    /**
     * Rebuilds the panel's contents in a three-column grid: labels in column 0, the text and
     * look-in combos in column 1, and buttons in column 2. In replace mode the rows hold find,
     * replace and look-in, and the buttons Next, Previous, Replace, Replace All and Close fill
     * rows 0 to 4. Without replace the replace label, combo and buttons are left out and Close
     * moves to row 2. invoke calls this again on the same instance, so the old children must be
     * cleared first.
     */
    private void layoutDialog(boolean replace) {
        removeAll();      // just to make sure nothing is already in there

        this.setLayout(new BorderLayout());
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        MJPanel panel;
        
        // One GridBagConstraints object is reused for every component, and only the fields changed
        // before each add differ. Any value set for an earlier component, such as fill, insets,
        // gridheight or anchor, carries over, so reordering these blocks changes the constraints
        // of later components.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(7, 5, 0, 2);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        
        panel = new MJPanel(gridBagLayout);
        panel.setOpaque(false);
        c.gridx = 0;
        c.gridy = 0;
        gridBagLayout.setConstraints(fFindLabel, c);
        panel.add(fFindLabel);

        c.insets = new Insets(2, 5, 4, 2);
        if (replace) {
            c.gridx = 0;
            c.gridy = 1;
            gridBagLayout.setConstraints(fReplaceLabel, c);
            panel.add(fReplaceLabel);
            
            c.gridx = 0;
            c.gridy = 2;
            gridBagLayout.setConstraints(fLookinLabel, c);
            panel.add(fLookinLabel);
        }
        else {
            c.gridx = 0;
            c.gridy = 1;
            gridBagLayout.setConstraints(fLookinLabel, c);
            panel.add(fLookinLabel);
        }
        
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(7, 2, 0, 2);
        gridBagLayout.setConstraints(fText, c);
        panel.add(fText);

        c.insets = new Insets(4, 2, 0, 2);
        if (replace) {
            c.gridx = 1;
            c.gridy = 1;
            gridBagLayout.setConstraints(fReplaceText, c);
            panel.add(fReplaceText);
            
            c.gridx = 1;
            c.gridy = 2;
            // In replace mode the look-in combo spans rows 2 and 3, beside Replace and Replace
            // All. gridheight is set back to 1 before the buttons are placed.
            c.gridheight = 2;
            gridBagLayout.setConstraints(fSearchFilter, c);
            panel.add(fSearchFilter);
        }
        else {
            c.gridx = 1;
            c.gridy = 1;
            c.gridheight = 1;
            gridBagLayout.setConstraints(fSearchFilter, c);
            panel.add(fSearchFilter);
        }

        c.gridx = 2;
        c.gridy = 0;
        c.gridheight = 1;
        c.insets = new Insets(4, 2, 0, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.setConstraints(fFindButton, c);
        panel.add(fFindButton);

        c.gridx = 2;
        c.gridy = 1;
        c.insets = new Insets(2, 2, 0, 5);
        gridBagLayout.setConstraints(fFindBackButton, c);
        panel.add(fFindBackButton);
        
        GridBagLayout subGridBagLayout = new GridBagLayout();
        GridBagConstraints s = new GridBagConstraints();
        s.anchor = GridBagConstraints.NORTHWEST;
        s.insets = new Insets(7, 5, 0, 2);
        s.weightx = 0.0;
        s.weighty = 0.0;
        s.gridwidth = 1;

        // The check boxes sit in their own panel, which is then placed as one cell spanning
        // columns 0 and 1 in the last row.
        MJPanel subPanel = new MJPanel(subGridBagLayout);
        s.gridx = 0;
        s.gridy = 0;
        gridBagLayout.setConstraints(fMatchCase, s);
        subPanel.add(fMatchCase);

        s.gridx = 1;
        s.gridy = 0;
        gridBagLayout.setConstraints(fWholeWord, s);
        subPanel.add(fWholeWord);
            
        s.gridx = 2;
        s.gridy = 0;
        gridBagLayout.setConstraints(fWrapAround, s);
        subPanel.add(fWrapAround);

        subPanel.setName("Options Panel");

        if (replace) {
            c.gridx = 2;
            c.gridy = 2;
            gridBagLayout.setConstraints(fReplaceButton, c);
            panel.add(fReplaceButton);

            c.gridx = 2;
            c.gridy = 3;
            gridBagLayout.setConstraints(fReplaceAllButton, c);
            panel.add(fReplaceAllButton);

            c.gridx = 2;
            c.gridy = 4;
            c.insets = new Insets(10, 2, 4, 5);
            gridBagLayout.setConstraints(fCloseButton, c);
            panel.add(fCloseButton);

            c.gridx = 0;
            c.gridy = 4;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 2;
            gridBagLayout.setConstraints(subPanel, c); 
            panel.add(subPanel);
        }
        else {
            c.gridx = 2;
            c.gridy = 2;
            c.insets = new Insets(10, 2, 4, 5);
            gridBagLayout.setConstraints(fCloseButton, c);
            panel.add(fCloseButton);

            c.gridx = 0;
            c.gridy = 2;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 2;
            gridBagLayout.setConstraints(subPanel, c); 
            panel.add(subPanel);
        }

        this.add(panel, BorderLayout.NORTH);
        fEarlyKeyCatcher = new EarlyKeyCatcher();
        this.setName("Dialog Panel");
    }

    /**
     * Sets the dialog title and accessible name to the replace or find-only title. It does nothing
     * until addPanelToDialog has created fMyDialog.
     */
    private void setTitle(boolean replace) {        
        if (fMyDialog != null) {
            if (replace) {
                fMyDialog.setTitle(MY_NAME);
                fMyDialog.getAccessibleContext().setAccessibleName(MY_NAME);
            }
            else {
                fFindButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Next")));
                fMyDialog.setTitle(MY_OTHER_NAME);
                fMyDialog.getAccessibleContext().setAccessibleName(MY_OTHER_NAME);
            }
        }
        
    }
    
    /**
     * Creates a fresh dialog owned by frame, puts this panel in it, installs the close, find-next
     * and find-previous shortcuts, and sizes and places the window. The size comes from the first
     * pack only and is then kept in fWidth and fHeight. The location comes from fDefaultLocation
     * when an earlier dialog was closed or reparented, and is otherwise computed from frame.
     */
    private void addPanelToDialog(Frame frame, boolean replace) {
        fMyDialog = new MJDialog(frame, MY_NAME, false);
        fMyDialog.setName("MyFindFrame");
        fMyDialog.getAccessibleContext().setAccessibleName(MY_NAME);
        fMyDialog.getContentPane().add(this, BorderLayout.CENTER);

        // Closing the window from its frame goes through closeWindow, and Enter on the dialog
        // itself runs a forward find.
        fMyDialog.addWindowListener(new WindowEventHandler());
        fMyDialog.addKeyListener(new KeyEventHandler());
        fMyDialog.setResizable(false);
        AbstractAction action;

        action = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                closeWindow();
            }
        };
        // Escape closes, F3 finds forward and Shift+F3 finds backward whenever any component in
        // the dialog has focus, because the bindings use WHEN_IN_FOCUSED_WINDOW.
        fMyDialog.getRootPane().registerKeyboardAction(action,
                                                       KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
                                                       JComponent.WHEN_IN_FOCUSED_WINDOW);
        AbstractAction findAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                doActionStuff(FIND_ACTION);
            }
        };
        fMyDialog.getRootPane().registerKeyboardAction(findAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                                                       JComponent.WHEN_IN_FOCUSED_WINDOW);

        AbstractAction findBackAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                doActionStuff(FIND_BACK_ACTION);
            }
        };
        fMyDialog.getRootPane().registerKeyboardAction(findBackAction, KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_MASK),
                                                       JComponent.WHEN_IN_FOCUSED_WINDOW);

        // On the Mac, the menu shortcut key plus G, and plus Shift+G, repeat the same two find
        // actions.
        if (PlatformInfo.isMacintosh()) {
            int mask = 0;
            int metaKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            mask |= metaKeyMask;
            fMyDialog.getRootPane().registerKeyboardAction(
                findAction, 
                KeyStroke.getKeyStroke(KeyEvent.VK_G, mask), 
                JComponent.WHEN_IN_FOCUSED_WINDOW); 

            fMyDialog.getRootPane().registerKeyboardAction(
                findBackAction, 
                KeyStroke.getKeyStroke(KeyEvent.VK_G, mask | KeyEvent.SHIFT_MASK), 
                JComponent.WHEN_IN_FOCUSED_WINDOW); 
        }
        
        if (fDefaultLocation == null) {
            if (fDefaultSize == null) {
                fMyDialog.pack();
                fWidth = fMyDialog.getSize().width;
                fHeight = fMyDialog.getSize().height;
                fDefaultSize = new Dimension(fWidth, fHeight);
            }
            // On this path frame must not be null, because its bounds are read.
            final Rectangle bounds = frame.getBounds();
            // Centres the dialog horizontally on frame and vertically on the line one third of the
            // way down. For a frame at 100,50 sized 800 by 600 and a 400 by 150 dialog: X = 100 +
            // 400 - 200 = 300 and Y = 50 + 200 - 75 = 175.
            final int X = bounds.x + bounds.width / 2 - fWidth / 2;
            final int Y = bounds.y + bounds.height / 3 - fHeight / 2;
            fMyDialog.setBounds(X, Y, fWidth, fHeight);
        }
        else {
            fMyDialog.setBounds(fDefaultLocation.x, fDefaultLocation.y, fWidth, fHeight);
        }

        FocusTraversalPolicy focusTraversalPolicy = new MyFocusTraversalPolicy();

        fMyDialog.setFocusTraversalPolicy(focusTraversalPolicy);

        // Close becomes the default button here; enableDisableOnEvent clears the default again
        // while the find field holds text.
        fCloseButton.setDefaultCapable(true);
        fMyDialog.getRootPane().setDefaultButton(fCloseButton);
        fMyDialog.pack();
        fFindButton.requestDefaultFocus();
        setTitle(replace);
        
    }

    /**
     * Builds one LookinItem per filter label, each tied to client, and stores them under client,
     * replacing any earlier registration for that client. If the dialog exists, the look-in list
     * is rebuilt on the event dispatch thread. When client is the current target, its first entry
     * is also selected, so in that case filters must hold at least one label.
     */
    public static void registerComponent(FindClientInterface client, String[] filters, int findType, String title) {
        final LookinItem[] theFilters = new LookinItem[filters.length];
        for (int i = 0; i < filters.length; i++) {
            theFilters[i] = new LookinItem(filters[i], client);
        }
        
        sRegisteredComponents.put(client, new RegisteredComponent(client, theFilters, findType, title));
        
        // Ensure everything always happens on the event dispatch thread!
        if (sFindDialog != null && sFindDialog.fSearchFilter != null) {
            // Runs directly when already on the event thread; otherwise it posts the same work,
            // with final copies of the values the runnable needs.
            if (SwingUtilities.isEventDispatchThread()) {
                sFindDialog.addAllAppropriateSearchFilters();
                if (sClient == client)
                  sFindDialog.fSearchFilter.setSelectedItem(theFilters[0]);
            }
            else {
                final FindClientInterface theClient = client;
                final LookinItem theFilter0 = theFilters[0];
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        sFindDialog.addAllAppropriateSearchFilters();
                        if (sClient == theClient)
                          sFindDialog.fSearchFilter.setSelectedItem(theFilter0);
                    }
                });
            }
        }
    }

    /**
     * Removes client's look-in entries and rebuilds the list if the dialog exists. A client that
     * was never registered leaves the table unchanged.
     */
    public static void unregister(FindClientInterface client) {
        sRegisteredComponents.remove(client);
        if (sFindDialog != null) {
            sFindDialog.addAllAppropriateSearchFilters();
        }
    }
    
    /**
     * Works like registerComponent but stores the entry under key, so one client can have several
     * dynamic registrations alongside its static one. getFindType and setSearchFilterText look in
     * the static table first.
     */
    public static void registerDynamicComponent(Object key, FindClientInterface client, String[] filters, int findType, String title) {
        // found records, before the new entry is stored, whether the current client already has a
        // dynamic registration.
        boolean found = false;
        if (sFindDialog != null) {
            found = sFindDialog.findDynamicComponentKey(sClient) != null;
        }
        
        final int foundIt = found ? 1:0;
        final LookinItem[] theFilters = new LookinItem[filters.length];
        for (int i = 0; i < filters.length; i++) {
            theFilters[i] = new LookinItem(filters[i], client);
        }
        
        sDynamicComponents.put(key, new RegisteredComponent(client, theFilters, findType,  title));
        if (sFindDialog != null) {
            // Forgets the remembered look-in entry, so a later popup cancel or reparent does not
            // restore an entry from before this registration.
            sFindDialog.fLastLookin = null;
            sFindDialog.addAllAppropriateSearchFilters();
            // When the current client was a dynamic one, the new client becomes current and its
            // first look-in entry is selected in place of the one restored by the rebuild.
            if (foundIt == 1) {
                // Here to overwrite what happened with the call to addAllAppropriateSearchFilters()
                sClient = client;
                sFindDialog.setSearchFilterText(((RegisteredComponent)sDynamicComponents.get(key)).getClientInterface());
            }
        }
    }
    
    /**
     * Drops the registration stored under key and rebuilds the look-in list if the dialog exists.
     */
    public static void unregisterDynamicComponent(Object key) {
        sDynamicComponents.remove(key);
        if (sFindDialog != null) {
            sFindDialog.addAllAppropriateSearchFilters();
        }
    }
    
    public void focusGained(FindClientInterface client) {}
    /**
     * docked and undocked both capture the current look-in selection and then move the dialog to
     * the client's new frame through reparent; focusGained needs no action.
     */
    public void docked(FindClientInterface client) {
        fLastLookin = (LookinItem)fSearchFilter.getSelectedItem();
        reparent(client);
    }
    
    public void undocked(FindClientInterface client) {
        fLastLookin = (LookinItem)fSearchFilter.getSelectedItem();
        reparent(client);
    }

    /**
     * Called when a client closes. If it is the current client, the window is detached and
     * disposed and its location kept for next time. In every case the remembered look-in is
     * cleared, and the current text and options are saved for a later reparent.
     */
    public void closing(FindClientInterface client) {
        if (fMyDialog != null && sClient == client) {
            fDefaultLocation = fMyDialog.getLocation();
            fMyDialog.remove(sFindDialog);
            fMyDialog.dispose();
            fMyDialog = null;
        }
        
        fLastLookin = null;
        fClientSearchString = getText();
        fClientOptions = getOptions();
    }
    
    /**
     * Puts newFind, reduced by formatSearchString to its first non-empty line, into the find
     * field. It is ignored while no dialog window exists.
     */
    public void setSearchString(String newFind) {
        final String theFind = formatSearchString(newFind);
        if (sFindDialog != null && fMyDialog != null) {
            fText.setSelectedItem(theFind);
        }
    }

    public static boolean isReparenting() {
        return sReparenting;
    }
    
    /**
     * Remembers the location, options and find text, registers this panel as a listener on
     * theClient, and posts invoke for theClient to the event queue. The dialog is therefore
     * rebuilt under that client's frame after the current event finishes. Nothing is scheduled
     * when no dialog window is open, and sReparenting is set only around this synchronous part.
     */
    private void reparent(FindClientInterface theClient) {
        sReparenting = true;
        if (fMyDialog != null) {
            fDefaultLocation = fMyDialog.getLocation();
        }
        if (fMyDialog != null) {
            fClientOptions = getOptions();
            fClientSearchString = fText.getCurrentText();
            if (theClient != null) {
                theClient.addFindParentListener(this);
            }
            
            // Schedule it with the Dispatch thread.
            final FindClientInterface c = theClient;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    FindDialog.invoke(c, fClientSearchString, fClientOptions);
                }
            });
        }
        sReparenting = false;
    }
    
    /**
     * Replaces the look-in list with every entry from both registries, sorted by label, and then
     * selects again the object that was selected before the rebuild.
     */
    private void addAllAppropriateSearchFilters() {
        fLoadingFilters = true;
        Vector allClients = new Vector();
        LookinItem tempItem = (LookinItem)fSearchFilter.getSelectedItem();
        fSearchFilter.removeAllItems();
        Enumeration enumeration = sRegisteredComponents.keys();
        while (enumeration.hasMoreElements()) {
            RegisteredComponent tempLComponent = (RegisteredComponent)sRegisteredComponents.get(enumeration.nextElement());
            LookinItem[] tempLookins = tempLComponent.getLookins();
            if (tempLookins != null) {
                for (int i = 0; i < tempLookins.length; i++) {
                    allClients.addElement(tempLookins[i]);
                }
            }
        }
        
        enumeration = sDynamicComponents.keys();
        while (enumeration.hasMoreElements()) {
            RegisteredComponent tempLComponent = (RegisteredComponent)sDynamicComponents.get(enumeration.nextElement());
            LookinItem[] tempLookins = tempLComponent.getLookins();
            if (tempLookins != null) {
                for (int i = 0; i < tempLookins.length; i++) {
                    allClients.addElement(tempLookins[i]);
                }
            }
        }

        allClients = sortVector(allClients);

        for (int i = 0; i < allClients.size(); i++) {
            fSearchFilter.addItem(allClients.elementAt(i));
        }

        // removeAllItems cleared the selection, so the earlier selected object is set back here.
        fSearchFilter.setSelectedItem(tempItem);
        fLoadingFilters = false;
    }
    
    /**
     * Sorts in place by the labels' String.compareTo order, which is case-sensitive. It compares
     * each position with every later one and swaps when the later label is smaller, so n entries
     * take about n*n/2 comparisons. For labels c, a, b: position 0 swaps c with a, giving a, c, b;
     * position 1 swaps c with b, giving a, b, c. The same Vector is returned.
     */
    private Vector sortVector(Vector theVector) {
        for (int i = 0; i < theVector.size(); i++) {
            for (int j = i + 1; j < theVector.size(); j++) {
                if (((LookinItem)theVector.elementAt(j)).toString().compareTo(((LookinItem)theVector.elementAt(i)).toString()) < 0) {
                    LookinItem tempObj = (LookinItem)theVector.elementAt(i);
                    theVector.setElementAt(theVector.elementAt(j), i);
                    theVector.setElementAt(tempObj, j);
                }
            }
        }

        return theVector;
    }

    /**
     * Public entry point: opens or refreshes the shared dialog for client, using the client's
     * parent frame.
     */
    public static FindDialog invoke(FindClientInterface client, String search, int options) {
        return invoke(client, null, search, options);
    }

    /**
     * Shows the shared dialog for client, creating it on first use. Zero options means read them
     * from Prefs, so a caller cannot ask for all options off. If the owning frame, the window or
     * the find type differs from the previous client's, the panel is laid out again and moved into
     * a new dialog. Otherwise the client is only brought forward when it changed. Then the window
     * gets focus, the history lists update, the look-in entry is selected, the window is shown and
     * the parent listener moves to client.
     */
    private static FindDialog invoke(FindClientInterface client, Frame frame, String search, int options) {

        if (options == 0) {
            options = readOptions();
        }
        
        Component parent;
        Frame tempFrame = null;
        int tempFindType = FindDialog.FIND;
        // Walks up from the panel and keeps the last Frame met on the way, recording which frame
        // owned the dialog for the previous client, along with that client's find type.
        if(sClient != null) {
            parent = sFindDialog.getParent();
            while (parent != null) {
                parent = parent.getParent();
                if (parent instanceof Frame) {
                    tempFrame = (Frame)parent;
                }
                
            }
            tempFindType = sFindDialog.getFindType(sClient);
        }        

        final FindClientInterface tempClient = sClient;
        // sClient must change here, before getFindType(sClient) and setSearchFilterText below read
        // it.
        sClient = client; 
        String tempSearch = formatSearchString(search);

        if (client != null) {
            frame = client.getParentFrame();
        }

        if (sFindDialog == null) {
            if (tempSearch == null) {
                tempSearch = "";
            }
            sFindDialog = new FindDialog(client, frame, tempSearch, options);
            sFindDialog.fText.setSelectedItem(tempSearch);
        }
        else {
            // A rebuild is needed when the frame changes, when the window was closed (fMyDialog is
            // null after closeWindow or closing), or when the find type differs, because the
            // find-only and replace layouts have different rows.
            if (tempFrame != frame || 
                sFindDialog.fMyDialog == null || 
                sFindDialog.getFindType(client) != tempFindType) {
                
                if (client != null) {
                    client.bringForward();
                }
                // The old window is disposed only after the new one exists, and only if it is a
                // different object.
                MJDialog oldDialog = null;
                if (sFindDialog.fMyDialog != null) {
                    oldDialog = sFindDialog.fMyDialog;
                    sFindDialog.fMyDialog.remove(sFindDialog);
                }

                int findType = sFindDialog.getFindType(sClient);
                sFindDialog.layoutDialog(findType != FindDialog.FIND);

                sFindDialog.addPanelToDialog(frame, findType != FindDialog.FIND);
                if (sFindDialog.fMyDialog != null &&
                    sFindDialog.fMyDialog != oldDialog &&
                    oldDialog != null) {

                    oldDialog.dispose();
                }
            }
            else {
                if (tempClient != sClient) {
                    if (sClient != null) {
                        sClient.bringForward();
                    }
                }
            }
            
            // A null search leaves the current field text as it is.
            if (tempSearch != null) {
                sFindDialog.fText.setSelectedItem(tempSearch);
            }
        }

        if (!sFindDialog.fMyDialog.hasFocus()) {
            sFindDialog.fMyDialog.requestFocus();
            sFindDialog.fText.requestFocus();
        }
        sFindDialog.updateComboboxes();

        if (client != null) {
            if (sRegisteredComponents.get(client) != null) {
                sFindDialog.setSearchFilterText(client);
            }
            else if (sFindDialog.findDynamicComponentKey(client) != null) {
                sFindDialog.setSearchFilterText(((RegisteredComponent)sDynamicComponents.get(sFindDialog.findDynamicComponentKey(client))).getClientInterface());
            }
        }
        // show is used when the window is not on screen. On the VM for which
        // PlatformInfo.isBlackdownVM is true, the bounds taken before showing are applied again
        // afterwards.
        if (!sFindDialog.fMyDialog.isShowing()) {
            Rectangle bounds = sFindDialog.fMyDialog.getBounds();
            sFindDialog.fMyDialog.show();
            if (PlatformInfo.isBlackdownVM()) {
                sFindDialog.fMyDialog.setBounds(bounds);
            }
        }
        else if (!sFindDialog.fMyDialog.isVisible()) {
            sFindDialog.fMyDialog.setVisible(true);
            sFindDialog.fMyDialog.toFront();
        }
        // Moves the parent listener from the previous client to the new one. When both are the
        // same object, the listener is removed and then added back.
        if (tempClient != null) {
            tempClient.removeFindParentListener(sFindDialog);
        }
        if (client != null) {
            client.addFindParentListener(sFindDialog);
        }
        
        return sFindDialog;
    }
    
    /**
     * Returns the shared instance, which is null until a FindDialog has been constructed.
     */
    public static FindDialog getReplaceDialog() {
        return sFindDialog;
    }
    
    public MJComboBox getSearchFilter() {
        return fSearchFilter;
    }
    
    /**
     * Skips leading newlines and keeps the text up to the next newline, so a multi-line selection
     * becomes one line; null is returned unchanged. For \n\nfoo\nbar the loop stops at i = 2,
     * giving foo\nbar, and the newline at index 3 cuts that to foo. A string made only of newlines
     * becomes empty.
     */
    private static String formatSearchString(String s) {
        if (s != null) {
            int i = 0;
            for (; i < s.length() && s.charAt(i) == '\n'; i++);
            
            s = s.substring(i);
            
            int j = s.indexOf("\n");
            if (j != -1) {
                s = s.substring(0, j);
            }
            
            return s;
        }
        
        return s;
    }

    /**
     * Selects the look-in entry for client: the remembered fLastLookin while reparenting,
     * otherwise the first entry from the client's static or dynamic registration. A registration
     * with no entries leaves the selection alone. A non-null client needs a registration in one of
     * the two tables. Button states are refreshed afterwards.
     */
    private void setSearchFilterText(FindClientInterface client) {
        LookinItem[] theFilters = null;
        RegisteredComponent comp = null;
        if (client != null) {
            comp = (RegisteredComponent)sRegisteredComponents.get(client);
            if (comp == null) {
                Object obj = findDynamicComponentKey(client);
                if (obj != null) {
                    comp = (RegisteredComponent)sDynamicComponents.get(obj);
                }
            }
            theFilters = comp.getLookins();
        }

        if (fLastLookin != null && sReparenting) {
            fSearchFilter.getModel().setSelectedItem(fLastLookin);
        }
        else if (theFilters != null && theFilters.length > 0) {
            fSearchFilter.getModel().setSelectedItem(theFilters[0]);
        }
        enableDisableOnEvent();
    }
    
    /**
     * Recomputes the button states from the find field. Empty text disables all four action
     * buttons and makes Close the default. Any text enables Next and Previous, and enables Replace
     * and Replace All only for a FIND_REPLACE client. Clearing the default button while there is
     * text keeps Enter from pressing Close; KeyEventHandler handles Enter in the fields instead.
     * Each call also saves the options to Prefs and then reloads wrap-around from Prefs. Nothing
     * happens while the panel is not showing.
     */
    private void enableDisableOnEvent() {
        if (!isShowing())
            return;
        int findType = getFindType(sClient);
        saveOptions();
        if (fText.getCurrentText().equals("")) {
            fFindButton.setEnabled(false);
            fFindBackButton.setEnabled(false);
            fReplaceButton.setEnabled(false);
            fReplaceAllButton.setEnabled(false);
            fMyDialog.getRootPane().setDefaultButton(fCloseButton);
        }
        else {
            fFindButton.setEnabled(true);
            fFindBackButton.setEnabled(true);
            if (findType == FindDialog.FIND_REPLACE) {
                fReplaceButton.setEnabled(true);
                fReplaceAllButton.setEnabled(true);
            }
            fMyDialog.getRootPane().setDefaultButton(null);
        }
        fWrapAround.setSelected(Prefs.getBooleanPref(PREF_WRAP_AROUND, false));
    }

    /**
     * Shared by the three combos, which are told apart by action command. A look-in change counts
     * only while the window is visible, the list is not being rebuilt and the popup is closed,
     * which leaves keyboard changes; popup choices go through the popup listener. A find-field
     * action refreshes the button states.
     */
    private class SearchFilterListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            if (sFindDialog.fMyDialog != null && sFindDialog.fMyDialog.isVisible() &&
                evt.getActionCommand().equals("LookIn") && !fLoadingFilters &&
                !fSearchFilter.isPopupVisible()) {
                lookinItemChanged();
            }
            else if (evt.getActionCommand().equals("FindWhat")) {
                enableDisableOnEvent();
            }
        }
    }
    
    /**
     * Records the selected look-in entry. When that entry belongs to a client other than sClient,
     * the dialog is reparented to that client; choosing an entry of the current client changes
     * nothing else.
     */
    private void lookinItemChanged() {
        fLastLookin = (LookinItem)fSearchFilter.getSelectedItem();
        if (fLastLookin == null) {
            return;
        }
        if (sClient != fLastLookin.getClient()) {
            reparent(fLastLookin.getClient());
            return;
        }
    }

    /**
     * Common handler for every button and shortcut. It captures the live find and replace text,
     * packs them with getOptions into a FindEvent, and calls the matching method on sClient, which
     * must then be non-null. The history lists update only when either text differs from the last
     * dispatch, so repeating Next with unchanged text does not reorder them. An empty find string
     * dispatches nothing.
     */
    private void doActionStuff(int actionType) {
        if (actionType == CLOSE_ACTION) {
            closeWindow();
            return;
        }
        // The live text is compared before fSearchString and fReplaceString are overwritten below;
        // swapping these steps would always see no change.
        boolean addToCombo = !fSearchString.equals(fText.getCurrentText());
        if (!addToCombo)
            addToCombo = !fReplaceString.equals(fReplaceText.getCurrentText());
        fSearchString = fText.getCurrentText();
        fReplaceString = fReplaceText.getCurrentText();
        int options = getOptions();
        
        FindEvent fe = new FindEvent(this, fSearchString, fReplaceString, options);
        
        if (fSearchString.length() == 0 && actionType != -1) {
            return;
        }

        if (addToCombo) {
            updateComboboxes();
        }
        if (actionType == FIND_ACTION) {
            sClient.findForward(fe);
        }
        else if (actionType == REPLACE_ACTION) {
            sClient.replace(fe);
        }
        else if (actionType == REPLACE_ALL_ACTION) {
            sClient.replaceAll(fe);
        }
        else if (actionType == FIND_BACK_ACTION) {
            sClient.findBack(fe);
        }
    }
    
    /**
     * Button actions; each one forwards its action code to doActionStuff.
     */
    private class MyFindAction extends MJAbstractAction {
        public MyFindAction(String str) {
            super(str);
        }

        public void actionPerformed(ActionEvent evt) {
            doActionStuff(FIND_ACTION);
        }
    }

    private class MyFindBackAction extends MJAbstractAction {
        public MyFindBackAction(String str) {
            super(str);
        }

        public void actionPerformed(ActionEvent evt) {
            doActionStuff(FIND_BACK_ACTION);
        }
    }
    
    private class MyReplaceAction extends MJAbstractAction {
        public MyReplaceAction(String str) {
            super(str);
        }
        
        public void actionPerformed(ActionEvent evt) {
            doActionStuff(REPLACE_ACTION);
        }
    }
    
    private class MyReplaceAllAction extends MJAbstractAction {
        public MyReplaceAllAction(String str) {
            super(str);
        }
        
        public void actionPerformed(ActionEvent evt) {
            doActionStuff(REPLACE_ALL_ACTION);
        }
    }
    
    private class MyCloseAction extends AbstractAction {
        public MyCloseAction(String str) {
            super(str);
        }
        
        public void actionPerformed(ActionEvent evt) {
            doActionStuff(CLOSE_ACTION);
        }
    }
    
    /**
     * Looks up client's find type in the static registrations first, then in the dynamic ones. A
     * client found in neither counts as FIND_REPLACE, and a null client gives BAD_FIND_TYPE.
     */
    private int getFindType(FindClientInterface client) {
        if (client != null) {
            RegisteredComponent comp = null;
            comp = (RegisteredComponent)sRegisteredComponents.get(client);
            if (comp == null) {
                Object obj = findDynamicComponentKey(client);
                if (obj != null) {
                    comp = (RegisteredComponent)sDynamicComponents.get(obj);
                }
            }
            if (comp != null) {
                return comp.getFindType();
            }
            else {
                return FindDialog.FIND_REPLACE;
            }
        }
        else {
            return FindDialog.BAD_FIND_TYPE;
        }
    }
    
    /**
     * Returns the key of a dynamic registration whose client is the same object as client, or null
     * if there is none. Hashtable enumeration order is unspecified, so when several keys share a
     * client, any one of them may be returned.
     */
    private Object findDynamicComponentKey(FindClientInterface client) {
        Enumeration enumeration = sDynamicComponents.keys();
        Object obj, dynamicObject = null;
        while (enumeration.hasMoreElements()) {
            obj = enumeration.nextElement();
            if (client == ((RegisteredComponent)sDynamicComponents.get(obj)).getClientInterface()) {
                dynamicObject = obj;
                break;
            }
        }
        return dynamicObject;
    }
    
    /*
     * MyComboBox is a combobox with additional 
     * methods for retrieving the editor text
     */
    private static class MyComboBox extends MJComboBox {
            
        public MyComboBox(DefaultComboBoxModel model) {
            super(model);
        }
        
        /** Returns the string in the JTextField of the combo box
         *  regardless of whether or not a valid Enter action has been
         *  performed.
         */
        public String getCurrentText() {
            // The cast requires the editor component to be a JTextField.
            return ((JTextField) this.getEditor().getEditorComponent()).getText();
        }
        
        /** Append some text onto the end of the existing combobox editor text
         */
        public void appendText(String text) {
            String tempStr = ((JTextField) this.getEditor().getEditorComponent()).getText().concat(text);
            ((JTextField) this.getEditor().getEditorComponent()).setText(tempStr);
        }
    }
    
    /**
     * Moves the current find and replace texts to the top of their history lists. If the selected
     * look-in entry has a non-empty label and is not already in the list by identity, it is
     * inserted at the front.
     */
    private void updateComboboxes() {
        MJComboBox[] combos = {fReplaceText, fText};
        
        for (int i = 0; i < combos.length; i++) {
            updateCombobox(combos[i]);
        }

        LookinItem fLookinItem = (LookinItem)fSearchFilter.getSelectedItem();
        if (fLookinItem != null && !fLookinItem.toString().equals("")) {
            if (findComboBoxObject(fSearchFilter, fLookinItem) == null) {
                fSearchFilter.insertItemAt(fLookinItem, 0);
            }
	}
    }
    
    /**
     * Returns the first item matching obj, or null. A String matches by the item's toString text,
     * so it also finds a ComboItem with the same text. A LookinItem matches only by identity, and
     * any other type never matches.
     */
    private Object findComboBoxObject(MJComboBox combo, Object obj) {
        Object tempObj = null;
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (obj instanceof String && combo.getItemAt(i).toString().equals(obj)) {
                tempObj = combo.getItemAt(i);
                break;
            }
            else if (obj instanceof LookinItem && combo.getItemAt(i) == obj) {
                tempObj = combo.getItemAt(i);
                break;
            }
        }

        return tempObj;
    }
    
    /**
     * Puts the field text at index 0 as a new ComboItem and selects it, then removes an older item
     * with the same text and any item whose text is empty. Empty field text leaves the list
     * unchanged. For items foo, bar and text bar: the old bar is found first, inserting the new
     * one gives bar, foo, bar, and removing the old object leaves bar, foo. The empty seed item of
     * the replace combo is dropped the first time this runs with non-empty replacement text.
     */
    private void updateCombobox(MJComboBox combo) {
	String text = ((MyComboBox)combo).getCurrentText();
        
        if (text.equals("")) {
            return;
        }
        
        // Try to find the current item in the combobox
        Object tempObj = findComboBoxObject(combo, text);
        
        // If the item is in the combobox, take it out of the combobox
        // and put it at the top of the combobox
	if (tempObj != null) {
            combo.insertItemAt(new ComboItem(text), 0);
            combo.setSelectedIndex(0);
            combo.removeItem(tempObj);
        }
        else {
            combo.insertItemAt(new ComboItem(text), 0);
            combo.setSelectedIndex(0);
        }
        
        tempObj = findComboBoxObject(combo, "");
        
        if (tempObj != null) {
            combo.removeItem(tempObj);
        }
    }
    
    /**
     * History entry that displays its text. It does not override equals, so the combo compares it
     * by identity when removing or selecting it.
     */
    private class ComboItem {
        private String iString;
        public ComboItem(String str) {
            iString = str;
        }
        
        public String toString() {
            return iString;
        }
    }

    /**
     * Live text from the find field, read even before any action is taken.
     */
    public String getText() {
        return fText.getCurrentText();
    }

    /**
     * Unlike getText, returns the replacement captured by the last doActionStuff, not the live
     * field text.
     */
    public String getReplaceText() {
        return fReplaceString;
    }

    /**
     * Builds the option bits from the three check boxes; match case and wrap around checked gives
     * 1 + 2 = 3. The result is also left in fOptions.
     */
    public int getOptions() {
        fOptions = 0;
        if (fMatchCase.isSelected())
            fOptions += MATCH_CASE;
        
        if (fWrapAround.isSelected()) {
            fOptions += WRAP_AROUND;
        }
        
        if (fWholeWord.isSelected()) {
            fOptions += WHOLE_WORD;
        }
        return fOptions;
    }
    
    /**
     * Stores match case and whole word every time. Wrap around is written only when its box is
     * enabled and its label equals the resource label with the ampersand removed.
     */
    private void saveOptions() {
        Prefs.setBooleanPref(PREF_MATCH_CASE, fMatchCase.isSelected());
        Prefs.setBooleanPref(PREF_WHOLE_WORD, fWholeWord.isSelected());        
        if (fWrapAround.isEnabled() && fWrapAround.getText().equals(MJUtilities.exciseAmpersand(sRes.getString("option.Wraparound")))) {
            Prefs.setBooleanPref(PREF_WRAP_AROUND, fWrapAround.isSelected());
        }
    }

    /**
     * Reverse of saveOptions: rebuilds the option bits from Prefs, with each missing key counting
     * as false, so the result is 0 when nothing is stored.
     */
    private static int readOptions() {
        int options = 0;
        if (Prefs.getBooleanPref(PREF_MATCH_CASE, false)) {
            options += MATCH_CASE;
        }
        if (Prefs.getBooleanPref(PREF_WHOLE_WORD, false)) {
            options += WHOLE_WORD;
        }
        if (Prefs.getBooleanPref(PREF_WRAP_AROUND, false)) {
            options += WRAP_AROUND;
        }
        
        return options;
    }

    /**
     * Saves the options, detaches from sClient and sets it to null, so the next invoke has no
     * previous client. It keeps the window location for the next dialog and disposes the window.
     * fMyDialog becomes null, which makes invoke build a new window next time and makes
     * setSearchString and reparent do nothing. It must run only while a window exists, because
     * fMyDialog is dereferenced.
     */
    private void closeWindow() {
        saveOptions();
        if (sClient != null) {
            sClient.removeFindParentListener(this);
            sClient = null;
        }

        fDefaultLocation = fMyDialog.getLocation();
        fMyDialog.remove(sFindDialog);
        fMyDialog.dispose();
        fMyDialog = null;
        fLastLookin = null;
    }
    
    /**
     * Closing the window from its frame goes through closeWindow, so it saves the same state as
     * the Close button.
     */
    class WindowEventHandler extends WindowAdapter {
        public void windowOpened(WindowEvent e) {
            this.removeKeyCatcher();
        }

        public void windowClosed(WindowEvent e) {
            this.removeKeyCatcher();
        }

        public void windowClosing(WindowEvent e) {
            closeWindow();
        }

        public void windowActivated(WindowEvent e) {
            this.removeKeyCatcher();
        }

        public void windowDeactivated(WindowEvent e) {
            this.removeKeyCatcher();
        }
        
        private void removeKeyCatcher() {
        }
    }
    
    /**
     * Enter in either text field, or on the dialog itself, runs a forward find; other keys are
     * ignored here.
     */
    class KeyEventHandler extends KeyAdapter {
        public void keyPressed(KeyEvent evt) {
            switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                doActionStuff(FIND_ACTION);
                break;
            }
        }
    }
    
    /**
     * Runs on every caret move in the find field, which includes every edit, so the button states
     * follow the text as it is typed.
     */
    private class MyCaretListener implements CaretListener {
       public void caretUpdate(CaretEvent e) {
        enableDisableOnEvent();       
       }
    }
    
    class EarlyKeyCatcher implements KeyListener {
        public void keyPressed(KeyEvent evt) {
            if (!evt.isAltDown() && !evt.isControlDown()) {
                evt.consume();
            }
        }
        
        public void keyReleased(KeyEvent evt) {
            if (!evt.isAltDown() && !evt.isControlDown()) {
                evt.consume();
            }
        }
        
        public void keyTyped(KeyEvent evt) {
            if (Character.isDefined(evt.getKeyChar())) {
                evt.consume();
            }
            else if (!evt.isAltDown() && !evt.isControlDown()) {
                Character ch = new Character(evt.getKeyChar());
                fText.appendText(ch.toString());
            }
        }
    }

    /**
     * Holds one registration: the client, its look-in entries, its find type and a title. Both
     * registries store this type.
     */
    private static class RegisteredComponent {
        private LookinItem[] fLookins;
        private int fFindType;
        private String fClientTitle;
        private FindClientInterface fClient;
        
        RegisteredComponent(FindClientInterface client, LookinItem[] lookins, int findType, String title) {
            fClient = client;
            fLookins = lookins;
            fFindType = findType;
            fClientTitle = title;
        }
        
        public FindClientInterface getClientInterface() {
            return fClient;
        }
        
        public LookinItem[] getLookins() {
            return fLookins;
        }
        
        public int getFindType() {
            return fFindType;
        }
        
        public String getClientTitle() {
            return fClientTitle;
        }
    }

    /**
     * One look-in choice. toString supplies the label shown in the combo and used for sorting, and
     * getClient tells lookinItemChanged which client owns the entry.
     */
    public static class LookinItem {
        private String iItem;
        private FindClientInterface iClient;
        public LookinItem(String str, FindClientInterface client) {
            iItem = str;
            iClient = client;
        }

        public String toString() {
            return iItem;
        }
        
        public FindClientInterface getClient() {
            return iClient;
        }
    }
    
    /**
     * Sets the Tab order: find, replace (replace mode only), look-in, match case, whole word, wrap
     * around, Next, Previous, Replace, Replace All, Close, then back to find. Going forward, a
     * disabled button sends focus on to Close; going backward, the chain falls back to wrap
     * around. The text combos are matched through their editor's parent, because the editor, not
     * the combo, holds focus.
     */
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
        public MyFocusTraversalPolicy() {}

        public Component getComponentAfter(Container focusCycleRoot,
                                           Component aComponent) {
            int ft = getFindType(sClient);
            boolean replaceMode = (ft == FindDialog.FIND_REPLACE);
            
            if (aComponent.getParent() != null && aComponent.getParent() == fText) {
                if (replaceMode) {
                    return fReplaceText;
                }
                else {
                    return fSearchFilter;
                }
            }
            else if (aComponent.getParent() != null && aComponent.getParent() == fReplaceText) {
                return fSearchFilter;
            }
            else if (aComponent == fSearchFilter) {
                return fMatchCase;
            }
            else if (aComponent == fMatchCase) {
                return fWholeWord;
            }
            else if (aComponent == fWholeWord) {
                return fWrapAround;
            }
            else if (aComponent == fWrapAround) {
                if (fFindButton.isEnabled()) {
                    return fFindButton;
                }
                else {
                    return fCloseButton;
                }
            }
            else if (aComponent == fFindButton) {
                if (fFindBackButton.isEnabled()) {
                    return fFindBackButton;
                }
                return fCloseButton;
            }
            else if (aComponent == fFindBackButton) {
                if (replaceMode) {
                    if (fReplaceButton.isEnabled()) {
                        return fReplaceButton;
                    }
                    return fCloseButton;
                }
                return fCloseButton;
            }
            else if (aComponent == fReplaceButton) {
                if (fReplaceAllButton.isEnabled()) {
                    return fReplaceAllButton;
                }
                else {
                    return fCloseButton;
                }
            }
            else if (aComponent == fReplaceAllButton) {
                return fCloseButton;
            }
            else if (aComponent == fCloseButton) {
                return fText;
            }
            else {
                // Any component not listed above leads back to the find field.
                return fText;
            }
        }

        public Component getComponentBefore(Container focusCycleRoot,
                                            Component aComponent) {
            int ft = getFindType(sClient);
            boolean replaceMode = (ft == FindDialog.FIND_REPLACE);

            if (aComponent.getParent() != null && aComponent.getParent() == fText) {
                return fCloseButton;
            }
            else if (aComponent.getParent() != null && aComponent.getParent() == fReplaceText) {
                return fText;
            }
            else if (aComponent == fSearchFilter) {
                if (replaceMode) {
                    return fReplaceText;
                }
                else { 
                    return fText;
                }
            }
            else if (aComponent == fMatchCase) {
                return fSearchFilter;
            }
            else if (aComponent == fWholeWord) {
                return fMatchCase;
            }
            else if (aComponent == fWrapAround) {
                return fWholeWord;
            }
            else if (aComponent == fFindButton) {
                return fWrapAround;
            }
            else if (aComponent == fFindBackButton) {
                if (fFindButton.isEnabled()) {
                    return fFindButton;
                }
                else {
                    return fWrapAround;
                }
            }
            else if (aComponent == fReplaceButton) {
                if (fFindBackButton.isEnabled()) {
                    return fFindBackButton;
                }
                else {
                    return fWrapAround;
                }
            }
            else if (aComponent == fReplaceAllButton) {
                if (fReplaceButton.isEnabled()) {
                    return fReplaceButton;
                }
                return fWrapAround;
            }
            else if (aComponent == fCloseButton) {
                // Backing out of Close goes to Replace All in replace mode, or to Previous
                // otherwise, when the find buttons are enabled; when the field is empty it goes to
                // wrap around.
                if (fFindBackButton.isEnabled()) {
                    if (replaceMode) {
                        return fReplaceAllButton;
                    }
                    else {
                        return fFindBackButton;
                    }
                }
                else {
                    return fWrapAround;
                }
            }
            else {
                return fText;
            }
        }

        /**
         * The find field is both the default and the first component, and Close is the last,
         * matching the ends of the chains above.
         */
        public Component getDefaultComponent(Container focusCycleRoot) {
            return fText;
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return fCloseButton;
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return fText;
        }
    }
}
