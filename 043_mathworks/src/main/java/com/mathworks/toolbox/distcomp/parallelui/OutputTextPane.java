/*
 * Shows an output document in a text pane that uses its own paragraph view. Each paragraph gets a
 * background band, a vertical rule and a left gutter tag holding a source number or a prompt.
 * Command paragraphs, marked by source attribute 0, shrink to a thin strip while command text is
 * hidden. The pane scrolls to the bottom-left whenever an output document changes, turns hyperlink
 * runs into clickable spots, pops up the full command when the pointer passes over a hidden
 * command strip, and copies selections without hidden commands. Static state is shared by all
 * panes: setLongestPrompt sets the gutter width, and the paragraph view records the computed inset
 * in sTextLeftInset, which the command popup later reads for its own layout.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.jidesoft.swing.StyledLabel;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractCopyAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Contributes Copy and Select All to the shared action set and returns itself from both
 * getComponent and getActionFocusComponent.
 */
class OutputTextPane extends MJTextPane implements Actions.Contributor, OutputComponent {

    /**
     * Owner window, revalidated on every document event.
     */
    private OutputWindow    fOutputWindow;
    /**
     * Alternate band color and the background it was derived from; a null reference means the
     * color was set explicitly and is kept whatever the background becomes.
     */
    private Color           fAltBackground,   fAltReference;
    /**
     * Command row color and the selection color it was derived from, with the same null-reference
     * rule as the alternate color.
     */
    private Color           fCommandBackground,   fCommandReference;
    private boolean         fShowCommandText = true;
    /**
     * Created lazily in setDocument and moved from document to document, so at most one document
     * notifies this pane.
     */
    private DocumentListener fDocumentListener;
    /**
     * Tag returned by the highlighter for a command highlighted while command text is shown; null
     * when there is none.
     */
    private Object          fCommandHighlight;
    /**
     * Start offset of a hidden command strip that OutputView.paint fills with the selection color,
     * or -1 when none is highlighted.
     */
    private int             fHighlightStart = -1;
    private Timer           fHighlightTimer;
    private MJAbstractAction fCopyAction = new CopyAction();
    /**
     * Created on the first scrollToBottomLeft and reused, so that repeated requests share its
     * pending flag.
     */
    private BottomLeftScroller fBottomLeftScroller;

    /**
     * Characters of the longest prompt; their rendered width sets the gutter width for every pane,
     * and an empty array leaves only the fixed gaps.
     */
    private static char[]   sLongPromptChars = new char[0];
    private static int      sTextLeftInset; // Allow prompt offset to be shared by CommandViewer

    /**
     * Affects every pane, because the gutter width is computed from this static array whenever a
     * view measures its left inset.
     */
    static void setLongestPrompt(String prompt) {
        sLongPromptChars = prompt.toCharArray();
    }

