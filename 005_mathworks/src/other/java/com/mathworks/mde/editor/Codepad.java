/*
 * Adds cell mode to an editor pane: lines that the lexer marks as "%%" cell tags split the text
 * into cells. The code highlights the caret's cell, draws bold tag lines and dividers, runs a cell
 * or the whole file, publishes, moves between cells, inserts comment markup and nudges the number
 * under the caret. Menu and toolbar actions reach an instance through one Observer that dispatches
 * integer action codes to private commands. The nested LineManager listens to document and caret
 * changes, rebuilds the tag list and highlight range, and pushes both to the pane through
 * drawAreas. A static, preference-backed flag and a static list of live instances let one toggle
 * update every editor.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MTokenContext;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Finder;
import org.netbeans.editor.FinderFactory;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.TokenID;

/**
 * One instance serves one editor document. The constructor hooks it into the action manager,
 * preferences, toolbar and mouse wheel, and cleanup undoes all of that and removes the instance
 * from sCodepadList.
 */
public class Codepad {
    // Comment strings for cells and markup
    private static final String TAG = "%%";
    /**
     * Only its length is used: insertCellTitle places the title placeholder no earlier than three
     * characters into a tag line, past the "%%" marker and one space.
     */
    private static final String TAG_SPACE = "%% ";
    /**
     * Prefix of a descriptive comment line; insertTextMarkup adds it to selected lines that are
     * not yet descriptive and skips past it, so markup is never inserted inside the prefix.
     */
    private static final String DESCRIPTIVE_START = "% ";
    // Default text for inserted formatting items
    public static final String ITALIC_INSERT_TEXT       = "ITALIC TEXT";
    public static final String BOLD_INSERT_TEXT         = "BOLD TEXT";
    public static final String MONO_INSERT_TEXT         = "MONOSPACED TEXT";
    public static final String TITLE_TEXT               = "TITLE";
    public static final String DESCRIPTIVE_TEXT         = "DESCRIPTIVE TEXT";
    /**
     * The embedded newline and "%  " prefix keep the second placeholder line inside the same
     * preformatted block, because insertBlockTextMarkup prefixes only the first line.
     */
    public static final String PREFORMATTED_TEXT        = "PREFORMATTED\n%  TEXT";
    /**
     * Same idea for the list: the block specifier supplies the first "% * ", and this text
     * supplies the bullet for the second item.
     */
    public static final String BULLETED_LIST            = "ITEM1\n% * ITEM2";
    /**
     * Placeholder equation; insertTexEquation wraps it in "$$" on a "% " line.
     */
    public static final String TEX_EQ                   = "e^{\\pi i} + 1 = 0";
    //========================================
    // Class implementation
    //========================================
    private static NumberFormat sFmt;
    /**
     * Pane and document of the editor this instance serves; cleanup sets both to null, so no
     * method may run on the instance afterwards.
     */
    private STPInterface fSyntaxTextPane;
    private EditorDocument fEditorDocument;
    private PrefListener fPrefListener;
    /**
     * Created near the end of the constructor, after the action observers are registered, and
     * shared by every navigation, markup and evaluation command.
     */
    private LineManager  fLineManager;
    private MJToolBar fToolbar;
    /**
     * Shared by all instances; every eval and publish call goes through it, so setMatlab swaps the
     * engine for the whole class.
     */
    private static CodepadMatlab sMatlab;
    /**
     * Toolbar fields holding the add/subtract step and the multiply/divide factor; their text is
     * parsed with sFmt on each use, so a value the user types takes effect at the next tweak.
     */
    private MJTextField fCodepadIncField;
    private MJTextField fCodepadMultField;
    /**
     * Starting field values; createTextField shows them through Double.toString, so the fields
     * read 1.0 and 1.1.
     */
    private static final double DEFAULT_INC = 1.0;
    private static final double DEFAULT_MULT = 1.1;

    /**
     * Preference key under which the on/off flag is stored and read at class load.
     */
    private static final String sCodepadModeOn = "CodepadModeOn";
    /**
     * Preference key, true by default, that lets drawAreas show the cell-mode message bar;
     * DemoPanelClosedListener sets it to false when the user closes the bar.
     */
    private static final String sCodepadShowIntroDialog = "CodepadShowMessageBar";
    /**
     * Every Codepad between its constructor and its cleanup; toggleCodepadMode, drawAreas and
     * DemoPanelClosedListener iterate it to act on all open editors.
     */
    private static List sCodepadList = new ArrayList(); 
   
    /**
     * Menu labels for the toggle: DISABLE_CODEPAD is shown while the mode is on and ENABLE_CODEPAD
     * while it is off, as selected by the static block and toggleCodepadMode.
     */
    private static final String ENABLE_CODEPAD = EditorApplication.intlString("menuitem.Codepad.CodepadModeOff");
    private static final String DISABLE_CODEPAD = EditorApplication.intlString("menuitem.Codepad.CodepadModeOn");
    static {
        ActionManager.setCodepadModeObserver(
                new Observer() {
                    public void update(Observable o, Object arg) {
        Integer intg = (Integer)arg;
        switch(intg.intValue()) {
            case 49: // toggle codepad mode
                toggleCodepadMode();
            break;
        }
    }});
    }
 
    /**
     * The flag is read from the preference once, when the class loads; after that only
     * toggleCodepadMode changes it, and it writes the preference back each time.
     */
    private static final boolean DEFAULT_CODEPAD_ON = true;
    private static boolean sCodepadOn = Prefs.getBooleanPref(sCodepadModeOn,DEFAULT_CODEPAD_ON);

    // Wheel event listener
    private MouseWheelListener fMouseWheelListener;

    // Range processing queue: in case eval calls are made while first still in progress
    private List fEvalRangeQueue = new LinkedList();

    // Component to display cell mode messages
    private Component fHyperlinkDemoComp;

    /**
     * Static initializers run in textual order, so sCodepadOn has already been read from the
     * preference here and the menu label matches the stored mode.
     */
    static
    {
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
       
        // The US locale makes "." the decimal separator whatever the user's locale. Five fraction
        // digits and no grouping mean 1234.5678912 formats as 1234.56789, not 1,234.568. All
        // number parsing and formatting in the class goes through this one instance.
        sFmt = NumberFormat.getNumberInstance(Locale.US);
        sFmt.setMaximumFractionDigits(5);
        sFmt.setGroupingUsed(false);
        // RealMatlab fetches the application's Matlab object here, at class load.
        setMatlab(new RealMatlab());
    }

