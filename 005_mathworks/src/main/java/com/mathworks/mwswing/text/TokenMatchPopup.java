package com.mathworks.mwswing.text;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Singleton popup that shows the row holding an out-of-view position next to the visible area of
 * the enclosing scroll pane. It is hidden after RELAXATION_TIME, on a typed key, when the caret
 * moves, when the viewport changes, or when the window is moved or resized.
 */
public class TokenMatchPopup {
    /**
     * Shared by all text components, so only one popup and one fParent are tracked at a time.
     */
    private static TokenMatchPopup sTokenMatchViewer;

    private Timer fHideTimer;
    /**
     * Milliseconds the popup stays up before the timer hides it.
     */
    private final static int RELAXATION_TIME = 2000;

    private MPopup fPopup;
    private PaintedLabel fDisplayLabel;
    private JTextComponent fParent;
    /**
     * Caret dot recorded when the popup is shown. DismissCaretListener hides the popup only when
     * the dot moves away from this value.
     */
    private int fCaretPos = -1;
    private Rectangle fPaintingRect;

    private final DismissKeyListener fKeyListener;
    private final DismissCaretListener fCaretListener;
    private final ChangeListener fViewportChangeListener;
    private final ComponentAdapter fComponentAdapter;

    /**
     * Width in pixels of the gray line border. The popup location is moved up and left by this
     * amount.
     */
    private static final int BORDER_GAP = 1;

