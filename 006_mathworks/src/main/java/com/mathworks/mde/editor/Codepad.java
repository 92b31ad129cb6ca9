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

import java.awt.BorderLayout;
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
 * This class contains all the functionality for the codepad feature.  The
 * codepad is an interactive way to work with an m file.  This functionality
 * includes: cell mode, numeric manipulation, as well as other features.  The
 * codepad class will create and keep track of the codepad specific highlighted
 * and tagged lines as well as add such things as toolbar buttons for the
 * implementation of the codepad feature.
 */
public class Codepad {

    private static final String TAG = "%%";
    private static final String TAG_SPACE = TAG + " ";
    private static final String DESCRIPTIVE_START = "% ";
    public static final String ITALIC_INSERT_TEXT = "ITALIC TEXT";
    public static final String BOLD_INSERT_TEXT = "BOLD TEXT";
    public static final String MONO_INSERT_TEXT = "MONOSPACED TEXT";
    public static final String TITLE_TEXT = "TITLE";
    public static final String DESCRIPTIVE_TEXT = "DESCRIPTIVE TEXT";
    public static final String PREFORMATTED_TEXT = "PREFORMATTED" + '\n' +
                                                   "%" + "  " + "TEXT";
    public static final String BULLETED_LIST = "ITEM1" + '\n' +
                                               "%" + " * " +"ITEM2";
    public static final String TEX_EQ = "e^{\\pi i} + 1 = 0";
    private static NumberFormat sFmt;
    private STPInterface fSyntaxTextPane;
    private EditorDocument fEditorDocument;
    private PrefListener fPrefListener;
    private LineManager fLineManager;
    private MJToolBar fToolbar;
    private static CodepadMatlab sMatlab;

    private MJTextField fCodepadIncField; 
    private MJTextField fCodepadMultField;
    /**
     * Initial text of the increment and multiplier fields, written by Double.toString as "1.0" and
     * "1.1".
     */
    private static final double DEFAULT_INC = 1.0;
    private static final double DEFAULT_MULT = 1.1;

