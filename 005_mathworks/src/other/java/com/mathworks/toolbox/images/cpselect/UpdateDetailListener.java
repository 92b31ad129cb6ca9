/*
 * Keeps the detail view centred on the rectangle marked on the overview image. Two triggers can be
 * switched on and off separately: overview change events registered with the overview pane, and
 * mouse drags on the overview panel. Drags count only when the press that started them landed
 * inside the rectangle. Both paths read the rectangle's centre from the overview panel and pass it
 * to the detail pane's updateView, with this listener as the second argument.
 */
package com.mathworks.toolbox.images.cpselect;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpdateDetailListener extends MouseMotionAdapter implements
        ChangeListener
{
    private CPScrollPane    fDetailPane;
    private CPScrollPane    fOverviewPane;
    
    UpdateDetailListener(CPScrollPane detailPane, CPScrollPane overviewPane)
    {
        setDetailPane(detailPane);
        setOverviewPane(overviewPane);
    }

    /*-----------------------------------------------------------
     * ChangeEvent callback
     *----------------------------------------------------------*/
    public void stateChanged(ChangeEvent e)
    {
        updateDetail();
    }

    /**
     * For example, a rectangle at (10, 20) that is 40 wide and 30 high gives a centre of (30, 35)
     * for the detail view.
     */
    private void updateDetail()
    {
        // Get the center of the rect on the overview image
        CPPanel overviewPanel = getOverviewPane().getCPPanel();
        Rectangle2D detailRect = overviewPanel.getDetailImageRect();
        Point2D.Double detailCenter = new Point2D.Double(detailRect.getCenterX(), detailRect.getCenterY());
        // Update the detail view
        getDetailPane().updateView(detailCenter, this);
    }
    
    private void setDetailPane(CPScrollPane detailPane)
    {
        fDetailPane = detailPane;
    }

    private CPScrollPane getDetailPane()
    {
        return fDetailPane;
    }
    
    private void setOverviewPane(CPScrollPane overviewPane)
    {
        fOverviewPane = overviewPane;
    }

    private CPScrollPane getOverviewPane()
    {
        return fOverviewPane;
    }

    /**
     * Registers on the overview's CPPanel, the component the rectangle is dragged on, not on the
     * scroll pane.
     */
    void enableMouseMotionListener()
    {
        getOverviewPane().getCPPanel().addMouseMotionListener(this);
    }

    void disableMouseMotionListener()
    {
        // AWT ignores removing a listener that is not registered, so calling this twice is
        // harmless.
        getOverviewPane().getCPPanel().removeMouseMotionListener(this);
    }

    void enableOverviewChangeListener()
    {
        getOverviewPane().addOverviewChangeListener(this);
    }

    void disableOverviewChangeListener()
    {
        getOverviewPane().removeOverviewChangeListener();
    }

    /*-----------------------------------------------------------
     * Drag callback
     *----------------------------------------------------------*/
    public void mouseDragged(MouseEvent me)
    {

        // Drags that begin outside the rectangle are ignored, so other drags on the overview leave
        // the detail view where it is.
        if (isInitialPressInsideRect())
            updateDetail();
    }

    /*----------------------------------------------------------------------------------
     * Get flag indicating whether the initial press 
     * came in on the detail image rect on the overview image
     * --------------------------------------------------------------------------------*/
    private boolean isInitialPressInsideRect()
    {
        // The press state is kept by the overview panel's rectangle mouse listener, which received
        // the press that started this drag.
        return getOverviewPane().getCPPanel()
                .getOverviewRectMouseListener().isInitialPressInsideContextRect();
    }

}
