/*
 * Implements the command window's text view as a single JTextArea, built once by the static
 * initializer through the private constructor and shared through getInstance, with most of its
 * state kept in static fields. The view shows the shared CmdWinDocument through CmdWinSyntaxUI and
 * XCaret, keeps edits out of the prompt area, and calls CmdWinEditorKit.sendCurrentCommand
 * whenever replaced text ends in a newline. Preference listeners re-apply font, colors, wrapping,
 * tab size, session size and the key-binding scheme; loadKeyBindings turns the scheme into an
 * input map and rebuilds the action map. Menus, the popup and the scroll pane are built lazily,
 * and the scrolling methods assert that getScrollPane has already run. Clipboard, printing,
 * find-dialog and incremental-search callbacks all act on the same document and caret.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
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
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.Assert;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.incSearch.IncSearchInterface;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.TextPrintable;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
import java.util.EventListener;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.Caret;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * The command window view.
 */
public class XCmdWndView
    extends JTextArea
    implements java.awt.dnd.Autoscroll,
                FindClientInterface,
					 IncSearchInterface,
               MLExecutionListener
{
    /**
     * Loaded in the static block before the instance is built; supplies the popup labels, the
     * localized link error message and the page setup title.
     */
    private static java.util.ResourceBundle sRes;
    /**
     * The one command-window document, set by the constructor and used by the editing, find,
     * printing and scrolling methods here.
     */
    private static CmdWinDocument           sCWDoc;
    private        CmdWinEditorKit          fCWKit;
    private        CmdWinStatusBar          fCWStatus;
    /**
     * Returned by getErrorColor; starts as red and is replaced from the Colors_M_ color
     * preferences whenever they change.
     */
    private static java.awt.Color           sErrorColor=java.awt.Color.red;
    private static java.awt.Color           sFgColor;
    /**
     * Decides whether paint turns on text antialiasing; read at the end of initPrefs and updated
     * by the antialias listener.
     */
    private static boolean                  sIsAntialiased;
    /**
     * Built on first request by getEditMenu and getFileMenu; sCWNewMenu is created inside
     * makeTheFileMenu, so getFileMenu must run before anything touches it.
     */
    private static MJMenu                   sCWEditMenu;
    private static MJMenu                   sCWFileMenu;
    private static MJMenu                   sCWNewMenu;
    /**
     * Actions with a NULL_VALUE accelerator, created by makeTheFileMenu, paired with the menu
     * items loadKeyBindings adds for them; a non-null item field means the item was added at some
     * point and is removed on later scheme switches.
     */
    private static DTChildAction            sCloseWindowNullAction;
    private static JMenuItem                sNullCloseMenuItem;
    private static DTChildAction            sNewWindowNullAction;
    private static JMenuItem                sNullNewMenuItem;
    private static DTChildAction            sSaveWSNullAction;
    private static JMenuItem                sNullSaveWSMenuItem;
    /**
     * Refers to this component's own ActionMap and is refilled by createActionMap on every
     * key-binding load.
     */
    private static javax.swing.ActionMap    sActionMap;
    /**
     * Actions shared by the Edit menu, the popup and updateEnablement; they stay null until the
     * menus are built.
     */
    private static Action                   sCutAction;
    private static Action                   sCopyAction;
    private static Action                   sPasteAction;
    private static Action                   sUndoAction;
    private static Action                   sRedoAction;
    private static Action                   sEvalSelAction;
    private static Action                   sHelpSelAction;
    private static Action                   sOpenSelAction;
    private static Action                   sPrintAction;
    private static Action                   sPageSetupAction;
    private static Action                   sPrintSelAction;
    private static Action                   sFindAction;
    /**
     * Installed by the constructor and also handed to the drag recognizer as its forwarding
     * listeners.
     */
    private        XCaret                   fXCaret;
    /**
     * Pixel y of the home position that getPreferredSize pads for; -1 means no home position is
     * active.
     */
    private        int                      fHomeYPos=-1;
    private        MJPopupMenu              fPopupMenu;
    private        DropTargetListener       fDropTargetListener=null;
    private        DragGestureListener      fDragGestureListener=null;
    private        DragSource               fDragSource=null;
    /**
     * Recognizes drag gestures on this view; showPopup also asks it whether a click falls inside
     * the selection.
     */
    private        CWMWMouseDragGestureRecognizer fDragRecognizer;
    private        MyDropTarget             fDropTarget;
    private        AutoScroller             fAutoscroller;
    private        FindParentListener       fFindListener;
    /**
     * Last find string and options from the find dialog; the options are passed back when
     * invokeFindDialog opens the dialog again.
     */
    private        String                   fFindString="";
    private        int                      fFindOptions=0;
    private        boolean                  fFirstFind=false;
    private        FindDialog               fFindDialog;
    private        IncSearch                fIncSearch;
    private        com.mathworks.widgets.incSearch.IncSearchData fIncSearchData;
    private        java.util.Observer       fIncSearchObserver=null;
    /**
     * While true, processKeyEvent skips normal key handling so keys go only to the incremental
     * search.
     */
    private        boolean                  fIsIncSearch=false;
	 /**
	  * Selection bounds and found flag recorded by the last call to find.
	  */
	 private			  int 							fLastFindBegin;
	 private				int						 	fLastFindEnd;
	 private				boolean					 fUseFindLoc=false;
	 /**
	  * Caret offset saved by startIncSearch and restored by clearSearch.
	  */
	 private				int						 fPosBeforeInc;

    /*package*/ static final int                 TOPBORDER = 4;
    /*package*/ static final int                  LEFTBORDER = 4;
    /* package */ static final int                  BOTBORDER = 0;
    /* package */ static final int                 RIGHTBORDER = 4;
    /**
     * Created by getScrollPane; home, scrollToCaretLater and scrollToOffset assert it exists, and
     * setCWFont and setWrap skip layout work while it is null.
     */
    private static MJScrollPane             sScrollPane=null;
    private static int                      sProgressTrue=0;
    private static CmdWinSyntaxUI           sOurUI;
    /**
     * Static so that the static setOverwriteMode can change it; isOverwriteMode reads it through
     * the instance.
     */
    private static boolean                  sOverwriteMode = false;

    /**
     * Used as the accessible name and appended to the page setup dialog title.
     */
    private static String                   sTheHeader = "Command Window";
    static final String sPrintingTitle = "MATLAB Command Window";
    private boolean                         fInputMethodsEnabled=true;
    /**
     * Font line height and width of the character n, set by setCWFont and -1 until a font is
     * applied. They size the autoscroll steps, the row and column estimates, and the minimum
     * viewport width for scrolling.
     */
    private int                             fRowHeight=-1;
    private int                             fColWidth=-1;
    /**
     * The scheme map that loadKeyBindings last put into the focused input map chain, remembered so
     * the next load can replace it instead of stacking on it.
     */
    private MInputMap                       fSchemeMap;


    /**
     * Create the view and add listeners, etc.
     */
    private XCmdWndView()
    {
		  super();

        // The UI is stored before setUI is called because the setUI override installs sOurUI
        // whatever it is passed.
        sOurUI = new CmdWinSyntaxUI();
        setUI( sOurUI );

        // The border constants pad the text on the top, left and right; BOTBORDER is zero, so the
        // bottom gets no padding.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(TOPBORDER, LEFTBORDER, BOTBORDER, RIGHTBORDER));

        sCWDoc = CmdWinDocument.getInstance();
        setDocument(sCWDoc);

        fXCaret = XCaret.getInstance();
        // This call runs before fDragRecognizer exists, so the setCaret override skips the
        // recognizer; the recognizer receives fXCaret through its constructor below instead.
        setCaret( fXCaret );

        // We install an overriding subclass of the resulting DropTarget
        fDropTargetListener = CWDragDropImpl.getInstance(this);
        // Constructing a java.awt.dnd.DropTarget for a component registers it as that component's
        // drop target, so MyDropTarget's dragEnter filter applies without a separate setDropTarget
        // call.
        fDropTarget = new MyDropTarget(this, fDropTargetListener);

        fDragSource = new DragSource();

        // One object serves as both the drop listener and the drag gesture listener; the cast
        // throws ClassCastException if the object from CWDragDropImpl.getInstance does not
        // implement DragGestureListener.
        fDragGestureListener = (DragGestureListener) fDropTargetListener;

        fDragRecognizer =
            new CWMWMouseDragGestureRecognizer(
                fDragSource,
                this,
                DnDConstants.ACTION_COPY_OR_MOVE,
                fDragGestureListener, fXCaret, fXCaret);

        // The anonymous AutoScroller reads fRowHeight and fColWidth on each call, so it follows
        // font changes; both are -1 until initPrefs applies the font.
        fAutoscroller =
            new AutoScroller( this )
                {
                    public int getAutoscrollRowHeight()
                    {
                        return fRowHeight;
                    }
                    public int getAutoscrollColumnWidth()
                    {
                        return fColWidth;
                    }
                };

        addCaretListener(new CWCaretListener());
        
        try {
				// The document starts with a prompt at offset 0; if inserting it fails, the error
				// is logged and construction goes on.
				sCWDoc.insertPrompt(0);
        }
        catch (javax.swing.text.BadLocationException ex) {
            Log.logException(ex);
        }

        // initPrefs sets the font and so fills fRowHeight and fColWidth; sScrollPane is still null
        // here, so setCWFont returns before resizing or scrolling.
        initPrefs();                                  // Load the preferences

        new TokenMatcher(this, CmdWinDocument.getInstance()).setEnabled(true);     // Matches parens and brackets and quotes

        miniInit();

            // Focus changes reach MyAppearanceFocusListener through the dispatcher, which switches
            // between active and deactivated selection colors.
            AppearanceFocusDispatcher afd = new AppearanceFocusDispatcher();
            afd.addAppearanceFocusListener( new MyAppearanceFocusListener() );
            addFocusListener( afd );
				setName("cw_view");

				getAccessibleContext().setAccessibleName(sTheHeader);

				requestFocus();
    }


    CWMWMouseDragGestureRecognizer getRecognizer()
    {
        return fDragRecognizer;
    }
    
    
    protected void processEvent(AWTEvent event) {
        super.processEvent(event);
    }

    /**
     * Autoscroll implementation
     */
    public void autoscroll( Point aPointCoords )
    {
        // Autoscroll steps come from the AutoScroller built in the constructor, which measures
        // them in font rows and columns.
        fAutoscroller.autoscroll(aPointCoords);
    }


    /**
     * Autoscroll implementation
     */
    public Insets getAutoscrollInsets()
    {
        return fAutoscroller.getAutoscrollInsets();
    }


    /**
     * Create the action map. It maps action names to action objects.
     */
    private void createActionMap()
    {
        // After this assignment the entries below go into the component's own map, which resolves
        // the action keys stored in the input map by loadKeyBindings; each name maps to the
        // CmdWinEditorKit action of the same name, and a repeated put replaces the earlier entry.
        sActionMap = getActionMap();

        sActionMap.put("insert-break",           CmdWinEditorKit.getActionByName("insert-break" ));
        sActionMap.put("insert-tab",             CmdWinEditorKit.getActionByName("insert-tab"));
        sActionMap.put("delete-previous",        CmdWinEditorKit.getActionByName("delete-previous"));
        sActionMap.put("delete_next_char",       CmdWinEditorKit.getActionByName("delete_next_char"));
        sActionMap.put("caret-begin-line",       CmdWinEditorKit.getActionByName("caret-begin-line"));
        sActionMap.put("insert-toggle",          CmdWinEditorKit.getActionByName("insert-toggle"));
        sActionMap.put("caret-backward",         CmdWinEditorKit.getActionByName("caret-backward"));
        sActionMap.put("selection-backward",     CmdWinEditorKit.getActionByName("selection-backward"));
        sActionMap.put("next-history-item",      CmdWinEditorKit.getActionByName("next-history-item"));
        sActionMap.put("previous-history-item",  CmdWinEditorKit.getActionByName("previous-history-item"));
        sActionMap.put("caret-begin-line",       CmdWinEditorKit.getActionByName("caret-begin-line"));
        sActionMap.put("selection-begin-line",   CmdWinEditorKit.getActionByName("selection-begin-line"));
        sActionMap.put("caret-end-line",         CmdWinEditorKit.getActionByName("caret-end-line"));
        sActionMap.put("selection-end-line",     CmdWinEditorKit.getActionByName("selection-end-line"));
        sActionMap.put("escape-action",          CmdWinEditorKit.getActionByName("escape-action"));
        sActionMap.put("ctrlc-action",           CmdWinEditorKit.getActionByName("ctrlc-action"));
        sActionMap.put("Copy",                   CmdWinEditorKit.getActionByName("Copy"));
        sActionMap.put("open-selection",         CmdWinEditorKit.getActionByName("open-selection"));
        sActionMap.put("kill-cut",               CmdWinEditorKit.getActionByName("kill-cut"));
        sActionMap.put("Cut",                    CmdWinEditorKit.getActionByName("Cut"));
        sActionMap.put("Paste",                  CmdWinEditorKit.getActionByName("Paste"));
        sActionMap.put("page-up",                CmdWinEditorKit.getActionByName("page-up"));
        sActionMap.put("page-down",              CmdWinEditorKit.getActionByName("page-down"));
        sActionMap.put("caret-begin",            CmdWinEditorKit.getActionByName("caret-begin"));
        sActionMap.put("caret-end",              CmdWinEditorKit.getActionByName("caret-end"));
        sActionMap.put("break-interrupt",        CmdWinEditorKit.getActionByName("break-interrupt"));
        sActionMap.put("print",                  CmdWinEditorKit.getActionByName("print"));
        sActionMap.put("drop-line",              CmdWinEditorKit.getActionByName("drop-line"));
        sActionMap.put("Find...",                CmdWinEditorKit.getActionByName("Find..."));
	     sActionMap.put("incr-search-forward",    CmdWinEditorKit.getActionByName("incr-search-forward"));
	     sActionMap.put("incr-search-backward",   CmdWinEditorKit.getActionByName("incr-search-backward"));
	     sActionMap.put("next-history-item-key",   CmdWinEditorKit.getActionByName("next-history-item-key"));
	     sActionMap.put("previous-history-item-key",   CmdWinEditorKit.getActionByName("previous-history-item-key"));
	     sActionMap.put("ctrl-enter",   CmdWinEditorKit.getActionByName("ctrl-enter"));
	     sActionMap.put("no-action",              CmdWinEditorKit.getActionByName("no-action"));
	     sActionMap.put("select-word",   CmdWinEditorKit.getActionByName("select-word"));
	     sActionMap.put("evaluate-selection", CmdWinEditorKit.getActionByName("evaluate-selection"));
	     sActionMap.put("caret-end-word", CmdWinEditorKit.getActionByName("caret-end-word"));
	     sActionMap.put("caret-next-word", CmdWinEditorKit.getActionByName("caret-next-word"));
	     sActionMap.put("caret-previous-word", CmdWinEditorKit.getActionByName("caret-previous-word"));
	     sActionMap.put("selection-next-word", CmdWinEditorKit.getActionByName("selection-next-word"));
	     sActionMap.put("selection-previous-word", CmdWinEditorKit.getActionByName("selection-previous-word"));
	     sActionMap.put("clear-window", CmdWinEditorKit.getActionByName("clear-window"));
	     sActionMap.put("overwrite", CmdWinEditorKit.getActionByName("overwrite"));
		sActionMap.put("caret-forward",           CmdWinEditorKit.getActionByName("caret-forward"));
		sActionMap.put("caret-backward",           CmdWinEditorKit.getActionByName("caret-backward"));
		sActionMap.put("scrollToTop", CmdWinEditorKit.getActionByName("scrollToTop"));
		sActionMap.put("scrollToBottom", CmdWinEditorKit.getActionByName("scrollToBottom"));
    }


    /**
     * Create the popup menu.
     */
    public MJPopupMenu createPopupMenu()
    {
        // Expects sCutAction, sCopyAction and sPasteAction to be set; makeTheEditMenu assigns them
        // before calling this method.
        MJPopupMenu aPopupMenu = new MJPopupMenu();
        MJMenuItem      aPopupMenuItem;

        aPopupMenu.setName("cw_popupMenu");

        // The three selection actions are kept in static fields so updateEnablement can enable
        // them only while text is selected.
        sEvalSelAction = CmdWinEditorKit.getActionByName("evaluate-selection");
        aPopupMenuItem = new MJMenuItem( sEvalSelAction );
        aPopupMenuItem.setText( sRes.getString("action.eval_selection") );
        aPopupMenuItem.setName("cw_evalPopupItem");
        aPopupMenu.add( aPopupMenuItem );

        sOpenSelAction = CmdWinEditorKit.getActionByName("open-selection");
        aPopupMenuItem = new MJMenuItem( sOpenSelAction );
        aPopupMenuItem.setText( sRes.getString("action.open_selection") );
        aPopupMenuItem.setName("cw_openSelPopupItem");
        aPopupMenu.add( aPopupMenuItem );

        sHelpSelAction = CmdWinEditorKit.getActionByName("help-on-selection");
        aPopupMenuItem = new MJMenuItem( sHelpSelAction );
        aPopupMenuItem.setText( sRes.getString("action.help_selection") );
        aPopupMenuItem.setName("cw_helpPopupItem");
        aPopupMenu.add( aPopupMenuItem );

        aPopupMenu.addSeparator();

        aPopupMenu.add( sCutAction );
        aPopupMenu.add( sCopyAction );
        aPopupMenu.add( sPasteAction );

        aPopupMenu.addSeparator();

        aPopupMenuItem = new MJMenuItem( CmdWinEditorKit.getActionByName("clear-window") );
        aPopupMenuItem.setText( sRes.getString("action.ClearCommandWindow") );
        aPopupMenu.add( aPopupMenuItem );

        return aPopupMenu;
    }


    private void doScrollPaneLayout() {
        // Invalidating first makes the viewport's layout ask for the new preferred size, including
        // any home padding, and the caret scroll is deferred until after that layout.
        JViewport vp = sScrollPane.getViewport();
        invalidate();
        vp.doLayout();
        scrollToCaretLater();
    }

    public void enableInputMethods(boolean enable)
    {
        // The flag is recorded before the call so getInputMethodsEnabled reports the last
        // requested state.
        fInputMethodsEnabled = enable;
        super.enableInputMethods(enable);
    }

    /**
     * Get the dragsource being used.
     */
    DragSource getDragSource() { return fDragSource; }


    /**
     * Return the error color.
     */
    static java.awt.Color getErrorColor() { return sErrorColor; }


    /**
     * Return the foreground color.
     */
    static java.awt.Color getFgColor() { return sFgColor; }


    /**
     * Return whether input methods are enabled.
     */
    boolean getInputMethodsEnabled() { return fInputMethodsEnabled; }


    /**
     * Set the cursor and the link status text.
     */
    static void setLinkCursor(java.awt.Cursor theCursor, String theStatusText)
    {
        // The cursor changes on every call; the status bar changes only when new text arrives or
        // when text this method set earlier has to be cleared.
        sXCmdWndView.setCursor( theCursor );
        if( (theStatusText == null) || (theStatusText.length()==0) || theStatusText.equals("") )
        {
            // Empty text clears the status bar only if link text is showing, so repeated cursor
            // updates with no text leave other status messages alone.
            if( sHasLinkStatus )
            {
                theStatusText=null;
                sHasLinkStatus=false;
                setStatusText(theStatusText);
            }
        }
        else
        {
            // Text starting with error: is replaced by the localized error.statusmsg message.
            if( null!=theStatusText )
                if( theStatusText.startsWith("error:") )
                    theStatusText = sRes.getString("error.statusmsg");
            setStatusText(theStatusText);
            sHasLinkStatus=true;
        }
    }

    private static void setStatusText(String theStatusText)
    {
      // When the command window is docked the desktop's status bar shows the text; otherwise the
      // command window's own status bar does.
      if (MLDesktop.getInstance().isClientDocked(CmdWin.getInstance()))
         MLDesktop.getInstance().setStatusText(theStatusText);
      else
         CmdWin.getStatusBar().setText(theStatusText);
    }

    /**
     * Create and return the scroll pane with the command window in it.
     */
    MJScrollPane getScrollPane()
    {
        // Built once; later calls return the same pane, which scrollToCaretLater, scrollToOffset
        // and home rely on.
        if (sScrollPane == null)
        {
            sScrollPane = new MJScrollPane(this);
            sScrollPane.setName("cw_ScrollPane");
            // Viewport show and resize events recompute the rows and columns reported to
            // CmdWinMLIF.
            sScrollPane.getViewport().addComponentListener(new CWComponentListener());
            sScrollPane.anchorToBottom();
        }
        return sScrollPane;
    }

    // Scroll to the current output start position
    void home()
    {
        // Puts the current prompt at the top of the view: its pixel y becomes the home position,
        // the viewport moves there, and getPreferredSize pads the height so the move can hold even
        // when little text follows.
        Assert._assert(sScrollPane!=null,"No scroll pane for command win");
        Rectangle r = null;
        try
        {
            // If the prompt offset cannot be mapped to view coordinates, the error is logged and
            // the view does not move.
            r = modelToView( sCWDoc.getPromptOffset() );
        }
        catch (Exception e)
        {
            Log.logException(e);
            return;
        }

        setHome( r.y );
        sScrollPane.getViewport().setViewPosition(new Point(0, r.y));
        doScrollPaneLayout();
    }

    /**
     * Initialize preferences associated with the command window.
     */
    private void initPrefs()
    {
        // One listener serves every non-font preference key; its prefChanged method picks the
        // setter by key.
        CWPrefsListener prefsListener =  new CWPrefsListener();
        com.mathworks.services.Prefs.addListener(prefsListener,
                                                 "CommandWindowKeyBindingScheme");
        com.mathworks.services.Prefs.addListener(prefsListener, "CommandWindowWrapLines");
        com.mathworks.services.Prefs.addListener(prefsListener, "CommandWindowSpacesPerTab");
        com.mathworks.services.Prefs.addListener(prefsListener, "CommandWindowMinSessionSize");

		  CmdWinFontListener cmdWinFontListener = new CmdWinFontListener();
        com.mathworks.services.FontPrefs.addFontListener("Command Window", cmdWinFontListener);
		  com.mathworks.services.AntialiasedFontPrefs.addAAListener(cmdWinFontListener);
        com.mathworks.services.ColorPrefs.addColorListener("ColorsText", prefsListener);
        com.mathworks.services.ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        com.mathworks.services.ColorPrefs.addColorListener("Colors_M_", prefsListener);
        com.mathworks.services.ColorPrefs.addColorListener("Colors_HTML_", prefsListener);

        // Each setter reads the current preference value; the listeners call the same setters
        // again when a value changes later.
        setCWFont( com.mathworks.services.FontPrefs.getFontForComponent("Command Window") );
        setWrapStyleWord(true);
        setWrap();
        setTabSizePref();
        setMaxLines();
        setCWBgColor();
        setCWFgColor();

		  sIsAntialiased = com.mathworks.services.AntialiasedFontPrefs.isDesktopFontAntialiased();
    }


    /**
     * Return whether or not key bindings are set to Windows mode.
     */
    static boolean isWindowsKeybindingsSet()
    {
        // Scheme 1 selects the Windows bindings and 0 the branch of loadKeyBindings that reads the
        // Emacs files; any other value makes both tests false.
        return getKeyBindingSet() == 1;
    }

    /**
     * Return whether or not key bindings are set to Emacs mode.
     */
    static boolean isEmacsKeybindingsSet()
    {
        return getKeyBindingSet() == 0;
    }


    /**
     * A place to put new initialization.
     */
    private void miniInit()
    {
        // Only the first key press marks the document as user-initialized; the adapter then
        // removes itself.
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent theKey)
            {
                sCWDoc.setUserInitialized();
                removeKeyListener(this);    // Not interested any more.
            }
        });

        // Report document events that arrive off the event dispatch thread.
        sCWDoc.addDocumentListener(new javax.swing.event.DocumentListener() {
            // Document changes made off the event dispatch thread are not blocked; the check only
            // beeps, logs and prints a stack trace.
            public void testIfDispatchThread(){
                if( ! EventQueue.isDispatchThread() ){
                    Toolkit.getDefaultToolkit().beep();
                    Log.log("Event in command window doc NOT on Event thread\n");
                    Throwable t = new Throwable("Stack Trace: ");
                    t.fillInStackTrace();
                    t.printStackTrace();
                }
            }
            public void insertUpdate(javax.swing.event.DocumentEvent event)  {
                testIfDispatchThread();
            }
            public void removeUpdate(javax.swing.event.DocumentEvent event)  {
                testIfDispatchThread();
            }
            public void changedUpdate(javax.swing.event.DocumentEvent event) {
                testIfDispatchThread();
            }
        });
    }



    /**
     * As there is only one copy of a particular view, We expose this "singleton" instance.
     */
    static XCmdWndView getInstance() { return sXCmdWndView; }


    /**
     * Return the key binding.
     */
    static int getKeyBindingSet()
    {
        return com.mathworks.services.KeyboardPrefs.getCmdWinKeybindingScheme();
    }


    /**
     * Load the key bindings from the appropriate resource file.
     */
    private void loadKeyBindings() {
        // Picks a binding file by scheme, adjusts the File menu's NULL_VALUE placeholder items,
        // parses the file into a new input map, links that map into the focused input map chain,
        // registers the bindings, and rebuilds the action map.
        MInputMap newMap = new MInputMap();
        InputStream inStream;
        // Under scheme 1 the placeholder items are removed if present, and the menu bar is reset
        // only if something was removed.
        if( getKeyBindingSet() == 1 ) {
            // Load Windows key bindings.
            inStream = this.getClass()
                .getResourceAsStream("resources/WindowsKeybindings.xml");

            // getFileMenu builds the File menu, sCWNewMenu and the placeholder actions on first
            // use, so it has to come before the removals.
            MJMenu anEditMenu = getFileMenu();
            boolean savedNullMenu = false;

            if (sNullCloseMenuItem != null) {
                anEditMenu.remove(sNullCloseMenuItem);
                savedNullMenu = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                savedNullMenu = true;
            }
            if (sNullSaveWSMenuItem != null) {
                anEditMenu.remove(sNullSaveWSMenuItem);
                savedNullMenu = true;
            }
            if (savedNullMenu)
                CmdWin.resetMenuBar();
        } else if (getKeyBindingSet() == 0) {
            // Load EMACS key bindings.
            MJMenu anEditMenu = getFileMenu();
            if (PlatformInfo.isMacintosh()) {
                inStream = this.getClass().
                    getResourceAsStream
                    ("resources/MacEmacsKeybindings.xml");

                if (sNullCloseMenuItem != null) {
                    anEditMenu.remove(sNullCloseMenuItem);
                }
                if (sNullNewMenuItem != null) {
                    sCWNewMenu.remove(sNullNewMenuItem);
                }
                if (sNullSaveWSMenuItem != null) {
                    anEditMenu.remove(sNullSaveWSMenuItem);
                }

            } else {
                inStream = this.getClass().
                    getResourceAsStream
                    ("resources/EmacsKeybindings.xml");
                // Each add returns the item it creates, which is kept so a later scheme switch can
                // remove it.
                sNullCloseMenuItem = anEditMenu.add(sCloseWindowNullAction);
                sNullNewMenuItem = sCWNewMenu.add(sNewWindowNullAction);
                sNullSaveWSMenuItem = anEditMenu.add(sSaveWSNullAction);
            }
			 	CmdWin.resetMenuBar();
		  } else { // other schemes

            // Any other scheme loads the Mac file on the Mac and the Emacs file elsewhere, then
            // removes placeholders as scheme 1 does.
            if (PlatformInfo.isMacintosh()) {
                inStream = this.getClass().
                    getResourceAsStream
                    ("resources/MacKeybindings.xml");
            } else {
                inStream = this.getClass().
                    getResourceAsStream
                    ("resources/EmacsKeybindings.xml");
            }
						boolean savedNullMenu = false;
            MJMenu anEditMenu = getFileMenu();

            if (sNullCloseMenuItem != null) {
                anEditMenu.remove(sNullCloseMenuItem);
                savedNullMenu = true;
            }
            if (sNullNewMenuItem != null) {
                sCWNewMenu.remove(sNullNewMenuItem);
                savedNullMenu = true;
           }
            if (sNullSaveWSMenuItem != null) {
                anEditMenu.remove(sNullSaveWSMenuItem);
                savedNullMenu = true;
            }
				if (savedNullMenu)
	            CmdWin.resetMenuBar();
        }

        try {
            // All strokes of a binding map to that binding's single action key, and the new map
            // holds only this scheme's bindings.
            KeyBindingCollection map = new KeyBindingCollection(inStream);
            com.mathworks.mwswing.binding.KeyBinding theBindings[] = map.getAll();

            for(int i=0; i < map.size(); i++) {
                com.mathworks.mwswing.binding.KeyBinding aBinding = (com.mathworks.mwswing.binding.KeyBinding)map.get(i);
                java.util.List fStrokes = aBinding.fStrokeList;
                for (int k = 0; k < fStrokes.size(); k++) {
                    KeyStroke key = (KeyStroke) fStrokes.get(k);
                    newMap.put(key, aBinding.fActionKey);
						}
            }
				// On the Mac, when PlatformInfo.isVersion13 is true, a plain Backspace is also
				// mapped to delete-previous.
				if( PlatformInfo.isMacintosh()){
					if (PlatformInfo.isVersion13()) {
						KeyStroke k8 = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
						newMap.put(k8, "delete-previous");
					}
				}

            // Add the new map to the current map.
            InputMap anInputMap = getInputMap(JComponent.WHEN_FOCUSED);
            // The chain becomes focused map, then the new scheme map, then whatever lay below the
            // previous scheme map. Skipping fSchemeMap keeps a single scheme map in the chain
            // after any number of reloads, so switching from scheme 0 to scheme 1 drops the old
            // map instead of leaving it underneath.
            InputMap oldMap = anInputMap.getParent();
            if (oldMap != null && oldMap == fSchemeMap)
                oldMap = oldMap.getParent();
            anInputMap.setParent(newMap);
            newMap.setParent(oldMap);
            fSchemeMap = newMap;

            // The registry receives the full binding list from getAll, separately from the input
            // map.
            KeyBindingRegistry.getInstance().setBindings(theBindings);
        } catch (Exception e) {e.printStackTrace();}
        finally{
            // The stream is closed in every case; if parsing throws, the stack trace is printed
            // and the previous input map chain stays as it was.
            if(inStream != null) {
                try {inStream.close();}
                catch (IOException ioe) {ioe.printStackTrace();}
            }
        }

        // The action map is rebuilt even after a failed load, and the keymap's default action
        // handles typed keys that have no binding.
        createActionMap();
        Keymap theKeymap = getKeymap();
        theKeymap.setDefaultAction(CmdWinEditorKit.getActionByName("default-typed"));
    }


    /**
     * Return the edit menu.
     */
    MJMenu getEditMenu()
    {
        // Building the Edit menu also creates the popup and registers the popup mouse listener, so
        // neither exists before the first call.
        if (sCWEditMenu == null)
        {
            sCWEditMenu = makeTheEditMenu();
            sCWEditMenu.setName("cw_EditMenu");
        }
        return sCWEditMenu;
    }


    /**
     * Return the file menu.
     */
    MJMenu getFileMenu()
    {
        if (sCWFileMenu == null)
        {
            sCWFileMenu = makeTheFileMenu();
            sCWFileMenu.setName("cw_FileMenu");
        }
        return sCWFileMenu;
    }

    
    /**
     * Try to return the number of columns the command window may have. This is an estimate.
     */
    int getPotentialColumns()
    {
        // Divides the visible width by the width of an n, for example 640 / 8 = 80 columns, with
        // integer division dropping any partial column; a font must have been applied so fColWidth
        // is positive.
        return (getScrollPane().getViewport().getExtentSize().width/fColWidth);
    }
    
    /**
     * Try to return the number of rows the command window area can have. This is an estimate.
     */
    int getPotentialRows()
    {
        // Same estimate for rows: a 400 pixel high viewport with 16 pixel lines gives 25 rows.
        return (getScrollPane().getViewport().getExtentSize().height/fRowHeight);
    }

    /**
     * Compute and return the preferred size. While a home position is set, the height is
     * padded so that the home position can be scrolled to the top of the viewport.
     */
    public Dimension getPreferredSize()
    {
        Dimension aDim = super.getPreferredSize();

        if (fHomeYPos != -1)
        {
            // Example: home at y = 100 and a viewport 300 high. A text height of 250 is raised by
            // 300 - (250 - 100) = 150 to 400, exactly home plus one viewport, so home can sit at
            // the top. A height of 450 is over 400, so the home position is dropped and no padding
            // is added.
            Dimension aViewportDim = sScrollPane.getViewport().getExtentSize();

            // Once the content fills the view below the home position, drop the home position
            if (aDim.height > fHomeYPos + aViewportDim.height)
                setHome(-1);
            else
                aDim.height += aViewportDim.height -(aDim.height - fHomeYPos) ;
        }
        return aDim;
    }


    /**
     * Return the resource bundle so others can share it.
     */
    ResourceBundle getResources() { return sRes; }


    /**
     * If there is a selection, return the selected text, otherwise return null.
     */
    public String getSelectedText()
    {
        try
        {
            // If the selection cannot be read, the caret moves to the document end, which
            // collapses the selection, and null is returned as when nothing is selected.
            return super.getSelectedText();
        }
        catch (Exception e)     // BadLocationException...
        {
            getCaret().setDot(sCWDoc.getLength());
            return null;
        }
    }

    /**
     * Create and return the File menu.
     * All of the actions come from the CmdWinEditorKit.
     */
    private MJMenu makeTheFileMenu()
    {
        MJMenuItem aFileMenuItem = null;
        MJMenu aFileMenu = new MJMenu("File");
        aFileMenu.setName("cw_FileMenu");

        DTMenuMergeTag.FILE.setTag(aFileMenu);
        // The print actions are kept statically; updateEnablement enables Print Selection only
        // while text is selected.
        sPrintAction = CmdWinEditorKit.getActionByName("print");
        aFileMenuItem = new MJMenuItem(sPrintAction);
        DTMenuMergeTag.PRINT.setTag(aFileMenuItem);
        aFileMenu.add(aFileMenuItem);
	sPrintSelAction = CmdWinEditorKit.getActionByName("printSelection");
        aFileMenuItem = new MJMenuItem(sPrintSelAction);
        MLMenuMergeTag.PRINT_SELECTION.setTag(aFileMenuItem);
        aFileMenu.add(aFileMenuItem);
	sPageSetupAction = CmdWinEditorKit.getActionByName("pageSetup");
        aFileMenuItem = new MJMenuItem(sPageSetupAction);
        MLMenuMergeTag.PAGE_SETUP.setTag(aFileMenuItem);
        aFileMenu.add(aFileMenuItem);

        // The three DTChildActions get NULL_VALUE accelerators but are not added here;
        // loadKeyBindings adds or removes them according to the key-binding scheme.
        sCloseWindowNullAction = new DTChildAction(DTMenuMergeTag.CLOSE);
        sCloseWindowNullAction.putValue(Action.ACCELERATOR_KEY,
                                          DTChildAction.NULL_VALUE);

        // The New submenu holds nothing but its tag here; loadKeyBindings may add the NEW_MFILE
        // placeholder to it.
        sCWNewMenu = new MJMenu();
        DTMenuMergeTag.NEW.setTag(sCWNewMenu);
        sNewWindowNullAction = new DTChildAction(MLMenuMergeTag.NEW_MFILE);
        sNewWindowNullAction.putValue(Action.ACCELERATOR_KEY,
                                          DTChildAction.NULL_VALUE);

        aFileMenu.add(sCWNewMenu);
        sSaveWSNullAction = new DTChildAction(MLMenuMergeTag.SAVE_WORKSPACE);
        sSaveWSNullAction.putValue(Action.ACCELERATOR_KEY,
                                          DTChildAction.NULL_VALUE);
        return aFileMenu;
    }


    /**
     * Create the edit menu, which also creates the popup menu.
     */
    private MJMenu makeTheEditMenu()
    {
        MJMenu anEditMenu = new MJMenu("Edit");
        anEditMenu.setName("cw_EditMenu");
        MJMenuItem anEditMenuItem = null;
        DTMenuMergeTag.EDIT.setTag(anEditMenu);

        // Undo
        sUndoAction = CmdWinEditorKit.getActionByName("undo-action");
        anEditMenuItem = new MJMenuItem( sUndoAction );
        DTMenuMergeTag.UNDO.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        // Redo
        sRedoAction = CmdWinEditorKit.getActionByName("redo-action");
        anEditMenuItem = new MJMenuItem( sRedoAction );
        DTMenuMergeTag.REDO.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        sCutAction = CmdWinEditorKit.getActionByName("Cut");
        anEditMenuItem = new MJMenuItem( sCutAction );
        DTMenuMergeTag.CUT.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        sCopyAction = CmdWinEditorKit.getActionByName("Copy");
        anEditMenuItem = new MJMenuItem( sCopyAction);
        DTMenuMergeTag.COPY.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        sPasteAction = CmdWinEditorKit.getActionByName("Paste");
        anEditMenuItem = new MJMenuItem( sPasteAction );
        DTMenuMergeTag.PASTE.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        sFindAction = CmdWinEditorKit.getActionByName("Find...");
        anEditMenuItem = new MJMenuItem( sFindAction );
        MLMenuMergeTag.FIND.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        anEditMenuItem = new MJMenuItem( CmdWinEditorKit.getActionByName("Find Files...") );
        MLMenuMergeTag.FIND_FILES.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        anEditMenuItem = new MJMenuItem( CmdWinEditorKit.getActionByName("select-all") );
        MLMenuMergeTag.SELECT_ALL.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        anEditMenuItem = new MJMenuItem( CmdWinEditorKit.getActionByName("delete_next_char") );
        MLMenuMergeTag.DELETE.setTag(anEditMenuItem);
        anEditMenu.add(anEditMenuItem);

        // Enablement is refreshed each time the menu opens, and once right away so the menu starts
        // out matching the selection.
        anEditMenu.addMenuListener( new MenuListener()
        {
            public void menuCanceled(MenuEvent e) {}
            public void menuDeselected(MenuEvent e) {}
            public void menuSelected(MenuEvent e)
            {
                updateEnablement();
            }
        });
        updateEnablement();

        // The popup is built here because it reuses the cut, copy and paste actions assigned just
        // above.
        fPopupMenu = createPopupMenu();

        // Handles the popup and the X Windows middle-button paste; it is registered when the Edit
        // menu is first built.
        addMouseListener( new MyMouseAdapter() );
        add( fPopupMenu );

        return anEditMenu;
    }


    /**
     * Set the clipboard contents.
     */
    private void setClipboardContents()
    {
        // Offers the selection in two flavors: plain text with prompts as shown, and the
        // promptless flavor with prompts stripped, which paste in this window prefers.
        Transferable contents = MJTransferable.getCombinedTransferable( new Transferable[] {

            new MJTransferable( getSelectedText(), DataFlavor.stringFlavor ),
            new MJTransferable( Prompt.stripPrompts( getSelectedText() ), MLDataFlavor.cwPromptlessStringFlavor )
         } );
        MJClipboard.getMJClipboard().setContents( contents, null );
    }


    /**
     * Copy the selected text to the clipboard.
     */
    public void copy() { setClipboardContents(); }


    /**
     * Cut the selection to the clipboard.
     */
    public void cut()
    {
        setClipboardContents();
        // Replacing with an empty string sends no command, since replaceSelection only sends text
        // that ends in a newline.
        replaceSelection("");
    }


    /**
     * Get the transferable from the clipboard and do a paste.
     */
    public void paste()
    {
        // Flavors are tried in priority order: the variable list, then promptless text as it
        // stands, then plain text with prompts stripped. Anything else beeps. Exceptions are
        // logged, and a failed paste changes nothing.
        Transferable theClipboard = MJClipboard.getMJClipboard().getContents(this);

        // A null clipboard is ignored without a beep.
        if (theClipboard != null)
        {
            try
            {
                // Text copied in this window carries the promptless flavor and is pasted as it is;
                // text offering only stringFlavor has its prompts stripped here first.
                if (theClipboard.isDataFlavorSupported(MLDataFlavor.simpleVariableListFlavor))
                    replaceSelection(MLDataFlavor.getSimpleVariableStringRepresentation(theClipboard));
                else if (theClipboard.isDataFlavorSupported(MLDataFlavor.cwPromptlessStringFlavor))
                    processPaste((String)theClipboard.getTransferData(MLDataFlavor.cwPromptlessStringFlavor));
                else if (theClipboard.isDataFlavorSupported(DataFlavor.stringFlavor))
                    processPaste(Prompt.stripPrompts((String)theClipboard.getTransferData(DataFlavor.stringFlavor)));
                else
                    this.getToolkit().beep();
            }
            catch (Exception e)
            {
                Log.logException(e);
            }
        }
    }

	/**
	 * Process strings being pasted. In bang mode on Unix each character is sent as
	 * key events; otherwise the text is inserted with its line endings normalized.
	 */
	private void processPaste(String theStringToPaste)
	{
		// In bang mode on Unix each character becomes pressed, typed and released events sent
		// through processKeyEvent, so it is handled as if typed, and newline fixing is skipped;
		// otherwise the newline-fixed text replaces the selection.
		if( CmdWinMLIF.isInBangMode() && PlatformInfo.isUnix() )
		{
			for(int i=0; i<theStringToPaste.length(); i++) {
				processKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, java.lang.System.currentTimeMillis(), 0, KeyStroke.getKeyStroke( theStringToPaste.charAt(i) ).getKeyCode(), theStringToPaste.charAt(i) ));
				processKeyEvent(new KeyEvent(this, KeyEvent.KEY_TYPED, java.lang.System.currentTimeMillis(), 0, KeyStroke.getKeyStroke( theStringToPaste.charAt(i) ).getKeyCode(), theStringToPaste.charAt(i) ));
				processKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, java.lang.System.currentTimeMillis(), 0, KeyStroke.getKeyStroke( theStringToPaste.charAt(i) ).getKeyCode(), theStringToPaste.charAt(i) ));
			}
		}
		else
			replaceSelection(fixPastedNewLines(theStringToPaste));
	}

    /**
     * Turns \r\n and a lone \r into \n and leaves existing \n alone; null comes back as null.
     * Reading is done in 1024-character blocks, with havePendingCR carrying a trailing \r into the
     * next block. Examples: a\r\nb gives a\nb, a\rb gives a\nb, a\r gives a\n.
     */
    private String fixPastedNewLines(String theString) {
        if (theString != null) {
            try {
                int remaining = theString.length() - 0;
                StringBuffer result = new StringBuffer(theString.length());

                boolean havePendingCR = false;
                java.io.Reader in = new java.io.StringReader(theString);
                int nch;
                char[] chars = new char[1024];
                while ((nch = in.read(chars, 0, chars.length)) != -1) {
                    // off marks the start of the part of this block not yet copied; text is copied
                    // to result only at a \r\n pair or at block end.
                    int off = 0;
                    for(int i = 0; i < nch; i++) {
                        switch (chars[i]) {
                        case '\r':
                            // A second \r turns the pending one into \n, by overwriting chars[i-1]
                            // in this block or, when the pending \r ended the previous block, by
                            // appending \n to result; the new \r then becomes pending.
                            if (havePendingCR) { //got: \r\r => newline, newline
                                if (i == 0) {
                                    //'\r' is first char in this buffer and last buffer ended with '\r'.
                                    result.append('\n');
                                } else {
                                    chars[i - 1] = '\n';
                                }
                                //'\r' is handled on next iteration
                            } else {
                                havePendingCR = true;
                            }
                            break;
                        case '\n':
                            if (havePendingCR) { //got: \r\n => newline
                                // Copies the segment up to but not including the \r at i-1 and
                                // moves off to the \n so it starts the next segment; for \r\n at
                                // the very start of a segment nothing is copied.
                                if (i > off + 1) {
                                    result.append(chars, off, (i-1)-off);
                                }
                                havePendingCR = false;
                                off = i;
                            }
                            // else do nothing.
                            break;
                        default:
                            // Any other character after a pending \r turns that \r into \n in
                            // place, or appends \n when the \r closed the previous block.
                            if (havePendingCR) { //got: \r string
                                if (i == 0) {
                                    result.append('\n');
                                } else {
                                    chars[i - 1] = '\n'; // got: \r => newline
                                }
                                havePendingCR = false;
                            }
                            break;
                        }
                    }

                    // At block end the rest is copied except a still-pending trailing \r, which
                    // the next block or the final check decides.
                    if (off < nch) {
                        if(havePendingCR) {
                            if (off  < nch - 1) {
                                result.append(chars, off, nch - off - 1);
                            }
                        } else {
                            result.append(chars, off, nch - off);
                        }
                    }
                }
                // A \r at the very end of the text becomes a final \n.
                if (havePendingCR) {
                    result.append('\n');
                }

                return result.toString();
            } catch (java.io.IOException ioe) {
                // If reading fails, the text is returned unconverted.
                return theString;
            }
        } else {
            return theString;
        }
    }

    /**
     * Print this text component. This method is called when the user selects the action.
     */
    void print(boolean doSelectedOnly) {
        // Prints from offset 0 to the end of the prompt line; with doSelectedOnly the dot and mark
        // are put in order, so a mark at 120 and a dot at 40 print offsets 40 to 120.
        int printStartOffset = 0;
		int printStopOffset = sCWDoc.getPromptLineEndOffset(false);
        if(doSelectedOnly) {
            int selstop = getCaret().getDot();
            int selstart = getCaret().getMark();

            if (selstart < selstop) {
                printStartOffset = selstart;
                printStopOffset = selstop;
            } else {
                printStartOffset = selstop;
                printStopOffset = selstart;
            }
        }

	final int off = printStartOffset, endOff = printStopOffset;

        // The title is also the key that looks up the last print request attributes on the
        // javax.print path.
        getDocument().putProperty("title", sPrintingTitle);

	PrintSettings ps = PrintSettings.getInstance();
	ps.setPrintOptions(CmdWinPrefs.getPrintOptions());
	// Wrapping is on when the print options contain the bit with value 8.
	ps.setWrap((CmdWinPrefs.getPrintOptions() & 8) != 0);
	ps.setHeaderFont(CmdWinPrefs.getPrintingHeaderFont());

	// On the PrinterJob path a missing print service shows a message, and the job prints on the
	// calling thread after the dialog; the other path uses a javax.print dialog and prints on a
	// new thread.
	if (!ps.getUse14Printing()) {
	    PrinterJob printerJob = PrinterJob.getPrinterJob();
	    if (printerJob.getPrintService() == null)
		ps.showNoPrintersMessage(MJFrame.getFrame(this));
	    else {
		PageFormat pf = PrintSettings.getPageFormat(printerJob);
		printerJob.setPrintable(new TextPrintable(getDocument(), off, endOff, null), pf);
		boolean ok = printerJob.printDialog();
		if (ok) {
		    try {
			printerJob.print();
		    } catch (PrinterException pe) {
			// A user abort is not reported; any other printer error shows a dialog.
			if (!(pe instanceof PrinterAbortException)) {
			    MJOptionPane.showMessageDialog(MJFrame.getFrame(this),
				    PrintSettings.getString("errorPrinting") + "\n" + "\n" + pe.getLocalizedMessage(),
				    PrintSettings.getString("errorPrintingTitle"),
				    MJOptionPane.ERROR_MESSAGE);
			}
		    }
		}
	    }
	} else {
	    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
	    HashDocAttributeSet docAttributes = new HashDocAttributeSet();
	    PrintRequestAttributeSet aset = ps.getLastPrintRequestAttributes((String)getDocument().getProperty("title"));
	    final DocPrintJob job = ps.showPrintDialog(flavor, MJFrame.getFrame(this), aset);
	    if (job != null) {
		final PrintRequestAttributeSet pras = aset;
		final SimpleDoc doc = new SimpleDoc(new TextPrintable(getDocument(), off, endOff, MJFrame.getFrame(this), job), 
		    flavor, docAttributes);
		// Printing runs off the event thread; the error dialog raised from that thread takes its
		// frame from the singleton.
		new Thread(new Runnable(){
		    public void run() {
			try {
			    job.print(doc, pras);
			} catch (javax.print.PrintException e) {
			    if (!(e.getCause() instanceof PrinterAbortException)) {
				MJOptionPane.showMessageDialog(MJFrame.getFrame(sXCmdWndView),
					PrintSettings.getString("errorPrinting") + "\n" + "\n" + e.getLocalizedMessage(),
					PrintSettings.getString("errorPrintingTitle"),
						MJOptionPane.ERROR_MESSAGE);
			    }
			}
		    }
		}).start();
	    }
	}
    }

    /**
     *  Scroll the command window view so that the current caret is in view.
     */
    private void scrollToCaretLater()
    {
        Assert._assert(sScrollPane!=null, "XCmdWndView:scrollToCaret can't scroll with no pane");
        // Deferred with invokeLater so the caret rectangle is measured after pending layout, such
        // as that started by doScrollPaneLayout.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                Rectangle    aRect = null;
					 Dimension size = new Dimension();
                JViewport vp = sScrollPane.getViewport();
					 // Example: with an n 8 pixels wide, a viewport under 16 pixels wide is not
					 // scrolled.
					 vp.getSize(size);

					// don't scroll while the viewport is too narrow
					if (size.width < (2 * fColWidth)) {
						return;
					}

                Caret   aCaret = getCaret();

				try {
               // A caret offset that cannot be mapped is logged and nothing scrolls.
               aRect = modelToView(aCaret.getDot());
				} catch (Exception e) {
					Log.logException(e);
					return;
				}

                vp.scrollRectToVisible(aRect);
            }
        });
    }

    /**
     *  Scroll the cw view to (the rectangle) for an offset.
     */
    void scrollToOffset(int aOffset) {
        // Used by the find and incremental search methods; unlike scrollToCaretLater it acts at
        // once, with the same narrow-viewport check and logging for a bad offset.
        Assert._assert(sScrollPane!=null, "XCmdWndView:scrollToCaret can't scroll with no pane");
		  Rectangle r = null;
		  Dimension aDim = new Dimension();
		  JViewport vp = sScrollPane.getViewport();
		  vp.getSize(aDim);

		  // don't scroll while the viewport is too narrow
		  if (aDim.width < (2 * fColWidth)) {
				return;
		  }

		  try {
				r = modelToView(aOffset);
		  } catch (Exception e) {
				Log.logException(e);
				return;
		  }
		  scrollRectToVisible(r);
	}


    /**
     * A font listener that deals with changes in font prefs while the view is active.
     */
	private class CmdWinFontListener implements FontListener, AntialiasedFontListener {
        public void fontChanged(Font aFont)
		{
			// Font preference changes go through setCWFont, the same path as startup.
			setCWFont(aFont);
		}
	    public void antialiasedChanged(boolean isAA) {
			sIsAntialiased = isAA;
			// The new antialias setting is stored for paint and applied by repainting.
			repaint();
	    }
	}

	public void paint(Graphics g) {
	    // The earlier antialias hint is saved and restored after painting, so the Graphics leaves
	    // with the setting it came in with.
	    if (sIsAntialiased && g instanceof Graphics2D) {
		boolean current = GraphicsUtils.isTextAntialiased((Graphics2D)g);
		GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
		super.paint(g);
		GraphicsUtils.setTextAntialiased((Graphics2D) g, current);
	    } else {
		super.paint(g);
	    }
	}

    /**
     * Replace the selection with a new string.
     */
	public void replaceSelection(String aText) {
        // adjustSelection runs on every caret; only a caret that is not an XCaret is then checked
        // against the prompt, and an edit at or before the prompt just beeps.
        Caret aCaret = getCaret();

        XCaret.adjustSelection(aCaret);
        if (!(aCaret instanceof XCaret) && sCWDoc.isInOrBeforeThePrompt(aCaret.getDot())) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

		super.replaceSelection(aText);

		// Text ending in a newline, such as pasted lines, sends the current command through the
		// end of the prompt line, unless sTesting is set.
		if (null!=aText && aText.endsWith("\n"))
			if( false==sTesting )
				CmdWinEditorKit.sendCurrentCommand( sCWDoc.getPromptLineEndOffset(true) );    /* send it, true==adding the newline */
	}


    /**
     * Set the caret in the JTextComponent. Listen for changes for dragging.
     */
    public void setCaret(Caret aCaret)
    {
        super.setCaret(aCaret);

        // A caret that is not a DefaultCaret fails the assertion and then the cast.
        Assert._assert( aCaret instanceof javax.swing.text.DefaultCaret );
        javax.swing.text.DefaultCaret swingCaret = (javax.swing.text.DefaultCaret)aCaret;

        // While the superclass constructor or this class's constructor sets the first caret, the
        // recognizer does not exist yet and is skipped.
        if( null!=fDragRecognizer )
            fDragRecognizer.setForwardingListener(swingCaret, swingCaret, this);
    }


    /**
     * Set the background color.
     */
    private void setCWBgColor()
    {
        java.awt.Color bgColor = com.mathworks.services.ColorPrefs.getBackgroundColor();
        setBackground(bgColor);
    }


    /**
     * Set the foreground color.
     */
    private void setCWFgColor()
    {
        // The foreground color is stored statically for getFgColor and also used for the caret.
        sFgColor = com.mathworks.services.ColorPrefs.getTextColor();
        setForeground(sFgColor);
	setCaretColor(sFgColor);
    }

    /**
     * Set the font
     */
    private void setCWFont(Font aFont)
    {
        // A null font is ignored. A new font drops the home position because its pixel y came from
        // the old font's metrics.
        if (aFont != null) {
            setHome(-1);

            setFont(aFont);
            // Line height and the width of an n become the row and column units used by autoscroll
            // and the size estimates.
            fRowHeight = getFontMetrics(getFont()).getHeight();
				fColWidth = (getFontMetrics(getFont())).charWidth('n');

				// During construction the scroll pane does not exist yet, so the method stops
				// after measuring.
				if( sScrollPane == null )
					return;

				Dimension aDim = getSize();
				// trigger a broadcast of the events
            setSize(aDim.width + 1, aDim.height);

				scrollToCaretLater();
				
				// Reports the new row and column estimates, which change with the font.
				CmdWinMLIF.setCWSize(getPotentialRows(), getPotentialColumns());
		  }
    }


    /**
     * Set the text editor kit (CmdWinEditorKit).
     */
    void setEditorKit( EditorKit aKit )
    {
        // Casting throws ClassCastException for any other kit type; the key bindings for the
        // current scheme are then loaded.
        fCWKit = (CmdWinEditorKit)aKit;
        loadKeyBindings();
    }

    /**
     * Set the CmdWinStatusBar for the command window.
     */
    void setStatusBar(CmdWinStatusBar theStatusBar)
    {
        fCWStatus = theStatusBar;
    }


    /**
     * Set the home position.
     */
    private void setHome(int anHomePosition)
    {
        fHomeYPos = anHomePosition;
    }


    /**
     * Set the maximum number of lines the command window will store in its session.
     */
    private void setMaxLines()
    {
        // The session size preference caps how many lines the document keeps.
        sCWDoc.setMaxLines(CmdWinPrefs.getSessionSize());
    }

    // Always keep the command window UI, whatever UI is requested.
    public void setUI(javax.swing.plaf.TextUI aUI) {
       // The argument is ignored, so look-and-feel updates cannot replace CmdWinSyntaxUI.
       super.setUI(sOurUI);
    }

    /**
     * Get the tab size for the command window.
     */
    private void setTabSizePref()
    {
        // The preference value is the number of spaces per tab stop.
        int     distance = CmdWinPrefs.getTabSize();                 // Number of spaces to indent per tab

        setTabSize(distance);
    }


    /**
     * Get whether or not to wrap lines.
     */
    private void setWrap()
    {
        // Acts only when the preference differs from the current wrap state; the scroll pane
        // layout runs at once on the event thread or is posted to it otherwise.
        boolean wrapText = CmdWinPrefs.isWrapLines();
        boolean oldWrapText = getLineWrap();

        if( oldWrapText!=wrapText )
        {
            setLineWrap(wrapText);
            if( null!=sScrollPane )
            {
                if(SwingUtilities.isEventDispatchThread())
                doScrollPaneLayout();
                else
                SwingUtilities.invokeLater(new LayoutScrollPaneOnEventThread());
            }
        }
    }


    /**
     * Show the page setup dialog.
     */
    static void showPageSetupDialog()
    {
        // Changes made in the panel are committed only when the user presses OK.
        if(MJOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(sXCmdWndView),
                                          CmdWinPrinterPageSetup.createPrefsPanel(),
                                          sRes.getString("pagesetup.previewlabel") + sTheHeader,
                                          MJOptionPane.OK_CANCEL_OPTION,
                                          MJOptionPane.PLAIN_MESSAGE)
                                          == MJOptionPane.OK_OPTION)
         {
           CmdWinPrinterPageSetup.commitPrefsChanges(true);
         }
    }



    /**
     * Update the enablement of the various actions. In particular, the Copy action.
     */
    final void updateEnablement() {

        // Until the Edit menu has been built the copy action does not exist and nothing is
        // updated.
        if( null==sCopyAction )
            return;

        Caret aCaret = getCaret();
        boolean aEnabled = XCaret.hasSelection(aCaret);

        sCopyAction.setEnabled(aEnabled);
		sPrintSelAction.setEnabled(aEnabled);

        if (aCaret instanceof XCaret) {
                // With an XCaret, Cut needs an editable selection and is off in bang mode; with
                // any other caret it stays enabled.
                sCutAction.setEnabled(((XCaret) aCaret).isSelectionEditable() && !CmdWinMLIF.isInBangMode());
	} else {
                sCutAction.setEnabled(true);
        }

        // The popup's selection actions exist only after createPopupMenu has run.
        if (sEvalSelAction != null) {
            sEvalSelAction.setEnabled(aEnabled);
            sHelpSelAction.setEnabled(aEnabled);
            sOpenSelAction.setEnabled(aEnabled);
        }

        // On X Windows any selection is also copied to the X selection clipboard, which the
        // middle-button paste reads.
        if( aEnabled && PlatformInfo.isXWindows() ) {
            // Put the selected text on the X selection clipboard
            MJClipboard.getMJClipboard().setXSelectionContents( getSelectedText() );
        }
    }


    public void stateChanged(ChangeEvent theEvent) {
        // When execution enters input or keyboard mode and the view lacks focus, the window is
        // raised and focus requested later on the event thread.
        MLExecutionEvent anMLEvent = (MLExecutionEvent)theEvent;
        if (anMLEvent.isEnteringInputMode() || anMLEvent.isEnteringKeyboardMode())
        {
            if (!isFocusOwner())
            {
                java.awt.EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        Window aWnd = SwingUtilities.getWindowAncestor(XCmdWndView.this);
                        if (aWnd != null)
                            aWnd.toFront();
                        XCmdWndView.this.requestFocusInWindow();
                    }
                });
            }
        }
    }


    /**
     * Listen for caret updates in order to keep the caret out of the prompt and to
     * enable/disable the selection actions.
     */
    private class CWCaretListener implements CaretListener
    {
        public void caretUpdate(CaretEvent theEvent)
        {
            // A caret that is not an XCaret is moved out of the prompt to the end of the prompt
            // line on each update.
            if (!(getCaret() instanceof XCaret) && sCWDoc.isInOrBeforeThePrompt(getCaret().getDot()))
                getCaret().setDot(sCWDoc.getPromptLineEndOffset(false));
            updateEnablement();
        }
    }


    /**
     * Listen for preference changes in order to take appropriate action.
     */
    private class CWPrefsListener implements PrefListener
    {
        public void prefChanged(PrefEvent e)
        {
            // Each key calls the setter that re-reads that preference.
            String key = (String)e.getPrefKey();

            if (key.equals("CommandWindowKeyBindingScheme"))
                loadKeyBindings();

            else if( key.equals("CommandWindowWrapLines") )
                setWrap();

            else if( key.equals("CommandWindowSpacesPerTab") )
                setTabSizePref();

            else if( key.equals("CommandWindowMinSessionSize") )
                setMaxLines();

            else if( e.getPrefKey().equals("ColorsText") )
                setCWFgColor();

            else if( e.getPrefKey().equals("ColorsBackground") )
				setCWBgColor();
            else if( e.getPrefKey().equals("Colors_M_") ) {
                // The error color is re-read from entry 5 of ColorPrefs.M_CATEGORIES and the view
                // is repainted with it.
                sErrorColor = com.mathworks.services.ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[5]);
                repaint();
            } else if( e.getPrefKey().equals("Colors_HTML_") ) {
				repaint();
			}

        }
    }


    /**
     * A mouse adapter for dealing specifically with the popup.
     */
    private class MyMouseAdapter extends MouseAdapter
    {
        public void mousePressed(MouseEvent theEvent)
        {
            // A mouse press counts as user activity, like the first key press in miniInit.
            sCWDoc.setUserInitialized();
            // The popup is tried on both press and release because platforms differ on which of
            // the two reports isPopupTrigger.
            showPopup(theEvent);
        }

        public void mouseReleased(MouseEvent theEvent)
        {
            showPopup(theEvent);
        }

        public void mouseClicked( MouseEvent theEvent )
        {
            if( theEvent.isPopupTrigger() )
                return;

            // For XWINDOWS, the "middle button paste"
            if( (theEvent.getModifiers() & java.awt.event.InputEvent.BUTTON2_MASK)>0 && PlatformInfo.isXWindows() )
            {
                // The middle-click moves the caret to the clicked spot first, then pastes the X
                // selection with prompts stripped.
                setCaretPosition( viewToModel(theEvent.getPoint()) );

                Transferable theClipboard;
                try {
                    theClipboard = MJClipboard.getMJClipboard().getXSelectionContents( this );
                    if (theClipboard.isDataFlavorSupported(DataFlavor.stringFlavor))
                    {
                        String text = (String)theClipboard.getTransferData(DataFlavor.stringFlavor);
                        // Grouping the paste as one undo edit lets a single undo remove it.
                        CmdWinUndoManager.getInstance().startEditGroup();
                        processPaste(Prompt.stripPrompts(text));
                        CmdWinUndoManager.getInstance().endEditGroup();

                    }
                } catch (UnsupportedFlavorException ex) {
                    Log.logException(ex);
                } catch (IOException ex) {
                    Log.logException(ex);
                }
            }
        }

        void showPopup(MouseEvent theEvent)
        {
            boolean hasSel = (sXCmdWndView.getSelectionStart() == sXCmdWndView.getSelectionEnd())
                                    ? false : true;
            boolean hasKey = false;
            // keyTriggered will only be set when we have MMouseEvent (comp. triggered)
            if( theEvent instanceof MMouseEvent )
            {
                // Key-triggered popups keep the selection, since they do not point at a clicked
                // location.
                hasKey = ((MMouseEvent)theEvent).isKeyTriggered();
            }

            // A popup click outside the current selection removes the selection.
            if( (MJUtilities.isPopupPrecursor(theEvent)||theEvent.isPopupTrigger()) &&
                !hasKey && hasSel && !getRecognizer().isClickInSelection(theEvent))
            {
                ((XCaret)getCaret()).removeSelection();
                // A popup click outside the selection clears it, so the selection actions are
                // refreshed before the popup shows.
                updateEnablement();
            }

            if(theEvent.isPopupTrigger())
            {
                Object obj = theEvent.getSource();
                if( obj instanceof Component )
                {
                    // The popup is shown over the event's source component at the click point and
                    // the event consumed.
                    fPopupMenu.show((Component)obj, theEvent.getX(), theEvent.getY() );
                    theEvent.consume();
                }
            }

        }
    }


    /**
     *  Runnable wrapper that lays out the scroll pane on the event thread.
     */
    private class LayoutScrollPaneOnEventThread implements Runnable {
        public void run() {
            // Lets setWrap run doScrollPaneLayout through invokeLater when called off the event
            // thread.
            doScrollPaneLayout();
        }
    }


    /**
     * Pay attention to when the command window is shown and sized in order to show the proper
     * number of displayed rows.
     */
    private class CWComponentListener extends ComponentAdapter
    {
        public void componentShown(ComponentEvent e)
        {
            // Both showing and resizing report the new row and column estimates.
            CmdWinMLIF.setCWSize( getPotentialRows(), getPotentialColumns() );
        }

        public void componentResized(ComponentEvent e)
        {
            CmdWinMLIF.setCWSize( getPotentialRows(), getPotentialColumns() );
        }
    }


    /**
     * This class provides DnD functionality to the command window. Its purpose is to ignore any
     * drags that come from the command window itself.
     *
     */
    private class MyDropTarget extends DropTarget {

        public MyDropTarget(Component c, DropTargetListener dropTargetListener) {
             super(c, dropTargetListener);
        }

        public synchronized void dragEnter(DropTargetDragEvent e) {
             // When getDragEntered reports true the enter event stops here and never reaches the
             // listener.
             if (CWDragDropImpl.getDragEntered()) {
                  return;
             }
             super.dragEnter(e);
        }
    }

