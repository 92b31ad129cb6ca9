package com.mathworks.toolbox.comm;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.event.ActionEvent;

/**
 * Implements the SemiAnalytic action.
 */
public class SemiAnalytic extends Analytic
{
    // Private fields.
    private String samplesPerSymbol;
    /**
     * The parameters are kept as the strings given, and these are passed unchanged to the
     * M-function.
     */
    private String txSignal;
    private String rxSignal;    
    private String numerator;
    private String denominator;
    /**
     * Holds the fourth calculation result. It is set only when the calculation is unique and
     * returns at least one Eb/No value.
     */
    private double[] numberOfBits;
    
    /**
     * Construct a new SemiAnalytic object.
     */
    public SemiAnalytic()
    {
        // No frame is passed, and every parameter stays null until its setter is called.
        super(null);
    }

    /**
     * Construct a new SemiAnalytic object.
     *
     * @param l  An array containing initial semianalytic parameters.
     */
    public SemiAnalytic(BERFrame frame, String[] l)
    {
        // l must hold at least nine entries in this order: Eb/No, mod type, mod order, data
        // encoding, samples per symbol, Tx, Rx, numerator, denominator. Fewer entries throw
        // ArrayIndexOutOfBoundsException. Extra entries are ignored.
        super(frame);
        int n = 0;
        setEbno(l[n++]);
        setModType(l[n++]);
        setModOrder(l[n++]);
        setDataEnc(l[n++]);
        setSamplesPerSymbol(l[n++]);
        setTxSignal(l[n++]);
        setRxSignal(l[n++]);
        setNumerator(l[n++]);
        setDenominator(l[n++]);
    }

    /**
     * Set the number of samples per symbol.
     *
     * @param s  The number of samples per symbol.
     */
    public void setSamplesPerSymbol(String s)
    {
        this.samplesPerSymbol = s;
    }

    /**
     * Get the number of samples per symbol. 
     *
     * @return  The number of samples per symbol.
     */
    public String getSamplesPerSymbol()
    {
        return samplesPerSymbol;
    }

    /**
     * Set the Tx signal used in the calculation.
     *
     * @param s  The Tx signal.
     */
    public void setTxSignal(String s)
    {
        this.txSignal = s;
    }

    /**
     * Get the Tx signal used in the calculation.
     *
     * @return  The Tx signal.
     */
    public String getTxSignal()
    {
        return txSignal;
    }

    /**
     * Set the Rx signal used in the calculation.
     *
     * @param s  The Rx signal.
     */
    public void setRxSignal(String s)
    {
        this.rxSignal = s;
    }

    /**
     * Get the Rx signal used in the calculation.
     *
     * @return  The Rx signal.
     */
    public String getRxSignal()
    {
        return rxSignal;
    }

    /**
     * Set the numerator of the filter used.
     *
     * @param s  The numerator of the filter used.
     */
    public void setNumerator(String s)
    {
        this.numerator = s;
    }

    /**
     * Get the numerator of the filter used.
     */
    public String getNumerator()
    {
        return numerator;
    }    

    /**
     * Set the denominator of the filter used.
     *
     * @param s  The denominator of the filter used.
     */
    public void setDenominator(String s)
    {
        this.denominator = s;
    }

    /**
     * Get the denominator of the filter used.
     *
     * @return  The denominator of the filter used.
     */
    public String getDenominator()
    {
        return denominator;
    }        
    
