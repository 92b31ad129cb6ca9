/*
 * Drop-down for a marker type. Fourteen integer codes, 0 to 13, are paired position by position
 * with fourteen short labels through setOptions. A renderer expands each label into a descriptive
 * word followed by a glyph. The combo and its rows use the same plain 12-point font, created anew
 * on every render call.
 */
package com.mathworks.page.propertyexplorer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MarkerTypeCombo extends ComboComponent {

    public MarkerTypeCombo() {
	super();
    MarkerRenderer renderer = new MarkerRenderer();
    // Codes and labels are matched only by index. Inserting or reordering one array without the
    // other shifts every pairing after that point; code 13 pairs with "none".
    Integer[] values       = {
                new Integer(0), new Integer(1), new Integer(2),
                new Integer(3), new Integer(4), new Integer(5),
                new Integer(6), new Integer(7), new Integer(8),
                new Integer(9), new Integer(10), new Integer(11),
                new Integer(12), new Integer(13)
    };
    String[] labels = {
                "+", "o", "*", ".", "x", "square", "diamond",
                "v", "^", ">", "<", "pentagram", "hexagram", "none"
    };
	this.setOptions(values, labels);
    mCombo.setRenderer(renderer);
    mCombo.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
    }

    public class MarkerRenderer extends JLabel implements ListCellRenderer {

        public MarkerRenderer() {
    		setOpaque(true);
	    }

    	/**
    	 * Casts the item to String and compares it with each label in turn using equals. For
    	 * example, "v" becomes "down arrow" plus a glyph, and "none" becomes "no marker" with no
    	 * glyph. A null item throws NullPointerException at the first comparison.
    	 */
    	public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
    		// Selection and normal colours are taken from the list on each call, because one label
    		// instance paints every row.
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
		    if (label.equals("+")) {
		    	this.setText("plus   \u271a");
	        }
		    else if (label.equals("o")) {
		    	this.setText("circle   \u25cb");
	        }
		    else if (label.equals("*")) {
		    	this.setText("asterisk   \u2733");
	        }
		    else if (label.equals(".")) {
		    	this.setText("point   \u25aa");
	        }
		    else if (label.equals("x")) {
		    	this.setText("cross   \u2716");
	        }
		    else if (label.equals("square")) {
		    	this.setText("square   \u25a1");
	        }
		    else if (label.equals("diamond")) {
		    	this.setText("diamond   \u25c7");
	        }
		    else if (label.equals("v")) {
		    	this.setText("down arrow   \u25bd");
	        }
		    else if (label.equals("^")) {
		    	this.setText("up arrow   \u25b3");
	        }
		    else if (label.equals(">")) {
		    	this.setText("right arrow   \u25b7");
	        }
		    else if (label.equals("<")) {
		    	this.setText("left arrow   \u25c1");
	        }
		    else if (label.equals("pentagram")) {
		    	this.setText("pentagram   \u2729");
	        }
		    else if (label.equals("hexagram")) {
		    	this.setText("hexagram   \u2736");
	        }
		    else if (label.equals("none")) {
		    	this.setText("no marker");
	        }
			return this;
    	}
    }
}
