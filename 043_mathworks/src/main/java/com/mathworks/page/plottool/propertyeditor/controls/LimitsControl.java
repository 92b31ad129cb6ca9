/*
 * Edits a pair of numeric limits through two text fields, keeping the low value in slot 0 and the
 * high value in slot 1 of fCurrentLimits. Text typed or pasted into a field goes through
 * doEventResponse, which parses it directly or, failing that, asks MATLAB to evaluate it; EvalLsnr
 * then stores the printed result and calls propertyEditStopped. propertyEditStopped refuses limits
 * that are not strictly ascending and restores the last displayed text, which setDisplayedValue
 * saves in fPrevLowText and fPrevHighText. getDisplayedValue returns the pair as an HGPoint with x
 * as low and y as high.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGPoint;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.im.InputContext;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class LimitsControl extends AbstractMultiFieldControl {

    protected final MJTextField fLowTF = new MJTextField();
    protected final MJTextField fHighTF = new MJTextField();
    /**
     * Index 0 holds the low limit and index 1 the high limit; parsed input, MATLAB results and
     * displayed HGPoint values all write here.
     */
    protected final double[] fCurrentLimits = new double[2];
    protected final Matlab fMatlab = new Matlab();
    private final NumberFormat formatter;

    /**
     * Records which field was edited last; volatile because the error-reset runnable reads it, and
     * that runnable may be queued from a MATLAB callback on a thread other than the one that set
     * it.
     */
    private volatile boolean fIsMin;

    public LimitsControl(String propertyName, CellEditorListener listener, String controlParentName) { 
        super(propertyName, listener);
        this.constructorHelper();
        setName(controlParentName + "." + propertyName);
        // Locale.US keeps '.' as the decimal separator so formatted text can be read back by
        // Double.parseDouble, and grouping is off so 12345 is not shown as 12,345.
        formatter = NumberFormat.getInstance(Locale.US);
        formatter.setGroupingUsed(false);
    }

    /**
     * Uses the exponent pattern, with up to eleven mantissa fraction digits, for nonzero
     * magnitudes below 1e-5 or above 1e7, and plain notation otherwise; 0.000002 and 2e8 take the
     * exponent form while 0 and 12345 do not. The pattern is reapplied on every call because the
     * shared formatter keeps whichever pattern was set last.
     */
    private String format(double number) {
        if (formatter instanceof DecimalFormat) {
            DecimalFormat decimalformat = (DecimalFormat) formatter;
            String sign = ".###########E0";
            String noSign = "";
            String formattedNumber;
            if ((Math.abs(number) < Math.abs(1e-05) && Math.abs(number) != 0.0) ||
                    (Math.abs(number) > Math.abs(1E7))) {
                decimalformat.applyPattern(sign);
                formattedNumber = decimalformat.format(number);
            } else {
                decimalformat.applyPattern(noSign);
                decimalformat.setMinimumFractionDigits(0);
                decimalformat.setMinimumIntegerDigits(0);
                formattedNumber = decimalformat.format(number);
            }
            return formattedNumber;
        } else {
            return formatter.format(number);
        }
    }

    /**
     * Names the fields prefix + "Min" and prefix + "Max"; doEventResponse relies on the "Min"
     * suffix to tell which field fired. The null check covers a call made while the fields are
     * still unset, which is the case if this runs from the superclass constructor before field
     * initializers.
     */
    public void setName(String controlPrefix) {
        if ((fLowTF != null) && (fHighTF != null)) {
            fLowTF.setName(controlPrefix + "Min");
            fHighTF.setName(controlPrefix + "Max");
        }
    }

    private void constructorHelper() { 
        // Add listeners
        fLowTF.addFocusListener(focusLsnr);
        fHighTF.addFocusListener(focusLsnr);
        fLowTF.addActionListener(actionLsnr);
        fHighTF.addActionListener(actionLsnr);
        fLowTF.addKeyListener(enterLsnr);
        fHighTF.addKeyListener(enterLsnr);

        // Create custom editor component
        GridBagLayout gbl = new GridBagLayout(); 
        MJPanel panel = new MJPanel(gbl);
        GridBagConstraints gbc_jtf = new GridBagConstraints(); 
        gbc_jtf.weightx = 1; 
        gbc_jtf.fill = GridBagConstraints.HORIZONTAL;
        GridBagConstraints gbc_label = new GridBagConstraints(); 
        gbc_label.anchor = GridBagConstraints.SOUTH;
        gbc_label.insets = new Insets(0, 5, 3, 5);
        // Columns are low field at 0, infix label at 1 and high field at 2; only the fields have
        // horizontal weight, so they share extra width while the label keeps its size.
        gbc_jtf.gridx = 0; 
        panel.add(fLowTF, gbc_jtf); 
        gbc_label.gridx = 1; 
        panel.add(new MJLabel(PropertyEditorResources.getBundle().getString("LimitsControl.infix")), gbc_label);  
        gbc_jtf.gridx = 2; 
        panel.add(fHighTF, gbc_jtf);
        setCustomEditor(panel);

        // Show the property name as a tooltip
        fLowTF.setToolTipText(getPropertyName());
        fHighTF.setToolTipText(getPropertyName());

        // Set copy/paste transfer handler.
        fLowTF.setTransferHandler(fTransferHandler);
        // fTransferHandler is declared lower in the class, but as an instance field initializer it
        // is already set before this helper runs from the constructor.
        fHighTF.setTransferHandler(fTransferHandler);
    }

    // Parse the entered limit, or restore the previous text if empty
    protected void doEventResponse(JTextField tf) { 
        // Blank input restores that field's previous text, the mixed-values marker is left alone,
        // "nan" and "inf" in any case are rejected with an error, plain numbers are stored at
        // once, and anything else, such as "2*pi", is sent to MATLAB wrapped in disp(...) so
        // EvalLsnr can parse the printed output.
        String value = tf.getText().trim();
        final boolean isMin = tf.getName().endsWith("Min");
        // Set before any asynchronous evaluation so EvalLsnr and the error reset know which field
        // to act on.
        fIsMin = isMin;

        // Check for empties
        if (value == null || value.length() == 0) {
            if (isMin) {
                fLowTF.setText(fPrevLowText);
            } else {
                fHighTF.setText(fPrevHighText);
            }
        } else if (!value.equals(MIXED_VALUES)) {
            // Reject NaN and Inf values
            if (value.toLowerCase().equals("nan") || value.toLowerCase().equals("inf")) {
                String errorMessage = PropertyEditorResources.getBundle().getString("PropertyControl.error.empty");
                showErrorAndResetFields(errorMessage);
            } else {
                try {
                    double curNum = Double.parseDouble(value);
                    // This path only updates the array; it does not call propertyEditStopped,
                    // whereas the MATLAB path does so in EvalLsnr.
                    fCurrentLimits[isMin ? 0 : 1] = curNum;
                } catch (NumberFormatException e) {
                    // Use Matlab to evaluate input if Java can't parse it
                    fMatlab.eval("disp(" + value + ")", new EvalLsnr());
                }
            }
        }
    }

    /**
     * Receives the outcome of the MATLAB evaluation started by doEventResponse. On status 0 the
     * printed text is parsed and stored in the slot of the field captured at creation, then the
     * order is checked; statuses 1 and 2 show an error and restore the field, status 2 using the
     * output itself as the message.
     */
    private class EvalLsnr implements CompletionObserver { 
        // Field that was edited when this evaluation was started
        private final boolean iIsMin = fIsMin;

        public void completed(int completionStatus, Object object) {
            // Cleared again either after propertyEditStopped or at the end of the error runnable
            // in showErrorAndResetFields.
            fIgnoreEvents = true;

            final int status = Matlab.getExecutionStatus(completionStatus);
            String s = ((String)object).trim();
            double si;
            String message;

            switch (status) {
            case 0: 
                try {
                    si = Double.parseDouble(s);
                    fCurrentLimits[(iIsMin ? 0 : 1)] = si;
                } catch (NumberFormatException e) {
                    // Had to pass in a string to get here
                    message = PropertyEditorResources.getBundle().getString("PropertyControl.error.empty");
                    showErrorAndResetFields(message);
                    return;
                }
                fCurrentLimits[(iIsMin ? 0 : 1)] = si;
                propertyEditStopped();
                fIgnoreEvents = false;
                break;

            case 1: 
                message = PropertyEditorResources.getBundle().getString("PropertyControl.error.empty");
                showErrorAndResetFields(message);
                break;

            case 2:
                message = (String)object; //The output is the error in this case.
                showErrorAndResetFields(message);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Text shown by the last setDisplayedValue call; blank entries, order errors and evaluation
     * errors put the fields back to these.
     */
    private String fPrevLowText;
    private String fPrevHighText;

    //Necessary since eval listener invoked from non-EDT.
    private void showErrorAndResetFields(String message) { 
        assert message != null;
        //Keep only the first part of the message.
        final int separatorIndex = message.indexOf("\n\n");
        final String shortMessage;
        if(separatorIndex > 0) {
            shortMessage = message.substring(0, separatorIndex);
        } else {
            shortMessage = message;
        }
        
        // The dialog, text reset and focus request are Swing calls, so they run on the event
        // dispatch thread; the restored text is selected so the user can retype over it, and
        // fIgnoreEvents is cleared last.
        final Runnable runnable = new Runnable() {
            public void run() {
                ErrorHandler.showSimpleError(shortMessage, getTopLevelAncestor());
                if (fIsMin) {
                    fLowTF.setText(fPrevLowText);
                    fLowTF.selectAll();
                    fLowTF.requestFocusInWindow();
                } else {
                    fHighTF.setText(fPrevHighText);
                    fHighTF.selectAll();
                    fHighTF.requestFocusInWindow();
                }
                fIgnoreEvents = false;
            }
        };
        
        if(SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * null redisplays the previous text, the mixed-values marker shows in both fields, and an
     * HGPoint fills low from x and high from y via format. Any other type sets both fields and the
     * saved previous text to null. In every case the shown text becomes the new previous text.
     */
    public void setDisplayedValue(Object object) { 
        String low = null, high = null;
        if (object == null) {
            low = fPrevLowText;
            high = fPrevHighText;
        } 
        else if (object == PropertyControl.MIXED_VALUES) {
            low = high = (String)PropertyControl.MIXED_VALUES;
        } else if (object instanceof HGPoint) {
            HGPoint hgp = (HGPoint)object;
            fCurrentLimits[0] = hgp.getX();
            fCurrentLimits[1] = hgp.getY();
            low = format(hgp.getX());
            high = format(hgp.getY());
        }
        fPrevLowText = low;
        fPrevHighText = high;
        fLowTF.setText(low);
        fHighTF.setText(high);
    }

    public Object getDisplayedValue() { 
        HGPoint hgp = new HGPoint(fCurrentLimits[0], fCurrentLimits[1]);
        return hgp;
    }

    /**
     * Adds the superclass edit-stopped listeners to both fields, on top of those attached in
     * constructorHelper.
     */
    public void addEditStoppedSupport() { 
        fLowTF.addActionListener(super.action);
        fLowTF.addFocusListener(super.focus);
        fLowTF.addKeyListener(super.enterKey);
        fHighTF.addActionListener(super.action);
        fHighTF.addFocusListener(super.focus);
        fHighTF.addKeyListener(super.enterKey);
    }

    public void setEnabled(boolean enable) { 
        fLowTF.setEnabled(enable);
        fHighTF.setEnabled(enable);
    }

    /*
     * Checks for a valid response (ascending limits).
     *
     *      if an invalid response is given the original response is placed 
     *      into the textfields and an error is shown
     */
    protected void propertyEditStopped() { 
        // Don't try to parse a mixed value.
        if (fLowTF.getText().equals(MIXED_VALUES) || fHighTF.getText().equals(MIXED_VALUES)) {
            return;
        }
        // Ensure the text fields have monotically increasing values.
        if (fCurrentLimits[0] >= fCurrentLimits[1]) { 
            try {
                fCurrentLimits[0] = Double.parseDouble(fPrevLowText);
            } catch (NumberFormatException e) {}
            try {
                fCurrentLimits[1] = Double.parseDouble(fPrevHighText);
            } catch (NumberFormatException e) {}
            fLowTF.setText(fPrevLowText);
            fHighTF.setText(fPrevHighText);
            ErrorHandler.showSimpleError(PropertyEditorResources.getBundle().getString("PropertyControl.error.badorder"), getTopLevelAncestor());
        } else {
            super.propertyEditStopped();
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Copy/paste support.
    
    // TransferHandler to handle copy/paste operations.
    private final TransferHandler fTransferHandler = new TextControlTransferHandler();
    
    /**
     * Clipboard handler shared by both fields. A paste replaces the whole field text rather than
     * inserting at the caret, goes through the same parsing and order check as typed input, then
     * both fields are rewritten from fCurrentLimits.
     */
    class TextControlTransferHandler extends TransferHandler {

        @Override
        public boolean importData(JComponent comp, Transferable t) {
            // Only string data is accepted; any other flavor makes the paste return false.
            DataFlavor flavor = getFlavor(t.getTransferDataFlavors());
            if (flavor != null) {
                InputContext ic = comp.getInputContext();
                if (ic != null) {
                    ic.endComposition();
                }
                try {
                    String data = (String)t.getTransferData(flavor);
                    ((JTextComponent)comp).setText(data);
                    doEventResponse((JTextField)comp);
                    propertyEditStopped();
                    // Reformatting both fields makes them show the stored numbers, for example the
                    // restored ones after an order error.
                    fLowTF.setText(format(fCurrentLimits[0]));
                    fHighTF.setText(format(fCurrentLimits[1]));
                    return true;

                } catch (UnsupportedFlavorException ufe) {

                } catch (IOException ieo) {

                }
            }
            return false;
        }

        @Override
        public boolean canImport(JComponent comp, DataFlavor[] flavors) {
            // Pasting is refused into a field that is read-only or disabled.
            JTextComponent tc = (JTextComponent)comp;
            if (!(tc.isEditable() && tc.isEnabled())) {
                return false;
            }

            return (getFlavor(flavors) != null);
        }

        @Override
        public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
            if (comp instanceof JTextComponent) {
                JTextComponent text = (JTextComponent)comp;
                // Copies only the selected text, so an empty selection puts nothing on the
                // clipboard; for a MOVE action the selection is then removed, which is how cut
                // works.
                int p0 = text.getSelectionStart();
                int p1 = text.getSelectionEnd();
                if (p0 != p1) {
                    try {
                        Document doc = text.getDocument();
                        String srcData = doc.getText(p0, p1 - p0);
                        StringSelection selection = new StringSelection(srcData);

                        clip.setContents(selection, null);

                        if (action == TransferHandler.MOVE)
                            doc.remove(p0, p1 - p0);
                    } catch (BadLocationException ble) {
                    }
                }
            }
        }

        private DataFlavor getFlavor(DataFlavor[] flavors) {
            if (flavors != null) {
                for (int counter = 0; counter < flavors.length; counter++) {
                    if (flavors[counter].equals(DataFlavor.stringFlavor)) {
                        return flavors[counter];
                    }
                }
            }
            return null;
        }
    }
}
