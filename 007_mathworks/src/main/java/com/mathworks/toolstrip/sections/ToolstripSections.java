/*
 * Static helpers for building toolstrip sections, drop-down and split buttons, and popups that
 * open below a component. A section builder collects components into columns split by separators.
 * Building it yields a section whose panel uses SECTION_LAYOUT to place the columns side by side,
 * while COLUMN_LAYOUT stacks each column's components in up to three rows. The button factories
 * attach a PopupListener that builds a fresh PopupList each time the popup opens. showPopup clamps
 * the popup's bounds to the screen and then either shows a JPopupMenu directly or wraps any other
 * component and adds it to the invoker's OverlayManager, with Escape dismissal and focus handling.
 */
package com.mathworks.toolstrip.sections;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.desktop.overlay.OverlayType;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.accessories.IsOnToolstripPredicate;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.util.Disposable;
import com.mathworks.util.Disposer;
import com.mathworks.util.NegationPredicate;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;

public class ToolstripSections {

    /**
     * Default component name given to popups created by the button factory overloads that take no
     * popUpName.
     */
    public static final String BUTTON_POPUP_NAME = "popupListName";

    private ToolstripSections() {
        // Not to be constructed by anyone.
    }

    /**
     * Each call returns a new builder that starts with one empty column. Name and title must each
     * be given exactly once before build.
     */
    public static SectionBuilder newSectionBuilder() {
        return new MySectionBuilder();
    }

    public static SectionBuilder newSectionBuilder(String name) {
        return newSectionBuilder().name(name);
    }

    /**
     * The chained setters reject a second name or title, so these overloads' results must not have
     * name or title set again.
     */
    public static SectionBuilder newSectionBuilder(String name, String title) {
        return newSectionBuilder().name(name).title(title);
    }

    public static SectionBuilder newSectionBuilder(String name, String title, int priority) {
        return newSectionBuilder().name(name).title(title).priority(priority);
    }

    /**
     * Defaults to vertical orientation and the BUTTON_POPUP_NAME popup name.
     */
    public static TSSplitButton newSplitButton(Action action, ListItem[] items, ListStyle style, ListActionListener listener) {
        return newSplitButton(action, items, style, listener, true);
    }

    public static TSSplitButton newSplitButton(Action action, ListItem[] items, ListStyle style, ListActionListener listener, boolean vertical) {
        return newSplitButton(action, items, style, listener, vertical, BUTTON_POPUP_NAME);
    }

    
    /**
     * The cast is valid because setPopupOnDropDownButton returns the same button it receives, and
     * passing a TSSplitButton there makes it a TSDropDownButton subtype.
     */
    public static TSSplitButton newSplitButton(Action action, ListItem[] items, 
                                               ListStyle style, ListActionListener listener,
                                               boolean vertical, final String popUpName) {
    	TSSplitButton rtn = new TSSplitButton(action);
    	return (TSSplitButton) setPopupOnDropDownButton(rtn, items, style, listener, vertical, popUpName);
    }
    
    public static TSDropDownButton newDropDownButton(Action action, ListItem[] items, ListStyle style, ListActionListener listener,
                                                     boolean vertical, final String popUpName) {
        TSDropDownButton rtn = new TSDropDownButton(action);
        setPopupOnDropDownButton(rtn, items, style, listener, vertical, popUpName);
        return rtn;
    }

    public static TSDropDownButton newDropDownButton(Action action, ListItem[] items, ListStyle style, ListActionListener listener,
                                                     boolean vertical) {
        return newDropDownButton(action, items, style, listener, vertical, BUTTON_POPUP_NAME);
    }

