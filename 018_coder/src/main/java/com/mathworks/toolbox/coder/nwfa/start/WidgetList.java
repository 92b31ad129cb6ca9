/*
 * Shows a model's entries as a vertical stack of editable rows, with a title above, an "add"
 * control below, an optional row header to the left, and borders painted around and between the
 * rows. A WidgetListModel holds the data and a WidgetListPresenter creates every visible widget,
 * including each row's content, heading, actions and editor. Model notifications go through a
 * ListDataListener to add, remove or rebuild, which keep the fItems list and the children of
 * fListPanel in the same order and renumber the rows. TopLevelPanel places the pieces by hand and
 * animates the row header in when it is shown, while ScrollablePanel slides each newly added row
 * in from the west. At most one row shows an editor at a time, tracked by fEditingIndex.
 */
package com.mathworks.toolbox.coder.nwfa.start;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.coder.nwfa.layout.Anchor;
import com.mathworks.toolbox.coder.nwfa.layout.InOutEffect;
import com.mathworks.toolbox.coder.nwfa.util.MultiplexedAnimation;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.LayerUI;

/**
 * A JList-like component with editable items and flexible layout and appearance.
 *
 */
public class WidgetList<T> {
    // Column indices in the list presence layout.
    private static final int HEADING_COL = 2;
    /**
     * These are 1-based FormLayout cells of the row spec "6dlu, left:p, 14dlu, fill:p:grow, 8dlu,
     * p, 3dlu": column 2 holds the heading, column 4 is the growing content column and column 6
     * the action pane. MAIN_ROW 2 is the centered row between two 1dlu spacer rows, and the action
     * pane reuses it for its own layout.
     */
    private static final int CONTENT_COL = 4;
    private static final int ACTION_COL = 6;
    private static final int MAIN_ROW = 2;

    // Colors of the top-level border and the inner borders of items in the list.
    public static final Color BORDER_COLOR = new Color(200, 200, 200);
    /**
     * The constructor copies both colors into fBorderColor and fInnerBorderColor, and painting
     * reads only those fields, so later changes must go through the setters.
     */
    public static final Color INNER_BORDER_COLOR = new Color(236, 236, 236);

    // Fraction of the item width covered by the inner borders between items.
    private static final double BORDER_DRAW_FRACTION = 0.92;

    // Thickness of borders drawn around and between items in the list.
    private static final int BORDER_THICKNESS = 1;

    // Amount of padding around the center component.
    private static final int WIDGET_PADDING = 5;

    // Data and view.
    private final WidgetListModel<T> fModel;
    private final WidgetListPresenter<T> fPresenter;
    /**
     * Holds one child per row, in the same order as fItems, so a model index, an fItems index and
     * a child index always refer to the same row.
     */
    private final JComponent fListPanel;
    private final Component fAddWidget;
    private final TopLevelPanel fComponent;
    private final JComponent fHeader;
    private final JScrollPane fScrollPane;
    private final Component fTitleLabel;

    // List item lookup.
    private final List<Item> fItems;
    /**
     * Registered on the model in the constructor. It turns interval additions and removals into
     * add and remove calls and treats any contents change as a full rebuild.
     */
    private final ListDataListener fDataListener;

    // Animation
    private final Animator fAnimator;
    /**
     * Alpha used to paint the header. It stays at 1.0 except while the header entrance animation
     * runs, when it follows the animation time.
     */
    private double fHeaderOpacity;

    // State.
    private boolean fBusy;
    /**
     * Index into fItems of the row that currently shows an editor, or -1 when no row is being
     * edited. It stays single-valued because startEditing always calls stopEditing first.
     */
    private int fEditingIndex;
    /**
     * The border settings below are read on every paint by drawBorderRect and ScrollPane. Their
     * setters only store the value and don't trigger a repaint.
     */
    private Color fBorderColor;
    private Color fInnerBorderColor;
    private int fBorderThickness;
    private boolean fPaintVerticalBorders;


    // List display properties.
    private final int fListWidth;
    /**
     * Number of leading rows whose combined height caps the scroll pane's preferred height once
     * the list holds more rows than this.
     */
    private final int fVisibleRows;

    /**
     * Uses a DPI-scaled width of 325 and shows three rows before scrolling starts.
     */
    public WidgetList(final WidgetListModel<T> model,
                      final WidgetListPresenter<T> presenter,
                      final Animator animator) {
        this(model, presenter, animator, GuiUtils.scaleForDPI(325), 3);
    }

