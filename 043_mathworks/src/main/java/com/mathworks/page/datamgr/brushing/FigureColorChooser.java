/*
 * Offers a color picker panel whose chosen color is applied to a MATLAB object.
 * addTouitogglesplittool makes sure a new chooser with no target is built on the event dispatch
 * thread and handed, with the figure object, to a MATLAB callback. setMatlabColor sets the Color
 * and Enable properties on the MATLAB thread, then hides the parent on the EDT.
 */
package com.mathworks.page.datamgr.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.widgets.color.ColorPickerPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class FigureColorChooser extends ColorPickerPanel { 
    /**
     * the MATLAB object whose Color and Enable properties are set
     */
    public Object fUddObject;
    public static void addTouitogglesplittool(final Object figUDDObject){
        if (SwingUtilities.isEventDispatchThread()){
            utAddTouitogglesplittool(figUDDObject);
        }
        else{
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utAddTouitogglesplittool(figUDDObject);
                }});            
        }
        
    }

    protected static void utAddTouitogglesplittool(final Object figUDDObject){
        // The panel starts with a null target; only the figure object and the panel go to the
        // callback.
        FigureColorChooser newPanel=new FigureColorChooser(null);

        Matlab feval = new Matlab();
        Object[] feval2 = new Object[3];
        feval2[0] = figUDDObject;
        feval2[1] = null;
        feval2[2] = newPanel;
        // Zero outputs are requested and no listener is given, so no result is handled here.
        feval.feval("datamanager.brushHGCallback",feval2,0,(MatlabListener) null);

    }
    

    
    public void packPopup(final JPopupMenu popup){
    	// Deferred even when already on the EDT, so the preferred size is read on a later event
    	// turn.
    	SwingUtilities.invokeLater(new Runnable(){
			public void run(){
		        Dimension d=getPreferredSize();
		        // Pads 3 pixels each way: a 200x150 panel gives a 203x153 popup.
		        d.width+=3;
		        d.height+=3;
		        popup.setPreferredSize(d);
		        popup.pack();	
			}
    	});
    }

    /**
     * @param uddObject the MATLAB object whose color is controlled by this chooser
     */
    public FigureColorChooser(Object uddObject) {
        super();
        fUddObject=uddObject;
    }

    /**
     * Sets the Color of the MATLAB object to the chosen color and enables it.
     * @param newColor the chosen color; null is ignored
     */
    protected void setMatlabColor(final Color newColor) {
        if (newColor==null)
            return;
        MatlabWorker worker = new MatlabWorker(){
            public Object runOnMatlabThread() throws Exception{
                // Each 0–255 component is scaled to 0–1, so (255,128,0) becomes about (1.0, 0.502,
                // 0.0).
                Matlab.mtFeval("set",new Object[]{fUddObject,"Color",new float[]{(float)newColor.getRed()/255,(float)newColor.getGreen()/255,(float)newColor.getBlue()/255}},  0);
                Matlab.mtFeval("set",new Object[]{fUddObject,"Enable","on"},  0); 
                return null;}
            public void runOnAWTEventDispatchThread(Object data){
                getParent().setVisible(false);
            }
        };
        worker.start();
    }
}
