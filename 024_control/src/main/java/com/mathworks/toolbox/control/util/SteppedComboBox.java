package com.mathworks.toolbox.control.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * JComboBox which allows for dynamic resizing of the popup.
 */
public class SteppedComboBox extends JComboBox {
	private int maxDropdownListWidth = 0;
	/**
	 * public constructor.
	 */
	public SteppedComboBox() {
		super();
	}

	/**
	 * public constructor.
	 */
	public SteppedComboBox(Vector newItems) {
		super(newItems);
	}

	public void firePopupMenuWillBecomeVisible() {
		resizeComboPopup();
		super.firePopupMenuWillBecomeVisible();
	}
	
/**
  * public method to set max dropdown list width;.
  */
	 public void setPopupWidth(int numChars) {
		maxDropdownListWidth = numChars;
	}

     /**
	 * Reset the width of the combo popup.  This is
	 * done just before the combo gets displayed.
	 */
	private void resizeComboPopup() {
		FontMetrics fontMetrics;
		BasicComboPopup comboPopup;
		JScrollBar sBar;
		int plusWidth, comboWidth=(int)(this.getPreferredSize().getWidth());
		String objectStr;

		// Get correct font metrics
		fontMetrics = this.getFontMetrics(this.getFont());
	
		// Get the combo popup by querying the accessible object for the combo's UI
		comboPopup = (BasicComboPopup)(this.getUI().getAccessibleChild(this, 0));
	
		// Return if the popup couldn't be found
		if (comboPopup == null)
			return;
	
		// Calculate the preferred width of the combo popup list which should be the
		// size of the longest string plus the width of the any scrollbar that gets
		// displayed.
		for (int j=0; j<getItemCount(); j++) {
			objectStr = (String) getItemAt(j);
			if( comboWidth < fontMetrics.stringWidth(objectStr) )
				comboWidth = fontMetrics.stringWidth(objectStr);
		}	

		Component comp = comboPopup.getComponent(0);
		sBar = null;
		plusWidth = 10;

		if (comp instanceof JScrollPane) {
			sBar = ((JScrollPane)comp).getVerticalScrollBar();

			if (sBar.isVisible())
				plusWidth = plusWidth + sBar.getWidth(); 
		}

		// Reset the preferred width on the popup
		if (maxDropdownListWidth == 0){
			comboPopup.setPreferredSize(new Dimension(comboWidth + plusWidth,
							comboPopup.getPreferredSize().height ));
		} else {
			comboPopup.setPreferredSize(new Dimension(maxDropdownListWidth,
							comboPopup.getPreferredSize().height ));			
		}
		
		// Re-add the popup content with a border layout
		comboPopup.setLayout(new BorderLayout());
		comboPopup.add(comp, BorderLayout.CENTER);
	}
}
