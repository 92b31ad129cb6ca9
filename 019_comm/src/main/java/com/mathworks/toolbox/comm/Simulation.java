/*
 * Runs a bit error rate simulation through the MATLAB bertool function and turns its results into
 * a row of the frame's data viewer. The Run button checks the two limit fields, snapshots the
 * parameters and calls simulationInit. matlabEvent then reads whether the target is a Simulink
 * model and how many Eb/No points it has, and either starts runModel for the first point or, for a
 * MATLAB function, goes straight to finish. For a Simulink model, stopped either launches the next
 * point or calls finish, and finish fetches, plots and records the results. Every path ends in
 * cleanUp or basicCleanUp, while a one-second Swing timer animates the status bar and, for
 * Simulink models, polls the model status.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
This class contains the stored state of the Simulation object, as well
as the algorithm for running the simulation in Matlab and displaying
its results in the plotting area data list.
*/


public class Simulation extends BEREstimator implements MatlabListener {

    private String modelPath;
    private String modelName;
    private boolean isSimulinkModel;
    private String berName;
    private String maxNumErrs;
    private String maxNumBits;
    /**
     * Number of Eb/No points reported by simulationInit; Simulink runs stop once simulationIndex
     * reaches it.
     */
    private int numIters = 0;
    /**
     * One-based index of the Eb/No point passed to runModel; it is set to 1 before the first run
     * and again after the last.
     */
    private int simulationIndex = 1;
    /**
     * One reusable runnable: setSimulatingEbNo overwrites its text before queuing it, so if two
     * calls happen before it runs, both runs show the later text.
     */
    private final SetStringForStatusBar setStringForStatusBar = new SetStringForStatusBar();
    private double[] simulatedEbno;
    private MJButton runButton;
    private MJButton stopButton;
    /**
     * Static, so stop and reset requests are shared by every Simulation instance rather than kept
     * per object.
     */
    private static boolean stopRequested = false;
    private static boolean toReset = false;
    private Timer timer;
    private Animator animator;
    /**
     * Timer period in milliseconds, giving one dot and, for Simulink models, one status poll per
     * second.
     */
    private static final int DELAY = 1000;
    /**
     * Parameter snapshot taken at Run, in the same order the two-argument constructor reads; it is
     * added to the frame's parameter list only when a result row is added.
     */
    private Object[] params;
    /**
     * Queued on the event thread when the BER variable name does not match, to clean up and focus
     * the BER field.
     */
    private StopSimulation stopSimulation = new StopSimulation();

    /**
     * Without a frame the animator's maximum width stays 0 until setFrame supplies one, so until
     * then each tick resets the status bar to the base text plus one dot.
     */
    public Simulation() {
        super(null);
        animator = new Animator();
        timer = new Timer(DELAY, animator);
    }

    /**
     * paramList must hold six Strings in this order: Eb/No, model path, model name, BER variable
     * name, max errors, max bits; a non-String element throws ClassCastException and fewer than
     * six throws ArrayIndexOutOfBoundsException.
     */
    public Simulation(BERFrame frame, Object[] paramList) {
        super(frame);
        // This local only indexes paramList; it is separate from the count field used for result
        // names in finish.
        byte count = 0;
        setEbno((String)paramList[count++]);
        setModelPath((String)paramList[count++]);
        setModelName((String)paramList[count++]);
        setBerName((String)paramList[count++]);
        setMaxNumErrs((String)paramList[count++]);
        setMaxNumBits((String)paramList[count++]);
        // Created after the superclass constructor so the animator can read the frame's width when
        // a frame is given.
        animator = new Animator();
        timer = new Timer(DELAY, animator);
    }

    public void setFrame(BERFrame frame) {
        super.setFrame(frame);
        // Recomputes the dot-animation limit from the new frame's width.
        animator.setMaxWidth(frame.getSize().width);
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }
    public String getModelPath() {
        return modelPath;
    }
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
    public String getModelName() {
        return modelName;
    }
    public void setBerName(String berName) {
        this.berName = berName;
    }
    public String getBerName() {
        return berName;
    }
    public void setMaxNumErrs(String maxNumErrs) {
        this.maxNumErrs = maxNumErrs;
    }
    public String getMaxNumErrs() {
        return maxNumErrs;
    }
    public void setMaxNumBits(String maxNumBits) {
        this.maxNumBits = maxNumBits;
    }
    public String getMaxNumBits() {
        return maxNumBits;
    }

