package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryOptions.PopupViewType;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.util.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/**
 * The panel that displays the items in a category for popup views COMPACT_LIST
 * and LIST.
 */
class CategoryListPanel extends CategoryContentPanel {

    // The panels representing the items in this category.
    private List<ItemPanel> fItemPanels = new ArrayList<ItemPanel>();

    // The size of the icons.
    private final Dimension fIconSize;

    // Detects drag gestures to initiate item dragging.
    private DragDetector fDragDetector;

    // If true, the item panels behave like menu items.
    private boolean fMenuBehavior;

    // Listener for the close action.
    private ActionListener fCloseListener;

    /**
     * Minimum vertical distance in pixels from the press point before a drag starts. Horizontal
     * movement is ignored, so a press at y=10 starts a drag at y=16 or y=4.
     */
    private static final int DRAG_THRESHOLD = 6;

    /**
     * Constructor.
     */
    CategoryListPanel(final CategorizedView view, final Category category, final GalleryModel model,
        final GallerySelectionModel selectionModel, final GalleryOptions options, final ItemDragListener itemDragListener,
        final Runnable favoritesAnimation, final Dimension iconSize, final boolean menuBehavior) {
        super(view, category, model, selectionModel, options, itemDragListener, favoritesAnimation);
        fIconSize = iconSize;
        fMenuBehavior = menuBehavior;
        // init runs from the constructor, so fCloseListener is still null at this point.
        // setCloseListener later pushes the real listener to every item panel.
        init();
    }

    /**
     * Initializes this panel.
     */
    private void init() {
        // With no layout manager, doLayout alone positions the item panels. The temporary move
        // component keeps whatever bounds it is given.
        setLayout(null);

        if (fItemDragListener != null) {
            // Drag and drop is only enabled if there is a drag listener.
            fDragDetector = new DragDetector();
        }

        // Panels are appended in model order, so an index into fItemPanels equals the item's index
        // in fModel.getItems(fCategory). The move actions and drop indices rely on this.
        for (final Item item : fModel.getItems(fCategory)) {
            final ItemPanel panel = new ItemPanel(fModel, fSelectionModel, fCategory, item, null, fFavoritesAnimation,
                    fOptions.showSelection(), fOptions.supportFavorites(), fOptions.getPopupViews().contains(PopupViewType.COMPACT_LIST), fIconSize,
                    fMenuBehavior);
            // Passes null here, because init runs before any close listener can be set.
            panel.setCloseListener(fCloseListener);
            fItemPanels.add(panel);
            if (fDragDetector != null) {
                // If drag and drop is enabled, attach the drag detector to this
                // ItemPanel.
                panel.getComponent().addMouseListener(fDragDetector);
                panel.getComponent().addMouseMotionListener(fDragDetector);
            }
            add(panel.getComponent());
        }
    }


    /**
     * A mouse listener that will detect a drag gesture and call the registered
     * listener when one occurs.
     */
    private class DragDetector extends MouseInputAdapter {
        // The location of the mouse when the button was first pressed.
        private Point iPressedPoint;
        // The item panel on which the mouse button was first pressed.
        private ItemPanel iItemPanel;
        // Set to true after a drag gesture.
        private boolean iIsDragging;

        @Override
        public void mousePressed(final MouseEvent e) {
            // Only presses accepted by MJUtilities.isBasicMouseEvent arm the detector. Without a
            // press point, mouseDragged does nothing.
            if (MJUtilities.isBasicMouseEvent(e)) {
                iPressedPoint = e.getPoint();
                // The press point is in the item component's coordinates, so it is converted to
                // this panel's coordinates to find the item panel.
                iItemPanel = getItemPanelAt(SwingUtilities.convertPoint(e.getComponent(), iPressedPoint, CategoryListPanel.this));
            }
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            // A drag starts once the mouse has moved vertically far enough
            // from the point where the button was pressed.
            if (iPressedPoint != null) {
                // Swing sends drag events to the component that received the press, so both y
                // values are in the same coordinates.
                final int delta = e.getY() - iPressedPoint.y;
                // iIsDragging makes startDrag fire once per press. It is cleared only on release.
                if (!iIsDragging && (Math.abs(delta) >= DRAG_THRESHOLD)) {
                    startDrag(e);
                }
            }
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            if (MJUtilities.isBasicMouseEvent(e)) {
                // Clearing the state on release means the next press starts a new gesture.
                iPressedPoint = null;
                iItemPanel = null;
                iIsDragging = false;
            }
        }

