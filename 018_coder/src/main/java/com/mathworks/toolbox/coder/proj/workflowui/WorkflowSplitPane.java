package com.mathworks.toolbox.coder.proj.workflowui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A split pane component with a draggable gripper between its two sub-components,
 * whose sizes are scaled with the screen resolution.
 */
public class WorkflowSplitPane {

    private final MJPanel fComponent;

    private final Component fTop;
    private final Component fBottom;
    private final Component fGripper;

    private final int fDefaultBottomSize;
    private final boolean fVertical;

    private boolean fBottomVisible = true;

    /**
     * Drag start and latest pointer coordinate along the drag axis, in pane coordinates. A start
     * of 0 means no drag is being applied.
     */
    private int fPendingSizeChangeStart;
    private int fPendingSizeChangeEnd;

    /**
     * Set by doLayout when a drag hit the bottom's minimum (Down) or maximum (Up) size. While
     * either is set, dragging is frozen until the direction reverses.
     */
    private boolean fOutOfRangeUp;
    private boolean fOutOfRangeDown;

    /**
     * Makes the next doLayout re-clamp the current bottom size to the new pane size, even with no
     * drag.
     */
    private boolean fAncestorResized;

    private static final int MIN_COMPONENT_SIZE = ResolutionUtils.scaleSize(100);
    private static final int DIVIDER_SIZE = ResolutionUtils.scaleSize(8);

    /**
     * Create a WorkflowSplitPane with the default bottom size.
     *
     * @param top the top/right sub-component
     * @param bottom the bottom/left sub-component
     */
    public WorkflowSplitPane(Component top, Component bottom) {
        this(top, bottom, ResolutionUtils.scaleSize(350));
    }

    /**
     * Create a horizontally divided WorkflowSplitPane.
     *
     * @param top the top/right sub-component
     * @param bottom the bottom/left sub-component
     * @param defaultBottomSize the initial size of the bottom sub-component
     */
    public WorkflowSplitPane(Component top, Component bottom, int defaultBottomSize) {
        this(top, bottom, defaultBottomSize, false);
    }

