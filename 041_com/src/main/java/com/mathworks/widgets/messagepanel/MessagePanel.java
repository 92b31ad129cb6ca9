package com.mathworks.widgets.messagepanel;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.messagepanel.MessageModel.Priority;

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
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <b>This API has not been finalized. Some or all of it may change in future releases.</b><br>
 * <p>
 * A component to display a list of messages beside a text display, along with a square displaying a
 * brief summary of the total state of the text. For example, a red/green square could be used to
 * display the presence of errors or warnings. Each message in the list is displayed as a stripe in
 * the panel - its y-position contained within the panel's boundaries multiplied by a ratio of the
 * height of the panel to the number of lines of text in the given text display. If we multiply by
 * the ratio of the height of the panel to the number of lines of text, we can ensure that all
 * messages will be visible in the panel at once, and clicking on the y-position within the panel
 * will then take the user to a 1:1 mapping, without taking away from the ability to scroll.
 */
public class MessagePanel extends JComponent {
    /**
     * Also sets the side of the summary square and the lowest y a stripe may start at.
     */
    public static final int PANEL_WIDTH = ResolutionUtils.scaleSize(15);
    private static final int PANEL_EDGE_GAP = ResolutionUtils.scaleSize(2);
    private static final int PANEL_TOP_EDGE_GAP = 0;
    private static final int SUMMARY_SQUARE_GAP = ResolutionUtils.scaleSize(5);
    public static final int MARKER_HEIGHT = ResolutionUtils.scaleSize(2);
    public static final int BASE_LAYER_MARKER_HEIGHT = ResolutionUtils.scaleSize(10);
    /**
     * Caps how many hits getIndicesUnder collects, which limits tooltip lines and click
     * candidates.
     */
    private static final int MAX_TOOLTIP_MESSAGES = 20;
    private static final Color DEFAULT_MESSAGE_BORDER_COLOR = new Color(128, 128, 128);
    /**
     * The look-and-feel colour is read once, when the class loads.
     */
    public static final Paint INVALID_SUMMARY_PAINT =
        new GradientPaint(0, 0, Color.WHITE,
            PANEL_WIDTH, PANEL_WIDTH, UIManager.getColor("Panel.background"));
    public static final Color INVALID_COLOR = new Color(192, 192, 192);

    private final MessageModel<?> fModel;
    private final Set<MessagePanelListener<?>> fListeners;
    private final Shape fSummaryShape;
    private final boolean fMakeTips;
    
    private MessagePanelPainter fPainter;
    /**
     * Starts false, so the panel draws the grey invalid state until setPanelValid(true) is called.
     */
    private boolean fValid;
    private TextAlignmentProvider fProvider;
    private String fSummaryToolTipNoMessages;
    private String fSummaryToolTipMessages;

    /**
     * @param model The message model to use. Cannot be <code>null</code>.
     * @throws IllegalArgumentException If <code>model == null</code>
     */
    public MessagePanel(final MessageModel<?> model) {
        this(model, new DefaultMessagePanelPainter(), true);
    }

    /**
     * 
     * @param model The message model to use. Cannot be <code>null</code>.
     * @param painter The painter for the model. Cannot be <code>null</code>.
     * @throws IllegalArgumentException If <code>model == null</code> or
     *             <code>painter == null</code>
     */
    public MessagePanel(final MessageModel<?> model,
                        final MessagePanelPainter<?> painter) {
        this(model, painter, true);
    }

    /**
     * @param model The message model to use. Cannot be <code>null</code>.
     * @param painter The painter for the model. Cannot be <code>null</code>.
     * @param makeTips Whether to display tooltips based on the list of messages at the cursor
     *            position
     * @throws IllegalArgumentException If <code>model == null</code> or
     *             <code>painter == null</code>
     */
    public MessagePanel(final MessageModel<?> model,
                        final MessagePanelPainter<?> painter,
                        boolean makeTips) {
        if (model == null) {
            throw new IllegalArgumentException("'model' cannot be null");
        }
        if (painter == null) {
            throw new IllegalArgumentException("'painter' cannot be null");
        }
        
        fMakeTips = makeTips;

        fModel = model;
        // The model keeps a reference to this panel through this listener, and nothing here
        // removes it.
        fModel.addListener(new MessageModelListener() {
            @Override
            public void messagesUpdated() {
                repaint();
            }
        });
        fPainter = painter;
        fListeners = new HashSet<>();

        // At scale 1, this is an 11x11 square at x=2, y=0 (15 - 2*2).
        fSummaryShape = new Rectangle(PANEL_EDGE_GAP, PANEL_TOP_EDGE_GAP,
            PANEL_WIDTH - PANEL_EDGE_GAP * 2, PANEL_WIDTH - PANEL_EDGE_GAP * 2);
        setPreferredSize(new Dimension(PANEL_WIDTH, 30));
        ToolTipManager.sharedInstance().registerComponent(this);
        addListenerForCursor();
        addMouseClickListener();
    }

