package com.mathworks.toolbox.gads;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Hashtable;

/**
 * A Labled TextField to model value of GA properties.
 */
public class LabledTextField extends PropertyWidget 
    implements ActionListener{

    MJLabel Label;
    MJTextField  tf;

    String oldValue;

    /**
     * A Labled TextField's constructor
     * @param label the text of the label
     * @param properties the properties to read the value from
     * @param s the name of the property shown in this Labled TextField
     * @param dft the default text if the property has no value
     */
    public LabledTextField(GADS gads, String label, Hashtable properties, String s,String dft){
	this(gads,label,properties,s,dft,100,168);
    }

    public LabledTextField(GADS gads, String label, Hashtable properties, String s,String dft, 
			   int labelWidth,int tfWidth) {
        
        super(gads,properties,s);
        
	setLayout(new FlowLayout(FlowLayout.LEFT));
        Label = new MJLabel(label);

	Label.setPreferredSize(new Dimension(labelWidth,15));
        add(Label);

        // Shows the property value, or dft when the property is absent.
        tf =new MJTextField(getProperty(dft));
	oldValue = getProperty(dft);
	Dimension d = tf.getPreferredSize();
	d.width=tfWidth;
	tf.setPreferredSize(d);

	tf.addActionListener(this);
	tf.addFocusListener(new FocusAdapter() {
		public void focusLost(FocusEvent e) {
		    doAction();
		}});
        add(tf);
    }

    /**
     * check if the value of this option has been updated. 
     * call setProperty(*) to pass the new value on. 
     */
	final void doAction() {
	    // Enter and focus loss both reach here; the check passes each edited text to setProperty
	    // only once.
	    if (oldValue.equals(tf.getText())) return;
	    oldValue = tf.getText();
            setProperty(tf.getText());
	}

	public void actionPerformed(ActionEvent e) {
	    doAction();
	}

	/**
	 * Enables or disables the label and the text field.
	 * 
	 * @param flag true if enable this TextField or false if to disable this LabledTextField
	 */
	public void setLabledTFEnabled(boolean flag){
		Label.setEnabled(flag);
		tf.setEnabled(flag);
	}
        
        /**
         * Only the action listener is detached while the text is replaced. oldValue stays as it
         * was, so a later focus loss passes this text to setProperty if it differs.
         */
        public void updateField(String s) {
           tf.removeActionListener(this);
           tf.setText(s);
           tf.addActionListener(this);
           
        }
        
}
