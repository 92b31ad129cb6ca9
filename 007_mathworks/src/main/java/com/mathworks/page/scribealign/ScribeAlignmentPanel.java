package com.mathworks.page.scribealign;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.matlab.guide.alignmenttool.AlignmentPanel;

import java.util.ResourceBundle;

/**
 * Alignment panel that performs the alignment of scribe objects through MATLAB.
 */
public class ScribeAlignmentPanel extends AlignmentPanel implements MatlabListener {

    protected Matlab fMatlab  = new Matlab();
    protected boolean fCloseAfterApply = false;
  
    public static java.util.ResourceBundle sResHandle = java.util.ResourceBundle.getBundle("com.mathworks.page.scribealign.resources.RES_scribealign");

    // Call Matlab aligning the affected handles using the passed alignment type.  
    public void doAlign(int iType, int iH, int iV, int iD) {
        
        // The order matters. scribealign receives [type, h, v, d] as one numeric vector.
        double[] alignData = new double[4];
        alignData[0] =  iType;
        alignData[1] =  iH;
        alignData[2] =  iV;
        alignData[3] =  iD;
        
        // Zero return values are requested. This listener gets matlabEvent when the feval
        // finishes.
        fMatlab.feval("scribealign", new Object[] { "doalign", alignData }, 0, this);
    }


     // Apply and keep the panel open after the feval.
    public void doApply() {
        fCloseAfterApply = false;
        super.doApply();
    }

     // Apply and close after the feval.
    public void doOk() {
        fCloseAfterApply = true;
        // Calls doApply, not a close. Closing waits for matlabEvent so the panel stays open if the
        // alignment fails.
        super.doApply();
    }




    // Called from Matlab when feval completes.
     /**
      * Action to perform in response to an Event being posted
      * @param e The Event object
      */
    public void matlabEvent(MatlabEvent e) {
        int  execStat = Matlab.getExecutionStatus(e.getStatus());
        // 0 means the feval succeeded
        if (execStat == 0) {
           if (fCloseAfterApply) {
            // Only reached after a successful feval started by doOk.
            doCancel();
           }   
         } else {
             // On failure the panel stays open, even after OK.
             MJOptionPane.showMessageDialog(this, sResHandle.getString("align.nogcf"));
         }   
    }



    /**
     * Allows the setting of the Matlab reference
     * <p>
     * @param  pMatlab  The Matlab reference
     */
    public void setMatlab(Matlab pMatlab) {
        // Later doAlign calls go through this reference.
        fMatlab = pMatlab;
    }

}
