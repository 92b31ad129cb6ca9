package com.mathworks.widgets.messagepanel;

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
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

/**
 * Encapsulates a {@link JComponent}, presenting the messages found in
 * an associated {@link MessageModel} as a summary, and in more detail:
 * <UL>
 * <LI>The summary shows all messages are squished into one side shape.</LI>
 * <LI>The details are presented, in as much detail as possible, next to the associated text.</LI>
 * </UL>
 *
 * <P>The panel can be 'invalidated', which displays the messages in light grey, and
 * turns the summary square white. This provides visual feedback if the contents of the text
 * [the current document] are changing in a way that messages are being invalidated, but not
 * yet updated.
 *
 * <P>Using this in the actual code is simple:
 * <PRE>
 *  MessagePanel panel = new MessagePanel(model, painter);
 *  // Add 'panel' to your GUI
 *  // Listen for user interaction by adding listeners.
 *  </PRE>
 */
public class MessagePanel extends JComponent {

    // PUBLIC STATIC CONSTANTS:

    /** The width of the control */
    public static final int PANEL_WIDTH = 15;

    /** The height of the message markers */
    public static final int MARKER_HEIGHT = 2;

    // STATIC STATE:

    // Constants:
    private static final int MAX_TOOLTIP_MESSAGES = 20;

    /**
     * Gap between the panel edge and the summary square. It is also the height of every message
     * marker.
     */
    private static final int PANEL_EDGE_GAP = 2;
    /**
     * Markers never start above SUMMARY_SQUARE_GAP + PANEL_WIDTH = 5 + 15 = 20 pixels, which keeps
     * them clear of the summary square.
     */
    private static final int SUMMARY_SQUARE_GAP = PANEL_EDGE_GAP + 3;

    // Default values:
    private static final Color DEFAULT_MESSAGE_BORDER_COLOR = new Color(0x80, 0x80, 0x80);
    /**
     * Diagonal fade from white at (0,0) to the panel background at (15,15). The background colour
     * is read once, when the class loads.
     */
    private static final Paint INVALID_SUMMARY_PAINT = new GradientPaint(0, 0, Color.WHITE, PANEL_WIDTH, PANEL_WIDTH, UIManager.getColor("Panel.background"));
    private static final Color INVALID_COLOR = new Color(0xc0, 0xc0, 0xc0);

    // ACTUAL STATE VARIABLES:

    /** Reused version to prevent unnecessary objects */
    private final Rectangle fReusedRectangle = new Rectangle();

    // Representation:
    private final MessageModel fModel;
    private MessagePanelPainter fPainter;
    private final Shape fSummaryShape;

    // Listeners:
    private final Set fListeners;

    // Tooltips:
    private String fSummaryToolTipNoMessages;
    private String fSummaryToolTipMessages;

    // Has this been invalidated by the text changing documents?
    private boolean fValid;

    // Helps with alignment:
    private TextAlignmentProvider fProvider;

    /**
     * Creates a new panel for the specified model.
     */
    public MessagePanel(MessageModel model) {
        this(model, new DefaultMessagePanelPainter());
    }

    /**
     * Creates a new panel for the specified model, using the supplied painter.
     */
    public MessagePanel(MessageModel model, MessagePanelPainter painter) {
        if (model == null) {
            throw new IllegalArgumentException("'model' cannot be null");
        }
        if (painter == null) {
            throw new IllegalArgumentException("'painter' cannot be null");
        }

        // Save state:
        fModel = model;
        fModel.addListener(new MessageModelListener(){
            public void messagesUpdated() {
                // Any model update makes the panel valid again. The field starts false, so the
                // panel shows as invalid from construction until the first update.
                fValid = true;
                repaint();
            }
        });
        fPainter = painter;
        fListeners = new HashSet();

        // Fancy shape creation:
        final int gap = PANEL_EDGE_GAP;
        final int size = PANEL_WIDTH - (2 * gap);

        // With a 2-pixel gap the summary square is (2, 2, 11, 11), since 15 - 2 * 2 = 11.
        fSummaryShape = new Rectangle(gap, gap, size, size);

        // Make us known to the ToolTipManager, and set up the cursor and mouse behaviours:
        setPreferredSize(new Dimension(PANEL_WIDTH, 30));
        // Swing only asks registered components for getToolTipText(MouseEvent).
        ToolTipManager.sharedInstance().registerComponent(this);
        addListenerForCursor();
        addMouseListener();
    }

