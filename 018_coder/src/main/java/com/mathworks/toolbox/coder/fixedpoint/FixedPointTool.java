/*
 * Keeps at most one fixed-point tool window, held in the static sInstance. show builds the frame
 * on its first call and brings it forward on later calls, which ignore their arguments. close, or
 * a closing or closed window event, disposes the panel and frame and clears sInstance, so the next
 * show builds a fresh window.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;

/**
 * Host window for fixed-point conversions.
 */
public final class FixedPointTool {
    private final JFrame fDialog;
    private final FixedPointToolPanel fPanel;
    
    /**
     * The current window, or null when none is open; show, close and CloseListener read and
     * replace it.
     */
    private static FixedPointTool sInstance;


    public static void show(final FixedPointDataAdapter dataAdapter, 
                            final ConversionModel model, 
                            final ConversionStatusManager statusManager, 
                            final File initialEntryPoint) {
        if (sInstance == null) {
            sInstance = new FixedPointTool(dataAdapter, model, statusManager, initialEntryPoint);
        }
        
        sInstance.fDialog.show();
    }

    public static FixedPointTool getInstance() {
        return sInstance;
    }
    
    public static void close() {
        if (sInstance != null) {
            sInstance.dispose();
            sInstance = null;
        }
    }
    
    public FixedPointToolPanel getPanel() {
    	return fPanel;
    }

    private FixedPointTool(final FixedPointDataAdapter dataAdapter, 
                           final ConversionModel model,
                           final ConversionStatusManager statusManager,
                           final File initialEntryPoint) {
        // Set before the panel is built, so getInstance already returns this object during
        // construction.
        sInstance = this;

        fDialog = new MJFrame(CoderResources.getString("f2f.dialog.main") + " - " + dataAdapter.getConfiguration().getFile().getName());
        fDialog.setName("dialog.fixedpoint");
        fDialog.setLayout(new BorderLayout(0, 0));
        
        final GlassPaneManager manager = new GlassPaneManager(fDialog.getRootPane());

        fPanel = new FixedPointToolPanel(fDialog, manager, dataAdapter, statusManager, model, initialEntryPoint, null);
        fPanel.activate();
        fDialog.getGlassPane().setVisible(true);
        fDialog.getGlassPane().repaint();
        fDialog.add(fPanel.getComponent(), BorderLayout.CENTER);
        
        // The size is capped to the screen: on a 1280 by 720 screen the frame becomes 980 by 720,
        // which also becomes its minimum size.
        fDialog.setSize((int)Math.min(WindowUtils.getScreenBounds().getWidth(),  980.0),
            (int)Math.min(WindowUtils.getScreenBounds().getHeight(),  770.0));
        fDialog.setMinimumSize(fDialog.getSize());
        WindowUtils.centerWindowOnScreen(fDialog);
        fDialog.setVisible(true);
        fDialog.addWindowListener(new CloseListener());
    }

    private void dispose() {
        fPanel.dispose();
        fDialog.dispose();
    }
    
    static {
        // Calls initJIDE once, when the class is loaded and before any frame is built.
        MJUtilities.initJIDE();
    }

    /**
     * windowClosed reuses windowClosing; since the first call clears sInstance, a second event
     * does not dispose again.
     */
    private static class CloseListener extends WindowAdapter {
        public void windowClosing(final WindowEvent event) {
            if (sInstance != null) {
                sInstance.dispose();
            }
            
            sInstance = null;
        }
        
        public void windowClosed(final WindowEvent event) {
            windowClosing(event);
        }
    }
}
