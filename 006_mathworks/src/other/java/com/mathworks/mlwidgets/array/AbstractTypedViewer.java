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
 * Wrapper view for arrays of a single data type. These arrays can be scalars, vectors or multidimensional arrays.
 */
abstract class AbstractTypedViewer extends MJPanel implements Antialiasable, UpdatableData
{
    protected JComponent fComponent;
    private Antialiasable fAntialiasable;
    private UpdatableData fUpdatableData;
    private MJScrollPane fScrollPane;
    private VariableToolBar fToolBar;
    private MatlabArrayDTMenuBar fMenuBar;
    private AFListener fAFListener;


    /**
     * Throws IllegalArgumentException for a null component. The component is shown inside a scroll
     * pane, and the menu bar and tool bar are published as client properties so the desktop
     * container can pick them up.
     */
    AbstractTypedViewer(JComponent viewComponent, String typeName)
    {
        if(viewComponent == null)
        {
            throw new IllegalArgumentException("Specified component cannot be null.");
        }

        fComponent = viewComponent;

        setLayout(new BorderLayout());

        fComponent = viewComponent;
        // Antialiasing and data-update calls are forwarded only when the component implements
        // those interfaces. Otherwise these fields stay null and the matching methods do nothing
        // or report false.
        if (fComponent instanceof Antialiasable)
        {
            fAntialiasable = (Antialiasable) fComponent;
        }

        if (fComponent instanceof UpdatableData)
        {
            fUpdatableData = (UpdatableData) fComponent;
        }

        // Only a SpreadsheetTable gets a SpreadsheetScrollPane. cleanup() checks for the same type
        // before calling its extra cleanup.
        if (fComponent instanceof SpreadsheetTable)
        {
            fScrollPane = new SpreadsheetScrollPane((SpreadsheetTable) fComponent);
        }
        else
        {
            fScrollPane = new MJScrollPane(fComponent);
        }
        add(fScrollPane, BorderLayout.CENTER);

        // One listener does two jobs. It sends focus on to the wrapped component, and it
        // republishes a bar when the bar reports its contents changed.
        fAFListener = new AFListener();
        addFocusListener(fAFListener);

        // bar setup
        fMenuBar = new MatlabArrayDTMenuBar(viewComponent,typeName);
        // The bar is published before the listener is attached, so later content-change commands
        // republish the same instance.
        setMenuBar(fMenuBar);
        fMenuBar.addActionListener(fAFListener);

        fToolBar = new VariableToolBar(viewComponent, typeName);
        setToolBar(fToolBar);
        fToolBar.addActionListener(fAFListener);
    }

    /**
     * Set the font used for rendering displayed text.
     * @param font the font to be used.
     */
    public void setFont(Font font)
    {
        // Swing's panel constructor installs the look-and-feel font and colors before fComponent
        // is assigned, and cleanup() clears it again, so these setters must tolerate null.
        if (fComponent != null)
        {
            fComponent.setFont(font);
        }
    }

    /**
     * Set whether this component should render using antialiasing fonts/graphics. It is up to the concrete data type
     * viewer components to actually implement the antialiasing functionality. If none is implemented, no operation will
     * happen.
     * @param state whether the representation is antialiased.
     */
    public void setAntialiased(boolean state)
    {
        if (fAntialiasable != null)
        {
            fAntialiasable.setAntialiased(state);
        }
    }

    /**
     * Reports whether this object is antialiased.
     * @return the state of antialising.
     */
    public boolean isAntialiased()
    {
        boolean value = false;
        if (fAntialiasable == null)
        {
            return false;
        }
        value = fAntialiasable.isAntialiased();
        return value;
    }

    public void setForeground(Color fg)
    {
        if (fComponent != null)
        {
            fComponent.setForeground(fg);
            fScrollPane.setForeground(fg);

        }
    }

    public void setBackground(Color bg)
    {
        if (fComponent != null)
        {
            fComponent.setBackground(bg);
            // The background goes to the viewport so the area outside the component matches it.
            fScrollPane.getViewport().setBackground(bg);
        }
    }

    private void setMenuBar(MJMenuBar menu)
    {
        // As a client property, always force property re-set
        putClientPropertyForceChange(DTClientProperty.MENU_BAR, menu);
    }

    private void setToolBar(MJToolBar toolbar)
    {
        // As a client property, always force property re-set
        putClientPropertyForceChange(DTClientProperty.TOOL_BAR, toolbar);

    }

    // Always calls firePropertyChange. Normally, putClientProperty() only fires when the property changes.
    private void putClientPropertyForceChange(Object key, Object object)
    {
        // As a client property, always force property re-set
        Object oldValue = getClientProperty(key);
        // putClientProperty fires only when the value differs. Republishing the same bar would
        // otherwise notify no one.
        putClientProperty(key, object);

        // Now fire a PropertyChange if needed, i.e. old value was same and new value is non-null,
        // then old value == new value but putClientProperty didn't fire an event.
        if ((object != null) && (oldValue == object))
        {

            // A null old value guarantees the event counts as a change, so listeners rebuild from
            // the same bar object.
            firePropertyChange((key).toString(), null, object);

        }
    }

    class AFListener implements ActionListener, FocusListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            if (command.equals("MENU_CONTENTS_CHANGED"))
            {
                // The bar instance is the same, so this relies on the forced property change.
                setMenuBar(fMenuBar);
            }
            if (command.equals("TOOL_BAR_CONTENTS_CHANGED"))
            {
                setToolBar(fToolBar);
            }
        }

        public void focusGained(FocusEvent e)
        {
            // Put focus back on the viewing component.
            fComponent.requestFocus();
        }

        public void focusLost(FocusEvent e)
        {
            // do nothing
        }
    }


    public void updateData()
    {
        if (fUpdatableData != null)
        {
            fUpdatableData.updateData();
        }
    }

    /**
     * Listeners are removed before the bars are cleared, so clearing cannot trigger a republish.
     * Afterwards fComponent is null, and setFont, setForeground and setBackground do nothing.
     */
    public void cleanup()
    {
        removeFocusListener(fAFListener);
        fMenuBar.dispose();
        fToolBar.cleanup();
        fToolBar.removeActionListener(fAFListener);
        fMenuBar.removeActionListener(fAFListener);
        // Remove MenuBar and ToolBar before removeAll
        setMenuBar(null);
        setToolBar(null);
        fAFListener = null;
        removeAll();

        //fScrollPane may be a SpreadsheetScrollPane which is why we check for type
        if(fScrollPane instanceof SpreadsheetScrollPane){
            ((SpreadsheetScrollPane)fScrollPane).cleanup();
        }
        fScrollPane.removeAll();
        fScrollPane = null;
        fComponent = null;
        fAntialiasable = null;
    }
}