    /**
     * @return The model driving this panel.
     */
    public MessageModel getModel() {
        return fModel;
    }

    /**
     * Sets the validity of the model/messages.
     */
    public void setValid(boolean newValue) {
        // Repaints only when the value actually changes.
        if (fValid != newValue) {
            fValid = newValue;
            repaint();
        }
    }

    /**
     * Sets the tooltip used when no messages are displayed.
     */
    public void setSummaryToolTipNoMessages(String newValue) {
        fSummaryToolTipNoMessages = newValue;
    }

    /**
     * Sets the tooltip used when there <EM>are</EM> messages.
     */
    public void setSummaryToolTipWithMessages(String newValue) {
        fSummaryToolTipMessages = newValue;
    }

    /**
     * Adds a new listener.
     */
    public void addListener(MessagePanelListener listener) {
        fListeners.add(listener);
    }

    /**
     * Removes an existing listener.
     */
    public void removeListener(MessagePanelListener listener) {
        fListeners.remove(listener);
    }

    /**
     * Supports message-level and summary-level tooltips, tying them to the currently
     * shown message.
     */
    public String getToolTipText(MouseEvent event) {

        // Do we have a match?
        String result = null;
        // The summary square takes precedence over markers for tooltips.
        if (isOverSummary(event)) {

            // Yep, select the correct one:
            result = (fModel.getMessageCount() == 0) ? fSummaryToolTipNoMessages : fSummaryToolTipMessages;

        } else {

            // Check for the mouse over any notes:
            int[] indices = getIndicesUnder(event);
            // With no marker under the mouse, result stays null and no tooltip is shown.
            if (indices.length > 0) {

                // Show the texts of all messages under the mouse:
                String text = "<html>";
                // Joins up to 20 texts. For example, two messages give "<html>A<br>B</html>",
                // which Swing renders one per line.
                for (int i = 0; i < indices.length; i++) {
                    int index = indices[i];
                    text += fModel.getTextAt(index);
                    if (i < (indices.length - 1)) {
                        text += "<br>";
                    }
                }

                // Use some formatted HTML for the new text:
                result = text + "</html>";
            }
        }

        return result;
    }


    /**
     * Use this to align messages properly within the scrollbar.
     */
    public void setTextAlignmentProvider(TextAlignmentProvider newProvider) {
        fProvider = newProvider;
    }

    /**
     * Overridden to paint our representation of the current note in the UI.
     */
    @Override
    protected void paintComponent(Graphics context) {

        // First, the summary
        paintSummary(context);

        // Now have more:
        if (fModel.getMessageCount() > 0) {
            // Invalid messages are drawn at the same positions in one flat grey.
            if (fValid) {
                paintMessages((Graphics2D)context);
            } else {
                paintInvalid((Graphics2D)context);
            }
        }
    }

    /**
     * Paints the messages correctly, using the current styles.
     */
    private void paintMessages(Graphics2D g2) {

        // Find the range of priorities, so that messages are painted from the lowest
        // priority to the highest:
        final int count = fModel.getMessageCount();
        // This is only reached with at least one message, so min and max are always replaced by
        // real priorities.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            int priority = fModel.getPriorityAt(i);
            if (priority < min) {
                min = priority;
            }
            if (priority > max) {
                max = priority;
            }
        }

        Rectangle rect = initializeRectangle();

