/*
 * Editable-choice control for marker size, built the same way as the line-weight control. A model
 * holds the Double sizes 1.0 to 6.0 with -1 appended. A renderer labels each size, and castText
 * turns typed text into a Double.
 */
package com.mathworks.page.propertyexplorer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MarkerSizeCombo extends CustomChoiceComponent {

    public MarkerSizeCombo() {
	super();
    DefaultComboBoxModel model = new javax.swing.DefaultComboBoxModel(new Double[] {
                                                          new Double(1.0), new Double(2.0),
                                                          new Double(3.0), new Double(4.0),
                                                          new Double(5.0), new Double(6.0)});
    // -1 is appended after the six sizes and renders as "custom...", which makes it the final row
    // of the list.
    model.addElement(new Double(-1));
    MarkerSizeRenderer renderer = new MarkerSizeRenderer();
	mCombo.setRenderer(renderer);
    mCombo.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
    mCombo.setModel(model);
    }

    private class MarkerSizeRenderer extends JLabel implements ListCellRenderer {

    	public MarkerSizeRenderer() {
    		setOpaque(true);
	    }

    	public Component getListCellRendererComponent(JList list, Object value, int index,
                     boolean isSelected, boolean cellHasFocus) {

	    	if (isSelected) {
    			setBackground(list.getSelectionBackground());
        		setForeground(list.getSelectionForeground());
	    	}
    		else {
	    		setBackground(list.getBackground());
        		setForeground(list.getForeground());
	    	}

    		Font font = new Font("Arial Unicode MS", Font.PLAIN, 12);
    		double val = ((Double)value).doubleValue();
    		setFont(font);
		    // Odd sizes 1.0, 3.0 and 5.0 carry a glyph after the number, while even sizes show the
		    // number alone. Any other value goes through string concatenation, so 7.5 shows "7.5".
		    if (val == 1.0) {
		    	this.setText("1.0 \u25e6");
	        }
		    else if (val == 2.0) {
		    	this.setText("2.0");
	        }
		    else if (val == 3.0) {
		    	this.setText("3.0 \u25cb");
	        }
		    else if (val == 4.0) {
		    	this.setText("4.0");
	        }
		    else if (val == 5.0) {
		    	this.setText("5.0 \u25ef");
	        }
		    else if (val == 6.0) {
		    	this.setText("6.0");
	        }
		    else if (val == -1.0) {
		    	this.setText("custom...");
	        }
			else {
	    		this.setText("" + val);
	    	}
			return this;
    	}
    }

    /**
     * The Double constructor parses the text field, so "4" yields 4.0. Empty or non-numeric text
     * throws NumberFormatException to the caller.
     */
    public Object castText() {
    Double ret = new Double(mText.getText());

    return(ret);
    }
}
