/*
 * Provides the single shared caret for the command window, which keeps two positions: the real
 * dot, which the user may move anywhere to read or select output, and an insertion dot that
 * records where typing continues after the prompt. Caret and document events keep the insertion
 * dot valid as text is added or removed. When the real dot crosses the prompt boundary, the real
 * caret is dimmed and stops blinking, and a timer flashes a pseudo-caret at the insertion dot. In
 * overwrite mode a block caret is drawn instead of a line. The view and document are held
 * statically, set by the first install, and every static helper needs install to have run first.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.DragAndDropUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * Caret components for use with Matlab command window components
 */
public class XCaret extends DefaultCaret implements CaretListener, MLExecutionListener, DocumentListener {

    /** The command window view */
    private static XCmdWndView sCWView = null;
    /**
     * Set together with sCWView on the first install only; later installs keep using this
     * document.
     */
    private static CmdWinDocument sCWDoc;

    /** The dot to which regular inserts are added */
    private int fInsertDot;

    /** Whether matlab is busy */
    private static boolean sMatlabBusy = false;

    /** Whether the dot is after the prompt */
    private boolean fAfterThePrompt = true;

    /** Whether the pseudo-caret is visible currently */
    private boolean fFlashVisible = false;

    /** The blinker timer */
    private Timer fBlinky = null;

    /** The platform's preferred blink rate */
    private static int  BLINK_RATE = MJUtilities.getCaretBlinkRate();

    /** Whether the component is gaining the focus */
    private boolean fGainingFocus = false;

    /** Width used to widen the region kept visible around the caret */
    private int fVisibilityWidth = 10;

    /**
     * One-character buffer reused by drawBlockCaret so it can pass the character under the caret
     * to drawChars.
     */
    protected char[] dotChar = { ' ' };

    /**
     * One-shot flag set by combineCarets; the next adjustVisibility call reads it and clears it,
     * whichever branch it takes.
     */
    private static boolean sAdjustToViewPrompt = false;

    /**
     * Created eagerly, so getInstance and the static adjustSelection always have an instance, even
     * before install.
     */
    private static XCaret sXCaret = new XCaret();

    // Singleton; use getInstance()
    private XCaret () {}

    /**
     * Adjusts a selection of the given caret that straddles the prompt
     * so that it starts right after the prompt.
     * <em>The caret does not need to be this caret.</em>
     */
    static void adjustSelection(Caret caret) {
        // An XCaret goes through the singleton's instance version, which can also collapse the
        // selection onto the insertion dot.
        if (caret instanceof XCaret) {
            sXCaret.adjustSelection();
            return;
        }

        XCaret altXCaret = sXCaret;
        if (!hasSelection(caret)) return;

        int dot = caret.getDot();
        int mark = caret.getMark();
        boolean dBeforePrompt = sCWDoc.isInOrBeforeThePrompt(dot);
        boolean mBeforePrompt = sCWDoc.isInOrBeforeThePrompt(mark);
        // Only a selection with exactly one end at or before the prompt is changed. For example,
        // if the position after the prompt is 100, dot is 80 and mark is 120, the selection
        // becomes 100 to 120 with the dot at 120.
        if (!dBeforePrompt && !mBeforePrompt) return;
        if (dBeforePrompt && mBeforePrompt) return;
        int outerPos = dBeforePrompt ? mark : dot;
        caret.setDot(sCWDoc.getAfterThePrompt());
        caret.moveDot(outerPos);
    }