    public WidgetList(final WidgetListModel<T> model,
                      final WidgetListPresenter<T> presenter,
                      final Animator animator,
                      final int width,
                      final int rows) {
        // The order matters here. The presenter must be stored before the add button, title and
        // header are created because each of them asks it for components, and fHeader must exist
        // before TopLevelPanel because its constructor reads fHeader's visibility.
        fBusy = false;
        fModel = model;
        fPresenter = presenter;
        fAnimator = animator;
        fListWidth = width;
        fVisibleRows = rows;
        fListPanel = new ScrollablePanel();
        fAddWidget = createAddWidget();
        fTitleLabel = fPresenter.createTitleComponent();
        fHeader = createListHeader();
        fItems = new ArrayList<Item>();
        fHeaderOpacity = 1.0;
        fDataListener = createDataListener();
        fEditingIndex = -1;
        // The listener only reports changes made after this point, which is why existing entries
        // are loaded explicitly at the end of the constructor.
        fModel.addListDataListener(fDataListener);

        // Create the top level panel and the scroll pane containing the item list.
        fComponent = new TopLevelPanel();
        fScrollPane = new ScrollPane(fListPanel);

        // Load style properties into the color and border options.
        setBorderColor(BORDER_COLOR);
        setInnerBorderColor(INNER_BORDER_COLOR);
        setBorderThickness(BORDER_THICKNESS);
        setPaintVerticalBorders(true);

        // Lay out the component with the header to the left, the title to the top,
        // the scroll pane to the middle, and the "add item" component to the bottom.
        fComponent.add(fHeader, BorderLayout.WEST);
        fComponent.add(fTitleLabel, BorderLayout.NORTH);
        fComponent.add(fAddWidget, BorderLayout.SOUTH);
        fComponent.add(fScrollPane, BorderLayout.CENTER);

        // Place the "add" and title components on top of any other components.
        fComponent.setComponentZOrder(fTitleLabel, 0);
        fComponent.setComponentZOrder(fAddWidget, 1);
        fComponent.setComponentZOrder(fScrollPane, 2);
        // The presenter gets its back reference only after every component exists, so it can reach
        // a fully built list.
        fPresenter.setWidgetList(this);
        // This hides the header without animation, because setHeaderVisible(false) hides it
        // immediately. When the header is already hidden, the call returns early and only refresh
        // runs.
        setRowHeaderVisible(false);
        if (fModel.getSize() > 0) {
            // Rows for entries that were already in the model are created here, as one insertion
            // starting at index 0.
            add(0, fModel.getSize());
        }
    }

    /**
     * @return A component presenting the header of the list panel.
     */
    private JComponent createListHeader() {
        // The container holds exactly one child, the presenter's row header. It right-aligns that
        // child against the list and centers it vertically inside the insets.
        final JComponent container = new MJComponent() {
            @Override
            public void doLayout() {
                if (getComponentCount() == 0) {
                    return;
                }
                final Component child = getComponent(0);
                final Dimension preferredSize = child.getPreferredSize();
                final Insets insets = getInsets();
                // For example, a 40x100 container with top and bottom insets of 1 and a 30x20
                // child places the child at x = 40 - 30 = 10 and y = (100 - 20 - 2) / 2 + 1 = 40.
                child.setBounds(getWidth() - preferredSize.width,
                                ((getHeight() - preferredSize.height - insets.top - insets.bottom) / 2) +
                                getInsets().top,
                                preferredSize.width,
                                preferredSize.height);
            }

            @Override
            public Dimension getPreferredSize() {
                if (getComponentCount() == 0) {
                    return new Dimension();
                }
                final Insets insets = getInsets();
                final Dimension preferredSize = getComponent(0).getPreferredSize();
                // The height includes the vertical insets. The width doesn't need horizontal
                // insets because the empty border set below has none.
                preferredSize.height += insets.top + insets.bottom;
                return preferredSize;
            }

            @Override
            public void paint(final Graphics g) {
                // The alpha composite wraps super.paint so the background and the children fade
                // together. The old composite is restored so painting after this component is not
                // faded.
                if (fHeaderOpacity != 1.0) {
                    final Graphics2D g2 = (Graphics2D)g;
                    final Composite old = g2.getComposite();
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                               (float) fHeaderOpacity));
                    super.paint(g2);
                    g2.setComposite(old);
                } else {
                    super.paint(g);
                }
            }

