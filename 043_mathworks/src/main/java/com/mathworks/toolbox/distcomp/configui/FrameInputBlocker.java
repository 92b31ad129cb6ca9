package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.util.HashSet;

/**
 * Utility class to block user input for a MJFrame.
 * It need not to be thread safe, the caller should ensure it is only called on EDT.
 * 
 */
public class FrameInputBlocker {
    private final MJFrame fFrame;
    /**
     * The glass pane stays visible while at least one requester holds it. As a set, repeated show
     * requests from one component count once.
     */
    private final HashSet<Component> fRequesters = new HashSet<Component>();
    
    public FrameInputBlocker(MJFrame frame) {
        fFrame = frame;
    }

    public Component getGlassPane() {
        return fFrame.getGlassPane();
    }

    public MJFrame getFrame() {
        return fFrame;
    }

    /**
     * Must be called on the EDT. A hide request from a component that never asked to show still
     * hides the pane when no requesters remain.
     */
    public void requestGlassPaneVisible(Component requester, boolean visible) {
        if (visible) {
            fRequesters.add(requester);
            this.getGlassPane().setVisible(true);
        } else {
            fRequesters.remove(requester);
            if (fRequesters.size() == 0) {
                this.getGlassPane().setVisible(false);
            }
        }
    }    
}
