/*
 * Drop-down for a line style. Five integer codes, 0 to 4, are paired through setOptions with the
 * labels "-", "--", ":", "-." and "none". A renderer turns each label into a readable name
 * followed by sample glyphs. The combo and its rows share the same plain 12-point font.
 */
package com.mathworks.page.propertyexplorer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LineStyleCombo extends ComboComponent {

    public LineStyleCombo() {
	super();

    LineStyleRenderer renderer = new LineStyleRenderer();
    Integer[]   values = {new Integer(0), new Integer(1), new Integer(2),
                          new Integer(3), new Integer(4)};
    String[]   labels = {"-", "--", ":", "-.", "none"};

	this.setOptions(values, labels);
        mCombo.setRenderer(renderer);
        mCombo.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
    }

    public class LineStyleRenderer extends JLabel implements ListCellRenderer {

    	public LineStyleRenderer() {
    		setOpaque(true);
	    }

    	/**
    	 * Casts each item to String, so the combo's items must be the label strings, not the
    	 * integer codes. For example, "--" renders as "dashed" followed by two glyphs.
    	 */
    	public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
    		// One label instance paints every row, so colours are reset from the list on every
    		// call.
    		if (isSelected) {
    			setBackground(list.getSelectionBackground());
        		setForeground(list.getSelectionForeground());
	    	}
    		else {
	    		setBackground(list.getBackground());
        		setForeground(list.getForeground());
	    	}

    		Font font = new Font("Arial Unicode MS", Font.PLAIN, 12);
    		String label = (String)value;
    		setFont(font);
		    if (label.equals("-")) {
		    	this.setText("solid     \u2015");
	        }
		    else if (label.equals("--")) {
		    	this.setText("dashed     \u2012 \u2012");
	        }
		    else if (label.equals(":")) {
		    	this.setText("dotted     \u2026");
	        }
		    else if (label.equals("-.")) {
		    	this.setText("dash-dot     \u2012 \u2027");
	        }
		    else if (label.equals("none")) {
		    	this.setText("no line");
	        }
			return this;
    	}
    }
}
