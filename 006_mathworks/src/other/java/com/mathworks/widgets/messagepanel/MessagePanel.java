/*
 * Draws a narrow vertical strip with a summary square at the top and one small marker per message
 * from a MessageModel. Each marker is placed at its message's line, either from the line's
 * on-screen rectangle given by a TextAlignmentProvider or in proportion to the line count. Colours
 * come from a MessagePanelPainter, and while the panel is not valid every marker is grey and the
 * square gets a fixed gradient. Painting, tooltips, the cursor and clicks all place markers
 * through computeRectangleHeights and one reused Rectangle, so hit testing uses the painted marker
 * positions, widened. A left click on a marker or on the square is forwarded to the registered
 * MessagePanelListeners.
 */
package com.mathworks.widgets.messagepanel;

import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

/**
 * Panel for showing a list of messages associated with lines in a document, for instance symbol occurrences or errors.
 * To delegate message painting to another paint implementation (see {@link MessagePanelPainter}), use the
 * {@link #MessagePanel(com.mathworks.widgets.messagepanel.MessageModel, com.mathworks.widgets.messagepanel.MessagePanelPainter)} constructor.
 *
 * @see MessageModel
 */
public class MessagePanel extends JComponent
{

    //---------------- Constants

    public static final int PANEL_WIDTH = 15;
    private static final int PANEL_EDGE_GAP = 2;
    /**
     * Vertical gap below the summary square; markers never start above PANEL_WIDTH +
     * SUMMARY_SQUARE_GAP, that is y = 20.
     */
    private static final int SUMMARY_SQUARE_GAP = 5;
    public static final int MARKER_HEIGHT = 2;
    /**
     * Caps how many messages one hit test collects, which bounds the tooltip length.
     */
    private static final int MAX_TOOLTIP_MESSAGES = 20;
    private static final Color DEFAULT_MESSAGE_BORDER_COLOR = new Color(128, 128, 128);
    /**
     * Summary fill used while the panel is not valid, a diagonal gradient from white to the
     * look-and-feel panel background across the 15 by 15 corner.
     */
    private static final Paint INVALID_SUMMARY_PAINT = new GradientPaint(0, 0, Color.WHITE, PANEL_WIDTH, PANEL_WIDTH, UIManager.getColor("Panel.background"));
    private static final Color INVALID_COLOR = new Color(192, 192, 192);

    //---------------- Instance variables

    /**
     * A method-lifespan-only rectangle used for marker calculation. Kept as a member for memory optimization.
     * Note that this implementation is not thread-safe.
     */
    private final Rectangle fReusedRectangle = new Rectangle();

    /**
     * Model for list of messages to display per line of document.
     */
    private final MessageModel fModel;

    /**
     * Set of {@link MessagePanelListener} objects interested in this panel's messages.
     */
    private final Set fListeners;

    /**
     * Rectangle that encompasses the summary square area of the panel.
     */
    private final Shape fSummaryShape;

    /**
     * Strategy for painting the messages.
     */
    private MessagePanelPainter fPainter;

    private String fSummaryToolTipNoMessages;

    private String fSummaryToolTipMessages;

    /**
     * Starts false, so until the model reports an update or setValid(true) is called, markers are
     * grey, the summary uses the gradient and clicks are ignored.
     */
    private boolean fValid;

    /**
     * Optional; when it is null or not showing full text, markers are placed proportionally.
     */
    private TextAlignmentProvider fProvider;

    //---------------- Constructors

    public MessagePanel(MessageModel model)
    {
        this(model, new DefaultMessagePanelPainter());
    }

