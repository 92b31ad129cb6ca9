package com.mathworks.deployment.desktop;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.desktop.ProjectClient;
import com.mathworks.project.impl.logui.BufferedLogSource;
import com.mathworks.project.impl.logui.LogDisplay;
import com.mathworks.project.impl.logui.LogFileDisplay;
import com.mathworks.project.impl.logui.LogMessage;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/* Stand-in for the host's deployment framework (not in any part): the window of a packaging run. It shows the
 * subclass's steps panel, a status line (at the run's end: finished with the output folder, failed or canceled), the
 * run's log (as the subclass filters it) and a Close button; writes the log to the subclass's log file, and, where
 * the user keeps the box checked, opens the output folder once the run succeeds. */
public abstract class AbstractPackageDialog extends JDialog implements DeploymentProcessMonitor {
    private final ProjectClient fClient;
    private final DeploymentProcess fProcess;
    private final JLabel fStatus = new JLabel(" ");
    private final JTextArea fLog = new JTextArea(16, 72);
    private final JCheckBox fOpenOutput = new JCheckBox("Open output folder when the process completes");
    private final JButton fClose = new JButton(BuiltInResources.getString("button.close"));
    private LogFileDisplay fLogFile;

    protected AbstractPackageDialog(ProjectClient client, DeploymentProcess process) {
        super(client == null ? null : SwingUtilities.getWindowAncestor(client), "Package");
        fClient = client;
        fProcess = process;
        fLog.setEditable(false);
        fOpenOutput.setSelected(Prefs.getBooleanPref(getPreference(), false));
        fOpenOutput.addItemListener(e -> Prefs.setBooleanPref(getPreference(), fOpenOutput.isSelected()));
        MJPanel top = new MJPanel(new BorderLayout());
        top.add(createProcessPanel(), BorderLayout.CENTER);
        top.add(fStatus, BorderLayout.SOUTH);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(fLog), BorderLayout.CENTER);
        MJPanel bottom = new MJPanel(new BorderLayout());
        bottom.add(fOpenOutput, BorderLayout.CENTER);
        bottom.add(fClose, BorderLayout.EAST);
        fClose.addActionListener(e -> dispose());
        getContentPane().add(bottom, BorderLayout.SOUTH);
        pack();
        BufferedLogSource source = getLogSource();
        source.bind(new LogDisplay() {
            public void clear() {
                fLog.setText("");
            }

            public void flush() {
            }

            public String getText() {
                return fLog.getText();
            }

            public void setLive(boolean live) {
            }

            public void setText(String text) {
                fLog.setText(text);
            }

            public void write(final LogMessage message) {
                SwingUtilities.invokeLater(() -> fLog.append(message.getLine() + "\n"));
                if (fLogFile != null) {
                    fLogFile.write(message);
                }
            }
        });
        source.setProcess(process);
        process.addMonitor(this);
        Configuration configuration = process.getConfiguration();
        try {
            File location = getPackagingLogLocation(configuration);
            location.getParentFile().mkdirs();
            fLogFile = new LogFileDisplay(location);
        } catch (IOException | RuntimeException e) {
            if (!continueAfterPrepackageException()) {
                process.cancel();
            }
        }
    }

    protected AbstractPackageDialog(DeploymentProcess process) {
        this(null, process);
    }

    protected ProjectClient getClient() {
        return fClient;
    }

    protected void setStatusLabel(String text) {
        fStatus.setText(text);
    }

    protected abstract MJPanel createProcessPanel();

    protected abstract File getPackagingLogLocation(Configuration configuration);

    protected abstract BufferedLogSource getLogSource();

    /** The preference that keeps whether to open the output folder after a successful run. */
    protected abstract String getPreference();

    /** The log file cannot be written: whether to package all the same. */
    protected abstract boolean continueAfterPrepackageException();

    protected abstract void initializeProcess(SubProcessType type);

    protected abstract void updateProcessPanelForCompletion(boolean installerSuccess);

    protected abstract void updateProcessPanelForFailure();

    public void commandStarted(String command) {
    }

    public void commandOutput(String line) {
    }

    public void commandError(String line) {
    }

    public void subProcessStarted(SubProcessType type) {
        initializeProcess(type);
    }

    public void finished() {
        closeLog();
        SwingUtilities.invokeLater(() -> {
            updateProcessPanelForCompletion(true);
            File output = fProcess.getConfiguration().getParamAsFile("param.output");
            setStatusLabel(MessageFormat.format(BuiltInResources.getString("progress.package.finished"), output));
            if (fOpenOutput.isSelected() && output != null && output.isDirectory() && Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(output);
                } catch (IOException e) {
                    setStatusLabel(e.getMessage());
                }
            }
        });
    }

    public void failed() {
        ended("progress.package.failed");
    }

    public void canceled() {
        ended("progress.package.canceled");
    }

    /** The run failed or was canceled: its step shows it, and the status line the given text. */
    private void ended(String key) {
        closeLog();
        SwingUtilities.invokeLater(() -> {
            updateProcessPanelForFailure();
            setStatusLabel(BuiltInResources.getString(key));
        });
    }

    private void closeLog() {
        if (fLogFile != null) {
            fLogFile.flush();
        }
    }
}