    void setSimulatingEbNo(String model, String ebno) {
        // The text is built on the caller's thread and handed to the event thread, where the
        // runnable also restarts the dot timer; e.g. model "sim" and ebno "5" give "Simulating sim
        // at Eb/No = 5 dB".
        setStringForStatusBar.setString("Simulating " + model +
                                        " at Eb/No = " + ebno + " dB");
        SwingUtilities.invokeLater(setStringForStatusBar);
    }

    void setRunButton(MJButton run) {
        runButton = run;
    }

    void setStopButton(MJButton stop) {
        stopButton = stop;
    }

    void setStopRequested(boolean b) {
        // Read by stopped, which finishes the run after the current point instead of launching the
        // next one.
        stopRequested = b;
    }

    boolean getStopRequested() {
        return stopRequested;
    }

    void stopTimer() {
        timer.stop();
    }

    public void actionPerformed(ActionEvent e) {
        // Any source other than runButton is treated as the Stop button.
        if ((MJButton)e.getSource() == runButton) {
            // Make sure the max number of errors parameter is not blank.
            // This setting is required.
            if (getMaxNumErrs().length() < 1) {
                // Closing the frame is disabled while the modal error dialog is open and
                // re-enabled once it is dismissed; the same pattern wraps every dialog here.
                BERFrame.setClosable(false);
                MJOptionPane.showMessageDialog(frame,
                                               Util.getResources().getString("error.maxnumerrs"),
                                               Util.getResources().getString("error"),
                                               MJOptionPane.ERROR_MESSAGE);
                BERFrame.setClosable(true);
                frame.getEditorPanel().getSimulationEditor().focusOnNumberOfErrorsTextField();
                // Returning here leaves the buttons and simulating flag as they were, since
                // nothing has been changed yet.
                return;
            }
            // Make sure the max number of bits parameter is not blank.
            // This setting is required.
            else if (getMaxNumBits().length() < 1) {
                BERFrame.setClosable(false);
                MJOptionPane.showMessageDialog(frame,
                                               Util.getResources().getString("error.maxnumbits"),
                                               Util.getResources().getString("error"),
                                               MJOptionPane.ERROR_MESSAGE);
                BERFrame.setClosable(true);
                frame.getEditorPanel().getSimulationEditor().focusOnNumberOfBitsTextField();
                return;
            }
            // The flag is static and may still be set from an earlier stop, which would end this
            // run after its first point.
            setStopRequested(false);
            runButton.setEnabled(false);
            stopButton.setEnabled(true);
            frame.setIsSimulating(true);
            // Captured now so that later edits to the fields do not change what is recorded with
            // this run's result.
            params = new Object[]{getEbno(), getModelPath(), getModelName(),
                                  getBerName(), getMaxNumErrs(), getMaxNumBits()};
            // Asynchronous call whose reply goes to matlabEvent: a status string, a boolean array
            // whose first element marks a Simulink model, and a double array whose first element
            // is the number of Eb/No points.
            Util.getMatlab().fevalConsoleOutput(
                                    "bertool", new Object[]{
                                     "simulationInit", modelPath, getEbno(),
                                     berName, maxNumErrs, maxNumBits},
                                     3, this);
        } else { // this is the Stop button
            stopSim();
        }
    }

