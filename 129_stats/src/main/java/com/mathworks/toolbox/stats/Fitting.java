package com.mathworks.toolbox.stats;

import com.mathworks.jmi.bean.UDDObject;

import java.awt.BorderLayout;
import java.util.Hashtable;

/**
 * Opens the fitting windows: one for each new fit, and one for each existing fit, which its Close
 * hides and the next edit shows again.
 */
public class Fitting {

    private static Fitting sFitting = null;

    private Hashtable fEditFrames = new Hashtable();

    public static Fitting getFitting() {
        if (sFitting == null) sFitting = new Fitting();
        return sFitting;
    }

    public void showNewFit() {
        show(newFrame(null));
    }

    public void showCopyFit(UDDObject fit) {
        showEditFit(fit);
    }

    void showEditFit(UDDObject fit) {
        DFFrame frame = (DFFrame) fEditFrames.get(fit);
        if (frame == null) {
            frame = newFrame(fit);
            fEditFrames.put(fit, frame);
        }
        show(frame);
    }

    private DFFrame newFrame(UDDObject fit) {
        DFFrame frame = new DFFrame(DistributionFitting.getString(fit == null ? "title.newFit" : "title.editFit"));
        frame.setName("Fitting");
        frame.getContentPane().add(new FittingPanel(frame, fit), BorderLayout.CENTER);
        frame.pack();
        frame.center();
        return frame;
    }

    private void show(DFFrame frame) {
        frame.show();
        frame.toFront();
    }
}
