/*
 * A text field that, as an IDateConsumer, shows a received date in dd-MMM-yyyy kk:mm:ss form and
 * then fires its action listeners.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJTextField;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTextField extends MJTextField implements IDateConsumer {
	public DateTextField(String str){
    	super(str);
    		
    } 
	public DateTextField(int cols){
    	super(cols);
    }
	public void setDate(final Date val){
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy kk:mm:ss");
		this.setText(formatter.format(val));
		this.fireActionPerformed();
		
	}
}
