/*
 * Edits a pair of numeric limits in two text fields, low and high, joined by a label.
 * setDisplayedValue fills both fields from an HGPoint and remembers their text. Each edit is
 * parsed into fCurrentLimits; text that is not a plain number is evaluated by MATLAB as disp(text)
 * and read back in evalLsnr. getDisplayedValue rebuilds an HGPoint from fCurrentLimits.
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

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

public class LimitsControl extends AbstractMultiFieldControl {
    /** Left text field for setting/displaying the limit's low value. */
    protected MJTextField fLowTF = new MJTextField();
    /** Right text field for setting/displaying the limit's high value. */
    protected MJTextField fHighTF = new MJTextField();

    /** The current limits displayed in this control. */
    protected double[] fCurrentLimits = new double[2];
    protected Matlab fMatlab = new Matlab();
    /**
     * Set in doEventResponse and read by evalLsnr and showErrorAndResetFields, which use it to
     * pick the slot and the field of the last edit.
     */
    private boolean fIsMin;

    public LimitsControl() {
	super();
	constructorHelper();
    }

    public LimitsControl(String p, CellEditorListener l) {
	super(p, l);
	constructorHelper();
    }

    /**
     * doEventResponse tells the two fields apart only by the Min suffix set here.
     */
    public void setName(String n) {
	fLowTF.setName(n + "Min");
	fHighTF.setName(n + "Max");
    }

    private void constructorHelper() {
	fLowTF.addFocusListener(this.focusLsnr);
	fHighTF.addFocusListener(this.focusLsnr);
	fLowTF.addActionListener(this.actionLsnr);
	fHighTF.addActionListener(this.actionLsnr);
	fLowTF.addKeyListener(this.enterLsnr);
	fHighTF.addKeyListener(this.enterLsnr);
	// The columns run low field, label, high field; weightx 1.0 on both fields splits spare width
	// equally between them.
	GridBagLayout g = new GridBagLayout();
	MJPanel p = new MJPanel(g);
	GridBagConstraints gc = new GridBagConstraints();
	gc.weightx = 1.0;
	gc.fill = GridBagConstraints.HORIZONTAL;
	GridBagConstraints gcLbl = new GridBagConstraints();
	gcLbl.anchor = GridBagConstraints.SOUTH;
	gcLbl.insets = new Insets(0, 5, 3, 5);
	gc.gridx = 0;
	p.add(fLowTF, gc);
	gcLbl.gridx = 1;
	p.add(new MJLabel(PropertyEditorResources.getBundle().getString("LimitsControl.infix")), gcLbl);
	gc.gridx = 2;
	p.add(fHighTF, gc);
	this.setCustomEditor(p);
	fLowTF.setToolTipText(this.getPropertyName());
	fHighTF.setToolTipText(this.getPropertyName());
    }

    protected void doEventResponse(JTextField tf) {
	boolean isMin;
	String text = tf.getText().trim();
	isMin = tf.getName().endsWith("Min");
	fIsMin = isMin;
	// Blank input restores the field's remembered text and leaves the limit unchanged.
	if (text == null || text.length() == 0) {
	    if (isMin) {
		fLowTF.setText(fPrevLowText);
	    } else {
		fHighTF.setText(fPrevHighText);
	    }
	    return;
	}
	if (text.equals((String) PropertyControl.MIXED_VALUES))
	    return;
	if (text.toLowerCase().equals("nan") || text.toLowerCase().equals("inf")) {
	    // don't allow these values for the high/low lims
	    this
		    .showErrorAndResetFields(PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
	    return;
	}
	try {
	    // For example, "0.5" in the low field sets fCurrentLimits[0] to 0.5; unlike the MATLAB
	    // path, this path does not call propertyEditStopped.
	    double v = Double.parseDouble(text);
	    fCurrentLimits[isMin ? 0 : 1] = v;
	} catch (NumberFormatException e) {
	    // not a plain number, so let MATLAB evaluate the expression
	    fMatlab.eval(("disp(" + text + ")"), evalLsnr);
	    // Until evalLsnr runs, fCurrentLimits keeps the old value.
	    return;
	}
    }

    /**
     * On status 0 the printed output is parsed, so pi/2 prints 1.5708, which is stored in the slot
     * that fIsMin names and then checked by propertyEditStopped. Unparsable output and status 1
     * show a generic error, and status 2 shows MATLAB's own output as the message.
     */
    private CompletionObserver evalLsnr = new CompletionObserver() {
	public void completed(int id, Object outputObj) {
	    fIgnoreEvents = true;
	    int status = Matlab.getExecutionStatus(id);
	    String output = ((String) outputObj).trim();
	    double v = 0;
	    switch (status) {
	    case 0:
		try {
		    v = Double.parseDouble(output);
		    fCurrentLimits[fIsMin ? 0 : 1] = v;
		} catch (NumberFormatException e) {
		    showErrorAndResetFields(PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
		    return;
		}
		fCurrentLimits[fIsMin ? 0 : 1] = v;
		propertyEditStopped();
		fIgnoreEvents = false;
		break;

	    case 1:
		showErrorAndResetFields(PropertyEditorResources.getBundle().getString("PropertyControl.error.empty"));
		break;

	    case 2:
		showErrorAndResetFields((String) outputObj);
		break;
	    }

	}

    };

    /**
     * Text from the last setDisplayedValue call, restored on blank input and on errors.
     */
    private String fPrevLowText;
    private String fPrevHighText;

    /**
     * The message is cut at its first blank line, so "Bad x\n\nMore" shows as "Bad x". Only the
     * field edited last is reset and refocused.
     */
    private void showErrorAndResetFields(String errorMsg) {
	int ind = errorMsg.indexOf("\n\n");
	if (ind > 0)
	    errorMsg = errorMsg.substring(0, ind);
	ErrorHandler.showSimpleError(errorMsg, this.getTopLevelAncestor());
	if (fIsMin) {
	    fLowTF.setText(fPrevLowText);
	    fLowTF.requestFocus();
	} else {
	    fHighTF.setText(fPrevHighText);
	    fHighTF.requestFocus();
	}
	fIgnoreEvents = false;
    }

    /**
     * null redisplays the remembered text, and an HGPoint shows x as low and y as high. Values of
     * any other kind blank both fields. The shown text always becomes the new remembered text.
     */
    public void setDisplayedValue(Object newValue) {
	String lowValText = null;
	String highValText = null;
	if (newValue == null) {
	    // reset value to original one
	    lowValText = fPrevLowText;
	    highValText = fPrevHighText;
	} else if (newValue == PropertyControl.MIXED_VALUES) {
	    lowValText = highValText = (String) PropertyControl.MIXED_VALUES;
	} else if (newValue instanceof HGPoint) {
	    HGPoint v = (HGPoint) newValue;
	    fCurrentLimits[0] = v.getX();
	    fCurrentLimits[1] = v.getY();
	    lowValText = fNumberFormat.format(v.getX());
	    highValText = fNumberFormat.format(v.getY());
	}
	fPrevLowText = lowValText;
	fPrevHighText = highValText;
	fLowTF.setText(lowValText);
	fHighTF.setText(highValText);
    }

    public Object getDisplayedValue() {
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

    public void setEnabled(boolean state) {
	fLowTF.setEnabled(state);
	fHighTF.setEnabled(state);
    }

    /**
     * Passes an edit on only when low is strictly below high and neither field shows the mixed
     * marker. Limits of 5 and 5, or 7 and 3, are held back without a message.
     */
    protected void propertyEditStopped() {
	if (!(fCurrentLimits[0] >= fCurrentLimits[1]) && !fLowTF.getText().equals(PropertyControl.MIXED_VALUES)
		&& !fHighTF.getText().equals(PropertyControl.MIXED_VALUES)) {
	    super.propertyEditStopped();
	}
    }
}
