/*
 * Implements the command window's caret, which keeps two positions: the normal dot and mark, and
 * fInsertDot, the offset after the prompt where typed input goes. While the dot is after the
 * prompt, caret events keep fInsertDot equal to the dot. When the dot moves into the prompt or the
 * output above it, the caret turns the disabled color and stops blinking. A Swing Timer then
 * flashes a placeholder at fInsertDot. Document events shift fInsertDot for edits made before it,
 * and execution-state events hide the caret while a command is busy. The view, the document and
 * the single instance are static and are bound by the first install, which must run before
 * anything else.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
 * Caret for the command window that tracks the insertion point after the
 * prompt separately from the visible caret.
 */
public class XCaret extends DefaultCaret implements CaretListener, MLExecutionListener, DocumentListener {
    /**
     * Set once, by the first install, and shared by every instance; the other methods dereference
     * it without a null check.
     */
    private static XCmdWndView sCWView = null;
    private static CmdWinDocument sCWDoc;

    // We need to keep track of where the document would send an insert.
    //
    private int                  fInsertDot;

    /**
     * True while the last execution event reported a busy command outside bang mode; stateChanged
     * hides the caret while it is set.
     */
    private static boolean       sMatlabBusy = false;
    /**
     * The most recent caret event; dragDropEnd uses it only if it is also a MouseListener.
     */
    private static CaretEvent    sLastEvent = null;

    /**
     * Which side of the prompt the dot was on at the last crossing check; it starts true, so the
     * first move before the prompt counts as a crossing.
     */
    private boolean              fAfterThePrompt = true;
    /**
     * Toggled by fBlinky on each tick; paint draws the placeholder only while this is true.
     */
    private boolean              fFlashVisible = false;
    /**
     * Created the first time the dot leaves the input area, and reused after that.
     */
    private Timer                fBlinky = null;
    private static int           BLINK_RATE = MJUtilities.getCaretBlinkRate();

    /**
     * Set when a press lands on a component without focus and cleared on release, so the click
     * that gives focus cannot also drag out a selection.
     */
    private boolean              fGainingFocus = false ;

    // Some support for min. visible width when there's no selection,
    // so the caret can be seen.
    //
    private int                  fVisibilityWidth = 10;

    /**
     * One-element buffer that drawBlockCaret reuses to pass the character under the caret to
     * drawChars.
     */
    protected char[]             dotChar = new char[] { ' ' };

    /**
     * Set by combineCarets and cleared by the next adjustVisibility, so only that one scroll is
     * affected.
     */
    private static boolean       sAdjustToViewPrompt = false;
    private static XCaret        sXCaret = new XCaret();

    private XCaret() {
    }

    /**
     * For an XCaret this adjusts the singleton rather than aCaret. For another caret it fixes only
     * a selection that straddles the prompt: with the input starting at 10, dot 4 and mark 15
     * becomes a selection from 10 to 15.
     */
    static void adjustSelection(Caret aCaret) {
        if (aCaret instanceof XCaret) {
            sXCaret.adjustSelection();
        } else {
            XCaret caret = sXCaret;
            if (!hasSelection(aCaret))
                return;
            int dot = aCaret.getDot();
            int mark = aCaret.getMark();
            boolean dotIsInPrompt = sCWDoc.isInOrBeforeThePrompt(dot);
            boolean markIsInPrompt = sCWDoc.isInOrBeforeThePrompt(mark);
            if (!(dotIsInPrompt || markIsInPrompt))
                return;
            if (dotIsInPrompt && markIsInPrompt)
                return;
            int markPos = dotIsInPrompt ? mark : dot;
            aCaret.setDot(sCWDoc.getAfterThePrompt());
            aCaret.moveDot(markPos);
        }
    }