    /**
     * @return The model this panel displays
     */
    public MessageModel<?> getModel() {
        return fModel;
    }

    /**
     * Sets whether this panel should draw the stripes (normal state), or should be drawn in a
     * greyed-out manner to denote that the messages may be out of sync with the file being
     * displayed
     */
    public void setPanelValid(boolean valid) {
        if (fValid != valid) {
            fValid = valid;
            repaint();
        }
    }

    /**
     * @return Is the panel being drawn in the greyed-out, invalid state?
     */
    public boolean isPanelValid() {
        return fValid;
    }

    /** The summary square's tool tip while the model holds no message. */
    public void setSummaryToolTipNoMessages(String noMessages) {
        fSummaryToolTipNoMessages = noMessages;
    }

    /** The summary square's tool tip while the model holds messages. */
    public void setSummaryToolTipWithMessages(String withMessages) {
        fSummaryToolTipMessages = withMessages;
    }

    public void addListener(MessagePanelListener<?> listener) {
        fListeners.add(listener);
    }

    public void removeListener(MessagePanelListener<?> listener) {
        fListeners.remove(listener);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        if (isOverSummary(event)) {
            return (fModel.getMessageCount() == 0) ? fSummaryToolTipNoMessages : fSummaryToolTipMessages;
        }
        if (fMakeTips) {

            return getToolTipTextForMessages(getIndicesUnder(event));
        }
        else {
            return null;
        }
    }

    private String getToolTipTextForMessages(Integer[] indices) {
        if (indices.length > 0) {
            StringBuilder builder = new StringBuilder("<html>");
            for (int i = 0; i < indices.length; i++) {
                // The text is escaped before the line breaks are added, so message text cannot
                // inject HTML. Each newline becomes a break plus a space, which keeps the indent
                // of continuation lines.
                String text = StringUtils.replaceAllStrings(
                                    StringEscapeUtils.escapeHtml(fModel.getTextAt(indices[i])),
                                    "\n", "<br>&nbsp;");
                builder.append("&nbsp;").append(text);
                if (i < indices.length - 1) {
                    builder.append("<br>");
                }
            }
            builder.append("</html>");
            return builder.toString();
        }
        return null;
    }

    /*
     * Sets the text alignment provider, so we can line up each message with a line. This is
     * necessary because we can't assume that each line is the same height.
     */
    public void setTextAlignmentProvider(TextAlignmentProvider provider) {
        fProvider = provider;
    }

    /*
     * Overwrite to draw the compact view of all the messages
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The summary square is always painted. Stripes are painted only when there are messages,
        // in colour when valid and grey otherwise.
        paintSummary(g);

        if (fModel.getMessageCount() > 0) {
            if (fValid) {
                paintMessages((Graphics2D) g);
            }
            else {
                paintInvalid((Graphics2D) g);
            }
        }
    }

    private void paintMessages(Graphics2D g2) {
        // The base layer goes first so that transient markers are drawn over it.
        paintMessagesBasedOnModelPriority(g2, Priority.BASE_LAYER);
        paintMessagesBasedOnModelPriority(g2, Priority.TRANSIENT_LAYER);
    }

    private void paintMessagesBasedOnModelPriority(Graphics2D g2, Priority priority) {
        // The TreeMap iterates priorities in ascending order, so higher-priority stripes are
        // filled last and end up on top.
        Map<Integer, List<Integer>> priorityMap = new TreeMap<Integer, List<Integer>>();
        //Order messages by their priority
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            if (fModel.getModelPriority(i) == priority) {
                int priorityAt = fModel.getPriorityAt(i);
                if (!priorityMap.containsKey(priorityAt)) {
                    priorityMap.put(priorityAt, new ArrayList<Integer>());
                }
                priorityMap.get(priorityAt).add(i);
            }   
        }
        //Paint messages in order of their priority
        for (List<Integer> l : priorityMap.values()) {
            for (int msgIndex: l) {
                Rectangle rect = computeRectangleHeights(fModel.getLineNumberAt(msgIndex), 
                                                        fModel.getModelPriority(msgIndex),
                                                        fModel.getMessageAt(msgIndex), 
                                                        fModel.getLineCount());                                          
                g2.setPaint(fPainter.getPaintForMessage(fModel.getMessageAt(msgIndex)));
                g2.fill(rect);
            }
        }
    }

    private void paintInvalid(Graphics2D g) {
        g.setColor(INVALID_COLOR);
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            Rectangle rect = computeRectangleHeights(fModel.getLineNumberAt(i), 
                                                     fModel.getModelPriority(i),
                                                     fModel.getMessageAt(i), 
                                                     fModel.getLineCount());
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    private void paintSummary(Graphics graphics) {
        Paint paint;
        if (fValid) {
            paint = fPainter.getPaintForSummary(fModel);
        }
        else {
            paint = INVALID_SUMMARY_PAINT;
        }
        // A painter may return null to hide the summary square completely.
        if (paint != null) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setPaint(paint);
            g2.fill(fSummaryShape);
            g2.setColor(DEFAULT_MESSAGE_BORDER_COLOR);
            g2.draw(fSummaryShape);
        }
    }

    /**
     * @param event A mouse event
     * @return Whether the mouse event occurred over the summary square
     */
    protected boolean isOverSummary(MouseEvent event) {
        return fSummaryShape.contains(event.getX(), event.getY());
    }

