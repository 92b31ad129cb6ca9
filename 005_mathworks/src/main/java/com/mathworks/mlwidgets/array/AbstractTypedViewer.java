package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.Antialiasable;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * Panel wrapping a variable component in a scroll pane, with its
 * menu bar and tool bar.
 */
abstract class AbstractTypedViewer
    extends MJPanel
    implements Antialiasable,
               UpdatableData
{
    protected JComponent fComponent;
    private Antialiasable fAntialiasable;
    private UpdatableData fUpdatableData;
    private MJScrollPane fScrollPane;
    private MatlabArrayDTMenuBar fMenuBar;
    private VariableToolBar fToolBar;
    private AFListener fAFListener;

    /**
     * Throws IllegalArgumentException for a null component. Antialiasing and data updates become
     * no-ops when the component lacks those interfaces.
     */
    AbstractTypedViewer(
        JComponent component,
        String variableName)
    {
        super();

        if (component == null)
            throw new IllegalArgumentException(
                "Specified component cannot be null.");

        this.fComponent = component;

        this.setLayout(new BorderLayout());

        this.fComponent = component;
        if (component instanceof Antialiasable)
            this.fAntialiasable = (Antialiasable)component;

        if (component instanceof UpdatableData)
            this.fUpdatableData = (UpdatableData)component;

        // A SpreadsheetTable gets a SpreadsheetScrollPane, which cleanup() must release
        // separately.
        if (this.fComponent instanceof SpreadsheetTable)
            this.fScrollPane = new SpreadsheetScrollPane(
                (SpreadsheetTable)this.fComponent);
        else
            this.fScrollPane = new MJScrollPane(
                component);

        this.add(
            this.fScrollPane,
            BorderLayout.CENTER);

        // Add focus listener so that the fComponent gets focus when we do
        fAFListener = new AFListener();
        // Focus on the panel is forwarded to the wrapped component. The listener is removed in
        // cleanup(), before fComponent becomes null.
        this.addFocusListener(fAFListener);

        // Set up the menu bar
        fMenuBar = new MatlabArrayDTMenuBar(fComponent, variableName);
        // The bars are published as client properties. The listener re-publishes them when their
        // contents change.
        this.setMenuBar(fMenuBar);
        fMenuBar.addActionListener(fAFListener);

        // Set up the tool bar
        fToolBar = new VariableToolBar(fComponent, variableName);
        this.setToolBar(fToolBar);
        fToolBar.addActionListener(fAFListener);

    }


    /**
     * Only the wrapped component gets the font. The panel's own font is left unchanged.
     */
    public void setFont(
        Font font)
    {
        if (this.fComponent != null)
            this.fComponent.setFont(
                font);
    }


    public void setAntialiased(
        boolean antialiased)
    {
        if (this.fAntialiasable != null)
            this.fAntialiasable.setAntialiased(
                antialiased);
    }


    public boolean isAntialiased()
    {
        if (this.fAntialiasable == null)
            return false;
        return this.fAntialiasable.isAntialiased();
    }


    public void setForeground(
        Color forceMe)
    {
        // fComponent is null after cleanup()
        if (this.fComponent != null)
        {
            this.fComponent.setForeground(
                forceMe);
            // The scroll pane follows the component's colors. For the background, the viewport is
            // set so the area around the component matches.
            this.fScrollPane.setForeground(
                forceMe);
        }
    }


    public void setBackground(
        Color forceMe)
    {
        // fComponent is null after cleanup()
        if (this.fComponent != null)
        {
            this.fComponent.setBackground(
                forceMe);
            this.fScrollPane.getViewport().setBackground(
                forceMe);
        }
    }


    // Clears the property first so that a change is always fired
    private void setMenuBar(
        MJMenuBar jbar)
    {
        this.putClientProperty(
            DTClientProperty.MENU_BAR,
            null);

        this.putClientProperty(
            DTClientProperty.MENU_BAR,
            jbar);
    }


    private void setToolBar(
        MJToolBar jbar)
    {
        // Same null-then-set order as setMenuBar, so re-publishing the same tool bar still fires a
        // change.
        this.putClientProperty(
            DTClientProperty.TOOL_BAR,
            null);

        this.putClientProperty(
            DTClientProperty.TOOL_BAR,
            jbar);
    }


    public void updateData()
    {
        if (this.fUpdatableData != null)
            this.fUpdatableData.updateData();
    }


    /**
     * Listeners are removed before the bars are disposed and cleared, so no content-change notice
     * can re-publish a disposed bar. After this, fComponent and fScrollPane are null, and the
     * color and font setters do nothing.
     */
    public void cleanup()
    {
        this.removeFocusListener(fAFListener);
        fMenuBar.dispose();
        fToolBar.cleanup();
        fToolBar.removeActionListener(fAFListener);
        fMenuBar.removeActionListener(fAFListener);
        // Setting null clears the published client properties.
        this.setMenuBar(null);
        this.setToolBar(null);
        this.fAFListener = null;
        this.removeAll();

        if (this.fScrollPane instanceof SpreadsheetScrollPane) {
            ((SpreadsheetScrollPane)this.fScrollPane).cleanup();
        }

          // this will remove the spreadsheet
        this.fScrollPane.removeAll();
        this.fScrollPane = null;
        this.fComponent = null;
        this.fAntialiasable = null;
    }


    /**
     * An ActionListener and FocusListener made for specific use within
     * the surrounding class.
     *
     *   1. Listens for menubar and toolbar recreation notices and resets
     *      the menubar and toolbar when they come.
     *   2. Moves focus to the wrapped component when *this* gets focus.
     */
    class AFListener
        implements ActionListener,
                   FocusListener
    {
        // Listens for menubar and toolbar recreation notices and resets
        // the menubar and toolbar when they come.
        public void actionPerformed(
            ActionEvent e)
        {
            String cmd = e.getActionCommand();
            String menuchange = "MENU_CONTENTS_CHANGED";
            String toolbarchange = "TOOL_BAR_CONTENTS_CHANGED";

            // Re-setting the same bar only triggers a change because setMenuBar clears the
            // property first.
            if (cmd.equals(menuchange))
                AbstractTypedViewer.this.setMenuBar(
                    AbstractTypedViewer.this.fMenuBar);

            if (cmd.equals(toolbarchange))
                AbstractTypedViewer.this.setToolBar(
                    AbstractTypedViewer.this.fToolBar);
        }

        // Moves focus to the wrapped component when *this* gets focus.
        public void focusGained(
            FocusEvent e)
        {
            AbstractTypedViewer.this.fComponent.requestFocus();
        }


        public void focusLost(
            FocusEvent e)
        {
        }
    }
}
