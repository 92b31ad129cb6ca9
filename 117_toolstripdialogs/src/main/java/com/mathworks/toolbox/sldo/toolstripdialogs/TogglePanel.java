package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Collapsible section: a check box with an arrow icon shows the content panel below it when
 * selected and removes it when cleared.
 */
public class TogglePanel extends MJPanel implements Mediator {
	private static final long serialVersionUID = 24362462L;

	 // Widgets
	private ToggleButton btnToggle;
	private MJPanel pnlContent;

    // Attributes
    private String lblPanel;
    
	/**
	 * Constructor
	 */
	public TogglePanel(MJPanel pnlContent, String lblPanel) {
		// The content panel is not added at construction; widgetChanged adds or removes it as the
		// button toggles.
		this.pnlContent = pnlContent;
		this.lblPanel = lblPanel;		
		
		createWidgets();
		initWidgets();
	}

	/**
	 * Creates the contents of the panel.
	 */
	public void createWidgets() {

		// Create the toggle button and initialize, 
		btnToggle = new ToggleButton();
		btnToggle.setName("btnToggle");
		btnToggle.addActionListener (new ActionListener() { public void actionPerformed (ActionEvent event) { widgetChanged(btnToggle); }});
		btnToggle.setText(lblPanel);

		setLayout(new FormLayout(
				"f:p,f:d:g",
				"f:p,f:d:g"));

		CellConstraints cc = new CellConstraints();
		// Row 1 holds the button. The content goes into row 2, spanning both columns, when the
		// panel is open.
		add( btnToggle,       cc.rc(1,1));
		// don't add pnlContent, decide later
		
	}

	/**
	 * Initializes the contents of the panel.
	 */
	public void initWidgets() {
		// The button starts unselected, so this adds the content and the panel opens expanded.
		setOpen(true);
	}

	/**
	 * Handles change of widget state due to a mouse click or keyboard interaction.
	 * Captures widget change, and updates GUI accordingly.
	 */
	public void widgetChanged(JComponent source) {
		if (source == btnToggle) {
			if (btnToggle.isSelected()) {
				CellConstraints cc = new CellConstraints();
				// Adding a component that is already a child first removes it from its parent, so
				// repeated opening does not duplicate it.
				add(pnlContent, cc.rchw(2,1,1,2));
				pnlContent.setVisible(true);
			}
			else {
				this.remove(pnlContent);
			}
			// need to paint parent dialog after changing the window via a button toggle 	
	    	invalidate();
	    	// Invalidating alone is not enough: the enclosing window must validate again for the
	    	// new size to show.
	    	paintParentDialog(this);
		}
	}
	
	public void setOpen(boolean open) {
		// Nothing happens if the state is unchanged, so the content is never added twice and no
		// repaint is triggered.
		if (btnToggle.isSelected() != open) {
			btnToggle.setSelected(open);
			widgetChanged(btnToggle);
		}
	}
	public MJPanel getContentPanel() {
		return pnlContent;
	}
	public ToggleButton getToggleButton() {
		return btnToggle;
	}
	
	/**
	 * Walks up to the first Dialog or Frame. A component not yet inside either is left untouched.
	 */
	public static void paintParentDialog(Component c) {
        while (c != null) {
        	if (c instanceof Dialog) {
        		c.validate();
                ((Dialog) c).repaint();
                return;
            } else if (c instanceof Frame) {
            	c.validate();
                ((Frame) c).repaint();
                return;
            }
            c = c.getParent();
        }
    }
	/*
	 * Check box that toggles the content pane on and off, showing a right or down arrow icon
	 */
	
	public class ToggleButton extends MJCheckBox {
		private static final long serialVersionUID = 24362462L;
	    /**
	     * Field initializers run before the constructor body, so both icons exist before setIcon
	     * below; a missing file gives a null icon.
	     */
	    private ImageIcon imgRightArrow = makeImage("medium_right_arrow.gif");
	    private ImageIcon imgDownArrow = makeImage("medium_down_arrow.gif");
	    
		public ToggleButton() {
			super();
	        setFocusPainted(true);
	        setBorderPainted(false);
	        setIcon(imgRightArrow);
	        setMargin(new Insets(0,0,0,0));
	        
	        // A click changes the button model directly without passing through the setSelected
	        // override, so this listener reapplies the state to swap the arrow icon.
	        addActionListener( new ActionListener() {
	        	   public void actionPerformed(ActionEvent e) {
	        		   setSelected(isSelected());
	        	   }
	        	 });
		      
		}
		public void setSelected(boolean newSTate) {
			super.setSelected(newSTate);		// set state
			setIcon(newSTate ?	imgDownArrow: imgRightArrow);
		}

		private ImageIcon makeImage(String imgName) {
			URL imgURL = ConfigRequirementsPanel.class.getResource("resources/" + imgName);
			if (imgURL != null) {
				return new ImageIcon(imgURL);
			}
			return null;
		}
	}
	
}
