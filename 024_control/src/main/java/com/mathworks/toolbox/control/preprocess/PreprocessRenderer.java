package com.mathworks.toolbox.control.preprocess;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/*	Renderer for data cells in the Preprocess tables: shows numbers
	with three decimals, in e notation outside the normal range, and
	colors the first column like the table header.
*/


public class PreprocessRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

	/**
	 * One renderer component is shared by all cells, so the background and text are set on every
	 * call. A null value clears the text.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		//  Need to color cells according to column, to keep formatting of the raw data table.

		if (isSelected) {
			setBackground(Color.blue);
		} else {
			if (column == 0) {
				setBackground(table.getTableHeader().getBackground());
			} else {
				setBackground(Color.lightGray);
			}
		}

		//  Now, value formatting of numbers:

		if (value != null) {
			if (value instanceof Double) {
				double xx, power;
				String expstr="", intpart="", decpart="", sign="";
				Double ii = (Double)value;
				if (ii.isNaN() || ii.isInfinite()) {
					setText(ii.toString());
				} else {
					xx = ii.doubleValue();
						// Also keeps zero away from the logarithm below. Zero shows as "0.0", not
						// with three decimals.
						if ((xx<1e-15) && (xx>-1e-15)) { // this is to avoid -0.0 displayed to user
							setText("0.0");
						} else {
							if (xx < 0.0) {
								xx = -xx;
								sign = "-";
							}

							//  Should we use scientific notation, and, if so, what power of 10 to use?
							power = Math.log(xx)/Math.log(10.0);
							int pp = (int)Math.floor(power);

							// pp from -1 to 3 covers 0.1 up to just below 10000. For example,
							// 12.3456 shows as "12.345", truncated, not rounded.
							if ((pp<4) && (pp > -2)) { //ie, between 0.1 and 9999.999, use "normal" format
								intpart = String.valueOf((int)xx);
								decpart = String.valueOf((int)(1000*xx - (int)xx*1000));
							} else { //  use scientific notation
								// Scales xx so that one digit sits before the point; the decimals
								// are again truncated to three.
								double mantissa = xx/Math.exp(pp*Math.log(10.0));
								expstr = ("e" + String.valueOf(pp));
								intpart = String.valueOf((int)mantissa);
								decpart = String.valueOf((int)(mantissa*1000 - 1000*(int)mantissa));
							}
							// three decimal places, so keep leading zeros
							while (decpart.length() < 3) {
								decpart = "0" + decpart;
							}
							setText( sign + intpart + "." + decpart + expstr);
						} // if xx>0
				} // if ii is (not)NaN
			}  else {
				setText(value.toString());
			} // if value is Double or other
		}  else {
			setText("");
		}  // if value is null
		return this;
	} 

}
