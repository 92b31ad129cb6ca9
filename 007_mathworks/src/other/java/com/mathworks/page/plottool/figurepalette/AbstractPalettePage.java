package com.mathworks.page.plottool.figurepalette;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.SelectionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Common base class for all figure palette pages.  Subclasses add
 * item buttons and handle button presses through onButtonPress.
 */
public abstract class AbstractPalettePage extends MJPanel {
	/**
	 * These are volatile so that values written by setFigureObjects are visible to listeners that
	 * run on other threads.
	 */
	volatile Object                  fFigure;
    volatile SelectionManager        fSelectionMgr;
    MJPanel                          fGridPanel;
    GridLayout                       fGridLayout;


    /**
     * Construct the page.
	 */
	protected AbstractPalettePage() {
		super();
		// Create the top level panel
		setLayout(new java.awt.BorderLayout());

		// createGridPanel() must assign both fGridPanel and fGridLayout, because addItem uses
		// them. It runs from this constructor, before any subclass field initialisers.
		fGridPanel = createGridPanel();

		// Put the grid into another panel with a layout to prevent
		// the grid from filling the palette page panel
		MJPanel panel = new MJPanel(new BorderLayout());
		panel.add(fGridPanel, BorderLayout.NORTH);
		panel.setBackground(UIManager.getColor("List.background"));
		panel.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
		add(panel, BorderLayout.CENTER);
    }


    //-----------------------------------------------------
    public void addItem(String label, Icon icon, Object[] args) {
        final MJButton btn = new MJButton(label, icon);
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setupItemButton(btn);
        btn.addMouseListener(itemBtnLsnr);
        // The click listener looks up each button's arguments by event source, so every button has
        // to be registered here.
        argsTable.put(btn, args);

		// Add the button to the grid
		fGridLayout.setRows(fGridLayout.getRows() + 1);
		// The layout starts with one row and gains a row per item, so n items give n + 1 rows. For
		// example, 7 items make 8 rows with the last one empty.
		fGridPanel.add(btn);
	}


    //-----------------------------------------------------
	public void setFigureObjects(Object figure, SelectionManager selMgr) {
		fFigure = figure;
		fSelectionMgr = selMgr;
	}

    //-----------------------------------------------------
	public void setEnabled(boolean enabled) {
		// Only the grid's descendants change state. This panel's own enabled flag is left
		// untouched.
		setRecursiveEnabled(fGridPanel, enabled);
	}

    //-----------------------------------------------------
	protected void setRecursiveEnabled(Container container, boolean enable) {
		Component[] c = container.getComponents();
		for (int i=0; i < c.length; i++) {
			c[i].setEnabled(enable);
			// Every Swing component is a Container, so this recursion reaches all nested children.
			if (c[i] instanceof Container) {
				setRecursiveEnabled((Container) c[i], enable);
			}
        }
    }


    //-----------------------------------------------------
    public void cleanup() {
        // Only the figure is dropped. The selection manager is kept.
        fFigure = null;
    }


    // AbstractPalettePage callback for when a palette button is pressed
    protected abstract void onButtonPress();


    final Hashtable argsTable = new Hashtable();	
	volatile Object[] fPlotArgs;
	final MouseAdapter itemBtnLsnr = new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
            final Component component = e.getComponent();
            // Disabled buttons still get mouse events, so clicks on them are ignored here.
            if ((component != null) && (!component.isEnabled())) {
				return;
			}
            Object obj = e.getSource();
			// fPlotArgs must be set before onButtonPress(), which subclasses read it from.
			fPlotArgs = (Object[]) argsTable.get(obj);
			onButtonPress();
			// setFigureObjects must have supplied a selection manager before any click.
			final Component canvas = fSelectionMgr.getFigureCanvas();
			if (canvas != null) {
                MatlabDesktopServices.getDesktop().setClientSelected(canvas, true);
			}
		}
	};




    //-------------------------------------------------------------
    // Create the grid panel that holds the items
    protected MJPanel createGridPanel() {
		// Create the internal panel to hold the grid
		fGridLayout = new GridLayout(1, 1);
		fGridPanel = new MJPanel(fGridLayout);
		
		Color bkgnd = UIManager.getColor("List.background");
		fGridPanel.setBackground(bkgnd);

		return fGridPanel;
	}


    //-----
    final private static Border nofocusBorder; // Gets drawn around a hyperlink that does not have focus
    //-----
    final private static Border focusBorder; // Gets drawn around a hyperlink that has focus
    static {
    	// Both borders have the same sizes and differ only in line colour, so a focus change never
    	// shifts the layout. The unfocused line uses the list background to stay invisible.
    	Color bkgrnd = UIManager.getColor("List.background");
    	nofocusBorder = BorderFactory.createCompoundBorder(
    			BorderFactory.createEmptyBorder(2,0,2,2),
    			BorderFactory.createCompoundBorder(
    					BorderFactory.createLineBorder(bkgrnd, 1),
    					BorderFactory.createEmptyBorder(1,1,1,1)));
    	focusBorder = BorderFactory.createCompoundBorder(
    			BorderFactory.createEmptyBorder(2,0,2,2),
    			BorderFactory.createCompoundBorder(
    					BorderFactory.createLineBorder(Color.lightGray, 1),
    					BorderFactory.createEmptyBorder(1,1,1,1)));
    }


    /////////////////////////////////////////////////////////////////
    // Utility functions
    //      setupItemButton - common control buttons (for pannel)
    ///////////////////////

    // This is a button that we want to masquerade as a "link"
    protected static void setupItemButton(javax.swing.AbstractButton itemBtn) {
        final Color bkgnd = UIManager.getColor("List.background");
        final Color frgnd = UIManager.getColor("List.foreground");
        // On a black foreground the hover colour is blue. Otherwise hovering keeps the foreground
        // colour.
        final Color rollover =  frgnd.equals(Color.black) ? Color.blue : frgnd;

        itemBtn.setHorizontalAlignment(AbstractButton.LEFT);
        itemBtn.setFocusPainted(false);
        itemBtn.setBorder(nofocusBorder);
        itemBtn.setContentAreaFilled(false);
        itemBtn.setBackground(bkgnd);
        itemBtn.setForeground(frgnd);
        // Buttons need to have a name, labels don't, labels take their tooltip from the button
        itemBtn.setName(itemBtn.getText()); 

        // Push buttons are never default-capable
        if (itemBtn instanceof javax.swing.JButton) {
            ((javax.swing.JButton)itemBtn).setDefaultCapable(false);
        }
        final AbstractButton finalBtn = itemBtn;
        // Add mouse (hover) over color adjustment
        itemBtn.addMouseListener(
            new MouseAdapter() {  
                public void mouseEntered(MouseEvent e) { 
                    finalBtn.setForeground(rollover);
                }
                public void mouseExited(MouseEvent e) {
                    // Leaving the button always restores the plain list foreground.
                    finalBtn.setForeground(frgnd);
                }
            });
        // Add a focus border
        itemBtn.addFocusListener(
            new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    finalBtn.setBorder(focusBorder);
                }
                public void focusLost(FocusEvent e) {
                    finalBtn.setBorder(nofocusBorder);
                }
            });
    }
}
