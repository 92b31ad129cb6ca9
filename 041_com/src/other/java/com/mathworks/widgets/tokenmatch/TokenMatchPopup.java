package com.mathworks.widgets.tokenmatch;

import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.text.TextUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.Tokenizer;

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
import java.util.Arrays;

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
 * A Match viewer related to text editing: shows a popup when a mate for a token is above, below, right or left of the
 * visible part of a text component. Singleton.
 */
public class TokenMatchPopup
{
    public static final int NO_LINE_NUMBER = -1;

    public static final int MATCH_DELAY = 1000;   // milliseconds

    private MPopup fPopup;
    private TokenMatchSyntaxLabel fDisplayLabel;
    private final DismissListener fListener;
    private final AppearanceFocusDispatcher fAppearanceFocusDispatcher;
    private Timer fMatchTimer;
    private TimerAndMouseListener fForwardingListener;
    private Tokenizer fTokenizer;

    private JTextComponent fParent;
    private int fCaretPos = -1;

    /**
     * Eagerly created single instance, so all state is shared and only one popup and one parent
     * are tracked at a time.
     */
    private static TokenMatchPopup sTokenMatchViewer = new TokenMatchPopup();

    private TokenMatchPopup()
    {
        fForwardingListener = new TimerAndMouseListener();
        fDisplayLabel = new TokenMatchSyntaxLabel();
        fDisplayLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        fDisplayLabel.addMouseListener(fForwardingListener);
        fMatchTimer = new Timer(MATCH_DELAY, fForwardingListener);
        // Fires once per start.
        fMatchTimer.setRepeats(false);
        fListener = new DismissListener();
        fAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
    }

    public static TokenMatchPopup getInstance()
    {
        return sTokenMatchViewer;
    }

    public static Color getHighlightBackgroundColor()
    {
        return ColorUtils.getSelectionBackgroundColor();
    }

    public static Color getHighlightForegroundColor()
    {
        return ColorUtils.getSelectionForegroundColor();
    }

    /**
     * Start a timer that, after a while, will perform the match procedure passed as argument. Cleanup (removing listeners from the 
     * parent, stopping the timer) occurs when stopTimerAndNotify is called.
     *
     * @param parent the text component on which and for which we work.
     * @param matchListener listener that implements the match procedure.
     */
    public void startTimer(JTextComponent parent, TokenMatchListener matchListener)
    {
        // Clears any earlier run first: it notifies the previous listener, hides the old popup and
        // detaches listeners from the old parent. Without this, fParent would be overwritten and
        // listeners left behind on the old parent.
        stopTimerAndNotify();  // stop an eventually running previous timer
        setupComponentListeners(parent, matchListener);
        fMatchTimer.start();
    }

    /**
     * Start a timer that, after a while, will perform the match procedure passed as argument.
     * Also show a popup with the mate of the matched token if it is outside of the visible part of the parent.
     *
     * @param parent          text component where the caret is.
     * @param matePosInText   increasing start and end positions in the text of the mate that must be made visible.
     * @param markIndications true to underline the mate in the popup, false to highlight it
     * @param lineNumber      number of the line that matePos belong to or NO_LINE_NUMBER if uni-dimensional text
     * @param matchListener   listener that implements the match procedure.
     * @param tokenizer       tokenizer used for syntax highliting
     */