        /**
         * Notifies the drag listener that a drag gesture has started.
         */
        private void startDrag(final MouseEvent e) {
            iIsDragging = true;
            if (fItemDragListener != null) {
                // For list panels, we always move entire panels, rather than
                // translate, so the drag offset is just (0,0).
                fItemDragListener.itemDragStarted(fCategory, iItemPanel.getItem(), e.getComponent(), iPressedPoint, new Point(),
                        fItemPanels.indexOf(iItemPanel), createImageFromItemPanel(iItemPanel));
            }
        }
    }

    /**
     * Animates a snapshot image of the item panel to its destination, then moves the item in the
     * model when the animation completes. An iToIndex of -1 means no move is pending.
     */
    private abstract class ItemMoveAction extends MJAbstractAction implements AnimationTarget {
        protected final Item iItem;
        protected ItemPanel iItemPanel;
        protected int iToIndex = -1;
        private JComponent iMoveComponent;

        ItemMoveAction(final Item item) {
            iItem = item;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // In testing mode the animation is skipped and the model is updated at once.
            if (!GalleryPopup.sIsTesting) {
                // Get the ItemPanel that we're moving.
                final int index = fModel.getItems(fCategory).indexOf(iItem);
                // A negative index means the item is no longer in this category, so the action
                // does nothing.
                if (index >= 0) {
                    iItemPanel = fItemPanels.get(index);

                    // Generate the image for animating the move.
                    final BufferedImage itemImage = createImageFromItemPanel(iItemPanel);

                    // Create the component for animating the move.
                    iMoveComponent = new JComponent() {
                        @Override
                        public void paint(final Graphics g) {
                            g.drawImage(itemImage, 0, 0, null);
                        }
                    };

                    // Place the move component on top of the item panel.
                    add(iMoveComponent, 0);
                    final Point startLocation = iItemPanel.getComponent().getLocation();
                    iMoveComponent.setBounds(startLocation.x, startLocation.y, itemImage.getWidth(), itemImage.getHeight());

                    // Get the destination point.
                    final Pair<Point, Integer> destination = getDestination();

                    // Kept so that animationComplete can move the item in the model. A value of -1
                    // means no move.
                    iToIndex = destination.getSecond();

                    // Start the animation.
                    final Timer timer = new Timer(16, new Animator(this, startLocation, destination.getFirst()));
                    timer.start();
                }
            } else {
                // Get the ItemPanel that we're moving, which getDestination reads.
                final int index = fModel.getItems(fCategory).indexOf(iItem);
                if (index >= 0) {
                    iItemPanel = fItemPanels.get(index);
                }
                // Get the destination index and move the item there.
                iToIndex = getDestination().getSecond();
                if (iToIndex >= 0) {
                    fModel.moveItem(fCategory, iItem, iToIndex);
                }
            }
        }

        /**
         * Returns the destination point and the item index to change to for this item.
         */
        protected abstract Pair<Point, Integer> getDestination();

        /**
         * Moves the temporary component during the animation.
         */
        public void setAnimationLocation(final Point animationLocation) {
            // Called on each animation step. The whole panel is repainted so the old position is
            // cleared.
            iMoveComponent.setLocation(animationLocation.x, animationLocation.y);
            CategoryListPanel.this.repaint();
        }

        @Override
        public void animationStart() {
        }

        @Override
        public void animationComplete() {
            // Both fields are reset afterwards, so a repeated call removes nothing and moves the
            // item at most once.
            if (iMoveComponent != null) {
                // Remove the component used for animating the move.
                CategoryListPanel.this.remove(iMoveComponent);
                iMoveComponent = null;
            }
            if (iToIndex >= 0) {
                // Move the item in the model to its destination index.
                fModel.moveItem(fCategory, iItem, iToIndex);
                iToIndex = -1;
            }
        }
    }

    private class MoveItemUpAction extends ItemMoveAction {
        MoveItemUpAction(final Item item) {
            super(item);
            putValue(SMALL_ICON, GalleryIcon.MOVE_UP.getIcon());
            setComponentName("MoveUp_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemUp")); //$NON-NLS-1$
            putValue("lightRollOverIcon", GalleryIcon.MOVE_UP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_UP_DARK.getIcon());
            setEnabled(canMoveItemUp(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // The new y is the previous item's y. For example, a panel at y=40 with a 20-pixel
            // previous panel moves to y=20. If there is no previous item, the index stays -1 and
            // no model move happens.
            final Point destination = new Point(0, iItemPanel.getComponent().getY());
            final Item otherItem = getPreviousItem(iItem);
            int index = -1;
            if (otherItem != null) {
                index = fModel.getItems(fCategory).indexOf(otherItem);
                final ItemPanel otherItemPanel = fItemPanels.get(index);
                destination.y -= otherItemPanel.getComponent().getHeight();
            }
            return new Pair<Point, Integer>(destination, index);
        }
    }

