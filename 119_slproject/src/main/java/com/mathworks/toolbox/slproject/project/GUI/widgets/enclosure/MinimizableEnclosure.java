package com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A modification of the {@link MJSplitPane}, this pane can be maximized and minimized
 * with a small handle at the right. The pane conceals a second pane.
 */
@ThreadCheck(access = OnlyEDT.class)
public class MinimizableEnclosure implements ComponentBuilder, Minimizer {
    /**
     * This is the fraction of the header's height, from its top, where a press starts a divider
     * drag.
     */
    private static final double HEADER_DRAGGABLE_AREA = 0.5;

    private final JSplitPane fSplitPane;
    private final double fInitialDividerLocation;
    private final BooleanKeyedInstancePreferenceItem fMinimizedPref;

    private boolean fMinimizedState;
    private int fDividerLocation;

    private boolean fEnforcePreferredSize = false;

    /**
     * The preferred constructor for this class. It takes an item that keeps track of the minimized
     * state for a given project.
     *
     * @param mainComponent           A component to expose when maximized.
     * @param bottomComponentContent  A component to conceal when minimized.
     * @param headerComponentContent  A component used as a title bar.
     * @param minimizedPreferenceItem A project-specific boolean that stores the minimized state.
     */
    public MinimizableEnclosure(JComponent mainComponent, JComponent bottomComponentContent,
                                JComponent headerComponentContent,
                                BooleanKeyedInstancePreferenceItem minimizedPreferenceItem) {
        // By default the main component takes 70% of the height.
        this(mainComponent, bottomComponentContent, headerComponentContent, 0.7, minimizedPreferenceItem);
    }

    /**
     * The full constructor for this class. Allows specification of the split pane's default
     * position.
     *
     * @param mainComponent           A component to expose when maximized.
     * @param bottomComponentContent  A component to conceal when minimized.
     * @param headerComponentContent  A component used as a title bar.
     * @param initialDividerLocation  The divider location as a fraction of the split pane's
     *                                height with 0.0 = top and 1.0 = bottom.
     * @param minimizedPreferenceItem A project-specific boolean that stores the minimized state.
     */
    public MinimizableEnclosure(JComponent mainComponent, JComponent bottomComponentContent,
                                JComponent headerComponentContent, double initialDividerLocation,
                                BooleanKeyedInstancePreferenceItem minimizedPreferenceItem) {
        fMinimizedPref = minimizedPreferenceItem;
        fInitialDividerLocation = initialDividerLocation;

        final CFTSplitPaneButton minimizeButton = new CFTSplitPaneButton(this);
        JComponent header = createHeader(headerComponentContent, minimizeButton.getComponent());

        JPanel bottomComponent = new MJPanel(new BorderLayout());
        bottomComponent.setOpaque(true);
        bottomComponent.setBackground(Color.WHITE);
        bottomComponent.add(bottomComponentContent, BorderLayout.CENTER);
        bottomComponent.add(header, BorderLayout.NORTH);
        // The minimum height equals the header height. The maximum divider location therefore
        // keeps the header visible when minimized.
        bottomComponent.setMinimumSize(new Dimension(-1, header.getPreferredSize().height));

        fSplitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, mainComponent, bottomComponent) {
            @Override
            public void setDividerLocation(int dividerLocation) {
                // The location is clamped to the minimum and maximum. When preferred size is
                // enforced, the bottom is also kept no taller than its preferred height. For a
                // height of 500 and a preferred height of 120, any value below 380 becomes 380.
                dividerLocation = Math.max(Math.min(dividerLocation, getMaximumDividerLocation()),
                    getMinimumDividerLocation());
                if (fEnforcePreferredSize) {
                    dividerLocation =
                        Math.max(dividerLocation, getHeight() - getBottomComponent().getPreferredSize().height - getDividerSize());
                }
                super.setDividerLocation(dividerLocation);
            }

            @Override
            public int getMaximumDividerLocation() {
                // This leaves exactly the bottom component's minimum height, the header, below the
                // divider. A divider at or past this point counts as minimized.
                return getHeight() - getBottomComponent().getMinimumSize().height - getDividerSize();
            }
        };
        fSplitPane.setName("MinimizableEnclosureSplitPane");
        // The divider is invisible; resizing happens only by dragging the header.
        fSplitPane.setDividerSize(0);
        fSplitPane.setBorder(null);
        fSplitPane.setContinuousLayout(true);
        // Extra height on resize goes to the main component, so the bottom keeps its pixel height.
        fSplitPane.setResizeWeight(1.0);
        fSplitPane.setDividerLocation(fInitialDividerLocation);
        // The pane starts expanded with no saved location. A value of -1 makes restore() fall
        // back to the initial fraction.
        fMinimizedState = false;
        fDividerLocation = -1;

        // The button was built while the state was still false, so its icon is refreshed now.
        minimizeButton.update();

