/*
 * Editable-choice control for line width. The combo offers the Double weights 1.0 to 6.0 plus a
 * trailing -1 entry. The renderer shows each weight as its number followed by three glyphs and
 * shows -1 as "custom...". Text typed by the user is turned back into a Double by castText.
 */
package com.mathworks.page.propertyexplorer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LineWeightCombo extends CustomChoiceComponent {

    public LineWeightCombo() {
	super();
    // The model is built from six weights with -1 appended, so "custom..." is the last row.
    // setModel then replaces whatever model the combo held before, after the renderer and font are
    // set.
    DefaultComboBoxModel model = new javax.swing.DefaultComboBoxModel(new Double[] {
                                                          new Double(1.0), new Double(2.0),
                                                          new Double(3.0), new Double(4.0),
                                                          new Double(5.0), new Double(6.0)});
    model.addElement(new Double(-1));

    LineWeightRenderer renderer = new LineWeightRenderer();
	mCombo.setRenderer(renderer);
    mCombo.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
    mCombo.setModel(model);
    }

    private class LineWeightRenderer extends JLabel implements ListCellRenderer {

    	public LineWeightRenderer() {
    		setOpaque(true);
    	}

    	public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected,	boolean cellHasFocus) {
    		if (isSelected) {
	    		setBackground(list.getSelectionBackground());
	    		setForeground(list.getSelectionForeground());
	    	}
    		else {
	    		setBackground(list.getBackground());
	    		setForeground(list.getForeground());
	    	}

    		Font   font = new Font("Arial Unicode MS", Font.PLAIN, 12);
    		// Items must be Double. Fixed weights get bar glyphs; any other value shows its number
    		// alone.
    		double val = ((Double)value).doubleValue();
    		setFont(font);
		    // Matches are exact double comparisons. For example, 2.0 gets its glyph row, while 2.5
		    // falls through to the last branch and renders as "2.5".
		    if (val == 1.0) {
		    	this.setText("1.0 \u2581\u2581\u2581");
	        }
		    else if (val == 2.0) {
		    	this.setText("2.0 \u2582\u2582\u2582");
	        }
		    else if (val == 3.0) {
		    	this.setText("3.0 \u2583\u2583\u2583");
	        }
		    else if (val == 4.0) {
		    	this.setText("4.0 \u2584\u2584\u2584");
	        }
		    else if (val == 5.0) {
		    	this.setText("5.0 \u2585\u2585\u2585");
	        }
		    else if (val == 6.0) {
		    	this.setText("6.0 \u2586\u2586\u2586");
	        }
		    else if (val == -1.0) {
		    	this.setText("custom...");
	        }
		    else {
		    	this.setText(String.valueOf(val));
	        }
			return this;
    	}
    }

    /**
     * Parses the text field with Double's string constructor, so "3" gives 3.0. Empty or
     * non-numeric text throws NumberFormatException to the caller.
     */
    public Object castText() {
    Double ret = new Double(mText.getText());

    return(ret);
    }
}