    /**
     * Perform the needed action after a user selects 'Plot'. 
     *
     * @param ev The current ActionEvent.
     */
    public void actionPerformed(final ActionEvent ev)
    {
        // Plot stays disabled while the MATLAB call is pending, so a second calculation cannot
        // start before this one's callback runs; line 366 re-enables it.
        plotButton.setEnabled(false);
        // The frame cannot close while a result is outstanding. Every branch of the callbacks
        // below sets it closable again, so any new branch must do the same.
        BERFrame.setClosable(false);        
        
        // This snapshot is taken before the asynchronous call, so edits made while MATLAB runs do
        // not change the set recorded in the params list. Its order matches the constructor's
        // argument order.
        final String[] params = new String[] {getEbno(),
                                              getModType(),
                                              getModOrder(),
                                              getDataEnc(),
                                              getSamplesPerSymbol(),                                              
                                              getTxSignal(),
                                              getRxSignal(),
                                              getNumerator(),                                              
                                              getDenominator()};

        // This order differs from params: Tx, Rx, mod type, mod order, samples per symbol,
        // numerator, denominator, Eb/No. The M-function's semianalytic calculation depends on this
        // order.
        String[] evalArgs = new String[] {txSignal, 
                                          rxSignal, 
                                          getModType(), 
                                          getModOrder(),
                                          samplesPerSymbol,
                                          numerator,
                                          denominator,
                                          getEbno()};


        // if the modType is PSK or MSK, append the DataEnc onto 
        // the ModType
        if (getModType().equals("PSK") || getModType().equals("MSK"))
            evalArgs[2] += "/" + getDataEnc();        
        
        // Four results are expected: a status string, the evaluated Eb/No values, the BER values
        // and the number of bits.
        Util.getMatlab().fevalConsoleOutput(
            "bertool",                   // M-function to use
            new Object[] {               // arguments to pass to M-function
                "calculate", 
                "semianalytic",
                evalArgs},
            4,                           // number of return values
            new MatlabListener() {       // listener for return values
                public void matlabEvent(final MatlabEvent evalEvent) {

                    // If this evaluation was OK...
                    if((Matlab.getExecutionStatus(evalEvent.getStatus())) == 0) {

                        // Pick up the result.
                        final String stat = (String) ((Object[]) evalEvent.getResult())[0];

                        // "duplicate" and "unique" are the only success statuses. Any other status
                        // is treated as a failure, with its message in result[1].
                        if(stat.equals("duplicate")) {
                            
                            // Set the 'closable' flag.
                            BERFrame.setClosable(true);

                            // Inform the user of the duplicate parameters.
                            BEREstimator.frame.duplicateParams(evalEvent);
                        } else if(stat.equals("unique")) {

                            // If we're not simulating...
                            if(!BEREstimator.frame.getIsSimulating())

                                // Clear the status bar.
                                BEREstimator.frame.getStatusBar().setText(" ");

                            // Pick up the return values.
                            evaledEbno = (double[]) ((Object[]) evalEvent.getResult())[1];

                            // Make sure there are eb/no values.
                            if(evaledEbno.length > 0) {

                                // Pick up the rest of the return values.
                                ber = (double[]) ((Object[]) evalEvent.getResult())[2];

                                // Pick up the number of bits parameter.
                                numberOfBits = (double[]) ((Object[]) evalEvent.getResult())[3];
                                
                                // Create the line label.
                                final String lineLabel = "semianalytic" + count;

                                // Plot.
                                Util.getMatlab().fevalConsoleOutput(
                                    "bertool",
                                    new Object[] {
                                        "plot",
                                        evaledEbno,
                                        ber,
                                        lineLabel,
                                    },
                                    1,
                                    new MatlabListener() {

                                        // Handle the return event.
                                        public void matlabEvent(final MatlabEvent plotEvent) {

                                            // If the plot returned without error...
                                            if((Matlab.getExecutionStatus(plotEvent.getStatus())) == 0) {

                                                // Set up the line style.
                                                BEREstimator.frame.getDataViewer().addLine(new Double(((double[]) plotEvent.getResult())[0]));

                                                // Fit is no...
                                                BEREstimator.frame.getDataViewer().addFit(null);

                                                // Confidence interval is no...
                                                BEREstimator.frame.getDataViewer().addConfidenceInterval(null);

                                                // Add the data row to the viewer.
                                                BEREstimator.frame.getDataViewer().addData("", Boolean.FALSE, lineLabel, getEbno(), ber, numberOfBits);

                                                // Remove the selection when the table holds at most one entry.
                                                if (BEREstimator.frame.getDataViewer().getTable().getRowCount() <= 1)
                                                {
                                                    // With at most one row in the table, this clears the
                                                    // selection of row 0.
                                                    BEREstimator.frame.getDataViewer().getTable().removeRowSelectionInterval(0,0);
                                                }

                                                // Disable 'Edit Confidence Level...' and
                                                // 'Add Fit...' and Export menus.
                                                BEREstimator.frame.getDataViewer().addConfLevelEditability(Boolean.FALSE);
                                                BEREstimator.frame.getDataViewer().addFitEditability(Boolean.FALSE);
                                                BEREstimator.frame.getDataViewer().addExportFlag(Boolean.FALSE);
                                                
                                                // The counter advances only after a successful plot,
                                                // so a failed plot leaves the same label free for
                                                // the next attempt.
                                                count++;

                                                // Add this parameter set to the list.
                                                BEREstimator.frame.getParamsList().add(params);

                                                // The session becomes unsaved only once the line,
                                                // the data row and the parameter set have all been
                                                // added.
                                                BEREstimator.frame.setSessionSaved(false);
                                            } else {

                                                // Pop up a message about the error.
                                                if((Matlab.getExecutionStatus(plotEvent.getStatus())) == 4) {
                                                    // Status 4 is reported as a warning using the
                                                    // interrupt message, not as a MATLAB error.
                                                    MJOptionPane.showMessageDialog(
                                                        BEREstimator.frame,
                                                        Util.getResources().getString("warning.ctrlc"),
                                                        Util.getResources().getString("warning"),
                                                        MJOptionPane.INFORMATION_MESSAGE);                                                    
                                                } else {
                                                    // Any other nonzero status gets the generic MATLAB
                                                    // error message.
                                                    MJOptionPane.showMessageDialog(
                                                        BEREstimator.frame,
                                                        Util.getResources().getString("error.matlabError"),
                                                        Util.getResources().getString("error"),
                                                        MJOptionPane.ERROR_MESSAGE);
                                                }
                                            }

                                            // Set the 'closable' flag.
                                            BERFrame.setClosable(true);
                                        }
                                    });
                            } else {

                                // Put up an error message.
                                MJOptionPane.showMessageDialog(
                                    BEREstimator.frame,
                                    Util.getResources().getString("error.emptyEbno"),
                                    Util.getResources().getString("error"),
                                    MJOptionPane.ERROR_MESSAGE);

                                // Set the 'closable' flag.
                                BERFrame.setClosable(true);

                                // Focus on the Eb/No text field.
                                BEREstimator.frame.getEditorPanel().getSemiAnalyticEditor().focusOnEbnoTextField();
                            }
                        } else {

                            // Put up an error message.

                            // Get the error message.
                            String message = ((String) ((Object[]) evalEvent.getResult())[1]).toLowerCase();

                            // Put together the error string.
                            String errorText = Util.getResources().getString("error.calculationFailed");

                            // Test for Error Eb/No message.
                            if(message.indexOf("ebno") >= 0) {

                                // The M-function's message is matched case-insensitively for
                                // "ebno". A match replaces the generic calculation-failed text and
                                // moves focus to the Eb/No field.
                                errorText = Util.getResources().getString("error.ebno");

                                // Focus on the Eb/No text field.
                                BEREstimator.frame.getEditorPanel().getSemiAnalyticEditor().focusOnEbnoTextField();
                            }

                            // If the message has no Eb/No mention, the generic calculation-failed
                            // text is shown.
                            MJOptionPane.showMessageDialog(
                                BEREstimator.frame,
                                errorText, Util.getResources().getString("error"),
                                MJOptionPane.ERROR_MESSAGE);

                            // Set the 'closable' flag.
                            BERFrame.setClosable(true);
                        }
                    } else {

                        // Pop up a message about the error.
                        if((Matlab.getExecutionStatus(evalEvent.getStatus())) == 4) {
                            // Status 4 is reported as a warning using the interrupt message, not
                            // as a MATLAB error.
                            MJOptionPane.showMessageDialog(
                                BEREstimator.frame,
                                Util.getResources().getString("warning.ctrlc"),
                                Util.getResources().getString("warning"),
                                MJOptionPane.INFORMATION_MESSAGE);

                            // Set the 'closable' flag.
                            BERFrame.setClosable(true);
                        } else {
                            // Any other nonzero status gets the generic MATLAB error message.
                            MJOptionPane.showMessageDialog(BEREstimator.frame,
                                                           Util.getResources().getString("error.matlabError"),
                                                           Util.getResources().getString("error"),
                                                           MJOptionPane.ERROR_MESSAGE);

                            // Set the 'closable' flag.
                            BERFrame.setClosable(true);
                        }
                    }

                    // This runs at the end of every path of the calculate callback. On the plot
                    // path it runs before the nested plot callback returns, so there closability
                    // is restored in that nested callback instead.
                    plotButton.setEnabled(true);                    
                }
            });
    }
}