            @Override
            protected void paintComponent(final Graphics g) {
                // Painting works on a copy of the Graphics so that disposing it leaves the
                // caller's context untouched. The presenter gets the scroll pane's bounds
                // converted into this header's coordinates, so it can line its drawing up with the
                // rows, and painting is skipped while the scroll pane has no parent to convert
                // from.
                final Graphics2D g2 = (Graphics2D)g.create();
                if (fScrollPane.getParent() != null) {
                    fPresenter.paintHeaderContainer(
                        getComponent(0),
                        g2,
                        SwingUtilities.convertRectangle(fScrollPane.getParent(), fScrollPane.getBounds(), this));
                }
                g2.dispose();
            }

        };

        container.add(fPresenter.getRowHeader());
        // The top and bottom empty insets match the default border thickness that ScrollPane uses,
        // so the header content lines up with the area inside the list's outer lines.
        container.setBorder(BorderFactory.createEmptyBorder(BORDER_THICKNESS, 0, BORDER_THICKNESS, 0));
        return container;
    }

    /**
     * @param component A component to vertically position.
     * @param bound A component constraining the vertical location.
     * @return A component that centers the given component vertically, hanging its extents
     *         if necessary.
     */
    private static JComponent createCenteringWrapper(final Component component,
                                                     final Component bound) {
        final JComponent container = new MJComponent() {
            @Override
            public void doLayout() {
                final int yOff = Math.max(0, bound.getPreferredSize().height - getHeight()) / 2;
                final int height = component.getPreferredSize().height;
                component.setBounds(0, yOff + ((getHeight() - height) / 2), getWidth(), height);
            }

            @Override
            public Dimension getPreferredSize() {
                final Dimension preferredSize = component.getPreferredSize();
                return new Dimension(preferredSize.width,
                                     Math.max(bound.getPreferredSize().height, preferredSize.height));
            }
        };
        container.add(component);
        return container;
    }

    private Component createAddWidget() {
        // The row to edit is taken to be the last model index. fItems must already hold that row,
        // which is the case when the model's intervalAdded notification runs inside addNewEntry.
        return fPresenter.createAddButton(new Runnable() {
            @Override
            public void run() {
                fModel.addNewEntry();
                startEditing(fModel.getSize() - 1);
            }
        });
    }

    public void setAddEnabled(final boolean enabled) {
        fAddWidget.setEnabled(enabled);
        // Hiding the widget as well as disabling it makes TopLevelPanel.doLayout give it an empty
        // rectangle.
        fAddWidget.setVisible(enabled);
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public boolean isEditing() {
        return fEditingIndex != -1;
    }

    public int getEditingIndex() {
        return fEditingIndex;
    }

    public void setBusy(final boolean busy) {
        // Busy is just the inverse of enabled, applied to the presenter and the add widget.
        setEnabled(!busy);
    }

    public void setEnabled(final boolean enabled) {
        fPresenter.setEnabled(enabled);
        setAddEnabled(enabled);
    }

    public void startEditing(final T value) {
        // The lookup uses equals. A value that no row holds gives -1, so the call only ends any
        // current edit.
        startEditing(indexForValue(value));
    }

    public void startEditing(final int index) {
        // Any current edit is ended first, so only one editor is checked out of the presenter at a
        // time. An index outside fItems throws from fItems.get.
        stopEditing();
        if (index != -1) {
            fEditingIndex = index;
            fItems.get(index).startEditing();
        }
    }

    public void stopEditing() {
        // Swaps the editor back for the row's normal content and returns the editor to the
        // presenter.
        if (fEditingIndex != -1) {
            fItems.get(fEditingIndex).stopEditing();
            fEditingIndex = -1;
        }
    }

    public void setRowHeaderVisible(final boolean visible) {
        fComponent.setHeaderVisible(visible);
        // The header's width changes the preferred size and layout of the whole component, so
        // everything is revalidated.
        refresh();
    }

    public boolean isRowHeaderVisible() {
        return fComponent.isHeaderVisible();
    }

    private class ListBlockingUI extends LayerUI<JComponent> {

    }

    /**
     * A linear scan that returns the first row whose value equals the argument, so with duplicate
     * values the earliest row wins. equals is called on the stored value.
     */
    private int indexForValue(final T value) {
        for (int i = 0; i < fItems.size(); ++i) {
            if (fItems.get(i).getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each new row is inserted at the same position in fItems and in fListPanel, keeping the two
     * aligned. Adding to fListPanel also queues the row for its slide-in animation. For example,
     * with three rows, add(1, 2) creates rows 1 and 2, and the second loop renumbers the old rows
     * 1 and 2 as 3 and 4.
     */
    private void add(final int index, final int count) {
        stopEditing();
        for (int i = index; i < (index + count); ++i) {
            final T value = fModel.getElementAt(i);
            final Item item = new Item(value, fPresenter.createItemWidget(value), i);
            item.setIndex(i);
            fItems.add(i, item);
            fListPanel.add(item.getComponent(), i);
        }
        for (int i = index + count; i < fItems.size(); ++i) {
            fItems.get(i).setIndex(i);
        }
        refresh();
        // The scroll to the bottom is deferred so it runs after the revalidation queued by refresh
        // has updated the scrollbar's maximum.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fScrollPane.getVerticalScrollBar()
                           .setValue(fScrollPane.getVerticalScrollBar().getMaximum());
            }
        });
    }

    private void remove(final int index, final int count) {
        stopEditing();
        // Rows are removed from the highest index down so the lower indices stay valid during the
        // loop. For example, remove(2, 3) removes rows 4, 3 and 2, and then the remaining rows
        // from index 2 onward are renumbered.
        for (int i = index + count - 1; i >= index; --i) {
            fListPanel.remove(fItems.remove(i).getComponent());
        }
        for (int i = index; i < fItems.size(); ++i) {
            fItems.get(i).setIndex(i);
        }
        refresh();
    }

    /**
     * Every level is revalidated because the scroll pane's preferred height depends on the row
     * count. The parent is revalidated later so that it sees the updated preferred size of this
     * component.
     */
    private void refresh() {
        fListPanel.revalidate();
        fListPanel.repaint();
        fScrollPane.getViewport().revalidate();
        fScrollPane.revalidate();
        fComponent.revalidate();
        fComponent.repaint();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (fComponent.getParent() != null) {
                    fComponent.getParent().revalidate();
                }
            }
        });
    }

    /**
     * Drops every row and recreates all of them from the model, so each row slides in again.
     */
    private void rebuild() {
        stopEditing();
        fItems.clear();
        fListPanel.removeAll();
        add(0, fModel.getSize());
    }

    private ListDataListener createDataListener() {
        return new ListDataListener() {
            @Override
            public void intervalAdded(final ListDataEvent e) {
                // The event indices are inclusive, so index0 = 2 and index1 = 4 give a count of 3.
                add(e.getIndex0(), e.getIndex1() - e.getIndex0() + 1);
            }

            @Override
            public void intervalRemoved(final ListDataEvent e) {
                remove(e.getIndex0(), e.getIndex1() - e.getIndex0() + 1);
            }

            @Override
            public void contentsChanged(final ListDataEvent e) {
                rebuild();
            }
        };
    }

    /**
     * Adds up the preferred heights of the first fVisibleRows rows. For example, rows of 30, 32
     * and 30 with three visible rows give a height of 90 at width fListWidth.
     */
    private Dimension calculateVisibleSize() {
        int height = 0;
        for (int i = 0; i < fVisibleRows && i < fItems.size(); ++i) {
            height += fItems.get(i).getComponent().getPreferredSize().height;
        }
        return new Dimension(fListWidth, height);
    }

    public void scrollToRow(final int row) {
        // The rectangle is in the item's own coordinates and covers the whole item, so the
        // enclosing viewport scrolls until the full row is visible. A row index outside fItems
        // throws.
        final JComponent item = fItems.get(row).getComponent();
        item.scrollRectToVisible(new Rectangle(0, 0, item.getWidth(), item.getHeight()));
    }

    public Color getBorderColor() {
        return fBorderColor;
    }

    public int getBorderThickness() {
        return fBorderThickness;
    }

    public boolean isPaintVerticalBorders() {
        return fPaintVerticalBorders;
    }

    public Color getInnerBorderColor() {
        return fInnerBorderColor;
    }

    public void setBorderColor(final Color color) {
        // The setters below only store the value. It takes effect on the next paint of the rows or
        // the scroll pane.
        fBorderColor = color;
    }

    public void setInnerBorderColor(final Color color) {
        fInnerBorderColor = color;
    }

    public void setBorderThickness(final int thickness) {
        fBorderThickness = thickness;
    }

    public void setPaintVerticalBorders(final boolean paintVerticalBorders) {
        fPaintVerticalBorders = paintVerticalBorders;
    }

    public WidgetListModel<T> getModel() {
        return fModel;
    }

    /**
     * Reusable method for drawing the top-level, inner, and edge borders.
     *
     * @param component Component being drawn in.
     * @param g Graphics context to draw into.
     * @param x X location of border.
     * @param y Y location of border.
     * @param width Width of border.
     * @param height Height of border.
     * @param draw Whether to draw the top-level border.
     * @param inner Whether to draw an inner border.
     */
    private void drawBorderRect(final Component component,
                                final Graphics g,
                                final int x,
                                final int y,
                                final int width,
                                final int height,
                                final boolean draw,
                                final boolean inner) {
        Color color;
        int offset;
        double fraction;
        // Three modes. With draw set, a full-width line in the outer color starts at x 0, ignoring
        // x, and is placed at the top, or at the bottom when inner is also set. With only inner
        // set, a centered line in the inner color spans BORDER_DRAW_FRACTION of the width at the
        // bottom. With neither set, nothing is drawn.
        if (draw) {
            // Draw the outer container line across the full width.
            color = getBorderColor();
            offset = getBorderThickness();
            fraction = width;
        } else if (inner) {
            // Draw an inner line, used to draw segment edges. Draw it
            // with a more significant insets on the X axis than the outer
            // line.
            color = getInnerBorderColor();
            offset = getBorderThickness();
            fraction = width * BORDER_DRAW_FRACTION;
        } else {
            return;
        }
        g.setColor(color);
        // For example, an inner line at x 0 and width 300 spans 276 pixels and starts at 0 + (300
        // - 276) / 2 = 12.
        final int xOff = !draw ? x + ((int)((width - fraction) / 2)) : 0;
        g.fillRect(xOff,
                   y + (inner ? (height - offset) : 0),
                   (int)fraction,
                   offset);
    }

    /**
     * The top-level component. An extra nice thing about this being a member class
     * is that it has access to all of the parent list's state, which means things like
     * border properties, maximum heights, and insets are just a convenient method call
     * away.
     */
    private class TopLevelPanel extends MJPanel {
        /**
         * Holds the tweened header bounds while the entrance animation runs, so a layout during
         * the animation puts the header back where the tween left it instead of at its final
         * bounds.
         */
        private Rectangle fHeaderRect;
        private ReversibleAnimation fHeaderAnimation;
        private boolean fHeaderVisible;
        /**
         * Set when the header becomes visible and cleared by the next doLayout, which starts the
         * animation once the header's final bounds are known.
         */
        private boolean fAnimate;
        /**
         * The north, center and south children are recorded by addImpl from their constraint
         * strings and positioned by doLayout.
         */
        private Component fNorth;
        private Component fCenter;
        private Component fSouth;

        TopLevelPanel() {
            // The null layout is used because doLayout positions every child itself.
            super(null);
            fHeaderVisible = fHeader.isVisible();
        }

        boolean isHeaderVisible() {
            return fHeaderVisible;
        }

        void setHeaderVisible(final boolean visible) {
            // Hiding takes effect at once, while showing only marks the header for animation in
            // the next layout. Any running animation is stopped first so two animations never move
            // the header at the same time.
            if (fHeaderVisible == visible) {
                return;
            }
            if (fHeaderAnimation != null) {
                fAnimator.stop(fHeaderAnimation);
            }
            fHeaderVisible = visible;
            if (!visible) {
                fHeader.setVisible(false);
            } else {
                fAnimate = true;
                fHeader.setVisible(true);
                revalidate();
                repaint();
            }
        }

        @Override
        public void setBounds(final int x, final int y, final int width, final int height) {
            // The header is laid out and repainted again on every move or resize, because its
            // painting depends on where the scroll pane sits.
            super.setBounds(x, y, width, height);
            fHeader.doLayout();
            fHeader.repaint();
        }

        @Override
        protected void addImpl(final Component comp,
                               final Object constraints,
                               final int index) {
            super.addImpl(comp, constraints, index);
            // Constraints must be a String. The WEST child is not recorded here because it is
            // always fHeader, which is already a field.
            switch ((String)constraints) {
            case BorderLayout.NORTH:
                fNorth = comp;
                break;
            case BorderLayout.SOUTH:
                fSouth = comp;
                break;
            case BorderLayout.CENTER:
                fCenter = comp;
                break;
            }
        }

        /**
         * The taller of the title and add widget. doLayout reserves this height both above and
         * below the list, so the list stays centered vertically.
         */
        private int maxSatelliteHeight() {
            return Math.max(fNorth.getPreferredSize().height,
                            fSouth.getPreferredSize().height);
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension headerSize = fHeader.getPreferredSize();
            final int prefWidth = headerSize.width + fScrollPane.getPreferredSize().width;
            final int maxHeight = maxSatelliteHeight();
            // For example, a list height of 90 with a title of 20 and an add widget of 24 gives 90
            // + 2 * 24 + 2 * 5 = 148. A visible header raises this only when its own preferred
            // height is larger.
            final Dimension dim = fHeader.isVisible() ?
                headerSize :
                new Dimension(0,
                              fScrollPane.getPreferredSize().height
                              + (maxHeight * 2) + 2 * WIDGET_PADDING);
            return new Dimension(prefWidth, Math.max(dim.height,
                fScrollPane.getPreferredSize().height
                + (maxHeight * 2) + 2 * WIDGET_PADDING));
        }

        @Override
        public void doLayout() {
            final Insets insets = getInsets();
            final int width = getWidth() - insets.left - insets.right;
            final int height = getHeight() - insets.top - insets.bottom;

            final Dimension headerSize = fHeader.isVisible() ?
                fHeader.getPreferredSize() :
                new Dimension();
            // The header fills the full inner height on the left, and it gets zero width while
            // hidden.
            fHeader.setBounds(insets.left,
                              insets.top,
                              headerSize.width,
                              height);

            final Dimension nPref = fNorth.getPreferredSize();
            final Dimension sPref = fSouth.getPreferredSize();
            final int maxHeight = maxSatelliteHeight();

            final Dimension cPref = fScrollPane.getPreferredSize();
            // For example, a height of 200 with maxHeight 24 and a list height of 90 gives y =
            // (200 - 48 - 90) / 2 - 5 = 26. The title goes at 26, the list at 26 + 24 + 5 = 55 and
            // the add widget at 55 + 90 + 5 = 150.
            int y = ((getHeight() - maxHeight * 2 - cPref.height) / 2) - WIDGET_PADDING;
            // Everything else starts at the header's right edge, which is insets.left when the
            // header is hidden.
            final int x = (int)fHeader.getBounds().getMaxX();
            final int w = width - fHeader.getWidth();
            if (fNorth.isVisible()) {
                fNorth.setBounds((w - nPref.width) / 2 + x,
                                 y,
                                 nPref.width, nPref.height);
            } else {
                fNorth.setBounds(new Rectangle());
            }

            y += maxHeight + WIDGET_PADDING;
            fCenter.setBounds(x, y, w, cPref.height);

            y += cPref.height + WIDGET_PADDING;
            if (fSouth.isVisible()) {
                // The add widget is aligned to the right edge of the list area, WIDGET_PADDING in
                // from it.
                fSouth.setBounds(x + w - sPref.width - WIDGET_PADDING, y, sPref.width, sPref.height);
            } else {
                fSouth.setBounds(new Rectangle());
            }
            if (fAnimate) {
                fAnimate = false;
                final Rectangle endRect = fHeader.getBounds();
                // The start rectangle has zero width at the header's right edge, so the header
                // grows leftward out of the list's edge into its final bounds.
                final Rectangle startRect = new Rectangle((int)endRect.getMaxX(),
                                                          (int)endRect.getY(),
                                                          0,
                                                          endRect.height);
                fAnimator.animate(AnimationTrack.HILL, fHeaderAnimation = new MultiplexedAnimation() {
                    @Override
                    protected List<ReversibleAnimation> multiplexedAnimationStarting(
                        final boolean reversed) {
                        return Arrays.asList(
                            Tweens.createRectTween(
                                startRect,
                                endRect,
                                new ParameterRunnable<Rectangle>() {
                                    @Override
                                    public void run(final Rectangle arg) {
                                        fHeader.setBounds(fHeaderRect = arg);
                                    }
                                }
                            )
                        );
                    }

                    @Override
                    protected void multiplexedAnimationStepping(double time) {
                        // The animation time doubles as the header opacity, so the header fades in
                        // while it grows. The tweened rectangle is reapplied on each step.
                        fHeaderOpacity = time;
                        fHeader.setBounds(fHeaderRect);
                        repaint();
                    }

                    @Override
                    protected void multiplexedAnimationEnding(boolean reversed) {
                        // Clearing the saved rectangle and revalidating lets the normal header
                        // bounds from doLayout take over when the animation ends.
                        fHeaderAnimation = null;
                        fHeaderOpacity = 1.0;
                        fHeaderRect = null;
                        revalidate();
                        repaint();
                    }

                });
                // The header is moved to the start rectangle immediately, so the full header
                // doesn't flash before the first animation step.
                fHeader.setBounds(startRect);

            } else if (fHeaderRect != null) {
                // A layout that runs during the animation restores the in-progress bounds.
                fHeader.setBounds(fHeaderRect);
            }
        }

        @Override
        public boolean isOptimizedDrawingEnabled() {
            // Children overlap here, with the title and add widget over the list and the header
            // while it animates, so Swing must not assume they don't overlap when it paints.
            return false;
        }

    }

    private class ScrollablePanel extends MJPanel implements Scrollable {
        /**
         * fQueud holds the components added since the last layout that still need a slide-in
         * animation. fAnimating maps each component that is sliding to its current bounds.
         */
        private final Set<Component> fQueud;
        private final Map<Component, Rectangle> fAnimating = new HashMap<Component, Rectangle>();

        private ScrollablePanel() {
            // A single column in which GridLayout gives every row the same height.
            super(new GridLayout(0, 1));
            fQueud = new HashSet<Component>();
        }

        @Override
        public void doLayout() {
            // GridLayout runs first, so each queued component's bounds are its final position.
            // That position becomes the tween's end, and the component jumps to the WEST entrance
            // rectangle from InOutEffect.PUSH as its start.
            super.doLayout();
            for (final Component component : fQueud) {
                final Rectangle start = InOutEffect.PUSH.getEntranceRect(component.getBounds(), getBounds(), Anchor.WEST);
                final Rectangle end = component.getBounds();
                component.setBounds(start);
                fAnimating.put(component, start);
                fAnimator.animate(AnimationTrack.SLOW_ACCELERATING, new MultiplexedAnimation() {
                    private Rectangle fCurrent = start;
                    @Override
                    protected List<ReversibleAnimation> multiplexedAnimationStarting(
                        final boolean reversed) {
                        return Arrays.asList(
                            Tweens.createRectTween(start, end, new ParameterRunnable<Rectangle>() {
                                    @Override
                                    public void run(final Rectangle arg) {
                                        // The current rectangle is stored both for this
                                        // animation's steps and in fAnimating, so a layout in
                                        // between can restore it.
                                        fAnimating.put(component, fCurrent = arg);
                                    }
                            }));
                    }

                    @Override
                    protected void multiplexedAnimationStepping(double time) {
                        component.setBounds(fCurrent);
                        repaint();
                    }

                    @Override
                    protected void multiplexedAnimationEnding(boolean reversed) {
                        // Once the slide ends, the component leaves the map and revalidation hands
                        // its bounds back to GridLayout.
                        fAnimating.remove(component);
                        fPresenter.headerExpansionNotify();
                        revalidate();
                        repaint();
                    }
                });
            }
            fQueud.clear();
            // Any layout during a slide, such as one caused by revalidation, would snap the moving
            // rows to their grid cells. This loop puts them back at their in-progress bounds.
            for (final Map.Entry<Component, Rectangle> animation : fAnimating.entrySet()) {
                animation.getKey().setBounds(animation.getValue());
            }
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension size = super.getPreferredSize();
            // The preferred width is fixed by fListWidth and ignores the children. The actual
            // width still follows the viewport because the panel tracks the viewport's width.
            size.width = fListWidth + 1;
            return size;
        }

        @Override
        protected void addImpl(final Component comp,
                               final Object constraints,
                               final int index) {
            // Each component is queued before it is added, so the next doLayout animates it, and
            // that holds for rows from rebuild as well.
            fQueud.add(comp);
            super.addImpl(comp, constraints, index);
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            // The full preferred size is offered, and ScrollPane.getPreferredSize caps the height
            // once there are more than fVisibleRows rows.
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(final Rectangle visibleRect,
                                              final int orientation,
                                              final int direction) {
            // Scrolling moves by one row for both unit and block steps.
            return getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        @Override
        public int getScrollableBlockIncrement(final Rectangle visibleRect,
                                               final int orientation,
                                               final int direction) {
            // The step is the first row's current height, which equals every row's height under
            // GridLayout, or 10 pixels when the list is empty.
            return !fItems.isEmpty() ? fItems.iterator().next().getComponent().getHeight() : 10;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Tracking the width removes horizontal scrolling, while not tracking the height lets
            // a tall list scroll vertically.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    private class Item {
        /**
         * Holds one row: a heading, a content component and an action pane inside a presenter-made
         * container. fEditor is non-null only while the row shows an editor.
         */
        private final T fValue;
        private final JComponent fComponent;
        private final Component fContent;
        private final List<Component> fActionComponents;
        private WidgetListPresenter.HeadingWidget fHeadingWidget;
        private Component fEditor;
        private int fIndex;

        private Item(final T value, final Component contentComponent, final int index) {
            fValue = value;
            fContent = contentComponent;

            // The layout starts with no columns. Each action gets a preferred-width column with a
            // 3dlu gap column between actions, so three actions use columns 1 through 5 with the
            // actions at 1, 3 and 5. Because it ignores visibility, a hidden action still keeps
            // its space.
            final FormLayout actionPaneLayout = new FormLayout("", "1dlu, center:p:grow, 1dlu");
            actionPaneLayout.setHonorsVisibility(false);
            final CellConstraints actionPaneCC = new CellConstraints();
            final JPanel actionPane = new MJPanel(actionPaneLayout);
            actionPane.setOpaque(false);
            // The presenter's actions are copied into a new list owned by this item.
            fActionComponents = new ArrayList<Component>(fPresenter.getItemActions(fValue));

            final ColumnSpec buttonCol = new ColumnSpec(Sizes.PREFERRED);
            final ColumnSpec gapCol = new ColumnSpec(Sizes.dluX(3));
            for (int i = 0, j = 1; i < fActionComponents.size(); ++i) {
                actionPaneLayout.appendColumn(buttonCol);
                actionPane.add(fActionComponents.get(i), actionPaneCC.xy(j++, MAIN_ROW));
                if (i + 1 < fActionComponents.size()) {
                    actionPaneLayout.appendColumn(gapCol);
                    ++j;
                }
            }

            // The heading widget must exist before setIndex, which writes the row number into it.
            fHeadingWidget = fPresenter.createHeadingWidget(fValue);
            setIndex(index);

            fComponent = fPresenter.createRowContainer();
            fComponent.setBorder(new MinimalistBorder());
            fComponent.setLayout(new FormLayout(
                "6dlu, left:p, 14dlu, fill:p:grow, 8dlu, p, 3dlu",
                "1dlu, center:p:grow, 1dlu"
            ));
            fComponent.add(fHeadingWidget.getComponent(), actionPaneCC.xy(HEADING_COL, MAIN_ROW));
            fComponent.add(fContent, actionPaneCC.xy(CONTENT_COL, MAIN_ROW));
            fComponent.add(actionPane, actionPaneCC.xy(ACTION_COL, MAIN_ROW));
        }

        void startEditing() {
            // The editor checked out from the presenter takes the content's cell, so the row's
            // layout stays the same while editing.
            fComponent.remove(fContent);
            fComponent.add(fEditor = fPresenter.checkoutEditor(fValue), new CellConstraints(CONTENT_COL, MAIN_ROW));
            fComponent.revalidate();
            fComponent.repaint();
        }

        void stopEditing() {
            // The steps reverse startEditing. The editor is returned to the presenter only after
            // it has been removed from the row.
            fComponent.remove(fEditor);
            fComponent.add(fContent, new CellConstraints(CONTENT_COL, MAIN_ROW));
            fComponent.revalidate();
            fComponent.repaint();
            fPresenter.checkinEditor(fValue);
            fEditor = null;
        }

        void setEnabled(final boolean enabled) {
            if (fEditor != null) {
                fEditor.setEnabled(enabled);
            }
            fContent.setEnabled(enabled);
        }

        void setIndex(final int index) {
            fIndex = index;
            // The heading shows a 1-based number, so index 0 displays as 1.
            fHeadingWidget.setCurrentIndex(index + 1);
        }

        JComponent getComponent() {
            return fComponent;
        }

        T getValue() {
            return fValue;
        }

        /**
         * A minimalistic border for use on items in the list. Has a subtle
         * border line on the bottom of every item but the last to delimit segments.
         */
        private class MinimalistBorder implements Border {
            @Override
            public void paintBorder(final Component component,
                                    final Graphics g,
                                    final int x,
                                    final int y,
                                    final int width,
                                    final int height) {
                if (fIndex == 0) {
                    drawBorderRect(component, g, x, y, width, height, false, false);
                }

                // Every row except the last gets the shortened inner line at its bottom. fIndex is
                // renumbered on every add and remove, so a row loses or gains the line as it stops
                // or starts being last.
                if (fIndex + 1 != fItems.size()) {
                    drawBorderRect(component, g, x, y, width, height, false, true);
                }
            }

            @Override
            public Insets getBorderInsets(final Component c) {
                // The top and bottom insets equal the border thickness, so content never covers
                // the separator line.
                return new Insets(getBorderThickness(), 0, getBorderThickness(), 0);
            }

            @Override
            public boolean isBorderOpaque() {
                return false;
            }
        }

    }

    /**
     * The scroll pane is its own border, which draws the outer lines around the list from the
     * shared border settings.
     */
    private class ScrollPane extends MJScrollPane implements Border {

        ScrollPane(final Component component) {
            super(component);
            setBorder(this);
        }

        /**
         * Once the list holds more than a certain number of rows, the
         * preferred height is capped at the height of those rows.
         */
        @Override
        public Dimension getPreferredSize() {
            final Dimension dim = super.getPreferredSize();
            if (fItems.size() > fVisibleRows) {
                // For example, five rows of 30 with three visible rows cap the height at 90, which
                // makes the viewport scroll.
                dim.height = Math.min(dim.height, calculateVisibleSize().height);
            }
            return dim;
        }

        @Override
        public void paintBorder(final Component component,
                                final Graphics g,
                                final int x,
                                final int y,
                                final int width,
                                final int height) {
            // If there are no items in the list, none of these borders matter.
            if (fModel.getSize() == 0) {
                return;
            }
            // Both calls draw full-width outer lines, one at the top and then one at the bottom.
            drawBorderRect(component, g, x, y, width, height, true, false);
            drawBorderRect(component, g, x, y, width, height, true, true);
            if (isPaintVerticalBorders()) {
                g.setColor(getBorderColor());
                final int w = getBorderThickness();
                // The right edge always gets a vertical line. The left edge gets one only when the
                // header is hidden, because a visible header sits directly against the list.
                g.fillRect(x + width - w, y, width, height);
                if (!fComponent.isHeaderVisible()) {
                    g.fillRect(x, y, w, height);
                }
            }
        }

        @Override
        public Insets getBorderInsets(final Component component) {
            // The left inset drops to zero while the header is visible so the rows meet the
            // header, matching the left line that paintBorder leaves out.
            return new Insets(getBorderThickness(),
                              fComponent.isHeaderVisible() ? 0 : getBorderThickness(),
                              getBorderThickness(),
                              getBorderThickness() + 1);
        }

        @Override
        public boolean isBorderOpaque() {
            return false;
        }
    }
}
