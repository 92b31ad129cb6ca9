package com.mathworks.toolbox.comm;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

/**
 * This class is the action class for the "Save" menu item, invoked when
 * the user wants to save a session.
 *
 */

class SaveAction extends MJAbstractAction implements CompletionObserver {
    // Resource bundle.
    private static ResourceBundle resources;
    // (Main) BERTool frame.
    private BERFrame frame;
    // File chooser for choosing a path to save the session with.
    private final MJFileChooser fileChooser =
            new MJFileChooser(MatlabPath.getCWD());
    // Path of the session file to be saved.
    private String path;
    // Session bean to encode.
    private SessionBean sessionBean = new SessionBean();
    // Closes the (main) BERTool frame after saving only if this flag is set to true,
    // i.e., only if the user attempts to close the frame and choose to save unsaved
    // work.
    private boolean toClose;
    
    SaveAction(ResourceBundle resources,
            BERFrame frame,
            FileExtensionFilter extfilter) {
        
        // The field is static, so each construction replaces the bundle for all instances.
        SaveAction.resources = resources;
        this.frame = frame;
        fileChooser.setFileFilter(extfilter);
        fileChooser.setDialogTitle(
                SaveAction.resources.getString("chooseBERFileToSave"));
    }
    
    /** Actions to be executed when the menu item is selected. */
    public void actionPerformed(ActionEvent e) {
        // MATLAB is asked for the session data only when the user approves a file.
        if (fileChooser.showSaveDialog(frame) == MJFileChooser.APPROVE_OPTION) {
            // Closes the frame after saving.
            toClose = ((e != null) && (e.getSource() == frame)
            && (e.getActionCommand().equals("saveAndClose")));
            // Five outputs are requested. completed() receives them as result[0] to result[4].
            Util.getMatlab().fevalConsoleOutput(
                    "bertool",
                    new Object[] {"save"},
                    5,
                    this);
        }
    }
    
    /**
     * Encode the session with a session bean upon getting information needed
     * for the bean.
     *
     */
    public void completed(int status, Object result) {
        if (Matlab.getExecutionStatus(status) == 0) {
            // The file is read from the chooser when the result arrives, not when it was approved.
            File file = fileChooser.getSelectedFile();
            path = file.getPath();
            // Only the file name is checked for a dot. "run1" becomes "run1.ber", while "run.v2"
            // is kept as it is.
            if (file.getName().indexOf(".") < 0) {
                // Add the file extension.
                path += ".ber";
            }
            // Setting values for the session bean.
            sessionBean.setDataView(frame.getDataViewer().getData());
            sessionBean.setConfLevelEditabilities(frame.getDataViewer().getConfLevelEditabilities());
            sessionBean.setFitEditabilities(frame.getDataViewer().getFitEditabilities());
            sessionBean.setExportFlags(frame.getDataViewer().getExportFlags());
            sessionBean.setSimulation(frame.getSimulation());
            sessionBean.setSemiAnalytic(frame.getSemiAnalytic());
            sessionBean.setTheoretical(frame.getTheoretical());
            sessionBean.setParamsList(frame.getParamsList());
            sessionBean.setParamsEvaled((Object[]) ((Object[]) result)[0]);
            sessionBean.setData((Object[]) ((Object[]) result)[1]);
            sessionBean.setColors((Object[]) ((Object[]) result)[2]);
            sessionBean.setMarks((Object[]) ((Object[]) result)[3]);
            sessionBean.setYAxis((double[]) (((Object[]) result)[4]));
            
            try {
                // FileOutputStream throws FileNotFoundException if the path cannot be opened for
                // writing.
                XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(path)));
                // Key method for encoding.
                encoder.writeObject(sessionBean);
                // close() flushes the buffered stream. Without it the file may be incomplete.
                encoder.close();
                // The session is marked saved only after the write succeeds.
                frame.setSessionSaved(true);
                // Close the window if related to exit.
                if (toClose) {
                    frame.close();
                }
                // Restore the frame in case the user cancels exiting.
                frame.getSimulation().setFrame(frame);
            }
            catch (FileNotFoundException exception) {
                failedToSave();
            }
        } else {
            path = fileChooser.getSelectedFile().getPath();
            failedToSave();
        }
    }
    
    // Procedures for failure to save.
    private void failedToSave() {
        // The frame cannot close while the modal error is shown.
        BERFrame.setClosable(false);
        MJOptionPane.showMessageDialog(frame,
                resources.getString("error.failedToSave") + path,
                Util.getResources().getString("error"),
                MJOptionPane.ERROR_MESSAGE);
        BERFrame.setClosable(true);
    }
    
    // To dispose the file chooser.
    void cancel() {
        fileChooser.cancelSelection();
    }
}
