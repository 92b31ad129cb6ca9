/*
 * Shows a message's signals in a single-selection table, with New, Edit and Delete buttons and a
 * combo box that limits the rows to one multiplex value. Selecting a row notifies registered
 * SignalSelectionListeners with the old and new signal. It also moves a property listener onto the
 * newly selected signal, so edits to that signal refresh the table. New and Delete change the
 * shared Message directly; the MessageTableModel hears the change and updates its rows, and then
 * the panel rebuilds the combo box's mode values. The Edit button hands control to the parent
 * composition panel.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * Panel that lists the signals of a message in a table.
 */
public class MessageTablePanel extends JPanel implements ListSelectionListener {

    /**
     * Created on the first addSignalSelectionListener call and null until then.
     */
    private EventListenerList listenerList = null;
    /**
     * The signal that currently holds signalPropChangeListener; it is reported as the old signal
     * in the next selection event.
     */
    private Signal oldSignalSelection = null;
    /**
     * Set true by New and Delete; it is cleared only through setModifiedSignalList.
     */
    private boolean modifiedSignalList = false;
    /**
     * Enabled state requested through setEnabled, kept so that choosing "All" can restore the
     * buttons after a filter has turned them off.
     */
    private boolean enabled;
    private MessageCompositionPanel parent;
    /**
     * Row that was selected when setTableandModeEnabled was last called; valueChanged pins the
     * selection to it while the table is disabled.
     */
    private int currSelection;
    
    /**
     * Creates the MessageTable panel and constructs all the attendant GUI elements 
     */
    public MessageTablePanel(MessageCompositionPanel p) {
        this(new Message(), p);
    }
    
    public MessageTablePanel(Message msg, MessageCompositionPanel p) {
        super();
        initComponents(); 
        parent = p;
        // Single selection, so that getSelectedRow identifies the one signal reported to
        // listeners.
        messageJTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        messageJTable1.getSelectionModel().addListSelectionListener(this);
        messageJTable1.setAutoCreateColumnsFromModel(true);
        // Must run after initComponents, because it uses messageJTable1 and modeSelector.
        setMessage(msg);
    }