    private class MoveItemDownAction extends ItemMoveAction {
        MoveItemDownAction(final Item item) {
            super(item);
            putValue(SMALL_ICON, GalleryIcon.MOVE_DOWN.getIcon());
            setComponentName("MoveDown_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemDown")); //$NON-NLS-1$
            putValue("lightRollOverIcon", GalleryIcon.MOVE_DOWN_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_DOWN_DARK.getIcon());
            setEnabled(canMoveItemDown(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // The new y is the current y plus the next panel's height. For example, a panel at
            // y=40 with a 30-pixel next panel moves to y=70.
            final Point destination = new Point(0, iItemPanel.getComponent().getY());
            final Item otherItem = getNextItem(iItem);
            int index = -1;
            if (otherItem != null) {
                index = fModel.getItems(fCategory).indexOf(otherItem);
                final ItemPanel otherItemPanel = fItemPanels.get(index);
                destination.y += otherItemPanel.getComponent().getHeight();
            }
            return new Pair<Point, Integer>(destination, index);
        }
    }

    private class MoveItemToTopAction extends ItemMoveAction {
        MoveItemToTopAction(final Item item) {
            super(item);
            putValue(SMALL_ICON, GalleryIcon.MOVE_TO_TOP.getIcon());
            setComponentName("MoveToTop_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemToTop")); //$NON-NLS-1$
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_TOP_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_TOP_DARK.getIcon());
            setEnabled(canMoveItemUp(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            return new Pair<Point, Integer>(new Point(), 0);
        }
    }

    private class MoveItemToBottomAction extends ItemMoveAction {
        MoveItemToBottomAction(final Item item) {
            super(item);
            putValue(SMALL_ICON, GalleryIcon.MOVE_TO_BOTTOM.getIcon());
            setComponentName("MoveToBottom_" + item.getName());
            setTip(GalleryResources.getString("tooltip.MoveItemToBottom")); //$NON-NLS-1$
            putValue("lightRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_LIGHT.getIcon());
            putValue("darkRollOverIcon", GalleryIcon.MOVE_TO_BOTTOM_DARK.getIcon());
            setEnabled(canMoveItemDown(item));
        }

        @Override
        protected Pair<Point, Integer> getDestination() {
            // Ends at the bottom of this panel. For example, a 100-pixel panel with a 20-pixel
            // item gives y=80 and the last index.
            return new Pair<Point, Integer>(new Point(0, getHeight() - iItemPanel.getComponent().getHeight()),
                    fModel.getItems(fCategory).size() - 1);
        }
    }

    /**
     * Enabled state is computed once when the action is created, and is false for the first item
     * or a single-item list.
     */
    private boolean canMoveItemUp(final Item item) {
        final List<Item> items = fModel.getItems(fCategory);
        return items.size() > 1 && !item.equals(items.get(0));
    }

    private boolean canMoveItemDown(final Item item) {
        final List<Item> items = fModel.getItems(fCategory);
        return items.size() > 1 && !item.equals(items.get(items.size() - 1));
    }

    /**
     * Returns this panel's preferred size.
     */
    public Dimension getPreferredSize() {
        // The width is the widest item panel and the height is the sum of item heights. For
        // example, 120x20 and 90x30 give 120x50.
        final Dimension size = new Dimension();

        final Iterator<ItemPanel> it = fItemPanels.iterator();
        while (it.hasNext()) {
            final ItemPanel panel = it.next();
            final Dimension panelSize = panel.getComponent().getPreferredSize();
            if (panelSize.width > size.width) {
                size.width = panelSize.width;
            }
            size.height += panelSize.height;
        }
        return size;
    }

    /**
     * Returns the index into the list of this category's items where new items
     * would be inserted if dropped at "point"
     */
    int getDropIndex(final Point point) {
        // Only y matters: x is forced to 0 so any horizontal position maps to the row at that
        // height.
        return getIndexAt(new Point(0, point.y));
    }

