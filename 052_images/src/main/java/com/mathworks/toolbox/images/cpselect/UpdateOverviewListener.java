package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ImagePanel;
import com.mathworks.toolbox.images.ImageScrollPane;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * UpdateOverviewListener
 * 
 * Listens for changes in the detail view, and changes the overview view to match.
 * 
 * Basically a proxy for ChangeListener.
 */
public class UpdateOverviewListener implements ChangeListener {
    
    /**
     * Both panes are cast to ImageScrollPane, so they must be instances of it.
     */
    private CPScrollPane fDetailPane;
    private CPScrollPane fOverviewPane;
    
    /**
     * Constructor 
     * @param detailScrollPane 
     * @param overviewScrollPane 
     */
    UpdateOverviewListener(CPScrollPane detailScrollPane, 
            CPScrollPane overviewScrollPane) {
        
        setDetailPane(detailScrollPane);
        setOverviewPane(overviewScrollPane);
        
    }
    
    /**
     * stateChanged
     * 
     * From ChangeListener.  Called when the detail view reports a change.
     * @param e 
     */
    public void stateChanged(ChangeEvent e) {
        // Copies the detail pane's visible image rectangle into the overview and repaints it.
        updateOverview();
    }
    
    /**
     * updateOverview
     * 
     * Takes the image rect of the detail view and sets it as the detail rect
     * of the overview pane.
     */
    void updateOverview() {

        // Gather context pieces
        ImagePanel ip = ((ImageScrollPane)getDetailPane()).getImPanel();
        // The overview's panel receives the rectangle, and the detail pane only supplies it.
        CPPanel cpp = getOverviewPane().getCPPanel();
        
        // set the overview's rect to match the detail's view area
        cpp.setDetailImageRect(ip.getImageRect());
        
            // repaint the overview
            if (cpp!=null) cpp.repaint();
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
     * enable/disable listeners
     */
    
    void enable() {
        ((ImageScrollPane)getDetailPane()).addOverviewChangeListener(this);
    }
    
    /**
     * Undoes enable(), which registers this listener on the detail pane, not the overview.
     */
    void disable() {
        ((ImageScrollPane)getDetailPane()).removeOverviewChangeListener();
    }
   
}
