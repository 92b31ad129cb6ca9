/*
 * Base for modal dialogs with localized OK, Help and Cancel buttons and a shared error popup.
 * Cancel hides the dialog. Help evaluates the command named by fMfileGateway in MATLAB with a
 * 'help' argument. The OK button gets no listener here.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public abstract class TSModalDialog extends MJDialog {
    protected static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "TSModelDialog.";
    protected ResourceBundle resources = ResourceBundle.getBundle(resStr);
    protected MJButton fOKButton;
    protected MJButton fHelpButton;
    protected MJButton fCancelButton;

    protected String fMfileGateway;
    protected String fTitle;
    public    String fVar;
    public UDDObject fNode;

    

    /**
     * The dialog is modal to owner and placed relative to it. OK is created without a handler,
     * which is left to the subclass.
     */
    public TSModalDialog(JFrame owner) {
	super(owner, true);
	setLocationRelativeTo(owner);
        fOKButton = new MJButton(resources.getString(key + "Ok"));
        fHelpButton = new MJButton(resources.getString(key + "Help"));
        fHelpButton.addActionListener(new HelpButtonCallback());
     
        fCancelButton = new MJButton(resources.getString(key + "Cancel"));
        fCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		setVisible(false);
            }
        });
    }

    public void throwErrorDialog(final String err) {
        // Called from MATLAB-thread callbacks; the dialog is shown on the event dispatch thread.
        if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { throwErrorDialog(err); } });
            return;
        }
        // Drops everything up to and including the first newline, so "Error using x\nBad value"
        // shows as "Bad value". With no newline, indexOf returns -1 and the whole text is kept.
        String errormsg = err.substring(err.indexOf((int) '\n') + 1);

        MJOptionPane.showMessageDialog(this,
                                        errormsg,
                                       resources.getString(key + "TsTools"),
                                       MJOptionPane.ERROR_MESSAGE);
    }



    public class HelpButtonCallback implements ActionListener {
        public void actionPerformed(ActionEvent e) {
	    // Waits until MATLAB is idle, then evaluates fMfileGateway followed by ('','help'); a
	    // gateway named tsdlg gives tsdlg('','help');.
	    Matlab.whenMatlabIdle(
				  new Runnable() {
				      public void run() {
					  Object[] inputArr  = new Object[1];
					  inputArr[0] = fMfileGateway + "(''," + "'help');";
					  
					  try {
					      Matlab.mtFeval("eval",inputArr,0);    
					  }
					  catch(Exception err) {
					      
					      
					  }
				      }
				  }
				  );
        }
    }

}