    /**
     * Draws the drop target indicator.
     */
    void drawDropIndicator(final Graphics2D g, final int dragDx, final int dragDy, final int index) {
        // An index of -1 means there is no drop target, so nothing is drawn.
        if (index != -1) {
            // If this is the last index in the list, we will draw the drop
            // indicator after its last item.
            int itemIndex = index;
            // An index equal to the panel count means after the last item. This requires at least
            // one item panel; empty categories use EmptyCategoryPanel.
            final boolean drawAfterLastItem = (itemIndex == fItemPanels.size());
            if (drawAfterLastItem) {
                // Use the final item's bounds (below).
                itemIndex--;
            }
            final ItemPanel itemPanel = fItemPanels.get(itemIndex);
            // Draw the indicator a few pixels from the top of the panel.
            int y = dragDy + Math.max(2, itemPanel.getComponent().getY());

            if (drawAfterLastItem) {
                // Draw the indicator after the last item.
                y += itemPanel.getComponent().getHeight() - GalleryConstants.INDICATOR_THICKNESS - 1;
            }

            // Draw the indicator across this panel.
            g.setColor(Color.darkGray);
            g.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
            g.drawLine(0, y, getWidth(), y);
        }
    }

    /**
     * Layout the item panels.
     */
    public void doLayout() {
        // Stacks the item panels at their preferred heights and the full panel width. Other
        // children, such as the move component, are not touched.
        int yPosition = 0;
        final Iterator<ItemPanel> it = fItemPanels.iterator();
        while (it.hasNext()) {
            final ItemPanel panel = it.next();
            final int height = panel.getComponent().getPreferredSize().height;
            panel.getComponent().setBounds(0, yPosition, getWidth(), height);
            yPosition += height;
        }
    }

    /**
     * Sets the listener for the "PopupClose" action.
     */
    void setCloseListener(final ActionListener l) {
        // The item panels already exist, so the listener is forwarded to each of them as well as
        // stored.
        fCloseListener = l;
        // Update the close listener of all ItemPanels.
        for (final ItemPanel panel: fItemPanels) {
            panel.setCloseListener(l);
        }
    }

    void setMenuBehavior(final boolean value) {
        fMenuBehavior = value;
        // Update the menu behavior of all ItemPanels.
        for (final ItemPanel panel: fItemPanels) {
            panel.setMenuBehavior(value);
        }
    }

    /**
     * Returns the item at the specified point or null if none can be found.
     */
    Item getItemAtPoint(final Point point) {
        final ItemPanel panel = getItemPanelAt(point);
        return (panel == null) ? null : panel.getItem();
    }

    /**
     * Returns the ItemPanel at the specified point or null if none could be found.
     */
    ItemPanel getItemPanelAt(final Point point) {
        // The point is in this panel's coordinates. The first item panel whose bounds contain it
        // wins.
        if (contains(point)) {
            for (final ItemPanel panel: fItemPanels) {
                final Component component = panel.getComponent();
                final Point componentPoint = SwingUtilities.convertPoint(this, point, component);
                if (component.contains(componentPoint)) {
                    return panel;
                }
            }
        }
        return null;
    }

    /**
     * Returns the Component for displaying the specified Item.
     */
    public Component getComponentForItem(final Item item) {
        for (final ItemPanel panel: fItemPanels) {
            if (panel.getItem().equals(item)) {
                return panel.getComponent();
            }
        }
        return null;
    }

    /**
     * Returns the index of the ItemPanel that would contain the specified point. If
     * the point is above the top edge of this panel, this returns 0; if it is
     * below the bottom edge, this returns the number of ItemPanels. Otherwise,
     * if the point is contained within the bounds of an ItemPanel, that index is
     * returned, or the number of ItemPanels if the point is below the center of
     * the last ItemPanel. If no ItemPanel contains the point, this returns -1.
     */
    private int getIndexAt(final Point point) {
        final int index;
        if (point.y < 0) {
            index = 0;
        } else if (point.y > getHeight()) {
            index = fItemPanels.size();
        } else {
            final ItemPanel panel = getItemPanelAt(point);
            if (panel == null) {
                index = -1;
            } else {
                index = fItemPanels.indexOf(panel);
                if (index == fItemPanels.size() - 1) {
                    // The lower half of the last item counts as "after it". For example, with
                    // height 100 and a 20-pixel last panel, y=91 returns the panel count.
                    if (point.y > getHeight() - panel.getComponent().getHeight() / 2) {
                        return index + 1;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Disposes resources of this panel.
     */
    public void dispose() {
        final Iterator<ItemPanel> it = fItemPanels.iterator();
        while (it.hasNext()) {
            it.next().dispose();
        }
        // Cleared after disposing, so later lookups find no item panels.
        fItemPanels.clear();
    }

    BufferedImage createImageFromItemPanel(final ItemPanel itemPanel) {
        final JComponent component = itemPanel.getComponent();

        // Make component non-opaque while creating the drag image.
        component.setOpaque(false);
        final BufferedImage image = Utilities.createDragImage(component);
        component.setOpaque(true);

        return image;
    }
}
