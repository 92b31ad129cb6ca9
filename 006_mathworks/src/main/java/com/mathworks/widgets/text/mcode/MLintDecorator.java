/*
 * Attaches MLint diagnostics to a syntax text pane. A low-priority background thread runs MLint on
 * the whole document text, and the results go into a message model that a MessagePanel shows
 * beside the editor. Marks in named draw layers then underline or shade the reported ranges.
 * Typing restarts a one-shot Swing timer; when it fires, it sets a request flag under fLock and
 * wakes the thread. doMLint adjusts and sorts the messages and hands them back to the event
 * thread, where the model listener rebuilds the marks. enable() must run first to start the thread
 * and install the layers and listeners; disable() clears fEnabled and wakes the thread so its loop
 * ends.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.FileUtils;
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
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayer;
import org.netbeans.editor.InvalidMarkException;
import org.netbeans.editor.MarkFactory;
import org.netbeans.editor.Utilities;

public final class MLintDecorator {

    /**
     * Supplies the MessageFormat patterns for the panel's summary tooltips ("mlint.warningsFound",
     * "mlint.noWarningsFound") and for each bar entry ("mlint.barMessage").
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.resources.RES_mcode");

    /** Delay until MLint is called after user typing stops. */
    private static final int DELAY_AFTER_TYPING = 1500;

    /** The components of this underlined */
    private final STPBaseInterface fSyntaxPane;

    /** List of the current messages */
    private final MLintMessageModel fModel;

    /** List of the current, valid marks */
    private final List fMarks;

    /** Tracks when the component is modified */
    private final DocumentListener fModificationListener;

    /** Fires a MLint request shortly after typing */
    private final Timer fLintingTimer;

    /** The MessagePanel this Decorator is controlling */
    private final MessagePanel fPanel;

    /** Level of underlining - controls how MLint warnings are displayed. */
    public static final int UNDERLINE_NONE = 0;
    public static final int UNDERLINE_ERRORS_ONLY = 1;
    public static final int UNDERLINE_ALL = 2;
    /**
     * Always one of the three constants above, because every setter passes through
     * checkUnderlineMode. addUnderliningLayers, isShowingMessage, addMarks and isMLintShowing all
     * read it.
     */
    private int fUnderlineMode;
    /**
     * Monitor separate from the decorator itself; it guards fLintRequested and carries the
     * wait/notifyAll handshake between requesters and MLintRunnable, so lint requests never
     * contend with the synchronized mark methods.
     */
    private final Object fLock;
    /** Set under fLock when the MLint thread is notified, cleared when it takes the request. */
    private boolean fLintRequested;

    /** Layers that are used to color code the syntax pane */
    private static final String MLINT_ERROR_LAYER_NAME = "mlint-error-layer";
    private static final String MLINT_WARNING_LAYER_NAME = "mlint-warning-layer";
    /**
     * These names are used both to remove or find installed layers and to bind each MarkPair to
     * its layer, so a mark only draws when the layer of the same name is installed.
     */
    private static final String MLINT_AUTOFIX_LAYER_NAME = "mlint-autofix-layer";
    private final MLintLayer fMLintWarningLayer;
    private final MLintLayer fMLintErrorLayer;
    /**
     * Installed at priority 9999, unlike the underline layers at 500000, and only while the
     * auto-fix background preference is on.
     */
    private final MLintLayer fMLintAutoFixLayer;


    /** Triggered when MLint preferences change */
    private final ChangeListener fMLintConfigListener;
    /** Triggered when an MLint color has been changed in the preferences */
    private final PrefListener fColorPrefListener;
    /** Triggered when the use MLint auto-fix setting has been changed. */
    private final PrefListener fUseAutofixListener;
    
    /**
     * When non-null, doMLint uses this configuration; when null, the active configuration is
     * looked up again on every run.
     */
    private MLintConfiguration fConfiguration;
    
    /**
     * Set by enable() and cleared by disable(). The background loop runs only while it is true,
     * and both preference listeners ignore events while it is false.
     */
    private boolean fEnabled;
    
    public MLintDecorator(STPBaseInterface stpbi) {
        // Without an explicit mode, both errors and warnings are underlined.
        this(stpbi, UNDERLINE_ALL);
    }

    /**
     * Validates, then builds the model, timer, listeners, panel and layers; nothing is attached to
     * the pane or its document until enable() is called.
     */
    public MLintDecorator(final STPBaseInterface stpbi, int underlineMode) {
        if (stpbi == null) {
            throw new IllegalArgumentException("'syntaxTextPane' cannot be null");
        }
        
        // An invalid mode throws IllegalArgumentException before any field is assigned.
        checkUnderlineMode(underlineMode);

        this.fLock = new Object();

        this.fSyntaxPane = stpbi;
        // The model must exist before createPanel, which hands fModel to the MessagePanel; its
        // listener makes every model update rebuild the marks.
        this.fModel = createMessageModel();
        this.fMarks = new ArrayList();
        fUnderlineMode = underlineMode;

        // The callback runs on the event thread but only flags and wakes the MLint thread, so the
        // native lint call never blocks the UI.
        this.fLintingTimer = new Timer(DELAY_AFTER_TYPING, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                notifyMLintThread();
            }
        });
        // One-shot: without this the timer would relint every 1500 ms even when nothing changed.
        fLintingTimer.setRepeats(false);
        // A configuration change refreshes the tooltips that name the configuration file, requests
        // a new lint run at once, and rebuilds marks from the current messages.
        this.fMLintConfigListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updatePanelMessages();
                notifyMLintThread();
                repositionMarks();
            }
        };
        // Only insertions and removals change the text, so only they restart the timer;
        // attribute-only changes are ignored.
        this.fModificationListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent de) {
                restartTimer();
            }

            public void removeUpdate(DocumentEvent de) {
                restartTimer();
            }

            public void changedUpdate(DocumentEvent de) {
            }
        };


        // Created after fModel and before updatePanelMessages, which writes tooltips into fPanel.
        this.fPanel = createPanel();
        updatePanelMessages();

        // The error underline takes the editor's error foreground color; updateColors rebuilds it
        // when the "Colors_M_" preferences change.
        fMLintErrorLayer = new MLintLayer(MLINT_ERROR_LAYER_NAME, initWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));
        // The background color read here is refreshed again each time addAutoFixLayer installs the
        // layer.
        fMLintAutoFixLayer = new MLintLayer(MLINT_AUTOFIX_LAYER_NAME, createAutoFixColoring());

        fColorPrefListener = new PrefListener() {
            public void prefChanged(PrefEvent pe) {
                if (fEnabled) {
                    updateColors(pe);
                }
            }
        };

        fUseAutofixListener = new PrefListener() {
            public void prefChanged(PrefEvent pe) {
                if (fEnabled) {
                    updateMLintAutoFixLayer();
                }
            }
        };

        // The warning underline uses the fixed MLintUtils.WARNING_COLOR, and updateColors never
        // changes it.
        fMLintWarningLayer = new MLintLayer(MLINT_WARNING_LAYER_NAME, initWavyUnderline(MLintUtils.WARNING_COLOR));
    }

    public MessagePanel getPanel() {
        return fPanel;
    }

    /**
     * Synchronized with repositionMarks(). Every mark and underline layer is removed and rebuilt
     * for the new mode, and UNDERLINE_NONE leaves no underline layers installed; auto-fix marks
     * are rebuilt in every mode.
     */
    public synchronized void setUnderlines(int underlineMode) {
        checkUnderlineMode(underlineMode);

        // Setting the current mode again does nothing, not even a repaint.
        if (underlineMode != fUnderlineMode) {
            fUnderlineMode = underlineMode;
            removeAllMarks();
            removeUnderliningLayers();

            if (fUnderlineMode != UNDERLINE_NONE) {
                addUnderliningLayers();
            }
            // repositionMarks only queues the rebuild on the event thread; that runnable
            // synchronizes on this decorator, so it cannot run until this method has returned.
            repositionMarks();

            repaintAll();
        }
    }

    private void repaintAll() {
        // Repaints the pane's component so added or removed underlines appear at once.
        this.fSyntaxPane.getEditorUI().getComponent().repaint();
    }

    private static void checkUnderlineMode(int underlineMode) {
        // Accepts only 0, 1 or 2.
        if (underlineMode != UNDERLINE_NONE && underlineMode != UNDERLINE_ERRORS_ONLY && underlineMode != UNDERLINE_ALL) {
            throw new IllegalArgumentException("'underlineMode' must be one of UNDERLINE_NONE, UNDERLINE_ERRORS_ONLY, UNDERLINE_ALL");
        }
    }

    public void setConfiguration(MLintConfiguration config) {
        // Takes effect on the next doMLint run; it neither starts a run nor changes the tooltips
        // built by updatePanelMessages.
        this.fConfiguration = config;
    }

    private void restartTimer() {
        // The panel stays marked invalid until doMLint's event-thread update sets it valid again.
        fPanel.setPanelValid(false);
        if (fLintingTimer.isRunning()) {
            // restart() resets the full delay, so continued typing keeps postponing the run: keys
            // every 500 ms start a lint only 1500 ms after the last key.
            fLintingTimer.restart();
        } else {
            fLintingTimer.start();
        }
    }

    public void enable() {
        // fEnabled is set before the thread starts; otherwise its while loop could see false and
        // exit at once.
        fEnabled = true;
        MLintPrefsUtils.addConfigurationListener(this.fMLintConfigListener);

        // Each call starts a new thread that waits on fLock until notifyMLintThread sets
        // fLintRequested.
        Thread mlintThread = new Thread(new MLintRunnable());
        mlintThread.setPriority(Thread.MIN_PRIORITY);
        mlintThread.start();

        addUnderliningLayers();
        addAutoFixLayer();

        fSyntaxPane.getDocument().addDocumentListener(this.fModificationListener);
        // Schedules the first lint run for the current text.
        restartTimer();

        // The "Colors_M_" key covers the editor error color; the auto-fix background has its own
        // color key and a separate on/off listener.
        ColorPrefs.addColorListener("Colors_M_", fColorPrefListener);
        ColorPrefs.addColorListener("ColorsMLintAutoFixBackground", fColorPrefListener);
        ColorPrefs.addUseMLintAutoFixBackgroundListener(fUseAutofixListener);
    }

    public void disable() {
        // Cleared first so the preference listeners stop acting, and so the thread, once woken at
        // the end, skips doMLint and leaves its loop.
        fEnabled = false;


        ColorPrefs.removeColorListener("Colors_M_", fColorPrefListener);
        ColorPrefs.removeColorListener("ColorsMLintAutoFixBackground", fColorPrefListener);
        ColorPrefs.removeUseMLintAutoFixBackgroundListener(fUseAutofixListener);


        MLintPrefsUtils.removeConfigurationListener(this.fMLintConfigListener);
        this.fLintingTimer.stop();
        removeUnderliningLayers();
        removeAutoFixLayer();
        this.fSyntaxPane.getDocument().removeDocumentListener(this.fModificationListener);
        // Wakes the waiting thread; without this it would stay blocked in fLock.wait() forever.
        notifyMLintThread();
    }

    private void updateColors(PrefEvent event) {
        assert fEnabled : "MLintDecorator not enabled";
        // Only these two keys are registered, so the asserts hold unless the registrations in
        // enable() change.
        assert event.getPrefKey().equals("Colors_M_") || event.getPrefKey().equals("ColorsMLintAutoFixBackground");

        if (event.getPrefKey().equals("Colors_M_")) {
            // Errors are recolored from the current preference; the layer keeps drawing the
            // existing marks with the new coloring.
            fMLintErrorLayer.setColoring(initWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));
        } else if (event.getPrefKey().equals("ColorsMLintAutoFixBackground")) {
            updateMLintAutoFixLayer();
        }
    }
    
    private Coloring createAutoFixColoring() {
        // Only the background color is set, so the auto-fix shading leaves font and text color to
        // other layers.
        return new Coloring(null, null, ColorPrefs.getColorPref("ColorsMLintAutoFixBackground"));
    }

    private void addUnderliningLayers() {
        // UNDERLINE_ALL installs both layers, UNDERLINE_ERRORS_ONLY only the error layer, and
        // UNDERLINE_NONE neither.
        if (fUnderlineMode == UNDERLINE_ALL) {
            fSyntaxPane.getEditorUI().addLayer(fMLintWarningLayer, 500000);
        }
        if (fUnderlineMode == UNDERLINE_ALL || fUnderlineMode == UNDERLINE_ERRORS_ONLY) {
            fSyntaxPane.getEditorUI().addLayer(fMLintErrorLayer, 500000);
        }
    }

    private void removeUnderliningLayers() {
        // Both names are removed whichever ones are installed, so this is valid in any mode.
        fSyntaxPane.getEditorUI().removeLayer(MLINT_ERROR_LAYER_NAME);
        fSyntaxPane.getEditorUI().removeLayer(MLINT_WARNING_LAYER_NAME);
    }

    /**
     * Reinstalling picks up a changed color or an on/off toggle; marks are then rebuilt because
     * auto-fix marks exist only while the preference is on.
     */
    private void updateMLintAutoFixLayer() {
        removeAutoFixLayer();
        addAutoFixLayer();
        repositionMarks();
    }

    private void addAutoFixLayer() {
        // The coloring is refreshed on each install, so a color changed while the layer was absent
        // still takes effect.
        if (fEnabled && ColorPrefs.isMLintAutoFixBackgroundEnabled()) {
            fMLintAutoFixLayer.setColoring(createAutoFixColoring());
            fSyntaxPane.getEditorUI().addLayer(fMLintAutoFixLayer, 9999);
        }
    }
    private void removeAutoFixLayer() {
        fSyntaxPane.getEditorUI().removeLayer(MLINT_AUTOFIX_LAYER_NAME);
    }

    private void notifyMLintThread() {
        synchronized (this.fLock) {
            // The flag keeps a notify that arrives while the thread is busy in doMLint from being
            // lost, because the thread checks it before waiting.
            fLintRequested = true;
            fLock.notifyAll();
        }
    }

    /**
     * Moves the modification listener when the pane's document is replaced; either argument may be
     * null, and no lint run is scheduled here.
     */
    public void updateDocuments(Document oldDocument, Document newDocument) {
        if (oldDocument != null) {
            oldDocument.removeDocumentListener(this.fModificationListener);
        }
        if (newDocument != null) {
            newDocument.addDocumentListener(this.fModificationListener);
        }
    }

    public void refresh() {
        // Deferred request: waits the typing delay like an edit.
        restartTimer();
    }

    public void refreshNow() {
        // Immediate request: skips the timer and wakes the thread directly.
        notifyMLintThread();
    }

    /**
     * True when the selection lies wholly inside any current mark, auto-fix marks included; with a
     * mark at 10–20, a selection 12–15 gives true and 18–22 gives false. A mark that throws
     * InvalidMarkException is skipped.
     */
    public boolean selectionWithinWarning() {
        int start = fSyntaxPane.getSelectionStart(), end = fSyntaxPane.getSelectionEnd();
        for (Iterator i = fMarks.iterator(); i.hasNext();) {
            try {
                MarkPair markPair = (MarkPair) i.next();
                if (start >= markPair.getStartOffset() && end <= markPair.getEndOffset()) {
                    return true;
                }
            } catch (InvalidMarkException e) {
                assert false : e;
            }
        }
        return false;
    }

    public List getTooltipMessagesAt(int pos) {
        // A single position is treated as an empty range [pos, pos].
        return getTooltipMessagesAt(pos, pos);
    }

    /**
     * Collects messages whose range overlaps [pos, end]: the message must end after pos and start
     * at or before end. For a message spanning 5–9, pos 9 is excluded, while pos 4 with end 5 is
     * included. When nothing matches, the immutable Collections.EMPTY_LIST is returned, so callers
     * must not add to it. A BadLocationException stops the scan but keeps what was found so far.
     */
    public List getTooltipMessagesAt(int pos, int end) {
        List messages = Collections.EMPTY_LIST;

        try {
            if (isMLintShowing()) {
                for(int i = 0; i < fModel.getMessageCount(); i++) {
                    MLint.Message message = fModel.getMLintMessageAt(i);
                    int start = MLintUtils.getStartPosition(fSyntaxPane, message);

                    if ((pos < MLintUtils.getEndPosition(fSyntaxPane, message)) && (end >= start) && isShowingMessage(message)) {
                        if (messages.isEmpty()) {
                            messages = new ArrayList();
                        }
                        messages.add(message);
                    }
                }
            }
        } catch (BadLocationException ex) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ex.printStackTrace();
            }
        }
        return messages;
    }

    private boolean isShowingMessage(MLint.Message message) {
        // The auto-fix rule applies in every mode, so with UNDERLINE_NONE or UNDERLINE_ERRORS_ONLY
        // a warning still shows when it has an auto-fix and that preference is on.
        boolean isShowing = false;

        if (fUnderlineMode == UNDERLINE_ALL) {
            isShowing = true;
        } else if (fUnderlineMode == UNDERLINE_ERRORS_ONLY && MLintUtils.isError(message)) {
            isShowing = true;
        } else if (ColorPrefs.isMLintAutoFixBackgroundEnabled() && (message.hasAutoFix())) {
            isShowing = true;
        }

        return isShowing;
    }

    /**
     * Factory method for creating the MessagePanel.
     *
     * @return The MessagePanel
     */
    private MessagePanel createPanel() {

        MessagePanel panel = new MessagePanel(fModel, new MLintMessagePainter());
        panel.setName("MLintMessagePanel");

        
        // Lets the panel align its markers with editor lines by asking the pane for line geometry.
        panel.setTextAlignmentProvider(new MessagePanel.TextAlignmentProvider() {
            public Rectangle getRectangleAtLine(int lineIndex) throws BadLocationException {
                Rectangle rect;
                // lineIndex is 1-based, hence the minus one; in a 10-line document, lineIndex 11
                // gives 10 >= 10 and returns null.
                if (lineIndex - 1 >= fSyntaxPane.getNumLines()) {
                    rect = null;
                } else {
                    rect = fSyntaxPane.modelToView(fSyntaxPane.getLineStart(lineIndex - 1));
                }

                return rect;
            }

            public boolean isFullTextShowing() {
                JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, fSyntaxPane.getActiveTextComponent());

                boolean isFullTextShowing;
                if (scrollPane == null || (scrollPane.getVerticalScrollBar() == null)) {
                    isFullTextShowing = false;
                } else {
                    // The whole text fits when the scrollbar's visible amount equals its maximum,
                    // meaning no vertical scrolling is possible; without an enclosing scroll pane
                    // the answer is false.
                    isFullTextShowing = scrollPane.getVerticalScrollBar().getVisibleAmount() == scrollPane.getVerticalScrollBar().getMaximum();
                }

                return isFullTextShowing;
            }
        });

        panel.addListener(createPanelListener());
        // The popup lets the user pick an MLint configuration from the panel.
        panel.addMouseListener(new PopupListener() {
            @Override
            protected void showPopup(MouseEvent e) {
                showPopupMenu(e);
            }
        });

        return panel;
    }

    private void updatePanelMessages() {
        // Names either the default settings or the truncated path of the active configuration
        // file; it reflects MLintPrefsUtils, not fConfiguration.
        String filename = MLintPrefsUtils.isDefaultConfiguration() ? MLintPrefsUtils.DEFAULT_SETTINGS : FileUtils.truncatePathname(MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath());
        String summaryToolTipWithMessages = MessageFormat.format(sRes.getString("mlint.warningsFound"), filename);
        String summaryToolTipNoMessages = MessageFormat.format(sRes.getString("mlint.noWarningsFound"), filename);

        fPanel.setSummaryToolTipWithMessages(summaryToolTipWithMessages);
        fPanel.setSummaryToolTipNoMessages(summaryToolTipNoMessages);
    }

    /**
     * Factory method for the MessageModel.  This method also sets
     * up a change listener on the model.
     *
     * @return The model
     */
    private MLintMessageModel createMessageModel() {
        MLintMessageModel model = new MLintMessageModel();
        // Any model update, including the one doMLint posts, triggers a mark rebuild.
        model.addListener(new MessageModelListener() {
            public void messagesUpdated() {
                repositionMarks();
            }
        });
        return model;
    }

    private List getMarks() {
        return fMarks;
    }

    /**
     * Counts how many of the three MLint layers are installed right now, from 0 to 3.
     */
    private int getLayerCount() {
        int count = 0;

        if (fSyntaxPane.getEditorUI().findLayer(MLINT_WARNING_LAYER_NAME) != null) {
            count++;
        }
        if (fSyntaxPane.getEditorUI().findLayer(MLINT_ERROR_LAYER_NAME) != null) {
            count++;
        }
        if (fSyntaxPane.getEditorUI().findLayer(MLINT_AUTOFIX_LAYER_NAME) != null) {
            count++;
        }

        return count;
    }

    /**
     * This method sets the diagnostic markings in the text
     * based on the message model.  First, the old marks are
     * removed.  Then, buffers and consolidates the new markings
     * before adding them to the Mark Manager.
     */
    private void repositionMarks() {

        // Runs on the event thread because callers include preference listeners and setUnderlines;
        // synchronizing on the decorator serializes rebuilds with setUnderlines.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                //We only want one thread at a time in here.
                synchronized (MLintDecorator.this) {
                    removeAllMarks();

                    //The above may have taken some time so look up show state
                    if (!isMLintShowing()) {
                        return;
                    }
                    
                    // -1 and null mark "nothing pending"; the final check below relies on
                    // startOfPending staying -1 only in that state.
                    int startOfPending = -1, endOfPending = -1;
                    MLint.Message pendingMessage = null;
                    for(int i = 0; i < fModel.getMessageCount(); i++) {
                        MLint.Message message = fModel.getMLintMessageAt(i);
                        try {
                            int start = MLintUtils.getStartPosition(fSyntaxPane, message);
                            int end = MLintUtils.getEndPosition(fSyntaxPane, message);

                            //If we have no pending messages, save this until later
                            if (pendingMessage == null) {
                                startOfPending = start;
                                endOfPending = end;
                                pendingMessage = message;
                            } else {
                                //Check if it is consecutive to the pending
                                if (endOfPending == start) {
                                    endOfPending = end;
                                } else {    //The messages are not consecutive - add marks for the pending one and this one
                                    addMarks(startOfPending, endOfPending, pendingMessage);
                                    addMarks(start, end, message);
                                    startOfPending = endOfPending = -1;
                                    pendingMessage = null;
                                }
                            }
                        } catch (BadLocationException ex) {
                            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                               ex.printStackTrace();
                            }
                        } catch(Exception e) {
                            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //We may have a pending mark waiting to be added - add it now
                    if (startOfPending != -1) {
                        addMarks(startOfPending, endOfPending, pendingMessage);
                    }
                }
            }
        });

    }

    private void removeAllMarks() {
        for(Iterator i = fMarks.iterator(); i.hasNext(); ) {
            ((MarkPair)i.next()).remove();
            i.remove();
        }
        repaintAll();
    }

    boolean isMLintShowing() {
        // True when any underlining is on or the auto-fix background preference is enabled;
        // otherwise no marks are built.
        return (fUnderlineMode != UNDERLINE_NONE) || (ColorPrefs.isMLintAutoFixBackgroundEnabled());
    }

    /**
     * Adds at most two marks per range: an underline mark (errors always, warnings only in
     * UNDERLINE_ALL) and an auto-fix background mark. Any failure is swallowed, so one bad range
     * does not stop the rebuild.
     */
    private void addMarks(int start, int end, MLint.Message message) {
        try {
            assert isMLintShowing();

            boolean isMessageError = MLintUtils.isError(message);
            if (isMessageError || fUnderlineMode == UNDERLINE_ALL) {
                String layerName = isMessageError ? MLINT_ERROR_LAYER_NAME : MLINT_WARNING_LAYER_NAME;
                MarkPair markPair = new MarkPair(layerName, fSyntaxPane.getEditorUI(), (BaseDocument)fSyntaxPane.getDocument());
                // The mark goes into fMarks before it is moved, so removeAllMarks still cleans it
                // up if moveAndRepaint throws.
                fMarks.add(markPair);
                markPair.moveAndRepaint(fSyntaxPane.getEditorUI(), start, end);
            }

            if (ColorPrefs.isMLintAutoFixBackgroundEnabled() && message.hasAutoFix()) {
                MarkPair markPair = new MarkPair(MLINT_AUTOFIX_LAYER_NAME, fSyntaxPane.getEditorUI(), (BaseDocument) fSyntaxPane.getDocument());
                fMarks.add(markPair);
                markPair.moveAndRepaint(fSyntaxPane.getEditorUI(), start, end);
            }

        } catch (Exception ble) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ble.printStackTrace();
            }
        }
    }

    private MessagePanelListener createPanelListener() {
        return new MessagePanelListener() {

            public void messageClicked(Object messageObj) {
                goToMessage((MLint.Message) messageObj);
            }

            // The summary square's top half goes to the next message and the bottom half to the
            // previous one; clicks do nothing when there are no messages.
            public void summarySquareClicked(boolean isTopHalf) {
                if (fModel.getMessageCount() > 0) {
                    if (isTopHalf) {
                        goForward();
                    } else {
                        goBackward();
                    }
                }
            }
        };
    }

    private void showPopupMenu(MouseEvent e) {
        // The menu is rebuilt on each popup, so the configuration list is always current.
        MJPopupMenu popupMenu = new MJPopupMenu();
        List items = MLintUtils.createConfigurationMenuItems();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            popupMenu.add((MJRadioButtonMenuItem) i.next());
        }
        popupMenu.show(this.fPanel, e.getX(), e.getY());
    }

    /**
     * Relies on the model being sorted by line, as doMLint does. With message starts 10, 40 and 70
     * and the caret at 50 it goes to 70; with the caret at 80 nothing lies ahead, so it wraps to
     * the first message (10).
     */
    private void goForward() {
        try {
            int currentPosition = fSyntaxPane.getCaretPosition();
            boolean foundMessage = false;

            for(int i = 0; i < fModel.getMessageCount(); i++) {
                MLint.Message message = fModel.getMLintMessageAt(i);

                if (MLintUtils.getStartPosition(fSyntaxPane, message) > currentPosition) {
                    goToMessage(message);
                    foundMessage = true;
                    break;
                }
            }

            //Did we make it past the current position?
            if(!foundMessage && fModel.getMessageCount() > 0) {
                goToMessage(fModel.getMLintMessageAt(0));
            }
        } catch (BadLocationException ex) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Remembers the last message starting before the caret and stops at the first that does not.
     * With starts 10, 40 and 70: caret 50 goes to 40; caret 5 has no earlier message and wraps to
     * the last (70); caret 80 ends the loop without a break and also lands on the last.
     */
    private void goBackward() {
        try {
            int currentPosition = fSyntaxPane.getCaretPosition();
            boolean foundMessage = false;
            MLint.Message prevMessage = null;

            for(int i = 0; i < fModel.getMessageCount(); i++) {
                MLint.Message message = fModel.getMLintMessageAt(i);

                if (MLintUtils.getStartPosition(fSyntaxPane, message) < currentPosition) {
                    prevMessage = message;
                } else {
                    if (prevMessage != null) {
                        goToMessage(prevMessage);
                        foundMessage = true;
                    }
                    break;
                }
            }

            //Did we make it back past the current position?
            if (!foundMessage && fModel.getMessageCount() > 0) {
                goToMessage(fModel.getMLintMessageAt(fModel.getMessageCount() - 1));
            }
        } catch (BadLocationException ex) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Moves the caret to the start position of the given message
     * and centers it.  <code>message</code> cannot be null.
     */
    private void goToMessage(MLint.Message message) {
        try {
            // Focus is requested first so the pane shows the caret and selection.
            fSyntaxPane.requestFocus();
            
            int pos = MLintUtils.getStartPosition(fSyntaxPane, message);
            fSyntaxPane.selectAndCenter(pos, pos);
        } catch (Exception e) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a coloring that draws a wavy underline in the given color.
     */
    private static Coloring initWavyUnderline(Color color) {
        return new Coloring(null, Font.PLAIN, null, null, null, null, color);
    }

    /** This function actually talks to MLint. */
    private void doMLint() {
        // Runs only on the MLint thread; the model and panel are touched only through invokeLater
        // below.
        assert MLint.nativeLibraryExists() : "MLint native library wasn't loaded";

        try {
            // The whole document is linted each time, not just the edited region.
            String input = fSyntaxPane.getDocument().getText(0, fSyntaxPane.getDocument().getLength());
            // An empty document clears the model instead of calling MLint.
            if (input.length() > 0) {
                MLintConfiguration config = fConfiguration == null ? MLintPrefsUtils.getActiveConfiguration() : fConfiguration;
                final List messages = MLint.getMessages(input, getFilename(fSyntaxPane.getDocument()), config);
                for(Iterator i = messages.iterator(); i.hasNext(); ) {
                    MLint.Message message = (MLint.Message)i.next();
                    try {
                        // A failed position adjustment is logged only in debug mode; the message
                        // is still kept with its original position.
                        modifyMessage(message);
                    } catch (Exception ex) {
                        if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                            ex.printStackTrace();
                        }
                    }
                }
                // Sorting comes after modifyMessage because it can change line numbers;
                // Collections.sort is stable, so messages on the same line keep MLint's order.
                Collections.sort(messages, LINE_NUMBER_COMPARATOR);
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // A copy of the list is handed to the model, and the panel becomes valid
                        // again.
                        fModel.update(new ArrayList(messages), fSyntaxPane.getNumLines());
                        fPanel.setPanelValid(true);
                    }
                });
                
            } else {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        fModel.update(Collections.EMPTY_LIST, fSyntaxPane.getNumLines());
                        fPanel.setPanelValid(true);
                    }
                });
            }
            
        } catch (Exception ex) {
            // After a failure the model keeps its old messages and the panel stays marked invalid.
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ex.printStackTrace();
            }
        }
    }
    
    static String getFilename(Document doc) {
        // Only PrintableDocument supplies a filename; for other documents MLint receives null.
        return doc instanceof PrintableDocument ? ((PrintableDocument) doc).getFilename() : null;
    }

    /**
     * Sorts messages based on their line index.
     */
    private static final Comparator LINE_NUMBER_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            com.mathworks.widgets.text.mcode.MLint.Message m1 = (com.mathworks.widgets.text.mcode.MLint.Message) o1;
            com.mathworks.widgets.text.mcode.MLint.Message m2 = (com.mathworks.widgets.text.mcode.MLint.Message) o2;

            // Ascending by line, with equal lines comparing as 0; comparing instead of subtracting
            // avoids int overflow.
            return m1.getLineNumber() < m2.getLineNumber() ? -1 : (m1.getLineNumber() > m2.getLineNumber() ? 1 : 0);
        }
    };

    //Sometimes the position returned by mlint does not represent exactly where the red squiggly should be located
    //We try to fix this in this function by looking at the characters themselves to determine exactly where
    //the red squiggly should be placed
    private void modifyMessage(MLint.Message message) throws BadLocationException {
        // Handles three cases of MLint columns. A zero start column snaps to the last non-white
        // character of the document. A start column past the end column snaps to the last
        // non-white character before the end position when that position holds whitespace, and
        // otherwise collapses both columns to the larger one. Equal columns whose start position
        // holds a newline snap back to the last non-white character at or before the end position.
        BaseDocument doc = (BaseDocument)fSyntaxPane.getDocument();

        //Sometimes the column number is zero for some reason - we position the red squiggly appropriately
        if (message.getStartColumn() == 0) {
            setToLastNonWhite(message, doc.getLength() - 1);

        //REVISIT: Do we want to only do this for certain message types?
        //Sometimes mlint thinks that an error lies in the whitespace before the enclosing line
        //Fix it by putting the message directly after the last non-whitespace char
        } else if (message.getStartColumn() > message.getEndColumn()) {
            int end = MLintUtils.getEndPosition(fSyntaxPane, message);
            char[] charAt = doc.getChars(end, 1);
            if (Character.isWhitespace(charAt[0])) {
                setToLastNonWhite(message, end);
            } else {
                // For example, start column 12 with end column 7 on a non-white character sets
                // both columns to 12.
                int col = Math.max(message.getStartColumn(), message.getEndColumn());
                message.setStartColumn(col);
                message.setEndColumn(col);
            }
            
        //REVISIT: Do we want to only do this for certain message types?
        //Fix mlint's position being the newline after the message
        } else if (message.getStartColumn() == message.getEndColumn()) {
            int start = MLintUtils.getStartPosition(fSyntaxPane, message);
            char[] charAt = doc.getChars(start, 1);
            if (charAt[0] == '\n') {
                int end = MLintUtils.getEndPosition(fSyntaxPane, message);
                setToLastNonWhite(message, end);
            }
        }
    }
    
    private void setToLastNonWhite(MLint.Message message, int end) throws BadLocationException {
        BaseDocument doc = (BaseDocument)fSyntaxPane.getDocument();
        int lastNonWhiteRow = Utilities.getRowLastNonWhite(doc, Utilities.getFirstNonWhiteRow(doc, end, false));
        message.setLineNumber(Utilities.getLineOffset(doc, lastNonWhiteRow) + 1);
        
        int startOfLine = Utilities.getRowStart(doc, lastNonWhiteRow);
        int col = lastNonWhiteRow - startOfLine + 1;
        message.setStartColumn(col);
        message.setEndColumn(col);
    }

    /** This is the thread that actually talks to MLint. */
    private class MLintRunnable implements Runnable {

        /**
         * The flag is checked before waiting, so a request made while doMLint was running causes
         * another run at once. An interrupt counts as a request, and clearing the flag inside the
         * lock merges any number of pending requests into one run.
         */
        public void run() {
            //Since this is a thread, we run until the decorator is disabled
            while (fEnabled) {
                //Sleep until someone tells you that MLint should be run...
                synchronized (fLock) {
                    try {
                        if (!fLintRequested) {
                            fLock.wait();
                        }
                    } catch (InterruptedException e) {
                        //We're awake - fall through and run
                    }
                    fLintRequested = false;
                }
                if (fEnabled) {
                    doMLint();
                }
            }
        }
    }

    /**
     * Adapts MLint messages to the panel: each bar text shows the line number and message, the
     * priority is the message severity, and every entry reports TRANSIENT_LAYER.
     */
    private static class MLintMessageModel extends AbstractMessageModel {

        private MLint.Message getMLintMessageAt(int i) {
            return (MLint.Message)getMessageAt(i);
        }

        public String getTextAt(int i) {
            String mlintMessage = getMLintMessageAt(i).getMessage();
            String msg = MessageFormat.format(sRes.getString("mlint.barMessage"), String.valueOf(getLineNumberAt(i)), mlintMessage);
            return msg;
        }

        public int getLineNumberAt(int i) {
            return getMLintMessageAt(i).getLineNumber();
        }

        public int getPriorityAt(int i) {
            return getMLintMessageAt(i).getSeverity();
        }

        public Priority getModelPriority(int i) {
            return Priority.TRANSIENT_LAYER;
        }
    }

    /**
     * The MessagePanelPainter for the MLint messages.
     */
    private static class MLintMessagePainter implements MessagePanelPainter {

        /**
         * Gradient from light red to MLintUtils.ERROR_COLOR over the first 15 pixels, used for the
         * summary square when any error is present.
         */
        private static final Paint HIGH_SEVERITY_PAINT = new GradientPaint(0, 0, new Color(255, 128, 128), 15, 15, MLintUtils.ERROR_COLOR);

        public Paint getPaintForMessage(Object message) {
            return MLintUtils.getColorForSeverity(((MLint.Message) message).getSeverity());
        }

        /**
         * Gives no-messages paint for an empty model, the normal messages paint otherwise, and the
         * error gradient once any message is an error. The cast requires the panel's model to be
         * MLintMessageModel.
         */
        public Paint getPaintForSummary(MessageModel model) {
            Paint paint;

            if (model.getMessageCount() == 0) {
                paint = DefaultMessagePanelPainter.NO_MESSAGES_PAINT;
            } else {
                paint = DefaultMessagePanelPainter.MESSAGES_PAINT;

                MLintMessageModel mlintModel = (MLintMessageModel) model;
                for (int i = 0; i < mlintModel.getMessageCount(); i++) {
                    if (MLintUtils.isError(mlintModel.getMLintMessageAt(i))) {
                        paint = HIGH_SEVERITY_PAINT;
                        break;
                    }
                }
            }

            return paint;
        }
    }

    /**
     * Draw layer that applies its coloring to the MLint marks.
     */
    private static class MLintLayer extends DrawLayer.AbstractLayer {
        
        private Coloring fColoring;
        
        /**
         * The coloring can be replaced later through setColoring, which the preference listeners
         * use to recolor without re-creating the layer.
         */
        MLintLayer(String name, Coloring coloring) {
            super(name);
            this.fColoring = coloring;
        }
        
        public void setColoring(Coloring coloring) {
            this.fColoring = coloring;
        }

        public void updateContext(DrawContext ctx) {
            fColoring.apply(ctx);
        }

        public boolean isActive(DrawContext ctx, MarkFactory.DrawMark mark) {
            // Draws only at draw marks whose activate flag is set; a null mark is never active.
            return mark != null && mark.getActivateLayer();
        }
    }
}