    /**
     * Turns the New, Delete and Edit buttons on or off together without changing the remembered
     * enabled flag.
     */
    private void setEnabledInternal(boolean enabled) {
         if (!enabled) {
            newButton.setEnabled(false);
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);            
         }
         else {
            newButton.setEnabled(true);
            deleteButton.setEnabled(true);
            editButton.setEnabled(true);                        
        
         }
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setEnabledInternal(enabled);
    }
    
    public void setTableandModeEnabled(boolean enabled) {
        // Saves the selection before disabling the table, so valueChanged can put it back when a
        // click tries to change it.
        currSelection=messageJTable1.getSelectedRow();
        messageJTable1.setEnabled(enabled);
        modeSelector.setEnabled(enabled);  
    }
    
    public void valueChanged(ListSelectionEvent arg0) {  
        // While the table is disabled, any selection change is undone by reselecting the saved
        // row.
        if (messageJTable1.isEnabled()==false){
            messageJTable1.getSelectionModel().setSelectionInterval(currSelection, currSelection);
            return;
        }

    	 // Intermediate events during a drag are ignored; only the settled selection is handled.
    	 if (!arg0.getValueIsAdjusting()) {
	         int index = messageJTable1.getSelectedRow();
	         messageJTable1.getSelectedRowCount();
	         Signal newSelection = null;
	         if (index != -1) {
	             newSelection = ((MessageTableModel)messageJTable1.getModel()).getSignalAtRow(index);
	             // Reselecting the same signal fires nothing and adds no second listener.
	             if (newSelection != oldSignalSelection) {
	                 fireSignalSelected(oldSignalSelection, newSelection);
	                 newSelection.addPropertyChangeListener(signalPropChangeListener);
	             }
	         } else {
	             fireSignalSelected(oldSignalSelection, null);
	         }
	         // remove the event listener from the old signal
	         if (oldSignalSelection != null && oldSignalSelection != newSelection) {
	             oldSignalSelection.removePropertyChangeListener(signalPropChangeListener);
	         }
	         oldSignalSelection = newSelection;
	     }        
    }

    /**
     * Initializes the GUI components  of the JPanel, with default values.
     */
    private void initComponents() {
        message = new Message();
        jScrollPane1 = new JScrollPane();
        messageJTable1 = new MessageJTable();
        jPanel1 = new JPanel();
        newButton = new JButton();
        deleteButton = new JButton();
        jPanel3 = new JPanel();
        editButton = new JButton();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        modeSelector = new JComboBox();


        // Grid layout: the mode-selector row sits at (0,0) and the table at (0,1), taking all
        // extra space. The button column sits at (1,1), spans two rows and is anchored to the top.
        setLayout(new GridBagLayout());
        setPreferredSize(new java.awt.Dimension(320, 200));
        
        jScrollPane1.setViewportView(messageJTable1);

        add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        jPanel1.setLayout(new GridBagLayout());

        newButton.setText("New");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });

        jPanel1.add(newButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 4, 3, 5), 0, 0));

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        jPanel1.add(deleteButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 4, 3, 5), 0, 0));

        // Zero-size filler with a vertical weight of 1; it takes the spare height in the button
        // column and keeps the buttons packed at its top.
        jPanel3.setPreferredSize(new java.awt.Dimension(0, 0));
        jPanel3.setMinimumSize(new java.awt.Dimension(0, 0));
        jPanel3.setEnabled(false);
        jPanel1.add(jPanel3, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        editButton.setText("Edit");
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        // Edit sits at grid row 1, between New (row 0) and Delete (row 2), regardless of the order
        // in which they are added.
        jPanel1.add(editButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 4, 3, 5), 0, 0));

        add(jPanel1, new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel2.setText("List signals for multiplex value:");
        jPanel2.add(jLabel2);

        modeSelector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                modeSelectorActionPerformed(evt);
            }
        });

        jPanel2.add(modeSelector);

        add(jPanel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    }

    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
        parent.startEditing();
    }
    
    private void modeSelectorActionPerformed(java.awt.event.ActionEvent evt) {
        // Concatenating with "" turns a null selection into the text "null", which fails parseInt
        // and so clears the filter. This happens when updateModeValues empties the box.
        String s = modeSelector.getSelectedItem() + "";
        MessageTableModel model = (MessageTableModel)messageJTable1.getModel();
        if (s.equals("All")) {
            model.clearModeFilter();
            setEnabledInternal(enabled);            
        } else {
            // The buttons stay off while a filter is active, because Delete and New use the table
            // row as a message index, and the two match only in the unfiltered view.
            setEnabledInternal(false);            
            try {
                model.setModeFilter(Integer.parseInt(s));
            } catch (NumberFormatException nfe) {
                model.clearModeFilter();
            }
        }
        messageJTable1.revalidate();
        messageJTable1.repaint();
        // Selects the first row again; on an empty table the call throws, the exception is
        // ignored, and no row stays selected.
        try {
            messageJTable1.clearSelection();
            messageJTable1.setRowSelectionInterval(0,0);                
        } catch (Exception e) {
        }
    }

    
    /**
     * The modified flag is set even when nothing is removed.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setModifiedSignalList(true);
        int selectedRow = messageJTable1.getSelectedRow();
        if (selectedRow != -1 && message.getSize() != 0) {
            message.removeElementAt(selectedRow);
            
            // After a removal the same index holds the next signal. If the last row was removed,
            // the new last row is selected; if the message is now empty, listeners get a null
            // selection. Example: with three signals and row 2 selected, the size becomes 2, so
            // row 1 is selected.
            if (selectedRow >= message.getSize()) {
                if (message.getSize() != 0)
                    messageJTable1.setRowSelectionInterval(message.getSize()-1, message.getSize()-1);
                else {
                    messageJTable1.getSelectionModel().clearSelection();
                    fireSignalSelected(oldSignalSelection, null);
                }
            } else { // still have signals to show
                try {
                    messageJTable1.setRowSelectionInterval(selectedRow, selectedRow);

                } catch (Exception ex) {
                }                            
            }
        }
        updateModeValues();
    }

    /**
     * Handles the New button: it inserts a default Signal before the selected row, or appends it
     * when nothing is selected.
     */
    private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {
        setModifiedSignalList(true);
        int selectedRow = messageJTable1.getSelectedRow();
        Signal signal = new Signal();
        if (selectedRow != -1 && selectedRow < message.getSize()) 
            message.insertElementAt(signal, selectedRow);
        else
            message.addElement(signal);
        updateModeValues();
    }
    
    public Message getMessage() {
        return message;
    }

    /**
     * The panel and its model share this one Message instance, so New and Delete edits reach the
     * table through the model's list listener.
     */
    public void setMessage(Message message) {
        this.message = message;
        ((MessageTableModel)messageJTable1.getModel()).setMessage(message);
        try {
            messageJTable1.setRowSelectionInterval(0,0);
        } catch (Exception ex) {
        }
        updateModeValues();
    }
    
    /**
     * Rebuilds the combo box with "All" followed by each distinct Multiplex Value among the rows
     * shown when called, sorted with StringComparator. For rows with values 0, 2 and 0, the items
     * become "All", "0" and "2". Emptying and refilling the box fires modeSelector's action, so
     * the table ends up unfiltered with "All" selected.
     */
    private void updateModeValues() {
        MessageTableModel model = (MessageTableModel)messageJTable1.getModel();
        int columnIndex = model.getColumnNumberOf("Multiplex\nValue");
        
        String [] modes = new String[messageJTable1.getRowCount()];
        for (int i = 0; i < messageJTable1.getRowCount(); i++) {
            modes[i] = messageJTable1.getValueAt(i, columnIndex) + "";
        }
        QuickSort sorter = new QuickSort(new StringComparator());
        sorter.sort(modes);
        
        modeSelector.removeAllItems();
        modeSelector.addItem("All");
        for (int i = 0; i < messageJTable1.getRowCount(); i++) {
            try {
                if (((DefaultComboBoxModel)modeSelector.getModel()).getIndexOf(modes[i]) == -1)
                    modeSelector.addItem(modes[i]);
            } catch (ArrayIndexOutOfBoundsException ai) {}
        }
        
    }
    public boolean getModifiedSignalList() {
        return modifiedSignalList;
    }

    public void setModifiedSignalList(boolean modifiedSignalList) {
        this.modifiedSignalList = modifiedSignalList;
    }

    public synchronized void addSignalSelectionListener(SignalSelectionListener l) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(SignalSelectionListener.class, l);
    }

    public synchronized void removeSignalSelectionListener(SignalSelectionListener l) {
        listenerList.remove(SignalSelectionListener.class, l);
    }

    /**
     * Walks the listener array from the end in (class, listener) pairs and gives each
     * SignalSelectionListener its own event.
     */
    protected void fireSignalSelected(Signal oldSignal, Signal newSignal) {
        // no listener has been registered yet
        if (listenerList == null) {
            return;
        }
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SignalSelectionListener.class) {
                SignalSelectionEvent event = new SignalSelectionEvent(this, oldSignal, newSignal);
                ((SignalSelectionListener)listeners[i + 1]).signalSelected(event);
            }
        }
    }

    /**
     * Attached only to the selected signal. Any property change redraws every row and restores the
     * selection. A mode value change also resets the selector to "All" and rebuilds its items,
     * since the set of mode values may have changed.
     */
    private PropertyChangeListener signalPropChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent arg0) {
            int selRow = messageJTable1.getSelectedRow();
            messageJTable1.tableChanged(new TableModelEvent(messageJTable1.getModel(), 0, messageJTable1.getRowCount() - 1));
            messageJTable1.setRowSelectionInterval(selRow, selRow);
            if (arg0.getPropertyName().equals("modeValue")) {
                modeSelector.setSelectedItem("All");
                updateModeValues();
            }
        }
    };    
    

    /**
     * Shows the panel alone in a frame.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        // The one-argument constructor starts with an empty Message and a null parent.
        frame.getContentPane().add(new MessageTablePanel(null));
        frame.pack();
        frame.show();
    }

    
    /**
     * Set by setMessage and passed to the table model; New and Delete edit it directly.
     */
    private Message message;
    private JButton deleteButton;
    private JButton editButton;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private MessageJTable messageJTable1;
    private JComboBox modeSelector;
    private JButton newButton;
}