    public MessagePanel(MessageModel model, MessagePanelPainter painter)
    {
        if (model == null) {
            throw new IllegalArgumentException("'model' cannot be null");
        }
        if (painter == null) {
            throw new IllegalArgumentException("'painter' cannot be null");
        }
        fModel = model;
        // Any model update marks the panel valid again, even after setValid(false).
        fModel.addListener(new MessageModelListener() {
            public void messagesUpdated()
            {
                fValid = true;
                repaint();
            }
        });
        fPainter = painter;
        fListeners = new HashSet();
        // With a 15 pixel panel and a 2 pixel gap, the square is the 11 by 11 area starting at (2,
        // 2).
        fSummaryShape = new Rectangle(PANEL_EDGE_GAP, PANEL_EDGE_GAP,
                                      PANEL_WIDTH - 2 * PANEL_EDGE_GAP,
                                      PANEL_WIDTH - 2 * PANEL_EDGE_GAP);

        // The preferred height of 30 is only a hint; marker layout uses the actual height.
        setPreferredSize(new Dimension(PANEL_WIDTH, 2 * PANEL_WIDTH));

        // Registering lets Swing ask getToolTipText(MouseEvent) for each pointer position.
        ToolTipManager.sharedInstance().registerComponent(this);
        addListenerForCursor();
        addMouseListener();
    }

    /**
     * Get the {@link MessageModel} associated with this panel.
     *
     * @return a {@link MessageModel} object with the data associated with the messages this panel displays.
     */
    public MessageModel getModel()
    {
        return fModel;
    }

    public void setValid(boolean valid)
    {
        // Repaints only on an actual change.
        if (fValid != valid) {
            fValid = valid;
            repaint();
        }
    }

    public void setSummaryToolTipNoMessages(String noMessages)
    {
        fSummaryToolTipNoMessages = noMessages;
    }

    public void setSummaryToolTipWithMessages(String withMessages)
    {
        fSummaryToolTipMessages = withMessages;
    }

    public void addListener(MessagePanelListener listener)
    {
        fListeners.add(listener);
    }

    public void removeListener(MessagePanelListener listener)
    {
        fListeners.remove(listener);
    }

    /**
     * Return the message(s) which appear near the given mouse event. If there are no
     * messages near the mouse event, or the event doesn't affect the message panel, <code>null</code>
     * will be returned. If there is more than one message, this method will return a
     * summary composed of the messages separated by line breaks.
     *
     * @param event event to eval for messages
     * @return Summary of the messages near it, or <code>null</code> if no messages.
     */
    public String getToolTipText(MouseEvent event)
    {
        String result = null;
        if (isOverSummary(event)) {
            // Either string stays null if its setter was never called, and then no tooltip shows
            // over the square.
            result = (fModel.getMessageCount() == 0) ? fSummaryToolTipNoMessages : fSummaryToolTipMessages;
        }
        else {
            int[] indices = getIndicesUnder(event);
            if (indices.length > 0) {
                // Each message becomes its own line, with < and > escaped so its text shows
                // literally; for messages "a<b" and "c" the result is
                // <html>&nbsp;a&lt;b<br>&nbsp;c</html>.
                result = "<html>";
                for (int i = 0; i < indices.length; i++) {
                    String text = StringUtils.replaceAllStrings(fModel.getTextAt(indices[i]), "<", "&lt;");
                    text = StringUtils.replaceAllStrings(text, ">", "&gt;");
                    result += "&nbsp;" + text;
                    if (i < indices.length-1) {
                        result += "<br>";
                    }
                }
                result += "</html>";
            }
        }

        return result;
    }

    public void setTextAlignmentProvider(TextAlignmentProvider provider)
    {
        fProvider = provider;
    }

    protected void paintComponent(Graphics graphics)
    {
        // The summary square is always drawn; markers are drawn only when the model has messages.
        paintSummary(graphics);
        if (fModel.getMessageCount() > 0 ) {
            if (fValid) {
                paintMessages((Graphics2D) graphics);
            }
            else {
                paintInvalid((Graphics2D) graphics);
            }
        }
    }

    //---------------- Private