    private TokenMatchPopup() {
        fDisplayLabel = new PaintedLabel();
        fDisplayLabel.setUI(new PaintedBasicLabelUI());
        fDisplayLabel.setOpaque(true);
        final Border border = BorderFactory.createLineBorder(Color.gray, BORDER_GAP);
        fDisplayLabel.setBorder(border);

        fHideTimer = new Timer(RELAXATION_TIME, new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                hide();
            }
        });

        fKeyListener = new DismissKeyListener();
        fCaretListener = new DismissCaretListener();
        fViewportChangeListener = new ViewportChangeListener();
        fComponentAdapter = new DismissComponentAdapter();
    }

    /**
     * Lazy creation is unsynchronized, so callers are expected on the event dispatch thread, as
     * showIfNecessary asserts.
     */
    public static TokenMatchPopup getInstance() {
        if (sTokenMatchViewer == null) {
            sTokenMatchViewer = new TokenMatchPopup();
        }
        return sTokenMatchViewer;
    }

    /** Displays the TokenMatchPopup if necessary in order for the user to see
     *  the text located at the given position in the given text component.
     *  <p>
     *  This will be necessary if the text located at the given position
     *  is not visible, which will happen at least when using a code pane
     *  in combination with panels in a scrollpane. One example is the
     *  combination termplat panel and shell panel.
     *
     * @param component  the code pane to get the text from
     * @param position  the position in the code pane
     * @param underline  if true, the text should be underlined, if
     *                   false, the character at the position should
     *                   be highlighted by a selection style
     */
    public void showIfNecessary(final JTextComponent component, final int position, final boolean underline) {
        assert SwingUtilities.isEventDispatchThread() : "Must call from event dispatch thread";
        try
        {
            // Get visible part of termplat and the onscreen rectangle representing the match char
            final JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass((sClassJScrollPane == null ? (sClassJScrollPane = loadClass("javax.swing.JScrollPane")) : sClassJScrollPane), component); // get visible part of matePos (if necessary)
            // Nothing is shown without an enclosing scroll pane or a view rectangle for the
            // position.
            final Rectangle r = component.modelToView(position);
            if (sp == null || r == null)
                return;

            // The match rectangle is moved to screen coordinates so it can be compared with the
            // viewport's screen rectangle. loctemp keeps that screen point for the side tests
            // below.
            final Point loctemp = r.getLocation();
            SwingUtilities.convertPointToScreen(loctemp, component);
            r.setLocation(loctemp);

            // getLocationOnScreen throws IllegalComponentStateException on a component that is not
            // showing, so the check must come before line 117.
            final Rectangle visiblerect = sp.getViewport().getVisibleRect();
            if (!sp.getViewport().isShowing())
                return;

            visiblerect.setLocation(sp.getViewport().getLocationOnScreen());

            // A popup still up from an earlier call is removed first, so repeated calls replace
            // the popup instead of stacking them.
            if (fHideTimer.isRunning())
                hide();

            // Only a fully visible rectangle suppresses the popup. A partly clipped character
            // counts as out of view.
            if (!visiblerect.contains(r)) {
                fParent = component;
                fCaretPos = fParent.getCaret().getDot();

                fDisplayLabel.setBackground(component.getBackground());
                fDisplayLabel.setForeground(component.getForeground());
                fDisplayLabel.setFont(component.getFont());

                // Example: visible x=100, width=400, char at x=520 with width 8 gives 528 > 500,
                // so right is true.
                final boolean left = loctemp.x < visiblerect.x; // is matePos left from visible area?
                final boolean right = (loctemp.x + r.width > visiblerect.x + visiblerect.width); // is matePos right from visible area?
                final boolean top = (loctemp.y < visiblerect.y); // is matePos top from visible area?
                final boolean bottom = (loctemp.y + r.height > visiblerect.y + visiblerect.height); // is matePos bottom from visible area?

                assert left || right || top || bottom : "none of top, left, bottom, or right is true"; // one of "out-of-view" must apply, since we know that matePos is not visible

                // When the visible area already touches the screen edge on the side of the match,
                // there is no room beside it, so the full-row layout is used.
                boolean tryBottom = bottom;
                if(this.outOfScreenBounds(visiblerect, left, right))
                    tryBottom = true;

                Point locToShowDisplay = this.getInitialShowPoint(left, right, top, tryBottom,
                        visiblerect, loctemp);
                String displayText = this.getCutOffText(component, visiblerect, position,
                        locToShowDisplay, left, (top || tryBottom));
                // A null result means truncation would have cut off the mark character. The call
                // is retried with the full row at the top or bottom edge.
                if(displayText == null) {
                    tryBottom = true;
                    locToShowDisplay = this.getInitialShowPoint(left, right, top, tryBottom,
                            visiblerect, loctemp);
                    displayText = this.getCutOffText(component, visiblerect, position,
                            locToShowDisplay, left, (top || tryBottom));
                }

                // Only do the work if we have something to show
                if (displayText != null && displayText.length() > 0) {
                    fDisplayLabel.setText(displayText);

                    // For a single-row label to the left, its right edge meets the visible area's
                    // left edge. A label above has its bottom edge on the visible area's top edge.
                    if (left && !top && !tryBottom) {
                        locToShowDisplay.x -= fDisplayLabel.getPreferredSize().width;
                    }
                    if (top) {
                        locToShowDisplay.y -= fDisplayLabel.getPreferredSize().height;
                    }

                    // Adjust the location point to compensate for the border size and the insets since
                    // the MPopup will be located inside the paintable border area
                    locToShowDisplay.x -= BORDER_GAP;
                    locToShowDisplay.y -= BORDER_GAP;

                    // Set up the painted label
                    fDisplayLabel.setStyle(underline);

                    // Reset and initialize and show the popup
                    fPopup = MPopup.getPopup(component, fDisplayLabel,
                        locToShowDisplay.x, locToShowDisplay.y);
                    // Popup bounds, which hide uses for its repaint request.
                    fPaintingRect = new Rectangle(locToShowDisplay.x, locToShowDisplay.y,
                                   fDisplayLabel.getPreferredSize().width,
                                   fDisplayLabel.getPreferredSize().height);
                    showPopup();
                }
            }//if

        }// try
        catch (BadLocationException e) {
            Log.logException(e);
        }
    }//showIfNecessary

    /**
     * The show is deferred to a later event, so fPopup and fParent are checked again because a
     * hide in between clears them. Listeners are added only once the popup is up.
     */
    private void showPopup() {
        assert fDisplayLabel.getText() != null && fDisplayLabel.getText().length() > 0 : "popup is empty";
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fPopup != null && fParent != null && !fHideTimer.isRunning()) {
                    fPopup.show();
                    fHideTimer.start();
                    fParent.addKeyListener(fKeyListener);
                    fParent.addCaretListener(fCaretListener);

                    // Moving or resizing the window makes the screen position stale, so those
                    // events hide the popup.
                    SwingUtilities.getWindowAncestor(fParent).addComponentListener(fComponentAdapter);

                    if (fParent.getParent() instanceof JViewport) {
                        SwingUtilities.invokeLater(new Runnable() { // register on the viewport in a later event cycle
                            public void run() {
                                if (fParent != null && fParent.getParent() != null) {
                                    ((JViewport) fParent.getParent()).addChangeListener(fViewportChangeListener);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /** Determines where the display label should be shown.
     * This method is for determining where to show the label if the mate
     * character is to the right/below or directly above/below the start
     * of the visible range. That is, the label will cover more than
     * one new line.
     *
     * @param left boolean indicating that the mate character is off screen
     *                     to the left of the visible range start
     * @param right boolean indicating that the mate character is off screen
     *                     to the right of the visible range end
     * @param top boolean indicating that the mate character is off screen
     *                     to the top of the visible range start
     * @param bottom boolean indicating that the mate character is off screen
     *                     to the below the visible range end
     * @param tmpVisibleRect  the visible rect of the text component
     * @param rectLoc the current location of the mate character
     *
     * @return a point indicating where the display label should be shown
     */
    private Point getInitialShowPoint(final boolean left,
                                      final boolean right,
                                      final boolean top,
                                      final boolean bottom,
                                      final Rectangle tmpVisibleRect,
                                      final Point rectLoc) {
        // x is the right edge only when the match is purely to the right. In every other case it
        // is the left edge.
        final Point showPoint = new Point();
        // the show point's x is either at the right or left border of the visible range
        if (right && !top && !bottom) {
            showPoint.x = (tmpVisibleRect.x + tmpVisibleRect.width);
        } else {
            showPoint.x = tmpVisibleRect.x;
        }
        // the show point's y is either at the top or bottom border of the visible range
        // depending on whether part of the mate line is above or below so that the text
        // that is shown overlaps with the visible text
        //
        // special case is when the visible range is not enough to fit the entire
        // mate line (e.g. in the command window) - in that case we want to show the
        // text at the height of the mate character in order to avoid going off screen
        if(this.outOfScreenBounds(tmpVisibleRect, left, right)) {
            // Clamps the character's y into the visible range. Example: visible y=200, h=300, char
            // y=650 gives min(650, 500)=500, then max(500, 200)=500, the bottom edge.
            showPoint.y = Math.min(rectLoc.y, tmpVisibleRect.y + tmpVisibleRect.height);
            showPoint.y = Math.max(showPoint.y, tmpVisibleRect.y);
        } else if (top) {
            showPoint.y = tmpVisibleRect.y;
        } else if (bottom) {
            showPoint.y = tmpVisibleRect.y + tmpVisibleRect.height;
        } else {
            showPoint.y = rectLoc.y;
        }
        return showPoint;
    }

    /** Used to determine whether the mate character is to the right of the visible screen area,
     * or to the left of that. This is tested against the virtual screens bounds defined by
     * {@link MJUtilities#getVirtualScreenBounds()}
     *
     * @return boolean indicating whether the mate character is off screen to the left or right
     */
    private boolean outOfScreenBounds(final Rectangle tmpVisibleRect, final boolean left, final boolean right) {
        // True when the match is to the left and the visible area starts at or before the screen's
        // x, or when it is to the right and the visible area's right edge reaches the screen's
        // right edge.
        final Rectangle screenRect = MJUtilities.getVirtualScreenBounds();
        return (left && tmpVisibleRect.x <= screenRect.x ||
                right && tmpVisibleRect.x + tmpVisibleRect.width >= screenRect.x + screenRect.width);
    }

    /** Returns the text that should be shown on the display label and
     * also sets the position of the mark character.
     *
     * @return text to be shown as text in the display label
     */
    private String getCutOffText(final JTextComponent component,
                                 final Rectangle tmpVisibleRect,
                                 final int matePos,
                                 final Point showPoint,
                                 final boolean left,
                                 final boolean multipleLines) {
        // Stays empty if reading the row fails. An empty result shows no popup.
        String cutOffString = "";
        final Point cpPoint = new Point(showPoint);
        SwingUtilities.convertPointFromScreen(cpPoint, component);
        // Model offset at the anchor point, that is, the character at the visible edge where the
        // label is placed.
        final int cpIndex = component.viewToModel(cpPoint);
        int rowStart;
        int rowEnd;
        try
        {
            rowStart = Utilities.getRowStart(component, matePos);
            rowEnd = Utilities.getRowEnd(component, matePos);

            if (multipleLines) {
                assert (matePos - rowStart) >= 0 : "matePosInView - rowStart not >= 0: " + matePos + " - " + rowStart;
                // Whole row, with the mark relative to the row start.
                cutOffString = component.getText(rowStart, rowEnd - rowStart);
                fDisplayLabel.setMarkCharPosition(matePos - rowStart);
            } else if (left) {
                // check that mark char stays within cut off string
                assert (matePos - rowStart) >= 0 : "matePosInView - rowStart not >= 0: " + matePos + " - " + rowStart;
                fDisplayLabel.setMarkCharPosition(matePos - rowStart);
                // Text runs from the row start to the visible edge, but always through the mark.
                // Example: rowStart=40, cpIndex=70, matePos=45 gives max(30, 6)=30 characters.
                cutOffString = component.getText(rowStart, Math.max(cpIndex - rowStart, fDisplayLabel.getMarkCharPosition() + 1));
            }
            else {
                // Text runs from the earlier of the edge index and the match to the row end.
                // Example: cpIndex=80, matePos=95, rowEnd=120 gives 40 characters with the mark at
                // 15.
                final int viewPos = Math.min(cpIndex, matePos);
                cutOffString = component.getText(viewPos, rowEnd - viewPos);
                assert (matePos - viewPos) >= 0 : "matePosInView - showPos not >= 0: " + matePos + " - " + viewPos;
                fDisplayLabel.setMarkCharPosition(matePos - viewPos);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        cutOffString = this.truncateString(tmpVisibleRect, cutOffString, left, multipleLines);
        return cutOffString;
    }

    private String truncateString(final Rectangle tmpVisibleRect,
                                  String cutOffString,
                                  final boolean left,
                                  final boolean multipleLines) {
        // The mark must already be set by getCutOffText, because truncation checks that it
        // survives.
        final int markPosition = fDisplayLabel.getMarkCharPosition();

        final int displayLabelStringWidth = fDisplayLabel.getFontMetrics(fDisplayLabel.getFont()).stringWidth(cutOffString);
        final Rectangle screenRect = MJUtilities.getVirtualScreenBounds();
        final int screenRight = screenRect.x + screenRect.width;
        final int showRight = tmpVisibleRect.x + tmpVisibleRect.width;

        // A full-row label starts at the visible x, so the room is the distance from there to the
        // screen's right edge.
        if(multipleLines && (tmpVisibleRect.x + displayLabelStringWidth) > screenRight) {
            if(left) {
                cutOffString = this.truncateLeft(cutOffString, (screenRight - tmpVisibleRect.x),
                        markPosition);
            } else {
                cutOffString = this.truncateRight(cutOffString, (screenRight - tmpVisibleRect.x),
                        markPosition);
            }
        } else if(!multipleLines) {
            // A single-row label to the left grows leftward from the visible x, so the room
            // available is the distance from the screen's left edge to that x.
            if(left && ((tmpVisibleRect.x - screenRect.x - displayLabelStringWidth) < 0)) {
                cutOffString = this.truncateLeft(cutOffString, tmpVisibleRect.x - screenRect.x, markPosition);
            } else if(!left && ((screenRight - showRight - displayLabelStringWidth) < 0)) {
                // A single-row label to the right has the room between the visible right edge and
                // the screen's right edge.
                cutOffString = this.truncateRight(cutOffString, (screenRight - showRight), markPosition);
            }
        }

        return cutOffString;
    }

    private String truncateRight(final String originalString, final int width, final int markPosition) {
        return this.truncate(originalString, width, 0, markPosition, false);
    }

    private String truncateLeft(final String originalString, final int width, final int markPosition) {
        return this.truncate(originalString, width, originalString.length(), markPosition, true);
    }

    private String truncate(final String originalString,
                            final int width,
                            final int anchor,
                            final int markPosition,
                            final boolean atFront) {
        String truncatedString = new SimpleStringTrimmer((atFront ? 2 :
                1), anchor).shortenString(originalString,
                fDisplayLabel.getFontMetrics(fDisplayLabel.getFont()),
                width);
        int tempMarkPos = markPosition;
        // A front-anchored result is rejected when the mark is at or past its length minus the
        // three-character ellipsis. On success the mark index is kept unchanged.
        if(atFront && markPosition >= (truncatedString.length() -
                "...".length())) {
            truncatedString = null;
        } else if(!atFront) {
            // The mark shifts left by the number of removed characters and is rejected when fewer
            // than three characters precede it. Example: length 60 cut to 40 with mark 30 gives a
            // mark of 10.
            tempMarkPos = markPosition - (originalString.length() - truncatedString.length());
            if(tempMarkPos - "...".length() < 0) {
                truncatedString = null;
            }
        }
        if(truncatedString != null) {
            // The mark changes only on success. After a null result the previous mark stays in
            // place.
            fDisplayLabel.setMarkCharPosition(tempMarkPos);
        }
        return truncatedString;
    }
    
    /**
     * Once a popup has been hidden, fPopup and fParent are null and later calls do nothing.
     */
    private void hide() {
        if (fParent != null) {
            fParent.repaint(fPaintingRect.x, fPaintingRect.y, fPaintingRect.width, fPaintingRect.height);
            fHideTimer.stop();

            if (fPopup != null) {
                // Listeners are removed before fParent is cleared, because removal goes through
                // it.
                fParent.removeKeyListener(fKeyListener);
                fParent.removeCaretListener(fCaretListener);

                final Window parentWindow = SwingUtilities.getWindowAncestor(fParent);
                if (parentWindow != null) {
                    parentWindow.removeComponentListener(fComponentAdapter);
                }

                // The viewport listener may not be registered yet if hide runs before the deferred
                // registration. Removing an absent listener has no effect.
                if (fParent.getParent() instanceof JViewport) {
                    ((JViewport) fParent.getParent()).removeChangeListener(fViewportChangeListener);
                }

                fPopup.hide();
                fPopup = null;
                fParent = null;
            }
        }
    }

    private class DismissKeyListener extends KeyAdapter {
        /**
         * Only typed characters dismiss the popup. Keys that move the caret are handled by the
         * caret listener.
         */
        public void keyTyped(final KeyEvent e) {
            hide();
        }
    }

    private class DismissCaretListener implements CaretListener {
        public void caretUpdate(final CaretEvent e) {
            // Caret events that leave the dot where it was at show time keep the popup.
            if (fParent != null && fCaretPos != fParent.getCaret().getDot()) {
                hide();
            }
        }
    }

    private class ViewportChangeListener implements ChangeListener {
        public void stateChanged(final ChangeEvent e) {
            hide();
        }
    }

    private class DismissComponentAdapter extends ComponentAdapter {
        public void componentMoved(final ComponentEvent e) {
            hide();
        }

        public void componentResized(final ComponentEvent e) {
            hide();
        }
    }

    /**
     * Reads fParent's font and selection colors, so painting relies on fParent being set while the
     * label is shown.
     */
    private class PaintedBasicLabelUI extends BasicLabelUI {
        protected void paintEnabledText(final JLabel l, final Graphics g, final String s, final int textX, final int textY) {
            g.setColor(l.getForeground());

            // Paint with the parent component's font
            g.setFont(fParent.getFont());

            assert (fDisplayLabel.getMarkCharPosition() >= 0 && fDisplayLabel.getMarkCharPosition() < s.length()) : "mark char position " + fDisplayLabel.getMarkCharPosition() + " is out of bounds of string: " + s + " (length: " + s.length() + ")";

            if (fDisplayLabel.styleIsUnderline()) {
                BasicGraphicsUtils.drawStringUnderlineCharAt(g, s, fDisplayLabel.getMarkCharPosition(), textX, textY);
            }
            else {
                final Color oldColor = g.getColor();
                g.drawString(s, textX, textY);
                g.setColor(fParent.getSelectionColor());
                FontMetrics fm = g.getFontMetrics();
                // The highlight box starts after the pixel width of the text before the mark and
                // spans the label's full height.
                int markToHighlightPos = textX + fm.stringWidth(s.substring(0, fDisplayLabel.getMarkCharPosition()));
                g.fillRect(markToHighlightPos, 0,
                    fm.charWidth(s.charAt(fDisplayLabel.getMarkCharPosition())), fDisplayLabel.getHeight());
                g.setColor(fParent.getSelectedTextColor());

                // The mark character is redrawn in the selected-text color over the box.
                g.drawChars(new char[] {s.charAt(fDisplayLabel.getMarkCharPosition())}, 0, 1,
                    markToHighlightPos, textY);
                g.setColor(oldColor);
            }
        }//paintEnabledText

    }//PaintedBasicLabelUI

    private static class PaintedLabel extends MJLabel {
        /**
         * -1 until first set. The setter only accepts values >= 0 when assertions are enabled.
         */
        private int iMark = -1;
        private boolean iUnderline = false;

        public void setMarkCharPosition(final int newMark) {
            assert newMark >= 0 : "invalid mark value: " + newMark;
            iMark = newMark;
        }

        public void setStyle(final boolean newStyle) {
            iUnderline = newStyle;
        }

        public boolean styleIsUnderline() { return iUnderline; }

        public int getMarkCharPosition() { return iMark; }
    }//PaintedLabel

    // Cached class lookup
    static Class sClassJScrollPane;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. The result is kept in
     * sClassJScrollPane on first use.
     */
    static Class loadClass(final String className)
		{
			try
			{
				return Class.forName(className);
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
	
		}
}//TokenMatchPopup
