package com.mathworks.toolbox.control.util;

import com.mathworks.mwswing.MJComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * MJComboBox which allows for dynamic resizing of the popup.
 */
public class MJComboBoxForLongStrings extends MJComboBox {
    private boolean DynamicPopupWidth = true;
    private boolean TruncatedAtBeginning = true;
    private boolean TooltipEnabled = true;
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();

    /**
	 * public constructor.
	 */
    public MJComboBoxForLongStrings() {
		super();     	

		MyComboRenderer renderer = new MyComboRenderer(this);
		setRenderer(renderer);
    }

    /**
	 * public constructor.
	 */
    public MJComboBoxForLongStrings(ComboBoxModel model) {
		super(model);

		MyComboRenderer renderer = new MyComboRenderer(this);
		setRenderer(renderer);
    }

    /**
	 * public constructor.
	 */
    public MJComboBoxForLongStrings(Object[] newItems) {
		super(newItems);     	

		MyComboRenderer renderer = new MyComboRenderer(this);
		setRenderer(renderer);
    }

    /**
	  * public constructor.
	  */
    public MJComboBoxForLongStrings(Vector newItems) {
		super(newItems);     	

		MyComboRenderer renderer = new MyComboRenderer(this);
		setRenderer(renderer);
    }

    public void firePopupMenuWillBecomeVisible() {
		if (DynamicPopupWidth)
			resizeComboPopup();

		super.firePopupMenuWillBecomeVisible();
    }

    /**
	 * public method to set to allow dynamic resizing.
	 */
    public void setPopupWidth(boolean newLogical) {
		DynamicPopupWidth = newLogical;
    }

    /**
	 * public method to set for truncated or elipsis display
	 */
    public void setTruncation(boolean newLogical) {
		TruncatedAtBeginning = newLogical;
		setRenderer(new MyComboRenderer(this));
    }

	/**
	 * public method to set tooltip enabled
	 */
    public void setTooltipEnabled(boolean newLogical) {
		TooltipEnabled = newLogical;
	}

    /**
     * Reset the width of the combo popup.  This is
     * done just before the combo gets displayed.
     */
    private void resizeComboPopup() {
		FontMetrics fontMetrics;
		BasicComboPopup comboPopup;
		JScrollBar sBar;
		int plusWidth, comboWidth=(int)(this.getSize().getWidth());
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
		comboPopup.setPreferredSize(new Dimension( comboWidth + plusWidth,
						comboPopup.getPreferredSize().height ));

		// Re-add the popup content with a border layout
		comboPopup.setLayout(new BorderLayout());
		comboPopup.add(comp, BorderLayout.CENTER);
    }

    /////////////////////////////////////
    // private Renderer for JCombBox   //
    /////////////////////////////////////
	private class MyComboRenderer extends JLabel implements ListCellRenderer
	{
		private MJComboBoxForLongStrings parentCombo;

		public MyComboRenderer(MJComboBoxForLongStrings newCombo) {
			super();
			parentCombo = newCombo;

			setOpaque(true);

// set to Ellipsis in place of Unused Space
			if (TruncatedAtBeginning)
				setUI(new ResponseTextUI());
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setText((String)value);
			if (TooltipEnabled)
				parentCombo.setToolTipText((String)value);

			return this;
		}

	public class ResponseTextUI extends BasicLabelUI {
		protected String layoutCL(JLabel label,
					  FontMetrics fontMetrics,
					  String text,
					  Icon icon,
					  Rectangle viewR,
					  Rectangle iconR,
					  Rectangle textR) {

			SwingUtilities.layoutCompoundLabel(label,
										fontMetrics,
										text,
										icon,
										label.getVerticalAlignment(),
										label.getHorizontalAlignment(),
										label.getVerticalTextPosition(),
										label.getHorizontalTextPosition(),
										viewR,
										iconR,
										textR,
										label.getIconTextGap());

			return (utils.truncateText(text, label, viewR));
		}
	 }  // end ResponseTextUI

    }  // end my combo renderer
}