    void stopSim() {
        // For a MATLAB function only this flag is set and the run ends at its next check; for a
        // Simulink model bertool is also told to stop, and its reply is ignored.
        setStopRequested(true);
        stopButton.setEnabled(false);
        if (isSimulinkModel) {
            Util.getMatlab().fevalConsoleOutput("bertool",
                        new Object[]{"stop"}, 0,
                        new MatlabListener() {
                            public void matlabEvent(MatlabEvent e) {}
                        });
        }
    }
    void stopSimAndReset() {
        stopSim();
        // Set after stopSim so the frame is reset by cleanUp once the stopped run has been cleaned
        // up.
        toReset = true;
    }
    public void matlabEvent(MatlabEvent e) {
        // A non-zero execution status skips all dialogs and only cleans up.
        if (Matlab.getExecutionStatus(e.getStatus()) == 0) {
            if (((String)((Object[])e.getResult())[0]).equals("successful")) {
                isSimulinkModel =
                    ((boolean[])(((Object[])e.getResult())[1]))[0];
                // The numeric first element is truncated to int; e.g. 4.0 gives four points, while
                // 0 leads to the empty Eb/No error below.
                numIters = (int)((double[])(((Object[])e.getResult())[2]))[0];
                if (numIters > 0) {
                    if(isSimulinkModel) {
                        // A Simulink run needs a valid variable name for the BER output; otherwise
                        // the run is abandoned with an error and focus moves to the BER field.
                        if (Util.isVarName(getBerName())) {
                            // Only point 1 is started here; later points are launched one at a
                            // time from stopped.
                            simulationIndex = 1;
                            Util.getMatlab().fevalConsoleOutput(
                                "bertool", new Object[]{"runModel",
                                new Integer(simulationIndex)},
                                0, new MatlabListener() {
                                    public void matlabEvent(MatlabEvent e) {}
                                });
                        } else {
                            BERFrame.setClosable(false);
                            MJOptionPane.showMessageDialog(frame,
                                                           Util.getResources().getString("error.berName"),
                                                           Util.getResources().getString("error"),
                                                           MJOptionPane.ERROR_MESSAGE);
                            BERFrame.setClosable(true);
                            frame.getEditorPanel().getSimulationEditor().focusOnBerTextField();
                            cleanUp();
                        }
                    } else {
                        // A MATLAB function has no per-point loop: saving is disabled and finish
                        // collects all results at once.
                        frame.enableSave(false);
                        finish("matlabSimulation");
                    }
                } else {
                    BERFrame.setClosable(false);
                    MJOptionPane.showMessageDialog(frame,
                            Util.getResources().getString("error.emptyEbno"),
                            Util.getResources().getString("error"),
                            MJOptionPane.ERROR_MESSAGE);
                    BERFrame.setClosable(true);
                    frame.getEditorPanel().getSimulationEditor().focusOnEbnoTextField();
                    cleanUp();
                }
            } else {
                // On failure the second result element holds the error text, lowercased so the
                // substring checks ignore case.
                String result =
                    ((String)((Object[])e.getResult())[1]).toLowerCase();
                // Defaults when error message does not match any of the
                // following cases. These messages will notify the user that
                // something went wrong, but it won't guarantee that the
                // correct text field has the focus.
                String errorMessage = Util.getResources().getString("error.calculationFailed");
                // Cleared so basicCleanUp reports no Simulink model to simCleanUp and the timer
                // stops polling model status.
                isSimulinkModel = false;
                // The first matching substring picks the message and the field to focus; text
                // matching none keeps the default message and moves no focus.
                if (result.indexOf("invalid mfileormodel") >= 0) {
                    errorMessage = Util.getResources().getString("error.matlabEval") + getModelPath();
                    frame.getEditorPanel().getSimulationEditor().focusOnModelTextField();
                } else if (result.indexOf("invalid model") >= 0) {
                    errorMessage = Util.getResources().getString("error.model") + getModelPath();
                    frame.getEditorPanel().getSimulationEditor().focusOnModelTextField();
                } else if (result.indexOf("ebno") >= 0) {
                    errorMessage = Util.getResources().getString("error.ebno");
                    frame.getEditorPanel().getSimulationEditor().focusOnEbnoTextField();
                } else if (result.indexOf("maxnumerrs") >= 0) {
                    errorMessage = Util.getResources().getString("error.maxnumerrs");
                    frame.getEditorPanel().getSimulationEditor().focusOnNumberOfErrorsTextField();
                } else if (result.indexOf("maxnumbits") >= 0) {
                    errorMessage = Util.getResources().getString("error.maxnumbits");
                    frame.getEditorPanel().getSimulationEditor().focusOnNumberOfBitsTextField();
                }
                BERFrame.setClosable(false);
                MJOptionPane.showMessageDialog(frame,
                                               errorMessage,
                                               Util.getResources().getString("error"),
                                               MJOptionPane.ERROR_MESSAGE);
                BERFrame.setClosable(true);
                cleanUp();
            }
        } else {
            cleanUp();
        }
    }

