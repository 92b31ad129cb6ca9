package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * LabledSlider models a label, a text field and a slider that show the same value.
 */
public class LabledSlider extends CooperativeWidget 
	implements ActionListener, ChangeListener {

	/**
	 * Holds the current position; with integer false this is a step on the 0..1000000 scale, not
	 * the number shown.
	 */
	protected int value;	/* value of the object*/
	protected MJSlider sl; 	/* Slide */
	protected MJTextField tf; /* text field */
	protected boolean integer = true;

	double lowerBound;
	double upperBound;

	/** the value before "actionPerformed" is called, so we know
	    whether we need to notify listeners or not.
	*/
	private String oldValue;

	/** default widths */
	int labelWidth = 105;
	int sliderWidth = 125;

	/**
	 * constructor
	 * 
	 * @param name	the name of the slider
	 * @param v	  the value of the slider
	 * @param min   the minimum bound of this slider
	 * @param max   the maximum bound of this slider
	 */
	public LabledSlider(java.lang.String name, int v, int min, int max) {
		// Integer mode keeps the default widths 105 and 125.
		makepanel(name, v, min,max);
	}

	public LabledSlider(java.lang.String name, double v, double lowerBound, double upperBound) {
	    this(name, v, lowerBound, upperBound, 105, 125);
	}

	/**
	 * Double mode: the slider always runs 0..1000000, and the bounds, flag and widths are set
	 * before makepanel, which reads them.
	 */
	public LabledSlider(java.lang.String name, double v, double lowerBound, double upperBound, int labelWidth, int sliderWidth) {
	    integer = false;
	    this.lowerBound = lowerBound;
	    this.upperBound = upperBound;
	    this.labelWidth = labelWidth;
	    this.sliderWidth = sliderWidth;
	    makepanel(name, doubleToInt(v),0,1000000);
	}

	/**
	 * make a panel with a slider object in it.
	 */
	protected void makepanel(java.lang.String name, int v, int min, int max){

		value = v;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		MJLabel lb = new MJLabel(name);
		lb.setPreferredSize(new Dimension(labelWidth,15));
		add(lb);

		tf = new MJTextField(valueToText(v));
		Dimension d = tf.getPreferredSize();
		d.width = 72;
		tf.setPreferredSize(d);
		oldValue = valueToText(v);
		tf.addActionListener(this);
		tf.addFocusListener(new FocusAdapter() {
		    public void focusLost(FocusEvent e) {
			actionPerformed(null);
		    }
		});
		add(tf);
		sl = new MJSlider(min,max,v);
		sl.addChangeListener(this);
		add(sl);
		d = sl.getPreferredSize();
		d.width = sliderWidth;
		sl.setPreferredSize(d);

	}

	// handle slider object
	public void stateChanged(ChangeEvent e) {
		setInternalValue(sl.getValue());
	}

	// take the value typed into the text field
	public void actionPerformed(ActionEvent e) {
	    // Unchanged text is not parsed again, e.g. on focus loss right after Enter.
	    if (oldValue.equals(tf.getText())) return;
	    // Unparsable or out-of-range text (both IllegalArgumentException) puts the current value
	    // back into the field.
	    try {
		setInternalValue(textToValue(tf.getText()));
	    } catch (Exception ex) {

		// stuff like "12.3abc"
		tf.setText(valueToText(value));
	    }
	    oldValue = tf.getText();
	}

	protected void setInternalValue(int v) throws IllegalArgumentException {
	    // don't want to go out of bounds
	    if (v >= sl.getMinimum() && v<= sl.getMaximum()) {
		// Equal values return early; this also ends the loop when sl.setValue below fires
		// stateChanged with the value already stored.
		if (v != value) {
		    value = v;
		    String str = valueToText(value);
		    tf.setText(str);
		    sl.setValue(value);
		    notifyListeners();
		}
	    } else {
		throw new IllegalArgumentException();
	    }
	}

	/** set the value of this slider.  An exception is thrown if the new 
	    value is out of bounds.
	*/
	public void setValue(String s) {
	    // Throws IllegalArgumentException for unparsable or out-of-range text.
	    setInternalValue(textToValue(s));
	}

	public void setValue(int v) {
	    setInternalValue(v);
	}
	
	public String getValue() {
	    return valueToText(value);
	}

	/**
	 * Bad text throws NumberFormatException from the parse.
	 */
	protected int textToValue(String t) {
	    if (integer) 
		return Integer.parseInt(t);
	    else
		return doubleToInt(java.lang.Double.valueOf(t).doubleValue());
	}

	protected String valueToText(int i) {
	    if (integer) 
		return java.lang.Integer.toString(i);
	    else 
		return java.lang.Double.toString(intToDouble(i));
	}

	/** we remember everything as an int between 0 and 1000000, so
	    these methods calculate a linear scale between min and max
	*/
	private int doubleToInt(double d) {
	    // Rounds to the nearest step; with bounds 0 and 2, 0.5 gives 250000, and 2.0 gives 1000000.
	    return (int)Math.rint(1000000*(d-lowerBound)/(upperBound -lowerBound));
	}

	private double intToDouble(int d) {
	    // With bounds 0 and 2, 250000 gives back 0.5.
	    return lowerBound + d*(upperBound-lowerBound)/1000000;
	}
}
