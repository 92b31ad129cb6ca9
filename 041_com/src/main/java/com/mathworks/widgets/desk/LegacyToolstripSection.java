/*
 * Presents a frame's existing menu bar and toolbars as a single toolstrip section. createComponent
 * builds one BarContainer holding all the bars on first use, and every layout returns that same
 * component. BarContainer stacks the bars in up to three rows, and when two or more toolbars don't
 * fit in the first two rows they share the last one. The layout policy supplies fixed-width
 * layouts that get narrower each time. The first width is the container's preferred width, then
 * the frame's width if that is smaller, then steps of 10 down to a floor of 80.
 */
package com.mathworks.widgets.desk;

import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.sections.DefaultToolstripSection;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

class LegacyToolstripSection extends DefaultToolstripSection {

    private final JFrame fFrame;
    private final JMenuBar fMenuBar;
    private final JToolBar[] fToolBars;

    private final ToolstripSectionLayoutPolicy fLayoutPolicy;

    private JComponent fBarContainer;

    /**
     * These are the floor and the step, in pixels, for the widths that LegacyLayoutIterator
     * offers.
     */
    private static final int MINIMUM_WIDTH = 80;
    private static final int WIDTH_DECREMENT = 10;

    LegacyToolstripSection(final JFrame frame, final String id, final String title, final JMenuBar menuBar, final JToolBar[] toolBars) {
        super(id, title);
        fFrame = frame;
        fMenuBar = menuBar;
        // toolBars must not be null, because Arrays.copyOf throws on a null array. Only the array
        // is copied, and the toolbars themselves are shared with the caller.
        fToolBars = Arrays.copyOf(toolBars, toolBars.length);

        // Each call to iterator() starts a new LegacyLayoutIterator, so every pass begins again
        // from the preferred width.
        fLayoutPolicy = new ToolstripSectionLayoutPolicy() {
            @Override
            public Iterator<ToolstripSectionLayout> iterator() {
                return new LegacyLayoutIterator();
            }
        };
    }

    @Override
    protected JComponent createComponent() {
        // The container is built once and reused, so the bars are added to only one container
        // however often the component is requested.
        if(fBarContainer == null) {
            fBarContainer = new BarContainer();
            if(fMenuBar != null) {
                fBarContainer.add(fMenuBar);
            }
            if(fToolBars != null) {
                for(final JToolBar toolBar : fToolBars) {
                    fBarContainer.add(toolBar);
                }
            }
        }
        return fBarContainer;
    }

    @Override
    public ToolstripSectionLayoutPolicy getLayoutPolicy() {
        return fLayoutPolicy;
    }


    /**
     * Places the bars by hand without a layout manager. getPreferredSize measures the bars and
     * caches their sizes in the fields, and doLayout places the bars from those cached sizes.
     */
    private class BarContainer extends JComponent {

        private Dimension fMenuBarSize;
        private Dimension[] fToolBarSizes;

        @Override
        public Dimension getPreferredSize() {
            final Insets insets = getInsets();

            int width = 0;
            int height = insets.top + insets.bottom;
            int rowCount = 0;

            // the menubar and the toolbars filling the first two rows each get their own row

            if(fMenuBar != null) {
                // The sizes are cached for doLayout, which calls this method first so that they
                // are current.
                fMenuBarSize = fMenuBar.getPreferredSize();
                // The menu bar's width is padded by 20 per menu, so a 300-wide bar with 5 menus
                // counts as 400.
                fMenuBarSize.width += fMenuBar.getMenuCount() * 20;
                height += fMenuBarSize.height;
                width = fMenuBarSize.width;
                rowCount++;
            }

            int tbi;
            if(fToolBars != null) {
                fToolBarSizes = new Dimension[fToolBars.length];
                // The loop fills the first two rows in total, counting the menu bar's row, so with
                // a menu bar only the first toolbar gets a row of its own.
                for(tbi = 0; tbi < fToolBars.length && rowCount < 2; tbi++, rowCount++) {
                    fToolBarSizes[tbi] = fToolBars[tbi].getPreferredSize();
                    height += fToolBarSizes[tbi].height;
                    if (fToolBarSizes[tbi].width > width) {
                        width = fToolBarSizes[tbi].width;
                    }
                }

                // the remaining toolbars share a single row

                int otherTbWidth = 0;
                int otherTbHeight = 0;
                // Leftover toolbars sit side by side: their widths add up and the tallest one sets
                // the row height. For example, widths 120 and 90 with heights 24 and 28 give a 210
                // by 28 row.
                for(; tbi < fToolBars.length; tbi++) {
                    fToolBarSizes[tbi] = fToolBars[tbi].getPreferredSize();
                    if(fToolBarSizes[tbi].height > otherTbHeight) {
                        otherTbHeight = fToolBarSizes[tbi].height;
                    }
                    otherTbWidth += fToolBarSizes[tbi].width;
                }
                height += otherTbHeight;
                if(otherTbWidth > width) {
                    width = otherTbWidth;
                }
            }

            width += insets.left + insets.right;

            return new Dimension(width, height);
        }

