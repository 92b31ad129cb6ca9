/*
 * A single shared find-and-replace window serves many search clients: static tables hold the
 * clients registered with their "look in" entries, and static fields hold the one panel instance
 * and the client it currently acts on. invoke creates the panel, or reuses it, and rebuilds its
 * layout and window when the parent frame, the window or the find type changes; it then selects
 * the client's look-in entry, shows the window and moves the FindParentListener to the new client.
 * Buttons, Enter, F3 and Shift-F3 (plus Command-G on Macintosh) all go through doActionStuff,
 * which packs the text and option bits into a FindEvent and calls the client's findForward,
 * findBack, replace or replaceAll. Picking a look-in entry that belongs to another client, or
 * docking or undocking a client, goes through reparent, which saves the text and options and calls
 * invoke again later on the event thread. Checkbox states are written to Prefs whenever the
 * buttons are re-evaluated and when the window closes.
 */
package com.mathworks.widgets.find;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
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
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
 * A dialog for reproducing the find and replace functionality of the editor.
 * <p>
 * 
 * There are two ways to use this dialog. Either hook a fake container panel up to the FindDialog
 * with the parent listener methods, or register the component to be searched (it must be a
 * FindClientInterface) and open the dialog with the static invoke() method.
 * 
 * 
 */
public class FindDialog extends MJPanel implements FindParentListener {
    /**
     * Loaded when the class initializes; every title, label and button text is read from it with
     * getString, which throws MissingResourceException for an absent key while the constructor
     * runs.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.find.resources.RES_FindDialog");

    /** The dialog's labels, as the find panel reads them. */
    static final ResourceBundle BUNDLE = sRes;

    /**
     * Bit flags combined by addition; getOptions and readOptions build masks from the first three
     * only. For example, Match case plus Whole word gives 1 + 4 = 5, and all three checked gives
     * 7.
     */
    public static final int MATCH_CASE = 1; // 0x01
    public static final int WRAP_AROUND = 2;// 0x02
    public static final int WHOLE_WORD = 4; // 0x04
    public static final int REVERSE = 8;   // 0x08
    
    /**
     * Find types that a client declares when it registers. FIND hides the replace row; any other
     * value makes layoutDialog and addPanelToDialog include it.
     */
    public final static int FIND_REPLACE = 1;
    public final static int FIND = 2;

    /**
     * Returned by getFindType for a null client; because it differs from FIND, a null client still
     * gets the replace row.
     */
    public final static int BAD_FIND_TYPE = -1;

    /**
     * Action codes passed to doActionStuff. CLOSE_ACTION closes the window, and the other four map
     * to findForward, replace, replaceAll and findBack on the current client.
     */
    public final static int FIND_ACTION = 1;

    public final static int REPLACE_ACTION = 2;

    public final static int REPLACE_ALL_ACTION = 3;

    public final static int STOP_ACTION = 4;

    public final static int CLOSE_ACTION = 5;
    
    public final static int FIND_BACK_ACTION = 6;

    /**
     * Prefs keys; saveOptions writes the checkbox states under them and readOptions turns them
     * back into option bits.
     */
    protected static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    protected static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    protected static final String PREF_SUBDIRS = "ReplaceSubdirs";

    /**
     * The one panel that every static method works on. The constructor assigns it, so the most
     * recently built FindDialog replaces any earlier one.
     */
    private static FindDialog sFindDialog = null;

    /**
     * Clients added by registerComponent, keyed by the client object itself, so registering the
     * same client again replaces its entry.
     */
    private static Hashtable<FindClientInterface, RegisteredComponent> sRegisteredComponents = new Hashtable<FindClientInterface, RegisteredComponent>(
            13);

    /**
     * Clients added by registerDynamicComponent, keyed by an object the caller supplies. The same
     * client may sit under several keys, and findDynamicComponentKey returns the first key the
     * enumeration reaches.
     */
    private static Hashtable<Object, RegisteredComponent> sDynamicComponents = new Hashtable<Object, RegisteredComponent>(13);

    /**
     * Client that find and replace actions are sent to; closeWindow clears it, and invoke replaces
     * it.
     */
    private static FindClientInterface sClient;

    private static String sCurrentFileStr;
    
    /**
     * Find text last sent to a client; doActionStuff compares it with the field to decide whether
     * the history lists need updating.
     */
    private String fSearchString;

    /**
     * Replace text last sent to a client; getReplaceText returns this value, not the live field.
     */
    private String fReplaceString;
    
    /**
     * Text that reparent and closing save, so that the next invoke can restore it.
     */
    private String fClientSearchString = "";

    /**
     * Look-in entry chosen last; a cancelled popup reverts to it, and setSearchFilterText
     * reselects it while reparenting.
     */
    private LookinItem fLastLookin;

    // Buttons
    private MJButton fFindButton;
    private MJButton fFindBackButton;

    private MJButton fReplaceButton;

    private MJButton fReplaceAllButton;

    private MJButton fCloseButton;

    // Options
    private MJCheckBox fMatchCase;
    private MJCheckBox fWrapAround;
    private MJCheckBox fWholeWord;

    /**
     * Editable history combos for the find and replace text, plus the non-editable look-in list of
     * every registered client's entries.
     */
    private MyComboBox fText;
    private MyComboBox fReplaceText;
    private MyComboBox fSearchFilter;

    /**
     * The current window; null after closeWindow or closing, and replaced whenever
     * addPanelToDialog runs.
     */
    private MJDialog fMyDialog;
    private MJLabel fReplaceLabel;
    private MJLabel fFindLabel;
    private MJLabel fLookinLabel;

    /**
     * Recomputed from the checkboxes on every getOptions call.
     */
    private int fOptions;
    /**
     * Options saved by reparent or closing, -1 until either one runs; reparent passes them to
     * invoke, where 0 means read Prefs instead.
     */
    private int fClientOptions = -1;

    /**
     * Packed size of the first window, used to centre every later window on its parent.
     */
    private int fWidth;

    private int fHeight;

    /**
     * Set only for the synchronous body of reparent; the invoke that reparent schedules runs after
     * the flag has been reset.
     */
    private static boolean sReparenting = false;

    /**
     * Size is worked out once; the location is saved on close, closing and reparent so the next
     * window opens where the last one was.
     */
    private Dimension fDefaultSize;
    private Point fDefaultLocation;
    
    /**
     * True while addAllAppropriateSearchFilters refills the look-in list, so that
     * SearchFilterListener ignores the action events which removeAllItems and addItem fire.
     */
    private boolean fLoadingFilters = false;
    
    private static String MY_NAME;
    private static String MY_OTHER_NAME;