    private Rectangle initializeRectangle(Priority priority) {
        Rectangle rect = new Rectangle();
        rect.x = (priority == Priority.BASE_LAYER) ? 0 : PANEL_EDGE_GAP;
        rect.y = 0;
        // isValid() is the Component layout flag, not fValid. Before layout, the width falls back
        // to PANEL_WIDTH.
        rect.width = (isValid() ? getWidth() : PANEL_WIDTH) 
                     - ((priority == Priority.BASE_LAYER) ? 0 : (2 * PANEL_EDGE_GAP));
        rect.height = 0;
        return rect;
    }
    
    private Rectangle computeRectangleHeights(int lineNumber, Priority priority, Object mess, int lineCount) {
        int height = MARKER_HEIGHT;
        if (priority == Priority.BASE_LAYER) {
            int numLines = (mess instanceof EditorMessage) ?
                                ((EditorMessage)mess).getNumberOfLines() : 1;
            // For example, a 50-line message in a 200-line text with a 200 px bar gives 50 px;
            // anything shorter is raised to BASE_LAYER_MARKER_HEIGHT.
            height = Math.max(BASE_LAYER_MARKER_HEIGHT, getMessageBarPercentage((double)numLines / lineCount));
        }
      
        Rectangle rect = initializeRectangle(priority);
        rect.height = height;
        if (fProvider != null && fProvider.isFullTextShowing()) {
            try {
                Rectangle lineRange = fProvider.getRectangleAtLine(lineNumber);
                if (lineRange != null) {
                    // The stripe is centred on the line, clamped so it never starts above the
                    // summary square plus its gap (20 px at scale 1).
                    rect.y = Math.max(PANEL_WIDTH + SUMMARY_SQUARE_GAP,
                                      (lineRange.y + (lineRange.height / 2)));
                }
                else {
                    // A negative height makes the stripe empty when it is filled.
                    rect.height = -1;
                }
            }
            catch (BadLocationException e) {
                // On failure the stripe is empty as well.
                rect.height = -1;
                Log.logException(e);
            }
        }
        else {
            // Without a provider, y is proportional to the line's position in the text, measured
            // below the summary square.
            rect.y = PANEL_WIDTH + SUMMARY_SQUARE_GAP +
                       getMessageBarPercentage((double)lineNumber / (double)fModel.getLineCount());
        }
        return rect;
    }

    /**
     * Utility method that scales the given fraction of the document to the height available for
     * the message stripes below the summary square
     */
    public int getMessageBarPercentage(double percentageOfDoc) {
        // The result is truncated toward zero. For example, height 262 and PANEL_WIDTH 15 give a
        // 200 px bar, so a fraction of 0.25 maps to 50.
        int percentage = (int) ((double) (getHeight() - PANEL_WIDTH - 47) *
                percentageOfDoc);

        return percentage;
    }

    /**
     * @param event A MouseEvent
     * @return The list of messages which occur under the mouse.
     */
    public List<?> getMessagesUnder(MouseEvent event) {
        assert event != null : "event cannot be null";

        Integer[] indices = getIndicesUnder(event);
        // The empty list is only returned when there are no indices, so nothing is ever added to
        // it.
        List<Object> returnMessages = (indices.length == 0) ?
                Collections.emptyList() :
                new ArrayList<>(indices.length);
        for (int index : indices) {
            returnMessages.add(fModel.getMessageAt(index));

        }
        return returnMessages;
    }

