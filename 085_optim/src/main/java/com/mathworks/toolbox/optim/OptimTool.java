package com.mathworks.toolbox.optim;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import javax.swing.JOptionPane;

// Main class for the optim tool
public class OptimTool {
	public Matlab MATLAB;
    // Singleton pattern
    static OptimTool optimTool = null;
    
    public static void createOptimTool(){
       if( optimTool == null ) {
           optimTool = new OptimTool();
       }
    }

    /**
     * Returns null until createOptimTool has run.
     */
    public static OptimTool getOptimTool(){
        return optimTool ;
    }
    
    public OptimTool() {
    	// Placeholder notice until the tool is available
    	MJOptionPane.showMessageDialog(null,
                "Future home of an optim tool",
                "Coming soon", JOptionPane.INFORMATION_MESSAGE);
    	// Runs before createOptimTool assigns the field, so the singleton still ends up set;
    	// calling new directly clears it.
    	optimTool = null;
    }  // ctor 
}
