package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class LabledText extends CooperativeWidget {

    MJTextField TextField;
    String oldValue;

    public LabledText(String label, String t) {
	this(label,t,105,156);
    }

    public LabledText(String label, String t, int labelWidth) {
	this(label,t,labelWidth,156);
    }

    /**
     *
     * @param label the text of the label
     * @param t the initial text of the text area
     * @param labelWidth the width in pixels of the label
     * @param fieldWidth the width in pixels of the text area.
     */
    public LabledText(String label, String t, int labelWidth, int fieldWidth){
	MJLabel Label = new MJLabel(label);
	TextField = new MJTextField(t);
	oldValue = t;
        setLayout(new FlowLayout(FlowLayout.LEFT));

	Dimension d = Label.getPreferredSize();
	d.width = labelWidth;
	Label.setPreferredSize(d);
        add(Label);
        
	d = TextField.getPreferredSize();
	d.width = fieldWidth;
	TextField.setPreferredSize(d);
        add(TextField);
	TextField.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    doAction();
		}});
	TextField.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent e) {
		    doAction();
		}});
    }
    
    final void doAction() {
	// Enter and focus loss both call this, so one edit is reported only once.
	if (oldValue.equals(TextField.getText())) return;
	oldValue = TextField.getText();
	notifyListeners();
    }

    public String getValue() {
	return TextField.getText();
    }

    /**
     * oldValue is left as it was, so a later Enter or focus loss reports this text as a change if
     * it differs.
     */
    public void setValue(String s) {
	TextField.setText(s);
    }
}