    /**
     * @param event A MouseEvent
     * @return The list of indices of messages which occur under the mouse.
     */
    public Integer[] getIndicesUnder(MouseEvent event) {
        // The final tie-break on index means distinct messages never compare equal, so the set
        // never drops one. The order is line ascending, then priority descending.
        SortedSet<Integer> set = new TreeSet<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                //Sort (intially) by line number.
                int initialComparator = Integer.valueOf(fModel.getLineNumberAt(i1))
                    .compareTo(fModel.getLineNumberAt(i2));
                //If they share the same line number, sort by their priorities.
                int finalComparator = Integer.valueOf(fModel.getPriorityAt(i2))
                    .compareTo(fModel.getPriorityAt(i1));
                //If their priorities are the same, as well, just sort by their order in the original set.
                return initialComparator == 0 ? 
                                finalComparator == 0 ? i1.compareTo(i2) : finalComparator :
                                initialComparator;
            }
        });

        for (int i = 0; i < fModel.getMessageCount(); i++) {
            Rectangle rect =
                computeRectangleHeights(fModel.getLineNumberAt(i),
                                        fModel.getModelPriority(i),
                                        fModel.getMessageAt(i),
                                        fModel.getLineCount());
            if (rect.height < 0) {
                continue;
            }
            // We don't actually want the rects themselves to intersect with the drawn rectangles,
            // but we do want to expand the range of acceptable hits by a few pixels either side
            rect.y -= 2;
            // so that the rectangle is the same overall size after subtracting and adding pixels
            rect.height += 4;
            if (rect.contains(event.getX(), event.getY())) {
                set.add(i);
            }
            // No point in getting any more than this
            if (set.size() >= MessagePanel.MAX_TOOLTIP_MESSAGES) {
                break;
            }
        }

        return set.toArray(new Integer[set.size()]);
    }

    /*
     * Adds a listener that shows a hand cursor over the summary square or any marker
     */
    private void addListenerForCursor() {
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Calls getMessagesUnder, which scans every message on each mouse move.
                boolean interactiveRegion = (isOverSummary(e) &&
                                    (fPainter.getPaintForSummary(fModel) != null)) ||
                                    !getMessagesUnder(e).isEmpty();
                setCursor(interactiveRegion
                     ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                     : null);
            }
        });
    }

    private void addMouseClickListener() {
        this.addMouseListener(new MouseAdapter() {
            private int fOriginalToolTipDelay;

            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks are ignored in the invalid state. A message hit takes precedence over the
                // summary square underneath it.
                if (fValid && SwingUtilities.isLeftMouseButton(e)) {
                    Integer[] indices = getIndicesUnder(e);
                    if (indices.length > 0) {
                        notifyListeners(getFirstHighestPriorityMessage(indices));
                    }
                    else {
                        if (isOverSummary(e)) {
                            notifyListenersOfSummary(e);
                        }
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // The tooltip delay is shared by all components, so it stays at zero only while
                // the pointer is inside this panel and is restored on exit.
                fOriginalToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay();
                ToolTipManager.sharedInstance().setInitialDelay(0);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ToolTipManager.sharedInstance().setInitialDelay(fOriginalToolTipDelay);
                repaint();
            }
        });
    }

    /**
     * Requires at least one index. The strict > keeps the earliest entry on ties, and since the
     * indices are sorted by line, that is the topmost line.
     */
    private Object getFirstHighestPriorityMessage(Integer[] indices) {
        int index = indices[0];
        int highestPriority = fModel.getPriorityAt(index);
        for (int i = 1; i < indices.length; i++) {
            int thisPriority = fModel.getPriorityAt(indices[i]);
            if (thisPriority > highestPriority) {
                highestPriority = thisPriority;
                index = indices[i];
            }
        }
        return fModel.getMessageAt(index);
    }

    /**
     * These are the same rectangles that get painted, without the 2 px hit padding.
     */
    public List<Rectangle> getAllStripes() {
        List<Rectangle> rects = new Vector<Rectangle>();
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            rects.add(computeRectangleHeights(fModel.getLineNumberAt(i),
                                              fModel.getModelPriority(i),
                                              fModel.getMessageAt(i),
                                              fModel.getLineCount()));
        }
        return rects;
    }

    /**
     * Informs all our listeners that a message has been clicked
     */
    private void notifyListeners(Object message) {
        for (MessagePanelListener listener : fListeners) {
            listener.messageClicked(message);
        }
    }

    /**
     * Informs all our listeners that the summary square has been clicked
     * 
     * @param e the mouse event; listeners are told whether the shift key was not pressed
     */
    private void notifyListenersOfSummary(MouseEvent e) {
        for (MessagePanelListener<?> listener : fListeners) {
            listener.summarySquareClicked(!e.isShiftDown());
        }
    }

    /**
     * Simulates a click on the centre of the summary square
     */
    public void clickSummary() {
        // The modifiers are 0, so listeners always receive shiftIsUp = true.
        notifyListenersOfSummary(new MouseEvent(
            this,
            0,
            0,
            0,
            (int) fSummaryShape.getBounds().getCenterX(),
            (int) fSummaryShape.getBounds().getCenterY(),
            1,
            false));
    }

    public interface TextAlignmentProvider {
        Rectangle getRectangleAtLine(int line) throws BadLocationException;

        boolean isFullTextShowing();
    }
}
