package com.mathworks.toolbox.comm;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ResourceBundle;
import javax.swing.Timer;

/**
 * The action of the "Open session" menu item: reads a session file that SaveAction wrote, puts its
 * data sets and estimators back into the frame and hands the plot data to the engine.
 */
class OpenAction extends MJAbstractAction implements CompletionObserver {
    private static final int DELAY = 1000;
    private ResourceBundle resources;
    private BERFrame frame;
    private final MJFileChooser fileChooser = new MJFileChooser(MatlabPath.getCWD());
    private String path;
    // Animates the status bar while the engine restores the plots.
    private final Timer timer;

    OpenAction(BERTool tool, BERFrame frame, ResourceBundle resources,
            FileExtensionFilter extfilter) {
        this.frame = frame;
        this.resources = resources;
        fileChooser.setFileFilter(extfilter);
        fileChooser.setDialogTitle(resources.getString("chooseBERFileToOpen"));
        timer = new Timer(DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OpenAction.this.frame.getStatusBar().setText(
                        OpenAction.this.frame.getStatusBar().getText() + " .");
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        if (frame.getIsSimulating() || frame.getIsOpening()
                || fileChooser.showOpenDialog(frame) != MJFileChooser.APPROVE_OPTION) {
            return;
        }
        path = fileChooser.getSelectedFile().getPath();
        SessionBean bean;
        try {
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(path)));
            try {
                bean = (SessionBean) decoder.readObject();
            } finally {
                decoder.close();
            }
        } catch (IOException | RuntimeException ex) {
            failedToOpen();
            return;
        }
        frame.reset();
        frame.setIsOpening(true);
        frame.getStatusBar().setText(resources.getString("opening"));
        timer.start();

        frame.setParamsList(bean.getParamsList());
        frame.getDataViewer().setConfLevelEditabilities(bean.getConfLevelEditabilities());
        frame.getDataViewer().setFitEditabilities(bean.getFitEditabilities());
        frame.getDataViewer().setExportFlags(bean.getExportFlags());
        frame.getDataViewer().setData(bean.getDataView());
        if (bean.getSimulation() != null) {
            bean.getSimulation().setFrame(frame);
            BERTool.setSimulation(bean.getSimulation());
        }
        if (bean.getSemiAnalytic() != null) {
            frame.setSemiAnalytic(bean.getSemiAnalytic());
        }
        if (bean.getTheoretical() != null) {
            frame.setTheoretical(bean.getTheoretical());
        }
        Util.getMatlab().fevalConsoleOutput("bertool",
                new Object[] {"open", bean.getParamsEvaled(), bean.getData(),
                        bean.getColors(), bean.getMarks(), bean.getYAxis()},
                0, this);
    }

    /** The engine has redrawn the session's plots. */
    public void completed(int status, Object result) {
        stopTimer();
        frame.setIsOpening(false);
        frame.getStatusBar().setText(" ");
        if (Matlab.getExecutionStatus(status) == 0) {
            frame.setSessionSaved(true);
            frame.enableExportDelete(!frame.getParamsList().isEmpty());
        } else {
            failedToOpen();
        }
    }

    private void failedToOpen() {
        BERFrame.setClosable(false);
        MJOptionPane.showMessageDialog(frame,
                resources.getString("error.failedToOpen") + path,
                Util.getResources().getString("error"),
                MJOptionPane.ERROR_MESSAGE);
        BERFrame.setClosable(true);
    }

    // To dispose the file chooser.
    void cancel() {
        fileChooser.cancelSelection();
    }

    void stopTimer() {
        timer.stop();
    }
}
