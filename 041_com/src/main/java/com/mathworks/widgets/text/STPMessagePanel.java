/*
 * Merges the message models of several contributors into one composite model and shows its markers
 * in a MessagePanel beside the syntax pane. Clicking a marker moves the caret to it, and hovering
 * shows a balloon tip. Each contributor's model joins LayerMessageModel, which passes every model
 * update on to its own listeners. One of those listeners recomputes whether the panel is valid and
 * drops any open tip. Mouse moves store the last event and trigger a repaint, and the painter uses
 * that event, together with the transient-layer flag, to fade static markers that are not under
 * the pointer.
 */
package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.messagepanel.MessageModelListener;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.messagepanel.MessagePanelListener;
import com.mathworks.widgets.messagepanel.MessagePanelPainter;
import com.mathworks.widgets.text.layer.EditorTip;
import com.mathworks.widgets.text.layer.LayerActions;
import com.mathworks.widgets.text.layer.LayerUtils;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.ToolTipAndComponentAWTListener;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.apache.commons.lang.Validate;

/**
 * Manages contributor model/painter pairs and provides a {@link MessagePanel} that shows the markers
 * Markers can be clicked on in the MessagePanel to move the caret to the linenumber represented in the marker
 * Also provides a tooltip to show the message on hover over of the contributed markers
 */
public final class STPMessagePanel implements ComponentBuilder {
    /**
     * Name assigned to the panel component with setName.
     */
    public static final String MESSAGE_PANEL_NAME = "EditorMessagePanel";

    private final MessagePanel fPanel;
    private final LayerMessageModel fModel;
    private final LayerMessagePainter fPainter;
    private final STPBaseInterface fSyntaxPane;
    private final boolean fShowTooltips; //there may be cases when we don't want to show tooltips on the message panel
    /**
     * Null when tooltips are disabled, so every use of it checks for null first.
     */
    private final MessagePanelToolTipListener fAWTListener;
    /**
     * Kept in a field so uninstall can remove the same instance from the syntax pane.
     */
    private final ViewHierarchyChangeListener fHierarchyListener;

    /**
     * Decides whether an add is a duplicate; because it is a HashSet, its iteration order is
     * unspecified, and that order settles which contributor getActiveModel falls back to and which
     * one getSummaryContributor finds first.
     */
    private Set<EditorMessageBarContributor> fContributors = new HashSet<EditorMessageBarContributor>();
    /**
     * Holds the listener registered on each transient contributor's model, so removeContributor
     * can unregister that exact instance.
     */
    private final Map<EditorMessageBarContributor, MessageModelListener> fTransientListenerMap =
        new HashMap<EditorMessageBarContributor, MessageModelListener>();
    /**
     * True while the transient model that updated most recently has at least one message; it
     * drives marker fading and getActiveModel.
     */
    private boolean fShowingTransientLayer;
    /**
     * True while at least one current contributor paints a summary; removeContributor recomputes
     * it.
     */
    private boolean fPaintingSummary = false;

    //keeps track of event that triggered painting
    private MouseEvent fLastEvent;
    /**
     * Built before the panel because createPanel installs it.
     */
    private MessagePanel.TextAlignmentProvider fAlignmentProvider;
    /**
     * The last transient model seen with messages; it is only read while fShowingTransientLayer is
     * true.
     */
    private MessageModel<EditorMessage> fLastTransientModel;
    
    public STPMessagePanel(STPBaseInterface stpbi) {
        // Tooltips are enabled by default.
        this(stpbi, true);
    }