    /**
     * Builds every control, lays the panel out and wraps it in a new window. A null client leaves
     * sClient unchanged and takes the owner frame from parent; otherwise the client's own frame is
     * used.
     */
    public FindDialog(FindClientInterface client, Frame parent, String searchString, int options) {
        MY_NAME = sRes.getString("title.FindAndReplace");
        MY_OTHER_NAME = sRes.getString("title.Find");

        // Assigned before anything else, because the find-type lookup below reads the static
        // instance.
        sFindDialog = this;
        fSearchString = searchString;
        fReplaceString = "";

        if (client != null) {
            sClient = client;
        }

        // Buttons ---------------------------------------------------------
        fFindButton = new MJButton(new MyFindAction(sRes.getString("button.Next")));

        fFindButton.setActionCommand("Find");
        // Find and find-back start disabled; enableDisableOnEvent enables them once the find field
        // holds text.
        fFindButton.setEnabled(false);
        fFindButton.setName("Find Button");
        fFindButton.getAccessibleContext().setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString("button.Next")));

        fFindBackButton = new MJButton(new MyFindBackAction(sRes.getString("button.Previous")));
        fFindBackButton.setActionCommand("FindBack");
        fFindBackButton.setEnabled(false);
        fFindBackButton.setName("Find Back Button");
        fFindBackButton.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("button.Previous")));

        fReplaceButton = new MJButton(new MyReplaceAction(sRes.getString("button.Replace")));
        fReplaceButton.setName("Replace Button");
        fReplaceButton.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("button.Replace")));
        fReplaceButton.setEnabled(false);

        fReplaceAllButton = new MJButton(new MyReplaceAllAction(sRes.getString("button.ReplaceAll")));
        fReplaceAllButton.setName("ReplaceAll Button");
        fReplaceAllButton.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("button.ReplaceAll")));
        fReplaceAllButton.setEnabled(false);

        fCloseButton = new MJButton(new MyCloseAction(sRes.getString("button.Close")));
        fCloseButton.setActionCommand("Close");
        fCloseButton.setName("Close Button");
        fCloseButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));

        // Find Text --------------------------------------------------------------
        String[] textstrings = { fSearchString };

        // One listener serves all three combos, and their action commands tell the events apart.
        SearchFilterListener comboBoxListener = new SearchFilterListener();

        // The find history starts with the given search string as its only entry.
        fText = new MyComboBox(new DefaultComboBoxModel<String>(textstrings));
        fText.setName("Find Field");
        Component textComponent = fText.getEditor().getEditorComponent();
        if (textComponent instanceof Accessible) {
            AccessibleContext context = ((Accessible) textComponent).getAccessibleContext();
            if (context != null) {
                context.setAccessibleName(sRes.getString("label.Findwhat"));
            }
        }
        fText.setActionCommand("FindWhat");
        fText.addActionListener(comboBoxListener);
        // Enter in the find editor runs a forward find, and every caret move in it re-evaluates
        // the buttons, so typing the first character enables Next at once.
        fText.getEditor().getEditorComponent().addKeyListener(new KeyEventHandler());
        ((JTextField) fText.getEditor().getEditorComponent()).addCaretListener(new MyCaretListener());
        fText.setEditable(true);

        // Replace Text ------------------------------------------------------------
        String[] replacestrings = { "" };

        fReplaceText = new MyComboBox(new DefaultComboBoxModel<String>(replacestrings));
        fReplaceText.setName("Replace Field");
        Component replaceTextComponent = fReplaceText.getEditor().getEditorComponent();
        if (replaceTextComponent instanceof Accessible) {
            AccessibleContext context = ((Accessible) replaceTextComponent).getAccessibleContext();
            if (context != null) {
                context.setAccessibleName(sRes.getString("label.Replacewith"));
            }
        }
        fReplaceText.setActionCommand("ReplaceWith");
        fReplaceText.addActionListener(comboBoxListener);
        fReplaceText.getEditor().getEditorComponent().addKeyListener(new KeyEventHandler());
        fReplaceText.setEditable(true);
        
        // On X Windows only Close may become the default button; on other platforms Find and Close
        // both may.
        if (PlatformInfo.isXWindows()) {
            fCloseButton.setDefaultCapable(true);
            fFindButton.setDefaultCapable(false);
            fFindBackButton.setDefaultCapable(false);
            fReplaceButton.setDefaultCapable(false);
            fReplaceAllButton.setDefaultCapable(false);
        } else {
            fFindButton.setDefaultCapable(true);
            fCloseButton.setDefaultCapable(true);
        }

        // Current File -------------------------------------------------------------
        if (sCurrentFileStr == null) {
            sCurrentFileStr = "";
        }

        // A placeholder entry gives the look-in combo a model; addAllAppropriateSearchFilters
        // clears it and fills in the registered entries.
        LookinItem[] lookinstrings = { new LookinItem("", null) };

        fSearchFilter = new MyComboBox(new DefaultComboBoxModel<LookinItem>(lookinstrings));
        fSearchFilter.setName("Look In Field");
        fSearchFilter.getAccessibleContext().setAccessibleName(sRes.getString("label.Lookin"));
        fSearchFilter.setActionCommand("LookIn");
        fSearchFilter.addActionListener(comboBoxListener);
        // Closing the popup commits the choice through lookinItemChanged, and cancelling restores
        // fLastLookin. SearchFilterListener skips LookIn events while the popup is open, so moving
        // through the open list does not switch clients.
        fSearchFilter.addPopupMenuListener( new PopupMenuListener() {
            public void popupMenuWillBecomeVisible( PopupMenuEvent event ) {}
            public void popupMenuWillBecomeInvisible( PopupMenuEvent event ) {
                lookinItemChanged();
            }
            public void popupMenuCanceled( PopupMenuEvent event ) {
                fSearchFilter.setSelectedItem( fLastLookin );
            }
        });
        fSearchFilter.setEditable(false);
        addAllAppropriateSearchFilters();
        
        // Checkboxes----------------------------------------------------------------
        fMatchCase = new MJCheckBox(sRes.getString("option.Matchcase"));
        // Each checkbox starts from its bit of options; for example, options 5 checks Match case
        // and Whole word and leaves Wrap around clear.
        fMatchCase.setSelected((options & MATCH_CASE) != 0);
        fMatchCase.setName("Match Case Checkbox");
        fMatchCase.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("option.Matchcase")));

        fWholeWord = new MJCheckBox(sRes.getString("option.Wholeword"));
        fWholeWord.setSelected((options & WHOLE_WORD) != 0);
        fWholeWord.setName("Whole Word Checkbox");
        fWholeWord.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("option.Wholeword")));

        fWrapAround = new MJCheckBox(sRes.getString("option.Wraparound"));
        fWrapAround.setSelected((options & WRAP_AROUND) != 0);
        fWrapAround.setName("Wrap Subdirs Checkbox");
        fWrapAround.getAccessibleContext().setAccessibleName(
                MJUtilities.exciseAmpersand(sRes.getString("option.Wraparound")));

        fFindLabel = new MJLabel(sRes.getString("label.Findwhat"));
        fReplaceLabel = new MJLabel(sRes.getString("label.Replacewith"));
        fLookinLabel = new MJLabel(sRes.getString("label.Lookin"));
        
        // Decides whether the replace row is built. Unregistered clients give FIND_REPLACE and a
        // null client gives BAD_FIND_TYPE, and both show the row.
        int findType = sFindDialog.getFindType(sClient);
        
        layoutDialog(findType != FIND);
        
        Frame parentFrame;
        if (client != null) {
            parentFrame = client.getParentFrame();
        } else {
            parentFrame = parent;
        }
        
        addPanelToDialog(parentFrame, findType != FIND);
    }

    /**
     * Rebuilds the whole panel on a FormLayout grid with labels in column 1, fields in column 3
     * and buttons in column 5; odd rows hold controls and even rows are gaps. With the replace
     * row, Find is on row 1, Replace on 3, Look in on 5, and the options and Close on 9; without
     * it, Look in moves to 3 and the options and Close to 7.
     */
    private void layoutDialog( boolean useReplaceRow ) {
        // Clears the earlier layout, so repeated calls from invoke do not stack panels.
        removeAll();
        setLayout(new BorderLayout());
        
        PanelBuilder centerbuilder = new PanelBuilder(new FormLayout("p, 3dlu, 140dlu:grow, 10dlu, p", 
                useReplaceRow ? "p, 4dlu, p, 4dlu, p, 4dlu, p, 10dlu, p" : "p, 4dlu, p, 4dlu, p, 4dlu, p"));

        centerbuilder.setDefaultDialogBorder();

        CellConstraints cc = new CellConstraints();

        centerbuilder.add(fFindLabel, cc.xy(1, 1));
        centerbuilder.add(fText, cc.xy(3, 1));

        // Shifts the look-in, options and Close rows down by two when the replace row is present;
        // for example, Look in moves from row 3 to row 5.
        int replaceOffset = ( useReplaceRow ? 2 : 0 );
        
        centerbuilder.add(fLookinLabel, cc.xy(1, replaceOffset+3));
        centerbuilder.add(fSearchFilter, cc.xy(3, replaceOffset+3));

        centerbuilder.add(fFindButton, cc.xy(5, 1));
        centerbuilder.add(fFindBackButton, cc.xy(5, 3));
        centerbuilder.add(fCloseButton, cc.xy(5, replaceOffset+7));

        if (useReplaceRow) {
            centerbuilder.add(fReplaceLabel, cc.xy(1, 3));
            centerbuilder.add(fReplaceText, cc.xy(3, 3));
            centerbuilder.add(fReplaceButton, cc.xy(5, 5));
            centerbuilder.add(fReplaceAllButton, cc.xy(5, 7));
        }

        PanelBuilder optionsBuilder = new PanelBuilder(new FormLayout("p, 3dlu, p, 3dlu, p", "p"));
        optionsBuilder.getPanel().setName("Options Panel");
        optionsBuilder.add(fMatchCase, cc.xy(1, 1));
        optionsBuilder.add(fWholeWord, cc.xy(3, 1));
        optionsBuilder.add(fWrapAround, cc.xy(5, 1));

        // The options strip spans columns 1 to 3 on the last row, beside Close in column 5.
        centerbuilder.add(optionsBuilder.getPanel(), cc.xywh(1, replaceOffset+7, 3, 1));

        add(centerbuilder.getPanel(), "North");
        setName("Dialog Panel");
    }
    
    /**
     * The title and accessible name follow the mode; in find-only mode the Next button's
     * accessible name is also set again.
     */
    private void setTitle( boolean useReplaceRow ) {
        if ( fMyDialog != null ) {
            if ( useReplaceRow ) {
                fMyDialog.setTitle(MY_NAME);
                fMyDialog.getAccessibleContext().setAccessibleName(MY_NAME);
            } else {
                fFindButton.getAccessibleContext().setAccessibleName(
                        MJUtilities.exciseAmpersand(sRes.getString("button.Next")));
                fMyDialog.setTitle(MY_OTHER_NAME);
                fMyDialog.getAccessibleContext().setAccessibleName(MY_OTHER_NAME);
            }
        }        
    }
    
    /**
     * Makes a new non-modal window around this panel on each call. Keys are bound on the root pane
     * with WHEN_IN_FOCUSED_WINDOW, so they fire whichever control has focus. Before the window is
     * shown, Close is made the default button and focus is requested for Next.
     */
    private void addPanelToDialog(Frame parent, boolean useReplaceRow) {
        fMyDialog = new MJDialog(parent, MY_NAME, false);
        fMyDialog.catchPrematureKeyEvents(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        fMyDialog.setName("MyFindFrame");
        fMyDialog.getAccessibleContext().setAccessibleName(MY_NAME);

        fMyDialog.getContentPane().add(this, "Center");
        fMyDialog.addWindowListener(new WindowEventHandler());
        fMyDialog.addKeyListener(new KeyEventHandler());
        fMyDialog.setResizable(false);

        // Handle key wiring specific to this dialog.
        // Only put the ones that we care about here, and let
        // the others propagate up through the usual hierarchy.
        {
            // Escape on close
            AbstractAction act = new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    closeWindow();
                }
            };

            // Escape closes the window through the same path as the Close button.
            fMyDialog.getRootPane().registerKeyboardAction(act, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

            // F3 for find-forward
            act = new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    doActionStuff(FIND_ACTION);
                }
            };

            fMyDialog.getRootPane().registerKeyboardAction(act, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Shift-F3 for find-back
            act = new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    doActionStuff(FIND_BACK_ACTION);
                }
            };

            fMyDialog.getRootPane().registerKeyboardAction(act, KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_MASK),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            
            // On Macintosh, Command-G and Shift-Command-G repeat the find in either direction,
            // with the platform menu shortcut mask standing in for Command.
            if ( PlatformInfo.isMacintosh() ) {
                int menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                
                // Command-G for find-forward
                act = new AbstractAction() {
                    public void actionPerformed(ActionEvent ae) {
                        doActionStuff(FIND_ACTION);
                    }
                };
                
                fMyDialog.getRootPane().registerKeyboardAction(act, KeyStroke.getKeyStroke(KeyEvent.VK_G,
                                menuShortcutMask),
                        JComponent.WHEN_IN_FOCUSED_WINDOW);
                
                // Shift-Command-G for find-back
                act = new AbstractAction() {
                    public void actionPerformed(ActionEvent ae) {
                        doActionStuff(FIND_BACK_ACTION);
                    }
                };
                
                fMyDialog.getRootPane().registerKeyboardAction(act, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.SHIFT_MASK | menuShortcutMask),
                        JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }
        
        // Without a saved location, the window is centred horizontally on the parent with its
        // middle one third of the way down. For example, a parent at (100, 50) of size 800x600 and
        // a window of 400x200 give x = 100 + 400 - 200 = 300 and y = 50 + 200 - 100 = 150.
        if (fDefaultLocation == null) {
            if (fDefaultSize == null) {
                fMyDialog.pack();
                fWidth = fMyDialog.getSize().width;
                fHeight = fMyDialog.getSize().height;
                fDefaultSize = new Dimension(fWidth, fHeight);
            }
            Rectangle r = parent.getBounds();
            r.x += r.width / 2 - fWidth / 2;
            r.y += r.height / 3 - fHeight / 2;
            fMyDialog.setBounds(r.x, r.y, fWidth, fHeight);
        } else {
            fMyDialog.setBounds(fDefaultLocation.x, fDefaultLocation.y, fWidth, fHeight);
        }

        MyFocusTraversalPolicy newPolicy = new MyFocusTraversalPolicy();
        fMyDialog.setFocusTraversalPolicy(newPolicy);

        // Close is the default button to begin with; enableDisableOnEvent clears the default once
        // the find field holds text, so Enter then reaches KeyEventHandler.
        fCloseButton.setDefaultCapable(true);
        fMyDialog.getRootPane().setDefaultButton(fCloseButton);
        
        // Packing again sizes the window to the finished layout and keeps the location set above.
        fMyDialog.pack();
        
        fFindButton.requestDefaultFocus();

        setTitle( useReplaceRow );
    }

    /**
     * Wraps each look-in string in a LookinItem tagged with the client, then rebuilds the list of
     * an existing panel, at once on the event thread or otherwise through invokeLater. If the
     * client is the current one, its first entry is selected, so when a panel exists the array
     * needs at least one element.
     */
    public static void registerComponent(FindClientInterface client, String[] _lookinItems, final int findType,
            String clientTitle) {
        final LookinItem[] lookinItems = new LookinItem[_lookinItems.length];
        for (int i = 0; i < _lookinItems.length; i++) {
            lookinItems[i] = new LookinItem(_lookinItems[i], client);
        }
        sRegisteredComponents.put(client, new RegisteredComponent(client, lookinItems, findType, clientTitle));
        if (sFindDialog != null && sFindDialog.fSearchFilter != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                sFindDialog.addAllAppropriateSearchFilters();
                if (sClient == client) {
                    sFindDialog.fSearchFilter.setSelectedItem(lookinItems[0]);
                }
            } else {
                // Final copies let the deferred Runnable capture the client and its first entry.
                final FindClientInterface fFindClient = client;
                final LookinItem fLookinItem = lookinItems[0];
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        sFindDialog.addAllAppropriateSearchFilters();
                        if (sClient == fFindClient) {
                            sFindDialog.fSearchFilter.setSelectedItem(fLookinItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Drops the client and refills the look-in list; sClient and the open window are left as they
     * are.
     */
    public static void unregister(FindClientInterface client) {
        sRegisteredComponents.remove(client);
        if (sFindDialog != null) {
            sFindDialog.addAllAppropriateSearchFilters();
        }
    }

    /**
     * Registers under a caller key. If the current client was itself found among the dynamic
     * registrations before this call, the new client becomes current and its entry is selected, so
     * a new dynamic registration takes over the one being searched. fLastLookin is cleared first
     * so that an old entry is not selected again.
     */
    public static void registerDynamicComponent(Object dynamicKey, FindClientInterface client,
            String[] _lookinItems, int findType, String clientTitle) {
        boolean hadDynamicComponent = false;
        if (sFindDialog != null) {
            hadDynamicComponent = sFindDialog.findDynamicComponentKey(sClient) != null ? true : false;
        }

        LookinItem[] lookinItems = new LookinItem[_lookinItems.length];
        for (int i = 0; i < _lookinItems.length; i++) {
            lookinItems[i] = new LookinItem(_lookinItems[i], client);
        }
        sDynamicComponents.put(dynamicKey, new RegisteredComponent(client, lookinItems, findType, clientTitle));

        if (sFindDialog != null) {
            sFindDialog.fLastLookin = null;
            sFindDialog.addAllAppropriateSearchFilters();
            if (hadDynamicComponent) {
                sClient = client;
                sFindDialog.setSearchFilterText(sDynamicComponents.get(dynamicKey).getClientInterface());
            }
        }
    }

    /**
     * Removes the key's registration and refills the look-in list; sClient is not changed.
     */
    public static void unregisterDynamicComponent(Object dynamicKey) {
        sDynamicComponents.remove(dynamicKey);
        if (sFindDialog != null) {
            sFindDialog.addAllAppropriateSearchFilters();
        }
    }

    public void focusGained(FindClientInterface client) {
    }

    /**
     * Remembers the selected look-in entry, then reparents, so the window is rebuilt for the
     * client's frame after docking or undocking.
     */
    public void docked(FindClientInterface client) {
        fLastLookin = (LookinItem) fSearchFilter.getSelectedItem();
        reparent(client);
    }

    public void undocked(FindClientInterface client) {
        fLastLookin = (LookinItem) fSearchFilter.getSelectedItem();
        reparent(client);
    }

    /**
     * Tears down the window only when the closing client is the current one, keeping the panel for
     * reuse; the text and options are saved whichever client closes.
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
     * Keeps only the first line that has text; the call does nothing while no window is open.
     */
    public void setSearchString(String s) {
        s = formatSearchString(s);
        if (sFindDialog != null && fMyDialog != null) {
            fText.setSelectedItem(s);
        }
    }
    
    /**
     * Null once the window has been closed.
     */
    public java.awt.Window getWindow() {
        return fMyDialog;
    }

    public static boolean isReparenting() {
        return sReparenting;
    }
    
    /**
     * Acts only while a window is open: it saves the location, options and text, attaches the
     * listener, and schedules invoke on the event queue so that it runs after the current handler
     * returns. If no option is checked, the saved options are 0 and invoke reads them back from
     * Prefs.
     */
    private void reparent(FindClientInterface client) {
        sReparenting = true;
        if (fMyDialog != null) {
            fDefaultLocation = fMyDialog.getLocation();
        }
        if (fMyDialog != null) {
            // keep the options the user may have changed
            fClientOptions = getOptions();
            fClientSearchString = fText.getCurrentText();

            final FindClientInterface theClient = client;
            if (theClient != null) {
                theClient.addFindParentListener(this);
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    invoke(theClient, fClientSearchString, fClientOptions);
                }
            });
        }
        sReparenting = false;
    }

    /**
     * Gathers the look-in entries of both tables, sorts them by text, refills the combo and
     * selects the previously selected object again. Sorting gives a fixed order, since Hashtable
     * enumeration order is not defined.
     */
    private void addAllAppropriateSearchFilters() {
        fLoadingFilters = true;
        Vector<LookinItem> v = new Vector<LookinItem>();
        LookinItem selIt = (LookinItem) fSearchFilter.getSelectedItem();
        fSearchFilter.removeAllItems();

        Enumeration<FindClientInterface> e = sRegisteredComponents.keys();
        while (e.hasMoreElements()) {
            RegisteredComponent rc = sRegisteredComponents.get(e.nextElement());
            LookinItem[] items = rc.getLookins();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    v.addElement(items[i]);
                }
            }
        }

        Enumeration<Object> dynamicKeys = sDynamicComponents.keys();
        while (dynamicKeys.hasMoreElements()) {
            RegisteredComponent rc = sDynamicComponents.get(dynamicKeys.nextElement());
            LookinItem[] items = rc.getLookins();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    v.addElement(items[i]);
                }
            }
        }

        Vector<LookinItem> l = sortVector(v);
        for (int i = 0; i < l.size(); i++) {
            fSearchFilter.addItem(l.elementAt(i));
        }
        fSearchFilter.setSelectedItem(selIt);
        
        fLoadingFilters = false;
    }

    // Simple in-place exchange sort by display string.
    private Vector<LookinItem> sortVector(Vector<LookinItem> v) {
        for (int i = 0; i < v.size(); i++) {
            for (int j = i + 1; j < v.size(); j++) {
                String jobj = (v.elementAt(j)).toString();
                String iobj = (v.elementAt(i)).toString();
                if (jobj.compareTo(iobj) < 0) {
                    LookinItem tmp = v.elementAt(i);
                    v.setElementAt(v.elementAt(j), i);
                    v.setElementAt(tmp, j);
                }
            }
        }
        return v;
    }

    /**
     * The parent frame comes from the client.
     */
    public static FindDialog invoke(FindClientInterface client, String searchString, int options) {
        return invoke(client, null, searchString, options);
    }
    
    /**
     * Creates the shared panel on the first call; later calls reuse it and rebuild the window when
     * needed. Options 0 means read them from Prefs.
     */
    private static FindDialog invoke(FindClientInterface client, Frame parent, String searchString, int options) {
        if (options == 0) {
            options = FindDialog.readOptions();
        }

        Frame currentFrame = null;
        int currentType = FIND;
        // A window's parent is its owner, so walking up from the panel ends on the frame that owns
        // the current window; the last Frame met is kept.
        if (sClient != null) {
            Component c = sFindDialog.getParent();
            while (c != null) {
                c = c.getParent();
                if (c instanceof Frame) {
                    currentFrame = (Frame) c;
                }
            }

            // The find type is computed for the previous client, before sClient is replaced below.
            currentType = sFindDialog.getFindType(sClient);
        }
        
        FindClientInterface oldClient = sClient;
        sClient = client;

        searchString = formatSearchString(searchString);
        Frame parentFrame;
        if (client != null) {
            parentFrame = client.getParentFrame();
        } else {
            parentFrame = parent;
        }

        // The first call builds the panel; the text is then selected so that it appears in the
        // editor.
        if (sFindDialog == null) {
            if (searchString == null) {
                searchString = "";
            }
            sFindDialog = new FindDialog(client, parentFrame, searchString, options);
            sFindDialog.fText.setSelectedItem(searchString);
        } else {
            // The window is rebuilt when the owner frame differs, no window is open, or the new
            // client's find type differs from the previous one. The old window is disposed only
            // after its replacement exists.
            if (currentFrame != parentFrame || sFindDialog.fMyDialog == null
                    || sFindDialog.getFindType(client) != currentType) {
                MJDialog oldDialog = null;

                if (sFindDialog.fMyDialog != null) {
                    oldDialog = sFindDialog.fMyDialog;
                    sFindDialog.fMyDialog.remove(sFindDialog);
                }
                
                // sClient already holds the new client here, so the layout follows its find type.
                int find = sFindDialog.getFindType(sClient);

                sFindDialog.layoutDialog(find != FIND);
                sFindDialog.addPanelToDialog(parentFrame, find != FIND);
                
                if(sFindDialog.fMyDialog != null && sFindDialog.fMyDialog != oldDialog && oldDialog != null) {
                    // Dispose of the old dialog since we've created a new one
                    oldDialog.dispose();
                }
            } else {
                    // With the same window reused, a different client whose frame is not focused
                    // is brought forward.
                    if (oldClient != sClient && sClient != null && sClient.getParentFrame() != null
                            && !sClient.getParentFrame().isFocused()) {
                        sClient.bringForward();
                    }
            }
            // A null search string leaves whatever the find field already shows.
            if (searchString != null) {
                sFindDialog.fText.setSelectedItem(searchString);
            }
        }
        
        sFindDialog.updateComboboxes();

        // Selects the client's look-in entry when it is registered directly or under a dynamic
        // key; unregistered clients leave the selection alone.
        if (client != null) {
            if (sRegisteredComponents.get(client) != null) {
                sFindDialog.setSearchFilterText(client);
            } else if (sFindDialog.findDynamicComponentKey(client) != null) {
                sFindDialog.setSearchFilterText(sDynamicComponents.get(sFindDialog.findDynamicComponentKey(client)).getClientInterface());
            }
        }

        // A window that is not showing is shown; when PlatformInfo reports that particular VM, the
        // bounds taken before showing are applied again.
        if (!sFindDialog.fMyDialog.isShowing()) {
            Rectangle r = sFindDialog.fMyDialog.getBounds();
            sFindDialog.fMyDialog.show();
            if (PlatformInfo.isBlackdownVM()) {
                sFindDialog.fMyDialog.setBounds(r);
            }
        } else if (sFindDialog.fMyDialog.isVisible() == false) {
            sFindDialog.fMyDialog.setVisible(true);
            sFindDialog.fMyDialog.toFront();
        }

        // Move the find parent listener from the old client to the new one.
        if (oldClient != null) {
            oldClient.removeFindParentListener(sFindDialog);
        }

        if (client != null) {
            client.addFindParentListener(sFindDialog);
        }

        // Focus goes to the find field through invokeLater, after the window has been brought to
        // the front.
        if (!sFindDialog.fMyDialog.hasFocus()) {
            sFindDialog.fMyDialog.toFront();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    sFindDialog.fText.requestFocus();
                }
            });
        }

        return sFindDialog;
    }

    /**
     * The shared instance, or null before the first invoke or construction.
     */
    public static FindDialog getReplaceDialog() {
        return sFindDialog;
    }

    public MJComboBox getSearchFilter() {
        return fSearchFilter;
    }

    /**
     * Drops leading '\n' characters, then cuts at the next '\n'. "\n\nfoo\nbar" gives "foo",
     * "\n\n" gives the empty string, and null stays null; only '\n' is handled, so "foo\r\nbar"
     * gives "foo\r".
     */
    private static String formatSearchString(String s) {
        if (s != null) {
            int i = 0;
            while (i < s.length() && s.charAt(i) == '\n') {
                i++;
            }
            s = s.substring(i);
            
            i = s.indexOf("\n");
            if (i != -1) {
                s = s.substring(0, i);
            }
        }
        return s;
    }

    /**
     * Looks the client up in the fixed table and then under a dynamic key; a non-null client must
     * be found in one of them, because the lookup result is used without a null check. While
     * reparenting, the remembered entry wins; otherwise the client's first entry is selected.
     */
    private void setSearchFilterText(FindClientInterface findClient) {
        LookinItem[] items = null;
        if (findClient != null) {
            Object key = null;
            RegisteredComponent regComp = sRegisteredComponents.get(findClient);
            if (regComp == null) {
                key = findDynamicComponentKey(findClient);
                if (key != null) {
                    regComp = sDynamicComponents.get(key);
                }
            }
            items = regComp.getLookins();
        }
        if (fLastLookin != null && sReparenting) {
            fSearchFilter.getModel().setSelectedItem(fLastLookin);
        } else if (items != null && items.length > 0) {
            fSearchFilter.getModel().setSelectedItem(items[0]);
        }
        enableDisableOnEvent();
    }

    /**
     * Does nothing unless the panel is showing. It writes the options to Prefs on each call, then
     * sets the buttons from the find text: empty text disables them all and makes Close the
     * default, while any text enables the find buttons, and the replace buttons only for
     * FIND_REPLACE.
     */
    private void enableDisableOnEvent() {
        if (!isShowing()) {
            return;
        }
        int type = getFindType(sClient);
        saveOptions();
        if (fText.getCurrentText().equals("")) {
            fFindButton.setEnabled(false);
            fFindBackButton.setEnabled(false);
            fReplaceButton.setEnabled(false);
            fReplaceAllButton.setEnabled(false);
            fMyDialog.getRootPane().setDefaultButton(fCloseButton);
        } else {
            fFindButton.setEnabled(true);
            fFindBackButton.setEnabled(true);
            if (type == FIND_REPLACE) {
                fReplaceButton.setEnabled(true);
                fReplaceAllButton.setEnabled(true);
            }
            fMyDialog.getRootPane().setDefaultButton(null);
        }
        // Wrap around is set again from Prefs, which saveOptions has just written when the
        // checkbox is enabled and labelled as expected.
        if (Prefs.getBooleanPref(FindDialog.PREF_WRAP_AROUND, false) == true) {
            fWrapAround.setSelected(true);
        } else {
            fWrapAround.setSelected(false);
        }
    }

    /**
     * LookIn events count only while the window is visible, the list is not being refilled and the
     * popup is closed; FindWhat events re-evaluate the buttons; ReplaceWith events do nothing.
     */
    private class SearchFilterListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (sFindDialog.fMyDialog != null && sFindDialog.fMyDialog.isVisible() == true
                    && e.getActionCommand().equals("LookIn") && !fLoadingFilters && !fSearchFilter.isPopupVisible()) {
                lookinItemChanged();
            } else if (e.getActionCommand().equals("FindWhat")) {
                enableDisableOnEvent();
            }
        }
    }

    /**
     * Reparents only when the chosen entry belongs to a client other than the current one, so
     * choosing a different entry of the same client changes nothing else.
     */
    private void lookinItemChanged() {
        fLastLookin = (LookinItem) fSearchFilter.getSelectedItem();
        if (fLastLookin != null && sClient != fLastLookin.getClient()) {
            reparent(fLastLookin.getClient());
        }
    }

    /**
     * Reads the live text and options into a FindEvent. The history is updated only when either
     * field differs from what was last sent; for example, after "foo" was sent, typing "bar" puts
     * "bar" at the top of the find history. An empty find text returns before any client call, and
     * every action other than close needs a non-null sClient.
     */
    private void doActionStuff(int actionVal) {
        if (actionVal == CLOSE_ACTION) {
            closeWindow();
        } else {
            boolean didComboBoxChange = false;
            didComboBoxChange = !fSearchString.equals(fText.getCurrentText()) ? true : false;
            if (didComboBoxChange == false) {
                didComboBoxChange = !fReplaceString.equals(fReplaceText.getCurrentText()) ? true : false;
            }
            fSearchString = fText.getCurrentText();
            fReplaceString = fReplaceText.getCurrentText();
            int options = getOptions();
            FindEvent event = new FindEvent(this, fSearchString, fReplaceString, options);
            if (fSearchString.length() == 0 && actionVal != -1) {
                return;
            }
            if (didComboBoxChange)
                updateComboboxes();

            if (actionVal == FIND_ACTION) {
                sClient.findForward(event);
            } else if (actionVal == REPLACE_ACTION) {
                sClient.replace(event);
            } else if (actionVal == REPLACE_ALL_ACTION) {
                sClient.replaceAll(event);
            } else if (actionVal == FIND_BACK_ACTION) {
                sClient.findBack(event);
            }
        }
    }

    /**
     * Each of these actions sends its own code to doActionStuff; clearing SHORT_DESCRIPTION leaves
     * the button without the tooltip text Swing takes from that key.
     */
    private class MyFindAction extends MJAbstractAction {
        public MyFindAction(String name) {
            super(name);
            putValue(SHORT_DESCRIPTION, null);
        }

        public void actionPerformed(ActionEvent evt) {
            doActionStuff(FIND_ACTION);
        }
    }

    private class MyFindBackAction extends MJAbstractAction {
        public MyFindBackAction(String name) {
            super(name);
            putValue(SHORT_DESCRIPTION, null);
        }

        public void actionPerformed(ActionEvent evt) {
            doActionStuff(FIND_BACK_ACTION);
        }
    }
    
    private class MyReplaceAction extends MJAbstractAction {
        public MyReplaceAction(String name) {
            super(name);
            putValue(SHORT_DESCRIPTION, null);
        }

        public void actionPerformed(ActionEvent evt) {
            doActionStuff(REPLACE_ACTION);
        }
    }

    private class MyReplaceAllAction extends MJAbstractAction {
        public MyReplaceAllAction(String name) {
            super(name);
            putValue(SHORT_DESCRIPTION, null);
        }

        public void actionPerformed(ActionEvent evt) {
            doActionStuff(REPLACE_ALL_ACTION);
        }
    }

    private class MyCloseAction extends MJAbstractAction {
        public MyCloseAction(String name) {
            super(name);
            putValue(SHORT_DESCRIPTION, null);
        }

        public void actionPerformed(ActionEvent evt) {
            doActionStuff(CLOSE_ACTION);
        }
    }

    /**
     * Checks the fixed table first and then the dynamic one. An unregistered non-null client
     * counts as FIND_REPLACE, and null gives BAD_FIND_TYPE.
     */
    private int getFindType(FindClientInterface findClient) {
        if (findClient != null) {
            Object key = null;
            RegisteredComponent regComp = sRegisteredComponents.get(findClient);
            if (regComp == null) {
                key = findDynamicComponentKey(findClient);
                if (key != null) {
                    regComp = sDynamicComponents.get(key);
                }
            }
            if (regComp != null) {
                return regComp.getFindType();
            }
            return FIND_REPLACE;
        }
        return BAD_FIND_TYPE;
    }

    /**
     * Scans the dynamic table for the given client by identity and returns the first matching key,
     * or null when there is none.
     */
    private Object findDynamicComponentKey(FindClientInterface client) {
        Object key = null;
        Enumeration<Object> e = sDynamicComponents.keys();
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (client == sDynamicComponents.get(o).getClientInterface()) {
                key = o;
                break;
            }
        }
        return key;
    }

    /**
     * Reads the editor's text rather than the selected item, so typing that has not been confirmed
     * is included.
     */
    private static class MyComboBox extends MJComboBox {
        public MyComboBox(DefaultComboBoxModel cbModel) {
            super(cbModel);
        }

        public String getCurrentText() {
            return ((JTextField) getEditor().getEditorComponent()).getText();
        }

        public void appendText(String str) {
            String cbText = ((JTextField) getEditor().getEditorComponent()).getText();
            cbText = cbText.concat(str);
            ((JTextField) getEditor().getEditorComponent()).setText(cbText);
        }
    }

    /**
     * Pushes the replace text and then the find text to the top of their histories; a non-empty
     * look-in selection that is missing from the list is inserted first, matched by identity.
     */
    private void updateComboboxes() {
        updateCombobox(fReplaceText);
        updateCombobox(fText);
        LookinItem item = (LookinItem) fSearchFilter.getSelectedItem();
        if (item != null && !item.toString().equals("") && findComboBoxObject(fSearchFilter, item) == null) {
            fSearchFilter.insertItemAt(item, 0);
        }
    }

    /**
     * String keys match by item text and LookinItem keys by identity; keys of any other type never
     * match.
     */
    private Object findComboBoxObject(MJComboBox comboBox, Object searchString) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (searchString instanceof String && comboBox.getItemAt(i).toString().equals(searchString)) {
                return comboBox.getItemAt(i);
            } else if (searchString instanceof LookinItem && comboBox.getItemAt(i) == searchString) {
                return comboBox.getItemAt(i);
            }
        }
        return null;
    }

    /**
     * Puts a new ComboItem for the text at index 0, selects it, and removes the older item with
     * the same text. For example, history ["b", "a"] with "a" typed becomes ["a", "b", "a"] and
     * then ["a", "b"]. Empty text leaves the history unchanged.
     */
    private void updateCombobox(MJComboBox comboBox) {
        String newText = "";
        newText = ((MyComboBox) comboBox).getCurrentText();
        if (newText.equals("")) {
            return;
        }

        Object searchObj = findComboBoxObject(comboBox, newText);
        if (searchObj != null) {
            comboBox.insertItemAt(new ComboItem(newText), 0);
            comboBox.setSelectedIndex(0);
            comboBox.removeItem(searchObj);
        } else {
            comboBox.insertItemAt(new ComboItem(newText), 0);
            comboBox.setSelectedIndex(0);
        }

        // Remove empty string object because it appears in space around combobox
        Object emptyStr = findComboBoxObject(comboBox, "");
        // The lookup with "" matches any item whose text is empty, such as the initial replace
        // entry.
        if (emptyStr != null) {
            comboBox.removeItem(emptyStr);
        }

    }

    /**
     * History entry shown by its text; it does not override equals, so removeItem drops only the
     * exact object passed.
     */
    private class ComboItem {
        private String iString;

        public ComboItem(String iString) {
            this.iString = iString;
        }

        public String toString() {
            return iString;
        }
    }

    /**
     * Live text of the find editor, unlike getReplaceText, which returns the last replace string
     * sent.
     */
    public String getText() {
        return fText.getCurrentText();
    }

    public String getReplaceText() {
        return fReplaceString;
    }

    /**
     * Bit mask from the checkboxes: Match case 1, Wrap around 2, Whole word 4. Direction is not
     * part of it, since find-back is a separate client call.
     */
    public int getOptions() {
        fOptions = 0;
        if (fMatchCase.isSelected())
            fOptions += 1;
        if (fWrapAround.isSelected())
            fOptions += 2;
        if (fWholeWord.isSelected())
            fOptions += 4;
        return fOptions;
    }

    /**
     * Match case and whole word are always stored. Wrap around is stored only when its checkbox is
     * enabled and its text equals the label as MJUtilities.exciseAmpersand returns it.
     */
    private void saveOptions() {
        Prefs.setBooleanPref(PREF_MATCH_CASE, fMatchCase.isSelected());
        Prefs.setBooleanPref(PREF_WHOLE_WORD, fWholeWord.isSelected());
        if (fWrapAround.isEnabled() && fWrapAround.getText().equals(MJUtilities.exciseAmpersand(sRes.getString("option.Wraparound")))) {
            Prefs.setBooleanPref(PREF_WRAP_AROUND, fWrapAround.isSelected());
        }
    }

    /**
     * Rebuilds the same mask from Prefs, with each absent key read as false; all three set gives 1
     * + 4 + 2 = 7.
     */
    private static int readOptions() {
        int options = 0;
        if (Prefs.getBooleanPref(PREF_MATCH_CASE, false)) {
            options += 1;
        }
        if (Prefs.getBooleanPref(PREF_WHOLE_WORD, false)) {
            options += 4;
        }
        if (Prefs.getBooleanPref(PREF_WRAP_AROUND, false)) {
            options += 2;
        }
        return options;
    }

    /** The shared dialog, null before the first one is made. */
    static FindDialog getInstance() {
        return sFindDialog;
    }

    /** Closes the dialog's window, as its Close button does. */
    void close() {
        // closeWindow reads fMyDialog without a null check, so the call is skipped when no window
        // is open.
        if (fMyDialog != null) {
            closeWindow();
        }
    }

    /**
     * Runs the find panel's action on the client the dialog is attached to, with the dialog's
     * current find and replace text and options; an empty find text runs nothing.
     */
    static void runWithCurrentSettings(FindRunnable runnable) {
        // The instance must exist, since its fields are read directly. It uses the live replace
        // text rather than fReplaceString and leaves the histories untouched.
        FindDialog instance = getInstance();
        FindEvent event = new FindEvent(instance, instance.getText(), instance.fReplaceText.getCurrentText(),
                                        instance.getOptions());
        if (event.getFindString().length() > 0 && sClient != null) {
            runnable.run(sClient, event);
        }
    }

    /**
     * Saves the options, detaches from the client and clears sClient, so the next invoke starts as
     * if no client had been set. It records the location, then disposes of the window while
     * keeping the panel; fMyDialog must be non-null.
     */
    private void closeWindow() {
        saveOptions();
        if (sClient != null) {
            sClient.removeFindParentListener(this);
            sClient = null;
        }
        fDefaultLocation = fMyDialog.getLocation();
        // Detach this panel from the dialog before disposing of it.
        fMyDialog.remove(sFindDialog);
        fMyDialog.dispose();
        fMyDialog = null;
        fLastLookin = null;
    }

    /**
     * Controls events coming from the window. 'x' to close.
     */
    class WindowEventHandler extends WindowAdapter {
        /**
         * The window's close box takes the same path as Close and Escape.
         */
        public void windowClosing(WindowEvent e) {
            closeWindow();
        }
    }

    /**
     * Enter runs a forward find from either editor or the window, so Enter in the replace field
     * also finds rather than replaces.
     */
    class KeyEventHandler extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                doActionStuff(FIND_ACTION);
            }
        }
    }

    /**
     * Re-evaluates the buttons and saves the options on each caret move in the find editor.
     */
    private class MyCaretListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            enableDisableOnEvent();
        }
    }

    /**
     * Registration record pairing a client with its look-in entries, find type and title; the
     * fields are set only in the constructor.
     */
    private static class RegisteredComponent {
        private LookinItem[] fLookins;

        private int fFindType;

        private String fClientTitle;

        private FindClientInterface fClient;

        RegisteredComponent(FindClientInterface client, LookinItem[] lookins, int findType, String clientTitle) {
            fClient = client;
            fLookins = lookins;
            fFindType = findType;
            fClientTitle = clientTitle;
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
     * Look-in entry that shows its text and knows its client; entries are compared by identity, so
     * two clients with the same text stay separate.
     */
    public static class LookinItem {
        private String iItem;

        private FindClientInterface iClient;

        public LookinItem(String item, FindClientInterface client) {
            iItem = item;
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
     * Fixed tab cycle: find, replace (in replace mode), look in, the three checkboxes, Next,
     * Previous, Replace, Replace All, Close, then back to find. A disabled button hands focus on
     * to Close. The combo editors are recognised through their parent, which is the combo itself.
     */
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {

        public Component getComponentAfter(Container a, Component aComponent) {
            int type = getFindType(sClient);
            boolean isReplaceDialog = (type == FIND_REPLACE ? true : false);

            Component result = null;

            // For example, in find-only mode, Tab from the find editor skips the hidden replace
            // field and goes to Look in.
            if ((aComponent.getParent() != null) && (aComponent.getParent() == fText))
                if (isReplaceDialog)
                    result = fReplaceText;
                else
                    result = fSearchFilter;
            else if ((aComponent.getParent() != null) && (aComponent.getParent() == fReplaceText))
                result = fSearchFilter;
            else if (aComponent == fSearchFilter)
                result = fMatchCase;
            else if (aComponent == fMatchCase)
                result = fWholeWord;
            else if (aComponent == fWholeWord)
                result = fWrapAround;
            else if (aComponent == fWrapAround) {
                if (fFindButton.isEnabled())
                    result = fFindButton;
                else
                    result = fCloseButton;
            } else if (aComponent == fFindButton) {
                if (fFindBackButton.isEnabled())
                    result = fFindBackButton;
                else
                    result = fCloseButton;
            } else if (aComponent == fFindBackButton) {
                if (isReplaceDialog) {
                    if (fReplaceButton.isEnabled())
                        result = fReplaceButton;
                    else
                        result = fCloseButton;
                } else
                    result = fCloseButton;
            } else if (aComponent == fReplaceButton) {
                if (fReplaceAllButton.isEnabled())
                    result = fReplaceAllButton;
                else
                    result = fCloseButton;
            } else if (aComponent == fReplaceAllButton)
                result = fCloseButton;
            else if (aComponent == fCloseButton)
                result = fText;
            else
                result = fText;

            return result;
        }

        /**
         * Reverse of the cycle above; a disabled button falls back to the Wrap around checkbox.
         * For example, with empty find text, Shift-Tab from Close lands on Wrap around, because
         * Previous is disabled.
         */
        public Component getComponentBefore(Container a, Component aComponent) {
            int type = getFindType(sClient);

            boolean isReplaceDialog = (type == FIND_REPLACE ? true : false);

            Component result = null;

            if ((aComponent.getParent() != null) && (aComponent.getParent() == fText))
                result = fCloseButton;
            else if ((aComponent.getParent() != null) && (aComponent.getParent() == fReplaceText))
                result = fText;
            else if (aComponent == fSearchFilter) {
                if (isReplaceDialog)
                    result = fReplaceText;
                else
                    result = fText;
            } else if (aComponent == fMatchCase) {
                result = fSearchFilter;
            } else if (aComponent == fWholeWord) {
                result = fMatchCase;
            } else if (aComponent == fWrapAround) {
                result = fWholeWord;
            } else if (aComponent == fFindButton) {
                result = fWrapAround;
            } else if (aComponent == fFindBackButton) {
                if (fFindButton.isEnabled())
                    result = fFindButton;
                else
                    result = fWrapAround;
            } else if (aComponent == fReplaceButton) {
                if (fFindBackButton.isEnabled())
                    result = fFindBackButton;
                else
                    result = fWrapAround;
            } else if (aComponent == fReplaceAllButton) {
                if (fReplaceButton.isEnabled())
                    result = fReplaceButton;
                else
                result = fWrapAround;
            } else if (aComponent == fCloseButton) {
                // Enabled buttons step back from Close to Replace All in replace mode, or to
                // Previous in find-only mode.
                if (fFindBackButton.isEnabled()) {
                    if (isReplaceDialog)
                        result = fReplaceAllButton;
                    else
                        result = fFindBackButton;
                } else
                    result = fWrapAround;
            } else {
                result = fText;
            }
            return result;
        }

        /**
         * The cycle starts on the find field and ends on Close.
         */
        public Component getDefaultComponent(Container a) {
            return fText;
        }

        public Component getLastComponent(Container a) {
            return fCloseButton;
        }

        public Component getFirstComponent(Container a) {
            return fText;
        }
    }
}