        // The state is always derived from the divider position. Every move, including drags and
        // resizes, recomputes it and writes it to the preference. The icon is updated only when
        // the state flips.
        fSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    boolean oldMinimized = isMinimized();
                    setMinimizedState(calculateMinimizedState());
                    if (isMinimized() != oldMinimized) {
                        minimizeButton.update();
                    }
                }
            });

        // When the preference is false, nothing is called here. The state stays as set above until
        // the divider next changes.
        if (fMinimizedPref.getValue()) {
            minimize();
        }
    }

    /**
     * Sets the minimized state, both in memory and in the preference item.
     * @param state The state we are moving to.
     */
    private void setMinimizedState(boolean state) {
        fMinimizedState = state;
        fMinimizedPref.setValue(state);
    }

    /**
     * Enables or disables the split pane. Disabling will hide the bottom component.
     *
     * @param enabled Whether or not to enable the split pane.
     */
    public void setEnabled(boolean enabled) {
        // The location is saved only while expanded. A minimized location would make restore()
        // reopen at the bottom.
        if (!isMinimized()) {
            fDividerLocation = fSplitPane.getDividerLocation();
        }
        // This hides the bottom component but leaves the divider where it is. Enabling also
        // restores the pane.
        fSplitPane.getBottomComponent().setVisible(enabled);
        fSplitPane.repaint();

        if (enabled) {
            restore();
        }
    }

    public void setSplitPaneName(String name) {
        fSplitPane.setName(name);
    }

    public void setEnforcePreferredSize(boolean enforcePreferredSize) {
        fEnforcePreferredSize = enforcePreferredSize;
    }

    private boolean calculateMinimizedState() {
        // A divider dragged to the bottom also counts as minimized.
        return fSplitPane.getDividerLocation() >= fSplitPane.getMaximumDividerLocation();
    }

    @Override
    public boolean isMinimized() {
        return fMinimizedState;
    }

    /**
     * Minimize the bottom component, leaving the top one to fill the pane
     */
    @Override
    public void minimize() {
        fDividerLocation = fSplitPane.getDividerLocation();
        // A value of 1.0 resolves to the full height. The override clamps it to the maximum
        // location, so the header stays visible.
        fSplitPane.setDividerLocation(1.0);
    }

    /**
     * Restore the split pane to its pre-minimized state
     */
    @Override
    public void restore() {
        // With no saved location, the initial fraction of the current height is used, for example
        // 400 * 0.7 = 280.
        if (fDividerLocation < 0) {
            fDividerLocation = (int) (fSplitPane.getHeight() * fInitialDividerLocation);
        }
        // When preferred size is enforced, 0 is passed. The override raises it so the bottom opens
        // at its preferred height.
        fSplitPane.setDividerLocation(fEnforcePreferredSize ? 0 : fDividerLocation);
    }

    @Override
    public JComponent getComponent() {
        return fSplitPane;
    }

    /**
     * Method to shift the divider by a given number of pixels.
     *
     * @param amount The number of pixels to shift.
     */
    private void alterDividerLocation(int amount) {
        // This goes through the override, so drags are clamped the same way as every other move.
        fSplitPane.setDividerLocation(fSplitPane.getDividerLocation() + amount);
    }

    /**
     * A getter for the standard title inset
     *
     * @return The standard title inset
     */
    public static int getTitleInset() {
        // This is 4 pixels scaled for the screen resolution.
        return ResolutionUtils.scaleSize(4);
    }

    /**
     * Assembles the title panel with the given title and the minimize button.
     *
     * @param headerComponent The component to use as the header
     * @param button          The minimize button
     * @return An ready-made JComponent with a default appearance.
     */
    private JComponent createHeader(JComponent headerComponent, JComponent button) {
        final JComponent header = new CFTSplitPaneHeader();

        final int titleInset = getTitleInset();

        header.setLayout(new GridBagLayout());
        // The title takes all spare width. The button keeps its own size at the right edge.
        header.add(headerComponent, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, titleInset, 0, titleInset), 0, 0));
        header.add(button, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 0, 0, titleInset), 0, 0));

        // One listener serves the header and the button. All points are converted to header
        // coordinates so both sources agree.
        MouseInputAdapter headerListener = new MouseInputAdapter() {
            private Point fSourcePoint;

            /**
             * Computes whether a {@link Point} is in the draggable area.
             * @param point The {@link Point} to test, relative to the header.
             * @return true only if the point is sufficiently high and to the left of the
             * button
             */
            private boolean inDraggableArea(Point point) {
                // The draggable area is the upper part of the header to the left of the button.
                final Point buttonPoint = SwingUtilities.convertPoint(button.getParent(), button.getLocation(), header);
                return point.getY() / header.getHeight() <= HEADER_DRAGGABLE_AREA &&
                    point.getX() < buttonPoint.getX();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                Point nowPoint = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), header);
                if (inDraggableArea(nowPoint)) {
                    ((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                } else {
                    ((Component) e.getSource()).setCursor(Cursor.getDefaultCursor());
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                fSourcePoint = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), header);
                // A press outside the area clears the point, so mouseDragged does nothing.
                if (!inDraggableArea(fSourcePoint)) {
                    fSourcePoint = null;
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (fSourcePoint != null) {
                    final Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), header);
                    // The header moves with the divider, so the offset from the press point is
                    // only the movement not yet applied. Pressing at y=5 and dragging to y=25
                    // moves the divider down 20.
                    final int deltaY = (int) (fSourcePoint.getY() - p.getY());
                    alterDividerLocation(-deltaY);
                }
            }
        };

        header.addMouseListener(headerListener);
        header.addMouseMotionListener(headerListener);
        button.addMouseListener(headerListener);
        button.addMouseMotionListener(headerListener);

        return header;
    }
}