    public void startTimerAndShowPopupIfNecessary(final JTextComponent parent,
                                                  final int[] matePosInText,
                                                  boolean markIndications,
                                                  int lineNumber,
                                                  TokenMatchListener matchListener,
                                                  Tokenizer tokenizer)
    {
        // All fields are touched without synchronization, so calls must come from the event
        // dispatch thread.
        assert SwingUtilities.isEventDispatchThread() : "Must call from event dispatch thread";
        // Mate positions are [start, end) with end exclusive and on one row.
        assert ((matePosInText.length == 2) && (matePosInText[0] < matePosInText[1])) : "Positions must be of length 2 and increasing";

        fTokenizer = tokenizer;

        try {
            // Get several things that we need to do our computations:
            //    - the scroll pane that scrolls the component
            //    - rectangles of the two tokens in the screen
            //    - screen location of the visible rectangle (if any, null otherwise).
            JScrollPane scrollPane = (JScrollPane) javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, parent);
            Rectangle matchOpening = parent.modelToView(matePosInText[0]);
            // The end position is exclusive, so the last character's rectangle is at end - 1.
            Rectangle matchClosing = parent.modelToView(matePosInText[1] - 1);

            // modelToView can return null before layout. Without a scroll pane there is no visible
            // area to test, so no timer is started either.
            if (scrollPane == null || matchOpening == null || matchClosing == null) return;

            Rectangle matchRect = new Rectangle();
            Rectangle.union(matchOpening, matchClosing, matchRect);
            Point rectLocation = matchRect.getLocation();
            SwingUtilities.convertPointToScreen(rectLocation, parent);
            matchRect.setLocation(rectLocation);

            // The visible rect is in viewport coordinates. It is moved to screen coordinates so it
            // can be compared with matchRect. getLocationOnScreen throws if the viewport is not
            // showing, hence the check first.
            Rectangle scrollPaneScreenLocation = scrollPane.getViewport().getVisibleRect();
            //if the scrollPane is not currently showing, give up
            if (!scrollPane.getViewport().isShowing()) return;
            scrollPaneScreenLocation.setLocation(scrollPane.getViewport().getLocationOnScreen());

            // Called after the early returns, so a bail-out starts no timer. This also clears any
            // previous fPopup before a new one is created below.
            startTimer(parent, matchListener);

            // Is the match outside of the scroll pane's visible rect?
            if (!scrollPaneScreenLocation.contains(matchRect)) {
                fDisplayLabel.setBackground(parent.getBackground());
                fDisplayLabel.setForeground(parent.getForeground());
                fDisplayLabel.setFont(parent.getFont());

                final boolean markRight = rectLocation.x < scrollPaneScreenLocation.x;
                boolean markLeft = rectLocation.x + matchRect.width > scrollPaneScreenLocation.x + scrollPaneScreenLocation.width;
                final boolean markUp = rectLocation.y < scrollPaneScreenLocation.y;
                boolean markDown = rectLocation.y + matchRect.height > scrollPaneScreenLocation.y + scrollPaneScreenLocation.height;
                assert (markRight || markLeft || markUp || markDown) : "none of top, left, bottom, or right is true";

                //if the scroll pane touches the screen edge on the side of the match, show the complete line below it
                boolean showCompleteLine = false;
                // markRight (match left of the viewport) is checked against the screen's left
                // edge, and markLeft against the right edge. If the pane touches that edge, the
                // popup goes below the pane and shows the complete line.
                if (outOfScreenBounds(scrollPaneScreenLocation, markRight, markLeft)) {
                    showCompleteLine = true;
                    markDown = true;
                }

                //set showPoint and showlocation accordingly
                TokenMatchSyntaxLabel.ShowLocation showLocation;
                // Purely horizontal cases show a partial row beside the pane. Any vertical offset
                // uses the complete-line variants.
                if (!markDown && !markUp) {
                    showLocation = markRight ? TokenMatchSyntaxLabel.ShowLocation.SHOW_LEFT
                                             : TokenMatchSyntaxLabel.ShowLocation.SHOW_RIGHT;
                } else {
                    showLocation = markRight ? TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_LEFT
                                             : TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_RIGHT;
                }

                Point showPoint;
                if (!markUp && !markDown) {
                    showPoint = getShowPointLeftRight(markRight, scrollPaneScreenLocation, matchRect);
                } else {
                    showPoint = getShowPointTopBottom(markUp, showCompleteLine, scrollPaneScreenLocation, matchRect);
                }

                TokenMatchSyntaxLabel.SetTextResult setTextResult = setTextInLabel(parent, scrollPaneScreenLocation, matePosInText, showPoint, showLocation, lineNumber);
                // The label can fall back to the complete line for a side placement. The popup is
                // then re-anchored below the pane.
                if ((setTextResult == TokenMatchSyntaxLabel.SetTextResult.SUCCESS_COMPLETE_LINE) &&
                    ((showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_LEFT) ||
                     (showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_RIGHT))) {
                    //if a horizontal show location results in the complete line, show it below the scroll pane
                    markDown = true;
                    showPoint = getShowPointTopBottom(markUp, true, scrollPaneScreenLocation, matchRect);
                }

                // On NOT_ENOUGH_ROOM no popup is created, but the timer still runs and later
                // clears the indications.
                if (setTextResult != TokenMatchSyntaxLabel.SetTextResult.NOT_ENOUGH_ROOM) {
                    fDisplayLabel.adjustShowLocationForLabelSize(markRight, markUp, markDown, showPoint);
                    if (markIndications) {
                        fDisplayLabel.setStyleUnderline();
                    } else {
                        fDisplayLabel.setStyleHighlighted(getHighlightBackgroundColor(), getHighlightForegroundColor());
                    }
                    fPopup = MPopup.getPopup(
                        parent,
                        fDisplayLabel,
                        showPoint.x,
                        showPoint.y);

                    assert (fDisplayLabel.getText() != null) && (fDisplayLabel.getText().length() > 0) : "popup is empty";

                    // Showing is deferred. The null checks cover a dismissal that ran before this
                    // Runnable, which would have cleared fPopup and fParent.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if (fPopup != null && fParent != null) {
                                fPopup.show();
                                if (fParent.getParent() instanceof JViewport) {
                                    // The viewport change listener is attached one pass after
                                    // showing. Viewport changes queued before then do not dismiss
                                    // the popup.
                                    SwingUtilities.invokeLater(new Runnable()
                                    {
                                        public void run()
                                        {
                                            if (fParent != null && fParent.getParent() != null) {
                                                ((JViewport)fParent.getParent()).addChangeListener(fListener);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }
    }

    private static Point getShowPointLeftRight(boolean atScrollPaneLeft, Rectangle scrollPaneRect, Rectangle matchRect)
    {
        Point showPoint = new Point();
        if (atScrollPaneLeft) {
            //show at the left hand side, up and by the match location
            showPoint.x = Math.max(matchRect.x + matchRect.width, scrollPaneRect.x);
        } else {
            //show at the right hand side, up and by the match location
            showPoint.x = Math.min(scrollPaneRect.x + scrollPaneRect.width, matchRect.x);
        }
        showPoint.y = matchRect.y;
        return showPoint;
    }

    private static Point getShowPointTopBottom(boolean atScrollPaneTop, boolean showCompletelyAtBottom, Rectangle scrollPaneRect, Rectangle matchRect)
    {
        Point showPoint = new Point();
        showPoint.x = scrollPaneRect.x; // left aligned with the scroll pane.

        if (showCompletelyAtBottom) {
            showPoint.y = scrollPaneRect.y + scrollPaneRect.height; //show right below the scrollPaneRect
        } else if (atScrollPaneTop) {
            //show at the top, left aligned
            showPoint.y = Math.max(scrollPaneRect.y, matchRect.y + matchRect.height);
        } else {
            //show at the bottom, left aligned
            showPoint.y = Math.min(scrollPaneRect.y + scrollPaneRect.height, matchRect.y);
        }

        return showPoint;
    }

    private static boolean outOfScreenBounds(Rectangle rect, boolean atLeft, boolean atRight)
    {
        Rectangle screenBounds = WindowUtils.getVirtualScreenBounds();
        // Uses the bounds of the whole virtual screen, which spans all monitors.
        return (atLeft && rect.x <= screenBounds.x) ||
                (atRight && rect.x + rect.width >= screenBounds.x + screenBounds.width);
    }

    /**
     * Set matePos as markers in the TokenMatchSyntaxLabel.
     *
     * @param parentText    text component where the caret is and for which we are working.
     * @param scrollPane    the visible part of the text component (previously computed as an optimization).
     * @param matePosInText position in the text that must be made visible (MarkRectangle argument of {@link
     *                      #startTimerAndShowPopupIfNecessary}).
     * @param showPt        new screen position of the view, i.e. such that the matePos is visible.
     * @param showLocation  whether this is a show-complete-line, show-right or show-left operation.
     * @param lineNumber    number of the line that matePos belong to or NO_LINE_NUMBER if uni-dimensional text
     */
    private TokenMatchSyntaxLabel.SetTextResult setTextInLabel(JTextComponent parentText,
                                                               Rectangle scrollPane,
                                                               int[] matePosInText,
                                                               Point showPt,
                                                               TokenMatchSyntaxLabel.ShowLocation showLocation,
                                                               int lineNumber)
        throws BadLocationException
    {
        // Copied so that the screen-to-component conversion does not alter the caller's point.
        Point showPos = new Point(showPt);
        SwingUtilities.convertPointFromScreen(showPos, parentText);
        // Text offset under the popup's anchor point, used to limit how much of the row is shown.
        int showOffset = parentText.viewToModel(showPos);
        int[] startEnd = TextUtils.getLineStartAndEnd(parentText, matePosInText[0]);

        int rowStart = startEnd[0];
        int rowEnd = startEnd[1];
        // make sure that the assumption of matePosInText[1] being on the same row as matePosInText[0] holds:
        assert (rowStart == TextUtils.getLineStart(parentText, matePosInText[1] - 1)) : "matePosInView start and end must be on the same row";

        int leftPadding = 0;
        final String rowString = parentText.getText(rowStart, rowEnd - rowStart);
        int displayLength = rowEnd - rowStart;
        int[] matePositions = new int[2];
        // Mate positions become relative to the row. Example: row start 120, mate [130,132] gives
        // [10,12].
        matePositions[0] = matePosInText[0] - rowStart;
        matePositions[1] = matePosInText[1] - rowStart;

        // cut relevant location: do not show all the line when the view is large and not really necessary
        if (showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_LEFT ||
            showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_COMPLETE_LINE_RIGHT) {
            // show the entire row
            assert matePosInText[0] - rowStart >= 0 : "matePosInView - rowStart not >= 0: " + Arrays.toString(matePosInText) + " - " + rowStart;
        } else if (showLocation == TokenMatchSyntaxLabel.ShowLocation.SHOW_LEFT) {
            // show from the beginning of the row to the showoffset (that is close to the visible scroll pane)
            int langestOffsetToShow = Math.max(showOffset, matePosInText[1]);
            assert matePosInText[0] - rowStart >= 0 : "matePosInView - rowStart not >= 0: " + Arrays.toString(matePosInText) + " - " + rowStart;
            // Shows from the row start up to the farther of the anchor offset and the mate end.
            // Example: row start 120, showOffset 140, mate end 132 gives 20 characters.
            displayLength = langestOffsetToShow - rowStart;
        } else {
            // show from the "showOffset" to the end of the row
            int shortestOffsetToShow = Math.min(showOffset, matePosInText[0]);
            assert matePosInText[0] - shortestOffsetToShow >= 0 : "matePosInView - showPos not >= 0: " + Arrays.toString(matePosInText) + " - " + shortestOffsetToShow;
            // Number of row characters skipped before display. Example: row start 120, showOffset
            // 125, mate start 130 gives 5.
            leftPadding = shortestOffsetToShow - rowStart;
        }

        return fDisplayLabel.setTextProperties(matePositions, rowString, leftPadding, displayLength, lineNumber, fTokenizer, scrollPane, showLocation);
    }

    private class DismissListener extends ComponentAdapter
        implements AppearanceFocusListener, ChangeListener, CaretListener, KeyListener
    {
        public void componentMoved(ComponentEvent e)
        {
            stopTimerAndNotify();
        }

        public void componentResized(ComponentEvent e)
        {
            stopTimerAndNotify();
        }

        public void appearanceFocusGained(AppearanceFocusEvent e)
        {
        }

        public void appearanceFocusLost(AppearanceFocusEvent e)
        {
            stopTimerAndNotify();
        }

        public void stateChanged(ChangeEvent e)
        {
            stopTimerAndNotify();
        }

        public void caretUpdate(CaretEvent e)
        {
            // Only an actual move of the caret away from the position recorded at start dismisses.
            // Caret events at the same dot are ignored.
            if (fParent != null && fCaretPos != fParent.getCaret().getDot()) {
                stopTimerAndNotify();
            }
        }

        public void keyTyped(KeyEvent e)
        {
            stopTimerAndNotify();
        }

        public void keyPressed(KeyEvent e)
        {
        }

        public void keyReleased(KeyEvent e)
        {
        }
    }

    /**
     * Remove listeners for events that would dismiss the match popup
     */
    private void cleanupComponentListeners()
    {
        // This also resets iHaveNotified, so the next run can notify again.
        fForwardingListener.setTokenMatchListener(null);
        if (fParent != null) {
            fParent.removeKeyListener(fListener);
            fParent.removeCaretListener(fListener);
            fParent.removeFocusListener(fAppearanceFocusDispatcher);
            fAppearanceFocusDispatcher.removeAppearanceFocusListener(fListener);
            Window w = SwingUtilities.getWindowAncestor(fParent);
            if (w != null) w.removeComponentListener(fListener);
            fParent = null;
            // Reset so a later caret check does not compare against a stale position.
            fCaretPos = -1;
        }
    }

    /**
     * Setup listeners for events that would dismiss the match popup
     *
     * @param parent parent
     */
    private void setupComponentListeners(final JTextComponent parent, TokenMatchListener parentListener)
    {
        fParent = parent;
        fCaretPos = fParent.getCaret().getDot();
        fForwardingListener.setTokenMatchListener(parentListener);
        //ignore for now events that are side effects of the position at which the token is find because of such position,
        //i.e. move of the view, resize of the view, etc...
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (fParent != null) {
                    fParent.addKeyListener(fListener);
                    fParent.addCaretListener(fListener);
                    fAppearanceFocusDispatcher.addAppearanceFocusListener(fListener);
                    fParent.addFocusListener(fAppearanceFocusDispatcher);
                    Window w = SwingUtilities.getWindowAncestor(fParent);
                    if (w != null) w.addComponentListener(fListener);
                }
            }
        });
    }


    /*
     *   Stop the match timer if it is running and notify the listener, hide the popup
     *   and remove the component listeners
     */
    private void stopTimerAndNotify()
    {
        try {
            if (fMatchTimer.isRunning()) {
                fMatchTimer.stop();
                // A timer stopped before it fires still notifies the listener, through this
                // synthetic event. iHaveNotified stops a second clearMatchIndications in the same
                // run.
                fForwardingListener.actionPerformed(new ActionEvent(this, -1, ""));
            }
            // hide() must run before cleanupComponentListeners(), because cleanup sets fParent to
            // null and hide() does nothing without a parent. The popup would then stay on screen.
            if (isPopupShowing()) {
                hide();
            }
        } finally {
            // Listeners are detached even if the listener callback or hide() throws.
            cleanupComponentListeners();
        }
    }

    /**
     * Interface substituting a function that implements the match.
     */
    public interface TokenMatchListener
    {
        /**
         * Request a listener to clear all match indications but not the ones inside the rectangle.
         *
         * @param excludeRect area not to be cleared.
         */
        public void clearMatchIndications(Rectangle excludeRect);

        /**
         * Notify a listener that user has clicked on the token mate popup.
         */
        public void userClickedOnPopup();

    }

    private class TimerAndMouseListener extends MouseAdapter implements ActionListener
    {
        /**
         * Ensures at most one clearMatchIndications per setTokenMatchListener call.
         */
        private boolean iHaveNotified;
        private TokenMatchListener iParentListener;

        private void setTokenMatchListener(TokenMatchListener listener)
        {
            iParentListener = listener;
            iHaveNotified = false;
        }

        /*
         *  Once the timer matures:
         *     - notify the editor to clear the previously printed tooltip,
         *     - if there is a tooltip, leave it
         *     - if there is no tooltip, remove all listener but to the text area itself
         */
        public void actionPerformed(ActionEvent e)
        {
            if (!iHaveNotified && iParentListener != null) {
                // The popup's screen bounds are passed so indications inside the popup are not
                // cleared.
                Rectangle excludeRect = isPopupShowing() ? fPopup.getBounds() : null;
                iParentListener.clearMatchIndications(excludeRect);
                iHaveNotified = true;
            }
            if (isPopupShowing()) {
                fDisplayLabel.clearMarks(); //clear eventual existing marks before painting
            } else {
                // With no popup, nothing remains to dismiss, so listeners are removed now. With a
                // popup, they stay so that later events hide it.
                cleanupComponentListeners();
            }
        }

        /*
          * Forward appropriate events to the parent
         */
        public void mouseClicked(MouseEvent e)
        {
            if (iParentListener != null) iParentListener.userClickedOnPopup();
        }

    }

    private void hide()
    {
        if (fParent != null) {
            Rectangle popupBounds = null;

            if (isPopupShowing()) {
                popupBounds = fPopup.getBounds();
                if (fParent.getParent() instanceof JViewport) {
                    ((JViewport)fParent.getParent()).removeChangeListener(fListener);
                }
                fPopup.hide();
                fPopup = null;
            }
            JScrollPane pane = (JScrollPane) javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, fParent);
            // isShowing is required before getLocationOnScreen.
            if (pane != null && pane.isShowing() && popupBounds != null) {
                //repaint the area of the scroll pane that was covered by the popup
                pane.repaint(popupBounds.x - pane.getLocationOnScreen().x, popupBounds.y - pane.getLocationOnScreen().y, popupBounds.width, popupBounds.height);
            }
        }
    }

    private boolean isPopupShowing()
    {
        // True as soon as the popup is created. Actual display happens one event-loop pass later.
        return (fPopup != null);
    }

}