    /**
     * Both ends inside the prompt collapse onto the insert position. If the selection straddles
     * the prompt, it is anchored after the prompt, but only while fInsertDot is at or before the
     * outer end. For example, insertIndex 12, dot 3 and mark 18 gives a selection up to 18. With
     * mark 11 the dot jumps to 12 instead.
     */
    void adjustSelection() {
        int dot = getDot();
        int mark = getMark();
        boolean dotIsInPrompt = sCWDoc.isInOrBeforeThePrompt(dot);
        boolean markIsInPrompt = sCWDoc.isInOrBeforeThePrompt(mark);
        if (!(dotIsInPrompt || markIsInPrompt)) {
            return;
        }

		if (dotIsInPrompt && markIsInPrompt) {
			combineCarets();
			return;
		}

        int insertIndex = getInsertDot();
        int ACDMoveTo = dotIsInPrompt ? dot : mark;
        int AMMoveTo = dotIsInPrompt ? mark : dot;
        if (insertIndex <= AMMoveTo) {
        	// follow the dragged caret and make this the base:
            setDot(sCWDoc.getAfterThePrompt());
            moveDot(AMMoveTo);
        } else {
        	// ACD should be brought back in sync with others:
        	setDot(insertIndex);
        }
    }

    /**
     * Adjusts a copy of the caret rectangle before scrolling, so the argument itself is left
     * unchanged.
     */
    protected void adjustVisibility(Rectangle nloc) {
        Rectangle adjLoc = new Rectangle(nloc);
        int dot = getDot();
        if (dot == sCWDoc.getAfterThePrompt() && sCWDoc.getInUsePromptLength() != 0) {
            // Caret right after the prompt: scroll so the prompt is visible
            adjLoc.x = 0;
        } else if (sAdjustToViewPrompt) {
            // Carets were just combined: show the input area from the start
            if (sCWDoc.isAfterThePrompt(getDot()))
                adjLoc.x = 0;
            sAdjustToViewPrompt = false;
        } else if (adjLoc.width < fVisibilityWidth) {
            // Widen a narrow caret rectangle so the caret stays in view.
            //
			if (dot == getMark()) {
				// Centers a widened rectangle on the caret. With fVisibilityWidth 8 and x 3, the
				// width becomes 16 and x becomes -5, which is clamped to 0.
				adjLoc.width = fVisibilityWidth * 2;
				adjLoc.x -= fVisibilityWidth;
				if (adjLoc.x < 0)
					adjLoc.x = 0;
			}
		}
        super.adjustVisibility(adjLoc);
    }

