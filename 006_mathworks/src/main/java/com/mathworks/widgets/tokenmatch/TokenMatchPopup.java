/*
 * Keeps one shared popup that shows a copy of the row holding a matched token when that token lies
 * outside the scroll pane's visible area. startTimerAndShowPopupIfNecessary measures in screen
 * coordinates where the match sits relative to the viewport. It picks a side and an anchor point,
 * fills the label through setTextInLabel and shows the popup on a later event-dispatch pass. A
 * one-shot timer and listeners on the text component, its window and its viewport all lead to
 * stopTimerAndNotify, which notifies the TokenMatchListener, hides the popup and detaches the
 * listeners. The singleton's fields describe one session at a time, so each start first ends the
 * previous session.
 */
package com.mathworks.widgets.tokenmatch;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.text.TextUtils;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Shows a popup with the line containing a matching token when that token is
 * outside the visible area of the text component.
 * <p/>
 * Call {@link TokenMatchPopup#startTimer} to start the match timer, or
 * {@link TokenMatchPopup#startTimerAndShowPopupIfNecessary} to start it and show the
 * popup if the match is not visible.
 */
public class TokenMatchPopup {
    /**
     * Language to use for popups.
     */
    public enum Language {
        M,
        PLAIN
    }


    /**
     * The single instance returned by getInstance; every text component shares it and its session
     * fields.
     */
    private static TokenMatchPopup sTokenMatchViewer = new TokenMatchPopup();
    /**
     * Receives both the timer's expiry and clicks on the label, and passes them to the current
     * session's TokenMatchListener.
     */
    private TimerAndMouseListener fForwardingListener;

    /**
     * Milliseconds the one-shot match timer waits before it fires.
     */
    public static final int MATCH_DELAY = 1000;
    public static final int NO_LINE_NUMBER = -1;

    private Timer fMatchTimer;
    /**
     * Caret offset recorded when a session starts, or -1 when none is active; caretUpdate ignores
     * caret events whose dot still equals it.
     */
    private int fCaretPos = -1;
    private TokenMatchSyntaxLabel fDisplayLabel;
    private Language fLanguage;
    /**
     * Text component of the current session; null means no session, and cleanupComponentListeners
     * resets it.
     */
    private JTextComponent fParent;
    /**
     * Non-null from MPopup.getPopup until hide, which is how isPopupShowing decides, even before
     * the deferred show() has run.
     */
    private MPopup fPopup;
    /**
     * A single object handles every event that ends a session: window moves and resizes,
     * appearance focus loss, viewport changes, caret moves and typed keys.
     */
    private final DismissListener fListener;
    /**
     * Added as a focus listener on the text component; it relays to fListener, whose
     * appearanceFocusLost ends the session.
     */
    private final AppearanceFocusDispatcher fAppearanceFocusDispatcher;

    private TokenMatchPopup() {
        fForwardingListener = new TimerAndMouseListener();
        fDisplayLabel = new TokenMatchSyntaxLabel();
        fDisplayLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        fDisplayLabel.addMouseListener(fForwardingListener);
        fMatchTimer = new Timer(MATCH_DELAY, fForwardingListener);
        // Fires only once per start; its action runs TimerAndMouseListener.actionPerformed.
        fMatchTimer.setRepeats(false);
        fListener = new DismissListener();
        fAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
    }

    public interface TokenMatchListener {
        // some process has been initiated that should close the popup
        void clearMatchIndications(Rectangle bounds);

        // user has clicked on the popup
        void userClickedOnPopup();
    }

    public static TokenMatchPopup getInstance() {
        return sTokenMatchViewer;
    }

    public Color getHighlightBackgroundColor() {
        return ColorUtils.getSelectionBackgroundColor();
    }

    public Color getHighlightForegroundColor() {
        return ColorUtils.getSelectionForegroundColor();
    }

    /**
     * Stops any running timer and popup, then starts the match timer for the given component.
     *
     * @param parent            JTextComponent parent
     * @param tokenMatchListener Listener for mouse events
     */
    public void startTimer(JTextComponent parent, TokenMatchListener tokenMatchListener) {
        // Ending any earlier session first notifies its listener and detaches its listeners before
        // fParent is replaced.
        stopTimerAndNotify();
        setupComponentListeners(parent, tokenMatchListener);
        fMatchTimer.start();
    }


    /**
     * Starts the timer, and displays the popup if the match is not visible.
     *
     * @param parent               JTextComponent parent
     * @param mates                start and end positions of the matching token
     * @param startToEndUnderline  underline the match instead of highlighting it
     * @param predefinedLineNumber line number passed on to the label
     * @param tokenMatchListener   Listener for mouse events
     * @param language             language of the text
     */
    public void startTimerAndShowPopupIfNecessary(final JTextComponent parent, final int[] mates,
                                                  final boolean startToEndUnderline, final int predefinedLineNumber,
                                                  final TokenMatchListener tokenMatchListener, final Language language) {
        assert SwingUtilities.isEventDispatchThread() : "Must call from event dispatch thread";
        assert (mates.length == 2 && mates[0] < mates[1]) : "Positions must be of length 2 and increasing";

        fLanguage = language;

        try {
            final JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, parent);
            // The match end is exclusive, so the last character is at mates[1] - 1; a null view
            // rectangle or no enclosing scroll pane returns before the timer starts.
            final Rectangle matePosAbs1 = parent.modelToView(mates[0]);
            final Rectangle matePosAbs2 = parent.modelToView(mates[1] - 1);
            if (scrollPane == null || matePosAbs1 == null || matePosAbs2 == null) {
                return;
            }

            final Rectangle targetRect = new Rectangle();
            // The union of both characters' rectangles covers the whole match on the row.
            Rectangle.union(matePosAbs1, matePosAbs2, targetRect);

            final Point targetUpperLeft = targetRect.getLocation();
            // Screen coordinates let the match be compared with the viewport's location on screen.
            SwingUtilities.convertPointToScreen(targetUpperLeft, parent);
            targetRect.setLocation(targetUpperLeft);

            final Rectangle visRect = scrollPane.getViewport().getVisibleRect();
            // getLocationOnScreen needs a showing component, so this check must come before the
            // next line.
            if (!scrollPane.getViewport().isShowing()) {
                return;
            }
            visRect.setLocation(scrollPane.getViewport().getLocationOnScreen());

            // The timer starts even when no popup follows, so the match indications are still
            // cleared after the delay.
            startTimer(parent, tokenMatchListener);
            if (visRect.contains(targetRect)) { //match is visible, no popup needed.
                return;
            }

            fDisplayLabel.setBackground(parent.getBackground());
            fDisplayLabel.setForeground(parent.getForeground());
            fDisplayLabel.setFont(parent.getFont());
            // Example: visRect x=100, width=400; a target at x=480 with width 30 ends at 510 >
            // 500, so showRight is true.
            boolean showLeft = targetUpperLeft.x < visRect.x;
            boolean showRight = targetUpperLeft.x + targetRect.width > visRect.x + visRect.width;
            boolean showTop = targetUpperLeft.y < visRect.y;
            boolean showBottom = targetUpperLeft.y + targetRect.height > visRect.y + visRect.height;

            assert showLeft || showRight || showTop || showBottom : "none of top, left, bottom, or right is true";

            boolean showFullLines = false;
            // When the viewport already touches the screen edge on the match's side, there is no
            // room beside it, so the popup goes below the viewport with full lines.
            if (outOfScreenBounds(visRect, showLeft, showRight)) {
                //match is off the screen, out of user's immediate field of vision.
                showFullLines = true;
                showBottom = true;
            }

            TokenMatchSyntaxLabel.ShowLocation showLocation;
            // Vertical placements always show the complete line; showLeft only picks the left or
            // right variant.
            if (showBottom || showTop) {
                showLocation = showLeft ? TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_LEFT :
                        TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_RIGHT;
            } else {
                showLocation = showLeft ? TokenMatchSyntaxLabel.ShowLocation.SHOW_LEFT : TokenMatchSyntaxLabel.ShowLocation.SHOW_RIGHT;
            }


            Point showPos;
            if (showTop || showBottom) {
                showPos = getShowPointTopBottom(showTop, showFullLines, visRect, targetRect);
            } else {
                showPos = getShowPointLeftRight(showLeft, visRect, targetRect);
            }

            final TokenMatchSyntaxLabel.SetTextResult didDisplayPopup =
                    setTextInLabel(parent, visRect, mates, showPos, showLocation, predefinedLineNumber);

            // The label may report that a side placement needed the complete line; the anchor is
            // then recomputed to sit just below the viewport.
            if (showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_LEFT ||
                showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_RIGHT) {
                if (didDisplayPopup == TokenMatchSyntaxLabel.SetTextResult.SUCCESS_COMPLETE_LINE) {
                    showTop = false;
                    showBottom = true;
                    showFullLines = true;
                    showPos = getShowPointTopBottom(showTop, showFullLines, visRect, targetRect);
                }
            }

            // With NOT_ENOUGH_ROOM nothing is shown, but the timer and listeners stay active.
            if (didDisplayPopup != TokenMatchSyntaxLabel.SetTextResult.NOT_ENOUGH_ROOM) {
                fDisplayLabel.adjustShowLocationForLabelSize(showLeft, showTop, showBottom, showPos);

                if (startToEndUnderline) {
                    fDisplayLabel.setStyleUnderline();
                } else {
                    fDisplayLabel.setStyleHighlighted(getHighlightBackgroundColor(), getHighlightForegroundColor());
                }

                fPopup = MPopup.getPopup(parent, fDisplayLabel, showPos.x, showPos.y);

                assert (fDisplayLabel.getText() != null && fDisplayLabel.getText().length() > 0) : "popup is empty";

                // Shown on a later pass; the null checks skip it if stopTimerAndNotify ended the
                // session in the meantime.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fPopup != null && fParent != null) {
                            fPopup.show();


                            // A viewport change listener makes scrolling dismiss the popup; it is
                            // added on a further later pass, which again checks that the session
                            // is still active.
                            if (fParent.getParent() instanceof JViewport) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        if (fParent != null && fParent.getParent() != null) {
                                            ((JViewport) fParent.getParent()).addChangeListener(fListener);
                                        }
                                    }
                                });

                            }

                        }
                    }
                });

            }
        } catch (BadLocationException e) {
            // The exception is only logged; if setTextInLabel threw, the timer started above is
            // still running.
            Log.logException(e);
        }
    }

    /**
     * Left case: the x coordinate is the match's right edge, but never left of the viewport's left
     * edge. Right case: it is the match's left edge, capped at the viewport's right edge. The y
     * coordinate is always the match's top.
     */
    private Point getShowPointLeftRight(boolean showLeft, Rectangle visRect, Rectangle targetRect) {
        Point p = new Point();

        if (showLeft) {
            p.x = Math.max(targetRect.x + targetRect.width, visRect.x);
        } else {
            p.x = Math.min(visRect.x + visRect.width, targetRect.x);
        }

        p.y = targetRect.y;

        return p;
    }


    /**
     * The x coordinate is always the viewport's left edge; full lines go just below the viewport.
     * Example: visRect y=200, height=300; a match at y=100 with height 15 shown on top gives
     * max(200, 115) = 200.
     */
    private Point getShowPointTopBottom(boolean showTop, boolean showFullLines, Rectangle visRect,
                                        Rectangle targetRect) {
        Point p = new Point();

        p.x = visRect.x;

        if (showFullLines) {
            p.y = visRect.y + visRect.height;
        } else {
            if (showTop) {
                p.y = Math.max(visRect.y, targetRect.y + targetRect.height);
            } else {
                p.y = Math.min(visRect.y + visRect.height, targetRect.y);
            }
        }

        return p;
    }

    /**
     * True when the match is off to the left and the viewport's left edge is at or past the left
     * edge of MJUtilities.getVirtualScreenBounds, or the mirror case on the right.
     */
    private boolean outOfScreenBounds(Rectangle visRect, boolean showLeft, boolean showRight) {
        Rectangle screenBounds = MJUtilities.getVirtualScreenBounds();
        return (showLeft && visRect.x <= screenBounds.x) || (showRight && visRect.x + visRect.width >= screenBounds.x + screenBounds.width);
    }

    private TokenMatchSyntaxLabel.SetTextResult setTextInLabel(final JTextComponent parent,
                                                               final Rectangle visRect, final int[] mates, Point showPos,
                                                               TokenMatchSyntaxLabel.ShowLocation showLocation, int predefinedLineNumber) throws BadLocationException {
        // Converting the anchor back to text coordinates gives showPos2, the document offset under
        // the popup's anchor.
        Point showPosInText = new Point(showPos);  //translate to text coordinates to find the text position under the popup.
        SwingUtilities.convertPointFromScreen(showPosInText, parent);
        final int showPos2 = parent.viewToModel(showPosInText);
        // Both ends of the match must lie on the row of mates[0]; only that row's text is passed
        // to the label.
        int[] rowStartAndEnd = TextUtils.getLineStartAndEnd(parent, mates[0]);
        int rowStart = rowStartAndEnd[0];
        int rowEnd = rowStartAndEnd[1];

        assert (rowStart == TextUtils.getLineStart(parent, mates[1] - 1)) : "matePosInView start and end must be on the same row";
        final String fullRowText = parent.getText(rowStart, rowEnd - rowStart);
        int startPos = 0;
        int endPos = rowEnd - rowStart;

        final int[] highlightPositions = new int[2];
        // Highlight offsets are relative to the row start: a row starting at 120 with mates
        // 130..135 gives 10..15.
        highlightPositions[0] = mates[0] - rowStart;
        highlightPositions[1] = mates[1] - rowStart;


        // For complete-line placements, startPos 0 and endPos at the row length keep the whole
        // row.
        if (showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_LEFT ||
               showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_RIGHT) {
            assert (mates[0] - rowStart >= 0) : "matePosInView - rowStart not >= 0: " + mates + " - " + rowStart;
        } else if (showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_LEFT) {
            // SHOW_LEFT cuts the row at the offset under the anchor, but never before the match
            // end, so the match stays included.
            int showPos3 = Math.max(showPos2, mates[1]);
            assert (mates[0] - rowStart >= 0) : "matePosInView - rowStart not >= 0: " + mates + " - " + rowStart;
            endPos = showPos3 - rowStart;
        } else {
            // SHOW_RIGHT starts the text at the offset under the anchor, but never after the match
            // start.
            int showPos4 = Math.min(showPos2, mates[0]);
            assert (mates[0] - showPos4 >= 0) : "matePosInView - showPos not >= 0: " + mates + " - " + showPos4;
            startPos = showPos4 - rowStart;
        }

        // The label decides whether the text fits and how much of the line it shows, and reports
        // this as a SetTextResult.
        return fDisplayLabel.setTextProperties(highlightPositions, fullRowText, startPos, endPos, predefinedLineNumber, fLanguage, visRect, showLocation);
    }

    /**
     * The popup bounds are captured before hiding so the scroll pane area it covered can be
     * repainted; screen bounds become pane coordinates by subtracting the pane's screen location.
     */
    private void hide() {
        if (fParent != null) {
            Rectangle bounds = null;

            if (isPopupShowing()) {
                bounds = fPopup.getBounds();

                if (fParent.getParent() instanceof JViewport) {
                    ((JViewport) (fParent.getParent())).removeChangeListener(fListener);
                }
                fPopup.hide();
                fPopup = null;
            }

            final JScrollPane pane = (JScrollPane)
                    SwingUtilities.getAncestorOfClass(JScrollPane.class, fParent);
            if (pane != null && pane.isShowing() && bounds != null) {
                pane.repaint(bounds.x - pane.getLocationOnScreen().x,
                        bounds.y - pane.getLocationOnScreen().y,
                        bounds.width, bounds.height);
            }
        }
    }

    /**
     * Every handled event ends the session; only keyTyped reacts among the key events, and only
     * appearanceFocusLost among the appearance focus events.
     */
    private class DismissListener extends ComponentAdapter
            implements AppearanceFocusListener, ChangeListener, CaretListener, KeyListener {

        public void componentMoved(ComponentEvent event) {
            stopTimerAndNotify();
        }

        public void componentResized(ComponentEvent event) {
            stopTimerAndNotify();
        }

        public void appearanceFocusGained(AppearanceFocusEvent appearanceFocusEvent) {
        }

        public void appearanceFocusLost(AppearanceFocusEvent appearanceFocusEvent) {
            stopTimerAndNotify();
        }

        public void stateChanged(ChangeEvent changeEvent) {
            stopTimerAndNotify();
        }

        public void caretUpdate(CaretEvent caretEvent) {
            // A caret event that leaves the dot where the session started does not end it.
            if (fParent != null && fCaretPos != fParent.getCaret().getDot()) {
                stopTimerAndNotify();
            }
        }

        public void keyTyped(KeyEvent keyEvent) {
            stopTimerAndNotify();
        }

        public void keyPressed(KeyEvent keyEvent) {
        }

        public void keyReleased(KeyEvent keyEvent) {
        }
    }

    private void cleanupComponentListeners() {

        // The listener is cleared first, so later timer or click events reach no
        // TokenMatchListener.
        fForwardingListener.setTokenMatchListener(null);

        if (fParent != null) {
            fParent.removeKeyListener(fListener);
            fParent.removeCaretListener(fListener);
            fParent.removeFocusListener(fAppearanceFocusDispatcher);
            fAppearanceFocusDispatcher.removeAppearanceFocusListener(fListener);
            // The window is looked up again at removal time, from the component's current
            // ancestor.
            Window parentWindow = SwingUtilities.getWindowAncestor(fParent);
            if (parentWindow != null) {
                parentWindow.removeComponentListener(fListener);
            }
            fParent = null;
            fCaretPos = -1;
        }
    }

    private void setupComponentListeners(JTextComponent parent, TokenMatchListener tokenMatchListener) {

        // The fields are set at once, but the listeners are registered on a later pass, which
        // skips registration if the session has ended by then.
        fParent = parent;
        fCaretPos = fParent.getCaret().getDot();
        // This also resets the listener's notified flag, so each session notifies once.
        fForwardingListener.setTokenMatchListener(tokenMatchListener);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fParent != null) {
                    fParent.addKeyListener(fListener);
                    fParent.addCaretListener(fListener);
                    fAppearanceFocusDispatcher.addAppearanceFocusListener(fListener);
                    fParent.addFocusListener(fAppearanceFocusDispatcher);

                    Window parentWindow = SwingUtilities.getWindowAncestor(fParent);
                    if (parentWindow != null) {
                        parentWindow.addComponentListener(fListener);
                    }
                }
            }
        });
    }

    private void stopTimerAndNotify() {
        try {
            // A running timer is stopped and its action is invoked directly, so the listener gets
            // clearMatchIndications with the popup's bounds just as if the timer had expired.
            if (fMatchTimer.isRunning()) {
                fMatchTimer.stop();
                fForwardingListener.actionPerformed(new ActionEvent(this, -1, ""));
            }

            if (isPopupShowing()) {
                hide();
            }
        } finally {
            // finally detaches the listeners even if the notification throws; a second call after
            // actionPerformed's own cleanup finds fParent null and does nothing more.
            cleanupComponentListeners();
        }

    }

    /**
     * @return true if the popup is showing
     */
    private boolean isPopupShowing() {
        return fPopup != null;
    }

    /**
     * Notifies the TokenMatchListener when the timer expires or the popup is clicked.
     * <p/>
     * 1. if the listener has not been notified yet, tell it to clear the match indications.
     * 2. if the popup is showing, clear its marks; otherwise remove the component listeners.
     */
    private class TimerAndMouseListener extends MouseAdapter
            implements ActionListener {
        TokenMatchListener fParentListener;
        /**
         * Ensures clearMatchIndications reaches each listener at most once per session;
         * setTokenMatchListener resets it.
         */
        boolean iHaveNotified = false;

        private void setTokenMatchListener(TokenMatchListener parentListener) {
            fParentListener = parentListener;
            iHaveNotified = false;
        }

        public void actionPerformed(ActionEvent evt) {

            if (!iHaveNotified && fParentListener != null) {
                fParentListener.clearMatchIndications(isPopupShowing() ? fPopup.getBounds() : null);
                iHaveNotified = true;
            }

            // On natural expiry with a popup showing, only the marks are cleared; the popup and
            // listeners stay until an event ends the session.
            if (isPopupShowing()) {
                fDisplayLabel.clearMarks();
            } else { //no pending popup, we can cleanup now.
                cleanupComponentListeners();
            }
        }

        public void mouseClicked(MouseEvent e) {
            // A click is only forwarded; it does not itself hide the popup.
            if (fParentListener != null) {
                fParentListener.userClickedOnPopup();
            }
        }
    }
}