// Functions to enable the find dialog.
    public void addFindParentListener(FindParentListener listener) {
        // Only one find listener is kept; a new one replaces the previous, and the active
        // selection colors are applied.
        fFindListener = listener;
		  setActiveColors();
    }

    public void bringForward() {
        // The find position is reset before the command window is shown, so the next search starts
        // fresh.
        sCWDoc.resetFindPos();
        MLDesktop.getInstance().showCommandWindow();
    }

    public void findBack(FindEvent e) {
        // An empty find string does nothing; backward searches pass the options plus 8, the same
        // value find adds for a backward incremental search.
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();

        if (fFindString.length() > 0) {
		getSelectionStart();
		sCWDoc.findString(fFindString, fFindOptions + 8);
		fFirstFind = false;
        	   scrollToOffset(getSelectionStart());
        }
    }

	 public void findForward(FindEvent e) {
        fFindString = e.getFindString();
        fFindOptions = e.getOptions();

        if (fFindString.length() > 0) {
			  // The selection is remembered so that, while fFirstFind is set, it can be cleared
			  // before searching and restored when findString returns false.
			  int curPos = getSelectionStart();
			  int curEnd = getSelectionEnd();

			  if (fFirstFind && (curPos != curEnd))
				  XCaret.getInstance().removeSelection();
           boolean removeSelection = sCWDoc.findString(fFindString, fFindOptions);
			  if (fFirstFind && !removeSelection) {
           		XCmdWndView.getInstance().setSelectionStart(curPos);
           		XCmdWndView.getInstance().setSelectionEnd(curEnd);
			  }
	     	  fFirstFind = false;
           scrollToOffset(getSelectionStart());
        }
    }

    public java.awt.Frame getParentFrame() {
        // Walks up the parent chain to the nearest Frame and returns null when there is none.
        Component c = this;
        Component found = null;
        do {
             c = c.getParent();
             if (c instanceof java.awt.Frame) {
                  found = c;
             }
        } while (found==null && c!=null);

        return (java.awt.Frame) found;
    }

    public void removeFindParentListener(FindParentListener listener) {
		  // The argument is ignored and the stored listener is cleared; deactivated colors apply
		  // only while the find dialog is reparenting.
		  fFindListener = null;
		  if (FindDialog.isReparenting()) {
				setDeactivatedColors();
		  }
	 }

	 FindParentListener getFindParentListener() {
		  return fFindListener;
	 }

	 FindDialog getFindDialog() {
		  return fFindDialog;
	 }

    public void replace(FindEvent e) {
    }

    public void replaceAll(FindEvent e) {
    }

    void invokeFindDialog() {
		// The dialog is seeded with the selected text, null when none, and the last find options.
		sCWDoc.resetFindPos();
        fFindDialog = FindDialog.invoke(this, getSelectedText(), fFindOptions);
	}

	 boolean isOverwriteMode() {
		 return sOverwriteMode;
	 }

	 static void setOverwriteMode(boolean m) {
		 sOverwriteMode = m;

		 XCmdWndView cw = getInstance();
		 // fCWStatus is set only by setStatusBar, which must have run before this is called.
		 cw.fCWStatus.setOverwriteLabelState(m);
	 }

	 private class MyAppearanceFocusListener implements AppearanceFocusListener {
		  public void appearanceFocusGained(AppearanceFocusEvent afe) {
				setActiveColors();
		  }

		  public void appearanceFocusLost(AppearanceFocusEvent afe) {
				// Losing focus to the find dialog, or to a component inside it, keeps the active
				// colors while a find listener is registered; any other focus loss switches to the
				// secondary selection colors.
				FindParentListener fpl = getFindParentListener();
				Component oppComponent = afe.getFocusEvent().getOppositeComponent();
				FindDialog aDialog = getFindDialog();

            if(fpl != null && aDialog != null &&
						 ((oppComponent == aDialog) ||
						  (SwingUtilities.getAncestorOfClass(aDialog.getClass(), oppComponent) != null &&
						   SwingUtilities.getAncestorOfClass(aDialog.getClass(), oppComponent).equals(aDialog)))) {
					 return;
				}

				 setDeactivatedColors();
		  }
	 }

	 private void setDeactivatedColors() {
		 // Secondary selection colors show the selection as inactive while another component has
		 // focus.
		 setSelectionColor(MJUtilities.getSecondarySelectionBackground(this));
		 setSelectedTextColor(MJUtilities.getSecondarySelectionForeground(this));
		 setForeground(new java.awt.Color(getForeground().getRGB()));
		 repaint();
	}

	 private void setActiveColors() {
		 setSelectionColor(ColorUtils.getSelectionBackgroundColor());
		 setSelectedTextColor(ColorUtils.getSelectionForegroundColor());
		 repaint();
	}
    // Functions used to support incremental search.
    /** End incremental search and stop listening for its events. */
    public void endIncSearch() {
        // Clears the search flag so processKeyEvent resumes normal handling, and detaches the
        // IncSearch listeners added by startIncSearch.
        fIsIncSearch = false;
		  removeKeyListener(fIncSearch);
		  removeFocusListener(fIncSearch);
		  removeMouseListener(fIncSearch);
	     sCWDoc.resetIncrementalSearch();
    }
    /** Reset the incremental search state of the document. */
    public void endIncSearchMoveCaret() {
     	   sCWDoc.resetIncrementalSearch();
    }

    public com.mathworks.widgets.incSearch.IncSearchData find(String s, boolean forward) {
		// Options example: a backward search for Abc gives 1 (it has upper case) + 2 + 8 = 11, and
		// a forward search for abc gives 2.
		int findoptions = 0;
        if (!s.toLowerCase().equals(s))
				findoptions++;
		  findoptions = findoptions+2;
		  if (!forward)
 			findoptions = findoptions+8;
		  fUseFindLoc = sCWDoc.findString(s, findoptions);

  
		   JTextComponent aComp = getLastActiveComponent();
		   // The bounds are read from the selection that findString leaves.
		   fLastFindBegin = aComp.getSelectionStart();
		   fLastFindEnd = aComp.getSelectionEnd();
        scrollToOffset(fLastFindEnd);

		   // The length is end minus begin; a selection from 40 to 43 gives length 3.
		   return new com.mathworks.widgets.incSearch.IncSearchData(s, fUseFindLoc, fLastFindBegin, 
											fLastFindEnd-fLastFindBegin, forward);
    }

    public JTextComponent getLastActiveComponent() {
		   return this;
			
	}

    public boolean getMacSupport() {
		return false;
	}

    public com.mathworks.widgets.incSearch.IncSearchData incSearch(String searchStr, boolean forward) {
		     // The document does the search; the view only scrolls to the new selection end and
		     // clears fUseFindLoc.
		     fIncSearchData = sCWDoc.doIncrementalSearch(searchStr, forward);
			  fUseFindLoc = false;
        scrollToOffset(getSelectionEnd());
			  return fIncSearchData;
	}

    public String incSearchEOL(String searchStr) {
        // Runs a document search with the direction argument false and returns the resulting
        // search string.
        com.mathworks.widgets.incSearch.IncSearchData data = sCWDoc.doIncrementalSearch(searchStr, false);
        scrollToOffset(getSelectionEnd());
		  return data.getSearchString();
	}

    public String incSearchNextWord(String searchStr) {
        // Extends the search through the document; the selected text becomes the new search
        // string, or the input is returned when nothing is selected.
        sCWDoc.doIncrementalSearchCtrlW();
        scrollToOffset(getSelectionEnd());
			  if (getSelectedText()== null)
					return searchStr;
			  else
	        	   return getSelectedText();
    }

	 public void clearSearch() {
		  // Puts the caret back where startIncSearch found it.
		  XCaret.getInstance().setDot(fPosBeforeInc);
	 }

	 public void startIncSearch(boolean forward) {
		   // Does nothing and leaves fIsIncSearch false unless an observer was registered through
		   // addIncSearchObserver.
		   if (fIncSearchObserver != null) {
				fIsIncSearch = true;
            if(fIncSearch == null) {
                fIncSearch = new IncSearch(this, true);
            }
				fPosBeforeInc = XCaret.getInstance().getDot();
            fIncSearch.initIncSearch(forward);
		      // The IncSearch object listens for keys, focus and mouse until endIncSearch removes
		      // it.
		      addKeyListener(fIncSearch);
		      addFocusListener(fIncSearch);
		      addMouseListener(fIncSearch);
			}
	 }

    public void addIncSearchObserver(Observer o) {
	    // Creates the IncSearch object on first use so the observer can be attached before any
	    // search starts.
	    this.fIncSearchObserver = o;
        if(fIncSearch == null) {
             fIncSearch = new IncSearch(this, true);
        }
		  fIncSearch.addObserver(fIncSearchObserver);
	 }

    public void removeIncSearchObserver(Observer o) {
        // Ends the search and calls XCaret.combineCarets even when no IncSearch object exists.
        if(fIncSearch != null) {
            fIncSearch.removeObserver(o);
        }
		  endIncSearch();
		  XCaret.combineCarets();
	}

	protected void processKeyEvent(KeyEvent e) {
        // KEY_PRESSED events go straight to any IncSearch key listener; while fIsIncSearch is true
        // the superclass is skipped, so the keymap and other key listeners never see the event.
        EventListener[] keys = getListeners(KeyListener.class);
		  for (int i = 0; i < keys.length; i++) {
				if (keys[i] instanceof IncSearch) {
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						(((IncSearch) keys[i])).keyPressed(e);
					}
				}
		  }
		  if (!fIsIncSearch) {
			super.processKeyEvent(e);
		  }

	}

    private static void setTesting(boolean testing) {
        // When set, replaceSelection inserts text without sending commands.
        sTesting = testing;
    }


    static {
        // Runs before the sXCmdWndView initializer below, because static initializers run in
        // textual order, so the bundle and text color exist when the constructor runs.
        sRes = java.util.ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
        sFgColor = com.mathworks.services.ColorPrefs.getTextColor();
    }

    private static boolean sTesting = false;
    private static boolean sHasLinkStatus = false;
    /**
     * Initialized last so every static field above is already set when the constructor runs; a
     * static field with an initializer placed after this line would overwrite whatever the
     * constructor stored in it.
     */
    private static final XCmdWndView sXCmdWndView = new XCmdWndView();
}