    private void paintMessages(Graphics2D g)
    {
        // The first pass finds the priority range so the second pass can paint in ascending
        // priority, leaving higher priority numbers on top where markers overlap. With priorities
        // 1 and 3 the loop visits 1, 2 and 3, and 2 paints nothing.
        int minPriority = Integer.MAX_VALUE;
        int maxPriority = Integer.MIN_VALUE;

        for (int i = 0; i < fModel.getMessageCount(); i++) {
            int priority = fModel.getPriorityAt(i);

            if (priority < minPriority) {
                minPriority = priority;
            }
            if (priority > maxPriority) {
                maxPriority = priority;
            }
        }

        Rectangle rect = initializeRectangle();
        for (int j = minPriority; j <= maxPriority; j++) {
            for (int i = 0; i < fModel.getMessageCount(); i++) {
                if (fModel.getPriorityAt(i) == j) {
                    computeRectangleHeights(fModel.getLineNumberAt(i), rect);
                    g.setPaint(fPainter.getPaintForMessage(fModel.getMessageAt(i)));
                    g.fill(rect);
                }
            }
        }
    }

    /**
     * Uses the same marker positions as paintMessages, all in the flat invalid grey, ignoring
     * priority and the painter.
     */
    private void paintInvalid(Graphics2D g)
    {
        Rectangle rect = initializeRectangle();
        g.setColor(INVALID_COLOR);

        for (int i = 0; i < fModel.getMessageCount(); i++) {
            computeRectangleHeights(fModel.getLineNumberAt(i), rect);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    private void paintSummary(Graphics graphics)
    {
        Paint fill;
        if (fValid) {
            fill = fPainter.getPaintForSummary(fModel);
        }
        else {
            fill = INVALID_SUMMARY_PAINT;
        }

        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setPaint(fill);
        g2d.fill(fSummaryShape);

        g2d.setColor(DEFAULT_MESSAGE_BORDER_COLOR);
        g2d.draw(fSummaryShape);
    }

    private boolean isOverSummary(MouseEvent event)
    {
        return fSummaryShape.contains(event.getX(), event.getY());
    }

    /**
     * Resets the shared rectangle to the marker column: for a 15 pixel wide panel, x is 2 and
     * width is 12. Its y and height are then set per line by computeRectangleHeights.
     */
    private Rectangle initializeRectangle()
    {
        fReusedRectangle.x = PANEL_EDGE_GAP;
        fReusedRectangle.y = 0;
        fReusedRectangle.width = getWidth() - PANEL_EDGE_GAP - 1;
        fReusedRectangle.height = 0;
        return fReusedRectangle;
    }

    /**
     * Positions the marker rectangle for the given line, either at the line's on-screen location
     * or scaled proportionally over the panel height.
     */
    private void computeRectangleHeights(int lineNumber, Rectangle rect)
    {
        assert rect != null : "rect is null";
        // A height of -1 marks a line that could not be placed; getIndicesUnder skips such
        // markers.
        rect.height = MARKER_HEIGHT;

        if (fProvider != null && fProvider.isFullTextShowing()) {
            try {
                Rectangle lineRect = fProvider.getRectangleAtLine(lineNumber);
                if (lineRect != null) {
                    // The marker sits at the vertical middle of the line but never above y = 20,
                    // just under the summary square.
                    rect.y = Math.max(PANEL_WIDTH + SUMMARY_SQUARE_GAP, lineRect.y + lineRect.height/2);
                }
                else {
                    rect.height = -1;
                }
            }
            catch (BadLocationException e) {
                rect.height = -1;
                // Boolean.getBoolean reads a system property, so the stack trace prints only when
                // that property is "true".
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    e.printStackTrace();
                }
            }
        }
        else {
            double scale = (double) lineNumber / fModel.getLineCount();
            rect.y = PANEL_WIDTH + SUMMARY_SQUARE_GAP + (int) (scale * (getHeight() - PANEL_WIDTH - (3*PANEL_WIDTH + MARKER_HEIGHT)));
        }
    }

    private List getMessagesUnder(MouseEvent event)
    {
        assert event != null : "event cannot be null";
        int[] indices = getIndicesUnder(event);
        // Returns the shared immutable empty list when nothing is hit; callers only read the
        // result.
        List result = (indices.length == 0) ? Collections.EMPTY_LIST : new ArrayList(indices.length);
        for (int i = 0; i < indices.length; i++) {
            result.add(fModel.getMessageAt(indices[i]));
        }
        return result;
    }

    private int[] getIndicesUnder(MouseEvent event)
    {
        // The shared empty list stands in until the first hit, so no list is allocated when the
        // pointer is over nothing.
        List indexes = Collections.EMPTY_LIST;
        Rectangle rect = initializeRectangle();

        for (int i = 0; i < fModel.getMessageCount(); i++) {
            computeRectangleHeights(fModel.getLineNumberAt(i), rect);
            if (rect.height < 0) {
                continue;
            }
            // Widens the hit area by MARKER_HEIGHT above and below, so a 2 pixel marker at y = 100
            // matches pointer y from 98 up to 103.
            rect.y -= MARKER_HEIGHT;
            rect.height += 2 * MARKER_HEIGHT;
            if (rect.contains(event.getX(), event.getY())) {
                if (indexes == Collections.EMPTY_LIST) {
                    indexes = new ArrayList();
                }
                indexes.add(new Integer(i));
            }
            // Stops scanning once MAX_TOOLTIP_MESSAGES indices are collected, so lower message
            // indices win.
            if (indexes.size() >= MAX_TOOLTIP_MESSAGES) {
                break;
            }
        }

        int[] result = new int[indexes.size()];
        for (int i = 0; i < indexes.size(); i++) {
            result[i] = ((Integer) indexes.get(i)).intValue();
        }

        return result;
    }

    private void addListenerForCursor()
    {
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e)
            {
                boolean handCursor = isOverSummary(e) || !getMessagesUnder(e).isEmpty();
                // A null cursor makes the panel use its parent's cursor again.
                setCursor(handCursor ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
            }
        });
    }

    private void addMouseListener()
    {
        addMouseListener(new MouseAdapter() {

            // Holds the tooltip delay saved on entry so it can be restored on exit.
            private int fOriginalToolTipDelay;

            public void mouseClicked(MouseEvent event)
            {
                // Only the first message under the pointer, the one with the lowest model index,
                // is reported; the square counts only when no marker is hit.
                if (fValid && SwingUtilities.isLeftMouseButton(event)) {
                    List list = getMessagesUnder(event);
                    if (!list.isEmpty()) {
                        notifyListeners(list.get(0));
                    }
                    else {
                        if (isOverSummary(event)) {
                            notifyListenersOfSummary(event);
                        }
                    }
                }
            }

            public void mouseEntered(MouseEvent e)
            {
                fOriginalToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay();
                // ToolTipManager is shared by every component, so the zero delay applies
                // everywhere until mouseExited restores it.
                ToolTipManager.sharedInstance().setInitialDelay(0);
            }

            public void mouseExited(MouseEvent e)
            {
                ToolTipManager.sharedInstance().setInitialDelay(fOriginalToolTipDelay);
                repaint();
            }
        });
    }

    private void notifyListeners(Object message)
    {
        // fListeners is a HashSet, so notification order is unspecified and a listener added twice
        // is called once.
        for (Iterator iter = fListeners.iterator(); iter.hasNext();) {
            MessagePanelListener listener = (MessagePanelListener) iter.next();
            listener.messageClicked(message);
        }
    }

    private void notifyListenersOfSummary(MouseEvent event)
    {
        for (Iterator iter = fListeners.iterator(); iter.hasNext();) {
            MessagePanelListener listener = (MessagePanelListener) iter.next();
            // goForward is true for a plain click and false when Shift is held.
            listener.summarySquareClicked(!event.isShiftDown());
        }
    }

    /**
     * Supplies screen positions of document lines. Markers use getRectangleAtLine only while
     * isFullTextShowing returns true, and a null rectangle or a BadLocationException leaves that
     * marker with height -1, which hit testing skips.
     */
    public interface TextAlignmentProvider
    {
        Rectangle getRectangleAtLine(int lineNumber) throws BadLocationException;

        boolean isFullTextShowing();
    }

}