    /**
     * The items array is captured, not copied, and a list is built from it on every popup event,
     * so changes to its elements show up the next time the popup opens.
     */
    private static TSDropDownButton setPopupOnDropDownButton(TSDropDownButton button, final ListItem[] items, final ListStyle style, final ListActionListener listener,
    		boolean vertical, final String popUpName) {
        button.setOrientation(vertical ? ButtonOrientation.VERTICAL : ButtonOrientation.HORIZONTAL);
        button.setPopupListener(new PopupListener() {
            @Override
            public void onPopupEvent(JComponent jComponent, PopupCallback popupCallback) {
                // A new list is created for every opening, so the listener is added once per list
                // and never piles up on a reused one.
                final JComponent popupComponent = createList(items, listener, style);
                popupComponent.setName(popUpName);
                popupCallback.show(popupComponent);
            }
        });
        return button;
    }


    /**
     * Builds a PopupList over the items, applies the style and registers the listener. Both the
     * button factories and the showPopup overloads use it.
     */
    public static PopupList createList(ListItem[] items, ListActionListener listener, ListStyle style) {
        final PopupList list = new PopupList(items);
        list.setListStyle(style);
        list.addListActionListener(listener);
        return list;
    }

    /**
     * Shows a popup list below the invoker.
     *
     * @param invoker Component to use as passthrough to {@link JComponent#putClientProperty(Object, Object)} using the
     *                key "PopupComponent".
     * @param items   Items to show in the pop-up list.
     * @param style   Style of pop-up.
     * @param popUpListener Listener to respond to actions from the pop-up.
     * @return Overlay that holds the popup
     */
    public static Overlay showPopup(JComponent invoker, ListItem[] items, ListStyle style, ListActionListener popUpListener) {
        // Delegates to the component overload, which gives the popup focus and later returns focus
        // to the current focus owner.
        return showPopup(invoker, createList(items, popUpListener, style));
    }
    
    public static Overlay showPopup(JComponent invoker, ListItem[] items, ListStyle style, ListActionListener popUpListener,
                                    boolean giveFocus, Component comp) {
        return showPopup(invoker, createList(items, popUpListener, style), giveFocus, comp);
    }

