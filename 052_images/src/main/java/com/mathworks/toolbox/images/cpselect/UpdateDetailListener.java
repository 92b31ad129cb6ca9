package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImageScrollPane;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * UpdateDetailListener
 * Listen for overview/detail interactions, and changes the detail pane view when these
 * events occur.
 */
public class UpdateDetailListener extends MouseMotionAdapter
                                  implements ChangeListener {
                                            
    /**
     * Both panes are cast to ImageScrollPane below, so they must be instances of it.
     */
    private CPScrollPane fDetailPane;
    private CPScrollPane fOverviewPane;
    
    /**
     * Constructor 
     * @param detailScrollPane 
     * @param overviewScrollPane 
     */
    UpdateDetailListener(CPScrollPane detailScrollPane, 
            CPScrollPane overviewScrollPane) {
        
        setDetailPane(detailScrollPane);
        setOverviewPane(overviewScrollPane);
        
    }
    
    /**
     * stateChanged
     * 
     * From ChangeListener.  Called when the overview pane reports a change.
     * 
     * @param e 
     */
    public void stateChanged(ChangeEvent e) {
        // Recentres the detail view on the centre of the overview's detail rectangle, passing this
        // listener to updateView.
        updateDetail();
    }

    /**
     * updateDetail
     * 
     * Updates the detail pane view to match the location of the overview rect.
     */
    private void updateDetail() {
        
        // get overview rect
        RectangularShape r2d = getOverviewPane().getCPPanel().getDetailImageRect();
        
        //center of overview rect
        Point2D.Double p2d = 
                new Point2D.Double(r2d.getCenterX(), r2d.getCenterY());

        // set detail view to overview position
        ((ImageScrollPane)getDetailPane()).updateView(p2d,this);
    }
    
    /**
     * setDetailPane
     * 
     * Accessor
     * 
     * @param cpsp
     */
    private void setDetailPane(CPScrollPane cpsp) {
        fDetailPane = cpsp;
    }
    private CPScrollPane getDetailPane() {
        return fDetailPane;
    }
    
    /**
     * setOverviewPane
     * 
     * Accessor
     * 
     * @param cpsp
     */
    private void setOverviewPane(CPScrollPane cpsp) {
        fOverviewPane = cpsp;
    }
    private CPScrollPane getOverviewPane() {
        return fOverviewPane;
    }

    /**
     * Enable/Disable Listeners
     * 
     * Not all UpdateDetailListener methods are active at the same time, so
     * they can be enabled and disabled separately.
     */
    
    void enableMouseMotionListener() {
        // AWT keeps duplicate registrations, so enabling twice delivers every event twice and
        // needs two disables.
        getOverviewPane().getCPPanel().addMouseMotionListener(this);
    }
    
    void disableMouseMotionListener() {
        getOverviewPane().getCPPanel().removeMouseMotionListener(this);
    }
    
    void enableOverviewChangeListener() {
        ((ImageScrollPane)getOverviewPane()).addOverviewChangeListener(this);
    }
    
    void disableOverviewChangeListener() {
        ((ImageScrollPane)getOverviewPane()).removeOverviewChangeListener();
    }
    
    /**
     * Mouse Motion Listener callback.
     * 
     * @param e 
     */
    public void mouseDragged(MouseEvent e) {
        // A drag moves the detail view only if the press that began it landed inside the
        // rectangle.
        if (isInitialPressInsideRect()) {
            updateDetail();
        }
    }
    
    private boolean isInitialPressInsideRect() {
        
        return getOverviewPane().getCPPanel().getOverviewRectMouseListener().
                isInitialPressInsideContextRect();
        
    }
    
    
}