    /**
     * Instance version of {@link #adjustSelection(Caret)}
     */
    void adjustSelection() {
        int dot = getDot();
        int mark = getMark();
        boolean dBeforePrompt = sCWDoc.isInOrBeforeThePrompt(dot);
        boolean mBeforePrompt = sCWDoc.isInOrBeforeThePrompt(mark);
        if (!dBeforePrompt && !mBeforePrompt) return;
        // Both ends are in the read-only region, so the selection is dropped and the dot returns
        // to the insertion point.
        if (dBeforePrompt && mBeforePrompt) {
            combineCarets();
            return;
        }

        // With the position after the prompt at 100 and a selection from 80 to 120, an insertion
        // dot of 110 gives the selection 100 to 120. An insertion dot of 130 lies beyond the end,
        // so the selection collapses to 130.
        int iDot = getInsertDot();
        int start = dBeforePrompt ? dot : mark;
        int end = dBeforePrompt ? mark : dot;
        if (iDot <= end) {
            // jump past the prompt, select from there to the real dot
            setDot(sCWDoc.getAfterThePrompt());
            moveDot(end);
            return;
        }

        // collapse the selection onto the insertion dot
        setDot(iDot);
    }

    /**
     * Chooses the rectangle handed to the default scrolling, so that the prompt column or some
     * context around the caret is brought into view.
     */
    protected void adjustVisibility(Rectangle r) {
        Rectangle p;
        // The caret sits at the very start of the input after a non-empty prompt, so the view
        // scrolls to x 0 and shows the prompt.
        if (getDot() == sCWDoc.getAfterThePrompt() && sCWDoc.getInUsePromptLength() != 0) {
            // scroll to left margin, i.e. prompt column
            p = new Rectangle(r);
            p.x = 0;
        } else if (sAdjustToViewPrompt) {
            if (sCWDoc.isAfterThePrompt(getDot())) {
                // scroll so that the prompt is visible
                p = new Rectangle(r);
                p.x = 0;
            } else {
                p = null;
            }
            sAdjustToViewPrompt = false;
        } else if (r.width < fVisibilityWidth && getDot() == getMark()) {
            p = new Rectangle(r);
            p.width = fVisibilityWidth * 2;
            p.x -= fVisibilityWidth; // scoot left a bit
            if (p.x < 0) p.x = 0;
        } else {
            p = null;
        }
        super.adjustVisibility(p != null ? p : r);
    }