    private static final String sCodepadModeOn = "CodepadModeOn";
    static {
        // The observer is registered once for the class. The mode is global, so a toggle acts on
        // every open Codepad.
        ActionManager.setCodepadModeObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (((Integer) arg).intValue() == 
                    EditorAction.CODEPAD_MODE.getId()) {
                    toggleCodepadMode();
                }
            }
        });
    }
    private static final String sCodepadShowIntroDialog = "CodepadShowMessageBar";
    /**
     * Every live Codepad, added in the constructor and removed in cleanup. Mode toggles,
     * demo-message changes and drawAreas all reach documents through this list.
     */
    private static List sCodepadList = new ArrayList();

    private final static String ENABLE_CODEPAD = EditorApplication.intlString(
        "menuitem.Codepad.CodepadModeOff");
    private final static String DISABLE_CODEPAD = EditorApplication.intlString(
        "menuitem.Codepad.CodepadModeOn");
    private final static boolean DEFAULT_CODEPAD_ON = true;
    
    /**
     * Save the state of the codepad mode in a variable which gets updated
     * if the user ever toggles codepad mode and default changeable.
     */
    private static boolean sCodepadOn = Prefs.getBooleanPref(sCodepadModeOn, DEFAULT_CODEPAD_ON);
    private MouseWheelListener fMouseWheelListener;

    /**
     * Initialize the codepad mode enable menu item, and set up a
     * static default number format.
     */
    static {
        // This block must stay below the sCodepadOn initializer. Static initializers run in source
        // order, so placed above it this would read false instead of the stored preference.
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        // The US locale keeps "." as the decimal point in the code text, whatever the user's
        // locale. With at most five fraction digits and no grouping, 1234.5 * 1.1 formats as
        // "1357.95" and 1 / 3 as "0.33333", never with a thousands separator.
        sFmt = NumberFormat.getNumberInstance(Locale.US);
        sFmt.setMaximumFractionDigits(5);
        sFmt.setGroupingUsed(false);

        setMatlab(new RealMatlab());
    }

    /**
     * Create an instance of a Codepad object and add the listeners
     * and observers necessary for the codepad feature.
     * @param ed the document in which the codepad feature is used.
     */
    Codepad(STPInterface syntaxTextPane, EditorDocument ed) {
        fEditorDocument = ed;
        fSyntaxTextPane = syntaxTextPane;
        // One observer serves all codepad actions and dispatches on the action id passed as arg.
        Observer codepadObserver = new Observer() {
            public void update(Observable obs, Object arg) {
                int action = ((Integer) arg).intValue();
                if (action == EditorAction.CODEPAD_EVALUATE_CELL.getId()) {
                    evalCurrentCell(false);
                } else if (action == EditorAction.CODEPAD_EVALUATE_CELL_ADVANCE.getId()) {
                    evalCurrentCell(true);
                } else if (action == EditorAction.CODEPAD_EVALUATE_FILE.getId()) {
                    evalAll();
                } else if (action == EditorAction.CODEPAD_NEXT_CELL.getId()) {
                    nextCell();
                } else if (action == EditorAction.CODEPAD_PREVIOUS_CELL.getId()) {
                    prevCell();
                } else if (action == EditorAction.CODEPAD_PUBLISH_DEFAULT.getId()) {
                    saveAndPublishDefault();
                } else if (action == EditorAction.CODEPAD_PUBLISH_HTML.getId()) {
                    saveAndPublish("html");
                } else if (action == EditorAction.CODEPAD_PUBLISH_XML.getId()) {
                    saveAndPublish("xml");
                } else if (action == EditorAction.CODEPAD_PUBLISH_WORD.getId()) {
                    saveAndPublish("doc");
                } else if (action == EditorAction.CODEPAD_PUBLISH_PPT.getId()) {
                    saveAndPublish("ppt");
                } else if (action == EditorAction.CODEPAD_PUBLISH_LATEX.getId()) {
                    saveAndPublish("latex");
                } else if (action == EditorAction.CODEPAD_PLUS.getId()) {
                    incrementNumber();
                } else if (action == EditorAction.CODEPAD_MINUS.getId()) {
                    decrementNumber();
                } else if (action == EditorAction.CODEPAD_MULTIPLY.getId()) {
                    multiplyNumber();
                } else if (action == EditorAction.CODEPAD_DIVIDE.getId()) {
                    divideNumber();
                } else if (action == EditorAction.CODEPAD_INCREASE_ADD.getId()) {
                    increaseAddInc();
                } else if (action == EditorAction.CODEPAD_DECREASE_ADD.getId()) {
                    decreaseAddInc();
                } else if (action == EditorAction.CODEPAD_INCREASE_MULT.getId()) {
                    increaseMultInc();
                } else if (action == EditorAction.CODEPAD_DECREASE_MULT.getId()) {
                    decreaseMultInc();
                } else if (action == EditorAction.CODEPAD_ADD_DIVIDER.getId()) {
                    addCellDivider();
                } else if (action == EditorAction.CODEPAD_CREATE_CELL.getId()) {
                    defineCellSelection();
                } else if (action == EditorAction.CODEPAD_SHOW_CELL_TITLES.getId()) {
                    showCellTitles();
                } else if (action == EditorAction.CODEPAD_CREATE_TITLE.getId()) {
                    insertCellTitle(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_DESCRIPTIVE_TEXT.getId()) {
                    insertDescriptiveText(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_BOLD_TEXT.getId()) {
                    insertBoldText(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_ITALIC_TEXT.getId()) {
                    insertItalicText(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_MONO_TEXT.getId()) {
                    insertMonospacedText(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_BULLET_LIST.getId()) {
                    insertBulletedList(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_PREFORMATTED.getId()) {
                    insertPreformattedText(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_TEX_EQUATION.getId()) {
                    insertTexEquation(fSyntaxTextPane, fLineManager);
                } else if (action == EditorAction.CODEPAD_DEMO.getId()) {
                    showCellModeDemos();
                }
            }
        };
        fEditorDocument.getActionManager().setCodepadEvalCellObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPublishHTMLObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPublishXMLObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPublishWordObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPublishPPTObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPublishLatexObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPublishDefaultObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadEvalCellAdvanceObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadEvalFileObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadNextCellObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPrevCellObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPlusObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadMinusObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadMultiplyObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadDivideObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadIncreaseAddObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadDecreaseAddObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadIncreaseMultObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadDecreaseMultObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadAddDividerObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadCreateCellObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadCellTitleObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadCreateTitleObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadDescriptiveTextObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadBoldTextObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadItalicTextObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadMonospacedTextObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadBulletListObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadPreformattedObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadTexEqObserver(codepadObserver);
        fEditorDocument.getActionManager().setCodepadDemoObserver(codepadObserver);

        // Start with the buttons disabled unless codepad is enabled, and able to enable the
        // selection dependent ones as well as the numeric value ones.
        fEditorDocument.getActionManager().enableCodepadActions(sCodepadOn,
            !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));
        
        // Add the preferences listener to update the highlighted lines,
        // bold titles, and dividers regarding codepad if the user changes
        // anything in the codepad preferences panel.
        fPrefListener = new CodepadPrefListener();
        // These keys must match the ones tested in CodepadPrefListener; any other key reaches the
        // listener without effect.
        Prefs.addListener(fPrefListener, "EditorCodepadHighVisible");
        Prefs.addListener(fPrefListener, "EditorCodepadBoldTitlesVer2");
        Prefs.addListener(fPrefListener, "EditorCodeBlockDividers");
        Prefs.addListener(fPrefListener, "EditorCodepadDefaultOutputFormat");

        // Create the toolbar
        fCodepadIncField = createTextField(DEFAULT_INC);
        fCodepadIncField.setName("CodepadIncrementTextField");
        fCodepadIncField.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString("editor.acc.CodepadIncrement"));
        fCodepadMultField = createTextField(DEFAULT_MULT);
        fCodepadMultField.setName("CodepadMultiplyTextField");
        fCodepadMultField.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString("editor.acc.CodepadMultiply"));
        fToolbar
            = fEditorDocument.getActionManager().createCodepadToolbar(fCodepadIncField, fCodepadMultField);
        // The toolbar is always built but shown only while the mode is on; showToolbar adds or
        // removes it on later toggles.
        if (sCodepadOn) {
            EditorViewContainer evc = 
                (EditorViewContainer) fEditorDocument.getDesktopClient();
            evc.addCodepadToolbar(fToolbar);
        }

        // Add this instance of codepad to the list to keep track of.
        sCodepadList.add(this);

        // Instantiate the line manager.  The line manager will contain
        // all the necessary methods for checking the tags, title tags, and
        // drawing the highlighting and borders.
        fLineManager = getLineManager(fSyntaxTextPane, 
            fEditorDocument.getActionManager());

        // Draw the blue highlighting and bold areas
        drawAreas(fLineManager, fSyntaxTextPane);

        // Add the mouse wheel support to control numeric manipulation of any
        // selected number.
        fMouseWheelListener = new MouseWheelListener() {                
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Dispatch a copy of the event to the parent of the source so that
                // ordinary scrolling still works when the wheel is not used for
                // numeric manipulation.
                if (!sCodepadOn || 
                    (sCodepadOn && 
                    (!e.isControlDown() || e.isAltDown()))) {
                    Component c = (Component)e.getSource();
                    Component dispatchComponent = c.getParent();
                    // The point is converted into the parent's coordinates because the copy is
                    // dispatched with the parent as its source.
                    Point p = SwingUtilities.convertPoint(c, e.getPoint(), dispatchComponent);
                    dispatchComponent.dispatchEvent
                        (new MouseWheelEvent(dispatchComponent, 
                            MouseEvent.MOUSE_WHEEL, e.getWhen(), e.getModifiers(), 
                            (int)p.getX(), (int)p.getY(), e.getClickCount(), 
                            e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(), 
                            e.getWheelRotation()));
                }
                // Ctrl without Alt belongs to codepad. The event is consumed and no copy goes to
                // the parent, so the view does not scroll.
                if (sCodepadOn &&
                    e.isControlDown() &&
                    !e.isAltDown()) {
                    e.consume();
                    // Ctrl+Shift changes the increment instead: wheel down halves it and wheel up
                    // doubles it. Plain Ctrl decrements on wheel down and increments on wheel up.
                    // Only rotations of exactly 1 or -1 act; a larger rotation in one event is
                    // ignored.
                    if (e.isControlDown() && e.isShiftDown()) {
                        if (e.getWheelRotation() == 1) {
                            decreaseAddInc();
                        } else if (e.getWheelRotation() == -1) {
                            increaseAddInc();
                        }
                    } else {
                        if (e.getWheelRotation() == 1) {
                            decrementNumber();
                        } else if (e.getWheelRotation() == -1 ) {
                            incrementNumber();
                        }
                    } 
                }
            }
        };
        fSyntaxTextPane.addMouseWheelListener(fMouseWheelListener);
    }

    /**
     * The demo message and toolbar are removed while fEditorDocument is still set, and the line
     * manager is cleaned up before its reference is dropped.
     */
    void cleanup() {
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
     * Flips the one mode shared by all documents, stores it in the preferences and tells every
     * listed Codepad.
     */
    static void toggleCodepadMode() {        
        sCodepadOn = !sCodepadOn;
        ActionManager.setCodepadEnableText(sCodepadOn ? DISABLE_CODEPAD : ENABLE_CODEPAD);
        
        // Save the user's preference for this preference in the prefs.xml
        Prefs.setBooleanPref(sCodepadModeOn, sCodepadOn);

        Iterator codepadListIterator = sCodepadList.iterator();
        while (codepadListIterator.hasNext()) {
            Codepad codepad = (Codepad) codepadListIterator.next();
            codepad.codepadModeToggled(sCodepadOn);
        }
    }
    
    static boolean isCodepadEnabled() {
        return sCodepadOn;
    }

    /**
     * Evaluate only the text found between the previous tag (or beginning)
     * of the file and the next tag (or end of the file) exclusively.  The
     * text will be evaluated using the Matlab.evalConsoleOutput command.
     * If advancing, the next cell will be shown (scrolled down to be made
     * visible).  If the evaluation fails, an error dialog will pop up with
     * the error message from the failed evaluation.
     * <P>
     * If the caret is on a tagged line, that line will be taken
     * as part of the code.
     * <P>
     * @param advance - true if the text has to be advanced to the next cell.
     */
    private void evalCurrentCell(final boolean advance) {
        // The text and the range both come from the caret's cell. The text is null only when
        // reading it failed, and then nothing is evaluated.
        String ed
            = getDelimitedText(fLineManager, fSyntaxTextPane);
        if (ed != null) {
            try {
                final int[] range = fLineManager.getLineRange();
                // This is posted before the evaluation is requested, so its runnable sits ahead of
                // the endWaitOperation runnable that the completion posts. The range is therefore
                // queued before it is removed.
                startWaitOperation(EditorApplication.intlString("codepad.status.evalCell"), 
                    fEditorDocument.getEditorView(), range, advance, fEvalRangeQueue);
                sMatlab.evalConsoleOutput(ed, 
                    new ErrorEvalObserver(fEditorDocument.getEditorView(), fEvalRangeQueue),
                    256);
            } catch (BadLocationException e) {
                if (Boolean.getBoolean("netbeans.debug.exceptions")) { //NOI18N
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Line ranges of evaluations and publishes still running for this document, oldest first.
     * PublishCompletionObserver receives the same list, so publishing waits in the same queue as
     * cell evaluation.
     */
    private List fEvalRangeQueue = new LinkedList();

    /**
     * Queue the evaluated line range and, if nothing else is queued, show the
     * status text, the wait cursor and the highlighting of the range.
     */
    private static void startWaitOperation(final String s, final EditorView editorView,
        final int[] range, final boolean advance, final List fEvalRangeQueue) {
        // This runs on the event thread, as does endWaitOperation, so the queue is only touched
        // there. Only the first outstanding operation sets the status text, cursor and highlight.
        // Later ones just queue their range.
        SwingUtilities.invokeLater(new Runnable(){public void run() {
            // Only do UI operates if no other queued operations
            if (fEvalRangeQueue.isEmpty()) {
                EditorViewContainer lastActiveDocument =
                    IDEEditor.getLastActiveDocument();
                if (lastActiveDocument != null) {
                    lastActiveDocument.setStatusText(s);
                }
                editorView.getSyntaxTextPane().setCursor(
                    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Caret-driven highlight updates are blocked so the evaluated range stays
                // highlighted while the evaluation runs.
                editorView.getCodepad().fLineManager.setDisableHighlightRecalc(true);
                editorView.getCodepad().fLineManager.forceHighlightedLinesChange(range);
            }
            if (advance) {
                try {
                    // When advancing, the view scrolls to the cell after the evaluated range, if
                    // there is one below it.
                    if (range[1] < (editorView.getSyntaxTextPane().getNumLines() - 1)) {
                        scrollDownToShowCell(range[1] + 1,
                            editorView.getSyntaxTextPane(), editorView.getCodepad().fLineManager);
                    }
                } catch (BadLocationException ble) {
                    if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                        ble.printStackTrace();
                    }
                }
            }
            // The range is queued after the emptiness test, so that test is true only when no
            // earlier operation is outstanding.
            fEvalRangeQueue.add(range);
        }});
	}

    /**
     * Remove the finished range from the queue and restore the cursor, status
     * text and highlighting once the queue is empty.
     */
    private static void endWaitOperation(final EditorView editorView, final List fEvalRangeQueue) {
        SwingUtilities.invokeLater(new Runnable() { public void run() {
            // This drops the oldest entry, whichever operation finished. Each completion removes
            // exactly one entry for the one its start added.
            fEvalRangeQueue.remove(0);
            // Once nothing is outstanding, the text cursor and highlight recalculation come back.
            // The highlight is then redrawn from the caret, or cleared if codepad mode was turned
            // off in the meantime.
            if (fEvalRangeQueue.isEmpty()) {
                if (editorView.getSyntaxTextPane() != null &&
                    editorView.getCodepad() != null) {  // Document could have been closed in mean time
                    editorView.getSyntaxTextPane().setCursor(
                        Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));            
                    editorView.getCodepad().fLineManager.setDisableHighlightRecalc(false);
                    if (isCodepadEnabled()) {
                        if (editorView.getCodepad().fLineManager.recalcHighlightedLines()) {
                            drawAreas(editorView.getCodepad().fLineManager, editorView.getSyntaxTextPane());
                        }
                    } else {
                        editorView.getSyntaxTextPane().setHighlightedLines(null);
                    }
                }
                EditorViewContainer lastActiveDocument =
                    IDEEditor.getLastActiveDocument();
                if (lastActiveDocument != null) {
                    lastActiveDocument.setStatusText(null);
                }
            } else if (editorView.getCodepad() != null) {
                // While other operations are still outstanding, the oldest remaining range is
                // highlighted.
                editorView.getCodepad().fLineManager.forceHighlightedLinesChange(
                    (int[])fEvalRangeQueue.get(0));
            }
        }});
	}

    /**
     * A CompletionObserver that handles the case where there is an error
     * during an eval, and puts the error message up in a dialog.
     */
    private static class ErrorEvalObserver implements CompletionObserver {
        private EditorView iEditorView;
        private boolean iCompleteFile;
        private List iEvalRangeQueue;
        public ErrorEvalObserver(EditorView ev, List evalRangeQueue) {
            this(ev, evalRangeQueue, false);
        }
        public ErrorEvalObserver(EditorView ev, List evalRangeQueue, boolean completeFile) {
            iEditorView = ev;
            iCompleteFile = completeFile;
            iEvalRangeQueue = evalRangeQueue;
        }
        public void completed(final int status, Object output) {
            // This is called first, so the cursor and highlight are restored whether or not an
            // error follows.
            endWaitOperation(iEditorView, iEvalRangeQueue);
            // An error dialog appears only when both the execution status and the code-block
            // status are nonzero. Non-empty output text is preferred as the message. Failing that,
            // code-block status 1 picks the evaluation error and other values the invalid-code
            // error, each in a file or a cell variant.
            if (Matlab.getExecutionStatus(status) != 0 &&
                Matlab.getCodeBlockStatus(status) != 0) {
                final String message;
                if (output != null && output instanceof String && ((String)output).length() > 0) {
                    message = (String) output;
                } else if (Matlab.getCodeBlockStatus(status) == 1) {
                    if (iCompleteFile) {
                        message = EditorApplication.intlString("error.evalFile");
                    } else {
                        message = EditorApplication.intlString("error.eval");
                    }
                } else {
                    if (iCompleteFile) {
                        message = EditorApplication.intlString("error.evalInvalidFile");
                    } else {
                        message = EditorApplication.intlString("error.evalInvalid");
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DialogFactory.showErrorMessage(iEditorView.getSyntaxTextPane().getComponentForDialog(), message);
                    }
                });
            }
        }            
    }

    /**
     * Save and publish to the default publish filetype stored in preferences.
     */
    private void saveAndPublishDefault() {
        String format = EditorOptions.getCodepadDefaultFormat();
        format = EditorOptions.convertCodepadDefaultFormat(format);
        saveAndPublish(format);
    }

    /**
     * Save and publish to a specified publish filetype.
     * @param publishType the type of publish to perform.
     * This string is expected to be one of the following:
     * "html", "xml", "doc", "ppt", or "latex"
     */
    private void saveAndPublish(final String publishType) {
        boolean hasFunctionDefinitions = fEditorDocument.getEditorView().getFirstFunctionName() != null;
        boolean hasClassDefinitions = fEditorDocument.getEditorView().getFirstClassName() != null;
        // Publishing that also evaluates the code is refused for files with class definitions. It
        // is also refused for files with function definitions unless function publishing is on.
        if (EditorOptions.isCodepadEvalCodeOn() &&
            ((hasFunctionDefinitions && !EditorOptions.isFunctionPublishingEnabled())
            || hasClassDefinitions)) {
            DialogFactory.showCannotPublishAndExecute(fSyntaxTextPane.getComponentForDialog(),
                hasFunctionDefinitions);
            return;
        }
        // These locals are kept for the Runnable below, which may run only after the save
        // completes.
        final EditorDocument edDoc = fEditorDocument;
        final EditorView parentEditorView = fEditorDocument.getEditorView();
        Runnable afterSave = new Runnable() {
            public void run() {
                // Only M-files and untitled buffers can be published.
                if (!edDoc.isMFileOrUntitled()) {
                    DialogFactory.showErrorMessage(DialogFactory.getParentFrame(parentEditorView),
                        EditorApplication.intlString("error.publish"));
                } else {
                    CompletionObserver args = new PublishCompletionObserver(edDoc.getPathname(), parentEditorView, publishType, fEvalRangeQueue);
                    // The publish observer is handed to EditorPathChange in the first case and
                    // called at once in the second. PublishCompletionObserver never reads the
                    // status it is given.
                    if (EditorOptions.isFunctionPublishingEnabled() && EditorOptions.isCodepadEvalCodeOn()) {
                        // Check the file's directory against the path before publishing.
                        EditorPathChange epc =
                            new EditorPathChange(DialogFactory.getParentFrame(parentEditorView),
                            EditorApplication.intlString("msg.ToPublish"),
                            edDoc.getPathname(), edDoc.getFile(), args, 
                            "ml_env_ed");
                    } else {
                        // Publish directly.
                        args.completed(1, null);
                    }
                }
            }
        };
        // Unsaved changes or an untitled buffer are saved first, and publishing runs after the
        // asynchronous save completes. Otherwise it runs right away.
        if (edDoc.isDirty() || edDoc.isBuffer()) {
            edDoc.saveFileAsync(afterSave, null);
        } else {
            afterSave.run();
        }
    }

    /**
     * Refreshes the action states, line tracking and toolbar for the new mode. The demo message is
     * hidden when turning off and comes back only through a later drawAreas.
     */
    private void codepadModeToggled(boolean isOn) {
        fEditorDocument.getActionManager().enableCodepadActions
            (isOn, !fSyntaxTextPane.isSelectionEmpty(), atNumericValue(fSyntaxTextPane));
        fLineManager.codepadModeToggled(isOn);
        showToolbar(isOn);
        if (!isOn) {
            updateCellModeMessage(false);            
        }
    }

    /**
     * If true, add the toolbar to the document's container,
     * otherwise remove it.
     */
    private void showToolbar(boolean visible) {
        if (visible) {
            EditorViewContainer evc = 
                (EditorViewContainer) fEditorDocument.getDesktopClient();
            evc.addCodepadToolbar(fToolbar);
        } else {
            EditorViewContainer evc =
                (EditorViewContainer) fEditorDocument.getDesktopClient();
            evc.removeCodepadToolbar(fToolbar);
        }
    }

    /**
     * Draw the highlighting of the current cell and the bold lines and
     * dividers of the tagged lines for this syntax text pane, taking into
     * consideration the options of whether or not to display highlighting,
     * bold titles and cell dividers.
     */
    static void drawAreas(LineManager lm, STPInterface syntaxTextPane) {
        // Without tagged lines there are no cells. Bold lines and dividers are cleared, and the
        // highlight too unless an evaluation is holding it.
        if (lm.getNumTaggedLines() == 0) {
            if (!lm.isHighlightRecalcDisabled()) {
                syntaxTextPane.setHighlightedLines(null);
            }
            syntaxTextPane.setBoldLines(null);
            syntaxTextPane.setDrawAboveLines(null);
            return;
        }
        // While recalculation is disabled, the pane keeps the range set by
        // forceHighlightedLinesChange.
        if (!lm.isHighlightRecalcDisabled()) {
            if (lm.getShowHighlightedLines()) {
                int[] highlighted = lm.getHighlightedLines();
                syntaxTextPane.setHighlightedLines(highlighted);
                // The demo message shows only for a non-empty highlight, with the mode on, and
                // until the user closes it, which stores false under sCodepadShowIntroDialog.
                if (highlighted != null && 
                    highlighted.length > 0 && 
                    isCodepadEnabled() &&
                    Prefs.getBooleanPref(sCodepadShowIntroDialog, true)) {
                    // drawAreas is static, so the Codepad owning this pane is looked up here. That
                    // is why a Codepad is put in sCodepadList before its first drawAreas call.
                    Iterator codepadIterator = sCodepadList.iterator();
                    while (codepadIterator.hasNext()) {
                        Codepad codepad = (Codepad) codepadIterator.next();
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
        if (lm.getShowTaggedLines()) {
            syntaxTextPane.setBoldLines(lm.getTaggedLines());
        } else {
            syntaxTextPane.setBoldLines(null);
        }
        // Bold titles and dividers both mark the tagged lines; dividers are drawn above each one.
        if (lm.getShowCellDividers()){
            syntaxTextPane.setDrawAboveLines(lm.getTaggedLines());
        } else {
            syntaxTextPane.setDrawAboveLines(null);
        }
    }

    private Component fHyperlinkDemoComp;

    /**
     * Add or remove the demo hyperlink message for cell mode.
     * Only show it when appropriate (highlighting tagged area),
     * otherwise remove/hide it.
     */
    private void updateCellModeMessage(boolean show) {
        EditorViewContainer evc = 
            (EditorViewContainer) fEditorDocument.getDesktopClient();
        // fHyperlinkDemoComp doubles as the shown flag. The bar is built and added at the top only
        // when absent, and removed only when present, so repeated calls never add a second bar.
        if (show && fHyperlinkDemoComp == null) {
            // Need to actually create and add
            HyperlinkLabel.HyperlinkItem demo1 = new HyperlinkLabel.HyperlinkItem(
                EditorApplication.intlString("Codepad.DemoMessage.RapidCodeIteration"),
                new DemoAction(evc, DemoAction.RAPID_ITERATION), "RapidIterationLink", "Rapid iteration demo hyperlink");
            HyperlinkLabel.HyperlinkItem demo2 = new HyperlinkLabel.HyperlinkItem(
                EditorApplication.intlString("Codepad.DemoMessage.Publishing"),
                new DemoAction(evc, DemoAction.PUBLISH), "PublishLink", "Publish demo hyperlink");
            HyperlinkLabel.HyperlinkItem demo3 = new HyperlinkLabel.HyperlinkItem(
                EditorApplication.intlString("Codepad.DemoMessage.Help"),
                new DemoAction(evc, DemoAction.DOCUMENTATION), "DocumentationLink", "Documentation hyperlink");
            
            HyperlinkLabel hll = new HyperlinkLabel(
                    EditorApplication.intlString("Codepad.DemoMessage"),
                    new HyperlinkLabel.HyperlinkItem[] { demo1, demo2, demo3 });
            
            CloseableMessageBar demoPanel = new CloseableMessageBar(hll,
                new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/icon_info_16.gif")),
                new DemoPanelClosedListener());
            fHyperlinkDemoComp = demoPanel.getBar();
            evc.add(fHyperlinkDemoComp, BorderLayout.NORTH);
            evc.revalidate();
        } else if (!show && fHyperlinkDemoComp != null) {
            // Just need to hide
            evc.remove(fHyperlinkDemoComp);
            fHyperlinkDemoComp = null;
            evc.revalidate();
        }
    }

    private static class DemoPanelClosedListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Closing the bar in any document turns the message off in every open document, and
            // the choice is stored in the preferences.
            Prefs.setBooleanPref(sCodepadShowIntroDialog, false);
            Iterator codepadIterator = sCodepadList.iterator();
            while (codepadIterator.hasNext()) {
                Codepad codepad = (Codepad) codepadIterator.next();
                codepad.updateCellModeMessage(false);
            }
        }
        
    }

    /**
     * Add a cell divider on the line of the selection start, before the line
     * if the selection starts at the beginning of the line, otherwise after it.
     */
    private void addCellDivider() {
        try {
            int selectionStart = fSyntaxTextPane.getSelectionStart();
            int line = fSyntaxTextPane.getLineFromPos(selectionStart);
            // startBlockEdit is paired with endBlockEdit in finally, so the block closes even
            // after BadLocationException.
            fSyntaxTextPane.startBlockEdit();
            // A selection starting at column 0 puts the divider above its line; anywhere else puts
            // it below.
            if (selectionStart 
                == fSyntaxTextPane.getLineStart(line)) {
                addDivider(line, true, fSyntaxTextPane, null, null);
            } else {
                addDivider(line, false, fSyntaxTextPane, null, null);
            }
        } catch (BadLocationException e) {
            // Do nothing - this should never happen.
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }

    /**
     * Add a cell divider at the line specified, isAtBeginning specifying
     * whether to place the line break at the beginning or end of the line.
     * @param lineNumber the line number where the line tag will be placed.
     * @param isAtBeginning true if the line tag will be placed at the beginning
     * of the line, false if it will be placed at the end.
     */
    private static void addDivider(int lineNumber, boolean isAtBeginning,
        STPInterface pane, String title, String afterDivider)
        throws BadLocationException {
        int offset = 0;
        if (isAtBeginning) {
            offset = pane.getLineStart(lineNumber);
        } else {
            offset = pane.getLineEndNoEOL(lineNumber);
        }
        String insertTokens = Codepad.TAG;
        if (title != null && title.length() > 0) {
            insertTokens += " " + title;
        }
        // afterDivider is appended with no separator, so callers begin it with their own line
        // breaks or spaces.
        if (afterDivider != null && afterDivider.length() > 0) {
            insertTokens += afterDivider;
        }
        // Example with "x = 1" at offset 10 and title "T". At the beginning, "%% T" goes in at 10
        // and a terminator at 14, so the tag line sits above "x = 1". At the end, with the line
        // ending at 15, "%% T" goes in at 15 and the terminator before it, so the tag moves to a
        // new line below. Either way the caret ends just after "T".
        pane.insert(offset, insertTokens);
        int newOffset = offset + insertTokens.length();
        if (isAtBeginning) {
            offset += insertTokens.length();
        } else {
            newOffset += pane.getTerminator().length();
        }
        pane.insert(offset, pane.getTerminator());
        pane.setCaretPosition(newOffset);                    
    }

    /**
     * Remove a cell divider from the line specified.
     * @param lineNumber the line number from which to remove the cell line tag.
     */
    private void removeDivider(int lineNumber) throws BadLocationException {
        String lineString = fSyntaxTextPane.getLineText(lineNumber);
        // A bare tag, "%%" with only whitespace after it, removes the whole line. Otherwise one
        // character of the tag is deleted, so "%% Title" becomes the plain comment "% Title".
        if (isWhitespace(lineString.substring(lineString.indexOf(TAG) + TAG.length()))) {
            fSyntaxTextPane.delete(fSyntaxTextPane.getLineStart(lineNumber),
                fSyntaxTextPane.getLineEnd(lineNumber));
        } else {
            int offset = fSyntaxTextPane.getLineStart(lineNumber) +
                lineString.indexOf(TAG);
            fSyntaxTextPane.delete(offset, offset + 1);
        }
    }

    /**
     * Define a cell using the selection of the caret in the syntax text pane.
     * If necessary, create a line tag on the last line of the selection.
     * Remove all line tags in between and add a line tag on the first
     * line of the selection if it has none.
     */
    private void defineCellSelection() {
        try {
            int selectionStart = fSyntaxTextPane.getLineFromPos(fSyntaxTextPane.getSelectionStart());
            int selectionEnd = fSyntaxTextPane.getLineFromPos(fSyntaxTextPane.getSelectionEnd());
            fSyntaxTextPane.startBlockEdit();
            if (!fLineManager.isTaggedLine(selectionEnd)) {
                if (fSyntaxTextPane.getSelectionEnd() == fSyntaxTextPane.getLineStart(selectionEnd)) {
                    addDivider(selectionEnd, true, fSyntaxTextPane, null, null);
                } else {
                    addDivider(selectionEnd, false, fSyntaxTextPane, null, null);
                }
            }
            // The work goes bottom-up: the end divider first, then the tags in between, then the
            // start. An edit below a line does not move that line, so selectionStart stays valid.
            // The tag list stays current because the document listener rescans after each edit.
            int i = selectionEnd - 1;
            while (i > selectionStart) {
                // This jumps to the nearest tag at or above i. A tag strictly between the two ends
                // is removed, and the search goes on above it.
                i = fLineManager.getPrevTaggedLine(fSyntaxTextPane.getLineStart(i));
                if (i > selectionStart) {
                    removeDivider(i);
                    i--;
                }
            }
            if (!fLineManager.isTaggedLine(selectionStart)) {
                addDivider(selectionStart, true, fSyntaxTextPane, null, null);
            } else {
                // The start line already has a tag, so only the caret moves there.
                fSyntaxTextPane.setCaretPosition(fSyntaxTextPane.getLineStart(selectionStart));
            }
        } catch (BadLocationException e) {
            // Do nothing - this should never happen.
        } finally {
            fSyntaxTextPane.endBlockEdit();
        }
    }

    private static void insertCellTitle(STPInterface pane, TaggedLineManager lineMan) {
        try {
            pane.startBlockEdit();
            int codepadLocation = pane.getSelectionStart();
            int line = pane.getLineFromPos(codepadLocation);
            String UPPER_CASE_TITLE_TEXT = TITLE_TEXT;
            String lineString = pane.getLineTextNoEOL(line);
            // An untagged line gets a new "%% TITLE" line: above it when it is blank or the caret
            // is at column 0, below it otherwise.
            if (!lineMan.isTaggedLine(line)) {
                // Add title
                if (lineString == null || isWhitespace(lineString) ||
                    codepadLocation == pane.getLineStart(line)) {
                    Codepad.addDivider(line, true, pane, UPPER_CASE_TITLE_TEXT, null);                    
                } else {
                    Codepad.addDivider(line, false, pane, UPPER_CASE_TITLE_TEXT, null);
                }
                // addDivider leaves the caret just after the title, so stepping back by its length
                // selects the placeholder for typing over.
                int caretPos = pane.getCaretPosition() - UPPER_CASE_TITLE_TEXT.length();
                pane.getCaret().setDot(caretPos);
                pane.getCaret().moveDot(caretPos + UPPER_CASE_TITLE_TEXT.length());
            } else {
                // Replace/add title
                int lineStart = pane.getLineStart(line);
                // A bare "%%" is shorter than "%% ", so a space goes in first. Example: "%%" at
                // offset 20 gets a space at 22, and the title goes in at max(caret, 23).
                if (lineString.length() < TAG_SPACE.length()) {
                    // Add a space so that the title is separated from the tag.
                    pane.insert(lineStart + lineString.length(), " ");
                }
                int replaceStart = Math.max(codepadLocation, lineStart + TAG_SPACE.length());
                pane.insert(replaceStart, UPPER_CASE_TITLE_TEXT);
                pane.getCaret().setDot(replaceStart);
                pane.getCaret().moveDot(replaceStart + UPPER_CASE_TITLE_TEXT.length());
            }
        } catch (BadLocationException e) {
            // This should never happen.
        } finally {
            pane.endBlockEdit();
        }
    }

    private static void insertDescriptiveText(STPInterface pane, TaggedLineManager lineMan) {
        insertBlockTextMarkup(pane, lineMan, DESCRIPTIVE_START, DESCRIPTIVE_TEXT, false);
    }

    private static void insertPreformattedText(STPInterface pane, TaggedLineManager lineMan) {
        insertBlockTextMarkup(pane, lineMan, "%" + "  ", PREFORMATTED_TEXT, true);
    }

    private static void insertBlockTextMarkup(STPInterface pane, TaggedLineManager lineMan, 
        String insertBeforeBlock, String insertBlockText, boolean isPreformatted) {
        insertBlockTextMarkup(pane, lineMan, insertBeforeBlock, "", insertBlockText, isPreformatted);
    }

    /**
     * This inserts a block placeholder and selects it. Outside a text block and off a tag line, it
     * opens a new cell with the block under a fresh "%%". Otherwise it adds the block in place.
     */
    private static void insertBlockTextMarkup(STPInterface pane, TaggedLineManager lineMan, 
        String insertBeforeBlock, String insertAfterBlock, String insertBlockText, boolean isPreformatted) {
        try {
            pane.startBlockEdit();
            int codepadLocation = pane.getSelectionStart();
            int line = pane.getLineFromPos(codepadLocation);
            int lineStart = pane.getLineStart(line);
            String insertBeforePlain = "% ";
            String lineString = pane.getLineTextNoEOL(line);
            String insertAtBeginning = "\n" + insertBeforeBlock;
            if (!isInFormattedBlock(pane, codepadLocation, lineMan.getPrevTaggedLine(codepadLocation))
                && !lineMan.isTaggedLine(line)) {
                String insertText = insertBlockText;
                String after = insertAfterBlock;
                String trailer = "";
                // Preformatted blocks are framed by "% " lines. For PREFORMATTED_TEXT the divider
                // text is "%%", "\n% ", "\n%  PREFORMATTED\n%  TEXT" and "\n% ", giving one "% "
                // line above the block and one below.
                if (isPreformatted) {
                    after = insertAfterBlock + '\n' + insertBeforePlain;
                    trailer = '\n' + insertBeforePlain;
                }
                insertText = insertAtBeginning + insertText;
                if (lineString == null || isWhitespace(lineString) ||
                    codepadLocation == pane.getLineStart(line)) {
                    Codepad.addDivider(line, true, pane, null, trailer + insertText + after);                    
                } else {
                    Codepad.addDivider(line, false, pane, null, trailer + insertText + after);
                }
                // addDivider leaves the caret at the end of everything it inserted. Stepping back
                // over insertText and after, then forward over the leading newline and prefix,
                // lands on the placeholder. For descriptive text, "DESCRIPTIVE TEXT" is selected
                // on the "% " line under the new "%%".
                int caretPos = pane.getCaretPosition() - insertText.length() -
                    after.length();
                caretPos += insertAtBeginning.length();
                pane.getCaret().setDot(caretPos);
                pane.getCaret().moveDot(caretPos + insertText.length() - insertAtBeginning.length());
            } else {
                String insertText = insertBlockText;
                String trailer = insertAfterBlock;
                String insertPre = "";
                int insertionPoint;
                if (isPreformatted) {
                    // On a tag line, or with the caret inside a line, the block goes after the
                    // line end with "% " lines around it. At column 0 it goes before the line and
                    // is closed by a "% " line and a newline, so the existing line stays below.
                    if (lineMan.isTaggedLine(line) || codepadLocation > lineStart) {
                        insertPre = '\n' + insertBeforePlain + '\n' + insertBeforeBlock;
                        trailer += '\n' + insertBeforePlain;
                        insertionPoint = pane.getLineEndNoEOL(line);
                    } else {
                        insertPre = insertBeforePlain + '\n' + insertBeforeBlock;
                        trailer += '\n' + insertBeforePlain + '\n';
                        insertionPoint = pane.getLineStart(line);
                    }
                } else if (lineMan.isTaggedLine(line)) {
                    // Tagged,  non-preformatted
                    insertPre = insertAtBeginning;
                    // On a tag line, the text goes on a new "% " line after the tag.
                    insertionPoint = pane.getLineEndNoEOL(line);
                } else {
                    // Not tagged, non-preformatted
                    insertionPoint = Math.max(codepadLocation, lineStart + insertBeforePlain.length());
                }
                // Inside a text block the text goes at the caret, but never before the line's "% "
                // prefix. The inserted placeholder is then selected.
                pane.insert(insertionPoint, insertPre + insertText + trailer);
                pane.getCaret().setDot(insertionPoint + insertPre.length());
                pane.getCaret().moveDot(insertionPoint + insertPre.length() + insertText.length());
            }
        } catch (BadLocationException e) {
            // This should never happen.
        } finally {
            pane.endBlockEdit();
        }
    }

    private static void insertItalicText(STPInterface pane, TaggedLineManager lineMan) {
        insertTextMarkup(" _", "_ ", ITALIC_INSERT_TEXT, pane, lineMan);
    }

    private static void insertBoldText(STPInterface pane, TaggedLineManager lineMan) {
        insertTextMarkup(" *", "* ", BOLD_INSERT_TEXT, pane, lineMan);
    }

    private static void insertMonospacedText(STPInterface pane, TaggedLineManager lineMan) {
        insertTextMarkup(" |", "| ", MONO_INSERT_TEXT, pane, lineMan);
    }

    /**
     * Wraps the selection, or a placeholder when there is none, in inline markup. Within one text
     * block the markup goes in place; otherwise the text is first turned into a new text cell.
     */
    private static void insertTextMarkup(String openMarkup, String closeMarkup, String insertText,
        STPInterface pane, TaggedLineManager lineMan) {
        boolean hasSelection = !pane.isSelectionEmpty();
        try {
            pane.startBlockEdit();
            int codepadStartSelect = pane.getSelectionStart();
            int codepadEndSelect = pane.getSelectionEnd();
            int startLine = pane.getLineFromPos(codepadStartSelect);
            int endLine = pane.getLineFromPos(codepadEndSelect);
            // Inside a text block, the start is kept after the "% " prefix. The end gets the same
            // treatment below.
            if (hasSelection && isInFormattedBlock(pane, codepadStartSelect, lineMan.getPrevTaggedLine(codepadStartSelect))) {
                codepadStartSelect = Math.max(codepadStartSelect, 
                    pane.getLineStart(startLine) + DESCRIPTIVE_START.length());
            }
            // Whitespace is trimmed from both ends of the selection so the markers sit directly
            // against the text.
            while (codepadStartSelect < codepadEndSelect && 
                Character.isWhitespace(pane.getCharAt(codepadStartSelect))) {
                codepadStartSelect++;
                startLine = pane.getLineFromPos(codepadStartSelect);
            }
            while (codepadEndSelect > codepadStartSelect && 
                Character.isWhitespace(pane.getCharAt(codepadEndSelect - 1))) {
                codepadEndSelect--;
                endLine = pane.getLineFromPos(codepadEndSelect);
            }
            if (hasSelection && isInFormattedBlock(pane, codepadEndSelect, lineMan.getPrevTaggedLine(codepadEndSelect))) {
                codepadEndSelect = Math.max(codepadEndSelect, pane.getLineStart(endLine) + 
                    DESCRIPTIVE_START.length());
            }
            // Each marker's outer space is dropped when whitespace already borders the text.
            // Example: selecting "word" in "% a word b" with " *" and "* " gives "% a *word* b".
            if (openMarkup.startsWith(" ") && codepadStartSelect > 0
                && Character.isWhitespace(pane.getCharAt(codepadStartSelect - 1))) {
                openMarkup = openMarkup.substring(1);
            }
            if (closeMarkup.endsWith(" ") && codepadEndSelect < pane.getLength() 
                && Character.isWhitespace(pane.getCharAt(codepadEndSelect))) {
                closeMarkup = closeMarkup.substring(0, closeMarkup.length() - 1);            
            }
            pane.setSelectionStart(codepadStartSelect);
            pane.setSelectionEnd(codepadEndSelect);
            int start = pane.getLineFromPos(codepadStartSelect);
            int end = pane.getLineFromPos(codepadEndSelect);
            int startTaggedLinePos = lineMan.getPrevTaggedLine(codepadStartSelect);
            int endTaggedLinePos = lineMan.getPrevTaggedLine(codepadEndSelect);
            // In-place markup needs both ends under the same tag and inside its text block.
            if (startTaggedLinePos == endTaggedLinePos
                && isInFormattedBlock(pane, codepadStartSelect,
                startTaggedLinePos) 
                && isInFormattedBlock(pane, codepadEndSelect,
                endTaggedLinePos)) {
                if (hasSelection) {
                    pane.insert(codepadStartSelect, openMarkup);
                    // The close marker's offset allows for the open marker just inserted.
                    pane.insert(codepadEndSelect + openMarkup.length(), closeMarkup);                    
                    pane.getCaret().moveDot(codepadEndSelect + openMarkup.length());
                } else {
                    // Without a selection, the placeholder goes between the markers and is
                    // selected.
                    pane.insert(codepadStartSelect, openMarkup + insertText + closeMarkup);
                    pane.getCaret().setDot(codepadStartSelect + openMarkup.length());
                    pane.getCaret().moveDot(codepadStartSelect + openMarkup.length() + insertText.length());
                }
            } else {
                // A start already in a text block only needs the open marker.
                if (isInFormattedBlock(pane, codepadStartSelect,
                    lineMan.getPrevTaggedLine(codepadStartSelect))) {
                    pane.setSelectionStart(codepadStartSelect);
                    pane.insert(codepadStartSelect, openMarkup);
                } else {
                    if (openMarkup.startsWith(" ")) {
                        openMarkup = openMarkup.substring(1);
                    }
                    // Otherwise a new cell is opened above the text, with "%%" and a "% " line
                    // that carries the open marker.
                    String insertBefore = "%" + "%\n" + "%" + " " + openMarkup;
                    String lineImmediatelyBeforeSelection = pane.getLineTextNoEOL(start);
                    if (!lineImmediatelyBeforeSelection.equals("") &&
                        (pane.getSelectedText() != null || pane.getSelectionStart() != 
                            pane.getLineStart(start)) && (pane.getSelectedText() == null ||
                            pane.getSelectedText().indexOf(lineImmediatelyBeforeSelection) == -1)) {
                        // This conditional on seperate lines above is to see if there one needs to
                        // worry about adding another character at the beginning, because we have
                        // a regular line, not whitespace, and it is after the start of the beginning
                        // of the line.
                        insertBefore = "\n" + insertBefore;
                    }
                    pane.insert(codepadStartSelect, insertBefore);
                }

                // Insert comment lines continuing down the selection
                codepadStartSelect = pane.getSelectionStart();
                // Offsets are read back from the pane rather than reused, since the inserts above
                // shifted the text.
                codepadEndSelect = pane.getSelectionEnd();
                int startLineNum = pane.getLineFromPos(codepadStartSelect);
                int endLineNum = pane.getLineFromPos(codepadEndSelect);
                // Each following selected line gets a "% " prefix unless it is already in a text
                // block, so the whole selection becomes text.
                for (int i = startLineNum + 1; i <= endLineNum; i++) {
                    int pos = pane.getLineStart(i);
                    if (!isInFormattedBlock(pane, pos,
                        lineMan.getPrevTaggedLine(pos))) {
                        pane.insert(pos, DESCRIPTIVE_START);
                    }
                }

                // The close marker goes at the selection end, after the placeholder when nothing
                // was selected. The final selection stops just before the close marker.
                String insertAfter = hasSelection ? closeMarkup : insertText + closeMarkup;
                int insertPos = pane.getSelectionEnd();
                pane.insert(insertPos, insertAfter);
                pane.getCaret().setDot(codepadStartSelect);
                pane.getCaret().moveDot(insertPos + insertAfter.length()
                    - closeMarkup.length());
            }
        } catch (BadLocationException e) {
            // This should never happen.
        } finally {
            pane.endBlockEdit();
        }
    }

    /**
     * Insert the string tokens necessary for a bulleted list
     * in markup.
     */
    private static void insertBulletedList(STPInterface pane, TaggedLineManager lineMan) {
        // This uses the preformatted framing, so the list is set off by "% " lines, with each item
        // line led by "% * ".
        insertBlockTextMarkup(pane, lineMan, "% * ", BULLETED_LIST, true);
    }
    
    private static void insertTexEquation(STPInterface pane, TaggedLineManager lineMan) {
        // "$$" closes the block after the equation, matching the "% $$" before it.
        insertBlockTextMarkup(pane, lineMan, "% $$", "$$", TEX_EQ, true);        
    }

    /**
     * Evaluate all of the text from the syntax text pane using the
     * evalConsoleOutput command.  An error dialog will be shown if the
     * evaluation fails or there is not enough memory to start it.
     */
    private void evalAll() {
        try {
            String ed = fSyntaxTextPane.getText();
            // The range is the whole file, so the whole document stays highlighted during
            // evaluation.
            int range[] = new int[] {0, fSyntaxTextPane.getNumLines() - 1};
            startWaitOperation(EditorApplication.intlString("codepad.status.evalAll"), 
                fEditorDocument.getEditorView(), range, false, fEvalRangeQueue);
            sMatlab.evalConsoleOutput(ed, 
                new ErrorEvalObserver(fEditorDocument.getEditorView(), fEvalRangeQueue, true),
                256);
        } catch (OutOfMemoryError e) {
            // Memory is reclaimed where possible before the error dialog is built.
            System.gc();
            System.runFinalization();
            DialogFactory.showErrorMessage(
                DialogFactory.getParentFrame(fSyntaxTextPane.getComponentForDialog()),
                EditorApplication.intlString("msg.Notenoughmemorytoeval") + e.getLocalizedMessage());
        }
    }

    /**
     * Move the caret down to the next cell and scroll so that the cell
     * is shown.
     */
    private void nextCell() {
        try {
            scrollDownToShowCell(fLineManager.getNextTaggedLine(fSyntaxTextPane.getCaretPosition()),
                fSyntaxTextPane, fLineManager);
        } catch (BadLocationException e) {
            // This should never happen
        }
    }

    /**
     * Scroll down to show the cell at the line specified.
     * @param lineNum the line number to scroll down to show.
     */
    private static void scrollDownToShowCell(int lineNum, 
        STPInterface stpi, LineManager lm) throws BadLocationException {
        int start = -1;
        int end = -1;
        // -1, or a line past the end, means there is no cell below, and nothing scrolls.
        if (lineNum != -1 && lineNum < stpi.getNumLines()) {
            start = stpi.getLineStart(lineNum);
            int nextTagged = lm.getNextTaggedLine(start);
            if (nextTagged == -1 || nextTagged >= stpi.getNumLines()) {
                nextTagged = stpi.getNumLines() - 1;
            }
            end = stpi.getLineStart(nextTagged);
        }
        if (start != -1) {
            scroll(false, start, end, stpi);
        }
    }
    
    /**
     * Move the caret up to the previous cell (or the beginning of the
     * document) and scroll so that the cell is shown.
     */
    private void prevCell() {
        try {
            int line = fSyntaxTextPane.getCaretPosition();
            line = fLineManager.getPrevTaggedLine(line);
            // If already on top tagged line, go to the one before that if there
            // is one, othwerwise, go to the beginning.
            int start = -1;
            if (line >= 0) {
                start = fSyntaxTextPane.getLineStart(line);
                // With the caret exactly at the start of a tag line, that cell counts as reached.
                // The previous cell is used instead, or the document start if the caret is not
                // already there. Example with tags on 3 and 7: caret at the start of line 7 goes
                // to line 3, and caret inside line 8 goes to line 7.
                if (start == fSyntaxTextPane.getCaretPosition()) {
                    // On the tagged line, go before that.
                    start = -1;
                    if (fSyntaxTextPane.getCaretPosition() >= 1) {
                        line = fLineManager.getPrevTaggedLine
                            (fSyntaxTextPane.getCaretPosition() - 1);
                        if (line >= 0) {
                            start = fSyntaxTextPane.getLineStart(line);
                        } else if (fSyntaxTextPane.getLineStart(0) !=
                            fSyntaxTextPane.getCaretPosition()) {
                            start = fSyntaxTextPane.getLineStart(0);
                        }
                    }
                }
            } else if (fSyntaxTextPane.getLineStart(0) !=
                fSyntaxTextPane.getCaretPosition()) {
                // No previous tag, go to the beginning.
                start = fSyntaxTextPane.getLineStart(0);
            }
            // The cell's end is the next tag's line start, or the last line's start, and is used
            // for the visibility check in scroll.
            if (start != -1) {
                int tag = fLineManager.getNextTaggedLine(start);
                if (tag == -1 || tag >= fSyntaxTextPane.getNumLines()) {
                    tag = fSyntaxTextPane.getNumLines() - 1;
                }
                int end = fSyntaxTextPane.getLineStart(tag);
                scroll(true, start, end, fSyntaxTextPane);
            }
        } catch (BadLocationException e) {
            // This should never happen
        }
    }

    /**
     * Move the caret to the start offset and, unless the region between the
     * start and end offsets is already visible, scroll the caret line to a
     * position in the viewport.
     * @param upward true if going up, false if going down.  When going up
     * and the region fits, the region is placed as low as possible so that
     * its end is at the bottom of the viewport.
     * @param start the offset of the region's beginning.
     * @param end the offset of the region's ending.
     */
    private static void scroll(boolean upward, int start, int end, STPInterface stpi) {
        // The default placement is one line height as a percentage of the viewport. With 15-pixel
        // lines and a 300-pixel view this is 5, putting the caret line about one line from the
        // top.
        int percentFromTop = (int) (100 * (stpi.getLineHeight() / stpi.getExtentBounds().getHeight()));
        try {
            Rectangle charPos1 = stpi.modelToView(start);
            Rectangle charPos2 = stpi.modelToView(end);
            Rectangle cellRect = new Rectangle(charPos1.createUnion(charPos2).getBounds());
            Rectangle viewport = stpi.getExtentBounds();
            if (viewport.contains(cellRect)) {
                // Already within viewport, bail out
                stpi.setCaretPosition(start);
                JumpList.checkAddEntry(stpi.getActiveTextComponent());
                return;
            } else if (cellRect.height < viewport.height) {
                // Cell fits entirely - go to the start unless we are going up,
                // in which case we go to the most we can percentage wise.
                if (upward) {
                    // Going up, a cell that fits is placed with its end at the bottom. A 120-pixel
                    // cell in a 300-pixel view gives 100 * (1 - 0.4) = 60.
                    percentFromTop = (int) (100 * (1.0 - (cellRect.getHeight() / viewport.getHeight())));
                }
            }
        } catch (BadLocationException e) {
            // This should never happen.
        }
        // A cell taller than the view, or a failed lookup, keeps the one-line placement. A cell
        // already in view returned above without scrolling.
        stpi.setCaretPosition(start);
        JumpList.checkAddEntry(stpi.getActiveTextComponent());
        final int percent = percentFromTop;
        // Placement is deferred to the event queue so it runs after the events from the caret
        // move.
        SwingUtilities.invokeLater(new Runnable() { 
            public void run() {
                stpi.setCursorPercentFromTop(percent);
            }
        });
    }
    
    /**
     * Show the cell mode demos in a popup list below the toolbar button.
     */
    private void showCellModeDemos() {
        Component toolbarComponent = fEditorDocument.getActionManager().getToolbarCodepadDemoComponent();
        Action[] actions
            = {new DemoAction(toolbarComponent, DemoAction.RAPID_ITERATION),
               new DemoAction(toolbarComponent, DemoAction.PUBLISH),
               new DemoAction(toolbarComponent, DemoAction.DOCUMENTATION)};
        ScrollablePopupList popupList = new ScrollablePopupList(actions);
        popupList.showPopup(toolbarComponent, 0, toolbarComponent.getHeight());
    }

    /**
     * An action that runs a demo or shows the documentation.
     */
    private static class DemoAction extends MJAbstractAction implements CompletionObserver {
        private final Component iErrorComp;
        private final int iType;
        static final int RAPID_ITERATION = 0;
        static final int PUBLISH = 1;
        static final int DOCUMENTATION = 2;

        public DemoAction(Component errorComp, final int type) {
            // type must be one of the three constants; the name and icon follow from it.
            assert type == RAPID_ITERATION || type == PUBLISH || type == DOCUMENTATION;
            iType = type;
            if (iType == RAPID_ITERATION) {
                setName(EditorApplication.intlString("toolbar.CodepadDemoRapidIteration"));
            } else if (iType == PUBLISH) {
                setName(EditorApplication.intlString("toolbar.CodepadDemoPublish"));
            } else {
                setName(EditorApplication.intlString("toolbar.CodepadDemoDoc"));
            }
            if (iType == RAPID_ITERATION || iType == PUBLISH) {
                setButtonOnlyIcon(new ImageIcon(
                    getClass().getResource("/com/mathworks/mwswing/resources/demotypeVideoSm.gif")));
            } else {
                setButtonOnlyIcon(new ImageIcon(
                    getClass().getResource("/com/mathworks/mwswing/resources/help.gif")));
            }
            iErrorComp = errorComp;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (iType == RAPID_ITERATION) {
                sMatlab.evalConsoleOutput("playbackdemo('RapidCodeIterationUsingCells_viewlet_swf')", this);
            } else if (iType == PUBLISH) {
                sMatlab.evalConsoleOutput("playbackdemo('PublishingfromtheEditor_viewlet_swf')", this);
            } else {
                MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlabenvironment_cellmodeintro");
            }
        }

        /**
         * Errors from the demo command are shown only when the output is a String.
         */
        public void completed(int error, Object object) {
            if (Matlab.getExecutionStatus(error) != 0) {
                if (object instanceof String) {
                    DialogFactory.showErrorMessage(iErrorComp, (String)object);
                }
            }
        }
        
    }

    /**
     * Get the titles of the current tags in order and show them in a popup
     * list that jumps to where cell title is in the file upon selection.
     */
    private void showCellTitles() {
        Object[] titles = getTagTitles(fLineManager.getTaggedLines());
        Action[] actions;
        // With no tags, the list holds one placeholder entry that PopupAction ignores.
        if (titles.length == 0) {
            actions = new Action[]{
                new PopupAction(EditorApplication.intlString("toolbar.CodepadNoCells"),
                    0)};
        } else {
            actions = new Action[titles.length];
            for (int i = 0; i < titles.length; i++) {
                actions[i] = new PopupAction(titles[i].toString(), i);
            }            
        }
        Component titleToolbar = fEditorDocument.getActionManager().getToolbarCellTitleComponent();
        if (titleToolbar != null) {
            ScrollablePopupList popupList = new ScrollablePopupList(actions);
            popupList.showPopup(titleToolbar, 0, titleToolbar.getHeight());
        }
    }

    /**
     * Jump to the start of the selected cell.
     */
    private class PopupAction extends MJAbstractAction {
        int fIndex;
        public PopupAction(String name, int index) {
            super(name);
            fIndex = index;
        }
        public void actionPerformed(ActionEvent e) {
            // The placeholder entry is recognized by its text and does nothing.
            if (!getName().equals(EditorApplication.intlString("toolbar.CodepadNoCells"))) {
                fEditorDocument.getEditorView().goToLine(getCellLineStart(fIndex) + 1);
                fSyntaxTextPane.requestFocus();
            }
        }
    }

    /**
     * Get the line numbers of the current tagged lines
     * @return an int[] containing the line numbers of the current tagged lines.
     */
    int[] getTaggedLines() {
        return fLineManager.getTaggedLines();
    }

    /**
     * Return an object array containing the titles of the code 'cells' in the
     * current document.  If a cell has no title, the name will be automatically
     * generated corresponding to numbering it in ascending order from 1.
     * @param taggedLines an int[] containing the line numbers of the tagged lines.
     * @return the titles, or an empty object array if there are none.
     */
    Object[] getTagTitles(int[] taggedLines) {
        List tagsList = new ArrayList();
        int tagNumber = 1;
        for (int i = 0; i != taggedLines.length; i++) {
            try {
                String lineText = fSyntaxTextPane.getLineTextNoEOL(taggedLines[i]);
                // The leading "%%" is stripped and the rest trimmed. A tag with no text is named
                // from a counter of untitled cells only. Example: "%% A", "%%", "%% B", "%%" give
                // A, the first untitled name, B, the second.
                lineText = lineText.substring(TAG.length());
                if (lineText.length() > 0 && !isWhitespace(lineText)) {
                    lineText = lineText.trim();
                    tagsList.add(lineText);
                } else {
                    tagsList.add(getUntitledCellObject(tagNumber++));
                }
            } catch (BadLocationException e) {
                // Just skip the bad locations (this should never happen)
            }
        }
        return tagsList.toArray();
    }

    private static Object getUntitledCellObject(int number) {
        String name = MessageFormat.format(
            EditorApplication.intlString("codepad.untitledName"), new Integer(number));
        return new UntitledCellObject(name, number);
    }

    /**
     * A class to be used in the list so that untitled cells name
     * will be converted seamlessly but will still sort in order, for example,
     * if there were 10 untitled cells and 1 titled cell.
     */
    private static class UntitledCellObject implements Comparable {
        private String iName;
        private int iIndex;
        public UntitledCellObject(String name, int index) {
            iName = name;
            iIndex = index;
        }
        public String toString() {
            return iName;
        }
        /**
         * Strings compare by name and untitled cells by number. So the tenth untitled cell sorts
         * after the second, not between the first and second as text would.
         */
        public int compareTo(Object obj) {
            if (obj instanceof String) {
                return toString().compareTo((String) obj);
            }
            if (obj instanceof UntitledCellObject) {
                return iIndex - ((UntitledCellObject) obj).iIndex;
            }
            return 0;
        }
        public boolean equals(Object obj) {
            if (obj instanceof UntitledCellObject) {
                if (iName.equals(((UntitledCellObject)obj).iName) &&
                    iIndex == ((UntitledCellObject) obj).iIndex) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return super.equals(obj);
            }
        }
        /**
         * Only the name is hashed, which agrees with equals because equal objects share a name.
         */
        public int hashCode() {
            return iName.hashCode();
        }
    }

    /**
     * Return true if stringToCheck is only whitespace and false if there is
     * any non-whitespace character in the string.
     * @param stringToCheck the String to make the check on.
     */
    private static boolean isWhitespace(String stringToCheck) {
        char[] charArray = stringToCheck.toCharArray();
        boolean isWhiteSpace = true;
        for (int i = 0; i < charArray.length && isWhiteSpace; i++) {
            if (Character.isWhitespace(charArray[i])) {
                continue;
            } else {
                isWhiteSpace = false;
            }
        }
        return isWhiteSpace;
    }

    /**
     * Get the line number of the tagged line with the index specified.
     * @param index the index of the tagged line.
     * @return the line number of the tagged line, or 0 if there is none.
     */
    private int getCellLineStart(int index) {
        int[] taggedLines = fLineManager.getTaggedLines();
        // An index past the tagged lines maps to line 0.
        if (index < taggedLines.length) {
            return taggedLines[index];
        } else {
            return 0;
        }
    }

    /**
     * Gets a String representation of the cell the caret is in, from the
     * previous tag (or the beginning of the file) until the line before the
     * next tag (or the end of the file).  If the caret is on a tagged line,
     * that line is taken as part of the cell.
     * @param lineMan The TaggedLineManager object
     * @param pane The STPInterface object where the text is located.
     * @return the text of the cell, or null if it could not be read.
     */
    private static String getDelimitedText(TaggedLineManager lineMan,
        STPInterface pane) {
        try {
            int[] range = lineMan.getLineRange();
            String retString
                = pane.getTextStartEnd(pane.getLineStart(range[0]), 
                pane.getLineEndNoEOL(range[1]));
            return retString;
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * returns true if the caret is on a numeric value, either fully
     * selected or the caret is on it.
     */
    static boolean atNumericValue(STPInterface pane) {
        return numericSelection(false, pane);
    }
    
    /**
     * Extend highlighting to cover basic numeric values if possible.
     */
    private static boolean numericSelection(boolean extend, STPInterface pane) {
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        int length = pane.getLength();
        try {
            // The range grows right, then left, one character at a time while the whole text still
            // parses as a number. Example: in "x = 42;" with the caret between 4 and 2, it grows
            // to "42", stopped by ";" and the space.
            while (end < length &&
                isNumeric(pane.getTextStartEnd(start, end + 1))) {
                end++;
            }
            while (start > 0 &&
                isNumeric(pane.getTextStartEnd(start - 1, end))) {
                start--;
            }
            // An empty range after growing means the caret is not next to a number.
            if (start == end) {
                return false;
            }
            String startEndString = pane.getTextStartEnd(start, end);
            // A lone "." passes isNumeric so growth can cross a decimal point, but it is not a
            // number by itself.
            if (startEndString.equals(".")) {
                return false;
            } else if (!isNumeric(startEndString)) {
                return false;
            } else {
                // Only the tweak actions select the number; atNumericValue just asks.
                if (extend) {
                    pane.select(start, end);
                }
                return true;
            }
        } catch (BadLocationException e) {
            return false;
        }
    }

    private static boolean isNumeric(String string) {
        // A lone "." counts so that growth over ".5" can start at the point, which would not parse
        // alone.
        if (string.equals(".")) {
            return true;
        }
        ParsePosition pos = new ParsePosition(0);
        // The whole string must be consumed. "42;" parses as 42 but stops before ";", so it is
        // rejected.
        if (sFmt.parse(string, pos) == null ||
            pos.getIndex() != string.length()) {
            return false;
        } else {
            return true;
        }
    }
    
    private void incrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_ADD);
        }
    }

    private void decrementNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_SUBTRACT);
        }
    }

    private void multiplyNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_MULTIPLY);
        }
    }

    private void divideNumber() {
        if (numericSelection(true, fSyntaxTextPane)) {
            tweakNumber(KeyEvent.VK_DIVIDE);
        }
    }

    private void tweakNumber(int increment) {
        String selection = fSyntaxTextPane.getSelectedText();
        double value;
        try {
            value = sFmt.parse(selection).doubleValue();
        } catch (ParseException e) {
            // This shouldn't ever be getting thrown.
            return;
        }
        // Do the updating, then select the new entry if convertible.
        double newValue;
        try {
            double incValue;
            // Add and subtract use the increment field; multiply and divide use the multiplier
            // field.
            if (increment == KeyEvent.VK_ADD || increment == KeyEvent.VK_SUBTRACT){
                incValue = sFmt.parse(fCodepadIncField.getText()).
                    doubleValue();                
            } else {
                incValue = sFmt.parse(fCodepadMultField.getText()).
                    doubleValue();
            }
            if (increment == KeyEvent.VK_ADD || increment == KeyEvent.VK_SUBTRACT) {
                if (increment == KeyEvent.VK_ADD) {
                    newValue = value + incValue;
                } else {
                    newValue = value - incValue;
                }
            } else {
                if (increment == KeyEvent.VK_MULTIPLY) {
                    newValue = value * incValue;
                } else {
                    newValue = value / incValue;
                }
            }

            int startSelect = fSyntaxTextPane.getSelectionStart();

            // Need the string representation to know how much to subtract
            // off the end selection offset
            String newValueString = sFmt.format(newValue);
            // The result is formatted by sFmt, so 2 / 1.1 becomes "1.81818". The new text is
            // selected again so repeated tweaks act on it.
            fSyntaxTextPane.startBlockEdit();
            try {
                fSyntaxTextPane.replace(
                    startSelect, fSyntaxTextPane.getSelectionEnd(), newValueString);
                fSyntaxTextPane.select(startSelect, startSelect + newValueString.length());
            } finally {
                fSyntaxTextPane.endBlockEdit();
            }                        
            // The cell is evaluated after each change so the output follows the edited value.
            evalCurrentCell(false);
        } catch (Exception e) {
            // Leave the value unchanged if the increment cannot be parsed.
        }
    }
    
    private void increaseAddInc() {
        try {
            double addValue = sFmt.parse(fCodepadIncField.getText()).
                doubleValue();
            // Example: 1 doubles to 2, then 4.
            addValue *= 2;
            fCodepadIncField.setText(sFmt.format(addValue));
            fCodepadIncField.revalidate();
        } catch (Exception e) {
            // Leave the increment unchanged if it cannot be parsed.
        }
    }
    
    private void decreaseAddInc() {
        try {
            double addValue = sFmt.parse(fCodepadIncField.getText()).
                doubleValue();
            // Example: 1 halves to 0.5, then 0.25.
            addValue *= .5;
            fCodepadIncField.setText(sFmt.format(addValue));
        } catch (Exception e) {
            // Leave the increment unchanged if it cannot be parsed.
        }
    }
    
    private void increaseMultInc() {
        try {
            double multValue = sFmt.parse(fCodepadMultField.getText()).
            doubleValue();
            // The multiplier steps by 0.1, so 1.1 becomes 1.2. Formatting through sFmt keeps float
            // residue such as 1.2000000000000002 out of the field.
            multValue += .10;
            fCodepadMultField.setText(sFmt.format(multValue));
            fCodepadMultField.revalidate();
        } catch (Exception e) {
            // Leave the increment unchanged if it cannot be parsed.
        }
    }
    
    private void decreaseMultInc() {
        try {
            double multValue = sFmt.parse(fCodepadMultField.getText()).
                doubleValue();
                // Example: 1.1 becomes "1", at which multiply and divide leave the number
                // unchanged.
                multValue -= .10;
                fCodepadMultField.setText(sFmt.format(multValue));
                fCodepadMultField.revalidate();
        } catch (Exception e) {
            // Leave the increment unchanged if it cannot be parsed.
        }
    }

    private MJTextField createTextField(double defaultValue) {
        return new MJTextField(Double.toString(defaultValue)) {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // The field has a fixed 40-pixel width. Returning the preferred size as the
                // maximum keeps the toolbar layout from stretching it.
                size.width = 40;
                return size;
            }

            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
    }

    private void setShowHighlightedLines(boolean value) {
        fLineManager.setShowHighlightedLines(value);
    }
    
    private void setShowBoldTitles(boolean value) {
        fLineManager.setShowTaggedLines(value);
    }
    
    private void setShowCellDividers(boolean value) {
        fLineManager.setShowCellDividers(value);
    }

    /**
     * Return true if every line after the last tag up to the line of the
     * position starts with "% " or is only "%", and false otherwise.
     */
    private static boolean isInFormattedBlock(STPInterface pane,
        int position, int lastTaggedPos) {
        try {
            int end = pane.getLineFromPos(position);
            int beginning = lastTaggedPos;
            // A position on the tag line itself, or above it, is not in a block.
            if ((beginning + 1) > end) {
                return false;
            }
            // Every line from just below the tag through the position's line must be "% " text or
            // a bare "%". With no tag (-1) the check starts at line 0. Example with a tag on 3, "%
            // a" on 4 and "x = 1" on 5: positions on line 4 are in the block, positions on line 5
            // are not.
            for (int i = beginning + 1; i <= end; i++) {
                String lineText = pane.getLineText(i);
                if (lineText.startsWith(DESCRIPTIVE_START) || 
                    lineText.equals("%\n") ||
                    lineText.equals("%")) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        } catch (BadLocationException e) {
            return false;
        }
    }

    private static class RealMatlab implements CodepadMatlab {
        private Matlab iMatlab;
        public RealMatlab() {
            iMatlab = EditorApplication.getMatlab();
        }
        public void evalConsoleOutput(String commandText, CompletionObserver observer,
            int evalType) {
            iMatlab.evalConsoleOutput(commandText, observer, evalType);
        }
        public void evalConsoleOutput(String commandText, CompletionObserver observer) {
            iMatlab.evalConsoleOutput(commandText, observer);
        }
        public void fevalConsoleOutput(String commandText, Object[] args, int nResults,
            CompletionObserver observer) {
            iMatlab.fevalConsoleOutput(commandText, args, nResults, observer);
        }
    }

    /**
     * Set matlab for the evaluation of scripts (so that unit tests can substitute a mock matlab
     * for evaluation)
     */
    private static void setMatlab(CodepadMatlab matlab) {
        // null restores the real evaluator.
        if (matlab == null) {
            sMatlab = new RealMatlab();
        } else {
            sMatlab = matlab;
        }
    }
    
    public static interface TaggedLineManager {
        /**
         * Get the line number of the tagged line just above the current location
         * specified by the position.  If no lines before are tagged, return
         * -1.
         * @param position the position -- if the line containing the position
         * is a tagged line it will be taken as the tagged line just above
         * position.
         * @throws BadLocationException if the position is not within bounds of the
         * file.
         */
        public int getPrevTaggedLine(int position) throws BadLocationException;

        /**
         * Get the line number of the tagged line just below the current location
         * specified by the position.  If no lines below are tagged, return
         * -1.
         * @throws BadLocationException if the position is not within bounds of the
         * file.
         */
        public int getNextTaggedLine(int position) throws BadLocationException;
        
        /**
         * Return true if the lineNumber refers to a tagged line
         * for this line model.
         */
        public boolean isTaggedLine(int lineNumber);

        /**
         * Get the line range around the caret from the previous tagged
         * line until the next tagged line (exclusive).  If there is no
         * previous tagged line, then line 0 will be used.  If
         * there is no next tagged line, then the end of the file will be used.
         * If the caret is on a tagged line, that line will be included.
         * @return an int[0] == start line number, [1] == end
         * line number
         * @throws BadLocationException if position is outside of bounds
         */
        public int[] getLineRange() throws BadLocationException;
    }
    private static TaggedLineManager getLineManager(STPInterface pane) {
        return getLineManager(pane, null);
    }
    
    private static LineManager getLineManager(STPInterface pane, 
        ActionManager actionMan) {
        return new LineManager(pane, actionMan,
            EditorOptions.isCodepadHighlightingOn(),
            EditorOptions.isCodepadBoldTitlesOn(),
            EditorOptions.isCodeDividersOn());        
    }
    
    /**
     * Maintain the current tagged lines and all the ability to manage
     * them upon document changes.
     */
    private static class LineManager implements TaggedLineManager {

        /**
         * Boxed line numbers of cell tags, in ascending order because recalcTaggedLines scans
         * forward. getTaggedLines, getTagTitles and getCellLineStart rely on this order, so one
         * index means the same cell in each.
         */
        private List fTaggedLines = new ArrayList();
        /**
         * This matches "%%" only right after a newline, that is, at the start of lines 1 and up. A
         * match is only a candidate; checkLexer decides whether it is a cell tag.
         */
        Finder fCPADFinder = new FinderFactory.StringFwdFinder("\n" + TAG, true);
        private int[] fHighlightedLines = new int[0];
        private boolean fShowHighlightedLines;
        private boolean fShowTaggedLines;
        private boolean fShowCellDividers;
        private DocumentListener fDocumentListener = new CodepadDocumentListener();
        private CodepadCaretListener fCaretListener = new CodepadCaretListener();
        /**
         * True while an evaluation or publish holds the highlight; startWaitOperation sets it and
         * endWaitOperation clears it.
         */
        private boolean fDisableHighlightRecalc = false;
        private STPInterface fPane;
        private ActionManager fActionManager;

        /**
         * Instantiate a new LineManager.
         */
        private LineManager(STPInterface pane, ActionManager actionMan,
            boolean showHighlighted, boolean boldTitles, boolean showDividers) {
            fPane = pane;
            fActionManager = actionMan;
            fShowHighlightedLines = showHighlighted;
            fShowTaggedLines = boldTitles;
            fShowCellDividers = showDividers;
            // Listeners are attached and tags scanned only while the mode is on;
            // codepadModeToggled attaches or detaches them later.
            if (sCodepadOn) {
                fPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            }
        }

        void cleanup() {
            fPane.getDocument().removeDocumentListener(fDocumentListener);
            fPane.removeCaretListener(fCaretListener);
            fPane = null;
            fActionManager = null;            
        }

        /**
         * Recalculate the tagged lines of the text component passed in at
         * object instantiation.  This is done by going through the entire document
         * starting at position zero and looking for TAGs at the start of lines.
         * For every TAG found that the lexer marks as a cell tag, the tagged line
         * is added to the internal representation of the tagged lines.
         */
        private void recalcTaggedLines() {

            // With the mode off the list is left as it is; codepadModeToggled clears it when
            // turning off.
            if (!sCodepadOn) {
                return;
            }

            // Clear the tagged lines list.
            fTaggedLines.clear();

            // Search for all instances of cell tags.
            if (fPane.getNumLines() > 0) {
                fCPADFinder.reset();
                // Only tokens the lexer marks as CPAD count as cell tags, not every "%%" in the
                // text.
                TokenID[] tContexts = {MTokenContext.CPAD};
                try {
                    // The finder needs a newline in front of the tag, and line 0 never has one, so
                    // the first line is checked here. Any "%%" on it goes to checkLexer, which
                    // records the line only if the lexer marks a cell-tag token.
                    int index = fPane.getLineText(0).indexOf(TAG);
                    int status;
                    if (index == -1) {
                        // With no tag on line 0, the search starts at its end, where the newline
                        // before line 1 can be matched.
                        status = fPane.getLineEndNoEOL(0);
                    } else {
                        // First line contains "%%"
                        status = checkLexer(index, fPane,
                         fTaggedLines, tContexts);
                    }
                    // Search for all instances of the tag token at the start of a line.
                    while (status != -1 && status < fPane.getLength()) {
                        // Each match is the offset of a newline that comes before "%%". checkLexer
                        // returns the end of that tagged line, and the next search starts there.
                        // So the scan moves forward through the document and visits each line
                        // once.
                        status = ((BaseDocument)fPane.getDocument()).find(fCPADFinder,
                            status, fPane.getLength());
                        if (status != -1) {
                            // The match points at the newline, so one is added to reach the tagged
                            // line itself. Starting the lexer check at the newline would look at
                            // the line above.
                            status = checkLexer(status + 1, fPane, fTaggedLines, tContexts);
                        }
                    }
            
                } catch (BadLocationException e) {
                    // if a BadLocationException is encountered, just bail out on resetting
                    // the model.  This should never happen.
                    if (Boolean.getBoolean("netbeans.debug.exceptions")) { //NOI18N
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Check to see if a token of the given TokenID context lies between
         * position and the end of its line, and if it is, record its line.
         * @param position the offset of the position to check.
         * @param pane the STPInterface to check the line for.
         * @param taggedLines a List to get the tagged line positions if found.
         * @param tContexts the TokenID context to see if the position was
         * in.
         * @return the line end position of the line that the token was on,
         * regardless of whether the token was tagged or not.
         */
        private static int checkLexer(int position, STPInterface pane,
            List taggedLines, TokenID[] tContexts) throws BadLocationException {
            // Only the first matching token on the line is taken.
            int status;
            int lineEndPos = pane.getLineEndFromPos(position);
            int[] locs = pane.getTokenLocations(position, lineEndPos, tContexts);
            // Only the first CPAD token between the position and the line end counts. A "%%" that
            // the lexer does not mark leaves taggedLines unchanged.
            if (locs != null && locs.length > 0) {
                taggedLines.add(new Integer(pane.getLineFromPos(locs[0])));
            }
            // The line end is returned whether or not a tag was recorded, so the caller always
            // resumes after this line and never records a line twice.
            status = lineEndPos;
            return status;
        }

        /**
         * Callback that handles enabling and disabling the codepad mode.
         * Cleaning up as well as creation of listeners regarding codepad-mode
         * functionality in this function.
         */
        private void codepadModeToggled(boolean isOn) {
            if (isOn) {
                fPane.getDocument().addDocumentListener(fDocumentListener);
                fCaretListener.resetCaretInfo();
                fPane.addCaretListener(fCaretListener);
                recalcTaggedLines();
                recalcHighlightedLines();
            } else {
                fPane.getDocument().removeDocumentListener(fDocumentListener);
                fPane.removeCaretListener(fCaretListener);
                // Clearing the tags and the highlight lets drawAreas below remove every codepad
                // mark from the pane.
                fTaggedLines.clear();
                setHighlightedLines(new int[0]);
            }
            drawAreas(LineManager.this, fPane);
        }
        
        void setDisableHighlightRecalc(boolean disable) {
            fDisableHighlightRecalc = disable;
        }

        boolean isHighlightRecalcDisabled() {
            return fDisableHighlightRecalc;
        }
        
        /**
         * Get the current int array representing the line numbers of the
         * currently highlighted lines.
         * @return an int[] of the highlighted lines.
         */
        int[] getHighlightedLines() {
            return fHighlightedLines;
        }

        /**
         * Set the current int array representing the line numbers
         * of the highlighted lines.
         * @param lines the int[] representing the line numbers of the highlighted lines.
         */
        void setHighlightedLines(final int[] lines) {
            fHighlightedLines = lines;
        }

        /**
         * Set whether to show the highlighted lines that are bounded by tagged
         * lines that the caret is residing in at any given time.
         * @param showFlag true if the highlighted lines are to be drawn, false if
         * they are not to be drawn.
         */
        void setShowHighlightedLines(boolean showFlag) {
            boolean wasOn = fShowHighlightedLines;
            fShowHighlightedLines = showFlag;
            // Work and redraw happen only on an actual change. Turning on recalculates from the
            // caret; turning off empties the highlight.
            if (showFlag != wasOn) {
                if (showFlag) {
                    recalcHighlightedLines();
                } else {
                    setHighlightedLines(new int[0]);                    
                }
                drawAreas(this, fPane);
            }
        }
        
        /**
         * Set whether to show the tagged lines (i.e. "bold them").
         * @param showFlag true if the tagged lines are to be drawn, false if
         * they are not to be drawn.
         */
        void setShowTaggedLines(boolean showFlag) {
            boolean wasOn = fShowTaggedLines;
            fShowTaggedLines = showFlag;
            updateAreasIfChanged(wasOn, showFlag);
        }

        /**
         * Set whether to show the cell dividers (i.e. draw line above).
         * @param showFlag true if the cell dividers are to be drawn, false if
         * they are not to be drawn.
         */
        void setShowCellDividers(boolean showFlag) {
            boolean wasOn = fShowCellDividers;
            fShowCellDividers = showFlag;
            updateAreasIfChanged(wasOn, showFlag);
        }

        private void updateAreasIfChanged(boolean wasOn, boolean isOn) {            
            if (wasOn != isOn) {
                drawAreas(this, fPane);
            }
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
         * @see com.mathworks.mde.editor.Codepad.TaggedLineManager#isTaggedLine(int)
         */
        public boolean isTaggedLine(int lineNumber) {
            if (fTaggedLines.indexOf(new Integer(lineNumber)) == -1) {
                return false;
            }
            return true;
        }

        int getNumTaggedLines() {
            return fTaggedLines.size();
        }
        
        /**
         * @see com.mathworks.mde.editor.Codepad.TaggedLineManager#getPrevTaggedLine(int)
         */
        public int getPrevTaggedLine(int position) throws BadLocationException {

            // Returns the position's own line when it is tagged, else the nearest tagged line
            // above it, else -1. With tags on 0 and 5: line 5 gives 5 and line 3 gives 0. With
            // only a tag on 5, line 3 gives -1.
            int lineNumber = fPane.getLineFromPos(position);
            if (fTaggedLines.indexOf(new Integer(lineNumber)) != -1) {
                return lineNumber;
            }
            lineNumber--;
            // Stop at line zero; it counts only if it is tagged itself.
            while (lineNumber > 0 &&
                fTaggedLines.indexOf(new Integer(lineNumber)) == -1) {
                lineNumber--;
            }
            if (lineNumber == 0 &&
                fTaggedLines.indexOf(new Integer(lineNumber)) == -1) {
                lineNumber = -1;
            }
            return lineNumber;
        }
        
        /**
         * @see com.mathworks.mde.editor.Codepad.TaggedLineManager#getNextTaggedLine(int)
         */
        public int getNextTaggedLine(int position) throws BadLocationException {
            // Returns the first tagged line strictly below the position's line, never that line
            // itself, or -1. Example with 10 lines and tags on 3 and 7: a position on line 3 or 4
            // gives 7, and one on line 8 gives -1. From the last line the search starts past the
            // end and also gives -1.
            int lineNumber = fPane.getLineFromPos(position);
            int numLines = fPane.getNumLines();
            lineNumber++;

            // Search up to the last line of the document.
            while (lineNumber + 1 < numLines &&
                fTaggedLines.indexOf(new Integer(lineNumber)) == -1) {
                lineNumber++;
            }

            // If there is no next tagged line, this must be the last cell.
            if (lineNumber >= numLines - 1 &&
                fTaggedLines.indexOf(new Integer(lineNumber)) == -1) {
                lineNumber = -1;
            }
            return lineNumber;
        }
        
        int[] getTaggedLines() {
            int[] retVal = new int[fTaggedLines.size()];
            for (int i = 0; i != fTaggedLines.size(); i++) {
                retVal[i] = ((Integer) fTaggedLines.get(i)).intValue(); 
            }
            return retVal;
        }
        
        /** 
         * Keep track of the caret and update the highlighted lines appropriately
         * based on this caret.  Also, make sure to update the actions
         * dependent on selections being non-empty.
         */
        private class CodepadCaretListener implements CaretListener {

            private final int UNSET = -1;
            private int fPreviousLoc = UNSET;
            
            /**
             * Reset the caret position information (only needed if codepad
             * mode are being toggled on).
             */
            public void resetCaretInfo() {
                fPreviousLoc = UNSET;
            }
            
            public void caretUpdate(CaretEvent e) {
                // Update the actions dependent on selections being non-empty.
                if (fActionManager != null) {
                    // This runs on every caret move, even when the cell is unchanged, so the
                    // selection and numeric actions follow the caret. fActionManager is null for
                    // managers built through the one-argument getLineManager.
                    fActionManager.enableCodepadSelectionDependentActions(
                        !fPane.isSelectionEmpty());
                    fActionManager.enableCodepadValueActions(atNumericValue(fPane));
                }

                // Update the highlighted lines if the have changed
                try {
                    int prevLine = getPrevTaggedLine(fPane.getCaretPosition());
                    int nextLine = getNextTaggedLine(fPane.getCaretPosition());
                    // Recalculate only on the first update, on an empty document, when the old
                    // offset now lies past the document's end, or when the caret has moved into
                    // another cell. The end-of-document test comes before the two calls that take
                    // fPreviousLoc, so a stale offset is never looked up.
                    if (fPreviousLoc == UNSET ||
                        fPane.getNumLines() == 0
                        || fPane.getLineEnd(fPane.getNumLines() - 1) < fPreviousLoc ||
                        prevLine != getPrevTaggedLine(fPreviousLoc) ||
                        nextLine != getNextTaggedLine(fPreviousLoc)) {
                        boolean redrawHighlight = recalcHighlightedLines();
                        if (redrawHighlight) {
                            drawAreas(LineManager.this, fPane);                            
                        }
                    }
                    // The offset is stored only after a successful check. On BadLocationException
                    // the old one is kept.
                    fPreviousLoc = fPane.getCaretPosition();
                } catch (BadLocationException ble) {
                    // The line may not have gotten found because
                    // the caret has not updated to a good position yet.
                    // In this case, don't update.
                }
            }
        }

        /**
         * Calculate the highlighted lines and return true if they have changed from the
         * previous calculation.  Set the highlighted lines if they have changed.
         * @return true if the highlighted lines have changed, false otherwise.
         */
        private boolean recalcHighlightedLines() {
            try {
                // Returning true here makes callers redraw, so drawAreas itself clears the
                // highlight or keeps the one an evaluation holds.
                if (!fShowHighlightedLines || !sCodepadOn 
                    || isHighlightRecalcDisabled()) {
                    // If we don't even have highlighting on, don't bother to
                    // do anything.  In this case, redraw to be sure.
                    return true;
                }
                int prevTaggedLine = getPrevTaggedLine(fPane.getCaretPosition());
                int nextTaggedLine
                    = getNextTaggedLine(fPane.getCaretPosition());
                // No redraw is needed when the first highlighted line is still the previous tag
                // and the last one is still the line before the next tag. With no next tag, the
                // last one must be the final document line.
                if (fHighlightedLines.length > 0 && 
                    prevTaggedLine == fHighlightedLines[0] &&
                    (nextTaggedLine - 1 == fHighlightedLines[fHighlightedLines.length - 1] ||
                    ((nextTaggedLine == -1) && 
                    fHighlightedLines[fHighlightedLines.length - 1] == fPane.getNumLines() - 1))) {
                    // Don't need to redraw if there is no new highlighting
                    return false;
                } else {
                    // Example with 10 lines and tags on 3 and 7: caret on line 1 highlights 3
                    // lines, 0 to 2. Caret on line 4 highlights 4 lines, 3 to 6. Caret on line 8
                    // highlights 10 - 7 = 3 lines, 7 to 9. With no tags at all the array is empty.
                    int numHighlightedLines = 0;
                    // Check for no highlighting at all because there are no tagged lines.
                    if (prevTaggedLine == -1 && nextTaggedLine == -1) {
                        numHighlightedLines = 0;
                    } else {
                        // There is a tagged line either before or after.
                        int totalLines = fPane.getNumLines();
                        if (prevTaggedLine == -1) {
                            // If there is no part of the 'cell' before the first tagged
                            // line, then we can highlight from the beginning of the
                            // document.
                            numHighlightedLines = nextTaggedLine;
                        } else if (nextTaggedLine == -1) {
                            // If there is no part of the 'cell' after the last tagged
                            // line, highlight from the last tagged line until
                            // the end of the file.
                            numHighlightedLines = totalLines - prevTaggedLine;
                        } else {
                            // If there is a part of the 'cell' which is within
                            // two tagged lines, then only highlight that part.
                            numHighlightedLines = nextTaggedLine - prevTaggedLine;
                        }
                    }
                    int[] highlightArray = new int[numHighlightedLines];
                    int offset = prevTaggedLine;
                    if (offset == -1) {
                        offset = 0;
                    }
                    for (int i = 0; i < numHighlightedLines; i++) {
                        highlightArray[i] = i + offset;
                    }
                    setHighlightedLines(highlightArray);
                    // Tell the calling method that it should redraw
                    return true;
                }            
            } catch (BadLocationException e) {
                // Do nothing - this situation should never happen
                // always show redraw to be safe
                return true;
            }
        }        

        /**
         * Force the highlighted lines to the range passed in, even if the
         * caret position is not changing, as needed while an asynchronous
         * evaluation is running.
         */
        private void forceHighlightedLinesChange(int range[]) {
            if (range != null && getShowHighlightedLines()) {
                // The document could have been changed by the time the evaluation
                // completes,  so be sure and correct the range to stay within the bounds
                // of the document
                int start = Math.min(range[0], fPane.getNumLines() - 1);
                // Example: range {7, 9} after the document shrinks to 8 lines becomes {7, 7}, one
                // line. Both ends are capped at the same value, so start stays at or below end.
                int end = Math.min(range[1], fPane.getNumLines() - 1);
                
                // Highlight the lines for the cell that was just evaluated.
                int numLines = end - start + 1;
                int[] newHighlightArray = new int[numLines];
                for (int i = 0; i != newHighlightArray.length; i++) {
                    newHighlightArray[i] = i+start;
                }
                // The pane is also set directly below, because drawAreas leaves the highlight
                // alone while recalculation is disabled.
                setHighlightedLines(newHighlightArray);

                // Pass the newly set highlighted lines to the stp without concern that the
                // current caret has been moved.
                fPane.setHighlightedLines(newHighlightArray);
            }
        }

        /**
         * @see com.mathworks.mde.editor.Codepad.TaggedLineManager#getLineRange()
         */
        public int[] getLineRange() throws BadLocationException {
            int tagBefore = getPrevTaggedLine(fPane.getCaretPosition());
            // A missing next tag gives -1 - 1 = -2, which is replaced by the last line. Example
            // with 10 lines and tags on 3 and 7: caret on line 4 gives {3, 6}, caret on line 8
            // gives {7, 9}, caret on line 1 gives {0, 2}.
            int tagAfter = getNextTaggedLine(fPane.getCaretPosition()) - 1;
            if (tagAfter < 0) {
                tagAfter = fPane.getNumLines() - 1;
            }
            return new int[]{tagBefore == -1 ? 0 : tagBefore, tagAfter};
        }
        
        private class CodepadDocumentListener implements DocumentListener {
            public void insertUpdate(DocumentEvent e) {
                // Any insert or removal rescans the whole document for tags before the highlight
                // is recomputed, since an edit can add, remove or shift tags.
                recalcTaggedLines();
                boolean recalc = recalcHighlightedLines();
                if (recalc) {
                    drawAreas(LineManager.this, fPane);
                }
            }
        
            public void removeUpdate(DocumentEvent e) {
                recalcTaggedLines();
                boolean recalc = recalcHighlightedLines();
                if (recalc) {
                    drawAreas(LineManager.this, fPane);
                }
            }
        
            public void changedUpdate(DocumentEvent e) {
                // Ignore changed events - we only care if the document
                // has actually changed.
            }
        }
    }

    /**
     * Implement the preferences listener functionality for the code pad.
     */
    private class CodepadPrefListener implements PrefListener {
        public void prefChanged(PrefEvent e) {
            final String key = e.getPrefKey();
            // The change is applied on the event thread, where the pane and toolbar are updated.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {                            
                    if (key.equals("EditorCodepadBoldTitlesVer2")) {
                        setShowBoldTitles(EditorOptions.isCodepadBoldTitlesOn());
                    } else if (key.equals("EditorCodeBlockDividers")) {
                        setShowCellDividers(EditorOptions.isCodeDividersOn());
                    } else if (key.equals("EditorCodepadHighVisible")) {
                        setShowHighlightedLines(EditorOptions.isCodepadHighlightingOn());
                    } else if (key.equals("EditorCodepadDefaultOutputFormat")) {
                        fEditorDocument.getActionManager().setDefaultPublishLabel(fEditorDocument.isDirty());
                    }
                }
            });
        }
        
    }
    
    /**
     * A CompletionObserver for publishing
     */
    private static class PublishCompletionObserver implements CompletionObserver {
        private final String iPathname;
        private final EditorView iEdView;
        private final String iPublishType;
        private final List iLineRange;
        public PublishCompletionObserver(String pathname, EditorView view, 
            final String publishType, final List lineRange) {
            iPathname = pathname;
            iEdView = view;
            iPublishType = publishType;
            iLineRange = lineRange;
        }
        
        /**
         * The status passed in is not read; publishing starts whenever this is called, with
         * options read from preferences at that moment.
         */
        public void completed(int error, Object data) {
            Boolean evalCode = EditorOptions.isCodepadEvalCodeOn();
            Boolean codepadNewFig = EditorOptions.isCodepadNewFigureOn();
            Boolean codepadShowCode = EditorOptions.isCodepadDisplayCodeOn();
            Boolean codepadThumbnail = EditorOptions.isCodepadThumbnailOn();
            String stylesheet;
            // A null stylesheet or output directory means the default is used.
            if (EditorOptions.isCodepadDefaultStylesheetOn()) {
                stylesheet = null;
            } else {
                stylesheet = EditorOptions.getCodepadCustomStylesheet();
            }
            String outputDir;
            if (EditorOptions.isCodepadDefaultOutputLocation()) {
                outputDir = null;
            } else {
                outputDir = EditorOptions.getCodepadCustomOutputLocation();
            }
            String imgFormat = EditorOptions.getCodepadImageFileType();
            Boolean codepadCapture = EditorOptions.isCodepadScreenshotCaptureOn();
            int imgMaxHeight;
            // -1 means no limit on height or width.
            if (EditorOptions.isCodepadRestrictHeightOn()) {
                imgMaxHeight = EditorOptions.getCodepadMaxImageHeight();
            } else {
                imgMaxHeight = -1;
            }
            int imgMaxWidth;
            if (EditorOptions.isCodepadRestrictWidthOn()) {
                imgMaxWidth = EditorOptions.getCodepadMaxImageWidth();
            } else {
                imgMaxWidth = -1;
            }
            // The arguments are passed to mdbpublish in this order.
            final Object[] args = new Object[]{iPathname, iPublishType, evalCode,
                codepadNewFig, codepadShowCode,
                stylesheet, outputDir, imgFormat, codepadCapture, 
                imgMaxHeight, imgMaxWidth, codepadThumbnail};
            // The whole file is highlighted while publishing, queued on the document's evaluation
            // queue like a cell evaluation.
            int[] range = new int[] {0, iEdView.getSyntaxTextPane().getNumLines() - 1};
            startWaitOperation(EditorApplication.intlString("codepad.status.publishing"),
                iEdView, range, false, iLineRange);
            sMatlab.fevalConsoleOutput("mdbpublish", args, 0, 
                new CompletionObserver() {
                    public void completed(int error, Object nothing) {
                        // The wait ends first, so the cursor and highlight come back even on
                        // failure.
                        endWaitOperation(iEdView, iLineRange);
                        // Only a successful publish that returns a String has its result passed to
                        // "open". Other results are ignored.
                        if (Matlab.getExecutionStatus(error) == 0 
                            && nothing != null && nothing instanceof String) {
                            final Object[] openArgs = new Object[]{(String) nothing};
                            sMatlab.fevalConsoleOutput("open", openArgs, 0, null);
                        }
                    }
                });
        }
    }

    public interface CodepadMatlab {

        /**
         * @see com.mathworks.jmi.Matlab#evalConsoleOutput(String, CompletionObserver, int)
         */
        public void evalConsoleOutput(final String query, CompletionObserver callback,
            final int evalFlags);

        /**
         * @see com.mathworks.jmi.Matlab#evalConsoleOutput(String, CompletionObserver)
         */
        public void evalConsoleOutput(final String query, CompletionObserver callback);

        /**
         * @see com.mathworks.jmi.Matlab#fevalConsoleOutput(String, Object[], int, CompletionObserver).
         */
        public void fevalConsoleOutput(final String name, final Object[] args,
            final int nResults, CompletionObserver callback);
    }
}