    OutputTextPane(OutputWindow owner, Actions actions) {

        fOutputWindow = owner;
        // All panes share one editor kit, whose view factory builds an OutputView for each
        // paragraph element.
        setEditorKit(OutputEditorKit.getInstance());
        // The listener rejects every drag and drop, so nothing can be dropped into the pane.
        new DropTarget(this, new DropListener());
        setCaretColor(getDisabledTextColor());
        Caret caret = getCaret();
        caret.setBlinkRate(0); // Turn off caret blinking
        // With NEVER_UPDATE the caret does not move when text is inserted, so new output does not
        // drag the view; BottomLeftScroller handles scrolling instead.
        if (caret instanceof DefaultCaret) {
            ((DefaultCaret) caret).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        }
        // A null cursor makes the pane show its parent's cursor until HyperLinkListener switches
        // to a hand over a link.
        setCursor(null);
        setWrapping(false);

        // Listen for hypertext links.
        HyperLinkListener hyperListener = new HyperLinkListener();
        addMouseListener(hyperListener);
        addMouseMotionListener(hyperListener);

        // Listen for command lines partially hidden
        CommandTipListener tipListener = new CommandTipListener();
        addMouseListener(tipListener);
        addMouseMotionListener(tipListener);

        // Enable copying only while there is a selection.
        addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent event) {
                // Dot and mark differ exactly when some text is selected.
                fCopyAction.setEnabled(event.getDot() != event.getMark());
            }
        });
        // One-shot five-second timer; showCorrespondingOutput restarts it each time, so a
        // highlight disappears five seconds after the latest request.
        fHighlightTimer = new Timer(5 * 1000, new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                removeCommandHighlight();
            }
        });
        fHighlightTimer.setRepeats(false);

        // Register menu contributions.
        actions.registerContribution(Actions.Type.COPY, this);
        actions.registerContribution(Actions.Type.SELECT_ALL, this);

        final ActionMap actionMap = getActionMap();
        // Replace "move word left" with one that only acts on a non-empty document.
        final Action prevWordAction = actionMap.get("caret-previous-word");
        actionMap.put("caret-previous-word", new MJAbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                if (getDocument().getLength() > 0) {
                    prevWordAction.actionPerformed(actionEvent);
                }
            }
        });

        // Replace "copy" action with one that skips hidden command lines.
        actionMap.put("copy-to-clipboard", fCopyAction);
    }

    /**
     * Detaches the listener before super.setDocument and reattaches it afterwards, so an old
     * document never keeps notifying this pane; documents that are not output documents get no
     * listener and therefore no automatic scrolling.
     */
    public void setDocument(Document document) {
        // Disconnect document listener from previous document (if any).
        Document oldDoc = getDocument();
        if (oldDoc != null && fDocumentListener != null) {
            oldDoc.removeDocumentListener(fDocumentListener);
        }

        // Create the document listener if needed.
        if (fDocumentListener == null) {
            fDocumentListener = new LocalDocumentListener();
        }
        
        // Associate the new document.
        super.setDocument(document);

        // Listen for document changes, but only if the document is an OutputDocument.
        if (document instanceof OutputCollection.OutputDocument) {
            document.addDocumentListener(fDocumentListener);
        }

        // Ensure that left and bottom anchors are shown.
        scrollToBottomLeft();
    }

    /**
     * Copy returns the single shared action, Select All and Clear get a fresh action on each call,
     * and any other type yields null.
     */
    public Action getAction(Actions.Type type) {
        switch (type) {
            case COPY:
                return fCopyAction;
            case SELECT_ALL:
                return new SelectAllAction();
            case CLEAR_OUTPUT:
                return new ClearAction();
            default:
                return null;
        }
    }

    public Component getActionFocusComponent() {
        return this;
    }

    /**
     * Also writes the color into the document's "default" style so text inserted later with that
     * style matches; this is skipped while no styled document is set.
     */
    public void setForeground(Color color) {
        super.setForeground(color);

        // Ensure that the basic text attributes are updated so that text
        // insertion uses the same color.
        StyledDocument document = getStyledDocument();
        if (document != null) {
            StyleConstants.setForeground(document.getStyle("default"), color);
        }
    }

    /**
     * Passing null makes the next getAltBackground call derive the color from the current
     * background.
     */
    void setAltBackground(Color altBackground) {
        fAltBackground = altBackground;
        fAltReference = null;
    }

    /**
     * An explicitly set color is returned as it is. A derived color is reused only while the
     * background equals the one it came from; otherwise it is re-derived by moving HSB brightness
     * 0.1 toward the middle, so a white background (brightness 1.0) gives 0.9 and a black one
     * (0.0) gives 0.1.
     */
    Color getAltBackground() {
        if (fAltBackground != null && (fAltReference == null ||
                fAltReference.equals(getBackground()))) {
            return fAltBackground;
        } else {
            // Choose the alternate color based on the normal background.
            fAltReference = getBackground();
            float[] hsv = Color.RGBtoHSB(fAltReference.getRed(),
                                         fAltReference.getGreen(),
                                         fAltReference.getBlue(),
                                         null);
            // Dark backgrounds are lightened and light ones darkened, so the band contrasts with
            // the background either way.
            if (hsv[2] < 0.5f) {
                hsv[2] += 0.1f;
            } else {
                hsv[2] -= 0.1f;
            }
            fAltBackground = Color.getHSBColor(hsv[0], hsv[1], hsv[2]);
            return fAltBackground;
        }
    }

    void setCommandBackground(Color commandBackground) {
        fCommandBackground = commandBackground;
        fCommandReference = null;
    }

    /**
     * Uses the same caching as getAltBackground, keyed on the selection color. The derived color
     * keeps the selection hue: on a dark background its brightness becomes 0.15; otherwise
     * saturation is capped at 0.2 and brightness set to 0.85, so a selection with saturation 0.6
     * becomes a pale tint with saturation 0.2.
     */
    Color getCommandBackground() {
        if (fCommandBackground != null && (fCommandReference == null ||
                fCommandReference.equals(getSelectionColor()))) {
            return fCommandBackground;
        } else {
            // Choose the command color based on the normal selection color.
            fCommandReference = getSelectionColor();
            float[] hsv = Color.RGBtoHSB(fCommandReference.getRed(),
                                         fCommandReference.getGreen(),
                                         fCommandReference.getBlue(),
                                         null);
            if (ColorUtils.isDark(getBackground())) {
                // Dark background, so we want a very dark gray for command line
                hsv[2] = 0.15f;
            } else {
                // Choose a paler color
                if (hsv[1] > 0.2f) {
                    hsv[1] = 0.2f;
                }
                hsv[2] = 0.85f;
            }
            fCommandBackground = Color.getHSBColor(hsv[0], hsv[1], hsv[2]);
            return fCommandBackground;
        }
    }

    /**
     * Toggling re-views the document and keeps the view anchored. If it was at the bottom, it
     * stays at the bottom. Otherwise the text that was at the top of the visible area is scrolled
     * back to the top, keeping the old horizontal position.
     */
    public void setShowCommandText(boolean show) {
        if (fShowCommandText != show) {
            fShowCommandText = show;
            // The bottom state and the model offset are both captured before the refresh, because
            // paragraph heights change afterwards and the old pixel position would then point at
            // different text.
            boolean showingAtBottom = isAtBottom();
            Point location = getVisibleRect().getLocation();
            int offset = viewToModel(location); // Before possible document refresh

            // Ensure the document is re-viewed.
            Document document = getDocument();
            if (document instanceof OutputCollection.OutputDocument) {
                ((OutputCollection.OutputDocument) document).refresh();
            }

            if (showingAtBottom) {
                scrollToBottomImmediately();
            } else if (getParent() instanceof JViewport) {
                try {
                    JViewport port = (JViewport) getParent();
                    Rectangle vr = modelToView(offset);
                    if (vr != null) {
                        Point newLoc = vr.getLocation();
                        newLoc.x = location.x;
                        port.setViewPosition(newLoc);
                    }
                } catch (BadLocationException eat) { // Should never happen
                }
            }
        }
    }

    public boolean isShowingCommandText() {
        return fShowCommandText;
    }

    /**
     * Clears any earlier highlight, scrolls the record's paragraph into view and marks it for five
     * seconds. A command above the view is moved to the top; one below the middle is centred,
     * clamped at 0; one in the upper half causes no scroll. Example: view y 100, height 400,
     * command at y 450: since 450 > 300, the new y is 250. The new position always has x 0.
     */
    public void showCorrespondingOutput(OutputCollection.CommandRecord record) {
        removeCommandHighlight();

        Document document = getDocument();
        if (document instanceof OutputCollection.OutputDocument) {
            Element element = ((OutputCollection.OutputDocument) document).getElement(record);
            if (element != null) {
                try {
                    Point cmdLoc = modelToView(element.getStartOffset()).getLocation();

                    // Scroll command to correct place in view
                    if (getParent() instanceof JViewport) {
                        JViewport port = (JViewport) getParent();

                        Rectangle vr = port.getViewRect();
                        Point pt = new Point();
                        if (cmdLoc.y < vr.y) {
                            // Scroll up so the command is at the top
                            pt.y = cmdLoc.y;
                            port.setViewPosition(pt);
                        } else if (cmdLoc.y > vr.y + vr.height / 2) {
                            // Place command in middle of view.
                            pt.y = cmdLoc.y - vr.height / 2;
                            if (pt.y < 0) {
                                pt.y = 0;
                            }
                            port.setViewPosition(pt);
                        }
                    }

                    // DefaultHighlightPainter given a null color paints with the pane's selection
                    // color. A hidden command is too short for a text highlight, so its offset is
                    // recorded and the full-width strip repainted instead; OutputView.paint then
                    // fills it with the selection color.
                    if (fShowCommandText) {
                        Highlighter.HighlightPainter painter =
                                new DefaultHighlighter.DefaultHighlightPainter(null);
                        fCommandHighlight = getHighlighter().addHighlight(element.getStartOffset(),
                                element.getEndOffset(), painter);
                    } else {
                        fHighlightStart = element.getStartOffset();
                        Rectangle selectedLoc = modelToView(fHighlightStart);
                        selectedLoc.x = 0;
                        selectedLoc.width = getWidth();
                        repaint(selectedLoc);
                    }

                    fHighlightTimer.restart();
                } catch (BadLocationException bl) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Only output documents are cleared; any other document is left as it is.
     */
    public void clear() {
        Document document = getDocument();
        if (document instanceof OutputCollection.OutputDocument) {
            ((OutputCollection.OutputDocument) document).clear();
        }
    }

    /**
     * Each call adds another listener, which receives key events typed into the pane.
     */
    public void setKeyRedirector(KeyListener listener) {
        addKeyListener(listener);
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Scrolls at once, and BottomLeftScroller repeats the scroll after pending events, since
     * layouts triggered by the same change can alter the scroll range.
     */
    void scrollToBottomLeft() {
        if (fBottomLeftScroller == null) {
            fBottomLeftScroller = new BottomLeftScroller();
        }
        fBottomLeftScroller.post();
    }

    /**
     * While a deferred run is pending, post only scrolls immediately and queues nothing more, so a
     * burst of insertions queues a single deferred run.
     */
    private class BottomLeftScroller implements Runnable {

        boolean iIsPending;
        /**
         * Event-queue passes left before the deferred scroll; post sets it to 1, so run scrolls on
         * its first pass.
         */
        int iDeferCount;

        void post() {
            scrollToLeftImmediately();
            scrollToBottomImmediately();

            if (!iIsPending) {
                iIsPending = true;
                iDeferCount = 1;
                EventQueue.invokeLater(this); // Run again to override any in-between layouts
            }
        }

        public void run() {
            // Re-queues itself while passes remain, then scrolls and clears the pending flag so
            // the next post schedules a new deferred run.
            iDeferCount--;
            if (iDeferCount > 0) {
                EventQueue.invokeLater(this);
            } else {
                scrollToLeftImmediately();
                scrollToBottomImmediately();
                iIsPending = false;
            }
        }
    }

    /**
     * Expects the viewport to sit inside a JScrollPane, as the cast assumes. Maximum minus extent
     * is the largest value the bar accepts: maximum 1000 with extent 300 gives 700, which puts the
     * last line at the bottom.
     */
    private void scrollToBottomImmediately() {
        if (getParent() instanceof JViewport) {
            JScrollPane spane = (JScrollPane) getParent().getParent();
            JScrollBar bar = spane.getVerticalScrollBar();
            if (bar != null) {
                bar.setValue(bar.getMaximum() - bar.getModel().getExtent());
            }
        }
    }

    private void scrollToLeftImmediately() {
        if (getParent() instanceof JViewport) {
            JScrollPane spane = (JScrollPane) getParent().getParent();
            JScrollBar bar = spane.getHorizontalScrollBar();
            if (bar != null) {
                bar.setValue(bar.getMinimum());
            }
        }
    }

    /**
     * True only at exactly the largest scroll value; false when the pane is not in a viewport or
     * has no vertical bar.
     */
    private boolean isAtBottom() {
        boolean atBottom = false;

        if (getParent() instanceof JViewport) {
            JScrollPane spane = (JScrollPane) getParent().getParent();
            JScrollBar bar = spane.getVerticalScrollBar();
            if (bar != null) {
                atBottom = bar.getValue() == bar.getMaximum() - bar.getModel().getExtent();
            }
        }

        return atBottom;
    }

    /**
     * Measures the gutter with this pane's graphics font through OutputView.getLeftInset, which
     * also updates sTextLeftInset; the context is disposed because getGraphics creates a new one.
     */
    int getLeftInset() {
        Graphics graphics = getGraphics();
        int leftInset = OutputView.getLeftInset(graphics);
        graphics.dispose();

        return leftInset;
    }

    /**
     * Undoes both kinds of highlight and stops the timer, so a pending timeout cannot fire after
     * an early removal.
     */
    private void removeCommandHighlight() {
        if (fCommandHighlight != null) {
            getHighlighter().removeHighlight(fCommandHighlight);
            fCommandHighlight = null;
        }
        if (fHighlightStart != -1) {
            try {
                Rectangle selectedLoc = modelToView(fHighlightStart);
                selectedLoc.x = 0;
                selectedLoc.width = getWidth();
                // Reset before the repaint is requested, so the strip is repainted in the normal
                // command color.
                fHighlightStart = -1;
                repaint(selectedLoc);
            } catch (BadLocationException ignore) {
                // Ignore
            }
        }
        if (fHighlightTimer.isRunning()) {
            fHighlightTimer.stop();
        }
    }

    /**
     * Differs from StyledEditorKit only in its view factory; getInstance creates one instance
     * lazily, and every pane shares it.
     */
    private static class OutputEditorKit extends StyledEditorKit {

        private final ViewFactory fOutputViewFactory = new OutputViewFactory();

        private static OutputEditorKit sInstance;

        static OutputEditorKit getInstance() {
            if (sInstance == null) {
                sInstance = new OutputEditorKit();
            }
            return sInstance;
        }

        public ViewFactory getViewFactory() {
            return fOutputViewFactory;
        }
    }

    /**
     * Builds an OutputView for elements named "paragraph", the name styled documents give
     * paragraph elements; all other elements get views from a plain StyledEditorKit factory.
     */
    private static class OutputViewFactory implements ViewFactory {

        private final ViewFactory fDefaultFactory = new StyledEditorKit().getViewFactory();

        public View create(Element element) {
            if ("paragraph".equals(element.getName())) {
                return new OutputView(element);
            } else {
                return fDefaultFactory.create(element);
            }
        }
    }

    /**
     * Reads three paragraph attributes: a toggle for the alternate band, a source number and
     * prompt text. Source 0 marks a command line; Integer.MAX_VALUE marks a metadata paragraph,
     * which is laid out but not painted; a positive value is a source whose number may appear in
     * the gutter.
     */
    private static class OutputView extends ParagraphView {
        private Boolean iUseAltBackground;
        private Integer iSource;
        private String  iPrompt;

        /**
         * Pixel height of a command paragraph while command text is hidden.
         */
        private static final int HIDDEN_COMMAND_HEIGHT = 3;

        public OutputView(Element element) {
            super(element);
        }

        /**
         * Missing attributes, or a null attribute set, leave the fields null, and every check
         * treats null as an ordinary output paragraph.
         */
        protected void setPropertiesFromAttributes() {
            super.setPropertiesFromAttributes();
            AttributeSet atts = getAttributes();
            iUseAltBackground = atts == null ? null : (Boolean) atts.getAttribute("Toggle Attribute");
            iSource = atts == null ? null : (Integer) atts.getAttribute("Source Attribute");
            iPrompt = atts == null ? null : (String) atts.getAttribute("Prompt Attribute");
        }

        /**
         * Replaces ParagraphView's inset so that text starts past the gutter; returns 0 when no
         * graphics context is available.
         */
        protected short getLeftInset() {
            short leftInset = 0;

            Graphics graphics = getGraphics();
            if (graphics != null) {
                leftInset = (short) getLeftInset(graphics);
                graphics.dispose();
            }

            return leftInset;
        }

        /**
         * Gutter width is TOTAL_GAP (9) plus the rendered width of the longest prompt plus 1, so a
         * 20-pixel prompt gives 30. The result is also stored in sTextLeftInset for CommandViewer,
         * so the last value measured by any view wins.
         */
        static int getLeftInset(Graphics graphics) {
            FontMetrics metric = graphics.getFontMetrics();
            int width = metric.charsWidth(sLongPromptChars, 0, sLongPromptChars.length);

            int leftInset = TOTAL_GAP + width + 1;
            sTextLeftInset = leftInset;

            return (short) leftInset;
        }

        /**
         * Views outside an OutputTextPane always show command text.
         */
        private boolean showCommandText() {
            Container parent = getContainer();
            return !(parent instanceof OutputTextPane) || ((OutputTextPane) parent).fShowCommandText;
        }

        /**
         * A hidden command reports HIDDEN_COMMAND_HEIGHT on the Y axis for its minimum, preferred
         * and maximum spans alike, so layout gives it exactly that height; the X axis is
         * unchanged.
         */
        public float getMinimumSpan(int axis) {
            if (!showCommandText() && axis == View.Y_AXIS && iSource != null && iSource == 0) {
                return HIDDEN_COMMAND_HEIGHT;
            }
            return super.getMinimumSpan(axis);
        }

        /**
         * Same rule as getMinimumSpan, so the preferred height matches the fixed strip height.
         */
        public float getPreferredSpan(int axis) {
            if (!showCommandText() && axis == View.Y_AXIS && iSource != null && iSource == 0) {
                return HIDDEN_COMMAND_HEIGHT;
            }
            return super.getPreferredSpan(axis);
        }

        /**
         * Same rule again, so the maximum cannot let layout stretch a hidden command.
         */
        public float getMaximumSpan(int axis) {
            if (!showCommandText() && axis == View.Y_AXIS && iSource != null && iSource == 0) {
                return HIDDEN_COMMAND_HEIGHT;
            }
            return super.getMaximumSpan(axis);
        }

        public void paint(Graphics graphics, Shape allocation) {

            // Don't show metadata paragraphs
            if (iSource != null && iSource == Integer.MAX_VALUE) {
                return;
            }

            Rectangle bounds = new Rectangle(allocation.getBounds());
            short leftInset = getLeftInset();

            if (getContainer() instanceof OutputTextPane) {
                OutputTextPane pane = (OutputTextPane) getContainer();

                // Fill background.
                Color backColor;
                Color lineColor;

                // Command rows use the selection color when they are the highlighted hidden
                // command and the command color otherwise. Alternate rows use the alternate color
                // with a plain rule, and other rows a plain background with an alternate-colored
                // rule, so the rule stands out on every row.
                if (iSource != null && iSource == 0) {
                    backColor = getStartOffset() == pane.fHighlightStart ? pane.getSelectionColor() :
                            pane.getCommandBackground();
                    lineColor = pane.getBackground();
                } else if (iUseAltBackground != null && iUseAltBackground) {
                    backColor = pane.getAltBackground();
                    lineColor = pane.getBackground();
                } else {
                    backColor = pane.getBackground();
                    lineColor = pane.getAltBackground();
                }
                graphics.setColor(backColor);
                graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

                // A colored line to right of prompt.
                graphics.setColor(lineColor);
                // The rule sits EDGE_TAG_GAP + 1 pixels left of the inset; with an inset of 30 it
                // is 26 pixels right of the paragraph's left edge.
                int x = bounds.x + leftInset - EDGE_TAG_GAP - 1;
                graphics.drawLine(x, bounds.y, x, bounds.y + bounds.height);
            }

            // Draw source or ID number
            graphics.setColor(getContainer().getForeground());
            // Defaults to one source, so source numbers are not drawn for documents that are not
            // output documents.
            int nSourcesInUse = 1;
            Document doc = getDocument();
            if (doc instanceof OutputCollection.OutputDocument) {
                nSourcesInUse = ((OutputCollection.OutputDocument) doc).getSources().size();
            }
            if (iSource != null) {
                // A source number is drawn only when more than one source is in use, and a
                // command's prompt only while command text is shown. The tag is right-aligned to
                // end EDGE_TAG_GAP + TAG_LINE_GAP + 1 pixels left of the inset: inset 30 with a
                // 12-pixel tag starts at 11, ending at 23, left of the rule at 26.
                if (iSource > 0 && nSourcesInUse > 1 || iSource == 0 && showCommandText()) {
                    FontMetrics metric = graphics.getFontMetrics();
                    String idText = iSource == 0 ? iPrompt : iSource.toString();
                    char[] data = idText.toCharArray();
                    int width = metric.charsWidth(data, 0, data.length);
                    graphics.drawString(idText, bounds.x + leftInset - EDGE_TAG_GAP -
                            TAG_LINE_GAP - width - 1, bounds.y + metric.getAscent());
                }
            }

            // A hidden command draws no text, leaving just its colored strip.
            if (showCommandText() || iSource == null || iSource != 0) {
                // Do the default rendering of the text.
                super.paint(graphics, allocation);
            }
        }
    }

    /**
     * Insertions and removals revalidate the window and scroll to the bottom-left; attribute-only
     * changes just revalidate.
     */
    private class LocalDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent event) {
            fOutputWindow.revalidate();
            scrollToBottomLeft();
        }

        public void removeUpdate(DocumentEvent event) {
            fOutputWindow.revalidate();
            scrollToBottomLeft();
        }

        public void changedUpdate(DocumentEvent event) {
            fOutputWindow.revalidate();
        }
    }

    /**
     * Tracks the link under the pointer, shows a hand cursor over links and follows the current
     * link on a press of any button.
     */
    private class HyperLinkListener extends MouseInputAdapter {

        OutputHyperLink iOverLink;

        public void mouseMoved(MouseEvent event) {

            OutputCollection.OutputDocument doc = getDocument() instanceof OutputCollection.OutputDocument ?
                    (OutputCollection.OutputDocument) getDocument() : null;

            if (doc != null) {
                int offset = viewToModel(event.getPoint());
                // Offset 0 is treated as never lying inside a link.
                if (offset == 0) {
                    setOverLink(null);
                } else {
                    AttributeSet attributes = doc.getCharacterElement(offset).getAttributes();
                    OutputHyperLink hyperLink =
                            (OutputHyperLink) attributes.getAttribute(HyperLinkScanner.HYPER_LINK_ATTRIBUTE);
                    if (hyperLink != iOverLink) {
                        setOverLink(hyperLink);
                    }
                }
            }
        }

        public void mouseExited(MouseEvent event) {
            setOverLink(null);
        }

        public void mousePressed(MouseEvent event) {
            if (iOverLink != null) {
                iOverLink.follow();
            }
        }

        /**
         * The cursor changes only when the pointer enters a link from no link or leaves all links,
         * so moving directly from one link to another keeps the hand.
         */
        private void setOverLink(OutputHyperLink hyperLink) {
            if (hyperLink != iOverLink) {
                if (hyperLink == null) {
                    // Use the default cursor.
                    setCursor(null);
                } else if (iOverLink == null) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
                iOverLink = hyperLink;
            }
        }
    }

    /**
     * Active only while command text is hidden. When the command string under the pointer changes,
     * including to or from null, the old popup is hidden and, if there is a command, a new one
     * opens; moving within the same strip keeps one popup.
     */
    private class CommandTipListener extends MouseInputAdapter {
        MPopup          iTipPopup;
        String          iCommand;
        CommandViewer   iCommandViewer;

        public void mouseMoved(MouseEvent event) {

            OutputCollection.OutputDocument doc = getDocument() instanceof OutputCollection.OutputDocument ?
                    (OutputCollection.OutputDocument) getDocument() : null;

            if (!fShowCommandText && doc != null) {
                String command = null;
                Element element = null;

                int offset = viewToModel(event.getPoint());
                if (offset != 0) {
                    element = doc.getParagraphElement(offset);
                    command = doc.getCommandString(element);
                }
                if ((iCommand == null && command != null) || (iCommand != null && !iCommand.equals(command))) {
                    hideTip();
                    if (command != null) {
                        if (iCommandViewer == null) {
                            iCommandViewer = new CommandViewer();
                        }
                        iCommandViewer.set(doc, element);
                        iCommand = command;
                        // Places the popup so its bottom lines up with the pointer at the pane's
                        // left edge, then converts the point to screen coordinates before creating
                        // the popup.
                        Point loc = new Point(0, event.getY() - iCommandViewer.getPreferredSize().height);
                        SwingUtilities.convertPointToScreen(loc, OutputTextPane.this);
                        iTipPopup = MPopup.getPopup(OutputTextPane.this, iCommandViewer, loc.x, loc.y);
                        iTipPopup.show();
                    }
                }
            }
        }

        public void mouseExited(MouseEvent event) {
            hideTip();
        }

        public void mousePressed(MouseEvent event) {
            hideTip();
        }

        /**
         * iCommand is cleared only together with the popup, so moving back over the same command
         * opens it again.
         */
        private void hideTip() {
            if (iTipPopup != null) {
                iTipPopup.hide();
                iTipPopup = null;
                iCommand = null;
            }
        }
    }

    /**
     * Draws a command line the way the pane would: the prompt right-aligned just before the text
     * column and the command at the column, both based on the shared sTextLeftInset and laid out
     * by hand under a null layout.
     */
    private class CommandViewer extends MJPanel {

        MJLabel iPromptLabel;
        StyledLabel iCommandLabel;

        CommandViewer() {
            setLayout(null);
            iPromptLabel = new MJLabel();
            iCommandLabel = new StyledLabel();
            iPromptLabel.setOpaque(false);
            iCommandLabel.setOpaque(false);
            add(iPromptLabel);
            add(iCommandLabel);
        }

        /**
         * Copies the pane's font, foreground and command color, and draws a one-pixel border in
         * the foreground color.
         */
        void set(OutputCollection.OutputDocument doc, Element element) {
            iPromptLabel.setText(doc.getPromptString(element));
            iCommandLabel.setText(doc.getCommandString(element));
            iCommandLabel.setStyleRanges(doc.getStyleRanges(element));

            Font font = OutputTextPane.this.getFont();
            iPromptLabel.setFont(font);
            iCommandLabel.setFont(font);

            Color fore = OutputTextPane.this.getForeground();
            iPromptLabel.setForeground(fore);
            iCommandLabel.setForeground(fore);

            setBackground(getCommandBackground());
            setBorder(BorderFactory.createLineBorder(fore));
        }

        /**
         * With sTextLeftInset 30 and a 15-pixel prompt, the prompt sits at x 30 - 7 - 15 + 3 = 11
         * and the command at 33; x is measured from the panel edge, and only the top inset is
         * applied.
         */
        public void doLayout() {
            Insets insets = getInsets();
            Dimension prefSize;
            prefSize = iPromptLabel.getPreferredSize();
            iPromptLabel.setBounds(sTextLeftInset - PROMPT_COMMAND_GAP - prefSize.width + TAG_LINE_GAP, insets.top,
                    prefSize.width, prefSize.height);
            prefSize = iCommandLabel.getPreferredSize();
            iCommandLabel.setBounds(sTextLeftInset + TAG_LINE_GAP, insets.top, prefSize.width, prefSize.height);
        }

        /**
         * Width is command width plus sTextLeftInset, the horizontal insets and TAG_LINE_GAP: a
         * 100-pixel command with inset 30 and a one-pixel border gives 135. The prompt adds
         * nothing because it lies left of the text column.
         */
        public Dimension getPreferredSize() {
            Insets insets = getInsets();
            Dimension prefSize;
            prefSize = iCommandLabel.getPreferredSize();
            prefSize.width += sTextLeftInset + insets.left + insets.right + TAG_LINE_GAP;
            prefSize.height += insets.top + insets.bottom;
            return prefSize;
        }
    }

	/**
	 * Starts enabled only if text is already selected; after that the pane's caret listener keeps
	 * its state current.
	 */
	private class CopyAction extends AbstractCopyAction {
        CopyAction() {
            setEnabled(getSelectionStart() != getSelectionEnd());
        }

        public void actionPerformed(ActionEvent event) {
            if (getSelectionStart() != getSelectionEnd()) {
                try {
                    StringBuilder buffer = new StringBuilder();
                    StyledDocument document = (StyledDocument) getDocument();
                    int end = getSelectionEnd();

                    // Walks paragraphs from the selection start, which may fall mid-paragraph,
                    // clipping the last paragraph to the selection end.
                    for (int offset = getSelectionStart(); offset < end;) {
                        Element element = document.getParagraphElement(offset);
                        Integer source = (Integer) element.getAttributes().getAttribute("Source Attribute");
                        // While command text is hidden, command paragraphs are skipped, so the
                        // copy matches what is visible.
                        if (fShowCommandText || source == null || source != 0) {
                            int endOff = element.getEndOffset();
                            if (endOff > end) { // Accommodate final paragraph end
                                endOff = end;
                            }
                            buffer.append(document.getText(offset, endOff - offset));
                            // A newline follows a copied paragraph only when the selection reaches
                            // more than one character past that paragraph's end: a paragraph
                            // ending at 20 with selection end 50 gets one, and with selection end
                            // 21 it does not.
                            if (element.getEndOffset() + 1 < end) { // Separate paragraphs before the selection end
                                buffer.append('\n');
                            }
                        }
                        // Skipped paragraphs still advance the offset, which guarantees the loop
                        // moves forward.
                        offset = element.getEndOffset(); // Step to next paragraph
                    }

                    // Nothing is put on the clipboard when every selected paragraph was hidden.
                    if (buffer.length() > 0) {
                        String text = buffer.toString();
                        MJClipboard.getMJClipboard().setContents(text, null);
                        // Under X Windows the text also goes to the X selection.
                        if (PlatformInfo.isXWindows()) {
                            MJClipboard.getMJClipboard().setXSelectionContents(text);
                        }
                    }
                } catch (BadLocationException ignore) {
                    // Ignore
                }
            }
        }
    }

    // ********************* INNER CLASSES FOR CONTEXT MENU ******************** //

    private class SelectAllAction extends MJAbstractAction {

        SelectAllAction() {
            // Label comes from the localized resource key.
            super(MJUtilities.intlString("action.SelectAll")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent event) {
            // Focus is requested first, so the selection appears in a focused pane.
            requestFocusInWindow();
            selectAll();
        }
    }

    private class ClearAction extends MJAbstractAction {
        ClearAction() {
            super(ParallelUI.sRes.getString("action.Clear"));
        }

        public void actionPerformed(ActionEvent event) {
            // Delegates to clear, which does nothing unless the document is an output document.
            clear();
        }
    }

    // Define class for getting drag and drop events.
    private static class DropListener implements DropTargetListener {

        public void dragEnter(DropTargetDragEvent event) {
        }

        public void dragExit(DropTargetEvent event) {
        }

        public void dragOver(DropTargetDragEvent event) {
            // Rejecting while dragging over the pane gives no-drop feedback; a drop that still
            // arrives is rejected too.
            event.rejectDrag();
        }

        public void drop(DropTargetDropEvent event) {
            event.rejectDrop();
        }

        public void dropActionChanged(DropTargetDragEvent event) {
        }
    }

    /**
     * Together with the other gaps, fixes the rule and tag positions relative to the gutter inset.
     */
    private static final int EDGE_TAG_GAP  = 3; // Between unhidden tag and vertical bar.
    private static final int TAG_LINE_GAP  = 3; // Between vertical bar and prompt and between width padding
    /**
     * Gap between the rule and the start of text.
     */
    private static final int LINE_TEXT_GAP = 3;
    private static final int PROMPT_COMMAND_GAP = 7; // Between prompt and command
    /**
     * Nine pixels in total, the fixed part of the gutter added to the longest prompt's width.
     */
    private static final int TOTAL_GAP = EDGE_TAG_GAP + TAG_LINE_GAP + LINE_TEXT_GAP;
    private static final int HIGHLIGHT_DURATION = 5 * 1000; // 5 seconds
}
