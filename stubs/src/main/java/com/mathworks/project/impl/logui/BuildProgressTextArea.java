package com.mathworks.project.impl.logui;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;

/* Stand-in for the host's deployment project framework (BuildProgressTextArea): the output and error lines of a
 * process, as they come. */
public class BuildProgressTextArea extends MJTextArea {
    private final StringBuffer fText = new StringBuffer();

    public BuildProgressTextArea() {
        setEditable(false);
    }

    public void setProcess(DeploymentProcess process) {
        process.addMonitor(new DeploymentProcessMonitor() {
            public void commandStarted(String command) { }
            public void commandOutput(String output) { addLine(output); }
            public void commandError(String error) { addLine(error); }
            public void subProcessStarted(SubProcessType type) { }
            public void finished() { }
            public void failed() { }
            public void canceled() { }
        });
    }

    private void addLine(String line) {
        fText.append(line).append('\n');
        javax.swing.SwingUtilities.invokeLater(() -> setText(fText.toString()));
    }

    /** All lines so far. */
    public String getPlainText() {
        return fText.toString();
    }
}