    /**
     * Create a WorkflowSplitPane.
     *
     * @param top the top/right sub-component
     * @param bottom the bottom/left sub-component
     * @param defaultBottomSize the initial size of the bottom sub-component
     * @param vertical true to place the sub-components side by side with a vertical divider,
     *                 false to stack them with a horizontal divider
     */
    public WorkflowSplitPane(Component top, Component bottom, int defaultBottomSize, boolean vertical) {
        fDefaultBottomSize = defaultBottomSize;
        fVertical = vertical;
        fComponent = new MJPanel() {
            @Override
            public void doLayout() {
                if (!fBottomVisible) {
                    fTop.setBounds(0, 0, getWidth(), getHeight());
                    fBottom.setBounds(0, 0, 0, 0);
                    fTop.revalidate();
                } else {
                    int myWidth = getWidth();
                    int myHeight = getHeight();

                    // The current bounds are the stored split position. A zero size means the
                    // bottom was never laid out or was hidden, so it gets the default size again.
                    int bottomSize = fVertical ? fBottom.getWidth() : fBottom.getHeight();

                    if (bottomSize == 0) {
                        if (fVertical) {
                            // Leave the top at least MIN_COMPONENT_SIZE plus the divider. For
                            // example, in a 400 px pane with a 350 px default this gives min(400 -
                            // 100 - 8, 350) = 292 (scale factor 1).
                            bottomSize = Math.min(myWidth - MIN_COMPONENT_SIZE - DIVIDER_SIZE, fDefaultBottomSize);
                        } else {
                            bottomSize = Math.min(myHeight - MIN_COMPONENT_SIZE - DIVIDER_SIZE, fDefaultBottomSize);
                        }
                    } else if (fPendingSizeChangeStart != 0 || fAncestorResized) {
                        // Horizontal: dragging down (end > start) shrinks the bottom. Vertical:
                        // the bottom is on the left, so dragging right grows it. For example,
                        // bottom 300, drag 200 to 230 horizontally gives 270.
                        int newSize = bottomSize - ((fVertical ? -1 : 1)  *
                                                    (fPendingSizeChangeEnd - fPendingSizeChangeStart));

                        int tempSize = newSize;
                        newSize = Math.max(newSize, MIN_COMPONENT_SIZE);
                        if(tempSize != newSize) {
                            fOutOfRangeDown = true;
                        }

                        // The upper clamp is applied last, so in a pane too small for both
                        // minimums the bottom can end up below MIN_COMPONENT_SIZE.
                        bottomSize = Math.min(newSize, (fVertical ? getWidth() : getHeight()) - MIN_COMPONENT_SIZE - DIVIDER_SIZE);

                        // Only flag the upper limit if the lower clamp did not already fire.
                        if(!fOutOfRangeDown && tempSize != bottomSize) {
                            fOutOfRangeUp = true;
                        }

                        // Consume the delta so later layouts do not apply it again, and the next
                        // drag event measures from here.
                        fPendingSizeChangeStart = fPendingSizeChangeEnd;
                        fAncestorResized = false;
                    }

                    if(fVertical){
                        fBottom.setBounds(0, 0, bottomSize, myHeight);
                        fGripper.setBounds(bottomSize, 0, DIVIDER_SIZE, myHeight);
                        fTop.setBounds(bottomSize + DIVIDER_SIZE, 0, myWidth - bottomSize - DIVIDER_SIZE, myHeight);
                    } else{
                        fBottom.setBounds(0, myHeight - bottomSize, myWidth, bottomSize);
                        fGripper.setBounds(0, myHeight - bottomSize - DIVIDER_SIZE, myWidth, DIVIDER_SIZE);
                        fTop.setBounds(0, 0, myWidth, myHeight - bottomSize - DIVIDER_SIZE);
                    }
                }
            }
        };
        fComponent.addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
            @Override
            public void ancestorResized(HierarchyEvent e) {
                fAncestorResized = true;
            }
        });

        // Layout is done by the overridden doLayout.
        fComponent.setLayout(null); // the sub-components are positioned by doLayout

        fGripper = new MJPanel() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                final Graphics2D g2 = (Graphics2D) g;

                // Paint in the top/bottom backgrounds
                g2.setColor(fTop.getBackground());
                if (fVertical) {
                    // The right half takes the top's colour, matching the top being placed right
                    // of the divider.
                    g2.fillRect(getWidth() / 2, 0, getWidth() / 2, getHeight());
                } else {
                    g2.fillRect(0, 0, getWidth(),getHeight() / 2);
                }
                g2.setColor(fBottom.getBackground());
                if (fVertical) {
                    g2.fillRect(0, 0, getWidth() / 2, getHeight());
                } else {
                    g2.fillRect(0, getHeight() / 2, getWidth(), getHeight() / 2);
                }

                // Draw in the line
                g2.setColor(new Color(210, 210, 210));
                // Use a thicker line everywhere except on macOS.
                if (!PlatformInfo.isMacintosh()) {
                    g2.setStroke(new BasicStroke(1.5f));
                }
                if (fVertical) {
                    g2.draw(new Line2D.Double(getWidth() / 2, 0, getWidth() / 2, getHeight()));
                } else {
                    g2.draw(new Line2D.Double(0, fGripper.getHeight() / 2, fGripper.getWidth(), fGripper.getHeight() / 2));
                }
            }
        };

        if(fVertical){
            fGripper.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        } else {
            fGripper.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        }

         fGripper.addMouseListener(new MouseAdapter() {
             @Override
             public void mousePressed(MouseEvent e) {
                 // Reset error states
                 fOutOfRangeUp = false;
                 fOutOfRangeDown = false;

                 Point clickedPoint = e.getPoint();
                 Point convertedPoint = SwingUtilities.convertPoint((Component) e.getSource(), clickedPoint, fComponent);

                 // Only store the co-ordinate along the drag axis
                 if(!fVertical && convertedPoint.getY() > fTop.getHeight() - 4 &&
                    convertedPoint.getY() <= fBottom.getY() + 4){
                     fPendingSizeChangeStart = (int)convertedPoint.getY();
                     fPendingSizeChangeEnd = fPendingSizeChangeStart;
                 } else if(fVertical && convertedPoint.getX() > fBottom.getWidth() - 4 &&
                           convertedPoint.getX() <= fTop.getX() + 4) {
                     fPendingSizeChangeStart = (int)convertedPoint.getX();
                     fPendingSizeChangeEnd = fPendingSizeChangeStart;
                 } else {
                     fPendingSizeChangeStart = 0;
                 }
             }
        });

        fGripper.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point clickedPoint = e.getPoint();
                Point convertedPoint = SwingUtilities.convertPoint((Component) e.getSource(), clickedPoint, fComponent);

                // The pointer has crossed back over the bottom's edge after hitting a limit.
                // Restart the drag from here.
                if(((fOutOfRangeDown) && ((fVertical && convertedPoint.getX() > fBottom.getWidth())||
                                          (!fVertical && convertedPoint.getY() < fBottom.getY()))) ||
                   ((fOutOfRangeUp) && ((fVertical && (convertedPoint.getX() < fTop.getX()) ||
                                         (!fVertical && convertedPoint.getY() > fTop.getHeight()))))) {
                    // Reset the error states and pendingEndPoint if there has been a reversal in drag direction.
                    fOutOfRangeUp = false;
                    fOutOfRangeDown = false;
                    fPendingSizeChangeStart = fVertical ? (int)convertedPoint.getX() : (int)convertedPoint.getY();
                    fPendingSizeChangeEnd = fPendingSizeChangeStart;
                } else {
                     if (fOutOfRangeUp || fOutOfRangeDown) {
                         // Set pending point to prevent further dragging when out of range.
                         fPendingSizeChangeStart = 0;
                         fPendingSizeChangeEnd = 0;
                     } else {
                         if (fPendingSizeChangeStart != 0) {
                             fPendingSizeChangeEnd = fVertical ? (int)convertedPoint.getX() : (int)convertedPoint.getY();
                             // doLayout applies the new end point.
                             fComponent.revalidate();
                             fComponent.repaint();
                         }
                     }
                }
            }
        });

        fTop = top;
        fBottom = bottom;
        fComponent.add(fTop);
        fComponent.add(fBottom);
        fComponent.add(fGripper);
    }

    /**
     * Set whether the bottom component should be visible or not
     *
     * @param visible the new visibility flag
     */
    public void setBottomVisible(boolean visible) {
        // Hiding zeroes the bottom's bounds, so showing it again restores the default size rather
        // than the last dragged size.
        fBottomVisible = visible;
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * In the vertical case, resize the bottom component to its preferred width; otherwise move
     * the bottom component so that its preferred height fits at the bottom of the pane.
     */
    public void pack() {
        if(fVertical){
            // doLayout keeps this non-zero width as the bottom size, clamping it only if a drag or
            // ancestor resize is pending.
            fBottom.setBounds(fBottom.getX(), fBottom.getY(), (int)fBottom.getPreferredSize().getWidth(), fBottom.getHeight());
            fComponent.revalidate();
            fComponent.repaint();
        } else {
            fBottom.setBounds(fBottom.getX(), (int)(fComponent.getHeight() - fBottom.getPreferredSize().getHeight()),
                              fBottom.getWidth(), (int)fBottom.getPreferredSize().getHeight());
            fComponent.revalidate();
            fComponent.repaint();
        }

    }

    /**
     * Get the component which will display the two sub-components
     *
     * @return the component
     */
    public JComponent getComponent() {
        return fComponent;
    }
}
