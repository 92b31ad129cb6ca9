/*
 * Creates the single tool window once, when the class is initialized, and offers static entry
 * points to show it, supply simulation defaults and forward simulation progress and stop requests.
 * All state lives in static fields, so every call works on the one frame and the current
 * simulation. Work that touches the frame from these entry points is handed to the Swing event
 * thread through invokeLater. setDefaultParams has to run before the simulation forwarding
 * methods, which otherwise find no simulation.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.desk.DTWindowHandler;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

/** Defines main BERTool class. Instantiates a BERFrame. Has default
 * params for starting the tool.
 *
 */

class BERTool {
    
    /**
     * Eager singleton: initializing the class runs the constructor, which builds the frame and the
     * two Runnables used by show and setDefaultParams.
     */
    private static final BERTool INSTANCE = new BERTool();
    private static BERFrame frame;
    private static Simulation simulation;
    private static boolean hasSimulink;
    private List paramsList;
    private static ShowFrame showFrame;
    private static SetSimulation setSimulation;
    private static Dimension frameSize;

    private BERTool() {
        ResourceBundle bundle = ResourceBundle.getBundle
            ("com.mathworks.toolbox.comm.resources.BERTool");
        
        paramsList = new Vector();
        frame = new BERFrame(this, bundle, paramsList);
        // The desktop handler's canClose allows closing only when closable is set and either the
        // session is saved or no export flag is false; otherwise it shows the veto message and
        // refuses.
        new DTWindowHandler(frame){
            public boolean canClose(){
                boolean b = (BERFrame.getClosable() &&
                        (BERTool.frame.getSessionSaved() ||
                        !(BERTool.frame.getDataViewer().getExportFlags().contains(Boolean.FALSE))));
                if (!b)
                    MJOptionPane.showMessageDialog(BERTool.frame, Util.getResources().getString("vetoClose"));
                return b;
            }
        };
        frame.pack();
 
        showFrame = new ShowFrame();
        setSimulation = new SetSimulation();
                
        /* Create semi analytic estimators */
        SemiAnalytic def = new SemiAnalytic(frame, Util.getDefaultParams().getStringArray("semiAnalytic"));
        frame.setSemiAnalytic(def);
        
        /* Create theoretical estimators */
        Theoretical theo = new Theoretical(frame, Util.getDefaultParams().getStringArray("theoretical"));
        frame.setTheoretical(theo);
        
        Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
        frameSize = frame.getSize();
        if (frameSize.height > scrnSize.height) 
            frameSize.height = scrnSize.height;
        if (frameSize.width > scrnSize.width) 
            frameSize.width = scrnSize.width;
        // Sizes are first capped at the screen size. The frame is then placed a quarter of the
        // spare width from the left and two thirds of the spare height from the top, so a
        // 1600x1000 screen and an 800x600 frame give (200, 266).
        frame.setLocation((scrnSize.width-frameSize.width)/4, (scrnSize.height-frameSize.height) * 2/3);
    }

    public static void show() {
        SwingUtilities.invokeLater(showFrame);
    }

   
    /**
     * Builds the simulation from the Simulink or MATLAB default set and stores it at once, but
     * installs it in the frame later, on the event thread.
     */
    public static void setDefaultParams(boolean has) {
        hasSimulink = has;
        simulation = (hasSimulink) ? 
            new Simulation(frame,(Object[])Util.getDefaultParams().getObject("simulinkSimulation")):
            new Simulation(frame,(Object[])Util.getDefaultParams().getObject("matlabSimulation"));
        SwingUtilities.invokeLater(setSimulation);
    }
   
    public static int getFrameRightEdge() {
        // Uses the size stored at construction, not the frame's current size.
        return frame.getLocation().x+frameSize.width;
    }
    
    public static void setSimulatingEbNo(String ebnoV, String SNR) {
        simulation.setSimulatingEbNo(ebnoV, SNR);
    }
    
    public static void stopped(String reason) {
        simulation.stopped(reason);
    }

    public static boolean getSimulationStop() {
        return simulation.getStopRequested();
    }

    public static void selectDataSetOf(double[] a) {
        // Only the first element of the array is used.
        frame.selectDataSetOf(new Double(a[0]));
    }

    static boolean getHasSimulink() {
        return hasSimulink;
    }

    /**
     * Keeps the static reference and the frame in step; BERFrame.reset calls this.
     */
    static void setSimulation(Simulation s) {
        simulation = s;
        frame.setSimulation(simulation);
    }

    private static class ShowFrame implements Runnable {
        public void run() {
            // isClosing is cleared after showing, so a frame reopened after close() counts as live
            // again.
            frame.show();
            frame.setIsClosing(false);
        }
    }

    private static class SetSimulation implements Runnable {
        public void run() {
            frame.setSimulation(simulation);
        }
    }

}
