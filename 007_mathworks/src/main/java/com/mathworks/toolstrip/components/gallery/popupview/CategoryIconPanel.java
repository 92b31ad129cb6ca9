/*
 * Lays out one GalleryButton per item of the category in a grid with no layout manager, sizing the
 * grid from the panel width. doLayout stores the column and row counts in fGridSize, and the drop
 * index, drop indicator and index-to-cell helpers all read that stored grid, so they follow the
 * most recent layout. Hovering a button selects its item in the shared selection model, and a
 * change listener copies that selection into each button's "BUTTON_SELECTED_BY_KEY" client
 * property. When a drag listener is given, DragDetector turns a press plus enough movement into an
 * itemDragStarted callback. dispose disposes the buttons and detaches the change listener.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.components.gallery.GalleryConstants;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

/**
 * Panel to contain gallery items. Uses gallery-owned button instances.
 */
class CategoryIconPanel extends CategoryContentPanel {

    private static final int BUTTON_TOP_MARGIN = ToolstripSize.GALLERY_ICON_PANEL_TOP_MARGIN.get();
    /**
     * Pixels the mouse must move along either axis after a press before a drag starts.
     */
    private static final int DRAG_THRESHOLD = 6;

    private final int fPreferredWidth;
    private final Dimension fItemSize;

    private final List<GalleryButton> fButtons = new ArrayList<GalleryButton>();
    /**
     * Width holds the column count and height the row count; starting at 1 by 1 keeps the index
     * math from dividing by zero before the first layout.
     */
    private Dimension fGridSize = new Dimension(1, 1);

    /**
     * Stays null when no drag listener was given, so buttons then get no drag handling.
     */
    private DragDetector fDragDetector;
    private ChangeListener fChangeListener;

    CategoryIconPanel(CategorizedView view,
                      Category category,
                      GalleryModel model,
                      GallerySelectionModel selectionModel,
                      GalleryOptions options,
                      ItemDragListener itemDragListener,
                      Runnable favoritesAnimation,
                      int preferredWidth,
                      Dimension itemSize) {
        super(view, category, model, selectionModel, options, itemDragListener, favoritesAnimation);
        fPreferredWidth = preferredWidth;
        fItemSize = itemSize;

        init();
    }

