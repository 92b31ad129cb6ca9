/*
 * Shows a non-modal warning dialog after a current-folder or path change notification, and an
 * error box for an invalid path entry. showChangeNotificationDialog builds the dialog, then runs
 * its placement and display on the event dispatch thread. A shared volatile flag records whether
 * the dialog is open: it is set right after display is run or scheduled, and cleared by the
 * dialog's windowClosed handler. The Help button asks a caller-supplied Callable for a help map
 * name and opens a context-sensitive topic.
 */
package com.mathworks.path_api;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PathUtils {
    private static ResourceBundle sRes=ResourceBundle.getBundle("com.mathworks.path_api.resources.RES_path_api");
    public static final int CD_CHANGE=1;
    public static final int PATH_CHANGE=2;
    /**
     * Volatile because it is cleared on the event dispatch thread but may be set or read from
     * other threads.
     */
    private static volatile boolean sChangeNotificationDialogShowing=false;

    private PathUtils() {
    }

    /**
     * Return whether a warning from change notification was thrown
     * @param obj The error object from change notification
     */
    public static boolean changeNotificationWarningThrown(Object obj){
        boolean flag=false;
        // Non-String input, including null, yields false; a String such as "x changeNotification
        // y" yields true.
        if(obj instanceof String){
            String error=(String)obj;
            if(error!=null && error.contains("changeNotification")==true){
                flag=true;
            }
        }
        return flag;
    }

    /**
     * Show a warning dialog about a current directory or path change.
     * When the dialog is closed, sChangeNotificationDialogShowing is set to false
     */
    public static void showChangeNotificationDialog(Frame desktopFrame, int reason, java.util.concurrent.Callable<String> mapFileNameProvider){//could be path change or dir change
        // Any other reason value, for example 3, is rejected before any Swing component is built.
        if(reason!=CD_CHANGE && reason!=PATH_CHANGE){
            throw new IllegalArgumentException("reason must be one of CD_CHANGE or PATH_CHANGE");
        }
        ChangeNotificationDialog cnd=new ChangeNotificationDialog(desktopFrame,reason,mapFileNameProvider);
        // Swing must be shown on the event dispatch thread; when already on it, the dialog is
        // placed and shown before this method returns.
        if(SwingUtilities.isEventDispatchThread()){
            cnd.run();
         }else{
            SwingUtilities.invokeLater(cnd);
         }
        // In the invokeLater case this runs before the dialog is visible, so the flag already
        // reads true while the dialog is still pending.
        sChangeNotificationDialogShowing=true;
    }

    /**
     * Query whether the change notification dialog is showing
     */
    public static boolean isChangeNotificationDialogShowing(){
        return sChangeNotificationDialogShowing;
    }

    /**
     * Private dialog class to show the change notification warning
     */
    private static class ChangeNotificationDialog extends MJDialog implements Runnable{
        private MJButton fOKButton;
        private Frame fFrame;

        ChangeNotificationDialog(Frame desktopFrame, int reason, java.util.concurrent.Callable<String> mapFileNameProvider){
            // The final false makes the dialog non-modal; any reason other than CD_CHANGE gets the
            // path title.
            super(desktopFrame,sRes.getString(reason==CD_CHANGE? "cnd.title.cd": "cnd.title.path"),false);
            fFrame=desktopFrame;
            ActionListener listener;
            Container content;
            MJButton cancelButton;
            MJPanel buttonPanel;
            MJLabel message;
            String text;
            
            // One listener object handles both button actions and window events, so the cast is
            // valid because MyActionListener extends WindowAdapter.
            listener=new MyActionListener(mapFileNameProvider);
            addWindowListener((WindowAdapter)listener);
            content=getContentPane();
            content.setLayout(new BorderLayout(5, 5));

            cancelButton=new MJButton(sRes.getString("cnd.help"));
            // actionPerformed dispatches on these command strings, so they must match exactly.
            cancelButton.setActionCommand("Help");
            cancelButton.setName("Help");
            cancelButton.addActionListener(listener);

            fOKButton=new MJButton(sRes.getString("cnd.OK"));
            fOKButton.setActionCommand("OK");
            fOKButton.setName("OK");
            fOKButton.addActionListener(listener);
            buttonPanel=new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            // On Mac the OK button sits rightmost; elsewhere OK comes before Help.
            if(PlatformInfo.isMacintosh()){
                buttonPanel.add(cancelButton);
                buttonPanel.add(fOKButton);
            }else{//other platforms
                buttonPanel.add(fOKButton);
                buttonPanel.add(cancelButton);
            }
            setName("ShowChangeNotificationDialog");
            content.add(buttonPanel,BorderLayout.SOUTH);
            // Wrapping in html lets the label render the two concatenated resource strings as
            // formatted text.
            text="<html>"+sRes.getString(reason==CD_CHANGE? "cnd.message.cd": "cnd.message.path")+sRes.getString("cnd.message.reason")+"</html>";
            message=new MJLabel(text,DialogIcon.WARNING_32x32.getIcon(),SwingConstants.LEFT);
            message.setIconTextGap(10);
            message.setHorizontalTextPosition(SwingConstants.RIGHT);
            message.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
            content.add(message,BorderLayout.CENTER);
            // pack sets the preferred size that run() reads through getSize to center the dialog,
            // so run must follow construction.
            pack();
        }

        void fixFocus(){
            fOKButton.requestFocus();
        }

        /**
         * Private class to handle help, OK, and window closing events
         */          
        private class MyActionListener extends WindowAdapter implements ActionListener{
            private final Callable<String> mapFileNameProvider;

            MyActionListener(Callable<String> mapFileNameProvider){
                super();
                this.mapFileNameProvider=mapFileNameProvider;
            }

            public void actionPerformed(ActionEvent e){
                if(e.getActionCommand().equals("Help")){
                    try {
                        // Any exception, from the provider or the help display, is printed and the
                        // dialog stays open.
                        String helpID=mapFileNameProvider.call();
                        MLHelpServices.cshDisplayTopic(ChangeNotificationDialog.this,helpID,"desktop_current_dir_warning");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else if(e.getActionCommand().equals("OK")){
                    // dispose leads to windowClosed, which clears the showing flag.
                    dispose();
                }
            }

            public void windowClosing(WindowEvent e){
                dispose();
            }

            /**
             * Reached after dispose from both OK and the window close control, so the flag is
             * cleared either way.
             */
            public void windowClosed(WindowEvent e) {
                sChangeNotificationDialogShowing=false;
            }
        }

        public void run() {
            Rectangle frameBounds;

            // With no parent frame, the whole screen is used as the reference rectangle.
            if(fFrame==null){
                Dimension oScreenSize=Toolkit.getDefaultToolkit().getScreenSize();
                frameBounds=new Rectangle(0,0,(int)oScreenSize.getWidth(),(int)oScreenSize.getHeight());
            }else{
                frameBounds=fFrame.getBounds();
            }
            Dimension size=this.getSize();
            // Example: frame x=100, width 800, dialog width 300 gives x=100+400-150=350; with
            // y=50, height 600, dialog height 200 the next line gives y=50+200-100=150.
            frameBounds.x+=((int)frameBounds.getWidth())/2 - ((int)size.getWidth())/2;  //center the dialog horizontally
            frameBounds.y+=((int)frameBounds.getHeight())/3 - ((int)size.getHeight())/2;    //place the dialog a little above the vertical center
            setBounds(frameBounds.x,frameBounds.y,(int)size.getWidth(),(int)size.getHeight());
            setVisible(true);
            setResizable(false);
            // Moves keyboard focus to OK once the dialog is visible.
            fixFocus();
        }
    }
    
	/**
	 * Shows a modal error box whose message comes from the resource bundle and whose title is
	 * supplied by the caller.
	 */
	public static void showInvalidPathEntryDialog(Component parent, String title) {
		// show a dialog box indicating that there was an invalid directory or file entered by the user
		MJOptionPane.showMessageDialog(parent, sRes.getString("path.invalidentry.message"), title, JOptionPane.ERROR_MESSAGE); 
	}
  
}
