/*
 * Runs MLint in a background thread over the editor's whole document text and shows the results in
 * two places: a MessagePanel beside the editor, and underline marks painted by an error DrawLayer
 * and a warning DrawLayer. Each insert or remove restarts a one-shot Swing Timer. When the timer
 * fires, notifyMLintThread sets fLintRequested and wakes the low-priority thread, which calls
 * doMLint to read the text, adjust the messages and update the model. The model's listener then
 * schedules repositionMarks on the event thread, which rebuilds the MarkPairs according to
 * fUnderlineMode. Nothing runs until enable is called; disable clears fEnabled and wakes the
 * thread so that its loop ends.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.DefaultMessagePanelPainter;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.messagepanel.MessageModelListener;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.messagepanel.MessagePanelListener;
import com.mathworks.widgets.messagepanel.MessagePanelPainter;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MarkPair;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.MarkFactory;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsChangeListener;
import org.netbeans.editor.Utilities;

/**
 * Decorates the editor pane with information provided by MLint.
 */
public final class MLintDecorator implements SettingsChangeListener {

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");
    /**
     * Milliseconds of quiet after the last insert or remove before a lint run is requested. Every
     * edit restarts the count, so a burst of typing yields one run.
     */
    private static final int DELAY_AFTER_TYPING = 1500;
    /**
     * A severity strictly above this counts as an error in isError. For example, severity 2 is an
     * error, while 1 or 0 is a warning.
     */
    private static final int SEVERITY_THRESHOLD = 1;

    /**
     * These are the only values checkUnderlineMode accepts. NONE adds no layer and no marks,
     * ERRORS_ONLY uses only the error layer, and ALL uses both layers.
     */
    public static final int UNDERLINE_NONE = 0;
    public static final int UNDERLINE_ERRORS_ONLY = 1;
    public static final int UNDERLINE_ALL = 2;

    /**
     * These names are given both to the layers and to each MarkPair, which ties a mark to the
     * layer that paints it. removeLayers also removes the layers by these names.
     */
    private static final String MLINT_ERROR_LAYER_NAME = "mlint-error-layer";
    private static final String MLINT_WARNING_LAYER_NAME = "mlint-warning-layer";

    private final STPBaseInterface fSyntaxPane;
    private final MLintMessageModel fModel;
    /**
     * Holds the MarkPair objects now placed in the document. repositionMarks rebuilds it from
     * scratch each time, and removeAllMarks empties it.
     */
    private final List fMarks;

    private final DocumentListener fModificationListener;
    private final Timer fLintingTimer;
    private final MessagePanel fPanel;
    /**
     * Monitor on which the lint thread waits and which the timer and disable notify. It is
     * separate from the monitor on this, which guards the mark rebuilds.
     */
    private final Object fLock;
    /**
     * Set under fLock when the lint thread is notified, cleared when it takes the request.
     */
    private boolean fLintRequested;

    // Layers that draw the underlines for warnings and errors
    private final MLintLayer fMLintWarningLayer;
    private final MLintLayer fMLintErrorLayer;

    /**
     * Read by the lint thread on each pass of its loop. Setting it to false and then notifying
     * fLock makes the thread leave its loop.
     */
    private boolean fEnabled;
    private int fUnderlineMode;

    public MLintDecorator(STPBaseInterface syntaxPane) {
        this(syntaxPane, UNDERLINE_ALL);
    }