        // Higher priorities are painted last so they cover lower ones on overlapping lines. Each
        // priority in the range rescans every message, including priorities that no message has.
        for (int priority = min; priority <= max; priority++) {
            for (int index = 0; index < fModel.getMessageCount(); index++) {
                if (fModel.getPriorityAt(index) == priority) {

                    // Get the right rectangle
                    computeRectangleHeights(fModel.getLineNumberAt(index), rect);
                    g2.setPaint(fPainter.getPaintForMessage(fModel.getMessageAt(index)));
                    g2.fill(rect);
                }
            }
        }
    }

    /**
     * Renders a fade rectangle in the current position
     */
    private void paintInvalid(Graphics2D g2) {
        Rectangle rect = initializeRectangle();
        g2.setColor(INVALID_COLOR);
        for (int i = 0; i < fModel.getMessageCount(); i++) {
            computeRectangleHeights(fModel.getLineNumberAt(i), rect);
            g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Paints the summary shape and does any highlights
     */
    private void paintSummary(Graphics context) {

        // Shape gradient is based on summary priority, or if invalid, indicate so:
        final Paint gradient;
        if (fValid) {
            gradient = fPainter.getPaintForSummary(fModel);
        } else {
            gradient = INVALID_SUMMARY_PAINT;
        }
        // Square:
        final Graphics2D g2 = (Graphics2D)context;
        g2.setPaint(gradient);
        g2.fill(fSummaryShape);
        g2.setColor(DEFAULT_MESSAGE_BORDER_COLOR);
        g2.draw(fSummaryShape);
    }

    /**
     * Is the mouse over the "Summary shape ^"
     * @return True if it is, false if not.
     */
    private boolean isOverSummary(MouseEvent event) {
        return fSummaryShape.contains(event.getX(), event.getY());
    }

    /**
     * Initialize the rectangle (which can be optimized for many uses)
     * @return The initialized rectangle, to let you specify values.
     */
    private Rectangle initializeRectangle() {
        // Every call resets and returns the same shared instance, so a caller must be done with
        // the previous result before calling again. On a 15-pixel-wide panel the marker spans x =
        // 2 to 13 (width 12).
        fReusedRectangle.x = MARKER_HEIGHT;
        fReusedRectangle.y = 0;                              // Replaced in computeRectangleHeights
        fReusedRectangle.width = getWidth() - MARKER_HEIGHT - 1;
        fReusedRectangle.height = 0;                         // Replaced in computeRectangleHeights
        return fReusedRectangle;
    }


    /**
     * Populates the |top| and |height| of the supplied rectangle.
     *
     * @param lineNum The line number to use (in the parent document)
     * @param rect The rectangle to fill.
     */
    private void computeRectangleHeights(int lineNum, Rectangle rect) {

        // Height is constant first:
        assert (rect != null) : "rect is null";
        rect.height = PANEL_EDGE_GAP;
        // Uses proportional placement unless a provider reports that the whole text is visible.
        if ((fProvider == null) || !fProvider.isFullTextShowing()) {

            // Scale the line's relative position into the space below the summary square:
            final double middle = ((double)lineNum / (double)fModel.getLineCount());
            final int totalClientHeight = getHeight();
            rect.y = SUMMARY_SQUARE_GAP + PANEL_WIDTH + (int)(middle * (totalClientHeight - 15 - 47));

        } else {

            // More precise:
            try {

                // Get the correct output here:
                final Rectangle rectangle = fProvider.getRectangleAtLine(lineNum);
                if (rectangle != null) {

                    // The simple calculation, but constrain always
                    rect.y = Math.max(SUMMARY_SQUARE_GAP + PANEL_WIDTH, rectangle.y + (rectangle.height / 2));

                } else {

                    // Default to empty height
                    rect.height = -1;
                }
            } catch (BadLocationException e) {

                // Default to empty height
                rect.height = -1;

                // Diagnostic only, in debug mode:
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Helper, called by point-in-note methods to keep the majority of the code the same.
     *
     * @return The error message beneath the mouse.
     */
    private List getMessagesUnder(MouseEvent event) {

        // Validate
        assert (event != null) : "event cannot be null";

        // Grab the list:
        List toReturn;
        int[] indices = getIndicesUnder(event);
        if (indices.length == 0) {

            // This is a shared, immutable empty list, so callers must not modify the result.
            toReturn = Collections.EMPTY_LIST;

        } else {

            toReturn = new ArrayList(indices.length);
            for (int i = 0; i < indices.length; i++) {

                int index = indices[i];
                toReturn.add(fModel.getMessageAt(index));
            }
        }

        return toReturn;
    }

    /**
     * Helper, called by point-in-note methods to keep the majority of the code the same.
     *
     * @return the indices under the mouse.
     */
    private int[] getIndicesUnder(MouseEvent event) {

        // Collect the matching messages, stopping once the markers lie below the mouse
        // (given the ordering of the messages by line number)
        List indices = Collections.EMPTY_LIST;
        Rectangle area = initializeRectangle();
        for (int index = 0; index < fModel.getMessageCount(); index++) {

            // Fill the shape:
            computeRectangleHeights(fModel.getLineNumberAt(index), area);
            if (area.height < 0) {
                continue;
            }
            // Grows the hit area by 2 pixels above and below. For example, a marker at y = 40 with
            // height 2 accepts y = 38 to 43.
            area.y -= MARKER_HEIGHT;
            area.height += (2 * MARKER_HEIGHT);

            // If we're contained in it, remember this message:
            if (area.contains(event.getX(), event.getY())) {
                // The list is only allocated on the first hit.
                if (indices == Collections.EMPTY_LIST) {
                    indices = new ArrayList();
                }
                indices.add(new Integer(index));
            } else {
                // Stops at the first marker lying wholly below the mouse. This relies on messages
                // arriving ordered by line number.
                if (area.y > event.getY()) {
                    break;
                }
            }

            // Just in case there are too many messages
            if (indices.size() >= MAX_TOOLTIP_MESSAGES) {
                // Caps the result at MAX_TOOLTIP_MESSAGES (20) indices.
                break;
            }
        }

        // If we have a non-empty set of indices, extract them:
        int[] array = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            array[i] = ((Integer)indices.get(i)).intValue();
        }

        return array;
    }

    /**
     * Comfort: shows a hand cursor if the summary square or a message is under the mouse.
     */
    private void addListenerForCursor() {

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // Lookup notes:
                List notes = getMessagesUnder(e);
                boolean shouldShowHand = (isOverSummary(e) || !notes.isEmpty());
                // A null cursor falls back to the parent's cursor.
                setCursor(shouldShowHand ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null);
            }
        });
    }

    /**
     * Comfort: Notifies interested parties when a message or the summary square is clicked.
     */
    private void addMouseListener() {
        addMouseListener(new MouseAdapter() {
            private int fOriginalToolTipDelay;

            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks are ignored while the panel is invalid.
                if (fValid) {
                    List messagesUnder = getMessagesUnder(e);
                    if (!messagesUnder.isEmpty()) {
                        // Only the first message under the mouse is reported, and a marker hit
                        // wins over the summary square.
                        notifyListeners(messagesUnder.get(0));
                    } else if (isOverSummary(e)) {
                        notifyListenersOfSummary(e);
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Handle tooltip-related behaviours:
                fOriginalToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay();
                // The initial delay is shared by all components, so it is saved on entry and
                // restored on exit. Zero makes tooltips appear immediately over this panel.
                ToolTipManager.sharedInstance().setInitialDelay(0);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Restore sensible values:
                ToolTipManager.sharedInstance().setInitialDelay(fOriginalToolTipDelay);
                repaint();
            }
        });
    }

    /**
     * Passes on a notification that a message has been clicked to all interested parties.
     */
    private void notifyListeners(Object clickedItem) {
        for (Iterator iterator = fListeners.iterator(); iterator.hasNext();) {
            MessagePanelListener listener = (MessagePanelListener)iterator.next();
            listener.messageClicked(clickedItem);
        }
    }

    /**
     * Handles clicks on the summary square, there may be alternative behaviours if
     * the shift key is down.
     */
    private void notifyListenersOfSummary(MouseEvent event) {
        for (Iterator iterator = fListeners.iterator(); iterator.hasNext();) {
            MessagePanelListener listener = (MessagePanelListener)iterator.next();
            // Passes true when Shift is not held.
            listener.summarySquareClicked(!event.isShiftDown());
        }
    }

    /**
     * Handy - hides out exception that we should never, ever, ever see.
     * @param className
     * @return The requested class.
     */
    @SuppressWarnings("unchecked")
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so callers need not declare or catch it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Allows users of this class to provide something that will solve the "translate lines into
     * Y-axis offsets", for greater accuracy.
     */
    public interface TextAlignmentProvider {

        /**
         * This must return what an indexing system should return for a given
         * location (0-indexed rectangle, in the same coordinate system).
         * @param line
         * @return The rectangle.
         * @exception BadLocationException
         */
        public Rectangle getRectangleAtLine(int line) throws BadLocationException;

        /**
         * Also needed but in a simple way:
         * @return true if you can see the entire text in the target, or false if you can't.
         */
        public boolean isFullTextShowing();
    }
}
