package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import com.mathworks.hg.types.HGPoint;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

/**
 * Special PropertyControl version for XLim/YLim.  Needed to create limits
 * Vectors from high and low components individually.
 */
public class LimitsControl extends AbstractMultiFieldControl {


    /** Control components */
    protected MJTextField fLowTF = new MJTextField();
    protected MJTextField fHighTF = new MJTextField();
    
    /** The most recent lower and upper limit values. */
    protected double[] fCurrentLimits = new double[2];
    
    /** The Matlab instance used to verify input */
    protected Matlab fMatlab = new Matlab();

    public LimitsControl() {
        constructorHelper();
    }

    public LimitsControl(String name, CellEditorListener cell) {
        super(name, cell);
        constructorHelper();
        setName(name);
    }

    /**
     * Set the names of the min and max fields based on the control name
     * (e.g. XLim+Min and XLim+Max).
     */
    public void setName(String name) {
        // The "Min" and "Max" suffixes matter: doEventResponse checks them to tell which field was
        // edited.
        fName = name;
        if (fLowTF == null) // null while the base constructor names the control
            return;
        fLowTF.setName(name+"Min");
        fHighTF.setName(name+"Max");
    }
    
    /**
     * Assemble the control components.
     */
    private void constructorHelper() {
        fLowTF.addFocusListener(focusLsnr);
        fHighTF.addFocusListener(focusLsnr);
        fLowTF.addActionListener(actionLsnr);
        fHighTF.addActionListener(actionLsnr);
        fLowTF.addKeyListener(enterLsnr);
        fHighTF.addKeyListener(enterLsnr);

        GridBagLayout customLayout = new GridBagLayout();
        MJPanel custom = new MJPanel(customLayout);
        GridBagConstraints gbc = new GridBagConstraints();
        // Only the text fields take extra width. The infix label keeps its natural size, anchored
        // to the bottom.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        GridBagConstraints gbl = new GridBagConstraints();
        gbl.anchor = GridBagConstraints.SOUTH;
        gbl.insets = new Insets(0,5,3,5);
        
        gbc.gridx = 0;
        custom.add(fLowTF, gbc);
        gbl.gridx = 1;
        custom.add(new MJLabel(PropertyEditorResources.getBundle().getString("LimitsControl.infix")), gbl);
        gbc.gridx = 2;
        custom.add(fHighTF, gbc);

        setCustomEditor(custom);
        
        fLowTF.setToolTipText(getPropertyName());
        fHighTF.setToolTipText(getPropertyName());
    }
    
