package com.mathworks.toolbox.images;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class listens to a detail image pane and when it is updated,
 * causes the overview pane which it is attached to to update.
 * It also listens to the overview pane and causes the detail
 * image to move to match the overview pane when the overview pane
 * is moved.
 */
public class OverviewPanelListener extends MouseMotionAdapter implements ChangeListener {
    private ImageScrollPane fDetailPane;
    private OverviewPanel fOverviewPanel;
    
    /**
     * Construct a listener linking a detail pane and an overview panel.
     *
     * @param detailPane detail image pane.
     * @param overviewPanel overview panel.
     */
    OverviewPanelListener(ImageScrollPane detailPane, OverviewPanel overviewPanel) {
        super();
        setDetailPane(detailPane);
        setOverviewPanel(overviewPanel);
    }
    
    /**
     * If user has dragged the detail image, update overview pane.
     * If user has dragged the detail rectangle in the overview pane,
     * update the detail pane.
     */
    public void stateChanged(ChangeEvent e) {
        // The event source gives the direction. An ImageScrollPane source means the detail view
        // moved, so the overview follows. Any other source means the overview rectangle moved, so
        // the detail view follows.
        try {
            // The cast is used only as a type test; a ClassCastException selects the other branch.
            ImageScrollPane pane = (ImageScrollPane)e.getSource();
            updateOverview();
        }
        catch (ClassCastException ex) {
            updateDetail();
        }
    }

    void updateOverview() {
        ImagePanel imPanel = getDetailPane().getImPanel();
        getOverviewPanel().setDetailImageRect(imPanel.getImageRect());
        if(getOverviewPanel() != null)
            getOverviewPanel().repaint();
    }
    
    private void updateDetail() {
        RectangularShape curdetailrect = getOverviewPanel().getDetailImageRect();
        // updateView receives the centre of the overview rectangle, in image coordinates.
        Point2D newtopleft = new Point2D.Double(curdetailrect.getCenterX(),
                                                curdetailrect.getCenterY());
        getDetailPane().updateView(newtopleft, this);
    }
    
    private void setDetailPane(ImageScrollPane pane) { fDetailPane = pane; }
    private ImageScrollPane getDetailPane() { return fDetailPane; }
    private void setOverviewPanel(OverviewPanel panel) { fOverviewPanel = panel; }
    private OverviewPanel getOverviewPanel() { return fOverviewPanel; }

    // enable the overview rect to move the detail image
    // and the detail image to change the overview rect
    void enable() {
        getDetailPane().addOverviewChangeListener(this);
        getOverviewPanel().addMouseMotionListener(this);
    }

    // disable the overview rect from moving the detail image
    void disable() {
        // The removal call takes no argument, unlike the add call in enable.
        getDetailPane().removeOverviewChangeListener();
        getOverviewPanel().removeMouseMotionListener(this);
    }
    
    public void mouseDragged(MouseEvent evt) {
        // Drags that began outside the detail rectangle do not move the detail view.
        if (isInitialPressInsideRect())
            updateDetail();
    }

    private boolean isInitialPressInsideRect() {
        return getOverviewPanel().getOverviewRectMouseListener().isInitialPressInsideContextRect();
    }
}