    /**
     * Initialization.
     */
    void init() {
        // With no layout manager, doLayout alone places the buttons.
        this.setLayout(null);
        this.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ToolstripTheme.getInstance().getGalleryViewOutlineColor()));

        if (fItemDragListener != null) {
            fDragDetector = new DragDetector();
        }

        // Add a button for each item.
        for (final Item item : fModel.getItems(fCategory)) {
            // A row count of one or two gives vertical buttons; three or more gives horizontal
            // ones.
            final GalleryButton button = new GalleryButton(item.getAction(),
                fOptions.getRowCount() < 3 ? ButtonOrientation.VERTICAL : ButtonOrientation.HORIZONTAL);
            button.setLabelLineCount(fOptions.getLabelLineCount());
            button.setShowSelection(fOptions.showSelection());
            button.setScaleIcon(fOptions.iconScalingEnabled());
            final Insets margin = button.getMargin();
            margin.top = BUTTON_TOP_MARGIN;
            button.setMargin(margin);
            // The "item" client property is how hover, drag, getItemAtPoint and
            // getComponentForItem map a button back to its item.
            button.putClientProperty("item", item);
            // The prefix keeps the favorites copy of an item distinct by name from the same item
            // in its own category.
            button.setName((fCategory.equals(Category.FAVORITES) ? "favorites:" : "") + item.getName());
            fButtons.add(button);
            if (fDragDetector != null) {
                button.addMouseListener(fDragDetector);
                button.addMouseMotionListener(fDragDetector);
            }
            if (fOptions.supportFavorites()) {
                final FavoriteButton favoriteButton = new FavoriteButton(item, fModel, fFavoritesAnimation, (fOptions.getRowCount() > 2));
                // The second argument is true when the item is not yet a favorite or when this
                // panel is the favorites category.
                button.setFavoriteButton(favoriteButton, !fModel.isFavorite(item) || fCategory.equals(Category.FAVORITES));
            } else {
                // Without gallery-level favorites, an item can still have a favorite button driven
                // by its own actions provider.
                final ActionsProvider provider = item.getFavoriteActionsProvider();
                if (provider != null) {
                    final FavoriteButton favoriteButton = new FavoriteButton((fOptions.getRowCount() > 2));
                    button.setFavoriteButton(favoriteButton, true);
                    
                    // The favorite action is taken from the actions provider once the button is shown.
                    favoriteButton.addComponentListener(new ComponentAdapter() {
                        @Override
                        public void componentShown(final ComponentEvent e) {
                            // The actions are read each time the button is shown, so the first
                            // action at that moment is used; an empty array leaves the button as
                            // it was.
                            final Action[] actions = provider.getActions();
                            if (actions.length > 0) {
                                final Action childAction = new ChildAction(actions[0]);
                                // The favorite button shows no text.
                                childAction.putValue(Action.NAME, ChildAction.NULL_VALUE);
                                favoriteButton.setAction(childAction);
                            }
                        }
                    });
                }
            }

            // Selection follows the mouse: entering a button selects its item and leaving clears
            // it.
            button.addMouseListener(new MouseListener() {
                
                @Override
                public void mouseClicked(MouseEvent arg0) {
                    // DO NOTHING
                }

                @Override
                public void mousePressed(MouseEvent arg0) {
                    // DO NOTHING
                }

                @Override
                public void mouseReleased(MouseEvent arg0) {
                    // DO NOTHING
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // Deselecting first means a disabled item under the mouse leaves nothing
                    // selected.
                    fSelectionModel.deselect();
                    Item item = (Item)button.getClientProperty("item");
                    if(item != null && item.isEnabled()) {
                        fSelectionModel.setSelectedItem(fCategory, item, true);
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // Only clears the selection if it is still this button's item, so a selection
                    // made elsewhere in the meantime is kept.
                    if((Item)button.getClientProperty("item") == fSelectionModel.getSelectedItem()) {
                        fSelectionModel.deselect();
                    }

                }

            });
            add(button);
        }

        if (fChangeListener == null) {
            fChangeListener = new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent e) {
                    if (e.getSource() instanceof GallerySelectionModel) {
                        final GallerySelectionModel selectionModel = (GallerySelectionModel)e.getSource();
                        // A null category is the deselected state; any other category is ignored
                        // so that panel's own listener handles it.
                        if (selectionModel.getSelectedCategory() == null || selectionModel.getSelectedCategory().equals(fCategory)) {
                            if (selectionModel.getSelectedItem() == null) {
                                // Nothing is selected, reset the BUTTON_SELECTED_BY_KEY to false
                                for (GalleryButton button : fButtons) {
                                    // Every button in this panel is cleared, not just the one
                                    // selected before.
                                    button.putClientProperty("BUTTON_SELECTED_BY_KEY", Boolean.FALSE);
                                }
                            } else {
                                // There is a selected item in the model, get the component for the item and set the BUTTON_SELECTED_BY_KEY
                                final Item item = selectionModel.getSelectedItem();
                                final Component component = getComponentForItem(item);
                                if (component != null) {
                                    final JComponent jComponent = (JComponent) component;
                                    jComponent.putClientProperty("BUTTON_SELECTED_BY_KEY", Boolean.TRUE);
                                }
                            }
                        }
                    }
                }
            };
            // Registered on the shared selection model; dispose removes it, so dispose must be
            // called to stop updates.
            fSelectionModel.addChangeListener(fChangeListener);
        }
    }

    /**
     * Notify the close listener on a double click.
     */
    @Override
    void setCloseListener(final ActionListener closeListener) {
        // One listener is shared by all buttons; each call adds another, so calling twice notifies
        // the close listener twice per double click.
        MouseListener mouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // The close listener receives a null event, so it must not read its argument.
                    closeListener.actionPerformed(null);
                }
            }
        };
        for (AbstractButton button : fButtons) {
            button.addMouseListener(mouseListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int getDropIndex(final Point dropPoint) {
        // The point is mapped to a clamped column and row and then to a list index, for example
        // column 2, row 1 in a 4-column grid gives 6.
        final int column = getColumnAt(dropPoint.x);
        final int row = getRowAt(dropPoint.y);
        return indexFromRowColumn(column, row);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void drawDropIndicator(final Graphics2D g,
                           final int x,
                           final int y,
                           final int index) {
        // The indicator is a vertical line at the left edge of the cell that the index falls in,
        // so it marks the insertion point before that item.
        final Point pt = rowColumnFromIndex(index);
        final int itemX = x + GalleryConstants.HMARGIN + pt.x * (fItemSize.width + GalleryConstants.HGAP);
        // Each row step includes BUTTON_TOP_MARGIN because doLayout makes every button that much
        // taller than the item size; the half gap lowers the line's top.
        final int itemY = y + GalleryConstants.VMARGIN + pt.y * (fItemSize.height + GalleryConstants.VGAP + BUTTON_TOP_MARGIN)
            + GalleryConstants.VGAP / 2;

        g.setColor(Color.darkGray);
        g.setStroke(new BasicStroke(GalleryConstants.INDICATOR_THICKNESS));
        // The line spans the item height plus one vertical gap and a pixel.
        g.drawLine(itemX, itemY, itemX, itemY + fItemSize.height + GalleryConstants.VGAP + 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    Item getItemAtPoint(final Point point) {
        // Only a hit whose deepest component is the GalleryButton itself yields an item; a child
        // component inside a button gives null.
        final Component dropComponent = SwingUtilities.getDeepestComponentAt(this, point.x, point.y);
        if (dropComponent instanceof GalleryButton) {
            return (Item) ((JComponent) dropComponent).getClientProperty("item");
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponentForItem(final Item item) {
        // Linear search by equals on the stored item; item must be non-null.
        for (GalleryButton button : fButtons) {
            if (item.equals(button.getClientProperty("item"))) {
                return button;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        for (AbstractButton button : fButtons) {
            MJUtilities.dispose(button);
        }
        // Clearing the list leaves the layout and lookup methods with nothing to act on after
        // disposal.
        fButtons.clear();

        fSelectionModel.removeChangeListener(fChangeListener);
    }

    /**
     * Supports the mouse events for drag and drop.
     */
    private class DragDetector extends MouseInputAdapter {
        /**
         * Stored in the pressed button's coordinates, the same space as later drag events on that
         * button.
         */
        private Point fPressedPoint;
        private GalleryButton fPressedButton;
        private boolean fIsDragging;

        @Override
        public void mousePressed(final MouseEvent e) {
            // Only presses accepted by MJUtilities.isBasicMouseEvent on a gallery button arm a
            // possible drag.
            if (MJUtilities.isBasicMouseEvent(e)) {
                final Component comp = e.getComponent();
                if (comp instanceof GalleryButton) {
                    fPressedPoint = e.getPoint();
                    fPressedButton = (GalleryButton) comp;
                }
            }
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            if (fPressedPoint != null) {
                final int deltaX = e.getX() - fPressedPoint.x;
                final int deltaY = e.getY() - fPressedPoint.y;
                // For example a press at (10, 10) and a drag to (16, 11) gives deltaX 6, which
                // meets the threshold; fIsDragging then blocks further starts until release.
                if (!fIsDragging && (Math.abs(deltaX) >= DRAG_THRESHOLD || Math.abs(deltaY) >= DRAG_THRESHOLD)) {
                    startDrag(e);
                }
            }
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // Release resets all state so the next press starts fresh.
            if (MJUtilities.isBasicMouseEvent(e)) {
                fPressedPoint = null;
                fPressedButton = null;
                fIsDragging = false;
            }
        }

        /**
         * Start dragging the pressed item.
         */
        private void startDrag(final MouseEvent e) {
            fIsDragging = true;
            if (fItemDragListener != null) {
                final Item item = (Item) fPressedButton.getClientProperty("item");
                // The index is the button's place in fButtons, which follows the model's item
                // order when init ran.
                final int index = fButtons.indexOf(fPressedButton);
                // Clearing armed before pressed stops the button model from firing the action when
                // the drag's mouse release arrives.
                fPressedButton.getModel().setArmed(false);
                fPressedButton.getModel().setPressed(false);
                // The image position is passed as the origin of the source component.
                fItemDragListener.itemDragStarted(fCategory, item, e.getComponent(),
                    fPressedPoint, new Point(), index, Utilities.createDragImage(fPressedButton));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize() {
        // The height uses fPreferredWidth rather than the current width, so the preferred size
        // does not change when the panel is resized.
        final Dimension gridSize = computeGridSize(fPreferredWidth);
        int buttonHeight = fItemSize.height + BUTTON_TOP_MARGIN;

        // Rows times the row step, minus the gap after the last row, plus margins; for example 3
        // rows of 60-pixel buttons with a 4-pixel gap give 3 * 64 - 4 = 188 before margins.
        return new Dimension(fPreferredWidth, gridSize.height * (buttonHeight + GalleryConstants.VGAP) -
            GalleryConstants.VGAP + GalleryConstants.VMARGIN + BUTTON_TOP_MARGIN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doLayout() {
        // Kept for the drop math, which therefore uses the grid from the last layout.
        fGridSize = computeGridSize(getWidth());

        int x = GalleryConstants.HMARGIN;
        int y = 0;
        int count = 0;
        for (JButton button : fButtons) {
            button.setBounds(x, y, fItemSize.width, fItemSize.height + BUTTON_TOP_MARGIN);
            count++;
            // After fGridSize.width buttons the row is full, so x goes back to the margin and y
            // moves down one row step.
            if (count < fGridSize.width) {
                x += (fItemSize.width + GalleryConstants.HGAP);
            } else {
                x = GalleryConstants.HMARGIN;
                y += (fItemSize.height + GalleryConstants.VGAP + BUTTON_TOP_MARGIN);
                count = 0;
            }
        }
    }

    private Dimension computeGridSize(final int width) {
        // Counts how many items fit when n items need n item widths plus n - 1 gaps; for example
        // width 200, margin 5, gap 4 and item width 60 give 194 / 64 = 3 columns, using 188 of the
        // 190 pixels.
        int columnCount = (width - 2 * GalleryConstants.HMARGIN + GalleryConstants.HGAP) / (fItemSize.width + GalleryConstants.HGAP);
        // Forcing at least one column keeps a narrow panel usable and the later divisions safe.
        if (columnCount == 0) {
            columnCount = 1;
        }
        // Ceiling division: 7 buttons in 3 columns give (7 + 2) / 3 = 3 rows; no buttons give 0
        // rows.
        final int rowCount = (fButtons.size() + columnCount - 1) / columnCount;

        return new Dimension(columnCount, rowCount);
    }

    private int indexFromRowColumn(final int column, final int row) {
        // Capping at the button count makes any point past the last item mean append at the end.
        return Math.min(row * fGridSize.width + column, fButtons.size());
    }

    private Point rowColumnFromIndex(final int index) {
        // The returned point holds the column in x and the row in y; index 5 in a 4-column grid
        // gives (1, 1).
        return new Point(index % fGridSize.width, index / fGridSize.width);
    }

    private int getColumnAt(final int dropPointX) {
        // Adding half a gap moves each column's start left by that much, so a point in the right
        // half of a gap counts as the next column; the result is then clamped to the grid.
        int columnAt = (dropPointX - GalleryConstants.HMARGIN + GalleryConstants.HGAP / 2) / (fItemSize.width + GalleryConstants.HGAP);
        if (columnAt < 0) {
            columnAt = 0;
        } else if (columnAt >= fGridSize.width) {
            columnAt = fGridSize.width - 1;
        }
        return columnAt;
    }

    private int getRowAt(final int dropPointY) {
        // Rows use the same half-gap shift and clamping, with the row step including
        // BUTTON_TOP_MARGIN.
        int rowAt = (dropPointY - GalleryConstants.VMARGIN + GalleryConstants.VGAP / 2) / (fItemSize.height + GalleryConstants.VGAP + BUTTON_TOP_MARGIN);
        if (rowAt < 0) {
            rowAt = 0;
        } else if (rowAt >= fGridSize.height) {
            rowAt = fGridSize.height - 1;
        }
        return rowAt;
    }
}