    /**
     * fInsertDot follows the dot only after the prompt, so clicking into the output keeps the
     * input position. The old placeholder is repainted first so it is erased before fInsertDot
     * changes.
     */
    public void caretUpdate(CaretEvent e) {
        int dot = e.getDot();
        if (sCWDoc.isAfterThePrompt(dot)) {
            if (fBlinky != null) {
                repaintPlaceHolder();
            }
            fInsertDot = dot;
        }
        checkForMoveAcrossPrompt(dot);
        sLastEvent = e;
    }

    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * Runs only while the view has focus. Entering the input area restores the foreground color
     * and normal blinking, and stops the placeholder timer. Leaving it shows a steady caret in the
     * disabled color and starts the timer that flashes the placeholder at fInsertDot.
     */
    void checkForMoveAcrossPrompt(int dot) {
        if (!sCWView.isFocusOwner())
            return;

        boolean incursion = fAfterThePrompt != sCWDoc.isAfterThePrompt(dot);
        if (incursion) {
            if (sCWDoc.isAfterThePrompt(dot)) {
                sCWView.setCaretColor(XCmdWndView.getFgColor());
                try {
                    // Repaints the caret at the new dot so the color change shows at once.
                    damage(sCWView.modelToView(dot));
                } catch (BadLocationException exc) {
                }
                setBlinkRate(BLINK_RATE);
                setVisible(true);
                if (fBlinky != null) {
                    // Clears the flash before the repaint, so the last placeholder is erased
                    // rather than left drawn.
                    fFlashVisible = false;
                    repaintPlaceHolder();
                    fBlinky.stop();
                }
            } else {
                sCWView.setCaretColor(sCWView.getDisabledTextColor());
                setBlinkRate(0);
                setVisible(true);
                try {
                    damage(sCWView.modelToView(dot));
                } catch (BadLocationException exc) {
                }

                if (fBlinky == null) {
                    fBlinky = new Timer(BLINK_RATE, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            fFlashVisible = !fFlashVisible;
                            repaintPlaceHolder();
                        }
                    });
                }
                fBlinky.start();
            }
            // Records the new side, so nothing happens until the dot crosses the prompt again.
            fAfterThePrompt = sCWDoc.isAfterThePrompt(dot);
        }
    }

    // Called by the drag/drop code to conform the selection.
    static void dragDropEnd() {
        // Force the last selection to be properly combined with the
        // insertion location.
        if (sLastEvent instanceof MouseListener) {
            ((MouseListener) sLastEvent).mouseReleased(
                new MouseEvent(sCWView, MouseEvent.MOUSE_RELEASED,
                               0L, MouseEvent.BUTTON1_DOWN_MASK, // singleclick,
                               0, 0, 0, false));
        }
        combineCarets();
    }

    /**
     * For an XCaret the dot goes back to the insert position, which drops any selection. Any other
     * caret has its selection collapsed at its current dot.
     */
    static void combineCarets() {
        sAdjustToViewPrompt = true; // adjust so that if there are no characters
        // after the prompt, the caret will still
        // be visible.
        Caret caret = sCWView.getCaret();
        if (caret instanceof XCaret) {
            XCaret xCaret = (XCaret) caret;
            caret.getDot();
            xCaret.setDot(xCaret.getInsertDot());
        } else {
        	caret.setDot(caret.getDot());
        }
    }

    /**
     * Only a left click that both lands on a link and is accepted by goToHyperLink returns the
     * caret to the insert position.
     */
    private void doHyperLinkCheck(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1
                && sCWDoc.isClickInHyperLink(event.getPoint())
                && sCWDoc.goToHyperLink(event.getPoint())) {
            setDot(getInsertDot());
        }
    }

    /**
     * Updates color and blinking for the side of the prompt the dot is on before the default focus
     * handling runs.
     */
    public void focusGained(FocusEvent e) {
        int dot = getDot();
        checkForMoveAcrossPrompt(dot);
        super.focusGained(e);
    }

    /**
     * Only hides the caret; setVisible also stops the placeholder flash. The default focus-lost
     * handling is not called.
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
     * The document listener is added before super.install. The first install also binds the shared
     * view and document, and sets the visibility width to the font's maximum advance.
     */
    public void install(JTextComponent component) {
        component.getDocument().addDocumentListener(this);
        super.install(component);

        if (sCWView == null) {
            sCWView = (XCmdWndView)getComponent();
            sCWDoc = (CmdWinDocument)sCWView.getDocument();
            fVisibilityWidth = sCWView.getFontMetrics(sCWView.getFont())
                .getMaxAdvance();
        }
        // With an input context, the insert position starts at the committed text length,
        // otherwise at the current dot.
        if (component.getInputContext() != null) {
            fInsertDot = sCWView.getInputMethodRequests().getCommittedTextLength();
        } else {
            fInsertDot = getDot();
        }
        sCWView.addCaretListener(this);
        setBlinkRate(BLINK_RATE);
    }

    public void deinstall(JTextComponent c) {
        sCWView.removeCaretListener(this);
        setVisible(false);
        super.deinstall(c);
        // Removes the listener from the shared document, not from the component's own document
        // that install used.
        sCWDoc.removeDocumentListener(this);
    }

    /**
     * Inserts after the prompt reach fInsertDot through caretUpdate, so only those at or before
     * the prompt, while the dot is there too, are counted here. For example, 5 characters inserted
     * at 3 move fInsertDot from 20 to 25.
     */
    public void insertUpdate(DocumentEvent e) {
        int offset = e.getOffset();
        int dot = this.getDot();
        if (sCWDoc.isInOrBeforeThePrompt(offset)
            && sCWDoc.isInOrBeforeThePrompt(dot)) {
            fInsertDot += e.getLength();
            combineCarets();
        }
    }

    boolean isSelectionEditable() {
        return selectionBelowPrompt();
    }

    public void mouseClicked(MouseEvent e) {
        // Middle-button clicks on X Windows get none of this caret's click handling.
        if ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0
                && PlatformInfo.isXWindows()) {
            return;
        }

        // Double and triple clicks are ignored here.
        if (e.getClickCount() != 2 && e.getClickCount() != 3) {
            doHyperLinkCheck(e);
            super.mouseClicked(e);
        }
    }

    /**
     * Shows a hand cursor with that point's links over a hyperlink. Over the selection it shows
     * the default cursor, and a text cursor anywhere else.
     */
    public void mouseMoved(MouseEvent e) {
        if (sCWDoc.isClickInHyperLink(e.getPoint())) {
            sCWView.setLinkCursor(
                Cursor.getPredefinedCursor(Cursor.HAND_CURSOR),
                sCWDoc.getLinks(e.getPoint()));
        } else {
            if (hasSelection(this)
                && sCWView.getRecognizer().isClickInSelection(e)) {
                sCWView.setLinkCursor(
                    Cursor.getDefaultCursor(), "");
            } else {
                sCWView.setLinkCursor(
                    Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR), "");
            }
        }
        super.mouseMoved(e);
    }

    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger())
            return;

        if (!e.getComponent().isFocusOwner())
            fGainingFocus = true;

        super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        fGainingFocus = false;
        if (e.isPopupTrigger())
            return;

        super.mouseReleased(e);
    }

    /**
     * Drags are ignored between a focus-gaining press and its release.
     */
    public void mouseDragged(MouseEvent e) {
        if (!fGainingFocus)
            super.mouseDragged(e);
    }

    /**
     * Ignores the argument, so the selection highlight stays visible even when the default
     * handling would hide it.
     */
    public void setSelectionVisible(boolean v) {
        super.setSelectionVisible(true);
    }

    /**
     * Draws the main caret as a block in overwrite mode when it is on the insert position after
     * the prompt. It then draws the flashing placeholder only when it is flashed on and the dot is
     * off the insert position and not after the prompt.
     */
    public void paint(Graphics g) {
        if (!isVisible())
            return;

        // Be careful about Exceptions here.
        //
        int insertDot = getInsertDot();
        int dot = getDot();
        if (sCWView.isOverwriteMode() && sCWDoc.isAfterThePrompt(getDot())
            && insertDot == dot) {
            drawBlockCaret(dot, g);
        } else {
            super.paint(g);
        }
        if (!fFlashVisible) {
            return;
        }
        if (insertDot == dot
            || sCWDoc.isAfterThePrompt(dot)) {
            return;
        }
        Rectangle rect = null;
        try {
            rect = sCWView.modelToView(insertDot);
        } catch (Exception exc) {
            return;
        }
        if (rect == null) {
            return;
        }
        if (!sCWView.isOverwriteMode()) {
            g.setColor(XCmdWndView.getFgColor());
            g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height - 1);
        } else {
            drawBlockCaret(insertDot, g);
        }
    }

    // NOTE: this implementation is somewhat inadequate as it does not
    // accommodate multibyte or supplementary Unicode character.
    //
    private void drawBlockCaret(int aDot, Graphics aGraphics) {
        JTextComponent c = getComponent();
        try {
            Rectangle loc = sCWView.modelToView(aDot);
            if (loc == null) {
                return;
            }
            width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
            dotChar[0] = aDot < sCWView.getDocument().getLength()
                ? sCWView.getText(aDot, 1).charAt(0) : ' ';
            aGraphics.setColor(c.getCaretColor());
            int charWidth = aGraphics.getFontMetrics().charWidth(dotChar[0]);
            if (charWidth == 0) {
                charWidth = aGraphics.getFontMetrics().charWidth(' ');
            }
            aGraphics.setColor(XCmdWndView.getFgColor());
            aGraphics.fillRect(loc.x, loc.y, charWidth, height);
            if (!Character.isWhitespace(dotChar[0])) {
                aGraphics.setColor(sCWView.getBackground());
                int ascent = aGraphics.getFontMetrics(sCWView.getFont()).getAscent();
                aGraphics.drawChars(dotChar, 0, 1, loc.x, loc.y + ascent);
            }
        } catch (BadLocationException exc) {
            exc.printStackTrace();
        }
    }

    // Need to copy damaging logic to reflect overwrite-mode display issues
    protected synchronized void damage(Rectangle r) {
        if (!sCWDoc.isAfterThePrompt(getDot()) || !sCWView.isOverwriteMode()) {
            super.damage(r);
        } else if (r != null) {
            int width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
            x = r.x;
            y = r.y;
            this.width = width;
            height = r.height;
            repaint();
            try {
                Rectangle nr = sCWView.modelToView(getInsertDot());
                x = nr.x;
                y = nr.y;
                height = nr.height;
                repaint();
            } catch (BadLocationException exc) {
            }
        }
    }

    /**
     * Clears every highlight on the view. If this caret is installed, it also collapses the
     * selection at the dot.
     */
    private void removeInstalledHighlight() {
        sCWView.getHighlighter().removeAllHighlights();
        if (this == sCWView.getCaret())
            setDot(getDot());
    }

    /**
     * Only counted while the dot is in or before the prompt. A removal that ends at or before
     * fInsertDot shifts it back: with fInsertDot at 20, removing 5 to 10 gives 15. A removal that
     * overlaps it clamps fInsertDot to the removal's start: removing 18 to 25 gives 18.
     */
    public void removeUpdate(DocumentEvent e) {
        int offset = e.getOffset();
        int length = e.getLength();
        int end = offset + length;
        int dot = getDot();
        if (sCWDoc.isInOrBeforeThePrompt(dot)) {
            if (end <= fInsertDot) {
                fInsertDot -= length;
            } else if (offset < fInsertDot) {
                fInsertDot = offset;
            }
        }
    }

    void removeSelection() {
        removeInstalledHighlight();
    }

    /**
     * Repaints the area around fInsertDot: one maximum-advance cell in overwrite mode, or a
     * 10-pixel strip starting 4 pixels to the left otherwise. Exceptions from the view are
     * swallowed.
     */
    private void repaintPlaceHolder() {
        int insertDot = getInsertDot();
        Rectangle rect = null;
        int width = 10;
        try {
            rect = sCWView.modelToView(insertDot);
            if (rect == null) {
                return;
            }
            if (sCWView.isOverwriteMode()) {
                width = sCWView.getFontMetrics(sCWView.getFont()).getMaxAdvance();
                sCWView.repaint(rect.x, rect.y, width, rect.height);
            } else {
                sCWView.repaint(rect.x - 4, rect.y, width, rect.height);
            }
        } catch (Exception exc) {
            return;
        }
    }

    /**
     * False for an empty selection; true only when both ends lie after the prompt.
     */
    private boolean selectionBelowPrompt() {
        int nDot = getDot();
        int nMark = getMark();
        if (nDot == nMark)
            return false;
        return (sCWDoc.isAfterThePrompt(nDot))
            && (sCWDoc.isAfterThePrompt(nMark));
    }

    /**
     * Keeps the placeholder in step with the caret. The timer restarts only when the caret is
     * shown and its delay is nonzero. Otherwise it stops and the placeholder is repainted away.
     */
    public void setVisible(boolean v) {
        super.setVisible(v);
        if (fBlinky != null) {
            fFlashVisible = v;
            if (v && fBlinky.getDelay() != 0) {
                fBlinky.start();
            } else {
                fBlinky.stop();
                repaintPlaceHolder();
            }
            return;
        }
    }

    public void stateChanged(ChangeEvent evt) {
        // Assumes every change event delivered here is an MLExecutionEvent.
        final MLExecutionEvent mlExecEvent = (MLExecutionEvent)evt;
        if (sMatlabBusy != mlExecEvent.isCommandBusy() || mlExecEvent.isBangMode()) {
            // Commands in bang mode never mark MATLAB as busy, so the
            // caret stays visible while they run.
            //
            sMatlabBusy = mlExecEvent.isCommandBusy() && !mlExecEvent.isBangMode();
            // The visibility change runs later on the event thread, and only if the view still has
            // focus at that point.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (sCWView.isFocusOwner())
                        setVisible(!sMatlabBusy);
                }
            });
        }
    }
}