    /**
     * Shows a popup component below the invoker.
     *
     * @param invoker Component to use as passthrough to {@link JComponent#putClientProperty(Object, Object)} using the
     *                key "PopupComponent".
     * @param popup   Popup to show.
     * @return Overlay that holds the popup
     */
    public static Overlay showPopup(JComponent invoker, final JComponent popup) {
        // Focus is returned on Escape to whatever owns focus at the moment of this call. If
        // nothing owns focus, Escape only removes the overlay.
        return showPopup(invoker, popup, true, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    /**
     * Works in screen coordinates to place and clamp the popup, then converts back to the root
     * window's coordinates. A JPopupMenu is shown by Swing. Any other component goes into the
     * invoker's OverlayManager, or null is returned when the invoker has none.
     */
    public static Overlay showPopup(JComponent invoker, final JComponent popup, boolean giveFocus, final Component giveBackFocusTo) {
        // Set before anything else. Only the overlay-manager path clears it again, through the
        // disposal hook registered further down.
        invoker.putClientProperty("PopupComponent", popup);
        final Window window = OverlayManagers.getRootWindow(invoker);

        Dimension preferredPopupSize = popup.getPreferredSize();
        
        // The invoker's bounds are relative to its parent, so they are converted to screen space
        // for the clamping below.
        Rectangle screenBndsOfInvoker = LAFUtil.convertRectangleToScreen(invoker.getBounds(), invoker.getParent());
        
        //line up the popup with the right side of the invoker if the invoker is wider than the popup,
        //otherwise line it up with the left side of the invoker
        final Rectangle containerBounds;
        // Example: invoker x=100, width 200 and popup width 150 give x = 100+200-150 = 150, so the
        // right edges meet. A popup 250 wide instead starts at x=100.
        if (screenBndsOfInvoker.width > preferredPopupSize.width) {
            containerBounds = new Rectangle((screenBndsOfInvoker.x + screenBndsOfInvoker.width - preferredPopupSize.width), 
                                            screenBndsOfInvoker.y + screenBndsOfInvoker.height, 
                                            preferredPopupSize.width, preferredPopupSize.height);
        } else {
            containerBounds = new Rectangle(screenBndsOfInvoker.x, screenBndsOfInvoker.y + screenBndsOfInvoker.height, preferredPopupSize.width, preferredPopupSize.height);
        }
        // Kept so that vertical clipping can be detected once clamping has shrunk the height.
        int originalHeight = containerBounds.height;

        // clip to screen bounds
        Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(screenBndsOfInvoker.x + screenBndsOfInvoker.width - 10, screenBndsOfInvoker.y));
        containerBounds.y = Math.max(containerBounds.y, screenBounds.y);
        int bottomY = Math.min(containerBounds.y + containerBounds.height, screenBounds.y + screenBounds.height - 20);
        // The height never drops below 100 even when less room is left. Example: screen y=0,
        // height 800, popup y=750, height 300: bottomY = min(1050, 780) = 780, so height =
        // min(300, max(100, 30)) = 100, and the next clamp moves y up to 700.
        containerBounds.height = Math.min(containerBounds.height, Math.max(100, bottomY - containerBounds.y));
        // Width keeps a 40-pixel allowance inside the screen width.
        containerBounds.width = Math.min(containerBounds.width, screenBounds.width - 40);
        containerBounds.y = Math.min(screenBounds.y + screenBounds.height - containerBounds.height, containerBounds.y);
        containerBounds.x = Math.max(containerBounds.x, screenBounds.x);
        // Runs after the left clamp, so if both edges conflict, keeping the right edge 20 pixels
        // inside the screen wins.
        containerBounds.x = Math.min(containerBounds.x, screenBounds.x + screenBounds.width - (containerBounds.width + 20));

        // From here on, containerBounds is relative to the root window. The overlay layout and the
        // conversion to invoker coordinates both rely on that.
        containerBounds.setBounds(LAFUtil.convertRectangleFromScreen(containerBounds, window));

        // The menu path uses neither a scroll pane nor the OverlayManager. The returned Overlay
        // only lets callers dispose of the menu, which hides it.
        if (popup instanceof JPopupMenu) {
            final JPopupMenu menu = (JPopupMenu) popup;

            final Overlay overlay = new Overlay() {
                @Override
                public Component getComponent() {
                    return menu;
                }

                @Override
                public Rectangle layout(Window window) {
                    return containerBounds;
                }

                @Override
                public OverlayType getType() {
                    return new OverlayType(0, Overlay.Mode.AUTO, true);
                }

                @Override
                public void dispose() {
                    menu.setVisible(false);
                }
            };

            // Dismiss the overlay
            menu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    dispose();
                }

                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    dispose();
                }

                // The listener removes itself on the first cancel or hide event, so a second event
                // from the same dismissal cannot dispose twice. Disposal is deferred so the
                // overlay's dispose, which hides the menu again, runs after the menu has finished
                // firing this event.
                private void dispose() {
                    menu.removePopupMenuListener(this);
                    MJUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            Disposer.dispose(overlay);
                        }
                    });
                }
            });

            // Convert bounds to be relative to invoker
            Rectangle invokerBounds = SwingUtilities.convertRectangle(window, containerBounds, invoker);
            // Returns at once; none of the scroll-pane or overlay-manager steps below apply to
            // menus.
            menu.show(invoker, invokerBounds.x, invokerBounds.y);
            return overlay;
        }

        // Use a scroll pane if the popup was clipped, otherwise a bordered panel
        final boolean needsVScroll = containerBounds.height < originalHeight;
        final boolean needsHScroll = containerBounds.width < preferredPopupSize.width; 
        
        final JComponent scrollPanePopup;
        if (needsVScroll || needsHScroll) {
            scrollPanePopup = new MJScrollPane(popup, 
                    needsVScroll ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                            needsHScroll ? JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            if (needsVScroll) {
                // Grows the bounds by the scroll bar's preferred size so the content keeps its
                // clamped area next to the bar. This happens after the screen clamping.
                containerBounds.width += ((MJScrollPane) scrollPanePopup).getVerticalScrollBar().getPreferredSize().width;
            }
            if (needsHScroll) {
                containerBounds.height += ((MJScrollPane) scrollPanePopup).getHorizontalScrollBar().getPreferredSize().height;
            }
            
        } else {
            // Content that fits unclipped gets a panel with a 1-pixel line border instead of a
            // scroll pane.
            scrollPanePopup = new JPanel(new BorderLayout());
            scrollPanePopup.setBorder(new LineBorder(new Color(0x868686), 1));
            scrollPanePopup.add(popup);
        }

        OverlayConstraints overlayConstraints = OverlayConstraints.popup(invoker, scrollPanePopup);
        
        overlayConstraints.setBounds(containerBounds);

        // The dismiss-event predicate is the negation of IsOnToolstripPredicate.
        overlayConstraints.setShouldConsumeDismissEvent(new NegationPredicate(new IsOnToolstripPredicate()));

        final Overlay overlay;
        // Without an overlay manager nothing is shown and null is returned. Callers must handle
        // the null, and the PopupComponent property stays set.
        final OverlayManager om = OverlayManagers.get(invoker);
        if (om != null) {
            overlay = om.addOverlay(scrollPanePopup, overlayConstraints);
            
            // Tied to the overlay's disposal, so the invoker's PopupComponent property is cleared
            // however the overlay goes away.
            Disposer.register(new Disposable() {
                public void dispose() {
                   invoker.putClientProperty("PopupComponent", null);
                }
            }, overlay);
            
            //allows user to escape out of popup
            scrollPanePopup.getInputMap(1).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
            scrollPanePopup.getActionMap().put("escape", new AbstractAction("escape") {
                public void actionPerformed(ActionEvent e) {
                    // The overlay is removed before focus is restored. On Linux requestFocus is
                    // used, elsewhere requestFocusInWindow.
                    om.removeOverlay(overlay);
                    if (giveBackFocusTo != null) {
                        if (PlatformInfo.isLinux()) {
                            giveBackFocusTo.requestFocus();
                        } else {
                            giveBackFocusTo.requestFocusInWindow();
                        }
                    }
                }
            });

            // flag the popup to consume the focus
            popup.putClientProperty("temporary-focus-owner", true);
                  
            //give the popup focus if requested
            if (giveFocus) {
                if (PlatformInfo.isLinux()) {
                    popup.requestFocus();
                } else {
                    popup.requestFocusInWindow();
                }
            }

        } else {
            overlay = null;
        }

        return overlay;
    }

    /**
     * Collects components column by column. fColumns always holds at least one column, and the
     * last one is the column that add fills.
     */
    private static class MySectionBuilder implements SectionBuilder {
        private String fName;
        private String fTitle;
        private int fPriority;
        private List<Column> fColumns = new ArrayList<Column>();

        private static class Column {
            List<JComponent> fComponents = new ArrayList<JComponent>();

            void add(JComponent component) {
                fComponents.add(component);
            }
        }
        /**
         * Seeding the first column lets add and separator always index the last column without
         * checking for an empty list.
         */
        private MySectionBuilder() {
            fColumns.add(new Column());
        }

        /**
         * A second call with a name already set throws IllegalStateException. Passing null leaves
         * the name unset, so the call can be made again.
         */
        public SectionBuilder name(String name) {
            Preconditions.checkState(fName == null, "Name has been already specified");
            fName = name;
            return this;
        }

        @Override
        public SectionBuilder title(String title) {
            Preconditions.checkState(fTitle == null, "Title has been already specified");
            fTitle = title;
            return this;
        }

        /**
         * Unlike name and title, priority can be overwritten freely; it stays 0 if never set.
         */
        @Override
        public SectionBuilder priority(int priority) {
            fPriority = priority;
            return this;
        }

        /**
         * A new column opens only when the current one has components. Example: add(a), separator,
         * separator, add(b) gives two columns, [a] and [b], and a leading separator adds nothing.
         */
        @Override
        public SectionBuilder separator() {
            if (fColumns.get(fColumns.size() - 1).fComponents.size() > 0) {
                fColumns.add(new Column());
            }
            return this;
        }

        @Override
        public SectionBuilder add(JComponent component) {
            fColumns.get(fColumns.size() - 1).add(component);
            return this;
        }

        /**
         * Missing name or title throws NullPointerException, and an empty section throws
         * IllegalArgumentException. Checking only the first column is enough, because separators
         * never open a column after an empty one.
         */
        @Override
        public ToolstripSection build() {
            Preconditions.checkNotNull(fName, "Name has to be specified");
            Preconditions.checkNotNull(fTitle, "Title has to be specified");
            Preconditions.checkArgument(fColumns.get(0).fComponents.size() > 0, "Section should not be empty");

            DefaultToolstripSection section = new DefaultToolstripSection(fName, fTitle) {
                @Override
                protected @NotNull JComponent createComponent() {
                    int count = fColumns.size();

                    // A trailing separator leaves an empty last column, and this drops it. No
                    // other column can be empty.
                    if (fColumns.get(count - 1).fComponents.size() == 0) {
                        count -= 1;
                    }

                    JPanel section = new TSPanel(SECTION_LAYOUT);
                    for (int i = 0; i < count; ++i) {
                        Column column = fColumns.get(i);
                        int n = column.fComponents.size();
                        JPanel panel = new TSPanel(COLUMN_LAYOUT);
                        for (int j = 0; j < n; ++j) {
                            JComponent comp = column.fComponents.get(j);
                            // Components are made non-opaque unless their canManageOpacity client
                            // property is true. A non-null property must be a Boolean, or the cast
                            // throws ClassCastException.
                            Object canManageOpacity = comp.getClientProperty("canManageOpacity");
                            if (canManageOpacity == null || !(boolean)canManageOpacity ) {
                                comp.setOpaque(false);
                            }
                            panel.add(comp);
                        }
                        section.add(panel);
                    }
                    return section;
                }
            };
            // The priority set on the builder is passed on as the section's PRIORITY attribute.
            section.setAttribute(ToolstripSection.PRIORITY, fPriority);
            return section;
        }

    }

    /**
     * One shared instance serves every section panel, which works because it keeps no state. The
     * add and remove hooks do nothing because layout reads the children directly.
     */
    private static LayoutManager SECTION_LAYOUT = new LayoutManager() {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Preferred width is the sum of the columns' widths plus the gaps. Height is fixed by
            // ToolstripSize.CONTENT_HEIGHT, not taken from the children.
            return new Dimension(totalWidth(getChildSizes(parent)), ToolstripSize.CONTENT_HEIGHT.get());
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int n = parent.getComponentCount();
            if (n == 0) {
                return;
            }

            int height = parent.getHeight();
            int width = parent.getWidth();

            Dimension[] dim = getChildSizes(parent);
            int totalWidth = totalWidth(dim);

            int xStart;
            // Extra space centres the columns. Example: width 300 and total 200 give xStart 50.
            // Narrower parents start at 0 and may cut off the last columns. Each column gets the
            // full parent height.
            if (width <= totalWidth) {
                xStart = 0;
            } else {
                xStart = (width - totalWidth) / 2;
            }

            int xPrev = xStart;
            int yPrev = 0;
            for (int i = 0; i < n; ++i) {
                Component c = parent.getComponent(i);
                c.setBounds(xPrev, yPrev, dim[i].width, height);
                xPrev += dim[i].width + HORIZONTAL_COLUMNS_GAP;
            }
        }

        // Starting at minus one gap leaves n-1 gaps for n columns. Example: widths 30 and 50 give
        // -4 + 34 + 54 = 84 = 30+4+50. With no columns it is 0.
        private int totalWidth(Dimension...dim) {
            int totalWidthWithoutGap = dim.length == 0 ? 0 : -HORIZONTAL_COLUMNS_GAP;
            for (Dimension d : dim) {
                totalWidthWithoutGap += d.width + HORIZONTAL_COLUMNS_GAP;
            }
            return totalWidthWithoutGap;
        }
    };

    /**
     * As a compile-time constant it can be used by SECTION_LAYOUT above it despite the declaration
     * order.
     */
    private static final int HORIZONTAL_COLUMNS_GAP = 4;

    /**
     * Shared, stateless layout for one column. It stacks children in rows and aligns each within
     * its cell using client properties.
     */
    private static LayoutManager COLUMN_LAYOUT = new LayoutManager() {
        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Width is the widest child's width. The fixed height of 1000 has no effect in
            // practice, since SECTION_LAYOUT gives each column the full section height.
            return new Dimension(maxWidth(getChildSizes(parent)), 1000);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent) {
            int n = parent.getComponentCount();
            if (n == 0) {
                return;
            }

            int height = parent.getHeight();
            int width = parent.getWidth();

            int cellHeight;
            // A single child gets the whole height; otherwise each row is a third of it. With more
            // than three children, rows carry on below the bottom edge.
            if (n == 1) {
                cellHeight = height;
            } else {
                cellHeight = height / 3;
            }
            Dimension[] dim = getChildSizes(parent);
            int xPrev = 0;
            int yPrev = 0;

            // two components are centered vertically within three cells
            if (n == 2) {
                yPrev = cellHeight / 2;
            }

            for (int i = 0; i < n; ++i) {
                Component c = parent.getComponent(i);
                int yOffset = 0;
                int h = dim[i].height;
                // A child shorter than its cell is placed by its verticalAlignment client
                // property: CENTER (the default) or BOTTOM, with any other value meaning the top.
                // A taller child is cut to the cell height.
                if (h < cellHeight) {
                    Integer align = null;
                    if (c instanceof JComponent) {
                        align = (Integer) ((JComponent) c).getClientProperty("verticalAlignment");
                    }
                    if (align == null) {
                        align = SwingConstants.CENTER;
                    }
                    if (align == SwingConstants.CENTER) {
                        yOffset = (cellHeight - h) / 2;
                    } else if (align == SwingConstants.BOTTOM) {
                        yOffset = cellHeight - h;
                    }
                } else if (h > cellHeight) {
                    h = cellHeight;
                }

                int xOffset = 0;
                int w = dim[i].width;
                // Horizontal placement uses the horizontalAlignment client property, defaulting to
                // LEFT. RIGHT and CENTER offset the child within the column width, and the child
                // keeps its preferred width.
                Integer align = null;
                if (c instanceof JComponent) {
                    align = (Integer) ((JComponent) c).getClientProperty("horizontalAlignment");
                }
                if (align == null) {
                    align = SwingConstants.LEFT;
                }
                if (align == SwingConstants.RIGHT) {
                    xOffset = width - w;
                } else if (align == SwingConstants.CENTER) {
                    xOffset = (width - w) / 2;
                }

                c.setBounds(xPrev + xOffset, yPrev + yOffset, w, h);
                yPrev += cellHeight;
            }
        }
        // Returns 0 for a column with no children.
        private int maxWidth(Dimension... dim) {
            int maxWidth = 0;
            for (Dimension d : dim) {
                if (d.width > maxWidth) {
                    maxWidth = d.width;
                }
            }
            return maxWidth;
        }
    };

    /**
     * Preferred sizes in child order. Both layouts index this array in step with
     * parent.getComponent(i).
     */
    private static Dimension[] getChildSizes(Container parent) {
        Dimension[] dim = new Dimension[parent.getComponentCount()];
        for (int i = 0; i < parent.getComponentCount(); ++i) {
            dim[i] = parent.getComponent(i).getPreferredSize();
        }
        return dim;
    }

}