    /**
     * Registered on the view in install; it tracks the insertion dot and then updates the
     * prompt-side state.
     */
    public void caretUpdate(CaretEvent e) {
        int dot = e.getDot();
        if (sCWDoc.isAfterThePrompt(dot)) {
            // this is where we are drawing the insertion point
            if (fBlinky != null) {
                // Repaints the old pseudo-caret spot before fInsertDot moves, so that no stale
                // drawing is left there.
                repaintPlaceHolder();
            }
            fInsertDot = dot;
        }
        checkForMoveAcrossPrompt(dot);
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Acts only while the view has focus and the dot has changed sides of the prompt compared with
     * fAfterThePrompt, which is updated at the end.
     */
    void checkForMoveAcrossPrompt(int dot) {
        if (!sCWView.isFocusOwner()) return;
        if (fAfterThePrompt == sCWDoc.isAfterThePrompt(dot)) return;
        if (sCWDoc.isAfterThePrompt(dot)) {
            // Back in the editable region: normal colour and platform blink rate. The pseudo-caret
            // is turned off, erased and its timer stopped.
            sCWView.setCaretColor(sCWView.getFgColor());
            try {
                damage(sCWView.modelToView(dot));
            } catch (BadLocationException ble) {}
            setBlinkRate(BLINK_RATE);
            setVisible(true);
            if (fBlinky != null) {
                fFlashVisible = false;
                repaintPlaceHolder();
                fBlinky.stop();
            }
        } else {
            // Leaving the editable region: the real caret stays shown but stops blinking, and is
            // dimmed only when the platform blinks at all.
            if (BLINK_RATE > 0) {
                sCWView.setCaretColor(sCWView.getDisabledTextColor());
            }
            setBlinkRate(0);
            setVisible(true);
            try {
                damage(sCWView.modelToView(dot));
            } catch (BadLocationException ble) {}

            // The timer is created lazily once and reused; each tick toggles the pseudo-caret and
            // repaints its area.
            if (fBlinky == null && BLINK_RATE > 0) {
                fBlinky = new Timer(BLINK_RATE, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fFlashVisible = !fFlashVisible;
                        repaintPlaceHolder();
                    }
                });
            }

            if (BLINK_RATE > 0 && fBlinky != null) {
                fBlinky.start();
            }
        }
        fAfterThePrompt = sCWDoc.isAfterThePrompt(dot);
    }

    /** Called when dragdrop is finished */
    static void dragDropEnd() {
        DragAndDropUtilities.dragDropEndSendEvent(sCWView);

        // merge the selection back onto the insertion point
        combineCarets();
    }

    /**
     * Sets the flag so the next scroll shows the prompt. An XCaret jumps to its insertion dot; any
     * other caret keeps its dot and drops its mark.
     */
    static void combineCarets() {
        sAdjustToViewPrompt = true;
        Caret caret = sCWView.getCaret();
        if (caret instanceof XCaret) {
            ((XCaret)caret).setDot(((XCaret)caret).getInsertDot());
        } else {
            caret.setDot(caret.getDot());
        }
    }

    /**
     * Only primary-button clicks inside a hyperlink follow it.
     */
    private void doHyperLinkCheck(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            if (sCWDoc.isClickInHyperLink(e.getPoint())) {
                sCWDoc.goToHyperLink(e.getPoint());
            }
        }
    }

    /**
     * Updates colour and blink state for the current dot before the default focus handling runs.
     */
    public void focusGained(FocusEvent e) {
        checkForMoveAcrossPrompt(getDot());
        super.focusGained(e);
    }

    /**
     * Only hides the caret; setVisible also stops and erases the pseudo-caret.
     */
    public void focusLost(FocusEvent e) {
        setVisible(false);
    }

    static boolean hasSelection(Caret caret) {
        return caret.getDot() != caret.getMark();
    }

    static XCaret getInstance() {
        return sXCaret;
    }

    int getInsertDot() {
        return fInsertDot;
    }

    /**
     * The document listener is added before the default install. The view, document and visibility
     * width (the font's maximum advance) are captured only on the first install.
     */
    public void install(JTextComponent c) {
        c.getDocument().addDocumentListener(this);
        super.install(c);
        if (sCWView == null) {
            sCWView = (XCmdWndView)getComponent();
            sCWDoc = (CmdWinDocument)sCWView.getDocument();
            fVisibilityWidth = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
        }
        // The starting insertion dot is the committed text length when an input context exists,
        // and the current dot otherwise.
        if (c.getInputContext() != null) {
            fInsertDot = sCWView.getInputMethodRequests().getCommittedTextLength();
        } else {
            fInsertDot = getDot();
        }
        sCWView.addCaretListener(this);
        setBlinkRate(BLINK_RATE);
    }

    /**
     * Undoes install in reverse order.
     */
    public void deinstall(JTextComponent c) {
        sCWView.removeCaretListener(this);
        setVisible(false);
        super.deinstall(c);
        sCWDoc.removeDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent e) {
        // Make sure the insertion dot remains a valid character position
        int pos = e.getOffset();
        int dot = getDot();
        // While the real dot is after the prompt it simply becomes the insertion dot. Otherwise an
        // insert at or before the prompt shifts the insertion dot: for example, 5 characters
        // inserted at 50 move an insertion dot of 110 to 115, and then the caret is moved back
        // onto it.
        if (sCWDoc.isAfterThePrompt(dot)) {
            fInsertDot = dot;
        } else if (sCWDoc.isInOrBeforeThePrompt(pos)) {
            // text was inserted at or before the prompt; shift the
            // insertion dot and move the caret back onto it
            fInsertDot += e.getLength();
            combineCarets();
        }
    }

    /**
     * Whether the selection is editable, i.e. lies entirely
     * in the region after the prompt.
     */
    boolean isSelectionEditable() {
        return selectionBelowPrompt();
    }

    public void mouseClicked(MouseEvent e) {

        // Middle-button clicks on X Windows are ignored entirely, with no hyperlink check and no
        // default handling.
        if ((e.getModifiers() & e.BUTTON2_MASK) != 0 &&
            PlatformInfo.isXWindows()) {
                return;
        }

        // Double and triple clicks skip both the hyperlink check and the default click handling.
        if (e.getClickCount() != 2 && e.getClickCount() != 3) {
            doHyperLinkCheck(e);
            super.mouseClicked(e);
        }
    }

    /**
     * A hyperlink takes precedence over a selection, which takes precedence over the text cursor;
     * the link text is passed only for hyperlinks.
     */
    public void mouseMoved(MouseEvent e) {
        // Hyperlink cursor set when in area of cmdwin where
        // a hyperlink could exist.
        if (sCWDoc.isClickInHyperLink(e.getPoint())) {
            sCWView.setLinkCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
                                  sCWDoc.getLinks(e.getPoint()));
        }
        // Default cursor set when in selected text area
        else if (hasSelection(this) && sCWView.getRecognizer().isClickInSelection(e)) {
            sCWView.setLinkCursor(Cursor.getDefaultCursor(), "");
        }
        // Mouse cursor set when not over hyperlinks or selected text
        else {
            sCWView.setLinkCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR),
                                  "");
        }
        super.mouseMoved(e);
    }

    /**
     * A press that brings focus to the component sets fGainingFocus, so dragging before release
     * does not extend the selection.
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) return;
        if (!e.getComponent().isFocusOwner()) fGainingFocus = true;
        super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        // Cleared before the popup check, so every release resets it.
        fGainingFocus = false;
        if (e.isPopupTrigger()) return;
        super.mouseReleased(e);
    }

    public void mouseDragged(MouseEvent e) {
        if (!fGainingFocus) super.mouseDragged(e);
    }

    /**
     * Ignores the argument and always keeps the selection drawn, including after focus is lost.
     */
    public void setSelectionVisible(boolean vis) {
        super.setSelectionVisible(true);
        return;
    }

    public void paint(Graphics g)  {
        if (!isVisible()) {
            return;
        }

        // A block caret replaces the default one only in overwrite mode, when the dot is after the
        // prompt and equals the insertion dot.
        int id = getInsertDot(), md = getDot();
        if (sCWView.isOverwriteMode() && sCWDoc.isAfterThePrompt(getDot())
            && (id == md)) {
            drawBlockCaret(md, g);
        } else {
            super.paint(g);
        }

        // The pseudo-caret is drawn only during the on phase of the flash timer.
        if (!fFlashVisible) {
            return;
        }
        // draw the pseudo-caret at the insertion dot only while the real dot is before the prompt
        if ((id == md) || sCWDoc.isAfterThePrompt(md)) {
            return;
        } else {
            Rectangle r = null;
            try {
                r = sCWView.modelToView(id);
            } catch (Exception e) {
                return;
            }

            if (r == null) {
                return;
            }

            // In insert mode the pseudo-caret is a one-pixel vertical line as tall as the
            // character box.
            if (!sCWView.isOverwriteMode()) {
                g.setColor(sCWView.getFgColor());
                g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
            } else {
                drawBlockCaret(id, g);
            }
        }
    }

    /**
     * Sets the inherited width to the font's maximum advance, but fills only the width of the
     * character under the caret. It uses the inherited height last set by damage, then redraws a
     * non-blank character in the background colour.
     */
    private void drawBlockCaret(int id, Graphics g) {

        JTextComponent c = getComponent();

        try {
            Rectangle r = sCWView.modelToView(id);
            if (r == null) {
                return;
            }

            width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();

            // At the last document position there is no character; the block covers a space.
            dotChar[0] = id < sCWView.getDocument().getLength()
                ? sCWView.getText(id, 1).charAt(0) : ' ';

            g.setColor(c.getCaretColor());
            int charWidth = g.getFontMetrics().charWidth(dotChar[0]);

            // a newline under the caret has zero width
            if (charWidth == 0) {
                charWidth = g.getFontMetrics().charWidth(' ');
            }

            g.setColor(sCWView.getFgColor());
            g.fillRect(r.x, r.y, charWidth, height);

            // draw the character under the block in the background colour
            if (!Character.isWhitespace(dotChar[0])) {
                g.setColor(sCWView.getBackground());

                // The ascent is the offset from the top of the character box to the baseline used
                // by drawChars.
                int baseline = g.getFontMetrics(sCWView.getFont()).getAscent();
                g.drawChars(dotChar, 0, 1, r.x, r.y + baseline);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * In overwrite mode with the dot after the prompt, it repaints a block-width area at r and
     * then one at the insertion dot. The width is kept from the first area. Other cases use the
     * default damage.
     */
    protected synchronized void damage(Rectangle r) {
        if (sCWDoc.isAfterThePrompt(getDot()) && sCWView.isOverwriteMode()) {
            if (r != null) {
                int width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
                this.x = r.x;
                this.y = r.y;
                this.width = width;
                this.height = r.height;
                repaint();


                try {
                    r = sCWView.modelToView(getInsertDot());
                    this.x = r.x;
                    this.y = r.y;
                    this.height = r.height;
                    repaint();
                } catch (BadLocationException e) {
                }
            }

        } else {
            super.damage(r);
        }
    }


    /**
     * Clears every highlight in the view, not just the selection; the selection is collapsed only
     * when this is the view's installed caret.
     */
    private void removeInstalledHighlight() {
        sCWView.getHighlighter().removeAllHighlights();
        if (this == sCWView.getCaret()) {
            setDot(getDot());
        }
    }

    /**
     * Removes all highlights and collapses the selection
     */
    void removeSelection() {
        removeInstalledHighlight();
    }

    public void removeUpdate(DocumentEvent e) {
        int pos = e.getOffset();
        int len = e.getLength();
        int end = pos + len;

        // keep the insertion dot valid while the real dot is before the prompt
        int dot = getDot();
        // Adjusts only while the real dot is before the prompt. With an insertion dot of 110,
        // removing 5 characters at 50 gives 105, while removing 20 characters at 100 clamps it to
        // 100.
        if (sCWDoc.isInOrBeforeThePrompt(dot)) {
            if (end <= fInsertDot) {
                fInsertDot -= len;
            } else if (pos < fInsertDot) {
                fInsertDot = pos;
            }
        }
    }

    /**
     * Repaints the pseudo-caret area: a maximum-advance-wide box in overwrite mode, otherwise 10
     * pixels starting 4 to the left of the insertion point. Any failure just skips the repaint.
     */
    private void repaintPlaceHolder() {
        int id = getInsertDot();
        Rectangle r = null;
        int width = 10;
        try {
            r = sCWView.modelToView(id);
            if (r == null) {
                return;
            }

            if (sCWView.isOverwriteMode()) {
                width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
                sCWView.repaint(r.x, r.y, width, r.height);
            } else {
                sCWView.repaint(r.x - 4, r.y, width, r.height);
            }
        } catch (Exception e) {
            return;
        }
    }

    private boolean selectionBelowPrompt() {
        int dot = getDot();
        int mark = getMark();
        if (dot == mark) {
            return false;
        }
        return (sCWDoc.isAfterThePrompt(dot) && sCWDoc.isAfterThePrompt(mark));
    }

    public void setVisible(boolean vis) {
        super.setVisible(vis);
        // The pseudo-caret follows visibility. Its timer runs only when shown with a non-zero
        // delay; otherwise it is stopped and erased.
        if (fBlinky != null) {
            fFlashVisible = vis;
            if (vis && fBlinky.getDelay() != 0) {
                fBlinky.start();
            } else {
                fBlinky.stop();
                repaintPlaceHolder();
            }
        }
    }

    public void stateChanged(ChangeEvent e) {
        MLExecutionEvent ae =  (MLExecutionEvent) e;
        // Acts when the busy state changes or in bang mode, where busy is always treated as false.
        // The caret is hidden while busy and shown when idle, on the event thread and only if the
        // view has focus.
        if (sMatlabBusy != ae.isCommandBusy() || ae.isBangMode()) {
            sMatlabBusy = ae.isCommandBusy() && !ae.isBangMode();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (sCWView.isFocusOwner()) {
                        setVisible(!sMatlabBusy);
                    }
                }
            });
        }
    }
}