    public STPMessagePanel(STPBaseInterface stpbi, boolean enableToolTips) {
        Validate.notNull(stpbi);
        fShowTooltips = enableToolTips;
        fSyntaxPane = stpbi;

        // The model, painter and alignment provider must exist before createPanel, which passes
        // all three to the new MessagePanel.
        fModel = new LayerMessageModel();
        fPainter = new LayerMessagePainter();
        fAlignmentProvider = createTextAlignmentProvider();

        fPanel = createPanel();

        // Built after fPanel is assigned because the tooltip listener attaches to the panel
        // component.
        fAWTListener = fShowTooltips ? new MessagePanelToolTipListener() : null;
        // Repaints when the view hierarchy changes so the markers line up with the text lines
        // again.
        fHierarchyListener = new ViewHierarchyChangeListener() {
            public void viewHierarchyChanged(ViewHierarchyChangeEvent e) {
                fPanel.repaint();
            }
        };
        fSyntaxPane.addViewHierarchyChangeListener(fHierarchyListener);

        // Runs on every update forwarded from any contributor's model.
        fModel.addListener(new MessageModelListener() {
            public void messagesUpdated() {
                // The panel is valid only when every contributor reports valid; with no
                // contributors it stays true.
                boolean isValid = true;
                for (EditorMessageBarContributor emc : fContributors) {
                    isValid &= emc.isValid();
                }
                if (fAWTListener != null) {
                    // Any open tip is dropped because the messages it shows may have changed.
                    fAWTListener.cleanupTip();
                }
                fPanel.setPanelValid(isValid);
            }
        });
    }