    /**
     * Validates the arguments and builds the model, panel, timer, listener and layers, but starts
     * nothing itself: no thread runs and no document is watched until enable. Registering for
     * settings changes here lets the error layer's colour follow later preference changes.
     */
    public MLintDecorator(STPBaseInterface syntaxPane, int underlineMode) {
        if (syntaxPane == null) {
            throw new IllegalArgumentException("'syntaxTextPane' cannot be null");
        }
        checkUnderlineMode(underlineMode);

        // Init
        fLock = new Object();

        // Set code editor pane
        fSyntaxPane = syntaxPane;

        // Init model
        fModel = createMessageModel();

        // Init marks
        fMarks = new ArrayList();

        // Set initial underline mode
        fUnderlineMode = underlineMode;

        // Init linting timer
        fLintingTimer = new Timer(DELAY_AFTER_TYPING, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyMLintThread();
            }
        });
        // One-shot, so the thread is woken once per quiet period rather than every 1500 ms while
        // the decorator is enabled.
        fLintingTimer.setRepeats(false);

        // Init modification listener
        fModificationListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                restartTimer();
            }

            public void removeUpdate(DocumentEvent e) {
                restartTimer();
            }

            // Attribute changes leave the text the same, so they do not schedule a new lint.
            public void changedUpdate(DocumentEvent e) { /* not needed*/ }
        };

        // Init message panel
        fPanel = createPanel();

        // Init layer used to display the underlines
        fMLintErrorLayer = new MLintLayer(MLINT_ERROR_LAYER_NAME,
                initWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));
        Settings.addSettingsChangeListener(this);

        // The warning colour is fixed here rather than read from preferences, so settingsChange
        // never updates this layer.
        fMLintWarningLayer = new MLintLayer(MLINT_WARNING_LAYER_NAME,
                new Coloring(null, 0, null, null, null, null, new Color(255, 148, 0)));

    }

    public MessagePanel getPanel() {
        return fPanel;
    }

    /**
     * Synchronized on this, the same monitor that the body of repositionMarks takes, so marks are
     * never removed here while a rebuild is half done. Both layers are dropped first, so a switch
     * from ALL to ERRORS_ONLY loses the warning layer. Layers for the new mode are then added back
     * and a mark rebuild is scheduled. A call with the current mode does nothing.
     */
    public synchronized void setUnderlines(int underlineMode) {
        checkUnderlineMode(underlineMode);
        if (underlineMode != fUnderlineMode) {
            fUnderlineMode = underlineMode;
            removeAllMarks();

            removeLayers();
            if (fUnderlineMode != UNDERLINE_NONE) {
                addLayers();
                repositionMarks();
            }

            // Repaint so that underlines dropped by the mode change vanish at once instead of at
            // the next redraw.
            fSyntaxPane.getEditorUI().getComponent().repaint();
        }
    }

    private void checkUnderlineMode(int underlineMode) {
        if (underlineMode != UNDERLINE_NONE &&
                underlineMode != UNDERLINE_ERRORS_ONLY &&
                underlineMode != UNDERLINE_ALL) {
            throw new IllegalArgumentException("'underlineMode' must be one of UNDERLINE_NONE, UNDERLINE_ERRORS_ONLY, UNDERLINE_ALL");
        }
    }

    /**
     * Marks the panel invalid the moment the text changes, then starts or restarts the timer. This
     * way the lint request always comes a full delay after the latest edit.
     */
    private void restartTimer() {
        // As soon as the document changes, invalidate the panel model
        fPanel.setValid(false);

        // Schedule or reschedule linting:
        if (fLintingTimer.isRunning()) {
            fLintingTimer.restart();
        } else {
            fLintingTimer.start();
        }
    }

    /**
     * Each call starts a new lint thread. Even if the timer fires before the thread reaches its
     * wait, the request is kept, because fLintRequested stays true and the thread then skips
     * waiting.
     */
    public void enable() {
        // Put the MLint thread in the 'enabled' state
        fEnabled = true;

        // Start MLint thread
        Thread mLintThread = new Thread(new MLintRunnable());
        mLintThread.setPriority(Thread.MIN_PRIORITY);
        mLintThread.start();

        // Add the underline layers
        addLayers();

        // Listen for document edits
        fSyntaxPane.getDocument().addDocumentListener(fModificationListener);

        // Schedule Performing initial mlint scan
        restartTimer();
    }

    /**
     * The timer is stopped first so that no new request arrives. The final notify wakes the
     * thread, which then sees fEnabled false and exits without linting. Existing marks are not
     * removed here.
     */
    public void disable() {
        // Put the MLint thread in the 'disabled' state
        fEnabled = false;

        // Cancel scheduled linting
        fLintingTimer.stop();

        // Remove layers
        removeLayers();

        // Unregister this listener
        fSyntaxPane.getDocument().removeDocumentListener(fModificationListener);

        // Wake the thread so that it can exit
        notifyMLintThread();
    }

    /**
     * Settings change tracking and application.
     */
    public void settingsChange(SettingsChangeEvent evt) {
        // Only settings whose names contain "Colors_M_" rebuild the error coloring from the
        // current preferences.
        if (evt.getSettingName().indexOf("Colors_M_") != -1) { //NOI18N
            fMLintErrorLayer.setColoring(initWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));
        }
    }

    /**
     * The warning layer is added only in ALL mode, and the error layer in both ALL and
     * ERRORS_ONLY. NONE adds nothing.
     */
    private void addLayers() {
        if (fUnderlineMode == UNDERLINE_ALL) {
            fSyntaxPane.getEditorUI().addLayer(fMLintWarningLayer, 500000);
        }
        if (fUnderlineMode == UNDERLINE_ALL || fUnderlineMode == UNDERLINE_ERRORS_ONLY) {
            fSyntaxPane.getEditorUI().addLayer(fMLintErrorLayer, 500000);
        }
    }

    /**
     * Removes both layers by name whatever the current mode is, so the caller need not know which
     * layers are present.
     */
    private void removeLayers() {
        fSyntaxPane.getEditorUI().removeLayer(MLINT_ERROR_LAYER_NAME);
        fSyntaxPane.getEditorUI().removeLayer(MLINT_WARNING_LAYER_NAME);
    }

    /**
     * The flag is set before notifyAll. A request made while the thread is busy inside doMLint is
     * therefore not lost: the thread sees the flag on its next pass and does not wait.
     */
    private void notifyMLintThread() {
        synchronized (fLock) {
            fLintRequested = true;
            fLock.notifyAll();
        }
    }

    /**
     * Only moves the modification listener from the old document to the new one. No lint is
     * scheduled here; refresh does that.
     */
    public void updateDocuments(Document oldDoc, Document newDoc) {
        // Remove the listener for changes from the previous document
        if (oldDoc != null) {
            oldDoc.removeDocumentListener(fModificationListener);
        }

        // Listen for changes to the new document
        if (newDoc != null) {
            newDoc.addDocumentListener(fModificationListener);
        }
    }

    public void refresh() {
        restartTimer();
    }

    /**
     * Collects the messages whose range [start, end) contains the offset, leaving out warnings
     * unless the mode is ALL. For example, a message on a line starting at offset 40 with columns
     * 5 to 8 spans 44 to 48, so offsets 44 through 47 match it. When nothing matches, the shared
     * immutable empty list is returned; otherwise a new ArrayList is returned.
     */
    public List getTooltipMessagesAt(int offset) {
        List messages = Collections.EMPTY_LIST;
        try {
            if (fUnderlineMode != UNDERLINE_NONE) {
                for (int i = 0; i < fModel.getMessageCount(); i++) {
                    MLint.Message m = fModel.getMLintMessageAt(i);
                    int endPos = getEndPosition(m);
                    if (offset >= getStartPosition(m) && offset < endPos &&
                        (isError(m) || fUnderlineMode == UNDERLINE_ALL)) {
                        if (messages.isEmpty()) {
                            messages = new ArrayList();
                        }
                        messages.add(m);
                    } else if (getStartPosition(m) > offset) {
                        // Optimization -> there are no marks intersecting the offset
                        break;
                    }
                }
            }
        } catch (BadLocationException x) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                x.printStackTrace();
            }
        }


        return messages;
    }

    private MessagePanel createPanel() {
        MessagePanel messagePanel = new MessagePanel(fModel, new MLintMessagePainter());

        messagePanel.setTextAlignmentProvider(new MessagePanel.TextAlignmentProvider() {
            // The panel passes 1-based line numbers, while getLineStart takes 0-based ones. A line
            // past the document's end yields null.
            public Rectangle getRectangleAtLine(int lineNumber) throws BadLocationException {
                if (lineNumber - 1 >= fSyntaxPane.getNumLines())
                    return null;
                else {
                    int lineStart = fSyntaxPane.getLineStart(lineNumber - 1);
                    Rectangle rectangle = fSyntaxPane.modelToView(lineStart);

                    return rectangle;
                }
            }

            // True only when the text sits in a scroll pane whose vertical scrollbar is hidden,
            // meaning the whole document fits in view. It is false when there is no scroll pane at
            // all.
            public boolean isFullTextShowing() {
                JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(
                    JScrollPane.class,
                    fSyntaxPane.getActiveTextComponent());
                return scrollPane != null &&
                       scrollPane.getVerticalScrollBar() != null &&
                       !scrollPane.getVerticalScrollBar().isVisible();
            }
        });

        messagePanel.setSummaryToolTipWithMessages(sRes.getString("mlint.warningsFound"));
        messagePanel.setSummaryToolTipNoMessages(sRes.getString("mlint.noWarningsFound"));

        messagePanel.addListener(createPanelListener());

        return messagePanel;
    }

    private MLintMessageModel createMessageModel() {
        MLintMessageModel model = new MLintMessageModel();
        model.addListener(new MessageModelListener() {
            public void messagesUpdated() {
                // Re-position marks if the messages changed
                repositionMarks();
            }
        });

        return model;
    }

    private List getMarks() {
        return fMarks;
    }

    /**
     * The work is posted to the event thread because it changes document marks and repaints, while
     * the model listener may be called from the lint thread. The mode is checked when the task
     * runs, not when it is scheduled. Runs that touch end to start are merged: [10,15) and [15,20)
     * become a single mark from 10 to 20. That mark's layer is chosen by the severity of the first
     * message in the run.
     */
    private void repositionMarks() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fUnderlineMode == UNDERLINE_NONE) {
                    return;
                }

                synchronized (MLintDecorator.this) {
                    removeAllMarks();

                    // Concatenate adjacent messages in order to draw single underlines
                    int startPos = -1, endPos = -1;
                    MLint.Message firstMessage = null;

                    for (int i = 0; i < fModel.getMessageCount(); i++) {
                        MLint.Message m = fModel.getMLintMessageAt(i);
                        try {
                            int newStartPos = getStartPosition(m);
                            int newEndPos = getEndPosition(m);
                            if (firstMessage == null) {
                                startPos = newStartPos;
                                endPos = newEndPos;
                                firstMessage = m;
                            } else if (endPos == newStartPos) {
                                endPos = newEndPos;
                            } else {
                                addMarks(startPos, endPos, isError(firstMessage));
                                addMarks(newStartPos, newEndPos, isError(m));
                                startPos = -1;
                                endPos = -1;
                                firstMessage = null;
                            }
                        } catch (BadLocationException x) {
                            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                                x.printStackTrace();
                            }
                        } catch (Exception e) {
                            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Flushes the run still open after the last message.
                    if (startPos != -1) {
                        addMarks(startPos, endPos, isError(firstMessage));
                    }
                }
            }
        });
    }

    /**
     * Each mark is removed from the document and its range repainted before it is dropped through
     * the iterator, so the list ends empty.
     */
    private void removeAllMarks() {
        for (Iterator itMarks = fMarks.iterator(); itMarks.hasNext();) {
            MarkPair pair = (MarkPair) itMarks.next();
            pair.removeAndRepaint(fSyntaxPane.getEditorUI());
            itMarks.remove();            
        }
    }
    
    /**
     * Warnings are dropped unless the mode is ALL. The pair is added to fMarks before it is moved,
     * so removeAllMarks still reaches it even if the move throws. Failures are swallowed and
     * printed only when the system property netbeans.debug.exceptions is true.
     */
    private void addMarks(int startPos, int endPos, boolean isError) {
        try {
            assert fUnderlineMode != UNDERLINE_NONE;
            if (isError || fUnderlineMode == UNDERLINE_ALL) {
                MarkPair pair = new MarkPair(isError ? MLINT_ERROR_LAYER_NAME : MLINT_WARNING_LAYER_NAME,
                                             fSyntaxPane.getEditorUI(),
                                             (BaseDocument) fSyntaxPane.getDocument());
                fMarks.add(pair);
                pair.moveAndRepaint(fSyntaxPane.getEditorUI(), startPos, endPos);
            }
        } catch (Exception e) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
    }

    private MessagePanelListener createPanelListener() {
        return new MessagePanelListener() {
            public void messageClicked(Object message) {
                goToMessage((MLint.Message) message);
            }

            // With no messages, clicks on the summary square do nothing.
            public void summarySquareClicked(boolean isForward) {
                if (fModel.getMessageCount() > 0) {
                    if (isForward) {
                        goForward();
                    } else {
                        goBackward();
                    }
                }
            }
        };
    }

    /**
     * Goes to the first message that starts strictly after the caret, wrapping to the first
     * message when none does. With starts at 20, 50 and 70 and the caret at 50, it picks 70; with
     * the caret at 80, it wraps to 20.
     */
    private void goForward() {
        try {
            int cursor = fSyntaxPane.getCaretPosition();
            boolean messageShown = false;
            for (int i = 0; i < fModel.getMessageCount(); i++) {
                MLint.Message message = fModel.getMLintMessageAt(i);
                if (getStartPosition(message) > cursor) {
                    messageShown = true;
                    goToMessage(message);
                    break;
                }
            }
            if (!messageShown && fModel.getMessageCount() > 0) {
                goToMessage(fModel.getMLintMessageAt(0));
            }
        } catch (BadLocationException e) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans in ascending order, remembering the last message that starts strictly before the
     * caret, and goes to it at the first start that is not before the caret. With starts at 20, 50
     * and 70 and the caret at 50, it picks 20. With the caret at 10 nothing is found, so it wraps
     * to the last message, 70.
     */
    private void goBackward() {
        try {
            int cursor = fSyntaxPane.getCaretPosition();
            MLint.Message previousMessage = null;
            boolean messageShown = false;
            for (int i = 0; i < fModel.getMessageCount(); i++) {
                MLint.Message currentMessage = fModel.getMLintMessageAt(i);

                if (getStartPosition(currentMessage) < cursor) {
                    previousMessage = currentMessage;
                } else {
                    if (previousMessage != null) {
                        messageShown = true;
                        goToMessage(previousMessage);
                    }
                    break;
                }
            }

            if (!messageShown && fModel.getMessageCount() > 0) {
                goToMessage(fModel.getMLintMessageAt(fModel.getMessageCount() - 1));
            }
        } catch (BadLocationException e) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Focus is taken first, then an empty selection at the message start is centred in view.
     */
    private void goToMessage(MLint.Message message) {
        try {
            fSyntaxPane.requestFocus();
            // Place cursor at violation start.
            int startCursor = getStartPosition(message);
            fSyntaxPane.selectAndCenter(startCursor, startCursor);
        } catch (Exception e) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
    }

    private int getStartPosition(MLint.Message message) throws BadLocationException {
        return fSyntaxPane.getLineStart(message.getLineNumber() - 1) + message.getStartColumn() - 1;
    }

    /**
     * The end column is added without subtracting 1, which makes the end exclusive. An end column
     * of 8 on that same line gives 48, so the range covers columns 5 through 8.
     */
    private int getEndPosition(MLint.Message message) throws BadLocationException {
        return fSyntaxPane.getLineStart(message.getLineNumber() - 1) + message.getEndColumn();
    }

    private static boolean isError(MLint.Message message) {
        return message.getSeverity() > SEVERITY_THRESHOLD;
    }

    /**
     * Builds a Coloring with every argument null or zero except the last colour argument.
     */
    private static Coloring initWavyUnderline(Color color) {
        return new Coloring(null, 0, null, null, null, null, color);
    }

    /**
     * Runs on the lint thread. An empty document yields an empty list without calling MLint, which
     * clears the model. Each message is adjusted by modifyMessage, and a message that fails to
     * adjust is still kept. If any exception occurs, the model keeps its previous messages.
     */
    private void doMLint() {
        assert MLint.nativeLibraryExists() : "MLint native library wasn't loaded";

        try {
            // Obtain text
            String textToLint = fSyntaxPane.getDocument().getText(0, fSyntaxPane.getDocument().getLength());

            // Obtain messages
            List messages = Collections.EMPTY_LIST;
            if (textToLint.length() > 0) {
                List msgs = MLint.getMessages(textToLint, getFilename(fSyntaxPane.getDocument()));

                messages = new ArrayList(msgs.size());
                for (Iterator itMessages = msgs.iterator(); itMessages.hasNext();) {
                    MLint.Message msg = (MLint.Message) itMessages.next();
                    try {
                        modifyMessage(msg);
                    } catch (Exception e) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                            e.printStackTrace();
                        }
                    }
                    messages.add(msg);
                }
            }

            // Update model
            fModel.update(messages, fSyntaxPane.getNumLines());
        } catch (Exception e) {
            // Any failure when running MLint should be silent
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for documents that are not PrintableDocument instances.
     */
    static String getFilename(Document doc) {
        return doc instanceof PrintableDocument ? ((PrintableDocument) doc).getFilename() : null;
    }

    /**
     * Moves messages whose start column is 0 to the end of the last non-empty line, and
     * limits the start column of other messages to their end column.
     *
     * @param msg Message.
     */
    private void modifyMessage(MLint.Message msg) throws BadLocationException {
        // If start column is 0, then set line, start, and end columns to be at the end of last non-empty line
        if (msg.getStartColumn() == 0) {
            // getFirstNonWhiteRow searches backward from the last character for the last row
            // holding non-whitespace. getRowLastNonWhite then gives that row's last non-blank
            // offset. The 0-based line and column of that offset each get 1 added, and the range
            // is made zero-width.
            BaseDocument doc = (BaseDocument) fSyntaxPane.getDocument();
            int lastNonEmptyStatementPos = Utilities.getRowLastNonWhite(doc,
                                                                        Utilities.getFirstNonWhiteRow(doc, doc.getLength() - 1, false));

            msg.setLineNumber(Utilities.getLineOffset(doc, lastNonEmptyStatementPos) + 1);
            msg.setStartColumn(fSyntaxPane.getColFromPos(lastNonEmptyStatementPos) + 1);
            msg.setEndColumn(msg.getStartColumn());
        } else if (msg.getStartColumn() > msg.getEndColumn()) {
            // For example, a start column of 9 with an end column of 6 becomes start 6, so the end
            // is never before the start.
            msg.setStartColumn(msg.getEndColumn());
        }
    }

    /**
     * Waits only when no request is pending, clears the flag while still holding the lock, and
     * lints outside the lock so that notifiers are never blocked during a run. fEnabled is checked
     * again after waking, so the wake-up from disable ends the thread without linting.
     */
    private class MLintRunnable implements Runnable {

        public void run() {
            while (fEnabled) {
                // Wait for the main thread to notify this thread
                synchronized (fLock) {
                    try {
                        if (!fLintRequested) {
                            fLock.wait();
                        }
                    } catch (InterruptedException e) { /* just wake up and go look at what the main thread has to say */}
                    fLintRequested = false;
                }

                if (fEnabled) {
                    doMLint();
                }
            }
        }
    }

    /**
     * Applies its Coloring to the draw context. It counts as active only at draw marks that ask to
     * activate the layer.
     */
    private static class MLintLayer extends DrawLayer.AbstractLayer {

        private Coloring fColoring;

        public MLintLayer(String name, Coloring coloring) {
            super(name);
            fColoring = coloring;
        }

        /**
         * Called from settingsChange to swap in the error colour rebuilt from preferences.
         */
        public void setColoring(Coloring coloring) {
            fColoring = coloring;
        }

        public void updateContext(DrawContext ctx) {
            fColoring.apply(ctx);
        }

        /**
         * If layer should use active coloring instead of normal.
         */
        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            return mark != null && mark.getActivateLayer();
        }
    }

    /**
     * Gives error messages a red gradient and all other messages the default messages paint. The
     * summary uses the no-messages paint when the model is empty, the red gradient if any message
     * is an error, and the default messages paint otherwise.
     */
    private static class MLintMessagePainter implements MessagePanelPainter {

        // Line colored according to the severity
        private static final Paint HIGH_SEVERITY_PAINT = new GradientPaint(0, 0, new Color(255, 128, 128),
                15, 15, new Color(192, 0, 0));

        public Paint getPaintForMessage(Object message) {
            Paint paint;
            if (isError((MLint.Message) message)) {
                paint = HIGH_SEVERITY_PAINT;
            } else {
                paint = DefaultMessagePanelPainter.MESSAGES_PAINT;
            }

            return paint;
        }

        public Paint getPaintForSummary(MessageModel messageModel) {
            Paint paint;
            if (messageModel.getMessageCount() == 0) {
                paint = DefaultMessagePanelPainter.NO_MESSAGES_PAINT;
            } else {
                MLintMessageModel model = (MLintMessageModel) messageModel;
                paint = DefaultMessagePanelPainter.MESSAGES_PAINT;
                for (int i = 0; i < model.getMessageCount(); i++) {
                    MLint.Message message = model.getMLintMessageAt(i);
                    if (isError(message)) {
                        paint = HIGH_SEVERITY_PAINT;
                        break;
                    }
                }
            }

            return paint;
        }
    }

    /**
     * Exposes MLint.Message fields to the panel. A message's priority is its raw severity.
     */
    private static class MLintMessageModel extends AbstractMessageModel {

        private MLint.Message getMLintMessageAt(int location) {
            return (MLint.Message) getMessageAt(location);
        }

        public String getTextAt(int location) {
            return getMLintMessageAt(location).getMessage();
        }

        public int getLineNumberAt(int location) {
            return getMLintMessageAt(location).getLineNumber();
        }

        public int getPriorityAt(int location) {
            return getMLintMessageAt(location).getSeverity();
        }
    }
}