    /**
     * Parses the edited field's text as a limit. Text that is not a plain
     * number is evaluated in MATLAB; empty text restores the previous value.
     */
    protected void doEventResponse(JTextField tf) {
        String text = tf.getText().trim();
        // Recorded in fIsMin because the MATLAB result arrives later in evalLsnr, which needs to
        // know which limit to set.
        boolean isMin = tf.getName().endsWith("Min");
        fIsMin = isMin;
        // Empty input restores only the edited field's previous text.
        if ((text == null) || (text.length() == 0)) {
            if (isMin) {
                fLowTF.setText(fPrevLowText);
            } else {
                fHighTF.setText(fPrevHighText);
            }
            return;
        }
        if ( text.equals(PropertyControl.MIXED_VALUES) ) {
            return;
        }
        
        // Rejects nan and inf in any letter case. Otherwise "NaN" would parse directly, and "nan"
        // or "inf" would be evaluated in MATLAB.
        if ( text.toLowerCase().equals("nan") || text.toLowerCase().equals("inf") ) {
            showErrorAndResetFields(PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
            return;
        }

        try {
            double val = Double.parseDouble(text);
            fCurrentLimits[isMin ? 0 : 1] = val;
        } catch (NumberFormatException ne) {
            // Try MATLAB to cover general expressions, other local vars
            String expr ="disp("+text+")";
            fMatlab.eval(expr, evalLsnr);
        }
    }
    
    /**
     * Handles the MATLAB evaluation result; on failure, shows the error and
     * resets the edited field to its previous text.
     */
    private boolean fIsMin; // last field edited
    private CompletionObserver evalLsnr = new CompletionObserver() {
        public void completed(int id, Object result) {
            fIgnoreEvents = true;

            // Status 0 means success, and the output is parsed. Status 1 shows a generic error.
            // Status 2 shows MATLAB's own message.
            int status = Matlab.getExecutionStatus(id);
            String msg = (String) result;
            msg = msg.trim();
            
            double val = 0.0;
            switch (status) {
            case 0:
                try {
                    // The output must be a single number. Output such as "1 2" fails to parse and
                    // is reported as an error.
                    val = Double.parseDouble(msg);                    
                    fCurrentLimits[fIsMin ? 0 : 1] = val;                    
                } catch (NumberFormatException ne) {
                    showErrorAndResetFields(
                            PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
                    return;
                }                
                fCurrentLimits[fIsMin ? 0 : 1] = val;
                // Applies only if low < high (see the override below).
                propertyEditStopped();
                fIgnoreEvents = false;
                break;
                
            case 1:
                showErrorAndResetFields(
                        PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
                break;
                
            case 2:
                showErrorAndResetFields(msg);
                break;
                
            default:
                break;
            }
        }   
    };

    private void showErrorAndResetFields(String msg) {
        // Keeps the text before the first blank line, e.g. "Bad expr\n\nDetails" shows "Bad expr".
        // A message that starts with a blank line is shown whole.
        int idx = msg.indexOf("\n\n");
        String msg0;
        if (idx > 0) {
            msg0 = msg.substring(0,idx);
        } else {
            msg0 = msg;
        }
        ErrorHandler.showSimpleError(msg0,getTopLevelAncestor());

        // Only the field last edited is restored and refocused.
        if (fIsMin) {
            fLowTF.setText(fPrevLowText);
            fLowTF.requestFocus();
        } else {
            fHighTF.setText(fPrevHighText);
            fHighTF.requestFocus();
        }
        fIgnoreEvents = false;
    }
    
    private String fPrevLowText;
    private String fPrevHighText;
    /**
     * The previous texts set here are what empty input and errors restore. Null keeps them. Any
     * type other than MIXED_VALUES or HGPoint sets both to null.
     */
    public void setDisplayedValue(Object obj) {
        String newLow = null;
        String newHigh = null;
        if (obj == null) {
            // no change
            newLow = fPrevLowText;
            newHigh = fPrevHighText;
        } else if (obj == MIXED_VALUES) {
            newLow = (String) MIXED_VALUES;
            newHigh = (String) MIXED_VALUES;
        } else if (obj instanceof HGPoint) {
            HGPoint p = (HGPoint) obj;
            // The HGPoint's x holds the lower limit and its y the upper limit.
            fCurrentLimits[0] = p.getX();
            fCurrentLimits[1] = p.getY();
            newLow = fNumberFormat.format(p.getX());
            newHigh = fNumberFormat.format(p.getY());
        }
        fPrevLowText = newLow;
        fPrevHighText = newHigh;
        fLowTF.setText(newLow);
        fHighTF.setText(newHigh);
    }

    public Object getDisplayedValue() {
        // Built from fCurrentLimits, not from the field text. A mixed field therefore yields the
        // last stored number.
        return new HGPoint(fCurrentLimits[0], fCurrentLimits[1]);
    }
    
    public void addEditStoppedSupport() {
        fLowTF.addActionListener(super.action);
        fLowTF.addFocusListener(super.focus);
        fLowTF.addKeyListener(super.enterKey);        
        fHighTF.addActionListener(super.action);        
        fHighTF.addFocusListener(super.focus);  
        fHighTF.addKeyListener(super.enterKey);
    }
    
    /** 
     * Special behavior to set the enabled state of the editor component during
     * customization.  Not all controls need to do this.
     */
    public void setEnabled(boolean enabled) {
        fLowTF.setEnabled(enabled);
        fHighTF.setEnabled(enabled);
    }
    
    /**
     * Override default in AbstractMultiFieldControl to check against MIN >= MAX
     * condition and mixed values in either field
     */
    protected void propertyEditStopped() {
    	// Equal limits are refused too, e.g. 0 and 0. No error is shown; the typed text simply
    	// stays unapplied.
    	if (fCurrentLimits[0] >= fCurrentLimits[1] || (fLowTF.getText().equals(MIXED_VALUES) || fHighTF.getText().equals(MIXED_VALUES))) {
            return;
        }
        super.propertyEditStopped();
    }
    
}
