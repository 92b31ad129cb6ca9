/*
 * Forwards toolbar combo-box selections to MATLAB. The constructor fixes which box the listener
 * serves. Each action reads the selected string and asynchronously calls vr.callbacks with a
 * command name, the native canvas pointer and the selection. Events for an unknown type are
 * ignored.
 */
package com.mathworks.toolbox.sl3d.vrcanvas;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mwswing.MJComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UIToolBarComboBoxListener implements ActionListener {

    private VRGLCanvas canvas;
    private static MatlabMCR sMatlab = new MatlabMCR();

    private listenerType realType;

    private static enum listenerType {
        VIEWPOINT_LIST,
        NAVIGATION_METHOD_SELECTION,
        UNKNOWN
    }

    /**
     * Type 0 is the viewpoint list and 1 is navigation-method selection. Any other value gives
     * UNKNOWN, so a listener built with 2 does nothing.
     */
    public UIToolBarComboBoxListener(VRGLCanvas canvas, int type) {
        this.canvas = canvas;
        switch(type) {
            case 0:
                realType = listenerType.VIEWPOINT_LIST;
                break;
            case 1:
                realType = listenerType.NAVIGATION_METHOD_SELECTION;
                break;
            default:
                realType = listenerType.UNKNOWN;
        }
    }

    public void actionPerformed(ActionEvent ae) {

        // The event source must be an MJComboBox whose items are Strings; otherwise these casts
        // throw ClassCastException.
        final MJComboBox eventSource = (MJComboBox) ae.getSource();
        String selection = (String) eventSource.getSelectedItem();

        switch (realType) {
            case VIEWPOINT_LIST:
                canvas.callMatlabAsynchronously("vr.callbacks",
                        (new Object[] { new String("JavaCallback"),
                                new String("gotoViewpoint"),
                                canvas.getPointerToNativeCanvas(),
                                selection }));
                break;
            case NAVIGATION_METHOD_SELECTION:
                // The selection is lowercased before it is sent as the navigation mode, so an item
                // shown as "Walk" arrives as "walk".
                canvas.callMatlabAsynchronously("vr.callbacks",
                        (new Object[] { new String("JavaCallback"),
                                new String("NavMode"),
                                canvas.getPointerToNativeCanvas(),
                                selection.toLowerCase() }));
        }

    }
}