    private MessagePanel createPanel() {
        final MessagePanel panel = new MessagePanel(fModel, fPainter, false) {
            @Override
            public String getToolTipText(MouseEvent event) {
                String tip = null;
                // Over the summary square, the tip is the summary contributor's text, or null when
                // there is no such contributor.
                if (isOverSummary(event) && fShowTooltips) {
                    EditorMessageBarContributor emc = getSummaryContributor();
                    tip = emc != null ? emc.getSummaryText() : null;
                } else if (fShowTooltips) {
                    // Elsewhere the panel's own tooltip text is used; when tooltips are disabled
                    // both branches are skipped and null is returned.
                    tip = super.getToolTipText(event);
                }
                return tip;
            }
        };
        
        panel.setName(MESSAGE_PANEL_NAME);
        // Stores this builder on the panel as a client property so it can be reached from the
        // component.
        panel.putClientProperty("mwjavaguitest.instance", this);

        panel.setTextAlignmentProvider(fAlignmentProvider);
        panel.addListener(createPanelListener());

        // PopupListener calls showPopup when the mouse event is a popup trigger.
        panel.addMouseListener(new PopupListener() {
            @Override
            protected void showPopup(MouseEvent event) {
                showPopupMenu(event);
            }
        });
        // Each move stores the event and repaints, so the painter can keep markers under the
        // pointer at full colour.
        panel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setEventAndRepaint(e);
            }
        });
        // Clearing the event on exit lets every static marker fade again while the transient layer
        // shows.
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                setEventAndRepaint(null);
            }
        });
        return panel;
    }

    /**
     * LayerMessagePainter reads fLastEvent during the repaint that follows.
     */
    private void setEventAndRepaint(MouseEvent e) {
        fLastEvent = e;
        fPanel.repaint();
    }

    private MessagePanel.TextAlignmentProvider createTextAlignmentProvider() {
        return new MessagePanel.TextAlignmentProvider() {
            public Rectangle getRectangleAtLine(int lineIdx) throws BadLocationException {
                // Lines past the end return null instead of asking the pane for a line start that
                // does not exist.
                if (lineIdx >= fSyntaxPane.getNumLines()) {
                    return null;
                }
                // The rectangle of the line's first character, in view coordinates.
                return fSyntaxPane.modelToView(fSyntaxPane.getLineStart(lineIdx));
            }
            public boolean isFullTextShowing() {
                // The full text counts as showing when the vertical scroll bar's visible amount
                // equals its maximum, for example 500 of 500; it is false when there is no
                // enclosing scroll pane.
                JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, fSyntaxPane.getActiveTextComponent());
                return scrollPane != null && scrollPane.getVerticalScrollBar() != null &&
                scrollPane.getVerticalScrollBar().getVisibleAmount() == scrollPane.getVerticalScrollBar().getMaximum();
            }
        };
    }

    private MessagePanelListener<EditorMessage> createPanelListener() {
        return new MessagePanelListener<EditorMessage>() {
            public void messageClicked(EditorMessage message) {
                goToMessage(message);
            }

            // The top square steps to the next message of the summary contributor's model and the
            // bottom square to the previous one, and only when the combined model has messages.
            public void summarySquareClicked(boolean isTop) {
                if (fModel.getMessageCount() > 0) {
                    MessageModel<EditorMessage> model = (MessageModel<EditorMessage>)getSummaryContributor().getModel();
                    if (isTop) {
                        // The action runs with a null event against the pane's active text
                        // component.
                        LayerActions.createGoToNextAction(model)
                            .actionPerformed(null, fSyntaxPane.getActiveTextComponent());
                    } else {
                        LayerActions.createGoToPreviousAction(model)
                            .actionPerformed(null, fSyntaxPane.getActiveTextComponent());
                    }
                }
            }
        };
    }
    
    private void goToMessage(EditorMessage message) {
        fSyntaxPane.requestFocus();
        int pos = message.getStartPosition();
        // A zero-length selection at the message start puts the caret there, and the pane scrolls
        // only if that spot is not visible.
        fSyntaxPane.selectAndCenterIfNotVisible(pos, pos);
    }

    private void showPopupMenu(MouseEvent e) {
        // The menu is rebuilt on each popup so it reflects the current contributors.
        final JPopupMenu contextMenu = buildContextMenu();
        //only show a menu that has items
        if (contextMenu.getComponentCount() > 0) {
            contextMenu.show(fPanel, e.getX(), e.getY());
        }
    }

    public JPopupMenu buildContextMenu() {
        // Every contributor adds its items to a fresh popup menu; with no contributors the menu
        // stays empty and showPopupMenu shows nothing.
        final MenuBuilder menuBuilder = new DefaultMenuBuilder(new MJPopupMenu());
        for (EditorMessageBarContributor contributor : fContributors) {
            contributor.contributeToContextMenu(menuBuilder);
        }
        return menuBuilder.getPopupMenu();
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public void uninstall() {
        if (fAWTListener != null) {
            fAWTListener.uninstall();
        }
        fSyntaxPane.removeViewHierarchyChangeListener(fHierarchyListener);

        // Iterates over a copy because removeContributor removes from fContributors, and removing
        // from a HashSet while iterating it throws ConcurrentModificationException.
        Set<EditorMessageBarContributor> contributorsCopy = new HashSet<EditorMessageBarContributor>(fContributors);
        for (EditorMessageBarContributor contributor : contributorsCopy) {
            removeContributor(contributor);
        }
    }

    /**
     * Adds a contributing model to those in the layer model to compose a single marker panel
     */
    public void addContributor(final EditorMessageBarContributor contributor) {
        // A null contributor is rejected with IllegalArgumentException.
        Validate.notNull(contributor);

        //If the contributor has already been added, do nothing
        if (fContributors.contains(contributor)) {
            return;
        }
        fContributors.add(contributor);
        final MessageModel<EditorMessage> model = (MessageModel<EditorMessage>)contributor.getModel();
        fModel.addModel(model);

        // Transient contributors also get a listener that tracks whether their layer currently has
        // messages.
        if (contributor.getPriority().equals(EditorMessageBarContributor.Priority.TRANSIENT)) {
            MessageModelListener listener = new MessageModelListener() {
                public void messagesUpdated() {
                    // The flag reflects only the model that updated last, so it turns off when
                    // that model empties.
                    fShowingTransientLayer = model.getMessageCount() > 0;
                    if (fShowingTransientLayer) {
                        fLastTransientModel = model;
                    }
                    // Drops the stored pointer event so no static marker keeps full colour until
                    // the mouse moves again.
                    fLastEvent = null;
                }
            };
            model.addListener(listener);
            fTransientListenerMap.put(contributor, listener);
        }

        // Once any contributor paints a summary, the flag is set.
        if (contributor.isPaintingSummary()) {
            fPaintingSummary = true;
        }
    }

    /**
     * Removes a contributor from the layer model
     */
    public void removeContributor(final EditorMessageBarContributor contributor) {
        Validate.notNull(contributor);

        fContributors.remove(contributor);
        
        if (contributor.getPriority().equals(EditorMessageBarContributor.Priority.TRANSIENT)) {
            //unregister interest
            ((MessageModel<EditorMessage>)contributor.getModel()).removeListener(fTransientListenerMap.get(contributor));
            fTransientListenerMap.remove(contributor);
        }

        // Removing the model also stops its updates from reaching the combined model's listeners.
        fModel.removeModel((MessageModel<EditorMessage>)contributor.getModel());

        // Recomputes the flag by clearing it and setting it again as soon as a remaining
        // contributor paints a summary; the return ends the method at that point.
        if (fPaintingSummary) {
            fPaintingSummary = false;
            for (EditorMessageBarContributor emc : fContributors) {
                if (emc.isPaintingSummary()) {
                    fPaintingSummary = true;
                    return;
                }
            }
        }
    }

    /**
     * Returns the number of maintained contributors
     */
    public int numberOfContributors() {
        return fContributors.size();
    }

    public List<EditorMessage> getTooltipMessagesUnder(MouseEvent e) {
        // Returns an empty list when tooltips are disabled, so the tooltip listener never opens a
        // tip.
        return fShowTooltips ? (List<EditorMessage>) fPanel.getMessagesUnder(e) : Collections.<EditorMessage>emptyList();
    }

    public void clickMessage(int i) {
        // i is an index into the combined model, counted across the contributor models in the
        // order they were added.
        goToMessage(fModel.getMessageAt(i));
    }

    public STPBaseModelInterface getSyntaxPane() {
        return fSyntaxPane;
    }

    public LayerMessageModel getModel() {
        return fModel;
    }

    public MessageModel<EditorMessage> getActiveModel() {
        // Precedence: first a transient model that has messages, then the summary contributor's
        // model, then the first contributor in set iteration order, and finally null when there
        // are no contributors.
        if (fShowingTransientLayer) {
            return fLastTransientModel;
        } else if (getSummaryContributor() != null) {
            return (MessageModel<EditorMessage>)getSummaryContributor().getModel();
        } else {
            return fContributors.isEmpty() ? null :
                (MessageModel<EditorMessage>)((EditorMessageBarContributor)fContributors.toArray()[0]).getModel();
        }
    }
    
    /**
     * Compares by identity against the models of the transient contributors only.
     */
    private boolean isTransient(MessageModel<EditorMessage> model) {
        boolean isTransient = false;
        for (EditorMessageBarContributor contributor : fTransientListenerMap.keySet()) {
            if (contributor.getModel() == model) {
                isTransient = true;
                break;
            }
        }
        return isTransient;
    }

    private class LayerMessagePainter implements MessagePanelPainter<EditorMessage> {
        public Paint getPaintForMessage(EditorMessage message) {
            Color color = message.getColor();
            // While the transient layer is showing, static messages are faded unless they sit
            // under the last pointer event.
            if (fShowingTransientLayer && message.isStatic()) {
                //static messages under the mouse keep their color while the transient layer is showing
                boolean isUnderStatic = (fLastEvent != null &&
                    fPanel.getMessagesUnder(fLastEvent).contains(message));
                if (!isUnderStatic) {
                    color = fadeColor(color);
                }
            }
            return color;
        }

        /**
         * Blends 25% of the marker colour with 75% of the background, truncating each channel; for
         * example, red (255,0,0) on white gives (255,191,191), since 0.75 × 255 = 191.25.
         */
        private Color fadeColor(Color color) {
            Color backgroundColor = fPanel.getBackground();
            double oldRatio = .75;
            double newRatio = .25;
            
            int r = (int)(newRatio*color.getRed() + oldRatio*backgroundColor.getRed());
            int g = (int)(newRatio*color.getGreen() + oldRatio*backgroundColor.getGreen());
            int b = (int)(newRatio*color.getBlue() + oldRatio*backgroundColor.getBlue());
            return new Color(r, g, b);
        }

        /**
         * Ignores the model argument and returns the summary contributor's paint, or null when
         * there is none.
         */
        public Paint getPaintForSummary(MessageModel<?> model) {
            EditorMessageBarContributor contributor = getSummaryContributor();
            return contributor != null ? contributor.getSummaryPaint() : null;
        }
    }

    /**
     * Returns the first contributor in iteration order that both paints a summary and has priority
     * ALWAYS_ON_PROVIDING_SUMMARY; later matches are skipped, and it returns null if none match.
     */
    private EditorMessageBarContributor getSummaryContributor() {
        EditorMessageBarContributor summaryContributor = null;

        for (EditorMessageBarContributor emc : fContributors) {
            if (emc.isPaintingSummary() && emc.getPriority().equals(EditorMessageBarContributor.Priority.ALWAYS_ON_PROVIDING_SUMMARY)
                 && summaryContributor == null) {
                summaryContributor = emc;
            }
        }
        return summaryContributor;
    }

    /**
     * Opens at most one EditorTip at a time for the messages under the pointer.
     */
    public class MessagePanelToolTipListener extends ToolTipAndComponentAWTListener {
        private EditorTip fTip;
        //used for checking to see if you have moved between lines and move to the next tip if appropriate
        private List<EditorMessage> fMessageList = Collections.emptyList();

        public MessagePanelToolTipListener() {
            super(getComponent(), 0);
        }

        @Override
        protected boolean shouldStartHideTimer() {
            // The hide timer does not start while the tip is scrolling.
            return fTip != null && !fTip.isScrolling();
        }

        @Override
        protected void hideTip() {
            cleanupTip();
        }

        @Override
        public void uninstall() {
            fMessageList.clear();
            super.uninstall();
        }

        @Override
        protected void movedInsideSource(final MouseEvent e) {
            List<EditorMessage> messages = getTooltipMessagesUnder(e);
            Window invoking = WindowUtils.getTopmostWindow(fPanel);
            // A tip opens only when there are messages under the pointer and the topmost window is
            // active.
            if (!messages.isEmpty() && invoking != null && invoking.isActive()) {
                // If the pointer is over the same messages and a tip is already open, the tip
                // stays and its hide timer stops.
                if (isSameList(messages) && isTipShowing()) {
                    stopHideTimer();
                } else {
                    if (isTipShowing()) {
                        cleanupTip();
                    }
                    assert fTip == null : "We should only have one tip at a time";
                    // The tip is anchored to a screen-space stripe at the pointer's height.
                    fTip = new EditorTip(fPanel, new LayerTipStrategy(), messages, getStripe(e));
                    fTip.show();
                }
            }
            // The list is recorded even when no tip opens, so the next move compares against it.
            fMessageList = messages;
        }

        protected boolean isTipShowing() {
            return fTip != null;
        }

        private boolean isSameList(List<EditorMessage> list) {
            // List.equals compares the elements in order.
            return list.equals(fMessageList);
        }

        @Override
        public boolean doesTipContainScreenCoordinates(Point screenPoint) {
            return fTip != null && fTip.containsScreenPoint(screenPoint);
        }

        @Override
        protected void mouseWheeledInsideTip(MouseWheelEvent e) {
            fTip.notifyMouseWheelListeners(e);
        }

        @Override
        protected void mouseClickedInsideTip(MouseEvent event) {
            fTip.clickedInside(event);
        }

        private void cleanupTip() {
            // Does nothing when no tip is open; resetting fTip makes isTipShowing false, so the
            // next move creates a new tip.
            if (fTip != null) {
                stopHideTimer();
                fTip.cleanup();
                fTip = null;
            }
        }

        /**
         * Builds a strip the width of the panel and the height of one marker at the pointer's y,
         * then converts its corner to screen coordinates.
         */
        private Rectangle getStripe(MouseEvent event) {
            Rectangle stripe = new Rectangle(
                getComponent().getX(),
                event. getY(),
                MessagePanel.PANEL_WIDTH,
                MessagePanel.MARKER_HEIGHT);

            Point pointOnScreen = stripe.getLocation();
            SwingUtilities.convertPointToScreen(pointOnScreen, getComponent());
            stripe.x = pointOnScreen.x;
            stripe.y = pointOnScreen.y;
            return stripe;
        } 
    }

    private static class LayerTipStrategy implements EditorTip.MEditorTipStrategy {
        public String formatMessage(EditorMessage message) {
            // Fills the bundle pattern with the line number and the message text.
            return MessageFormat.format(
                LayerUtils.getBundle().getString("tooltip.barMessage"),
                String.valueOf(message.getLineNumber() + 1), //number displayed as one indexed
                message.getMessage());
        }

        public List<BalloonToolTip.ArrowDirection> getPossiblePositions() {
            // The balloon may point west or east.
            return BalloonToolTip.WEST_EAST;
        }
    }
    
    /**
     * Inner class to coordinate different message models and put them in one
     */
    public class LayerMessageModel implements MessageModel<EditorMessage> {
        /**
         * Added to the priority of transient messages, so a transient message of priority 3 gets
         * 500003 and ranks above non-transient messages whose own priority is lower.
         */
        private static final int TRANSIENT_PRIORITY_BASE = 500000;
        /**
         * Models are kept in the order added, which defines how a combined index maps to a model.
         */
        private final List<MessageModel<EditorMessage>> fModels = new ArrayList<MessageModel<EditorMessage>>();
        private final Set<MessageModelListener> fLayerModelListeners = new HashSet<MessageModelListener>();
        /**
         * One shared listener, registered on every model, that passes each update to
         * fLayerModelListeners.
         */
        private final MessageModelListener fIndividualModelListener = createForwardingListener();
        /**
         * Set by getModel to the index within the model it returns; callers must read it right
         * after calling getModel.
         */
        private int fIndexIntoModel;

        private MessageModelListener createForwardingListener() {
            return new MessageModelListener() {
                public void messagesUpdated() {
                    for (MessageModelListener listener : fLayerModelListeners) {
                        listener.messagesUpdated();
                    }
                }
            };
        }

        public int getMessageCount() {
            int result = 0;
            for (MessageModel<EditorMessage> model : fModels) {
                result = result + model.getMessageCount();
            }
            return result;
        }

        /**
         * Walks the models, subtracting their counts; with counts 3 and 5, index 4 exceeds 2, so
         * it becomes 1 and lands in the second model. An index of 8 or more, or any index when
         * there are no models, throws.
         */
        private MessageModel<EditorMessage> getModel(int messageIndex) {
            fIndexIntoModel = messageIndex;
            for (MessageModel<EditorMessage> model : fModels) {
                if (fIndexIntoModel > model.getMessageCount() - 1) { //actually it goes between 0 and numMessages - 1
                    fIndexIntoModel -= model.getMessageCount();
                } else {
                    return model;
                }
            }
            throw new IllegalStateException("Requested an out of bounds message");
        }

        public EditorMessage getMessageAt(int messageIndex) {
            // Relies on getModel having just set fIndexIntoModel.
            return getModel(messageIndex).getMessageAt(fIndexIntoModel);
        }

        public String getTextAt(int messageIndex) {
            return getModel(messageIndex).getTextAt(fIndexIntoModel);
        }

        public int getLineNumberAt(int messageIndex) {
            return getModel(messageIndex).getLineNumberAt(fIndexIntoModel);
        }

        public int getPriorityAt(int index) {
            MessageModel<EditorMessage> model = getModel(index);
            int priority = 0;
            // isTransient looks the model up among the transient contributors of the outer class.
            if (isTransient(model)) {
                priority = TRANSIENT_PRIORITY_BASE;
            }
            priority += model.getPriorityAt(fIndexIntoModel);
            return priority;
        }

        public Priority getModelPriority(int index) {
            return getModel(index).getModelPriority(fIndexIntoModel);
        }

        public int getLineCount() {
            // The line count comes from the syntax pane, not from the models.
            return getSyntaxPane().getNumLines();
        }

        public void addListener(MessageModelListener listener) {
            fLayerModelListeners.add(listener);
        }

        public void removeListener(MessageModelListener listener) {
            fLayerModelListeners.remove(listener);
        }
        
        public void addModel(MessageModel<EditorMessage> model) {
            Validate.notNull(model, "cannot add a null model");
            fModels.add(model);
            // The shared forwarding listener is attached here; removeModel detaches it before
            // dropping the model.
            model.addListener(fIndividualModelListener);
        }

        public void removeModel(MessageModel<EditorMessage> model) {
            Validate.notNull(model, "cannot remove a null model");
            model.removeListener(fIndividualModelListener);
            // List.remove drops only the first occurrence.
            fModels.remove(model);
        }
    }
}
