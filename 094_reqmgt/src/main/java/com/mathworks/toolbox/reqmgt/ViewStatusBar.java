package com.mathworks.toolbox.reqmgt;

import com.mathworks.mwt.MWStatusBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

/**
 * Description
 * Status bar in Requirements Browser.
 * It indicates the current view property of Requirements Browser: all nodes are visible, or only nodes related to requirements are visible.
 * ViewStatusBar requires a ReqProjectViewer since it listens to changes on the ReqProjectViewer property.
 * This is an implementation class, hence package visible.
 * */

class ViewStatusBar extends MWStatusBar implements PropertyChangeListener {
    private ResourceBundle _resources;
    private ReqProjectViewer _reqviewer;

    public ViewStatusBar(ReqProjectViewer reqviewer) {
        this.setBorderOn(true);
        _reqviewer = reqviewer;
        // The bundle is taken once from the viewer at construction.
        _resources = _reqviewer.getResourceBundle();
    }

    /**upon creation, view status is set to appropriate status 
     */
    public void addNotify() {
        // Runs after the base class adds the peer. The initial text comes from the current view,
        // since no "view" event may have fired yet.
        super.addNotify();
        setStatusMessage(_reqviewer.getView());
    }

    /**set the statuass based on a property change. fired when instance is
     * assigned
     * @param property change handler  
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Only "view" events are handled, and their new value must be a Boolean.
        if (e.getPropertyName().equals("view")) {
            setStatusMessage(((Boolean) e.getNewValue()).booleanValue());
        }
    }

    /**validate the message status for determining which message should be displayed
     * in the view status bar.
     * @param view by boolean flag  
     */
    private void setStatusMessage(boolean view) {
        // True selects the all-nodes text, and false selects the requirements-only text.
        if (view == true) {
            setStatusText(_resources.getString("viewAllNodesDefinition"));
        } else {
            setStatusText(_resources.getString("viewReqNodesDefinition"));
        }
    }
}