    /**
     * Handles the end of one Simulink model run; an empty berNameMismatch lets the run continue,
     * while any other text aborts it with an error.
     */
    void stopped(String berNameMismatch) {
        if (berNameMismatch.length() == 0) {
            // E.g. with numIters 3, the runs at index 1 and 2 each launch the next point and the
            // run at index 3 finishes; a stop request finishes after the current point.
            if (getStopRequested() || simulationIndex >= numIters) {
                simulationIndex = 1;
                // While the frame is closing or opening, no results are collected and only cleanup
                // runs.
                if (!frame.getIsClosing() && !frame.getIsOpening()) {
                    finish("finished");
                } else {
                    cleanUp();
                }
            } else {
                // The index is incremented before it is passed, so runModel receives the next
                // point's number.
                Util.getMatlab().fevalConsoleOutput("bertool",
                            new Object[]{"runModel", new Integer(++simulationIndex)},
                            0, new MatlabListener() {
                                public void matlabEvent(MatlabEvent e) {}
                            });
            }
        } else {
            // Cleanup and focusing the BER field are queued on the event thread through
            // stopSimulation; the dialog names the expected BER variable.
            SwingUtilities.invokeLater(stopSimulation);
            BERFrame.setClosable(false);
            MJOptionPane.showMessageDialog(frame,
                                           Util.getResources().getString("error.berNameMismatch") +
                                           getBerName() + ".",
                                           Util.getResources().getString("error"),
                                           MJOptionPane.ERROR_MESSAGE);
            BERFrame.setClosable(true);
        }
    }
    private void finish(String arg) {
        // Asks bertool to collect results under arg ("matlabSimulation" or "finished") and read
        // five outputs: status, Eb/No values, BER, bit counts and model name.
        Util.getMatlab().fevalConsoleOutput("bertool",
            new Object[]{arg}, 5, new MatlabListener() {
                public void matlabEvent(MatlabEvent e) {
                    if (Matlab.getExecutionStatus(e.getStatus()) == 0) {
                        // result of storing data in Matlab
                        String result =
                            (String)((Object[])e.getResult())[0];
                        if(result.equals("duplicate")) {
                            // A duplicate result goes to the frame and uses basicCleanUp, so the
                            // status bar text and any pending reset are left in place.
                            frame.duplicateParams(e);
                            basicCleanUp();
                        }
                        else if(result.equals("successful")) {
                            // processing and matlab functions were successful
                            simulatedEbno =
                                (double[])((Object[])(e.getResult()))[1];
                            ber = (double[])((Object[])(e.getResult()))[2];
                            double[] numbits =
                                (double[])((Object[])(e.getResult()))[3];
                            String model =
                                (String)((Object[])e.getResult())[4];
                            // The name uses count, which advances only when a row is added; e.g.
                            // with count 2 this result is "simulation2" and the next one
                            // "simulation3".
                            String filename =
                                "simulation" + count;
                            // An empty BER array skips plotting and adds no row.
                            if (!frame.getIsClosing() &&
                                !frame.getIsOpening() &&
                                ber.length > 0) {
                                // simulationPlot's reply gives a line value, a confidence interval
                                // and fit data, read in that order below.
                                Util.getMatlab().fevalConsoleOutput(
                                    "bertool", new Object[]{
                                    "simulationPlot",
                                    simulatedEbno, ber, numbits, filename},
                                    3, new MatlabListener() {
                                    public void matlabEvent(MatlabEvent e) {
                                        if (Matlab.getExecutionStatus(e.getStatus()) == 0 &&
                                            !frame.getIsClosing() &&
                                            !frame.getIsOpening()) {
                                            frame.getDataViewer().addLine(
                                                new Double(((double[])((Object[])e.getResult())[0])[0]));
                                            frame.getDataViewer().addConfidenceInterval(
                                                (double[])((Object[])e.getResult())[1]);
                                            frame.getDataViewer().addConfLevelEditability(
                                                Boolean.TRUE);
                                            double[] fitData =
                                                (double[])(((Object[])e.getResult())[2]);
                                            frame.getDataViewer().addFit(fitData);
                                            // The fit is editable only when fit data is non-empty.
                                            frame.getDataViewer().addFitEditability(
                                                (fitData.length < 1) ? Boolean.FALSE : Boolean.TRUE);
                                            frame.getDataViewer().addData("off",
                                                                          Boolean.FALSE,
                                                                          filename,
                                                                          model,
                                                                          ber,
                                                                          numbits);
                                            // When the table has at most one row, the selection of
                                            // row 0 is cleared.
                                            if (frame.getDataViewer().getTable().getRowCount() <= 1) {
                                                // if it is the only data row, remove the selection here
                                                frame.getDataViewer().getTable().removeRowSelectionInterval(0,0);
                                            }
                                            frame.getDataViewer().addExportFlag(Boolean.FALSE);
                                            // Counter, parameter list and unsaved flag change only
                                            // once a row is added, so result names and stored
                                            // parameters stay in step with the rows.
                                            count++;
                                            frame.getParamsList().add(params);
                                            frame.setSessionSaved(false);
                                        }
                                        // Cleanup runs whether plotting failed or the frame began
                                        // closing or opening.
                                        cleanUp();
                                    }
                                });
                            } else {
                                cleanUp();
                            }
                        } else {
                            // otherwise, some Matlab error occurred:
                            // "eval" failed, or "berTool" function failed
                            BERFrame.setClosable(false);
                            MJOptionPane.showMessageDialog(frame,
                                    Util.getResources().getString("error.matlabEval"),
                                    Util.getResources().getString("error"),
                                    MJOptionPane.ERROR_MESSAGE);
                            BERFrame.setClosable(true);
                            frame.getEditorPanel().getSimulationEditor().focusOnModelTextField();
                            cleanUp();
                        }
                    } else {
                        cleanUp();
                    }
                }
            });
    }
    // Full cleanup: also clears the status bar and performs a pending reset.
    private void cleanUp() {
        basicCleanUp();
        frame.getStatusBar().setText(" ");
        // toReset is static and cleared right after the reset, so a requested reset happens once.
        if (toReset) {
            frame.reset();
            toReset = false;
        }
    }
    // Restores the buttons and frame state and lets Matlab clean up the simulation.
    private void basicCleanUp() {
        // The timer is stopped first so no more dots or status polls follow cleanup.
        stopTimer();
        stopButton.setEnabled(false);
        runButton.setEnabled(true);
        frame.enableSave(true);
        frame.setIsSimulating(false);
        // simCleanUp is told whether the run used a Simulink model; the reply is ignored.
        Util.getMatlab().fevalConsoleOutput("bertool",
                    new Object[]{"simCleanUp", new Boolean(isSimulinkModel)},
                    0, new MatlabListener() {
                        public void matlabEvent(MatlabEvent e) {}
                    });
    }