    /**
     * Setup order matters. Observers and preference listeners are registered first, the instance
     * joins sCodepadList before its LineManager is built, and the wheel listener is attached last.
     */
    Codepad(STPInterface syntaxTextPane, EditorDocument editorDocument) {
        fEditorDocument = editorDocument;
        fSyntaxTextPane = syntaxTextPane;

        // Wire up action manager menu/toolbar selections
        final Observer observer = new Observer() {
            // One observer serves every action: it casts the argument to Integer and routes the
            // code to a command, ignoring codes it does not list. The publish codes pass on the
            // format string that saveAndPublish hands to the publisher.
            public void update(Observable o, Object arg) {
                Integer intg = (Integer)arg;
                switch(intg.intValue()) {
                    case 50: // evaluate cell
                        evalCurrentCell(false);
                    break;
                    case 55: // evaluate cell and advance
                        evalCurrentCell(true);
                    break;
                    case 56: // evaluate file
                        evalAll();
                    break;
                    case 57:
                        nextCell();
                    break;
                    case 58:
                        prevCell();
                    break;
                    case 59:
                        incrementNumber();
                    break;
                    case 60:
                        decrementNumber();
                    break;
                    case 61:
                        multiplyNumber();
                    break;
                    case 62:
                        divideNumber();
                    break;
                    case 63:
                        increaseAddInc();
                    break;
                    case 64:
                        decreaseAddInc();
                    break;
                    case 65:
                        increaseMultInc();
                    break;
                    case 66:
                        decreaseMultInc();
                    break;
                    case 67:
                        addCellDivider();
                    break;
                    case 68:
                        defineCellSelection();
                    break;
                    case 69:
                        showCellTitles();
                    break;
                    case 76:
                        insertCellTitle(fSyntaxTextPane,fLineManager);
                    break;
                    case 52:
                        saveAndPublish("html");
                    break;
                    case 51:
                        saveAndPublish("xml");
                    break;
                    case 53:
                        saveAndPublish("doc");
                    break;
                    case 54:
                        saveAndPublish("ppt");
                    break;
                    case 83:
                        saveAndPublish("latex");
                    break;
                    case 70:
                        saveAndPublishDefault();
                    break;
                    case 77:
                        insertDescriptiveText(fSyntaxTextPane,fLineManager);
                    break;
                    case 78:
                        insertBoldText(fSyntaxTextPane,fLineManager);
                    break;
                    case 84:
                        insertItalicText(fSyntaxTextPane,fLineManager);
                    break;
                    case 79:
                        insertMonospacedText(fSyntaxTextPane,fLineManager);
                    break;
                    case 80:
                        insertBulletedList(fSyntaxTextPane,fLineManager);
                    break;
                    case 81:
                        insertPreformattedText(fSyntaxTextPane,fLineManager);
                    break;
                    case 82:
                        insertTexEquation(fSyntaxTextPane,fLineManager);
                    break;
                    case 85:
                        showCellModeDemos();
                    break;
}}};
        // The same observer is installed under every setter, so all of these actions land in the
        // one switch above.
        fEditorDocument.getActionManager().setCodepadEvalCellObserver(observer);
        fEditorDocument.getActionManager().setCodepadPublishHTMLObserver(observer);
        fEditorDocument.getActionManager().setCodepadPublishXMLObserver(observer);
        fEditorDocument.getActionManager().setCodepadPublishWordObserver(observer);
        fEditorDocument.getActionManager().setCodepadPublishPPTObserver(observer);
        fEditorDocument.getActionManager().setCodepadPublishLatexObserver(observer);
        fEditorDocument.getActionManager().setCodepadPublishDefaultObserver(observer);
        fEditorDocument.getActionManager().setCodepadEvalCellAdvanceObserver(observer);
        fEditorDocument.getActionManager().setCodepadEvalFileObserver(observer);
        fEditorDocument.getActionManager().setCodepadNextCellObserver(observer);
        fEditorDocument.getActionManager().setCodepadPrevCellObserver(observer);
        fEditorDocument.getActionManager().setCodepadPlusObserver(observer);
        fEditorDocument.getActionManager().setCodepadMinusObserver(observer);
        fEditorDocument.getActionManager().setCodepadMultiplyObserver(observer);
        fEditorDocument.getActionManager().setCodepadDivideObserver(observer);
        fEditorDocument.getActionManager().setCodepadIncreaseAddObserver(observer);
        fEditorDocument.getActionManager().setCodepadDecreaseAddObserver(observer);

        fEditorDocument.getActionManager().setCodepadIncreaseMultObserver(observer);
        fEditorDocument.getActionManager().setCodepadDecreaseMultObserver(observer);

        fEditorDocument.getActionManager().setCodepadAddDividerObserver(observer);
        fEditorDocument.getActionManager().setCodepadCreateCellObserver(observer);
        fEditorDocument.getActionManager().setCodepadCellTitleObserver(observer);
        fEditorDocument.getActionManager().setCodepadCreateTitleObserver(observer);
        fEditorDocument.getActionManager().setCodepadDescriptiveTextObserver(observer);
        fEditorDocument.getActionManager().setCodepadBoldTextObserver(observer);
        fEditorDocument.getActionManager().setCodepadItalicTextObserver(observer);
        fEditorDocument.getActionManager().setCodepadMonospacedTextObserver(observer);
        fEditorDocument.getActionManager().setCodepadBulletListObserver(observer);
        fEditorDocument.getActionManager().setCodepadPreformattedObserver(observer);
        fEditorDocument.getActionManager().setCodepadTexEqObserver(observer);
        fEditorDocument.getActionManager().setCodepadDemoObserver(observer);
        // Initial enablement depends on the global mode flag, on whether text is selected, and on
        // whether the caret sits on a number; the number check leaves the selection unchanged.
        fEditorDocument.getActionManager().enableCodepadActions(sCodepadOn,
                !fSyntaxTextPane.isSelectionEmpty(),
                atNumericValue(fSyntaxTextPane));

        // Keep track of preferences (visibility of Codepad components)
        fPrefListener = new CodepadPrefListener();
        // CodepadPrefListener reacts to exactly these four keys; the listener is removed again in
        // cleanup.
        Prefs.addListener(fPrefListener,"EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener,"EditorCodepadBoldTitlesVer2");
        Prefs.addListener(fPrefListener,"EditorCodeBlockDividers");
        Prefs.addListener(fPrefListener,"EditorCodepadDefaultOutputFormat");
        // Create MJToolBar
        fCodepadIncField = createTextField(DEFAULT_INC);
        // The names and accessible names identify the two fields; createCodepadToolbar places the
        // fields themselves.
        fCodepadIncField.setName("CodepadIncrementTextField");
        fCodepadIncField.getAccessibleContext().setAccessibleName(
            EditorApplication.intlString("editor.acc.CodepadIncrement"));

        fCodepadMultField = createTextField(DEFAULT_MULT);
        fCodepadMultField.setName("CodepadMultiplyTextField");
        fCodepadMultField.getAccessibleContext().setAccessibleName(
            EditorApplication.intlString("editor.acc.CodepadMultiply"));
        ActionManager aManager = fEditorDocument.getActionManager();
        // The toolbar is always built, but it is added to the editor only while the mode is on;
        // showToolbar adds or removes it later.
        fToolbar = aManager.createCodepadToolbar(fCodepadIncField,fCodepadMultField);
        if (sCodepadOn) {
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).addCodepadToolbar(fToolbar);
        }
        // Used by global modal changes
        sCodepadList.add(this);

        // Built after this instance joined sCodepadList, so the drawAreas call below can find it
        // there and show the message bar for this pane on the first draw. With the mode off, the
        // LineManager attaches no listeners and finds no tags.
        fLineManager = getLineManager(fSyntaxTextPane,fEditorDocument.getActionManager());
        drawAreas(fLineManager, fSyntaxTextPane);
        // A wheel listener on the pane keeps wheel events from reaching the enclosing scroll pane.
        // Unclaimed events are therefore re-dispatched to the parent with the point converted to
        // its coordinates; only Ctrl without Alt, with the mode on, is taken over.
        fMouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!sCodepadOn || !e.isControlDown() || e.isAltDown()) {
                    // Pass wheel event back up to scroll pane
                    Component oldComp = (Component) e.getSource();
                    Component parentComp = oldComp.getParent();
                    Point p = SwingUtilities.convertPoint(oldComp,e.getPoint(),parentComp);
                    parentComp.dispatchEvent(new MouseWheelEvent(parentComp,
                    	MouseEvent.MOUSE_WHEEL,
                    	e.getWhen(),
                        e.getModifiers(),
                        p.x,
                        p.y,
                        e.getClickCount(),
                        e.isPopupTrigger(),
                        e.getScrollType(),
                        e.getScrollAmount(),
                        e.getWheelRotation()));
                }
                // Ctrl+Shift+wheel halves or doubles the step, and Ctrl+wheel subtracts the step
                // from, or adds it to, the number under the caret. Only a rotation of exactly 1
                // (down) or -1 (up) acts; larger rotations from a fast spin do nothing.
                if (sCodepadOn && e.isControlDown() && !e.isAltDown()) {
                    e.consume();
                    if (e.isControlDown() && e.isShiftDown()) {
                        if (e.getWheelRotation() == 1)
                            decreaseAddInc();
                        else if (e.getWheelRotation() == -1)
                            increaseAddInc();
                    } else {
                        if (e.getWheelRotation() == 1)
                            decrementNumber();
                        else if (e.getWheelRotation() == -1)
                            incrementNumber();
                    }
                }
       }};
        // Removed again in cleanup.
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);
    }

    //========================================
    // General behavior
    //========================================

    void cleanup() {
        // Order matters: the message bar and toolbar are removed while fEditorDocument is still
        // set, because both reach the desktop client through it, and the references are nulled
        // last. After this the instance must not receive actions.
        updateCellModeMessage(false);
        fSyntaxTextPane.removeMouseWheelListener(fMouseWheelListener);
        sCodepadList.remove(this);
        showToolbar(false);
        Prefs.removeListener(fPrefListener);
        fToolbar.dispose();
        fToolbar = null;
        fLineManager.cleanup();
        fSyntaxTextPane = null;
        fEditorDocument = null;
        fLineManager = null;
    }

    /**
     * Flips the shared flag, updates the menu label and stores the preference, then tells every
     * live instance, which attaches or detaches its listeners and shows or hides its toolbar.
     */
    static void toggleCodepadMode() {
        sCodepadOn = !sCodepadOn;
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        Prefs.setBooleanPref(sCodepadModeOn,sCodepadOn);
        //Global changes for all Codepads
        Iterator iter = sCodepadList.iterator();
        while (iter.hasNext())
            ((Codepad)iter.next()).codepadModeToggled(sCodepadOn);
    }

    static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    // Evaluation

    private void evalCurrentCell(final boolean advance) {
        String rangeString = getDelimitedText(fLineManager, fSyntaxTextPane);
        if (rangeString != null) {
            try {
                int[] range = fLineManager.getLineRange();
                // The wait state and queue entry are scheduled on the event thread before the eval
                // starts; ErrorEvalObserver ends the wait when completion is reported, whatever
                // the outcome.
                startWaitOperation(EditorApplication.intlString("codepad.status.evalCell"),
                    fEditorDocument.getEditorView(),range,advance,fEvalRangeQueue);
                sMatlab.evalConsoleOutput(rangeString,
                    new ErrorEvalObserver(fEditorDocument.getEditorView(),fEvalRangeQueue),0x100);
            }
            catch (BadLocationException exc) {
                // Stack traces are printed only when the netbeans.debug.exceptions system property
                // is true; otherwise the failure passes silently.
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    exc.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs its body later on the event thread, as endWaitOperation does, so the evaluation queue
     * is touched only there and entries are added in call order. Only the first pending run sets
     * the status text, wait cursor and forced highlight and freezes highlight recalculation; later
     * runs only queue their range. It works on the view's own Codepad, reached through editorView.
     */
    private static void startWaitOperation(final String status,
                                           final EditorView editorView,
                                           final int[] cellRange,
                                           final boolean advance,
                                           final List    evalRangeQueue) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (evalRangeQueue.isEmpty()) {
                    EditorViewContainer evc = IDEEditor.getLastActiveDocument();
                    if (evc != null)
                        evc.setStatusText(status);
                    editorView.getSyntaxTextPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    editorView.getCodepad().fLineManager.setDisableHighlightRecalc(true);
                    editorView.getCodepad().fLineManager.forceHighlightedLinesChange(cellRange);
    	        }
                if (advance) {
                    try {
                        if ( (cellRange[1]) < (editorView.getSyntaxTextPane().getNumLines()-1) ) {
                            scrollDownToShowCell((cellRange[1]+1),
                            editorView.getSyntaxTextPane(),
                            editorView.getCodepad().fLineManager);
                        }
                    } catch (BadLocationException exc) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                            exc.printStackTrace();
                        }
                    }
                }
                // Each entry is an int[] of first and last line; the head is the range shown as
                // highlighted while runs are pending.
                evalRangeQueue.add(cellRange);
            }
        });
    }

    /**
     * Removes the oldest queue entry on the event thread. When none remain, it restores the text
     * cursor and unfreezes highlight recalculation. It then recalculates and redraws if the mode
     * is still on, or clears the pane highlight if not, and clears the status text. Otherwise it
     * highlights the next queued range.
     */
    private static void endWaitOperation(final EditorView editorView,final List evalRangeQueue) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                evalRangeQueue.remove(0);
                if (evalRangeQueue.isEmpty()) {
                    // The view may no longer have a pane or a Codepad by the time a run completes,
                    // and then the cursor and highlight steps are skipped.
                    if (editorView.getSyntaxTextPane() != null && editorView.getCodepad() != null) {
                        editorView.getSyntaxTextPane().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                        editorView.getCodepad().fLineManager.setDisableHighlightRecalc(false);
                        if (isCodepadEnabled()) {
                            // A true result means the highlight changed or was not checked, so the
                            // areas are redrawn.
                            if (editorView.getCodepad().fLineManager.recalcHighlightedLines())
					        	drawAreas(editorView.getCodepad().fLineManager, editorView.getSyntaxTextPane());
                        } else {
                            editorView.getSyntaxTextPane().setHighlightedLines(null);
                        }
                    }
                    EditorViewContainer evc = IDEEditor.getLastActiveDocument();
                    if (evc != null)
                        evc.setStatusText(null);
    	        } else {
                    if (editorView.getSyntaxTextPane() != null && editorView.getCodepad() != null)
                        editorView.getCodepad().fLineManager.forceHighlightedLinesChange((int[])evalRangeQueue.get(0));
			    }
		    }
        });
	}

    /**
     * Maps the stored default-format preference to the format string that saveAndPublish expects.
     */
    private void saveAndPublishDefault() {
            saveAndPublish(EditorOptions.convertCodepadDefaultFormat(
                    EditorOptions.getCodepadDefaultFormat()));
    }
    
    /**
     * Publishing is refused with an error dialog when the file declares a function or a class.
     * Otherwise the work runs as a task. The task checks that the document is an M-file or
     * untitled, collects the publish options, highlights the whole file while waiting and calls
     * mdbpublish; on success a String result is passed to open.
     */
    private void saveAndPublish(final String format)
    {
        final EditorDocument edDoc = fEditorDocument;
        final EditorView parentEditorView = fEditorDocument.getEditorView();
        if ((parentEditorView.getFirstFunctionName() != null) || (parentEditorView.getFirstClassName() != null)) {
            DialogFactory.showErrorMessage(
            DialogFactory.getParentFrame(parentEditorView),
            EditorApplication.intlString("error.publish.functions"));
        }
        else {
            Runnable task = new Runnable() {
                public void run() {
            if (!edDoc.isMFileOrUntitled()) {
                DialogFactory.showErrorMessage(
                DialogFactory.getParentFrame(parentEditorView),
                EditorApplication.intlString("error.publish"));
            }
            else {
                        // Options are read when the task runs, which can be after the save below
                        // has finished, not when the command was issued.
                        Boolean codeIncluded = new Boolean(EditorOptions.isCodepadEvalCodeOn());
                        Boolean newFig       = new Boolean(EditorOptions.isCodepadNewFigureOn());
                        Boolean showCode     = new Boolean(EditorOptions.isCodepadDisplayCodeOn());
                        Boolean useThumbnail = new Boolean(EditorOptions.isCodepadThumbnailOn());
                        // styleSheet and outLoc stay null, and outHeight and outWidth stay -1,
                        // when the matching option uses its default or is not restricted.
                        String styleSheet = null;
                        if (!EditorOptions.isCodepadDefaultStylesheetOn()) {
                            styleSheet = EditorOptions.getCodepadCustomStylesheet();
                        }
                        String outLoc = null;
                        if (!EditorOptions.isCodepadDefaultOutputLocation()) {
                            outLoc = EditorOptions.getCodepadCustomOutputLocation();
                        }
                        String imageFormat = EditorOptions.convertCodepadImageFileType(EditorOptions.getCodepadImageFileType());
                        Boolean screenshotCaption = new Boolean(EditorOptions.isCodepadScreenshotCaptureOn());
                        int outHeight = -1;
                        if (EditorOptions.isCodepadRestrictHeightOn()) {
                            outHeight = EditorOptions.getCodepadMaxImageHeight();
                        }
                        int outWidth = -1;
                        if (EditorOptions.isCodepadRestrictWidthOn()) {
                            outWidth = EditorOptions.getCodepadMaxImageWidth();
                        }
                        // Positional argument list for mdbpublish, in this order: path, format,
                        // evaluate-code, new-figure, show-code, style sheet, output location,
                        // image format, screenshot flag, maximum height, maximum width and
                        // thumbnail.
                        Object[] arguments = {
                            edDoc.getPathname(),format,codeIncluded,newFig,showCode,
                                styleSheet,outLoc,imageFormat,screenshotCaption,new Integer(outHeight),
                                new Integer(outWidth),useThumbnail
                        };
                        startWaitOperation(EditorApplication.intlString("codepad.status.publishing"),
                                           parentEditorView,
                                           new int[] {0,
                                           parentEditorView.getSyntaxTextPane().getNumLines() - 1},
                                           false,
                                           fEvalRangeQueue);
    
                        sMatlab.fevalConsoleOutput("mdbpublish",arguments,
                                                   0,new CompletionObserver() {
                            public void completed(int retCode,Object value) {
                                // The wait ends before the result is inspected, so the queue entry
                                // is removed whether publishing succeeded or failed.
                                endWaitOperation(parentEditorView, fEvalRangeQueue);
                             if (Matlab.getExecutionStatus(retCode) == 0) {
                                 if (value != null && value instanceof String) {
                                        Object[] arguments = new Object[] { (String)value };
                                            sMatlab.fevalConsoleOutput("open",arguments,0,
                                                                      (CompletionObserver) null);
                                        }
                                    }
                            }});
                }
                }
            };
            // A modified or buffer-only document is saved first, with the task handed to
            // saveFileAsync; otherwise the task runs at once on the current thread.
            if (edDoc.isDirty() || edDoc.isBuffer())
                edDoc.saveFileAsync(task,null);
            else
                task.run();
        }
    }

    // Codepad mode change
    private void codepadModeToggled(boolean codepadEnabled) {
        // Re-enables the actions for the new mode, attaches or detaches the LineManager listeners
        // and shows or hides the toolbar; turning the mode off also removes the message bar.
        fEditorDocument.getActionManager().enableCodepadActions(codepadEnabled,
                                  !fSyntaxTextPane.isSelectionEmpty(),
                                  atNumericValue(fSyntaxTextPane));
        fLineManager.codepadModeToggled(codepadEnabled);
        showToolbar(codepadEnabled);
        if (!codepadEnabled)
            updateCellModeMessage(false);
    }

    private void showToolbar(boolean showIt) {
        // Adds or removes fToolbar on the editor's container; the desktop client must be an
        // EditorViewContainer, or the cast throws ClassCastException.
        if (showIt)
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).addCodepadToolbar(fToolbar);
        else
            ((EditorViewContainer)fEditorDocument.getDesktopClient()).removeCodepadToolbar(fToolbar);
    }

    /**
     * Static so that LineManager can call it. With no tags, the bold lines and divider lines are
     * cleared, and the highlight too unless recalculation is frozen; this keeps a forced
     * evaluation highlight in place. With tags, the highlight, bold lines and divider lines are
     * pushed according to the three show flags, and bold lines and dividers both use the tag
     * lines.
     */
    static void drawAreas(LineManager lineManager, STPInterface syntaxTextPane) {
        if (lineManager.getNumTaggedLines() == 0) {
            if (!lineManager.isHighlightRecalcDisabled())
                syntaxTextPane.setHighlightedLines(null);
            syntaxTextPane.setBoldLines(null);
            syntaxTextPane.setDrawAboveLines(null);
            return;
        } 
        if (!lineManager.isHighlightRecalcDisabled()) {
            if (lineManager.getShowHighlightedLines()) {
                int[] highlightedLines = lineManager.getHighlightedLines();
                syntaxTextPane.setHighlightedLines(highlightedLines);
                // A non-empty highlight, with the mode on and the intro preference still true,
                // shows the message bar on the instance whose pane matches; that instance is found
                // by identity in sCodepadList.
                if (highlightedLines != null && highlightedLines.length > 0 && 
                    isCodepadEnabled() &&
                    Prefs.getBooleanPref(sCodepadShowIntroDialog,true)) {
                        Iterator iter = sCodepadList.iterator();
                        while (iter.hasNext()) {
                        Codepad codepad = (Codepad)iter.next();
                            if (codepad.fSyntaxTextPane == syntaxTextPane) {
                            codepad.updateCellModeMessage(true);
                                break;
                            }
                    }
                }
            } else {
                syntaxTextPane.setHighlightedLines(null);
            }
        }
        if (lineManager.getShowTaggedLines())
            syntaxTextPane.setBoldLines(lineManager.getTaggedLines());
        else
            syntaxTextPane.setBoldLines(null);
        if (lineManager.getShowCellDividers())
            syntaxTextPane.setDrawAboveLines(lineManager.getTaggedLines());
        else
            syntaxTextPane.setDrawAboveLines(null);
    }
    
    /**
     * Adds or removes the closeable message bar at the north of the editor container.
     * fHyperlinkDemoComp is null exactly when no bar is shown, so repeated calls with the same
     * argument do nothing.
     */
    private void updateCellModeMessage(boolean show) {
        EditorViewContainer desktopClient = (EditorViewContainer)fEditorDocument.getDesktopClient();
        if (show && fHyperlinkDemoComp == null) {
            // The label alternates plain text and three links; each link runs a DemoAction that
            // reports errors against the desktop client.
            HyperlinkLabel hyperlinkLabel = new HyperlinkLabel();
            hyperlinkLabel.appendUnlinkedText(
                EditorApplication.intlString("Codepad.DemoMessage1") + " ");
            hyperlinkLabel.appendLinkedText(
                EditorApplication.intlString("Codepad.DemoMessageHyperlink1"),
                new DemoAction(desktopClient,DemoAction.RAPID_ITERATION),
                "Rapid iteration demo hyperlink",
                "RapidIterationLink");
            hyperlinkLabel.appendUnlinkedText(" " + EditorApplication.intlString("Codepad.DemoMessage2") + " ");
            hyperlinkLabel.appendLinkedText(
                EditorApplication.intlString("Codepad.DemoMessageHyperlink2"),
                new DemoAction(desktopClient,DemoAction.PUBLISH),
                "Publish demo hyperlink",
                "PublishLink");
            hyperlinkLabel.appendUnlinkedText(" " + EditorApplication.intlString("Codepad.DemoMessage3") + " ");
            hyperlinkLabel.appendLinkedText(
                EditorApplication.intlString("Codepad.DemoMessageHyperlink3"),
                new DemoAction(desktopClient,DemoAction.DOCUMENTATION),
                "Documentation hyperlink",
                "DocumentationLink");
            hyperlinkLabel.appendUnlinkedText(".");
            // Closing the bar runs DemoPanelClosedListener, which turns the preference off and
            // removes the bar from every instance.
            fHyperlinkDemoComp = new CloseableMessageBar(hyperlinkLabel,
                            new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/icon_info_16.gif")),
                            new DemoPanelClosedListener()
                            ).getBar();
            desktopClient.add(fHyperlinkDemoComp,"North");
            desktopClient.revalidate();
        } else if (!show && fHyperlinkDemoComp != null) {
            desktopClient.remove(fHyperlinkDemoComp);
            fHyperlinkDemoComp = null;
            desktopClient.revalidate();
        }
    }
    //========================================
    // Dividers
    //========================================

    private void addCellDivider() {
        // Puts a "%%" line before the caret's line when the selection start is at the line's
        // start, and after the line otherwise. The edits are bracketed by startBlockEdit and
        // endBlockEdit, and a bad position does nothing, silently.
        try {
            int loc = fSyntaxTextPane.getSelectionStart();
            int lineIndex = fSyntaxTextPane.getLineFromPos(loc);
            fSyntaxTextPane.startBlockEdit();
            if (loc == fSyntaxTextPane.getLineStart(lineIndex))
                addDivider(lineIndex,true,fSyntaxTextPane,null,null);
            else
                addDivider(lineIndex,false,fSyntaxTextPane,null,null);
        } catch (BadLocationException exc) {
        }
        finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }

    /**
     * Worked example on the line "x=1" with title TITLE. When startOfLine is true, the result is
     * "%% TITLE", a newline, then "x=1", with the caret after TITLE. Otherwise the terminator goes
     * in at the old line end, ahead of the inserted text, giving "x=1", a newline, then "%%
     * TITLE", again with the caret after TITLE. The prefix follows the title with no space, so
     * callers put any newlines into it themselves.
     */
    private static void addDivider(int lineIndex, boolean startOfLine, STPInterface stp,
                            String title, String prefix) throws BadLocationException {
        int pos = (startOfLine ? stp.getLineStart(lineIndex) : stp.getLineEndNoEOL(lineIndex));
        String insertStr = TAG;
        if (title != null && title.length() > 0)
            insertStr = insertStr + " " + title;
        if (prefix != null && prefix.length() > 0)
            insertStr = insertStr + prefix;
        stp.insert(pos, insertStr);
        int movePos = pos + insertStr.length();
        if (startOfLine)
            pos = pos + insertStr.length();
        else
            movePos += stp.getTerminator().length();
        stp.insert(pos, stp.getTerminator());
        stp.setCaretPosition(movePos);
    }

    /**
     * Takes the text after the first "%%". If that text is blank, the whole line is deleted;
     * otherwise only the first "%" goes, turning "%% Setup" into the plain comment "% Setup".
     */
    private void removeDivider(int lineIndex) throws BadLocationException {
        String strLineText = fSyntaxTextPane.getLineText(lineIndex);
        int startOfComment = strLineText.indexOf(TAG)+TAG.length();
        String nonTagString = strLineText.substring(startOfComment);
        boolean isOnlyComment = isWhitespace(nonTagString);
        if (isOnlyComment) {
            // Remove entire line
            fSyntaxTextPane.delete(fSyntaxTextPane.getLineStart(lineIndex),
                                   fSyntaxTextPane.getLineEnd(lineIndex));
        } else  {
            // Just remove one % sign
            int pos = fSyntaxTextPane.getLineStart(lineIndex) + strLineText.indexOf(TAG);
            fSyntaxTextPane.delete(pos,pos+1);
        }

    }

    // Create cell of selected lines
    private void defineCellSelection() {
        // Makes the selected lines one cell: a tag at the end, none strictly between, and a tag at
        // the start. The end is handled first and inner tags are removed from the bottom up, so no
        // edit shifts the start line's index. Each edit fires the document listener, which
        // refreshes the tag list that isTaggedLine and getPrevTaggedLine read in the next step.
        try {
            int startIndex  = fSyntaxTextPane.getLineFromPos(fSyntaxTextPane.getSelectionStart());
            int endIndex    = fSyntaxTextPane.getLineFromPos(fSyntaxTextPane.getSelectionEnd());
            fSyntaxTextPane.startBlockEdit();
            // Ensure cell divider added to end
            if (!fLineManager.isTaggedLine(endIndex)) {
                // A selection ending at a line start puts the tag on that line and pushes the line
                // down; otherwise the tag follows the end line.
                if (fSyntaxTextPane.getSelectionEnd() == fSyntaxTextPane.getLineStart(endIndex)) {
                    addDivider(endIndex,true,fSyntaxTextPane,null,null);
                } else
                    addDivider(endIndex,false,fSyntaxTextPane,null,null);
            }
            for (int i=endIndex-1;i>startIndex;i--) {
                // For line i, finds the nearest tag at or above it. A tag below the start line is
                // removed, and i jumps to that tag line before the loop's decrement, so each inner
                // tag is visited once. Deleting lines shifts only lines below i, which the loop
                // has already passed.
                int beginCellIndex = fLineManager.getPrevTaggedLine(fSyntaxTextPane.getLineStart(i));
                if (beginCellIndex > startIndex)  {
                    removeDivider(beginCellIndex);
                    i -= (i - beginCellIndex);
                }
            }
            // Ensure cell divider added at startIndex
            if (!fLineManager.isTaggedLine(startIndex)) {
                // A new start tag goes before the start line and leaves the caret after it; an
                // existing start tag only receives the caret.
                addDivider(startIndex,true,fSyntaxTextPane,null,null);
            }
            else
                fSyntaxTextPane.setCaretPosition(fSyntaxTextPane.getLineStart(startIndex));
        } catch (BadLocationException exc) {
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }

    //========================================
    // Formatting
    //========================================

    //========================================
    // Formatting: Title
    //========================================

    /**
     * If the current line is not a cell divider, add one with a "TITLE" placeholder
     * at the start or end of the line. Otherwise insert the placeholder after "%% ".
     * The placeholder is selected afterwards.
     */
    private static void insertCellTitle(STPInterface fSyntaxTextPane,
                                 TaggedLineManager fLineManager) {
        try {
            fSyntaxTextPane.startBlockEdit();
            int loc = fSyntaxTextPane.getSelectionStart();
            int lineIndex = fSyntaxTextPane.getLineFromPos(loc);
            String strLineText = fSyntaxTextPane.getLineTextNoEOL(lineIndex);
            if (!fLineManager.isTaggedLine(lineIndex)) {
                String selection = TITLE_TEXT;
                // A blank line or a caret at the line start gets the divider on that line, pushing
                // the content down; when text sits before the caret, the line keeps its place and
                // the divider goes below it.
                if (strLineText == null ||
                    isWhitespace(strLineText) ||
                    loc == fSyntaxTextPane.getLineStart(lineIndex))
                    addDivider(lineIndex,true,fSyntaxTextPane,selection,null);
                else
                    addDivider(lineIndex,false,fSyntaxTextPane,selection,null);

                // addDivider leaves the caret right after the title because no prefix is passed,
                // so stepping back by the title's length gives its start. For example, a caret at
                // 17 with TITLE (5 characters) selects 12 to 17.
                int caretPos = fSyntaxTextPane.getCaretPosition() - selection.length();
                // Select suggested title
                fSyntaxTextPane.getCaret().setDot(caretPos);
                fSyntaxTextPane.getCaret().moveDot(caretPos + selection.length());
            } else {
                    int start = fSyntaxTextPane.getLineStart(lineIndex);
                    // Add spacing after the percent
                    if (strLineText.length() < TAG_SPACE.length()) {
                        // A bare "%%" line is shorter than "%% ", so a space is appended to keep
                        // the title off the marker.
                        fSyntaxTextPane.insert(start+strLineText.length()," ");
                    }
                    // The title goes at the caret, but never before the third character of the
                    // line. With the line starting at 40, a caret at 40 inserts at 43 and a caret
                    // at 50 inserts at 50.
                    int offset = Math.max(loc,start + TAG_SPACE.length());
                    fSyntaxTextPane.insert(offset,TITLE_TEXT);
                    fSyntaxTextPane.getCaret().setDot(offset);
                    fSyntaxTextPane.getCaret().moveDot(offset + TITLE_TEXT.length());
            }
        } catch (BadLocationException exc) {
        }
        finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
    
    //========================================
    // Formatting: Block-level text markup
    //========================================
    
    private static void insertDescriptiveText(STPInterface fSyntaxTextPane,
                                       TaggedLineManager fLineManager) {
        // Descriptive text is a single line prefixed with "% ".
        insertBlockTextMarkup(fSyntaxTextPane,fLineManager,DESCRIPTIVE_START,DESCRIPTIVE_TEXT,false);
    }

    private static void insertPreformattedText(STPInterface fSyntaxTextPane,
        TaggedLineManager fLineManager) {
        // Preformatted text uses "%" and two spaces, and it is framed by bare "% " lines.
        insertBlockTextMarkup(fSyntaxTextPane,fLineManager,"%  ",PREFORMATTED_TEXT,true);
    }

    private static void insertBlockTextMarkup(STPInterface fSyntaxTextPane,
        TaggedLineManager fLineManager,
        String blockSpecifier, String placeholderText, boolean multiLine) {
        // No closing markup; only the TeX equation passes one.
        insertBlockTextMarkup(fSyntaxTextPane,fLineManager,blockSpecifier,"",placeholderText,multiLine);
    }

    private static void insertBlockTextMarkup(STPInterface fSyntaxTextPane,
        TaggedLineManager fLineManager,
        String blockSpecifier, String endMarkup, String placeholderText,
        boolean multiLine) {
        // There are two cases. Outside any formatted block and off a tag line, a new cell is made:
        // addDivider gets a prefix holding the block line, plus a blank "% " line above and below
        // for multi-line blocks. Inside a block or on a tag line, the block text is inserted
        // directly. Either way the placeholder is selected afterwards.
        try {
            fSyntaxTextPane.startBlockEdit();
            int loc = fSyntaxTextPane.getSelectionStart();
            int lineIndex = fSyntaxTextPane.getLineFromPos(loc);
            int start = fSyntaxTextPane.getLineStart(lineIndex);
            String percent = "% ";
            String strLineText = fSyntaxTextPane.getLineTextNoEOL(lineIndex);
            String prefix = "\n" + blockSpecifier;
            // Create a new block unless already inside one or on a divider line
            if (!isInFormattedBlock(fSyntaxTextPane,loc,fLineManager.getPrevTaggedLine(loc)) &&
                !fLineManager.isTaggedLine(lineIndex)) {
                // For multi-line blocks the placeholder is framed by bare "% " lines. For the TeX
                // equation on a blank line this gives the lines "%%", "% ", "% $$e^{\pi i} + 1 =
                // 0$$" and "% ".
                String postpend = endMarkup;
                String leadingText = "";
                if (multiLine) {
                    postpend = endMarkup + "\n" + percent;
                    leadingText = "\n" + percent;
                }
                String prepend = prefix + placeholderText;
                if (strLineText != null &&
                    !isWhitespace(strLineText) &&
                    loc != fSyntaxTextPane.getLineStart(lineIndex))
                    addDivider(lineIndex,false,fSyntaxTextPane,null,leadingText+prepend+postpend);
                else
                    addDivider(lineIndex,true,fSyntaxTextPane,null,leadingText+prepend+postpend);
                // Select placeholder for quick replace
                int caretPos = fSyntaxTextPane.getCaretPosition() -
                    prepend.length() - postpend.length() + prefix.length();
                // The caret ends after the whole inserted prefix. Stepping back over postpend and
                // prepend lands on the block's leading newline, and stepping forward by the prefix
                // length reaches the placeholder's first character; the selection then spans
                // prepend minus prefix, which is exactly the placeholder.
                fSyntaxTextPane.getCaret().setDot(caretPos);
                fSyntaxTextPane.getCaret().moveDot(caretPos+prepend.length()-prefix.length());
            } else { // Existing block or divider line
                String startingPrefix = "";
                String strSuffix = endMarkup;
                int offset;
                if (multiLine) {
                    // For a multi-line block on an untagged line with the caret at its start, the
                    // block goes before the line: "% ", the block line, and a trailing "% " line
                    // that ends in a newline. Otherwise the block goes after the line's end,
                    // opened by a newline.
                    if (!fLineManager.isTaggedLine(lineIndex) && loc <= start) {
                        offset = fSyntaxTextPane.getLineStart(lineIndex);
                        startingPrefix = percent + "\n" + blockSpecifier;
                        strSuffix = endMarkup + "\n" + percent + "\n";
                    } else {
                        offset = fSyntaxTextPane.getLineEndNoEOL(lineIndex);
                        startingPrefix = "\n" + percent + "\n" + blockSpecifier;
                        strSuffix = endMarkup + "\n" + percent;
                    }
                } else if (fLineManager.isTaggedLine(lineIndex)) {
                    // A single-line block on a tag line starts a new line right after the tag.
                    startingPrefix = prefix;
                    offset = fSyntaxTextPane.getLineEndNoEOL(lineIndex);
                } else {
                    // Inside a descriptive block the placeholder goes at the caret, but never
                    // inside the leading "% ". With the line starting at 100, a caret at 100
                    // inserts at 102.
                    offset = Math.max(loc,start+percent.length());
                }
                fSyntaxTextPane.insert(offset,startingPrefix + placeholderText + strSuffix);
                // Select placeholder for quick replace
                int caretPos = offset + startingPrefix.length();
                // Selects only the placeholder, skipping the prefix inserted before it.
                fSyntaxTextPane.getCaret().setDot(caretPos);
                fSyntaxTextPane.getCaret().moveDot(caretPos+placeholderText.length());
            }
        } catch (BadLocationException exc) {
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
	
    //========================================
    // Formatting: Character markup
    //========================================
   
    private static void insertItalicText(STPInterface fSyntaxTextPane,  TaggedLineManager fLineManager) {
        // Italic wraps the text in underscores. Each marker carries an outer space, which
        // insertTextMarkup drops when whitespace already borders it.
        insertTextMarkup(" _","_ ",ITALIC_INSERT_TEXT,fSyntaxTextPane,fLineManager);
    }
   
    private static void insertBoldText(STPInterface fSyntaxTextPane,  TaggedLineManager fLineManager) {
        // Bold wraps the text in asterisks, with the same outer-space handling.
        insertTextMarkup(" *","* ",BOLD_INSERT_TEXT,fSyntaxTextPane,fLineManager);
    }

    private static void insertMonospacedText(STPInterface fSyntaxTextPane,  TaggedLineManager fLineManager) {
        // Monospaced wraps the text in vertical bars, with the same outer-space handling.
        insertTextMarkup(" |","| ",MONO_INSERT_TEXT,fSyntaxTextPane,fLineManager);
    }

    /**
     * If there's an active selection, wrap it in the markup.
     * Else, insert the markup around the placeholder text and select the placeholder.
     */
    private static void insertTextMarkup(String strPreset, String strPostset, String selection,
        STPInterface fSyntaxTextPane, TaggedLineManager fLineManager) {
        // Whether text was selected is captured before any edit, because the inserts below change
        // the selection.
        boolean selected = !fSyntaxTextPane.isSelectionEmpty();
        try {
            fSyntaxTextPane.startBlockEdit();
            int caretLoc = fSyntaxTextPane.getSelectionStart();
            int endLoc = fSyntaxTextPane.getSelectionEnd();
            int caretLineIndex = fSyntaxTextPane.getLineFromPos(caretLoc);
            int endLineIndex = fSyntaxTextPane.getLineFromPos(endLoc);
            // A selection starting inside a descriptive block is moved past that line's "% "
            // prefix, so the markup never splits it.
            if (selected) {
                if (isInFormattedBlock(fSyntaxTextPane,caretLoc,fLineManager.getPrevTaggedLine(caretLoc)))
                    caretLoc = Math.max(caretLoc,fSyntaxTextPane.getLineStart(caretLineIndex)+DESCRIPTIVE_START.length());
            }
            // Remove white space on ends of selection for cleaner replace
            while (caretLoc < endLoc && Character.isWhitespace(fSyntaxTextPane.getCharAt(caretLoc))) {
                // Trimming both ends means a selection of " abc " wraps only "abc". With no
                // selection these loops do nothing, because start equals end.
                caretLoc++;
                caretLineIndex = fSyntaxTextPane.getLineFromPos(caretLoc);
            }
            while (endLoc > caretLoc && Character.isWhitespace(fSyntaxTextPane.getCharAt(endLoc-1))) {
                endLoc--;
                endLineIndex = fSyntaxTextPane.getLineFromPos(endLoc);
            }
            if (selected) {
                if (isInFormattedBlock(fSyntaxTextPane,endLoc,fLineManager.getPrevTaggedLine(endLoc)))
                    endLoc = Math.max(endLoc,fSyntaxTextPane.getLineStart(endLineIndex)+DESCRIPTIVE_START.length());
            }
            // Drop the outer space of the markup when the neighbouring character
            // is already whitespace, so we don't add extra space unnecessarily
            // (ex, '_A_ _B_' vs '_ A _ _ B _').
            if (strPreset.startsWith(" ") &&
                    caretLoc > 0 && Character.isWhitespace(fSyntaxTextPane.getCharAt(caretLoc-1)))
                strPreset = strPreset.substring(1);
            // Example: with the caret at the end of "% see " inside a descriptive block, the
            // preceding space drops the italic marker's leading space, giving "% see _ITALIC TEXT_
            // " rather than a doubled space.
            if (strPostset.endsWith(" ") &&
                    endLoc < fSyntaxTextPane.getLength() && Character.isWhitespace(fSyntaxTextPane.getCharAt(endLoc)))
                strPostset = strPostset.substring(0,strPostset.length()-1);
            // The trimmed range becomes the selection, which the rest of the method reads back.
            fSyntaxTextPane.setSelectionStart(caretLoc);
            fSyntaxTextPane.setSelectionEnd(endLoc);
            caretLineIndex = fSyntaxTextPane.getLineFromPos(caretLoc);
            endLineIndex   = fSyntaxTextPane.getLineFromPos(endLoc);
            int startRangeTag = fLineManager.getPrevTaggedLine(caretLoc);
            int endRangeTag   = fLineManager.getPrevTaggedLine(endLoc);
            // Wrapping in place needs both ends in the same cell and inside its descriptive block;
            // anything else first turns the range into descriptive text.
            if (startRangeTag != endRangeTag || !isInFormattedBlock(fSyntaxTextPane,caretLoc,startRangeTag) ||
                !isInFormattedBlock(fSyntaxTextPane,endLoc,endRangeTag)) {
                // When the start is already in a block, only the opening marker is inserted here;
                // the remaining lines get their prefix below.
                if (isInFormattedBlock(fSyntaxTextPane,caretLoc,fLineManager.getPrevTaggedLine(caretLoc))) {
                    fSyntaxTextPane.setSelectionStart(caretLoc);
                    fSyntaxTextPane.insert(caretLoc,strPreset);
                } else {
                    // Outside a block a new cell is opened: "%%", a newline and "% " precede the
                    // opening marker, whose leading space is dropped because "% " already supplies
                    // one.
                    if (strPreset.startsWith(" ")) strPreset = strPreset.substring(1);
                    String prepend = TAG + "\n% " + strPreset;
                    String firstLine =  fSyntaxTextPane.getLineTextNoEOL(caretLineIndex);
                    // A leading newline is added when the line is non-empty, the insert point is
                    // not an empty caret at the line start, and any selection does not contain the
                    // whole line. This keeps code before the insert point on its own line.
                    if (!firstLine.equals("")) {
                        if (fSyntaxTextPane.getSelectedText() != null || fSyntaxTextPane.getSelectionStart() != fSyntaxTextPane.getLineStart(caretLineIndex))
                            if (fSyntaxTextPane.getSelectedText() == null || fSyntaxTextPane.getSelectedText().indexOf(firstLine) == -1)
                                prepend = "\n" + prepend;
                    }
                    fSyntaxTextPane.insert(caretLoc,prepend);
                }
                // The insert may have moved the selection, so its bounds and lines are read again.
                caretLoc = fSyntaxTextPane.getSelectionStart();
                int newEndLoc = fSyntaxTextPane.getSelectionEnd();
                int lineIndex = fSyntaxTextPane.getLineFromPos(caretLoc);
                int endIndex  = fSyntaxTextPane.getLineFromPos(newEndLoc);
                // Every later line of the range that is not already descriptive gets "% ". Because
                // the check runs top-down, a line that was just prefixed counts when the next line
                // is tested.
                for (int i=lineIndex+1;i<=endIndex;i++) {
                    int start = fSyntaxTextPane.getLineStart(i);
                    if (!isInFormattedBlock(fSyntaxTextPane,start,fLineManager.getPrevTaggedLine(start)))
                        fSyntaxTextPane.insert(start,DESCRIPTIVE_START);
                }
                // Without a selection the placeholder goes before the closing marker. The result
                // is then selected from the new start up to, but not including, the closing
                // marker.
                String content = strPostset;
                if (!selected)
                    content = selection+content;
                int loc = fSyntaxTextPane.getSelectionEnd();
                fSyntaxTextPane.insert(loc,content);
                fSyntaxTextPane.getCaret().setDot(caretLoc);
                fSyntaxTextPane.getCaret().moveDot(loc+content.length()-strPostset.length());
            } else {
                if (selected) {
                    // The closing marker's position is shifted by the opening marker's length,
                    // because that insert comes before it; the selection then runs to the end of
                    // the wrapped text.
                    fSyntaxTextPane.insert(caretLoc, strPreset);
                    fSyntaxTextPane.insert(endLoc+strPreset.length(),strPostset);
                    fSyntaxTextPane.getCaret().moveDot(endLoc+strPreset.length());
                }
                else {
                    // With no selection, the marker, the placeholder and the closing marker go in
                    // at once, and only the placeholder is selected.
                    fSyntaxTextPane.insert(caretLoc,strPreset+selection+strPostset);
                    fSyntaxTextPane.getCaret().setDot(caretLoc+strPreset.length());
                    fSyntaxTextPane.getCaret().moveDot(caretLoc+strPreset.length()+selection.length());
                }
            }
        } catch (BadLocationException exc) {
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }
   
    //========================================
    // Formatting: Bulleted List
    //========================================
    private static void insertBulletedList(STPInterface fSyntaxTextPane, TaggedLineManager fLineManager) {
        // In a bulleted list the first item gets "% * " from the specifier, and the second gets it
        // from the placeholder text itself.
        insertBlockTextMarkup(fSyntaxTextPane,fLineManager,"% * ",BULLETED_LIST,true);
    }
    //========================================
    // Formatting: LaTeX equation
    //========================================
    
    private static void insertTexEquation(STPInterface fSyntaxTextPane, TaggedLineManager fLineManager) {
        // The equation line opens with "% $$" and closes with "$$", framed by bare "% " lines.
        insertBlockTextMarkup(fSyntaxTextPane,fLineManager,"% $$","$$",TEX_EQ,true);
    }
	
    //========================================
    // Evaluation
    //========================================

    //========================================
    // Evaluation: Run File
    //========================================

    private void evalAll() {
        // Sends the full text in one eval with the whole file highlighted; ErrorEvalObserver is
        // told it is a whole file, so it uses the file variants of its messages. An
        // OutOfMemoryError while copying or sending the text triggers garbage collection and
        // finalization and shows an error dialog instead of propagating.
        try {
            String rangeString = fSyntaxTextPane.getText();
            startWaitOperation(EditorApplication.intlString("codepad.status.evalAll"),
                fEditorDocument.getEditorView(),new int[] {0,fSyntaxTextPane.getNumLines()-1},
                false,fEvalRangeQueue);
            sMatlab.evalConsoleOutput(rangeString,
                new ErrorEvalObserver(fEditorDocument.getEditorView(),fEvalRangeQueue,true),0x100);
        } catch (OutOfMemoryError exc) {
            System.gc();
            System.runFinalization();
            DialogFactory.showErrorMessage(
                DialogFactory.getParentFrame(fSyntaxTextPane.getComponentForDialog()),
                EditorApplication.intlString("msg.Notenoughmemorytoeval") + exc.getLocalizedMessage());
        }
    }

    private void nextCell() {
        try {
            // Finds the next tag strictly after the caret's line, or -1 at or after the last tag,
            // in which case scrollDownToShowCell does nothing.
            int nextCellIndex = fLineManager.getNextTaggedLine(fSyntaxTextPane.getCaretPosition());
            scrollDownToShowCell(nextCellIndex,fSyntaxTextPane,fLineManager);
        } catch (BadLocationException e) {
        }
    }

    /**
     * A cell here spans from its tag line's start to the start of the next tag line, or to the
     * start of the last line when no tag follows; the view scrolls without centering. An index of
     * -1 or one past the end does nothing.
     */
    private static void scrollDownToShowCell(int cellIndex, STPInterface stp,
                                          LineManager cellManager) throws BadLocationException {
        int locStart = -1;
        int locEnd   = -1;
        if (cellIndex != -1 && cellIndex < stp.getNumLines()) {
            locStart = stp.getLineStart(cellIndex);
            int nextCellIndex = cellManager.getNextTaggedLine(locStart);
            if (nextCellIndex == -1 || nextCellIndex >= stp.getNumLines()) {
                nextCellIndex = stp.getNumLines() - 1;
            }
            locEnd = stp.getLineStart(nextCellIndex);
        }
        if (locStart != -1) {
            scroll(false, locStart, locEnd, stp);
        }
    }

    private void prevCell() {
        try {
            int caretPos = fSyntaxTextPane.getCaretPosition();
            int pos  = fLineManager.getPrevTaggedLine(caretPos);
            int locStart = -1, locEnd = -1;
            if (pos >= 0) {
                locStart = fSyntaxTextPane.getLineStart(pos);

                // Searching again from caretPos-1 skips the tag the caret is on; at position 0
                // there is nowhere to go.
                if (locStart == caretPos) {
                    locStart = -1;
                    if (caretPos < 1)
                        ; // Already at top
                    else {
                        pos = fLineManager.getPrevTaggedLine(caretPos-1);
                        if (pos >= 0) {
                            locStart = fSyntaxTextPane.getLineStart(pos);
                        } else {
                            // Top of document
                            if (fSyntaxTextPane.getLineStart(0) != caretPos)
                                locStart = fSyntaxTextPane.getLineStart(0);
                        }
                    }
                }
            } else if (fSyntaxTextPane.getLineStart(0) != caretPos) {
                // Top of document
                locStart = fSyntaxTextPane.getLineStart(0);
            }
            // The cell ends at the next tag after the target, or at the last line; unlike
            // nextCell, the view is centred on it.
            if (locStart != -1) {
                int nextCellIndex = fLineManager.getNextTaggedLine(locStart);
                if (nextCellIndex == -1 || nextCellIndex >= fSyntaxTextPane.getNumLines()) {
                    nextCellIndex = fSyntaxTextPane.getNumLines() - 1;
                }
                locEnd = fSyntaxTextPane.getLineStart(nextCellIndex);
                scroll(true, locStart, locEnd, fSyntaxTextPane);
            }
        } catch (BadLocationException e) {
        }
    }

    /**
     * By default percentToShow is one line's share of the visible height: 16-pixel lines in a
     * 400-pixel view give 4, which puts the target line near the top. A cell that is already fully
     * visible only moves the caret, with minimal scrolling.
     */
    private static void scroll(boolean shouldCenter, final int locStart, int locEnd, final STPInterface stp) {
        final int lineHeight = stp.getLineHeight(); // pixels
        final Rectangle panelDimension = stp.getExtentBounds();
        final int panelHeight = (int)panelDimension.getHeight();
        int percentToShow = (int)(100d*lineHeight/panelHeight);
        try {
            Rectangle bounds = stp.modelToView(locStart);
            Rectangle bounds2 = stp.modelToView(locEnd);
            bounds.add(bounds2);
            bounds = new Rectangle(bounds.getBounds());
            Rectangle box = stp.getExtentBounds();
            if (box.contains(bounds)) {
                stp.setDotMinScroll(locStart);
                JumpList.checkAddEntry(stp.getActiveTextComponent());
                return;
            } else if (bounds.height < box.height) {
                // When centering and the cell is shorter than the view, the percentage leaves room
                // for the whole cell below its start. A 100-pixel cell in a 400-pixel view gives
                // 75.
                if (shouldCenter) {
                    // Place the cell so that it fits entirely within the box
                    percentToShow = (int)(100*(1d-bounds.getHeight()/box.getHeight()));
                }
            }
        } catch (BadLocationException ex) {}
        // The caret move is recorded in the editor's jump list. The percentage is then applied in
        // a later event-thread task, after the current event has been handled.
        stp.setDotMinScroll(locStart);
        JumpList.checkAddEntry(stp.getActiveTextComponent());
        final int finalPercentToShow = percentToShow;
        SwingUtilities.invokeLater(new Runnable() { public void run() { stp.setCursorPercentFromTop(finalPercentToShow); } });
    }

    //========================================
    // Evaluation: Get Demos
    //========================================

    private void showCellModeDemos() {
    	// Pops up the three demo entries under the toolbar's demo component, and errors from the
    	// demos are shown relative to that component.
    	Component comp = fEditorDocument.getActionManager().getToolbarCodepadDemoComponent();
        Action[] actions = new Action[] {
            new DemoAction(comp,DemoAction.RAPID_ITERATION),
            new DemoAction(comp,DemoAction.PUBLISH),
            new DemoAction(comp,DemoAction.DOCUMENTATION)
        };
        ScrollablePopupList list = new ScrollablePopupList(actions);
        list.showPopup(comp,0,comp.getHeight());
    }

    //========================================
    // Evaluation: Cell Title Popup list
    //========================================

    private void showCellTitles() {
        // Popup entries follow tag order, and each carries its position in that order. With no
        // tags, a single no-cells entry is shown, which PopupAction recognises by name and
        // ignores.
        int[] cellIndexes = getTaggedLines();
        Object[] cellTitles = getTagTitles(cellIndexes);
        Action[] actions;
        if (cellTitles.length != 0) {
            actions = new Action[cellTitles.length];
            for (int i = 0; i < cellTitles.length; i++)
                actions[i] = new PopupAction(cellTitles[i].toString(),i);
        } else {
            actions = new Action[] {
                new PopupAction(EditorApplication.intlString("toolbar.CodepadNoCells"),0) };
        }
        Component comp = fEditorDocument.getActionManager().getToolbarCellTitleComponent();
        // No popup appears when the toolbar provides no title component.
        if (comp != null) {
            ScrollablePopupList popupList = new ScrollablePopupList(actions);
            popupList.showPopup(comp,0,comp.getHeight());
        }
    }

    int[] getTaggedLines() {
        return fLineManager.getTaggedLines();
    }

    /**
     * A title is the tag line after its first two characters, trimmed. Blank titles get an
     * UntitledCellObject numbered among untitled cells only. Tags "%% Setup", "%%", "%% Plot" and
     * "%%" give Setup, untitled 1, Plot and untitled 2.
     */
    Object[] getTagTitles(int[] cellIndexes) {
        List cellTitles = new ArrayList();
        int untitledIndex = 1;
        for (int i=0;i != cellIndexes.length; i++) {
            try {
                String tag = fSyntaxTextPane.getLineTextNoEOL(cellIndexes[i]);
                tag = tag.substring(TAG.length());
                if (tag.length() > 0 && !isWhitespace(tag))
                    cellTitles.add(tag.trim());
                else
                    cellTitles.add(getUntitledCellObject(untitledIndex++));
            } catch (BadLocationException exc) {
            } // Shouldn't happen
        }
        return cellTitles.toArray();
    }

    // Return type used to sort & convert to string only when requested
    private static Object getUntitledCellObject(final int index) {
        // The localized name pattern receives the index as its only argument.
        String message = MessageFormat.format(EditorApplication.intlString("codepad.untitledName"),
                        new Object[] { new Integer(index) } );
        return new UntitledCellObject(message,index);
    }

    /**
     * Also true for an empty string, because the loop then never runs.
     */
    private static boolean isWhitespace(String str) {
    	final char[] strChars = str.toCharArray();
    	boolean isWhiteSpace = true;
    	for (int j = 0;j < strChars.length && isWhiteSpace;j++)
            if (!Character.isWhitespace(strChars[j]))
            isWhiteSpace = false;
        return isWhiteSpace;
    }

    // Not the same as LineManager.getPrevTaggedLine
    private int getCellLineStart(int index) {
        int[] taggedLines = fLineManager.getTaggedLines();
        if (index < taggedLines.length)
            return taggedLines[index];
        return 0;
    }

    /**
     * Uses getLineRange, so text before the first tag belongs to the first cell and text after the
     * last tag to the last one; a bad position gives null.
     */
    private static String getDelimitedText(TaggedLineManager manager, STPInterface syntaxTextPane) {
        try {
        	int[] delimitedRange = manager.getLineRange();
            return syntaxTextPane.getTextStartEnd(
                syntaxTextPane.getLineStart(delimitedRange[0]),
                syntaxTextPane.getLineEndNoEOL(delimitedRange[1]));
        } catch (BadLocationException exc) {
        } // Programming error
        return null;
    }

    //========================================
    // Increment/decrement
    //========================================

    // True => selection numeric
    static boolean atNumericValue(STPInterface syntaxTextPane) {
        // Checks the text around the caret without changing the selection; the result enables or
        // disables the value actions.
        return numericSelection(false,syntaxTextPane);
    }

    /**
     * Grows the range right one character at a time while the text stays numeric, then grows it
     * left. In "x = 125;" with the caret between 1 and 2, growth to the right stops before ";" and
     * growth to the left stops before the space, giving "125". A leading minus parses, so with the
     * caret after the minus in "=-3" the result is "-3". When selectionDefined is true the found
     * range is selected for tweakNumber.
     */
    private static boolean numericSelection(boolean selectionDefined, STPInterface syntaxTextPane) {
        int startLoc = syntaxTextPane.getSelectionStart();
        int endLoc   = syntaxTextPane.getSelectionEnd();
        int totalLen = syntaxTextPane.getLength();
        try {
            while (endLoc < totalLen && isNumeric(syntaxTextPane.getTextStartEnd(startLoc,endLoc+1)))
                endLoc++;
            while (startLoc > 0 && isNumeric(syntaxTextPane.getTextStartEnd(startLoc-1,endLoc)))
                startLoc --;
            // An empty range means no digit touches the caret.
            if (startLoc == endLoc)
                return false;
            String pattern = syntaxTextPane.getTextStartEnd(startLoc,endLoc);
            // A lone point passes isNumeric so that growth can cross it, but it is not a number by
            // itself.
            if (pattern.equals(".") || !isNumeric(pattern))
                return false;
            if (selectionDefined) {
                syntaxTextPane.select(startLoc,endLoc);
            }
            return true;
        } catch (BadLocationException exc) {
            return false;
        }
    }

    private static boolean isNumeric(String pattern) {
        // Counts as numeric so growth can step onto a decimal point whose digits come next, for
        // example from a caret just before ".5".
        if (pattern.equals("."))
            return true;
        // The whole string must be consumed: "12a" parses as 12 but stops at index 2, so it is
        // rejected.
        ParsePosition posn = new ParsePosition(0);
        return (sFmt.parse(pattern,posn) != null && posn.getIndex() == pattern.length());
    }

    // Number tweaking commands

    private void incrementNumber() {
        // Each number command first grows and selects the number around the caret, and does
        // nothing if none is found.
        if (numericSelection(true,fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_ADD);
    }

    private void decrementNumber() {
        if (numericSelection(true,fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_SUBTRACT);
    }

    private void multiplyNumber() {
        if (numericSelection(true,fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_MULTIPLY);
    }

    private void divideNumber() {
        if (numericSelection(true,fSyntaxTextPane))
            tweakNumber(KeyEvent.VK_DIVIDE);
    }

    /**
     * Parses the selected number, combines it with the step or factor field, writes the result
     * back through sFmt and selects it, then re-runs the current cell. Adding step 1.0 to "2"
     * gives "3"; multiplying "2" by 1.1 gives "2.2", because at most five fraction digits are
     * kept.
     */
    private void tweakNumber(int operation) {
        String strNumber = fSyntaxTextPane.getSelectedText();
        Number number;
        double numericVal;
        try {
            number = sFmt.parse(strNumber);
            numericVal = number.doubleValue();
        }
        catch(ParseException exc) {
            return;
        }
        // Add/subtract use the increment field, multiply/divide use the multiply field
        try {
            // Any failure here, such as unparseable field text, silently abandons the tweak.
            double modifierVal;
            if (operation == KeyEvent.VK_ADD || operation == KeyEvent.VK_SUBTRACT)
                modifierVal = sFmt.parse(fCodepadIncField.getText()).doubleValue();
            else
                modifierVal = sFmt.parse(fCodepadMultField.getText()).doubleValue();
                double newValue;
                if (operation == KeyEvent.VK_ADD)
                newValue = numericVal + modifierVal;
                else if (operation == KeyEvent.VK_SUBTRACT)
                newValue = numericVal - modifierVal;
                else if (operation == KeyEvent.VK_MULTIPLY)
                newValue = numericVal * modifierVal;
                else
                newValue = numericVal / modifierVal;
            int loc = fSyntaxTextPane.getSelectionStart();
            String result = sFmt.format(newValue);
            // The replace and the reselect form one block edit, which is closed even if the
            // replace throws.
            fSyntaxTextPane.startBlockEdit();
            try {
                fSyntaxTextPane.replace(loc,fSyntaxTextPane.getSelectionEnd(),result);
                fSyntaxTextPane.select(loc,loc+result.length());
            } finally {
                fSyntaxTextPane.endBlockEdit();
            }
            // Runs the caret's cell after every successful tweak.
            evalCurrentCell(false);
        }
        catch (Exception exc) {
        }
    }

    // Toolbar widget changes

    private void increaseAddInc() {
        try {
            // Doubles the step, for example 1 to 2 to 4; a step of 0 stays 0. Unparseable field
            // text leaves the field unchanged.
            double newInc = 2*sFmt.parse(fCodepadIncField.getText()).doubleValue();
            fCodepadIncField.setText(sFmt.format(newInc));
            fCodepadIncField.revalidate();
        }
        catch (Exception exc) {
        }
    }

    private void decreaseAddInc() {
        try {
            // Halves the step, for example 1 to 0.5. sFmt keeps at most five fraction digits, so
            // repeated halving soon shows rounded values.
            double newInc = sFmt.parse(fCodepadIncField.getText()).doubleValue()*0.5;
            fCodepadIncField.setText(sFmt.format(newInc));
        }
        catch (Exception exc) {
        }
    }

    private void increaseMultInc() {
        try {
            // The factor moves in steps of 0.1, for example 1.1 to 1.2; formatting through sFmt
            // hides the binary rounding of the sum.
            double newInc = 0.1 + sFmt.parse(fCodepadMultField.getText()).doubleValue();
            fCodepadMultField.setText(sFmt.format(newInc));
            fCodepadMultField.revalidate();
        }
        catch (Exception exc) {
        }
    }

    private void decreaseMultInc() {
        try {
            // There is no lower bound: from 1.0 the factor goes to 0.9, and further presses reach
            // 0 and then negative values.
            double newInc = sFmt.parse(fCodepadMultField.getText()).doubleValue() - 0.1;
            fCodepadMultField.setText(sFmt.format(newInc));
            fCodepadMultField.revalidate();
        }
        catch (Exception exc) {
        }
    }

    private MJTextField createTextField(double value) {
        // Fixed 40-pixel width, with a maximum equal to the preferred size so the toolbar layout
        // does not stretch the field.
        return new MJTextField(Double.toString(value)) {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                d.width = 40;
                return d;
            }

            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
    }
    //========================================
    // Preference listener
    //========================================

    private class CodepadPrefListener implements PrefListener {
        /**
         * Handling is deferred to the event thread with invokeLater. The display keys go to the
         * matching LineManager setter, and each setter redraws only if its flag changed. The
         * output-format key relabels the default publish menu item and tooltip, using the
         * document's dirty state to pick the save-and-publish wording.
         */
        public void prefChanged(PrefEvent evt) {
            final String key = evt.getPrefKey();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (key.equals("EditorCodepadBoldTitlesVer2"))
                        setShowBoldTitles(EditorOptions.isCodepadBoldTitlesOn());
                    else if (key.equals("EditorCodeBlockDividers"))
                        setShowCellDividers(EditorOptions.isCodeDividersOn());
                    else if (key.equals("EditorCodepadHighVisible"))
                        setShowHighlightedLines(EditorOptions.isCodepadHighlightingOn());
                    else if (key.equals("EditorCodepadDefaultOutputFormat")) {
fEditorDocument.getActionManager().setDefaultPublishLabel(
                                    getDefaultPublishLabel(true,fEditorDocument.isDirty()),
                                    getDefaultPublishLabel(false,fEditorDocument.isDirty()));
                    }
            }});
        }
    }

    private void setShowHighlightedLines(boolean showHighlightedLines) {
        fLineManager.setShowHighlightedLines(showHighlightedLines);
    }

    private void setShowBoldTitles(boolean showBoldTitles) {
        fLineManager.setShowTaggedLines(showBoldTitles);
    }

    private void setShowCellDividers(boolean showCellDividers) {
        fLineManager.setShowCellDividers(showCellDividers);
    }

    /*
     * Whether every line after the tagged line INDEX up to the line at RAWLOC
     * is a descriptive comment line ("% ..." or a bare "%").
     */
    private static boolean isInFormattedBlock(STPInterface stp,int rawLoc,int index) {
        try {
            int loc = stp.getLineFromPos(rawLoc);
            if (index + 1 > loc)
                return false;
            for (int i = index + 1;i <= loc;i++) {
                String line = stp.getLineText(i);
                if (!(line.startsWith("% ") || line.equals("%\n") || line.equals("%")))
                    return false;
            }
        } catch (BadLocationException exc) {
            return false;
        }
        return true;
    }

    /**
     * A null argument installs a fresh RealMatlab instead of leaving sMatlab null.
     */
    private static void setMatlab(CodepadMatlab matlab) {
        if (matlab == null) {
            sMatlab = new RealMatlab();
    	} else {
            sMatlab = matlab;
        }
    }

    // Util function to access convenience static
    private static LineManager getLineManager(STPInterface syntaxTextPane,
                                              ActionManager manager) {
        // The LineManager starts with the current highlight, bold-title and divider preferences.
        return new LineManager(syntaxTextPane,manager,EditorOptions.isCodepadHighlightingOn(),
                               EditorOptions.isCodepadBoldTitlesOn(),EditorOptions.isCodeDividersOn());
    }

    // Util function to access convenience static
    private static TaggedLineManager getLineManager(STPInterface syntaxTextPane) {
        // Without an action manager, the LineManager's caret listener skips enabling actions.
        return getLineManager(syntaxTextPane,null);
    }

    /**
     * menu picks the menu-item text and otherwise the tooltip; saving picks the save-and-publish
     * wording. HTML, XML and LaTeX append the preference string itself, the two other known
     * formats append their short menu labels, and an unmatched format leaves the base text.
     */
    static String getDefaultPublishLabel(boolean menu,boolean saving) {
        String defaultLabel;
        String prefFormat = EditorOptions.getCodepadDefaultFormat();
        if (menu) {
            if (saving)
                defaultLabel = EditorApplication.intlString("menuitem.Codepad.SavePublishDefault");
            else
                defaultLabel = EditorApplication.intlString("menuitem.Codepad.PublishDefault");
        } else {
            if (saving)
                defaultLabel = EditorApplication.intlString("tooltip.Codepad.SavePublishDefault");
            else
                defaultLabel = EditorApplication.intlString("tooltip.Codepad.PublishDefault");
        }
        if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatHTML")))
            defaultLabel = defaultLabel + " " + prefFormat;
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatWord")))
            defaultLabel = defaultLabel + " " + EditorApplication.intlString("menuitem.Codepad.WordShort");
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatPPT")))
            defaultLabel = defaultLabel + " " + EditorApplication.intlString("menuitem.Codepad.PPTShort");
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatXML")))
            defaultLabel = defaultLabel + " " + prefFormat;
        else if (prefFormat.equals(EditorApplication.intlString("pref.codepad.FormatLatex")))
            defaultLabel = defaultLabel + " " + prefFormat;
        return defaultLabel;
    }

    /**
     * Holds the cell state of one pane: the sorted list of tag line indexes, the highlighted range
     * of the caret's cell, three display flags, and the document and caret listeners that keep
     * them current. The listeners are attached only while the mode is on, and every change ends in
     * drawAreas.
     */
    private static class LineManager implements TaggedLineManager {

        /**
         * Line indexes as Integer, in ascending order because recalcTaggedLines scans the document
         * from the top.
         */
        private List fTaggedLines = new ArrayList();
        Finder fCPADFinder = new FinderFactory.StringFwdFinder("\n" + TAG,true);
        /**
         * Consecutive line indexes of the highlighted cell, or empty when there is none.
         */
        private int[] fHighlightedLines = new int[] { };
        private boolean fShowHighlightedLines;
        private boolean fShowTaggedLines;
        private boolean fShowCellDividers;
        private DocumentListener fDocumentListener = new CodepadDocumentListener();

        private CodepadCaretListener fCaretListener = new CodepadCaretListener();
        /**
         * True while evaluations are pending, so caret and edit events cannot replace the forced
         * highlight.
         */
        private boolean fDisableHighlightRecalc = false;
        private STPInterface fPane;
    	// May be null, depending on constructor called
    	private ActionManager fActionManager;
		
        private LineManager(STPInterface syntaxTextPane,
                            ActionManager actionManager,
                            boolean showHighlightedLines,
                            boolean showTaggedLines,
                            boolean showCellDividers) {
            // Unconditionally set; conditionally recalc, based on global setting
            fPane = syntaxTextPane;
            fActionManager = actionManager;
            fShowHighlightedLines = showHighlightedLines;
            fShowTaggedLines = showTaggedLines;
            fShowCellDividers = showCellDividers;
            // Listeners are attached and tags are scanned only if the mode is on at construction;
            // otherwise codepadModeToggled does this later.
            if (sCodepadOn) {
                fPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            }
        }

        /**
         * Detaches both listeners and drops the pane; the manager cannot be used after this.
         */
        void cleanup() {
            fPane.getDocument().removeDocumentListener(fDocumentListener);
            fPane.removeCaretListener(fCaretListener);
        fPane = null;
        fActionManager = null;
        }

        //========================================
        // Codepad data manager methods: Cell titles
        //========================================

        private void recalcTaggedLines() {
            // Rebuilds the tag list from scratch on every call, so its cost grows with the
            // document's length.
            if (sCodepadOn) {
                fTaggedLines.clear();
                int lastStart = 0;
                if (fPane.getNumLines() > 0) {
                    fCPADFinder.reset();
                    TokenID[] lexerIDs = new TokenID[] {MTokenContext.CPAD};
                    try {
                        // See if first line may be a divider
                        String rawStr = fPane.getLineText(0);
                        int strIndex = rawStr.indexOf(TAG);
                        if (strIndex == -1)
                            lastStart = fPane.getLineEndNoEOL(0);
                        else
                            lastStart = checkLexer(strIndex,fPane,fTaggedLines,lexerIDs);
                        while (lastStart != -1 && lastStart < fPane.getLength()) {
                            lastStart = ((BaseDocument)fPane.getDocument()).find(fCPADFinder, lastStart, fPane.getLength());
                            // Each hit is checked one character past the match, which skips the
                            // newline. checkLexer returns the line end, so the search resumes on
                            // the next line.
                            if (lastStart != -1)
                                lastStart = checkLexer(lastStart + 1,fPane,fTaggedLines,lexerIDs);
                        }
                    } catch (BadLocationException e) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions"))
                            e.printStackTrace();
                    } // Should never happen
                }
            }
        }

        /**
         * Check starting position with lexer, returning line end.
         */
        private static int checkLexer(int start, STPInterface stp,
            List taggedLines, TokenID[] lexerIDs) throws BadLocationException {
            // Adds the line only if the lexer reports a CPAD token between the start and the line
            // end, so a "%%" that the lexer does not classify that way is not a tag. It returns
            // the line end either way, so scanning continues.
            int end = stp.getLineEndFromPos(start);
            int[] locations = stp.getTokenLocations(start, end, lexerIDs);
            if (locations != null && locations.length > 0)
                taggedLines.add(new Integer(stp.getLineFromPos(locations[0])));
            return end;
        }

        // Mode-related

        private void codepadModeToggled(boolean codepadEnabled) {
            // Turning the mode on attaches the listeners, resets the caret memory and rescans.
            // Turning it off detaches them and empties the tags and highlight, so the following
            // drawAreas clears all decorations.
            if (codepadEnabled) {
                fPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            } else {
                fPane.getDocument().removeDocumentListener(fDocumentListener);
                fPane.removeCaretListener(fCaretListener);
                fTaggedLines.clear();
                setHighlightedLines(new int[] {});
            }
            drawAreas(this,fPane);
        }

        // Highlighting-related

        void setDisableHighlightRecalc(boolean disableHighlightRecalc) {
            // Set by startWaitOperation and cleared by endWaitOperation; while it is true,
            // recalcHighlightedLines and drawAreas leave the highlight alone.
            fDisableHighlightRecalc = disableHighlightRecalc;
        }

        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }

        int[] getHighlightedLines() {
            return fHighlightedLines;
    	}

        void setHighlightedLines(int[] highlightedLines) {
            fHighlightedLines = highlightedLines;
    	}

        void setShowHighlightedLines(boolean showHighlightedLines) {
            boolean prevShowLines = fShowHighlightedLines;
            fShowHighlightedLines = showHighlightedLines;
            // Turning highlighting on recomputes the range, and turning it off empties it; the
            // pane is redrawn in both cases, but only when the flag actually changed.
            if (showHighlightedLines != prevShowLines) {
                if (showHighlightedLines)
                    recalcHighlightedLines();
                else
                    setHighlightedLines(new int[] {});
                drawAreas(this,fPane);
            }
        }

        void setShowTaggedLines(boolean showTaggedLines) {
            boolean prevShowLines = fShowTaggedLines;
            fShowTaggedLines = showTaggedLines;
            updateAreasIfChanged(prevShowLines,showTaggedLines);
        }

        void setShowCellDividers(boolean showCellDividers) {
            boolean prevShowLines = fShowCellDividers;
            fShowCellDividers = showCellDividers;
            updateAreasIfChanged(prevShowLines,showCellDividers);
        }

        /**
         * Redraws only when a display flag really changed.
         */
        private void updateAreasIfChanged(boolean oldVal, boolean newVal) {
    	    if (oldVal != newVal)
                 drawAreas(this,fPane);
    	}

        boolean getShowHighlightedLines() {
            return fShowHighlightedLines;
    	}

        boolean getShowTaggedLines() {
            return fShowTaggedLines;
    	}

        boolean getShowCellDividers() {
            return fShowCellDividers;
    	}

        /**
         * Linear search of the tag list.
         */
        public boolean isTaggedLine(int index) {
            int taggedLineIndex = fTaggedLines.indexOf(new Integer(index));
            if (taggedLineIndex == -1) {
                return false;
            } else {
                return true;
            }
        }

        int getNumTaggedLines() {
            return fTaggedLines.size();
    	}

        /**
         * Get the starting line index BEFORE STARTLOC that carries a tag,
         * or -1 if none found. If STARTLOC is index of tag, returns that.
         */
        public int getPrevTaggedLine(int rawStartLoc) throws BadLocationException {
            int startIndex = fPane.getLineFromPos(rawStartLoc);
            int ret = startIndex;
            if(fTaggedLines.indexOf(new Integer(ret)) != -1) {
                return ret;
            }
            ret--;

            while(ret > 0 && fTaggedLines.indexOf(new Integer(ret)) == -1) {
                ret--;
            }
            if(ret == 0 && fTaggedLines.indexOf(new Integer(ret)) == -1) {
                ret = -1;
            }
            return ret;
        }

        /**
         * Get the starting line index AFTER STARTLOC that carries a tag,
         * or -1 if none found.
         */
        public int getNextTaggedLine(int startLoc) throws BadLocationException {
            int startIndex = fPane.getLineFromPos(startLoc);
            int lastIndex = fPane.getNumLines();
            int ret = startIndex + 1;
            while(ret + 1 < lastIndex && fTaggedLines.indexOf(new Integer(ret)) == -1) {
                ret++;
            }
            if(ret >= lastIndex -1 && fTaggedLines.indexOf(new Integer(ret)) == -1) {
                ret = -1;
            }
            return ret;
        }

        /**
         * Return copy of indexes of cell tags, by line index.
         */
        int[] getTaggedLines() {
            // Builds a fresh array on each call, so callers may keep or change it freely.
            int size = fTaggedLines.size();
            int[] ret = new int[size];
            for (int i=0;i != fTaggedLines.size(); i++) {
                ret[i] = ((Integer)fTaggedLines.get(i)).intValue();
            }
            return ret;
        }

    // Implementation
    private class CodepadCaretListener implements CaretListener {
            /**
             * Remembers the previous caret position, so highlights are recomputed only when the
             * caret enters a different cell.
             */
            private final int UNSET = -1;
            private int fPreviousLoc = UNSET;

            public void resetCaretInfo() {
                fPreviousLoc = UNSET;
            }

            /**
             * Every caret move updates the selection- and number-dependent actions when an action
             * manager is present. The highlight is recomputed on the first event, for an empty
             * document, when the old position lies past the document end after a deletion, or when
             * the surrounding tags differ from those at the old position. The past-the-end test
             * comes before the old-position lookups, so those lookups are never given a position
             * beyond the document.
             */
            public void caretUpdate(CaretEvent e) {
                if (fActionManager != null) {
                    fActionManager.enableCodepadSelectionDependentActions(!fPane.isSelectionEmpty());
                    fActionManager.enableCodepadValueActions(Codepad.atNumericValue(fPane));
                }
                try {
                    int startRangeTag = getPrevTaggedLine(fPane.getCaretPosition());
                    int nextRangeTag  = getNextTaggedLine(fPane.getCaretPosition());
                    if (fPreviousLoc == UNSET ||
                        fPane.getNumLines() == 0 ||
                        fPane.getLineEnd(fPane.getNumLines()-1) < fPreviousLoc ||
                            startRangeTag != getPrevTaggedLine(fPreviousLoc) ||
                            nextRangeTag != getNextTaggedLine(fPreviousLoc)) {
                        if (recalcHighlightedLines())
				    		drawAreas(LineManager.this,fPane);
                    }
                    // Stored after any recalculation, so the next move is compared against this
                    // position.
                    fPreviousLoc = fPane.getCaretPosition();
                } catch (BadLocationException exc) {}
            }
        }

        /**
         * Returns true when the caller should redraw: either the highlight was replaced, or the
         * check was skipped because highlighting is off, the mode is off or recalculation is
         * frozen. Returns false when the current range already matches the caret's cell.
         */
        private boolean recalcHighlightedLines() {
            try {
                if (!fShowHighlightedLines || !sCodepadOn || isHighlightRecalcDisabled()) // Don't bother with recalculation
                    // since either no change or paint won't happen anyway
                    return true;
                int startRangeTag = getPrevTaggedLine(fPane.getCaretPosition());
                int nextRangeTag  = getNextTaggedLine(fPane.getCaretPosition());
                // The range matches when its first line is the previous tag and its last line is
                // the line before the next tag, or the final line when there is no next tag.
                if (!(fHighlightedLines.length > 0 && startRangeTag == fHighlightedLines[0] &&
                    ((nextRangeTag - 1 == fHighlightedLines[fHighlightedLines.length - 1]) ||
                    (nextRangeTag == -1 && fHighlightedLines[fHighlightedLines.length - 1] == fPane.getNumLines() - 1)))) {
                    int[] highlightedLines;
                    if (startRangeTag == -1 && nextRangeTag == -1)
                        highlightedLines = new int[] { };
                    else {
                        int lines = fPane.getNumLines();
                        int diff;
                        if (startRangeTag == -1)
                            diff = nextRangeTag;
                        else if (nextRangeTag == -1)
                            diff = lines - startRangeTag;
                        else
                            diff = nextRangeTag - startRangeTag;
                        highlightedLines = new int[diff];
                        // Cell start defaults to first line in doc
                        if (startRangeTag == -1)
                            startRangeTag = 0;
                        for (int i=0; i < diff;i++)
                            highlightedLines[i] = startRangeTag+i;
                    }
                    setHighlightedLines(highlightedLines);
    				return true;
                } else
                    return false;
            } catch (BadLocationException exc) {
			}
    	    return true;
        }

        private void forceHighlightedLinesChange(int[] range) {
            // Make sure we've got valid range and are showing lines
            if (range == null || !getShowHighlightedLines())
                return;
            int startLine = Math.min(range[0],fPane.getNumLines()-1);
            int endLine = Math.min(range[1],fPane.getNumLines()-1);
            int[] highlightedLines = new int[(endLine-startLine)+1];
            for (int i = 0;i != highlightedLines.length;i++)
    	    	highlightedLines[i] = startLine+i;
            setHighlightedLines(highlightedLines);
            fPane.setHighlightedLines(highlightedLines);
        }

        public int[] getLineRange() throws BadLocationException{
            // Get current cell index
            int startRangeTag = getPrevTaggedLine(fPane.getCaretPosition());
            int endRangeTag   = getNextTaggedLine(fPane.getCaretPosition()) - 1;
            if (endRangeTag < 0)
                endRangeTag = fPane.getNumLines() - 1;
            if (startRangeTag == -1)
                startRangeTag = 0;
            return new int[] {startRangeTag,endRangeTag};
        }

    	private class CodepadDocumentListener implements DocumentListener {
            /**
             * Each insert or removal rescans the tags and the highlight and then redraws;
             * changedUpdate ignores attribute-only changes.
             */
            public void insertUpdate(DocumentEvent e) {
                recalcTaggedLines();
                if (recalcHighlightedLines())
            		drawAreas(LineManager.this,fPane);
            }

            public void removeUpdate(DocumentEvent e) {
                    recalcTaggedLines();
                if (recalcHighlightedLines())
            		drawAreas(LineManager.this,fPane);
            }

            public void changedUpdate(DocumentEvent e) {}
        }
        }

    /**
     * The four lookups that the static markup helpers need, so those helpers take any
     * implementation rather than LineManager itself.
     */
    public static interface TaggedLineManager {

        public int getPrevTaggedLine(int rawStartLoc) throws BadLocationException;

        public int getNextTaggedLine(int rawStartLoc) throws BadLocationException;

        public boolean isTaggedLine(int index);

        public int[] getLineRange() throws BadLocationException;
    }

    /**
     * Forwards each call unchanged to the application's Matlab object, which is fetched once in
     * the constructor.
     */
    private static class RealMatlab implements CodepadMatlab {
        private Matlab iMatlab;

        public RealMatlab() {
            iMatlab = EditorApplication.getMatlab();
        }

        public void evalConsoleOutput(String range, CompletionObserver observer, int flags) {
            iMatlab.evalConsoleOutput(range,observer,flags);
    	}
        public void evalConsoleOutput(String range, CompletionObserver observer) {
            iMatlab.evalConsoleOutput(range,observer);
    	}
        public void fevalConsoleOutput(String functionName, Object[] inputs, int nargout,CompletionObserver observer) {
            iMatlab.fevalConsoleOutput(functionName,inputs,nargout,observer);
    	}
    }

    /**
     * All evaluation and publishing goes through this interface via sMatlab, so setMatlab can
     * install another implementation.
     */
    public static interface CodepadMatlab {

        public void evalConsoleOutput(String range, CompletionObserver observer, int flags);

        public void evalConsoleOutput(String range, CompletionObserver observer);

        public void fevalConsoleOutput(String functionName, Object[] inputs, int nargout,CompletionObserver observer);
    }

    /**
     * Untitled cell name kept together with its sequence number, so two cells with the same
     * display text stay distinct.
     */
    private static class UntitledCellObject implements Comparable {
        private String iName;
    	// So that separate untitled cell objects don't clash
        private int iIndex;

        public UntitledCellObject(String name,int index) {
            iName = name;
            iIndex = index;
        }

        public String toString() {
            return(iName);
    	}

        /**
         * Against a String it compares display text; against another untitled cell it orders by
         * index, putting 2 before 3; anything else compares as equal.
         */
        public int compareTo(Object other) {
            if (other instanceof String) {
                return toString().compareTo((String)other);
            } else if (other instanceof UntitledCellObject) {
                return(iIndex - ((UntitledCellObject)other).iIndex);
            } else
                return 0;
    	}

        /**
         * Equal only to an untitled cell with the same name and the same index; hashCode uses the
         * name alone, which stays consistent with equals because equal objects share a name.
         */
        public boolean equals(Object other) {
            if (other instanceof UntitledCellObject) {
                if (iName.equals(((UntitledCellObject)other).iName) &&
                    iIndex == ((UntitledCellObject)other).iIndex)
                    return true;
                return false;
            }
            return super.equals(other);
        }

        public int hashCode() {
            return iName.hashCode();
    	}
        }
	
    private class PopupAction extends MJAbstractAction {
        int fIndex;

        public PopupAction(String name, int index) {
            super(name);
        fIndex = index;
    	}

        /**
         * The no-cells placeholder does nothing. Otherwise the editor goes to the fIndex-th tag
         * line, passed as that zero-based line index plus one, and the pane gets focus.
         */
        public void actionPerformed(ActionEvent ae) {
            if (!getName().equals(EditorApplication.intlString("toolbar.CodepadNoCells"))) {
                fEditorDocument.getEditorView().goToLine(getCellLineStart(fIndex) + 1);
            fSyntaxTextPane.requestFocus();
            }
        }
        }

    /**
     * Menu action for one of the three demo entries, and also the completion observer for its own
     * eval, so a failure is shown as an error dialog on iErrorComp.
     */
    private static class DemoAction extends MJAbstractAction implements CompletionObserver {
        private final Component iErrorComp;
        private final int iType;

        static final int RAPID_ITERATION    = 0;
        static final int PUBLISH            = 1;
        static final int DOCUMENTATION      = 2;

        public DemoAction(Component errorComp, int type) {
            // Checked only when assertions are enabled; the name and icon branches treat any other
            // value as DOCUMENTATION.
            assert(type == RAPID_ITERATION || type == PUBLISH || type==DOCUMENTATION);
            iType = type;
            if (iType == RAPID_ITERATION) {
                setName(EditorApplication.intlString("toolbar.CodepadDemoRapidIteration"));
            } else if (iType == PUBLISH) {
                setName(EditorApplication.intlString("toolbar.CodepadDemoPublish"));
            } else {
                setName(EditorApplication.intlString("toolbar.CodepadDemoDoc"));
            }
            if (iType == RAPID_ITERATION || iType == PUBLISH) {
                setButtonOnlyIcon(new ImageIcon(this.getClass().getResource(
                    "/com/mathworks/mwswing/resources/demotypeVideoSm.gif")));
            } else {
                setButtonOnlyIcon(new ImageIcon(this.getClass().getResource(
                    "/com/mathworks/mwswing/resources/help.gif")));
            }
            iErrorComp = errorComp;
    }
        /**
         * The two video demos evaluate a playback command; the documentation entry opens a help
         * topic directly and reports nothing back.
         */
        public void actionPerformed(ActionEvent ae) {
            if (iType == RAPID_ITERATION) {
		    	sMatlab.evalConsoleOutput("playbackdemo('RapidCodeIterationUsingCells_viewlet_swf')",this);
        }
            else if (iType == PUBLISH) {
		    	sMatlab.evalConsoleOutput("playbackdemo('PublishingfromtheEditor_viewlet_swf')",this);
    		} else {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab","matlab_env"),
                    "matlabenvironment_cellmodeintro");
    		}
            }

        /**
         * A dialog appears only for a non-zero execution status with a String value.
         */
        public void completed(int retCode, Object value) {
            if (Matlab.getExecutionStatus(retCode) != 0) {
                if (value instanceof String)
                    DialogFactory.showErrorMessage(iErrorComp,(String)value);
    	    }
            }
    }

    private static class DemoPanelClosedListener implements ActionListener {
        /**
         * Stores that the bar was dismissed, so drawAreas no longer shows it, and removes the bar
         * from every open editor.
         */
        public void actionPerformed(ActionEvent ae) {
            Prefs.setBooleanPref(sCodepadShowIntroDialog,false);
            Iterator iter = sCodepadList.iterator();
            while (iter.hasNext()) {
            ((Codepad)iter.next()).updateCellModeMessage(false);
            }
        }
	}

    /**
     * Completion handler for cell and file evaluations; it always ends the wait operation first,
     * so the queue entry is removed even on failure.
     */
    private static class ErrorEvalObserver implements CompletionObserver {
        private EditorView iEditorView;
        private boolean iCompleteFile;
        private List iEvalRangeQueue;

        public ErrorEvalObserver(EditorView editorView,List evalRangeQueue) {
            this(editorView,evalRangeQueue,false);
        }

        public ErrorEvalObserver(EditorView editorView, List evalRangeQueue, boolean completeFile) {
            iEditorView = editorView;
            iCompleteFile = completeFile;
            iEvalRangeQueue = evalRangeQueue;
        }

        public void completed(int retCode, Object value) {
            endWaitOperation(iEditorView,iEvalRangeQueue);
            // A dialog appears only when both the execution status and the code-block status are
            // non-zero. The message is the returned text when that is non-empty; otherwise it is
            // the eval-error text for a code-block status of 1 and the invalid-code text for any
            // other status, each in its file or cell variant.
            if (Matlab.getExecutionStatus(retCode) != 0
                && Matlab.getCodeBlockStatus(retCode) != 0) {
                final String message;
                if (value != null && value instanceof String && ((String)value).length() > 0) {
                    message = (String)value;
                } else if (Matlab.getCodeBlockStatus(retCode) == 1) {
                    if (iCompleteFile)
                        message = EditorApplication.intlString("error.evalFile");
                    else
                        message = EditorApplication.intlString("error.eval");
                } else {
                    if (iCompleteFile)
                        message = EditorApplication.intlString("error.evalInvalidFile");
                    else
                        message = EditorApplication.intlString("error.evalInvalid");
    	    	}
                // The dialog is shown in a later event-thread task.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DialogFactory.showErrorMessage(iEditorView.getSyntaxTextPane().getComponentForDialog(),message);
        	    	}
                });
        	}
        }
        }
}