        @Override
        public void doLayout() {
            // The row count used for spacing is the menu bar plus every toolbar, capped at three.
            int rowCount = (fMenuBar == null) ? 0 : 1;
            if(fToolBars != null) {
                rowCount = Math.min(3, rowCount + fToolBars.length);
            }

            final Dimension prefSize = getPreferredSize();
            final Insets insets = getInsets();

            // Spare height is split into rowCount + 1 equal gaps above, between and below the
            // rows. For example, 20 spare pixels over 3 rows gives gaps of 5. A component shorter
            // than its preferred height gives a negative gap.
            int spacer = (getHeight() - prefSize.height) / (rowCount + 1);
            int x = insets.left;
            int y = insets.top + spacer;
            int rowWidth = getWidth() - insets.left - insets.right;
            int lastRowIndex = 0;

            if(fMenuBar != null) {
                // A bar is clipped to the row width but never stretched past its preferred width.
                final int menuBarWidth = Math.min(fMenuBarSize.width, rowWidth);

                fMenuBar.setBounds(x, y, menuBarWidth, fMenuBarSize.height);
                y += fMenuBarSize.height + spacer;
                lastRowIndex++;
            }

            int tbi;
            if(fToolBars != null) {
                // extraBottomRows is the number of bars beyond two. When it is 2 or more, that
                // many trailing toolbars share the bottom row; otherwise each toolbar gets its own
                // row. For example, a menu bar plus 4 toolbars gives 3, so one toolbar gets its
                // own row and three share the bottom row.
                final int extraBottomRows = lastRowIndex + fToolBars.length - 2;
                for(tbi = 0; tbi < fToolBars.length - (extraBottomRows > 1 ? extraBottomRows : 0); tbi++) {
                    final int width = Math.min(fToolBarSizes[tbi].width, rowWidth);
                    final int height = fToolBarSizes[tbi].height;

                    fToolBars[tbi].setBounds(x, y, width, height);
                    y += height + spacer;
                }
                if(extraBottomRows > 1) {
                    int realRequestedWidth = 0;
                    for(int i = tbi; i < fToolBars.length; i++) {
                        realRequestedWidth += fToolBarSizes[i].width;
                    }
                    int spanBy = 0;
                    if(realRequestedWidth - rowWidth > 0) {
                        // If the shared toolbars want more than the row width, each is narrowed by
                        // an equal share of the excess. For example, 3 toolbars wanting 330 pixels
                        // in a 300-pixel row lose 10 each. Integer division can leave a few pixels
                        // of excess.
                        spanBy = (realRequestedWidth - rowWidth) / extraBottomRows;
                    }
                    for(; tbi < fToolBars.length; tbi++) {
                        final int width = fToolBarSizes[tbi].width - spanBy;
                        final int height = fToolBarSizes[tbi].height;

                        fToolBars[tbi].setBounds(x, y, width, height);
                        // Only x advances along the shared row, while y stays on that row.
                        x += width;
                    }
                }
            }
        }
    }


    /**
     * Produces the widths for FixedLayout, getting narrower with each call to next.
     */
    private class LegacyLayoutIterator implements Iterator<ToolstripSectionLayout> {

        /**
         * -1 marks that no layout has been handed out yet.
         */
        private int iLastWidth = -1;

        @Override
        public boolean hasNext() {
            // layouts keep shrinking until the minimum width is reached
            return (iLastWidth < 0 || iLastWidth > MINIMUM_WIDTH);
        }

        @Override
        public ToolstripSectionLayout next() {
            if(iLastWidth < 0) {
                // The first layout uses the container's full preferred width, and measuring it
                // also fills the cached bar sizes.
                iLastWidth = createComponent().getPreferredSize().width;
            } else {
                // A width wider than the frame is clamped to the frame's width in one step. For
                // example, a preferred width of 900 in a 600-wide frame gives 900, then 600, then
                // 590, 580 and so on down to 80.
                if(iLastWidth > fFrame.getWidth()) {
                    iLastWidth = fFrame.getWidth();
                } else {
                    if(iLastWidth > MINIMUM_WIDTH) {
                        iLastWidth -= WIDTH_DECREMENT;
                        if(iLastWidth < MINIMUM_WIDTH) {
                            iLastWidth = MINIMUM_WIDTH;
                        }
                    } else {
                        // This is reached only when next is called after hasNext has returned
                        // false.
                        throw new NoSuchElementException("Can't go below minimum width");
                    }
                }
            }
            return new FixedLayout(iLastWidth);
        }

        @Override
        public void remove() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("Remove is not supported");
        }
    }


    // the layouts we supply
    private class FixedLayout implements ToolstripSectionLayout {

        final private int iWidth;

        private FixedLayout(final int width) {
            super();
            iWidth = width;
        }

        @Override
        public int getPreferredWidth(final ToolstripTab tab, final int availHeight, final int availDPI) {
            // The width is fixed when the layout is made, whatever the available height and DPI.
            return iWidth;
        }

        @Override
        public JComponent layout(final ToolstripTab tab, final int actualValidSectionWidth, final int availDPI) {
            // Every layout returns the same container whatever width is passed, and
            // BarContainer.doLayout fits the bars when the container is laid out.
            return createComponent();
        }
    }
}
