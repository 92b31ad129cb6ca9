package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.toolbox.matlab.guide.lowidgets.LOTabLayer;
import com.mathworks.toolbox.matlab.guide.lowidgets.SubpanelEvent;
import com.mathworks.toolbox.matlab.guide.lowidgets.SubpanelListener;
import com.mathworks.toolbox.matlab.guide.lowidgets.SubpanelOwner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.Vector;

/**
 *
 * This class wraps a tab panel component in the GUIDE interface. It
 * keeps one layer per tab, and when adding controls, this class will
 * add those controls to the appropriate LOTabLayer of the tab panel.
 */
public class LOTabWrapper extends LOControlWrapper implements SubpanelListener {

    /**
     * One layer Vector per tab, at the same index as that tab's subpanel.
     */
    private Vector fTabLayers;

    /**
     * control must implement SubpanelOwner or the cast throws ClassCastException. The listener is
     * added last, after every tab has a layer.
     */
    LOTabWrapper(Component control, boolean enclosable, int controlType) {
        super(control, enclosable, controlType);
        SubpanelOwner tabPanel = (SubpanelOwner)control;
        int numTabs = tabPanel.getSubpanelCount();
        fTabLayers = new Vector(numTabs);
        for(int i=0; i<numTabs; i++) {
            fTabLayers.addElement(new Vector(1));
        }
        setCurLayer(0);
        tabPanel.addSubpanelListener(this);
    }

    public Vector getTabLayers() {
        return fTabLayers;
    }

    /**
     * Resizes fTabLayers to the panel's current subpanel count. Trailing layers are dropped
     * together with the wrappers in them, and new tabs get empty layers. -1 stands for the panel's
     * selected subpanel.
     */
    public void    setCurLayer(int layerSelected) {
        // Make sure that the tabLayer vector is the right size
        SubpanelOwner tabPanel = (SubpanelOwner)getControl();
        if(layerSelected == -1)
            layerSelected = tabPanel.getSubpanelIndex();
        int newSize = tabPanel.getSubpanelCount();
        int oldSize = fTabLayers.size();
        if(newSize < oldSize) {
            for(int i=newSize; i<oldSize; i++) {
                // Always removes at newSize because later elements shift down; e.g. trimming 5
                // layers to 3 removes index 3 twice.
                fTabLayers.removeElementAt(newSize);
            }
        }
        else if(newSize > oldSize) {
            for(int i=oldSize; i<newSize; i++) {
                fTabLayers.addElement(new Vector(1));
            }
        }
    }

    public void addWrapper(LOControlWrapper newWrapper, int zIndex, boolean canCollide) {
        fWrapperOwner.addWrapper(newWrapper, zIndex, canCollide);

        Component newControl = newWrapper.getControl();
        if(newControl != null) {
            // Find which tab this layer is on
            Vector layer = fWrapperOwner.getLayer(newWrapper);
            int tabIndex = fTabLayers.indexOf(layer);

            // Add the control in the proper place in the tab panel
            LOTabLayer tab = ((SubpanelOwner)getControl()).getSubpanel(tabIndex);
            // zIndex counts from the bottom of the layer, while AWT paints index 0 on top, so the
            // position is flipped. With 3 components and zIndex 1, the control goes in at index 2.
            tab.add(newControl, tab.getComponentCount() - zIndex);
        }
    }

    public void removeWrapper(LOControlWrapper oldControl, boolean canCollide) {
        fWrapperOwner.removeWrapper(oldControl, canCollide);
    }

    /**
     * Also subtracts the selected tab's offset and that of every container between the tab and the
     * tab panel, so the point ends up in the tab's own coordinates. A tab at (2,20) turns (50,80)
     * into (48,60).
     */
    public void translateFromBaseCoordinates(Point p) {
        super.translateFromBaseCoordinates(p);

        // The tab panel adds another level of possible lightweight components,
        // so look for them now!
        SubpanelOwner tabPanel = (SubpanelOwner)getControl();
        LOTabLayer tab = tabPanel.getSubpanel(tabPanel.getSubpanelIndex());
        Point tabOffset = tab.getLocation();
        p.translate(-tabOffset.x, -tabOffset.y);

        Container parent = tab.getParent();
        while(parent != null && parent != (Container)tabPanel) {
            Point parentLoc = parent.getLocation();
            p.translate(-parentLoc.x, -parentLoc.y);
            parent = parent.getParent();
        }
    }

    /** SubpanelListener implementation
     */
    public void subpanelIndexChanged(SubpanelEvent e) {
        // Called when the selected tab changes.
        setCurLayer( e.getSubpanelIndex() );
    }
}
