package com.mathworks.page.plottool.figurepalette;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.SelectionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * AbstractPalettePage provides the common functionality required to support
 * consistently styled button palettes leveraging a single column grid. Sub
 * classes need to explicitly override onButtonPress to perform the specific
 * function for the palette.
 */

public abstract class AbstractPalettePage extends MJPanel {

    /*
     *  Additional convenience objects:
     *  fFigure references the Handle of the figure addressed by the
     *  palette.  We need to maintain a place holder to hand off to calls
     *  to MATLAB functions.  The SelectionManager reference gives access
     *  to the figure canvas and the selected objects.
     */
    protected Object fFigure;  // cached figure handle so later calls know the figure
    protected SelectionManager fSelectionMgr;  // provides access to the figure canvas and selected objects

    // Common components found in a button palette
    protected MJPanel fGridPanel;
    protected GridLayout fGridLayout;  // convenience handle for modifying rows

    /**
     * Constructor - Stage/format any common components and layout.
     */
    public AbstractPalettePage() {
        // Field initializers (argsTable, itemBtnLsnr) have already run once super() returns, so
        // subclass constructors can call addItem right away.
        super();

        // Request a border layout to place a north grid panel into.
        setLayout(new BorderLayout());

        /*
         * Create a grid panel to contain the items.
         */
        fGridPanel = createGridPanel();

        // The grid sits in NORTH so it keeps its preferred height and rows do not stretch to fill
        // the page.
        MJPanel boxPanel = new MJPanel(new BorderLayout());
        boxPanel.add(fGridPanel, BorderLayout.NORTH);
        boxPanel.setBackground(UIManager.getColor("List.background"));
        // Leaves a 3 pixel gap on the left only.
        boxPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

        // Drop it into the center of the enclosing BorderLayout
        add(boxPanel, BorderLayout.CENTER);
    }

    /**
     * addItem adds a button item to the palette. subclasses must override
     * onButtonPress to actually use the information provided by this method.
     */
    public void addItem(String name, Icon icon, Object[] args) {
        MJButton btn = new MJButton(name, icon);
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setupItemButton(btn);
        // All items share one listener, which stores the button's args in fPlotArgs and then calls
        // onButtonPress.
        btn.addActionListener(itemBtnLsnr);
        // The shared listener finds the item's args by using the pressed button as the key, so
        // each button must be put here before it can be clicked.
        argsTable.put(btn, args);

        // grid layout means add only covers additional rows
        fGridLayout.setRows(fGridLayout.getRows() + 1);
        // Rows start at 1 and grow by one per item, so with n items there are n+1 rows and
        // GridLayout's column count, (n + rows - 1) / rows, stays 1. Every add to fGridPanel must
        // bump the rows the same way.
        fGridPanel.add(btn);
    }

    /**
     * setFigureObjects is responsible for setting the correct handles of the
     * active figure and the selectionManager.
     */
    public void setFigureObjects(Object figure, SelectionManager selectionMgr) {
        // This must be called before the first button press, because the item listener uses
        // fSelectionMgr without a null check.
        fFigure = figure;
        fSelectionMgr = selectionMgr;
    }

    /**
     * setEnabled enables or disables all items of the palette. We have to
     * walk all subcomponents because of the depth of the component stack.
     */
    public void setEnabled(boolean newState) {
        // Only components inside fGridPanel change; this panel's own enabled state is left as it
        // is.
        setRecursiveEnabled(fGridPanel, newState);
    }
    /**
     * Walks the tree depth first and sets each child before descending into it.
     */
    protected void setRecursiveEnabled(Container comp, boolean newState) {
    	Component[] subcomps = comp.getComponents();
    	for (int i = 0; i < subcomps.length; i++) {
    		subcomps[i].setEnabled(newState);
    		if (subcomps[i] instanceof Container) {
    			setRecursiveEnabled((Container)subcomps[i], newState);
    		}
    	}
    }
    /**
     * cleanup releases the reference to the figure.
     */
    public void cleanup() {
        // fSelectionMgr and argsTable are kept, so buttons still fire after cleanup but pass a
        // null figure.
        fFigure = null;
    }
    

    /**
     * onButtonPress defines the behavior when a user clicks on an item in the
     * palette.  Subclasses must override this method to perform a valid
     * action.
     */
    protected abstract void onButtonPress();

    /**
     * Create a HashTable with the appropriate args.
     */
    protected Hashtable argsTable = new Hashtable();
    protected Object[] fPlotArgs;
    protected ActionListener itemBtnLsnr = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            fPlotArgs = (Object[])argsTable.get(obj);
            onButtonPress();
            // Gives keyboard focus back to the figure canvas once the press has been handled.
            Component canvas = fSelectionMgr.getFigureCanvas();
            if (canvas != null)
                canvas.requestFocusInWindow();
        }
    };

    /**
     * This is called from the base constructor before subclass fields are initialized, so
     * overrides must not rely on them. It must set fGridLayout and fGridPanel as well as return
     * the panel.
     */
    protected MJPanel createGridPanel() {
        fGridLayout = new GridLayout(1, 1);
        fGridPanel = new MJPanel(fGridLayout);
        Color bkgnd = UIManager.getColor("List.background");
        fGridPanel.setBackground(bkgnd);
        return fGridPanel;
    }

    //Prepare the note button visually as appropriate to the list.
    private static Insets insets = new Insets(2, 0, 2, 0) ;
    protected static void setupItemButton(final AbstractButton finalBtn) {
        Color bkgnd = UIManager.getColor("List.background");
        final Color frgnd = UIManager.getColor("List.foreground");
        // Black text gets a blue rollover; any other foreground keeps its own colour. The look and
        // feel must define List.foreground, since it is dereferenced here.
        final Color rollover = frgnd.equals(Color.black) ? Color.blue : frgnd;
        finalBtn.setHorizontalAlignment(SwingConstants.LEFT);
        finalBtn.setMargin(insets);
        finalBtn.setFocusPainted(false);
        finalBtn.setBorderPainted(false);
        finalBtn.setContentAreaFilled(false);
        finalBtn.setBackground(bkgnd);
        finalBtn.setForeground(frgnd);
        finalBtn.setName(finalBtn.getText());  //NOTE - if the text changes, need to have listener
        if (finalBtn instanceof JButton)
            ((JButton)finalBtn).setDefaultCapable(false);
        // The border and content area are not painted, so the foreground colour swap is the only
        // hover cue.
        finalBtn.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    finalBtn.setForeground(rollover);
                }
                public void mouseExited(MouseEvent e) {
                    finalBtn.setForeground(frgnd);
                }
            });
    }

    // Resource folder the palette images are loaded from.
    protected static String IMAGE_PATH ="/com/mathworks/page/plottool/resources/";
    protected URL makeImage(String name) {
        // IMAGE_PATH starts with a slash, so the lookup does not depend on the subclass's package.
        // It returns null when the image is absent.
        return this.getClass().getResource(IMAGE_PATH + name);
    }
}
