/*
 * Base panel for figure palette pages. It lays item buttons out in a one-column grid and binds
 * each button to an array of plot arguments. On a click it stores that array in fPlotArgs, calls
 * the subclass's onButtonPress, then gives focus back to the figure canvas. setFigureObjects must
 * be called before any click, since the click handler uses fSelectionMgr without a null check.
 * Static helpers give every item button list colours, a rollover text colour and a border that
 * follows keyboard focus.
 */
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * AbstractPalettePage class
 * Abstract class that implements some of the common functionality
 * of various plot palette pages.
 *
 */

public abstract class AbstractPalettePage extends MJPanel
{
    protected Object fFigure;
    protected SelectionManager fSelectionMgr;
    protected MJPanel fGridPanel;
    /**
     * Its row count grows by one per item, so the grid always has one column with one component
     * per row.
     */
    protected GridLayout fGridLayout;

    public AbstractPalettePage()
    {
        setLayout(new BorderLayout());
        // createGridPanel also assigns fGridPanel and fGridLayout; putting the panel at NORTH of a
        // wrapper keeps the buttons at their natural height instead of stretching them down the
        // page.
        fGridPanel = createGridPanel();

        MJPanel temp = new MJPanel(new BorderLayout());
        temp.add(fGridPanel, BorderLayout.NORTH);
        temp.setBackground(UIManager.getColor("List.background"));
        temp.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(temp, BorderLayout.CENTER);
    }

    public void addItem(String buttonName,
                         Icon buttonIcon,
                         Object[] plotArgs)
    {
        MJButton itemButton = new MJButton(buttonName, buttonIcon);
        itemButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setupItemButton(itemButton);
        itemButton.addMouseListener(itemBtnLsnr);
        // Keyed by the button object itself, so the click handler can look up the array from the
        // event source.
        argsTable.put(itemButton, plotArgs);  // Bind args to this button
        // Rows are set to the current count plus one before adding: the first item sets 1 row, the
        // second 2, and so on.
        fGridLayout.setRows(fGridPanel.getComponentCount() + 1);
        fGridPanel.add(itemButton);
    }

    public void setFigureObjects(Object fig, SelectionManager selMgr)
    {
        fFigure = fig;
        fSelectionMgr = selMgr;
    }

    /**
     * Only components inside the grid panel are switched; the page panel's own enabled state is
     * left as it is.
     */
    public void setEnabled(boolean state)
    {
        // Recursively setEnable() any buttons on the page.
        setRecursiveEnabled(fGridPanel, state);
    }

    protected void setRecursiveEnabled(Container cont, boolean state)
    {
        // Depth-first walk: every Swing component is a Container, so buttons nested in compound
        // panels, as on the axes page, are reached too.
        Component[] comps = cont.getComponents();
        for (int i = 0; i < comps.length; i++)
        {
            comps[i].setEnabled(state);
            if (comps[i] instanceof Container)
            {
                setRecursiveEnabled((Container)comps[i], state);
            }
        }
    }

    public void cleanup()
    {
        // Only the figure is dropped; the selection manager reference is kept.
        fFigure = null;
    }

    // Called when an item button is clicked, after fPlotArgs has been set
    protected abstract void onButtonPress();

    //=================================
    // Items fields and methods
    //=================================
    protected Hashtable argsTable = new Hashtable();
    /**
     * Holds the arguments of the most recently clicked item; onButtonPress reads it right after
     * the click handler sets it.
     */
    protected Object[] fPlotArgs;

    protected MouseAdapter itemBtnLsnr =
        new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                Object o = e.getSource();
                // A source never passed to argsTable.put gives null here.
                fPlotArgs = (Object[])argsTable.get(o);
                onButtonPress();  // Do button press stuff, like adding object to figure

                // Returning focus to the canvas after the press keeps the keyboard on the figure
                // rather than on the palette button.
                Component c = fSelectionMgr.getFigureCanvas();
                if (c != null)
                {
                    c.requestFocusInWindow();
                }
            }
        };


    /**
     * Runs from the base constructor, so an override executes before subclass fields are
     * initialised; it sets both fields itself as well as returning the panel.
     */
    protected MJPanel createGridPanel()
    {
        fGridLayout = new GridLayout(1, 1);
        fGridPanel = new MJPanel(fGridLayout);
        Color bgc = UIManager.getColor("List.background");
        fGridPanel.setBackground(bgc);
        return fGridPanel;
    }

    /**
     * Same padding and inner spacing as focusBorder, with only the line colour different, so
     * switching between them never moves the button; the line here matches the list background and
     * so is not visible.
     */
    private static Border nofocusBorder = BorderFactory.createCompoundBorder(
                                              BorderFactory.createEmptyBorder(2, 0, 2, 2),
                                              BorderFactory.createCompoundBorder(
                                                  BorderFactory.createLineBorder(
                                                      UIManager.getColor("List.background"), 1),
                                                  BorderFactory.createEmptyBorder(1, 1, 1, 1)));
    private static Border focusBorder = BorderFactory.createCompoundBorder(
                                              BorderFactory.createEmptyBorder(2, 0, 2, 2),
                                              BorderFactory.createCompoundBorder(
                                                  BorderFactory.createLineBorder(Color.lightGray, 1),
                                                  BorderFactory.createEmptyBorder(1, 1, 1, 1)));

    protected static void setupItemButton(final AbstractButton b)
    {
        Color bgc = UIManager.getColor("List.background");

        final Color frgnd = UIManager.getColor("List.foreground");

        // Determine color of text when mouse rolls over button. If the list foreground
        // is black, use blue; otherwise keep the list foreground color.
        final Color rollover = frgnd.equals(Color.black) ? Color.blue : frgnd;

        b.setHorizontalAlignment(SwingConstants.LEFT);
        b.setFocusPainted(false);
        // Focus painting is off, so focus is shown only by the border swap below.
        b.setBorder(nofocusBorder);
        b.setContentAreaFilled(false);
        b.setBackground(bgc);
        b.setForeground(frgnd);
        // The component name is copied from the label text at setup time and does not follow later
        // text changes.
        b.setName(b.getText());

        // A button that cannot be the root pane's default is not triggered by pressing Enter
        // elsewhere in the window.
        if (b instanceof JButton)
        {
            ((JButton)b).setDefaultCapable(false);
        }
        final AbstractButton finalBtn = b;
        // Each call adds new listeners, so setting up the same button twice would attach the
        // rollover and focus handlers twice.
        b.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                finalBtn.setForeground(rollover);
            }

            public void mouseExited(MouseEvent e)
            {
                finalBtn.setForeground(frgnd);
            }
        });
        b.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent fe)
            {
                finalBtn.setBorder(focusBorder);
            }

            public void focusLost(FocusEvent fe)
            {
                finalBtn.setBorder(nofocusBorder);
            }
        });
    }

}