    /**
     * Runs on the event thread: the timer is stopped before the text changes so the animation
     * restarts from the new base text.
     */
    private class SetStringForStatusBar implements Runnable {
        private String string;

        void setString(String s) {
            string = s;
        }

        public void run() {
            stopTimer();
            frame.getStatusBar().setText(string);
            animator.setBaseText(string);
            timer.start();
        }
    }

    /**
     * Each tick appends " ." to the status bar; once the text is as wide as maxWidth it starts
     * over from the base text plus one dot.
     */
    private class Animator implements ActionListener {
        private static final int WIDTH_MARGIN = 16;
        private String baseText;
        private static final String increment = " .";
        private int maxWidth;
        private final MJLabel label = new MJLabel();

        Animator() {
            if (frame != null) {
                setMaxWidth(frame.getSize().width);
            }
        }

        void setBaseText(String base) {
            baseText = base;
        }

        void setMaxWidth(int w) {
            // E.g. a 600-pixel frame and a dot label measuring 8 pixels give 600 - 8 - 16 = 576,
            // so another dot never runs past the frame edge minus the margin.
            maxWidth =
                w - (new MJLabel(increment)).getPreferredSize().width
                - WIDTH_MARGIN;
        }

        public void actionPerformed(ActionEvent e) {
            // The current text is measured with an off-screen label to get its preferred width.
            label.setText(frame.getStatusBar().getText());
            if (label.getPreferredSize().width >=
                maxWidth) {
                frame.getStatusBar().setText(baseText + increment);
            } else {
                frame.getStatusBar().setText(frame.getStatusBar().getText() +
                                             increment);
            }
            // While a Simulink model is running, poll Matlab for its status
            // on every timer tick.
            if (isSimulinkModel) {
                // A successful checkModelStatus reply that is not a double array triggers cleanup;
                // failed calls are ignored.
                Util.getMatlab().fevalConsoleOutput("bertool",
                            new Object[]{"checkModelStatus"}, 1,
                            new MatlabListener() {
                                public void matlabEvent(MatlabEvent e) {
                                    if (Matlab.getExecutionStatus(e.getStatus()) == 0 &&
                                        !(e.getResult() instanceof double[])) {
                                        cleanUp();
                                    }
                                }
                            });
            }
        }
    }

    /**
     * Used when the BER variable name does not match: it cleans up, then returns focus to the BER
     * field.
     */
    private class StopSimulation implements Runnable {
        public void run() {
            cleanUp();
            frame.getEditorPanel().getSimulationEditor().focusOnBerTextField();
        }
    }

}
