/*
 * Builds and runs a modal dialog where the user checks which list items to tile and picks a grid
 * of columns by rows, then applies that choice to the container. The number of checked items is
 * capped at columns times rows. The cap is recomputed whenever either spinner changes, including
 * when the grid button's dimension picker sets both spinners. Only one picker can be open at a
 * time, because the static escape dispatcher stays set while a picker is showing and is cleared
 * when the picker's window closes. The call blocks until the dialog is dismissed, and only the
 * tile option applies the arrangement.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DTTileDialog
{
    /**
     * allItems fills the list, and checkedItems, which may be null or empty, gives the items shown
     * checked at the start; the method returns only after the dialog closes.
     */
    static void show(final DTDocumentContainer frame,
                     List allItems,
                     List checkedItems)
    {
        final DTClientSelectionList clientList
            = new DTClientSelectionList(allItems, checkedItems);

        // The main panel
        MJPanel mainPanel = new MJPanel(new BorderLayout());
        MJScrollPane scrollPane = new MJScrollPane(clientList);
        // Avoid extra tabstop
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        if( checkedItems != null && checkedItems.size() > 0 )
        {
            // An item absent from allItems gives -1 here, which fails the test below, so the list
            // is scrolled only when the first checked item lies below the rows visible at the
            // start.
            int ind = allItems.indexOf(checkedItems.get(0));
            if( ind >= clientList.getVisibleRowCount() )
                clientList.ensureIndexIsVisible(ind);
        }
            
        // Button panel
        JPanel buttonPanel = new MJPanel(new MGridLayout(0, 1, 0, 12, 131072));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));

        JPanel selectPanel = new MJPanel(new MGridLayout(0, 1, 0, 3, 131072));
        JButton selectAllButton = new MJButton(clientList.getCheckAllAction());
        selectAllButton.setName("SelectAllButton");
        selectPanel.add(selectAllButton);
        
        JButton clearAllButton = new MJButton(clientList.getUncheckAllAction());
        clearAllButton.setName("ClearAllButton");
        selectPanel.add(clearAllButton);
        
        buttonPanel.add(selectPanel);

        Dimension currentTileDim = frame.getTiledDimension();
        if (currentTileDim == null)
            currentTileDim = new Dimension(1, 1);
        // The cap is the number of cells, for example 3 columns by 2 rows allows 6 checked items.
        clientList.setCheckLimit(currentTileDim.width*currentTileDim.height);

        JPanel spinnerPanel = new MJPanel(new MGridLayout(0, 2, 4, 3, 196608));
        JLabel label = new MJLabel(frame.getDesktop().getString("label.Columns"));
        label.setName("ColumnsLabel");
        spinnerPanel.add(label);
        // The spinners allow 1 to 24 in steps of 1; SpinnerNumberModel rejects a starting value
        // outside that range with IllegalArgumentException.
        final JSpinner columnSpinner = new MJSpinner(new SpinnerNumberModel(currentTileDim.width, 1, 24, 1));
        columnSpinner.setName("ColumnSpinner");
        label.setLabelFor(columnSpinner);
        spinnerPanel.add(columnSpinner);

        label = new MJLabel(frame.getDesktop().getString("label.Rows"));
        label.setName("RowsLabel");
        spinnerPanel.add(label);
        final JSpinner rowSpinner = new MJSpinner(new SpinnerNumberModel(currentTileDim.height, 1, 24, 1));
        rowSpinner.setName("RowSpinner");
        label.setLabelFor(rowSpinner);
        // Reads both spinners on every change, so the cap always matches their product whichever
        // spinner moved.
        class DTTileSpinnerListener implements ChangeListener
        {
            public void stateChanged(ChangeEvent changeEvent)
            {
                int c = ((Integer)columnSpinner.getValue()).intValue();
                int r =  ((Integer)rowSpinner.getValue()).intValue();
                clientList.setCheckLimit(c*r);
            }
        }
        DTTileSpinnerListener tileSpinnerListener = new DTTileSpinnerListener();
        columnSpinner.addChangeListener(tileSpinnerListener);
        rowSpinner.addChangeListener(tileSpinnerListener);

        
        spinnerPanel.add(rowSpinner);
        label = new MJLabel(frame.getDesktop().getString("label.Grid"));
        label.setName("GridLabel");
        spinnerPanel.add(label);
        final JButton button = new MJButton(DTIcon.TILE.getIcon());
        button.setName("GridButton");
        button.getAccessibleContext().setAccessibleName(frame.getDesktop().getString("accessibleName.Grid"));
        button.getAccessibleContext().setAccessibleDescription(frame.getDesktop().getString("accessibleDescription.Grid"));
        label.setLabelFor(button);
        InputMap buttonGridInputMap = button.getInputMap();
        // Up and Down in the button's focused input map are bound to a key with no action
        // registered here, replacing any binding the button would otherwise apply to them.
        buttonGridInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "No Action");
        buttonGridInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "No Action");
        button.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // While a picker is showing the dispatcher is set, so later model changes on the
                // button, such as rollover or arming, cannot open a second picker.
                if( sEscapeHandler != null )
                    return;
                JButton b = (JButton)e.getSource();
                
                // Pop up a dimension picker below the pressed button
                if( b.getModel().isPressed() )
                {
                    MJDimensionPicker p = new MJDimensionPicker() ;
                    // The picker is given the number of items currently checked.
                    p.setOccupancy( clientList.getCheckedCount() );
                    p.addActionListener( new ActionListener()
                    {
                        public void  actionPerformed ( ActionEvent dimensionPickerEvent )
                        {
                            MJDimensionPicker dp = (MJDimensionPicker)dimensionPickerEvent.getSource();
                            Dimension d = dp.getSelectedSize();
                            // Setting the spinners fires the spinner listener, which updates the
                            // check cap to the picked size.
                            columnSpinner.setValue(new Integer(d.width));
                            rowSpinner.setValue(new Integer(d.height));
                        }
                    });
                    p.setAutoGrowEnabled(true);
                    // Placed at the button's left edge and at its height, so the picker appears
                    // just under the button.
                    p.show(b, 0, b.getHeight());

                    sEscapeHandler = new EscapeHandler(p);
                    // The focus manager offers key events to this dispatcher before the focused
                    // component, so Escape closes the picker wherever focus is.
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(sEscapeHandler);

                    SwingUtilities.windowForComponent(p).addWindowListener(new WindowAdapter()
                    {
                        public void windowClosed( WindowEvent e )
                        {
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().
                                removeKeyEventDispatcher(sEscapeHandler);
                            // Cleared before the button is released, so the change event from
                            // setPressed below passes the guard but finds the button not pressed
                            // and opens nothing.
                            sEscapeHandler = null;
                            
                            // Release the grid button once the picker is gone
                            b.getModel().setPressed(false);
                            // The listener removes itself so it does not stay attached to the
                            // picker's window.
                            e.getWindow().removeWindowListener(this);
                        }
                    });
                }
            }
        } );
        spinnerPanel.add(button);
        buttonPanel.add(spinnerPanel);
                    
        mainPanel.add(buttonPanel, BorderLayout.EAST);

        // Put dialog together
        String[] options = { frame.getDesktop().getString("button.TileSelected"),
                             MJUtilities.intlString("dialog.MJOptionPane.Cancel") };
         
        JOptionPane optionPane = new MJOptionPane(mainPanel,
                                                  JOptionPane.PLAIN_MESSAGE,
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  null,
                                                  options,
                                                  options[0]);

        JDialog dialog = optionPane.createDialog(frame, frame.getDesktop().getString("title.Tile"));
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent e)
            {
                // When the dialog appears, focus goes to the list and its first row is selected.
                clientList.requestFocusInWindow();
                clientList.getSelectionModel().setSelectionInterval(0, 0);
            }
        });
        // The dialog from createDialog is modal, so this call blocks until an option is chosen or
        // the window is closed.
        dialog.setVisible(true);

        Object selectedValue = optionPane.getValue();
        // getValue holds the clicked option string itself, so an identity test is enough; Cancel
        // or closing the window leaves the container unchanged.
        if( selectedValue == options[0] )
        {
            Dimension newDim = new Dimension(((Integer)columnSpinner.getValue()).intValue(), ((Integer)rowSpinner.getValue()).intValue());
            // Passes 1 for a 1 by 1 grid and 2 for any other size (2 by 3 gives 2), together with
            // the size and the list's values from getValuesInCheckedOrder.
            frame.setArrangement( (newDim.width == 1 && newDim.height == 1) ? 1 : 2,
                                  newDim, true, clientList.getValuesInCheckedOrder() );
        }
    }

    /**
     * Shared by all dialogs; it is set after a picker is shown and reset to null when that
     * picker's window closes.
     */
    static KeyEventDispatcher sEscapeHandler;

    static class EscapeHandler
        implements KeyEventDispatcher
    {
        MJDimensionPicker iPicker;

        EscapeHandler(MJDimensionPicker p)
        {
            iPicker = p;
        }
        
        /**
         * Escape closes the picker and returns true so no other handler gets it; every other key
         * returns false and is dispatched normally.
         */
        public boolean dispatchKeyEvent(KeyEvent ke)
        {
            if( ke.getKeyCode() != KeyEvent.VK_ESCAPE )
                return false;
            iPicker.close();
            return true;
        }
    }
}
