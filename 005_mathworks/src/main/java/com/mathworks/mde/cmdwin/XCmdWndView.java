/*
 * Provides the single text view of the command window. It is a JTextArea over the shared
 * CmdWinDocument that routes keys through bindings loaded from XML resources into CmdWinEditorKit
 * actions, and sends the current command whenever inserted text ends in a newline. The one
 * instance is built during class initialization; its constructor wires the UI, document, XCaret,
 * drag and drop, preference and font listeners, and inserts the first prompt. Menus, the popup
 * menu and the scroll pane are created lazily and held in static fields. Find, incremental search,
 * clipboard, printing and status text delegate to the document, caret and desktop, while
 * updateEnablement keeps the edit actions in step with the selection.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MMouseEvent;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.incSearch.IncSearchInterface;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.TextPrintable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.EventListener;
import java.util.List;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

/******************************************************************************
 * XCmdWndView implements view and controller MVC idiom
 * XCmdWndView is a text component and accepts command line commands, uses the
 * CmdwinEditorKit and CmdWinDocument.
 *
 *****************************************************************************/
public class XCmdWndView
    extends
        JTextArea
    implements
        Autoscroll,
        FindClientInterface,
        IncSearchInterface,
        MLExecutionListener
{


    /**
     * Loaded during class initialization. It is declared before sXCmdWndView, so it is ready when
     * the singleton is built. It supplies menu labels, status messages and dialog titles.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    /**
     * Set in the constructor from CmdWinDocument.getInstance(). The static helpers and the inner
     * listener classes read it directly rather than calling getDocument().
     */
    private static CmdWinDocument sCWDoc; // this will be set singly

    // will be set to one single instance of the CmdWin kit
    private CmdWinEditorKit fCWKit;
    /**
     * Assigned only through setStatusBar. setOverwriteMode dereferences it, so the status bar must
     * be set before overwrite mode is ever toggled.
     */
    private CmdWinStatusBar fCWStatus;

    // error color is set directly from Preferences, whose value
    // is initalized here
    private static Color sErrorColor = Color.red ;
    /**
     * Text colour read from the preferences at class load. setCWFgColor refreshes it when
     * ColorsText changes and also uses it as the caret colour.
     */
    private static Color sFgColor = ColorPrefs.getTextColor();

    /**
     * Mirrors the desktop antialiasing preference. initPrefs sets it and CmdWinFontListener
     * updates it. paint reads it on every repaint to decide whether text antialiasing is switched
     * on.
     */
    private static boolean sIsAntialiased;

    //Menu population variables.
    private static MJMenu	sCWEditMenu;
    /**
     * Built once by getFileMenu. Building it also creates sCWNewMenu and the three null merge
     * actions that loadKeyBindings later adds to or removes from the menus.
     */
    private static MJMenu	sCWFileMenu;
    private static MJMenu	sCWNewMenu;

    /**
     * These null actions carry the CLOSE, NEW_MFILE and SAVE_WORKSPACE merge tags with an
     * accelerator of DTChildAction.NULL_VALUE. The matching JMenuItem fields hold the installed
     * items, or stay null if never added.
     */
    private static DTChildAction sCloseWindowNullAction;
    private static JMenuItem sNullCloseMenuItem;

    private static DTChildAction sNewWindowNullAction;
    private static JMenuItem sNullNewMenuItem;

    private static DTChildAction sSaveWSNullAction;
    private static JMenuItem sNullSaveWSMenuItem;

    //ActionMap variables.
    private static ActionMap sActionMap;
    /**
     * Each of these actions is null until the menu that fetches it has been built. makeTheEditMenu
     * sets Cut, Copy, Paste, Undo, Redo and Find. makeTheFileMenu sets Print, Print Selection and
     * Page Setup. createPopupMenu sets the three selection actions.
     */
    private static Action	sCutAction;
    private static Action	sCopyAction;
    private static Action	sPasteAction;
    private static Action	sUndoAction;
    private static Action	sRedoAction;
    private static Action   sEvalSelAction;
    private static Action   sHelpSelAction;
    private static Action   sOpenSelAction;
    private static Action	sPrintAction;
    private static Action	sPageSetupAction;
    private static Action	sPrintSelAction;
    private static Action	sFindAction;

    /**
     * The shared XCaret. The constructor also passes it to the drag gesture recognizer as both of
     * that recognizer's forwarding listeners.
     */
    private XCaret fXCaret; // this will be set singly

    /**
     * A value of -1 means no home position is set. Otherwise getPreferredSize pads the height so
     * that this y coordinate can stay at the top of the viewport until the text grows past it.
     */
    private int fHomeYPos = -1; // home position of this view

    private MJPopupMenu fPopupMenu;

    /**
     * fDropTargetListener and fDragGestureListener hold the same CWDragDropImpl object. The
     * constructor casts it to each interface in turn.
     */
    private DropTargetListener fDropTargetListener = null;
    private DragGestureListener fDragGestureListener = null;
    private DragSource fDragSource = null;
    private CWMWMouseDragGestureRecognizer fDragRecognizer;
    private MyDropTarget fDropTarget;
    /**
     * Its overridden row-height and column-width methods read fRowHeight and fColWidth at call
     * time. Because of that, it follows font changes without being rebuilt.
     */
    private AutoScroller fAutoscroller;
    private FindParentListener fFindListener;
    /**
     * The last string and options taken from a FindEvent. invokeFindDialog also passes
     * fFindOptions to the Find dialog so the dialog opens with the previous options.
     */
    private String fFindString = "";
    private int fFindOptions = 0;
    /**
     * While this is true, findForward clears any existing selection before searching and restores
     * it if nothing matches. Both find methods reset it to false after every search.
     */
    private boolean fFirstFind = false;
    private FindDialog fFindDialog;

    private IncSearch fIncSearch;
    private IncSearchData fIncSearchData;
    /**
     * startIncSearch does nothing while this is null. An observer must therefore be added through
     * addIncSearchObserver before incremental search can begin.
     */
    private Observer fIncSearchObserver = null;
    private boolean fIsIncSearch = false;
    /**
     * Selection bounds recorded after the last call to find(). They give the match start and
     * length reported in IncSearchData.
     */
    private int fLastFindBegin;
    private int fLastFindEnd;
    private boolean fUseFindLoc = false;
    /**
     * Caret offset saved by startIncSearch. clearSearch moves the caret back to this offset.
     */
    private int fPosBeforeInc;

    /**
     * Widths in pixels of the empty border set in the constructor: 4 pixels on the top, left and
     * right, and none at the bottom.
     */
    static final int TOPBORDER = 4;
    static final int LEFTBORDER = 4;
    static final int BOTBORDER = 0;
    static final int RIGHTBORDER = 4;

    /**
     * Created lazily by getScrollPane. home, scrollToCaretLater and scrollToOffset assert it
     * exists. setCWFont and setWrap skip their layout steps while it is still null, as happens
     * during construction.
     */
    private static MJScrollPane sScrollPane = null;

    private static int sProgressTrue = 0;

    private static CmdWinSyntaxUI sOurUI; // our UI object
    /**
     * False means insert mode. setOverwriteMode changes it and updates the status bar label at the
     * same time.
     */
    private static boolean sOverwriteMode = false; // insert mode

    // Accessible name and page setup title
    private static String sTheHeader = "Command Window";

    static final String sPrintingTitle = "MATLAB Command Window";

    /**
     * Records the last value passed to enableInputMethods so other classes can query it through
     * getInputMethodsEnabled.
     */
    private boolean fInputMethodsEnabled = true;

    /** Height in pixels of a row of text. */
    private int fRowHeight = -1;

    /** Width in pixels of a column of text. */
    private int fColWidth =  -1;

    private static boolean sTesting = false; // used for testing only

    /*
     * Set when a hyperlink has put a status message up, so that the
     * status field can be cleared again once the link no longer sets one.
     */
    private static boolean sHasLinkStatus = false;

    /**
     * Built during class initialization. It is declared after every static field that has an
     * initializer, so those fields already hold their values when the constructor runs. Declaring
     * it earlier would let the later initializers overwrite what the constructor sets, such as
     * sCWDoc's neighbours.
     */
    private static final XCmdWndView sXCmdWndView
        = new XCmdWndView();

    /**************************************************************************
     * private constructor XCmdWndView().
     *************************************************************************/
    private XCmdWndView()
    {
        super();

        // sOurUI is assigned first. The setUI override always installs sOurUI whatever it is
        // passed, so this call, and any later look-and-feel update, leaves the syntax UI in place.
        sOurUI = new CmdWinSyntaxUI();
        this.setUI(sOurUI);

        this.setBorder(BorderFactory.createEmptyBorder(TOPBORDER,
                                      LEFTBORDER,
                                      BOTBORDER,
                                      RIGHTBORDER));

        // The view shows the shared document, which must exist before insertPrompt is called
        // further down.
        sCWDoc = CmdWinDocument.getInstance();
        this.setDocument(sCWDoc);

        // fDragRecognizer is still null here, so the override's forwarding step is skipped. The
        // recognizer receives the caret through its own constructor instead.
        fXCaret = XCaret.getInstance();
        this.setCaret(fXCaret);

        // CWDragDropImpl supplies the drop listener, and the same object is cast below to the drag
        // gesture listener. MyDropTarget attaches the drop target to this view.
        fDropTargetListener = CWDragDropImpl.getInstance(this);
        fDropTarget = new MyDropTarget(this, fDropTargetListener);

        fDragSource = new DragSource();
        fDragGestureListener = (DragGestureListener) fDropTargetListener;

        fDragRecognizer = new CWMWMouseDragGestureRecognizer(fDragSource,
                                        this,
                                        DnDConstants.ACTION_COPY_OR_MOVE,
                                        fDragGestureListener,
                                        this.fXCaret,
                                        this.fXCaret);

        // Both row height and column width stay -1 until initPrefs sets the font a few steps
        // later.
        fAutoscroller = new AutoScroller(this){
            public int getAutoscrollRowHeight(){
                return fRowHeight;
            }
            public int getAutoscrollColumnWidth(){
                return fColWidth;
            }
        };

        // Keeps a caret that is not an XCaret out of the prompt, and refreshes the edit actions
        // after every caret move.
        this.addCaretListener(new CWCaretListener());

        try {
            // Puts the first prompt at offset 0 of the document. A BadLocationException is only
            // logged and construction continues.
            sCWDoc.insertPrompt(0);
        } catch (BadLocationException e) {Log.logException(e);}

        // Applies font, wrap, tab size, session size and colours. Because the scroll pane does not
        // exist yet, the font and wrap steps skip their relayout.
        initPrefs();
        (new TokenMatcher(this, CmdWinDocument.getInstance())).setEnabled(true);
        // Adds the one-shot key listener and the document listener that checks the event dispatch
        // thread.
        miniInit();

        // Install an AppearanceFocusListener to listen for focus gained/lost
        // and to act appropriately when either occurs.
        final AppearanceFocusDispatcher d = new AppearanceFocusDispatcher();
        // The dispatcher translates plain focus events into appearance focus events.
        // MyAppearanceFocusListener then switches between active and inactive selection colours.
        d.addAppearanceFocusListener(new MyAppearanceFocusListener());
        this.addFocusListener(d);

        setName("cw_view");
        getAccessibleContext().setAccessibleName(sTheHeader);
        // Always give ourselves the initial focus
        requestFocus();
    }

    /**
     * Used by showPopup to test whether a popup click lies inside the current selection.
     */
    CWMWMouseDragGestureRecognizer getRecognizer(){
        return fDragRecognizer;
    }

    protected void processEvent(AWTEvent e) {
        super.processEvent(e);
    }

     /**************************************************************************
      * <b>autoscroll</b> Delegates to the AutoScroller.
      *************************************************************************/
    public void autoscroll(Point cursorLoc){
        fAutoscroller.autoscroll(cursorLoc);
    }

    public Insets getAutoscrollInsets(){
        return fAutoscroller.getAutoscrollInsets();
    }


    /**************************************************************************
     * <b>createActionMap</b> - fills the action map using the editor kit's
     * getActionByName() call
     *************************************************************************/
    private void createActionMap()
    {
        // Called at the end of every loadKeyBindings call. It stores the component's action map in
        // sActionMap and binds each action name used by the key-binding input map to the editor
        // kit action of the same name. An input-map entry resolves to an action only if its name
        // is put here or is present in a parent map.
        sActionMap = getActionMap();

        ActionMap am = sActionMap;

        am.put(DefaultEditorKit.insertBreakAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.insertBreakAction));
        am.put(DefaultEditorKit.insertTabAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.insertTabAction));
        am.put(DefaultEditorKit.deletePrevCharAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.deletePrevCharAction));
        am.put("delete_next_char",
           CmdWinEditorKit.getActionByName("delete_next_char"));
        am.put(DefaultEditorKit.beginLineAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.beginLineAction));
        am.put("insert-toggle",
           CmdWinEditorKit.getActionByName("insert-toggle"));
        am.put(DefaultEditorKit.backwardAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.backwardAction));
        am.put(DefaultEditorKit.selectionBackwardAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.selectionBackwardAction));
        am.put("next-history-item",
           CmdWinEditorKit.getActionByName("next-history-item"));
        am.put("previous-history-item",
           CmdWinEditorKit.getActionByName("previous-history-item"));
        am.put(DefaultEditorKit.beginLineAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.beginLineAction));
        am.put(DefaultEditorKit.selectionBeginLineAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.selectionBeginLineAction));
        am.put(DefaultEditorKit.endLineAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.endLineAction));
        am.put(DefaultEditorKit.selectionEndLineAction,
           CmdWinEditorKit.getActionByName(DefaultEditorKit.selectionEndLineAction));
        am.put("escape-action",
           CmdWinEditorKit.getActionByName("escape-action"));
        am.put("ctrlc-action",
           CmdWinEditorKit.getActionByName("ctrlc-action"));
        am.put("Copy",
           CmdWinEditorKit.getActionByName("Copy"));
        am.put("open-selection",
           CmdWinEditorKit.getActionByName("open-selection"));
        am.put("kill-cut",
           CmdWinEditorKit.getActionByName("kill-cut"));
        am.put("Cut",
           CmdWinEditorKit.getActionByName("Cut"));
        am.put("Paste",
           CmdWinEditorKit.getActionByName("Paste"));
        am.put("page-up",
           CmdWinEditorKit.getActionByName("page-up"));
        am.put("page-down",
           CmdWinEditorKit.getActionByName("page-down"));
        am.put("caret-begin",
           CmdWinEditorKit.getActionByName("caret-begin"));
        am.put("caret-end",
           CmdWinEditorKit.getActionByName("caret-end"));
        am.put("break-interrupt",
           CmdWinEditorKit.getActionByName("break-interrupt"));
        am.put("print",
           CmdWinEditorKit.getActionByName("print"));
        am.put("drop-line",
           CmdWinEditorKit.getActionByName("drop-line"));
        am.put("Find...",
           CmdWinEditorKit.getActionByName("Find..."));
        am.put("incr-search-forward",
           CmdWinEditorKit.getActionByName("incr-search-forward"));
        am.put("incr-search-backward",
           CmdWinEditorKit.getActionByName("incr-search-backward"));
        am.put("next-history-item-key",
           CmdWinEditorKit.getActionByName("next-history-item-key"));
        am.put("previous-history-item-key",
           CmdWinEditorKit.getActionByName("previous-history-item-key"));
        am.put("ctrl-enter",
           CmdWinEditorKit.getActionByName("ctrl-enter"));
        am.put("no-action",
           CmdWinEditorKit.getActionByName("no-action"));
        am.put("select-word",
           CmdWinEditorKit.getActionByName("select-word"));
        am.put("evaluate-selection",
           CmdWinEditorKit.getActionByName("evaluate-selection"));
        am.put("caret-end-word",
           CmdWinEditorKit.getActionByName("caret-end-word"));
        am.put("caret-next-word",
           CmdWinEditorKit.getActionByName("caret-next-word"));
        am.put("caret-previous-word",
           CmdWinEditorKit.getActionByName("caret-previous-word"));
        am.put("selection-next-word",
           CmdWinEditorKit.getActionByName("selection-next-word"));
        am.put("selection-previous-word",
           CmdWinEditorKit.getActionByName("selection-previous-word"));
        am.put("clear-window",
           CmdWinEditorKit.getActionByName("clear-window"));
        am.put("overwrite",
           CmdWinEditorKit.getActionByName("overwrite"));
        am.put("caret-forward",
           CmdWinEditorKit.getActionByName("caret-forward"));
        am.put("caret-backward",
           CmdWinEditorKit.getActionByName("caret-backward"));
    }

    /**************************************************************************
     * <b>createPopupMenu()</b> - returns an MJPopupMenu initialized
     * with the editor kit's getActionByName() action
     *************************************************************************/
    public MJPopupMenu createPopupMenu()
    {
        // This method reads sCutAction, sCopyAction and sPasteAction, so it must run after
        // makeTheEditMenu has set them; it is called from there. It also sets the three selection
        // actions, after which updateEnablement starts toggling them.
        MJPopupMenu pop = new MJPopupMenu();
        pop.setName("cw_popupMenu");
        MJMenuItem pmi;

        sEvalSelAction = CmdWinEditorKit.getActionByName("evaluate-selection");
        pmi = new MJMenuItem(sEvalSelAction);
        pmi.setText(sRes.getString("action.eval_selection"));
        pmi.setName("cw_evalPopupItem");
        pop.add(pmi);
        sOpenSelAction = CmdWinEditorKit.getActionByName("open-selection");
        pmi = new MJMenuItem(sOpenSelAction);
        pmi.setText(sRes.getString("action.open_selection"));
        pmi.setName("cw_openSelPopupItem");
        pop.add(pmi);
        sHelpSelAction = CmdWinEditorKit.getActionByName("help-on-selection");
        pmi = new MJMenuItem(sHelpSelAction);
        pmi.setText(sRes.getString("action.help_selection"));
        pmi.setName("cw_helpPopupItem");
        pop.add(pmi);

        pop.addSeparator();

        Action cutAction = sCutAction;
        pop.add(cutAction);

        Action copyAction = sCopyAction;
        pop.add(copyAction);

        Action pasteAction = sPasteAction;
        pop.add(pasteAction);

        pop.addSeparator();

        // The Clear Command Window item is created fresh here and is not kept, so updateEnablement
        // never changes its enabled state.
        pmi = new MJMenuItem(CmdWinEditorKit.getActionByName("clear-window"));
        pmi.setText(sRes.getString("action.ClearCommandWindow"));
        pop.add(pmi);

        return pop;
    }

    /*************************************************************************
     * Lays out the scroll pane's viewport directly, then scrolls to the
     * caret.
     *************************************************************************/
    private void doScrollPaneLayout()
    {
        // invalidate marks the view for relayout and the viewport's doLayout resizes it at once.
        // The preferred size, including any home padding, therefore takes effect before the
        // deferred scroll to the caret.
        final JViewport vp = sScrollPane.getViewport();
        invalidate();
        vp.doLayout();
        scrollToCaretLater();
    }

    public void enableInputMethods(boolean enable)
    {
        // The flag is recorded before delegating to the superclass.
        fInputMethodsEnabled = enable;
        super.enableInputMethods(enable);
    }

    DragSource getDragSource()
    {
        return fDragSource;
    }

    static Color getErrorColor()
    {
        return sErrorColor;
    }

    static Color getFgColor()
    {
        return sFgColor;
    }

    boolean getInputMethodsEnabled()
    {
        return fInputMethodsEnabled;
    }

    /**************************************************************************
     * Sets the cursor over a hyperlink and shows or clears its status text.
     *************************************************************************/
    static void setLinkCursor(final Cursor c, String statusText)
    {
        // The method is static, so the cursor is always applied to the singleton view.
        sXCmdWndView.setCursor(c);

        /*
         * An empty status message resets the status bar, but only if a
         * hyperlink status message was set before.
         */
        if (statusText.length() == 0 || statusText.equals("")) {
            // The clearing step only runs if a link set the current message. Moving off a link
            // then clears just that message and leaves any other status text alone.
            if (sHasLinkStatus) {
                sHasLinkStatus = false;
                statusText = null;
                setStatusText(statusText);
            }
            return;
        }

        // Show a generic message instead of 'error:' link text.
        if (statusText != null && statusText.startsWith("error:")) {
            // Link text starting with "error:" is replaced by the error.statusmsg resource string
            // before it is shown.
            statusText = sRes.getString("error.statusmsg");
        }
        setStatusText(statusText);
        // Recorded so that the next empty status text knows a link message must be cleared.
        sHasLinkStatus = true;
    }

    /**********************************************************************
     * This must be handled differently depending on whether
     * CmdWin is undocked or docked.
     **********************************************************************/
    private static void setStatusText(final String text)
    {
        // When docked, the desktop's status bar shows the text; when undocked, the command
        // window's own status bar does. A null text is passed here to clear the message.
        if (MLDesktop.getInstance().isClientDocked(CmdWin.getInstance())) {
            MLDesktop.getInstance().setStatusText(text);
        } else {
            CmdWin.getStatusBar().setText(text);
        }
    }

     /**************************************************************************
     * <b>getScrollPane() </b>Returns the scroll pane, creating it on first use.
     *************************************************************************/
    MJScrollPane getScrollPane()
    {
        // Built once. anchorToBottom is applied on creation. The viewport's component listener
        // reports the row and column counts to CmdWinMLIF whenever the viewport is shown or
        // resized.
        if (sScrollPane == null) {
            sScrollPane = new MJScrollPane(this);
            sScrollPane.setName("cw_ScrollPane");
            sScrollPane.getViewport().addComponentListener(new CWComponentListener());
            sScrollPane.anchorToBottom();
        }
        return sScrollPane;
    }

     /**************************************************************************
     * <b>home() </b>Scrolls the prompt line to the top of the view and records
     * it as the home position. While a home position is set, the preferred
     * height is padded so that the text stays in place.
     *************************************************************************/
     void home()
     {
         // Requires the scroll pane, so it may only run after getScrollPane. The pixel rectangle
         // of the prompt offset supplies the home y. A failed modelToView is logged and leaves
         // home unchanged.
         Assert._assert(sScrollPane != null, "No scroll pane for command win");

         Rectangle r = null;
         try{
            r = this.modelToView(sCWDoc.getPromptOffset());
         }
         catch (Exception e)
         {
            Log.logException(e);
            return;
         }

         // Home is set before the view position so that getPreferredSize pads the view tall enough
         // to scroll the prompt to the top. For example, a prompt at y=300 with a 200-pixel
         // viewport pads the height to 500.
         setHome(r.y);
         sScrollPane.getViewport().setViewPosition(new Point(0,r.y));
         doScrollPaneLayout();
     }



    /**************************************************************************
     * <b>initPrefs</b>
     *  Attach listeners.
     *************************************************************************/
    private void initPrefs()
    {
        // One CWPrefsListener serves the four command-window keys and the four colour keys below;
        // its prefChanged method dispatches on the key name.
        CWPrefsListener prefsListener = new CWPrefsListener();
        Prefs.addListener(prefsListener, "CommandWindowKeyBindingScheme");
        Prefs.addListener(prefsListener, "CommandWindowWrapLines");
        Prefs.addListener(prefsListener, "CommandWindowSpacesPerTab");
        Prefs.addListener(prefsListener, "CommandWindowMinSessionSize");

        // The same listener object receives both font changes and antialiasing changes.
        CmdWinFontListener fontListener = new CmdWinFontListener();
        FontPrefs.addFontListener("Command Window", fontListener);
        AntialiasedFontPrefs.addAAListener(fontListener);

        ColorPrefs.addColorListener("ColorsText", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        ColorPrefs.addColorListener("Colors_M_", prefsListener);
        ColorPrefs.addColorListener("Colors_HTML_", prefsListener);

        // Finish fonts
        final Font fCurFont = FontPrefs.getFontForComponent("Command Window");
        // setCWFont computes fRowHeight and fColWidth. The autoscroller, the row and column counts
        // and the scroll guards all divide by or compare against these values.
        setCWFont(fCurFont);

        setWrapStyleWord(true);
        setWrap();
        setTabSizePref();
        setMaxLines();

        // Finish colors
        setCWBgColor();
        setCWFgColor();

        // Read last, after the font and colours have been applied.
        sIsAntialiased = AntialiasedFontPrefs.isDesktopFontAntialiased();
    }

    static boolean isWindowsKeybindingsSet()
    {
        return getKeyBindingSet() == 1;
    }

    static boolean isEmacsKeybindingsSet()
    {
        return getKeyBindingSet() == 0;
    }

    private void miniInit()
    {
        // The first key press marks the document as user-initialized. The listener then removes
        // itself, so later presses skip this work.
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                sCWDoc.setUserInitialized();

                // Only the first key press is of interest.
                XCmdWndView.this.removeKeyListener(this);
            }
        });

        // Warn when the document is changed off the event dispatch thread.
        sCWDoc.addDocumentListener(new DocumentListener() {
            // When a document change arrives off the event dispatch thread, this beeps, logs and
            // prints a stack trace. The change itself is not blocked.
            public void testIfDispatchThread() {
                if (!EventQueue.isDispatchThread()) {
                    Toolkit.getDefaultToolkit().beep();
                    Log.log("Event in command window doc NOT on Event thread\n");
                    Throwable t = new Throwable("Stack Trace: ");
                    t.fillInStackTrace();
                    t.printStackTrace();
                }
            }
            public void insertUpdate(DocumentEvent e)      {testIfDispatchThread();}
            public void removeUpdate(DocumentEvent e)      {testIfDispatchThread();}
            public void changedUpdate(DocumentEvent e)     {testIfDispatchThread();}
        });
    }

    /**************************************************************************
     * <b>getInstance() </b> returns the single instance of this view.
     *
     *************************************************************************/
    static XCmdWndView  getInstance()
    {
        return sXCmdWndView;
    }

    /**
     * The helpers above treat scheme 1 as Windows and scheme 0 as Emacs. Any other value takes the
     * last branch of loadKeyBindings.
     */
    static int getKeyBindingSet()
    {
        return KeyboardPrefs.getCmdWinKeybindingScheme();
    }

    private void loadKeyBindings()
    {
        // Chooses a key-binding XML resource by scheme and platform, adjusts the File menu null
        // merge items to match, then builds a fresh input map. It runs from setEditorKit and
        // whenever the key-binding preference changes. Each branch calls getFileMenu before
        // touching sCWNewMenu, because building the file menu is what creates sCWNewMenu and the
        // null actions.
        final MInputMap map = new MInputMap();
        final InputStream bindings;

        // Windows scheme: removes any installed null merge items and resets the menu bar only if
        // something was actually removed.
        if (getKeyBindingSet() == 1) {
            bindings = getClass().getResourceAsStream("resources/WindowsKeybindings.xml");
            MJMenu fm = getFileMenu();
            boolean menuChanged = false;
            if (sNullCloseMenuItem != null) {
                fm.remove(sNullCloseMenuItem);
                menuChanged = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                menuChanged = true;
            }
            if (sNullSaveWSMenuItem != null){
                fm.remove(sNullSaveWSMenuItem);
                menuChanged = true;
            }
            if (menuChanged) {
                CmdWin.resetMenuBar();
            }
        } else if (getKeyBindingSet() == 0) {
            // Emacs scheme: on a Mac the Mac Emacs file is used and the null items are removed.
            // Elsewhere, items built from the three null actions are added to the File menu and
            // the New submenu. In both cases the menu bar is reset.
            MJMenu fm = getFileMenu();
            if(PlatformInfo.isMacintosh())
            {
                bindings = getClass().getResourceAsStream("resources/MacEmacsKeybindings.xml");
                if (sNullCloseMenuItem != null) {
                    fm.remove(sNullCloseMenuItem);
                }
                if (sNullNewMenuItem != null) {
                    sCWNewMenu.remove(sNullNewMenuItem);
                }
                if (sNullSaveWSMenuItem != null) {
                    fm.remove(sNullSaveWSMenuItem);
                }
            } else {
                bindings = getClass().getResourceAsStream("resources/EmacsKeybindings.xml");
                sNullCloseMenuItem = fm.add(sCloseWindowNullAction);
                sNullNewMenuItem = sCWNewMenu.add(sNewWindowNullAction);
                sNullSaveWSMenuItem = fm.add(sSaveWSNullAction);
            }
            CmdWin.resetMenuBar();
        } else {
            // Any other scheme value: Mac keybindings on a Mac, otherwise the Emacs file. The null
            // items are removed as in the Windows branch.
            if(PlatformInfo.isMacintosh())
            {
                bindings = getClass().getResourceAsStream("resources/MacKeybindings.xml");
            } else {
                bindings = getClass().getResourceAsStream("resources/EmacsKeybindings.xml");
            }
            MJMenu fm = getFileMenu();
            boolean menuChanged = false;
            if (sNullCloseMenuItem != null) {
                fm.remove(sNullCloseMenuItem);
                menuChanged = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                menuChanged = true;
            }
            if (sNullSaveWSMenuItem != null){
                fm.remove(sNullSaveWSMenuItem);
                menuChanged = true;
            }
            if (menuChanged) {
                CmdWin.resetMenuBar();
            }

        }

        try {
            // Every stroke of every binding maps to that binding's action key in the new map. The
            // full binding array is also handed to KeyBindingRegistry once the map is installed.
            final KeyBindingCollection bc = new KeyBindingCollection(bindings);
            final com.mathworks.mwswing.binding.KeyBinding[] bindingArray = bc.getAll();
            com.mathworks.mwswing.binding.KeyBinding binding;

            for (int i = 0; i < bc.size(); i++) {
                binding = bc.get(i);
                final List bindingStrokes = binding.fStrokeList;

                for (int n = 0; n < bindingStrokes.size(); n++) {
                    map.put((KeyStroke) bindingStrokes.get(n), binding.fActionKey);
                }
            }

            // On a Mac where PlatformInfo.isVersion13() is true, plain Backspace is additionally
            // mapped to delete-previous.
            if (PlatformInfo.isMacintosh() && PlatformInfo.isVersion13()) {
                map.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete-previous");
            }

            // The new map takes over the old focused map's parent, so strokes not listed in the
            // XML still fall back to the parent's bindings. It then replaces the focused map.
            map.setParent(getInputMap(WHEN_FOCUSED).getParent());

            setInputMap(WHEN_FOCUSED, map);

            KeyBindingRegistry.getInstance().setBindings(bindingArray);
        } catch (final Exception e) {
            // A failure is printed and the previous input map is kept if the exception came before
            // setInputMap. The stream is closed in any case, and the action map is still rebuilt
            // below.
            e.printStackTrace();
        } finally {
            if (bindings != null) {
                try {
                    bindings.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        createActionMap();
        // Typed characters that have no binding go to the editor kit's default key-typed action.
        getKeymap().setDefaultAction(CmdWinEditorKit.getActionByName(DefaultEditorKit.defaultKeyTypedAction));
    }

    /***************************************************************************
     * Returns the shared edit menu, creating it on first use.
     **************************************************************************/
    MJMenu getEditMenu()
    {
        // Built and named once; later calls return the same menu.
        if (sCWEditMenu == null){
            sCWEditMenu = makeTheEditMenu();
            sCWEditMenu.setName("cw_EditMenu");
        }

        return sCWEditMenu;
    }

    MJMenu getFileMenu()
    {
        // Built once; the first call also creates sCWNewMenu and the null merge actions that
        // loadKeyBindings relies on.
        if (sCWFileMenu == null){
            sCWFileMenu = makeTheFileMenu();
            sCWFileMenu.setName("cw_FileMenu");
        }

        return sCWFileMenu;
    }


    int getPotentialColumns()
    {
        // Viewport width divided by the width of an "n", rounded down. For example, 645 pixels at
        // 8 pixels per character gives 80 columns.
        return getScrollPane().getViewport().getExtentSize().width / fColWidth;
    }

    int getPotentialRows()
    {
        // Viewport height divided by the line height, rounded down. For example, 310 pixels at 15
        // pixels per line gives 20 rows.
        return getScrollPane().getViewport().getExtentSize().height / fRowHeight;
    }


    public Dimension getPreferredSize()
    {
        // Example: home at y=300, a 200-pixel viewport and text 350 pixels high give 350 + 200 -
        // (350 - 300) = 500, which is home plus the viewport height. Once the text exceeds 500,
        // home is cleared and the natural height is used from then on.
        Dimension d = super.getPreferredSize();
        if (fHomeYPos != -1){
            Dimension viewSize = sScrollPane.getViewport().getExtentSize();
            if(d.height > fHomeYPos + viewSize.height){
                // We've moved past the home position, so stop padding.
                setHome(-1);
            }
            else{
                // Pad the bottom so that the text stays in place
                // at the home position.
                d.height += viewSize.height - (d.height - fHomeYPos);
            }
        }
        return d;
    }

    /**************************************************************************
     * <b>getResources() </b>
     * Access the resource bundle used by the command window.
     *************************************************************************/
    ResourceBundle getResources()
    {
        return sRes;
    }

    public String getSelectedText()
    {
        // If the superclass throws, the caret moves to the end of the document and null is
        // returned. Callers must therefore handle a null result.
        String s = null;
        try{
            s = super.getSelectedText();
        }
        catch (Exception e){
            getCaret().setDot(sCWDoc.getLength());
        }
        return s;
    }



    /**************************************************************************
     * <b>makeTheFileMenu()
     * This does the hard work of actually making the file menu.
     *************************************************************************/
    private MJMenu makeTheFileMenu()
    {
        // Creates the Print, Print Selection and Page Setup items with their merge tags, and
        // stores the actions for updateEnablement.
        MJMenu fileMenu = new MJMenu("File");
        fileMenu.setName("cw_FileMenu");
        DTMenuMergeTag.FILE.setTag(fileMenu);
        MJMenuItem mi;

        sPrintAction = CmdWinEditorKit.getActionByName("print");
        mi = new MJMenuItem(sPrintAction);
        DTMenuMergeTag.PRINT.setTag(mi);
        fileMenu.add(mi);

        sPrintSelAction = CmdWinEditorKit.getActionByName("printSelection");
        mi = new MJMenuItem(sPrintSelAction);
        MLMenuMergeTag.PRINT_SELECTION.setTag(mi);
        fileMenu.add(mi);

        sPageSetupAction = CmdWinEditorKit.getActionByName("pageSetup");
        mi = new MJMenuItem(sPageSetupAction);
        MLMenuMergeTag.PAGE_SETUP.setTag(mi);
        fileMenu.add(mi);

        // ----- Null merge action for the Close Window menu item -----

        sCloseWindowNullAction = new DTChildAction(DTMenuMergeTag.CLOSE);
        // The null actions are created here but not added to the menu. loadKeyBindings decides
        // whether their items appear.
        sCloseWindowNullAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);

        // ----- create the (null) new submenu items -----

        sCWNewMenu = new MJMenu();
        // The New submenu has no text or items of its own, only the NEW merge tag. The null
        // new-window item goes into it when loadKeyBindings adds it.
        DTMenuMergeTag.NEW.setTag(sCWNewMenu);
        sNewWindowNullAction = new DTChildAction(MLMenuMergeTag.NEW_MFILE);
        sNewWindowNullAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);
        fileMenu.add(sCWNewMenu);

        // ----- null merge action for the save workspace menu item -----

        sSaveWSNullAction = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
        sSaveWSNullAction.putValue(Action.ACCELERATOR_KEY, DTChildAction.NULL_VALUE);

        return fileMenu;
    }


    /**************************************************************************
     * <b>makeTheEditMenu()
     * This does the hard work of actually making the edit menu.
     *************************************************************************/
    private MJMenu makeTheEditMenu()
    {
        // Besides the Edit menu, this builds the popup menu and registers the mouse adapter. The
        // first getEditMenu call is therefore what enables context menus and middle-click paste.
        MJMenu editMenu = new MJMenu("Edit");
        editMenu.setName("cw_EditMenu");
        DTMenuMergeTag.EDIT.setTag(editMenu);
        MJMenuItem mi;

        sUndoAction = CmdWinEditorKit.getActionByName("undo-action");
        mi = new MJMenuItem(sUndoAction);
        DTMenuMergeTag.UNDO.setTag(mi);
        editMenu.add(mi);

        sRedoAction = CmdWinEditorKit.getActionByName("redo-action");
        mi = new MJMenuItem(sRedoAction);
        DTMenuMergeTag.REDO.setTag(mi);
        editMenu.add(mi);

        sCutAction = CmdWinEditorKit.getActionByName("Cut");
        mi = new MJMenuItem(sCutAction);
        DTMenuMergeTag.CUT.setTag(mi);
        editMenu.add(mi);

        sCopyAction = CmdWinEditorKit.getActionByName("Copy");
        mi = new MJMenuItem(sCopyAction);
        DTMenuMergeTag.COPY.setTag(mi);
        editMenu.add(mi);

        sPasteAction = CmdWinEditorKit.getActionByName("Paste");
        mi = new MJMenuItem(sPasteAction);
        DTMenuMergeTag.PASTE.setTag(mi);
        editMenu.add(mi);


        sFindAction = CmdWinEditorKit.getActionByName("Find...");
        mi = new MJMenuItem(sFindAction);
        MLMenuMergeTag.FIND.setTag(mi);
        editMenu.add(mi);

        mi = new MJMenuItem(CmdWinEditorKit.getActionByName("Find Files..."));
        MLMenuMergeTag.FIND_FILES.setTag(mi);
        editMenu.add(mi);

        mi = new MJMenuItem(CmdWinEditorKit.getActionByName(DefaultEditorKit.selectAllAction));
        MLMenuMergeTag.SELECT_ALL.setTag(mi);
        editMenu.add(mi);

        mi = new MJMenuItem(CmdWinEditorKit.getActionByName("delete_next_char"));
        MLMenuMergeTag.DELETE.setTag(mi);
        editMenu.add(mi);

        editMenu.addMenuListener(new MenuListener()
        {
            public void menuCanceled(MenuEvent e)
            {
            }

            public void menuDeselected(MenuEvent e)
            {
            }

            public void menuSelected(MenuEvent e)
            {
                updateEnablement();   // called every time edit menu is selected
            }
        });

        // This runs before createPopupMenu, while the selection actions are still null, and
        // updateEnablement skips them. It does dereference sPrintSelAction, which makeTheFileMenu
        // sets, so the file menu must be built first.
        updateEnablement();

        // The popup reuses the Cut, Copy and Paste actions set just above, so the menu and the
        // popup share enablement.
        fPopupMenu = createPopupMenu();
        addMouseListener(new MyMouseAdapter());
        this.add(fPopupMenu);

        return editMenu;
    }

    private void setClipboardContents()
    {
        // Prompt.stripPrompts produces the second copy of the selected text, without its prompts.
        String totalSelectedText = getSelectedText();

        // Put both the prompted and the prompt-less text on the clipboard
        // as one combined transferable.

        String nonPromptString = Prompt.stripPrompts(totalSelectedText);

        Transferable[] transferableArray = new Transferable[2];

        // The prompted string flavorized as plain old String...
        Transferable promptedStringTransferable =
            new MJTransferable(totalSelectedText,
                    DataFlavor.stringFlavor);
        // ... and packed into the first place of the array
        transferableArray[0] = promptedStringTransferable;

        // The non-prompted string flavorized as itself...
        Transferable promptLessTransferable =
            new MJTransferable(nonPromptString,
                    MLDataFlavor.cwPromptlessStringFlavor);
        // ... and packed into the second place of the array
        transferableArray[1] = promptLessTransferable;

        // Generate the actual transferable
        Transferable transferableContents =
            MJTransferable.getCombinedTransferable(transferableArray);

        // The combined transferable offers both flavors. A paste into this view takes the
        // promptless text, while anything reading plain strings gets the text with its prompts.
        MJClipboard.getMJClipboard().setContents(transferableContents, null);
    }

    public void copy()
    {
        // Copy never changes the document; it only puts both flavors on the clipboard.
        setClipboardContents();
    }


    public void cut()
    {
        // The selection is copied first and then removed through replaceSelection, so the prompt
        // checks there also apply to cut.
        setClipboardContents();
        replaceSelection("");
    }

    public void paste()
    {
        // A null clipboard content does nothing. A content with no supported flavor just beeps.
        Transferable t = MJClipboard.getMJClipboard().getContents(this);
        if (t != null){
            try{
                // Flavors are tried in order: a variable list first, then the promptless text put
                // there by setClipboardContents, and only then plain text, whose prompts are
                // stripped. Any exception drops the paste and is logged.
                if (t.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor)){
                    replaceSelection(MLDataFlavor.getSimpleVariableStringRepresentation(t));
                } else if (t.isDataFlavorSupported(MLDataFlavor.cwPromptlessStringFlavor)){
                    processPaste((String) t.getTransferData(MLDataFlavor.cwPromptlessStringFlavor));
                } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)){
                    processPaste(Prompt.stripPrompts((String) t.getTransferData(DataFlavor.stringFlavor)));
                } else {
                    getToolkit().beep();
                }
            } catch (Exception e){ Log.logException(e); } ;
        }
    }

    /* In ! mode on Unix, pasted text is sent as key events. */
    private void processPaste(String pasteStr) {
        // When CmdWinMLIF.isInBangMode() is true on Unix, each character is replayed as pressed,
        // typed and released key events through processKeyEvent, so it passes through the key
        // bindings one at a time. Otherwise line ends are normalized and the text replaces the
        // selection, which sends a command if the text ends in a newline.
        if (CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix()) {
            for (int i = 0; i < pasteStr.length(); i++) {
                processKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyStroke.getKeyStroke(pasteStr.charAt(i)).getKeyCode(), pasteStr.charAt(i)));
                processKeyEvent(new KeyEvent(this, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, 
                    KeyStroke.getKeyStroke(pasteStr.charAt(i)).getKeyCode(), pasteStr.charAt(i)));
                processKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, 
                    KeyStroke.getKeyStroke(pasteStr.charAt(i)).getKeyCode(), pasteStr.charAt(i)));
            }
        } else {
            // Pasted strings may have mixed end of lines
            pasteStr = fixPastedNewLines(pasteStr);
            replaceSelection(pasteStr);
        }
    }

    /**
     * Replaces the end-of-line sequences \r\n and \r in pasted text with \n.
     */
    private String fixPastedNewLines(final String in) {
        // A null input gives null. The input is returned unchanged if reading fails.
        String result = null;
        if (in != null) {
            result = in;  // in case we get an error
            try {
                final int len = in.length() - 0;
                final StringBuffer out = new StringBuffer(in.length());
                final Reader r = new StringReader(in);
                final char[] chars = new char[1024];
                // Set while a carriage return has been seen and not yet resolved. That carriage
                // return may be the last character of the previous buffer, which was held back
                // from out.
                boolean haveNewline = false;

                int numRead;
                while ((numRead = r.read(chars, 0, chars.length)) != -1) {
                    int startWriteHere = 0;
                    for (int i=0; i<numRead; i++) {
                        switch (chars[i]) {
                        // A second carriage return in a row means the first one stands alone. It
                        // becomes a newline in place, or is appended as a newline when it was held
                        // back from the previous buffer.
                        case '\r':
                            if (!haveNewline) {
                                // \r by itself is dangerous!
                                haveNewline = true;
                            } else if (i == 0) {
                                // Last char was newline at edge(s) of chars[], but now we have to split into 2 lines
                                out.append('\n');
                            } else {
                                // Last char in chars[] was newline
                                chars[i-1] = '\n';
                            }
                            break;

                        // For a CR LF pair, the text before the CR is copied and writing resumes
                        // at the LF, dropping the CR. Example: "a", CR, LF, "b" copies "a", then
                        // the rest from the LF, giving "a", LF, "b".
                        case '\n':
                            if (haveNewline) {
                                // Move the startWriteHere back one char to include '\r'
                                if (i > (startWriteHere+1)) {
                                    out.append(chars, startWriteHere, (i-startWriteHere-1));
                                }
                                haveNewline = false;
                                startWriteHere = i;
                            }
                            break;

                        // A carriage return followed by any other character stands alone and is
                        // turned into a newline.
                        default:
                            if (haveNewline) {
                                // Last char was newline at edge(s) of chars[], but now we have to split into 2 lines
                                if (i == 0) {
                                    out.append('\n');
                                } else {
                                    // Last char in chars[] was newline
                                    chars[i-1] = '\n';
                                }
                                haveNewline = false;
                            }
                            break;
                        }
                    }
                    // Copies the rest of the buffer. A trailing pending CR is held back, because
                    // the next buffer decides whether it pairs with an LF.
                    if (startWriteHere < numRead) {
                        if (haveNewline) {
                            // Last char was newline at edge(s) of chars[], but now we have to split into 2 lines
                            if (startWriteHere < (numRead-1)) {
                                out.append(chars, startWriteHere, (numRead - startWriteHere - 1));
                            }
                        } else {
                            out.append(chars, startWriteHere, (numRead - startWriteHere));
                        }
                    }
                }

                // A CR at the very end of the input becomes a newline. Example: "x", CR, "y", CR
                // becomes "x", LF, "y", LF.
                if (haveNewline) {
                    // Last char was newline at edge(s) of chars[]
                    out.append('\n');
                }
                result = out.toString();
            } catch (final IOException ioe) {
                // Should never happen, but just in case let's not break Paste.
                // result will be unchanged.
            }
        }
        return result;
    }

    /**
     * Print using the PrintSettings class.
     * @param onlySelection if true, only print selected text.
     */
    void print(final boolean onlySelection)
    {
        // Determine what part of the document to print.
        int start = 0;
        // Without a selection, printing runs from 0 to the end of the prompt line. With one, dot
        // and mark are ordered so that start never exceeds end, whichever way the selection was
        // made.
        int end = sCWDoc.getPromptLineEndOffset(false);
        if (onlySelection) {
            int dot = getCaret().getDot();
            int mark = getCaret().getMark();
            if (dot < mark) {
                start = dot;
                end = mark;
            } else {
                start = mark;
                end = dot;
            }
        }
        final int startOffset = start;
        final int endOffset = end;

        // The title is set on the document and read back below as the key for the remembered print
        // attributes.
        getDocument().putProperty("title", sPrintingTitle);

        final PrintSettings settings = PrintSettings.getInstance();

        // Pick up any changed print options.
        settings.setPrintOptions(CmdWinPrefs.getPrintOptions());
        // Bit 8 of the print options is passed to setWrap.
        settings.setWrap((CmdWinPrefs.getPrintOptions() & 8) != 0);
        settings.setHeaderFont(CmdWinPrefs.getPrintingHeaderFont());

        // If the use14Printing option is set, use the javax.print services.
        if (settings.getUse14Printing()) {
            // Get the job and attributes set for this use.
            final DocFlavor flavor = javax.print.DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            // The last printer is preselected only if it is still among the services found. The
            // dialog is placed 100 pixels right of and below the frame's top-left corner.
            final PrintService defaultService = settings.getLastSelectedPrinter();
            final PrintRequestAttributeSet attributes = settings.getLastPrintRequestAttributes((String) getDocument().getProperty("title"));
            final PrintService allServices[] =
                PrintServiceLookup.lookupPrintServices(flavor, new HashPrintRequestAttributeSet());
            final DocAttributeSet docAttributes = new HashDocAttributeSet();
            final Point location = MJFrame.getFrame(sXCmdWndView).getLocationOnScreen();
            // A key event dispatcher is registered only while the print dialog is up and is
            // removed as soon as the dialog returns.
            final KeyEventDispatcher dispatcher = settings.registerKeyEventDispatcher();

            // Show the print dialog.
            PrintService service =
                ServiceUI.printDialog(
                    null,
                    location.x + 100,
                    location.y + 100,
                    allServices,
                    java.util.Arrays.asList(allServices).contains(defaultService) ? defaultService : null,
                    flavor,
                    attributes);

            settings.unregisterKeyEventDispatcher(dispatcher);

            // Print the document.
            if (service != null) {
                // The chosen printer and the edited attributes are remembered for the next print.
                // Cancelling the dialog returns a null service and prints nothing.
                settings.setLastSelectedPrinter(service);
                settings.setLastPrintRequestAttributes(attributes);
                final DocPrintJob job = service.createPrintJob();
                final Doc pdfDoc =
                    new SimpleDoc(
                        new TextPrintable(
                            getDocument(),
                            startOffset,
                            endOffset,
                            MJFrame.getFrame(sXCmdWndView),
                            job),
                        flavor,
                        docAttributes);

                // The job runs on a new thread, so print returns without waiting for it. A user
                // abort shows no error; any other PrintException shows a message dialog.
                final Runnable printRunnable = new Runnable() {
                    public void run() {
                        try {
                            job.print(pdfDoc, attributes);
                        } catch (PrintException e) {
                            if (!(e.getCause() instanceof PrinterAbortException)) {
                                MJOptionPane.showMessageDialog(
                                    MJFrame.getFrame(sXCmdWndView),
                                    PrintSettings.getString("errorPrinting") + "\n\n" + e.getLocalizedMessage(),
                                    PrintSettings.getString("errorPrintingTitle"),
                                    MJOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                };

                final Thread printThread = new Thread(printRunnable);
                printThread.start();
            }

            // Otherwise use the java.awt.print job.
        } else {
            // AWT path: with no print service an error is shown. Otherwise the page format comes
            // from PrintSettings and the job prints on this thread once the user confirms the
            // dialog.
            final PrinterJob job = PrinterJob.getPrinterJob();
            if (job.getPrintService() == null) {
                MJOptionPane.showMessageDialog(
                    MJFrame.getFrame(this),
                    PrintSettings.getString("errorNoPrinters"),
                    PrintSettings.getString("errorPrintingTitle"),
                    MJOptionPane.ERROR_MESSAGE);
            } else {
                // Get the print job and format and do the print.
                final PageFormat pageFormat = PrintSettings.getPageFormat(job);
                final TextPrintable printable = new TextPrintable(getDocument(), startOffset, endOffset, null);
                job.setPrintable(printable, pageFormat);
                if (job.printDialog()) {
                    try {
                        job.print();
                    } catch (PrinterException e) {
                        if (!(e instanceof PrinterAbortException)) {
                            MJOptionPane.showMessageDialog(
                                MJFrame.getFrame(this),
                                PrintSettings.getString("errorPrinting") + "\n\n" + e.getLocalizedMessage(),
                                PrintSettings.getString("errorPrintingTitle"),
                                MJOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }


    /**************************************************************************
     * <b>scrollToCaretLater</b> scrolls the viewport to show the caret, later
     * on the event thread.<p>
     *
     * Does nothing if the viewport is narrower than two columns.<p>
     *************************************************************************/
    private void scrollToCaretLater()
    {
        // Deferred with invokeLater, so the scroll uses the layout after any pending changes. If
        // the caret rectangle cannot be found, the failure is logged and no scroll happens.
        Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");

        EventQueue.invokeLater(new Runnable(){
            public void run(){
                Rectangle caretRect = null;
                Dimension vSz = new Dimension();
                JViewport vp = sScrollPane.getViewport();

                // For example, with 8-pixel columns, a viewport narrower than 16 pixels skips the
                // scroll.
                if (vp.getSize(vSz).width < (fColWidth*2)){
                    return; // can't get enough chars per line
                }

                Caret c = getCaret();
                try {
                    caretRect = modelToView(c.getDot());
                } catch (Exception e) { Log.logException(e); return;}
                vp.scrollRectToVisible(caretRect);
            }
        });
    }

    /**************************************************************************
     * <b>scrollToOffset</b> Called from the find methods.
     *************************************************************************/
    void scrollToOffset(int offset)
    {
        // Unlike scrollToCaretLater, this scrolls at once, and it scrolls this component rather
        // than the viewport.
        Assert._assert(sScrollPane != null, "XCmdWndView:scrollToCaret can't scroll with no pane");

        Rectangle offsetRect = null;
        Dimension vSz = new Dimension();
        if (sScrollPane.getViewport().getSize(vSz).width < (fColWidth*2)){
            return; // can't get enough chars per line
        }

        try {
            offsetRect = modelToView(offset);
        } catch (Exception e) { Log.logException(e); return;}
        scrollRectToVisible(offsetRect);
    }

    /**************************************************************************
     * <b>paint</b> Paints with antialiased text when the antialiasing
     * preference is on.<p>
     *************************************************************************/
    public void paint(Graphics g)
    {
        // The previous antialiasing state is restored after painting, so later drawing with the
        // same Graphics is not affected.
        if (sIsAntialiased && (g instanceof Graphics2D)){
            boolean wasAntialiased = GraphicsUtils.isTextAntialiased((Graphics2D) g);
            GraphicsUtils.setTextAntialiased ((Graphics2D) g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased ((Graphics2D) g, wasAntialiased);
        } else {
            super.paint(g);
        }
    }

    public void replaceSelection(String str)
    {
        // XCaret.adjustSelection runs first for any caret. A caret that is not an XCaret is
        // refused with a beep when its dot is in or before the prompt.
        Caret c = getCaret();

        XCaret.adjustSelection(c);

        /*
         * Regular carets are checked too, not just XCaret: no edits in or
         * before the prompt.
         */
        if (!(c instanceof XCaret) && sCWDoc.isInOrBeforeThePrompt(c.getDot())){
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.replaceSelection(str);
        // Inserted text ending in a newline sends the command up to the end of the prompt line.
        // For example, pasting "x = 1" plus a newline inserts it and runs it. sTesting suppresses
        // this.
        if (str != null && str.endsWith("\n") && !sTesting) { // if adding text evaluate it...
            CmdWinEditorKit.sendCurrentCommand(sCWDoc.getPromptLineEndOffset(true));
        }
    }



    public void setCaret(Caret c)
    {
        // Requires a DefaultCaret. Once the drag recognizer exists, each newly set caret replaces
        // the forwarding listeners, so the recognizer always forwards to the current caret.
        super.setCaret(c);
        Assert._assert(c instanceof DefaultCaret);
        DefaultCaret defCaret = (DefaultCaret)c;
        if (fDragRecognizer != null){
            fDragRecognizer.setForwardingListener(defCaret, defCaret, this);
        }
    }

    private void setCWBgColor()
    {
        // Applied from the constructor and again when ColorsBackground changes.
        setBackground(ColorPrefs.getBackgroundColor());
    }

    private void setCWFgColor()
    {
        // The static foreground colour is updated first so that getFgColor returns the new value.
        sFgColor = ColorPrefs.getTextColor();
        setForeground(sFgColor);

        // Always set the caret explicitly.
        setCaretColor(sFgColor);
    }

    /**************************************************************************
     * <b>setCWFont</b> Applies a new font and recomputes the row height and
     * column width. Once the scroll pane exists, it also forces a relayout
     * and reports the new window size.
     *************************************************************************/
    private void setCWFont(Font newFont)
    {
        if (newFont != null) {
            // Home is cleared first, because row positions change with the font. Row height is the
            // font's line height and column width is the width of an "n", for example 15 and 8
            // pixels.
            setHome(-1);
            setFont(newFont);
            fRowHeight = getFontMetrics(getFont()).getHeight();
            fColWidth = getFontMetrics(getFont()).charWidth('n');

            if (sScrollPane == null) {
                return;
            }

            Dimension rDim = getSize();
            // Growing the width by one pixel changes the size and forces relayout with the new
            // metrics.
            setSize(rDim.width+1, rDim.height); // force relayout for new fonts
            scrollToCaretLater();

            // The new row and column counts are sent to CmdWinMLIF right away, without waiting for
            // a resize event.
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }
    }

    void setEditorKit(EditorKit ekit)
    {
        // The kit must be a CmdWinEditorKit, or the cast throws. Each call reloads the key
        // bindings and the action map.
        fCWKit = (CmdWinEditorKit) ekit;
        loadKeyBindings();
    }

    void setStatusBar(CmdWinStatusBar statusBar)
    {
        fCWStatus = statusBar;
    }

    private void setHome(int n)
    {
        fHomeYPos = n;
    }

    private void setMaxLines()
    {
        // The document's line limit comes from the CommandWindowMinSessionSize preference.
        sCWDoc.setMaxLines(CmdWinPrefs.getSessionSize());
    }

    public void setUI(TextUI ui)
    {
        // The argument is ignored, so the view always keeps sOurUI.
        super.setUI(sOurUI);
    }

    private void setTabSizePref()
    {
        setTabSize(CmdWinPrefs.getTabSize());
    }

    private void setWrap()
    {
        // Acts only when the preference differs from the current wrap setting. Relayout runs
        // directly on the event dispatch thread and is posted to it otherwise.
        boolean newSetting = CmdWinPrefs.isWrapLines();
        if (getLineWrap() != newSetting){
            setLineWrap(newSetting);

            // Nothing to lay out until the scroll pane exists.
            if (sScrollPane != null){
                if (SwingUtilities.isEventDispatchThread()){
                    doScrollPaneLayout();
                } else {
                    SwingUtilities.invokeLater(new LayoutScrollPaneOnEventThread());
                }
            }
        }
    }

    /**
     * Used by setWrap to run doScrollPaneLayout on the event dispatch thread.
     */
    private class LayoutScrollPaneOnEventThread implements Runnable
    {
        public void run()
        {
            doScrollPaneLayout();
        }
    }

    static void showPageSetupDialog()
    {
        // The dialog is parented to the view's window. Only OK commits the page setup preference
        // changes.
        Component parent = SwingUtilities.windowForComponent(sXCmdWndView);
        int n = MJOptionPane.showConfirmDialog(parent,
                        CmdWinPrinterPageSetup.createPrefsPanel(),
                        sRes.getString("pagesetup.previewlabel") + sTheHeader,
                        MJOptionPane.OK_CANCEL_OPTION,
                        MJOptionPane.PLAIN_MESSAGE);
        if (n == MJOptionPane.OK_OPTION){
            CmdWinPrinterPageSetup.commitPrefsChanges(true);
        }
    }

    /**************************************************************************
     * <b>updateEnablement()</b>checks the text area selection and enables the
     * cut/copy/eval menus as appropriate.
     *************************************************************************/
    final void updateEnablement()
    {
        // Does nothing until the edit menu has set sCopyAction. Copy, Print Selection and the
        // popup's selection actions follow whether a selection exists. Cut follows XCaret's
        // editability check and is off when CmdWinMLIF.isInBangMode() is true; any other caret
        // leaves Cut enabled.
        if (sCopyAction == null){
            return;
        }

        boolean enabled;
        Caret c = getCaret();

        enabled = XCaret.hasSelection(c);
        sCopyAction.setEnabled(enabled);
        sPrintSelAction.setEnabled(enabled);

        if (c instanceof XCaret){
            sCutAction.setEnabled(((XCaret) c).isSelectionEditable() && !CmdWinMLIF.isInBangMode());
        } else {
            sCutAction.setEnabled(true);
        }

        if (sEvalSelAction != null) { // set once the popup menu exists
            sEvalSelAction.setEnabled(enabled);
            sHelpSelAction.setEnabled(enabled);
            sOpenSelAction.setEnabled(enabled);
        }


        // On X Windows a non-empty selection is also written to the X selection, which the
        // middle-click handler in MyMouseAdapter reads back.
        if (enabled && PlatformInfo.isXWindows()){
            MJClipboard.getMJClipboard().setXSelectionContents(getSelectedText());
        }
    }

    // ---------------------------------------------------------------------
    //              MLExecutionListener
    // ---------------------------------------------------------------------

     /**************************************************************************
      * @see MLExecutionListener
      *************************************************************************/
    public void stateChanged(ChangeEvent event)
    {
        // When an MLExecutionEvent enters input or keyboard mode and the view lacks focus, its
        // window is raised and focus is requested later, on the event thread.
        final MLExecutionEvent evt = (MLExecutionEvent) event;
        if ((evt.isEnteringInputMode() || evt.isEnteringKeyboardMode()) &&
                !this.isFocusOwner()) {
            EventQueue.invokeLater(new Runnable(){
                public void run(){
                    final Window parentWindow =
                        SwingUtilities.getWindowAncestor(XCmdWndView.this);
                    if (parentWindow != null) {
                        parentWindow.toFront();
                    }
                    XCmdWndView.this.requestFocusInWindow();
                }
            });
        }
    }

    // ---------------------------------------------------------------------
    //              FindClientInterface  Implementation
    // ---------------------------------------------------------------------

    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public void addFindParentListener(FindParentListener listener)
    {
        // Only one listener is kept; a second call replaces the first. Active selection colours
        // are applied here.
        fFindListener = listener;
        setActiveColors();
    }

    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public void bringForward()
    {
        // Resets the document's find position before showing the command window.
        sCWDoc.resetFindPos();
        MLDesktop.getInstance().showCommandWindow();
    }

    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public void findBack(final FindEvent e)
    {
        // Searches like findForward but adds 8 to the options, the same value find() adds for
        // backward searches. An empty string does nothing.
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();
        if (fFindString.length() > 0) {
            final int begin = getSelectionStart();
            sCWDoc.findString(fFindString, fFindOptions + 8);
            fFirstFind = false;
            scrollToOffset(getSelectionStart());
        }
    }

    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public void findForward(FindEvent e)
    {
        // An empty string leaves the saved options updated but does not search.
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();

        if (fFindString.length() > 0) {
            final int begin = getSelectionStart();
            final int end = getSelectionEnd();

            // Only while fFirstFind is set: a selection is cleared before the search and put back
            // if the search finds no match.
            if (fFirstFind && begin != end) {
                XCaret.getInstance().removeSelection();
            }
            boolean match = sCWDoc.findString(fFindString, fFindOptions);

            if (fFirstFind && !match) {
                // Restore original location on first pass fail
                getInstance().setSelectionStart(begin);
                getInstance().setSelectionEnd(end);
            }

            fFirstFind = false;
            scrollToOffset(getSelectionStart());
        }
    }


    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public Frame getParentFrame()
    {
        // The walk starts from the parent, not from this view. It returns null if no ancestor is a
        // Frame.
        Component p = this;
        while (true) {
            if (p == null) {
                return null;
            }
            p = p.getParent();
            if (p instanceof  Frame) {
                return (Frame) p;
            }
        }
    }

    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public void removeFindParentListener(FindParentListener listener)
    {
        // The argument is ignored; whatever listener is stored gets cleared.
        fFindListener = null;
         // If reparenting, Find Dialog gets focus away from Command Window, so
         // we need to set an inactive color.
        if (FindDialog.isReparenting()) {
            setDeactivatedColors();
        }
    }

    FindParentListener  getFindParentListener()
    {
        return fFindListener;
    }

    FindDialog  getFindDialog()
    {
        return fFindDialog;
    }
    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public void replace(final FindEvent e)
    {
    }

    /**************************************************************************
     *@see FindClientInterface
     *************************************************************************/
    public void replaceAll(final FindEvent e)
    {
    }


    void invokeFindDialog()
    {
        // The find position is reset, then the dialog is seeded with the current selection, which
        // may be null, and the last options.
        sCWDoc.resetFindPos();
        fFindDialog = FindDialog.invoke(this,
                                        getSelectedText(),
                                        fFindOptions);
    }

    boolean isOverwriteMode()
    {
        return sOverwriteMode;
    }

    static  void setOverwriteMode(boolean overwrite)
    {
        // Static, but it writes through the singleton's status bar, so setStatusBar must have been
        // called first.
        sOverwriteMode = overwrite;
        sXCmdWndView.fCWStatus.setOverwriteLabelState(overwrite);
    }

    private void setDeactivatedColors() {
        // Secondary selection colours mark a selection in a view that does not have focus.
        setSelectionColor(MJUtilities.getSecondarySelectionBackground(this));
        setSelectedTextColor(MJUtilities.getSecondarySelectionForeground(this));
        repaint();
    }

    private void setActiveColors() {
        setSelectionColor(SystemColor.textHighlight);
        setSelectedTextColor(SystemColor.textHighlightText);
        repaint();
    }

    // ---------------------------------------------------------------------
    //              IncSearchInterface  Implementation
    // ---------------------------------------------------------------------

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public void endIncSearch()
    {
        // Unregisters IncSearch as a listener, after which processKeyEvent passes keys to the
        // superclass again.
        fIsIncSearch = false;
        removeKeyListener(fIncSearch);
        removeFocusListener(fIncSearch);
        removeMouseListener(fIncSearch);
        sCWDoc.resetIncrementalSearch();
    }


    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public void endIncSearchMoveCaret()
    {
        // Only resets the document's search state. The IncSearch listeners and the caret are left
        // as they are.
        sCWDoc.resetIncrementalSearch();
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public IncSearchData find(String findString, boolean forward)
    {
        // The option value is built up as follows: 1 if the pattern is not all lower case, 2
        // always, and 8 for a backward search. For example, "Abc" backward gives 11 and "abc"
        // forward gives 2.
        int options = 0;
        if (!findString.toLowerCase().equals(findString)) {
            options++;
        }
        options += 2;

        if (!forward) {
            options += 8;
        }
        // Whether the document found a match is reported back through IncSearchData.
        fUseFindLoc = sCWDoc.findString(findString, options);

        JTextComponent source = getLastActiveComponent();
        fLastFindBegin = getSelectionStart();
        fLastFindEnd = getSelectionEnd();
        scrollToOffset(fLastFindEnd);

        // The match length is the selection length. An empty selection gives 0.
        IncSearchData fId = new IncSearchData(findString,
                              fUseFindLoc,
                              fLastFindBegin,
                              fLastFindEnd - fLastFindBegin,
                              forward);
        return fId;
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public JTextComponent getLastActiveComponent()
    {
        // There is only one open text component here.
        return this;
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public boolean getMacSupport()
    {
        // Always false for this view.
        return false;
    }

     /**************************************************************************
      *@see IncSearchInterface.
      *************************************************************************/

    public IncSearchData incSearch(String currentPattern, boolean forward)
    {
        // The document does the search and moves the selection. The view then scrolls so the
        // selection end is visible.
        fIncSearchData = sCWDoc.doIncrementalSearch(currentPattern, forward);
        fUseFindLoc = false;
        scrollToOffset(getSelectionEnd());
        return fIncSearchData;
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public String incSearchEOL(String currentPattern)
    {
        // Always searches backward.
        IncSearchData id = sCWDoc.doIncrementalSearch(currentPattern,false);
        scrollToOffset(getSelectionEnd());
        return id.getSearchString();
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public String incSearchNextWord(String currentPattern)
    {
        // Returns the selection after the document extends it by a word, or the old pattern if
        // nothing is selected.
        sCWDoc.doIncrementalSearchCtrlW();
        scrollToOffset(getSelectionEnd());

        if (getSelectedText() == null) {
            return currentPattern;
        }
        return getSelectedText();
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public void clearSearch()
    {
        // Uses the offset saved by the last startIncSearch.
        XCaret.getInstance().setDot(fPosBeforeInc);
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public void startIncSearch(boolean forward)
    {

        // Only proceeds once an observer exists. The caret offset is saved for clearSearch, and
        // the IncSearch is registered for key, focus and mouse events.
        if (fIncSearchObserver != null) {
            fIsIncSearch = true;
            if (fIncSearch == null) {
                fIncSearch = new IncSearch(this, true);
            }
            fPosBeforeInc = XCaret.getInstance().getDot();
            fIncSearch.initIncSearch(forward);
            addKeyListener(fIncSearch);
            addFocusListener(fIncSearch);
            addMouseListener(fIncSearch);
        }
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public void addIncSearchObserver(Observer observer)
    {
        // Creates the IncSearch if needed. startIncSearch later reuses the same object.
        fIncSearchObserver = observer;
        if (fIncSearch == null) {
            this.fIncSearch = new IncSearch(this, true);
        }
        fIncSearch.addObserver(fIncSearchObserver);
    }

    /**************************************************************************
     *@see IncSearchInterface
     *************************************************************************/
    public void removeIncSearchObserver(Observer observer)
    {
        // Also ends any running search and combines the carets.
        if (fIncSearch != null) {
            fIncSearch.removeObserver(observer);
        }
        endIncSearch();
        XCaret.combineCarets();
    }

    protected void processKeyEvent(KeyEvent e) {
        // KEY_PRESSED events go straight to any registered IncSearch. While a search is running,
        // the superclass never sees the event, so bindings and other key listeners are bypassed.
        final EventListener[] list = this.getListeners(KeyListener.class);
        for (int i = 0; i < list.length; i++) {
            if (list[i] instanceof IncSearch) {
                final int id = e.getID();
                if (id == KeyEvent.KEY_PRESSED) {
                    ((IncSearch) list[i]).keyPressed(e);
                }
            }
        }
        if (!fIsIncSearch) {
            super.processKeyEvent(e);
        }
    }

    private static void setTesting(boolean testing)
    {
        // True stops replaceSelection from sending commands.
        sTesting = testing;
    }

    // ---------------------------------------------------------------------
    //  MyAppearanceFocusListener implementation.
    // ---------------------------------------------------------------------

    private class MyAppearanceFocusListener implements AppearanceFocusListener
    {
        /**
         * Regaining focus always restores the normal selection colours.
         */
        public void appearanceFocusGained(final AppearanceFocusEvent event)
        {
            // prepare the active color
            setActiveColors();
        }

        public void appearanceFocusLost(final AppearanceFocusEvent event)
        {
            // If focus moved to the Find dialog or to one of its descendants while a find listener
            // is attached, the active colours stay. Any other loss of focus switches to the
            // inactive colours.
            final FindParentListener fpl = getFindParentListener();
            // The FocusEvent tells us which component gained focus.
            final FocusEvent feCause = event.getFocusEvent();
            final Component cause = feCause.getOppositeComponent();
            final FindDialog dialog = getFindDialog();
            if (fpl != null && dialog != null && (
                    cause == dialog || (
                    SwingUtilities.getAncestorOfClass(dialog.getClass(), cause) != null &&
                    (SwingUtilities.getAncestorOfClass(dialog.getClass(), cause).equals(dialog))))
                ) {
                // Focus went to the Find Dialog - keep the active colors.
                return;
            }
            // Since the Find Dialog is not getting focus and we still have a
            // selection, put up an inactive color.
            setDeactivatedColors();
        }
    }

    // ---------------------------------------------------------------------------------
    //                                                                          MyDropTarget
    // ---------------------------------------------------------------------------------
    private class MyDropTarget extends DropTarget
    {

        /** MyDropTarget constructor. */

        public MyDropTarget(final Component comp, final DropTargetListener listener)
        {
            super(comp, listener);
        }

        public synchronized void dragEnter(final DropTargetDragEvent dtde)
        {
            // A second dragEnter is ignored while CWDragDropImpl reports that a drag has already
            // entered.
            if (CWDragDropImpl.getDragEntered()){
                return;
            }
            super.dragEnter(dtde);
        }
    }

    private class CWPrefsListener implements PrefListener
    {
        public void prefChanged(PrefEvent event)
        {
            // Each key reapplies only its own setting. For example, a key-binding change rebuilds
            // the input map, the action map and the null menu items.
            String prefKey = event.getPrefKey();
            if (prefKey.equals("CommandWindowKeyBindingScheme")) {
                loadKeyBindings();
            } else if (prefKey.equals("CommandWindowWrapLines")) {
                setWrap();
            } else if (prefKey.equals("CommandWindowSpacesPerTab")) {
                setTabSizePref();
            } else if (prefKey.equals("CommandWindowMinSessionSize")) {
                setMaxLines();
            } else if (event.getPrefKey().equals("ColorsText")) {
                setCWFgColor();
            } else if (event.getPrefKey().equals("ColorsBackground")) {
                setCWBgColor();
            } else if (event.getPrefKey().equals("Colors_M_")) {
                // getErrorColor returns the new colour from now on, and the repaint redraws
                // existing text.
                sErrorColor = ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[5]);
                repaint();
            } else if (event.getPrefKey().equals("Colors_HTML_")) {
                repaint();
            }
        }
    }

    private class CmdWinFontListener implements FontListener, AntialiasedFontListener
    {
        public void fontChanged(Font newFont){
            // A null font is ignored by setCWFont.
            setCWFont(newFont);
        }

        public void antialiasedChanged(boolean isAntialiased){
            sIsAntialiased = isAntialiased;
            repaint();
        }
    }

    private class CWComponentListener extends ComponentAdapter
    {
        public void componentShown(final ComponentEvent e)
        {
            // Both showing and resizing resend the row and column counts computed from the
            // viewport extent.
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }

        public void componentResized(ComponentEvent e)
        {
            CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
        }
    }

    private class MyMouseAdapter extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            /*
             * The popup is also handled on mouse press, since some platforms
             * signal the popup trigger there.
             */
            sCWDoc.setUserInitialized();
            // Selection handling and the popup both go through showPopup, which shows the menu
            // only on a popup trigger.
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }

        public void mouseClicked(MouseEvent e)
        {
            // A middle click on X Windows moves the caret to the click point and pastes the X
            // selection as text with its prompts stripped.
            if (!e.isPopupTrigger() && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 && PlatformInfo.isXWindows()){
                setCaretPosition(viewToModel(e.getPoint()));
                try{
                    Transferable t = MJClipboard.getMJClipboard().getXSelectionContents(this);
                    if (t.isDataFlavorSupported(DataFlavor.stringFlavor)){
                        String str = (String) t.getTransferData(DataFlavor.stringFlavor);
                        // The edit group makes the pasted text undo as one step.
                        CmdWinUndoManager.getInstance().startEditGroup();
                        processPaste(Prompt.stripPrompts(str));
                        CmdWinUndoManager.getInstance().endEditGroup();
                    }
                } catch (UnsupportedFlavorException ee){
                    Log.logException(ee);
                } catch (IOException eee){
                    Log.logException(eee);
                }
            }
        }


        /**************************************************************************
         * <b>showPopup(MouseEvent)</b> Clears the selection when a popup click
         * falls outside it, then shows the popup menu on a popup trigger.
         *************************************************************************/
        void showPopup(MouseEvent mEv)
        {
            // A popup precursor or trigger that is not key-triggered clears an existing selection
            // when the click lies outside it, then refreshes the actions.
            boolean hasSelection = sXCmdWndView.getSelectionStart()
                != sXCmdWndView.getSelectionEnd();
            boolean isKeyTriggered = false;
            if (mEv instanceof MMouseEvent) {
                isKeyTriggered = ((MMouseEvent) mEv).isKeyTriggered();
            }

            final boolean deselectByDefault =
                    MJUtilities.isPopupPrecursor(mEv) ||
                    mEv.isPopupTrigger();

            if (deselectByDefault && !isKeyTriggered && hasSelection) {
                /* Reset the caret if there is a selection
                 * and the click wasn't inside the selection.
                 */
                if (!getRecognizer().isClickInSelection(mEv)) {
                    ((XCaret) getCaret()).removeSelection();
                    updateEnablement();
                }
            }
            // The menu is shown at the click point and the event is consumed, so later listeners
            // see it as handled.
            if (mEv.isPopupTrigger()) {
                Object source = mEv.getSource();
                if (source instanceof Component) {
                    fPopupMenu.show((Component) source, mEv.getX(), mEv.getY());
                    mEv.consume();
                }
            }
        }
    }

    private class CWCaretListener implements CaretListener
    {
        public void caretUpdate(CaretEvent e)
        {
            // Only a caret other than the XCaret is moved back out of the
            // prompt here.
            if (!(getCaret() instanceof XCaret) &&
                    sCWDoc.isInOrBeforeThePrompt(getCaret().getDot())){
                // A caret that is not an XCaret and lands in or before the prompt is moved to the
                // end of the prompt line.
                getCaret().setDot(sCWDoc.getPromptLineEndOffset(false));
            }
            updateEnablement();
        }
    }

}
