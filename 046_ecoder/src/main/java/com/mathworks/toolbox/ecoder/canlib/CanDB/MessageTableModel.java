/*
 * Shows the signals of one Message as read-only table rows, one row per signal, with eleven fixed
 * columns of port number, bit layout, multiplex and scaling data. The model keeps its own row
 * list, which it rebuilds from the message. The list holds every signal, or, when a mode filter is
 * set, only the multiplexed signals with one mode value. A list listener on the current message
 * rebuilds that row list under the active filter whenever the message changes, then forwards the
 * matching table event.
 */
package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

public class MessageTableModel extends AbstractTableModel {


    /**
     * Header texts use a newline to split into two lines, so getColumnNumberOf must be given the
     * exact text with the newline. Headers and Classes are parallel arrays, and both must keep the
     * column order that getValueAt switches on.
     */
    private static final String [] Headers = {"Port #", "Name", 
        "Start\nBit", "Length", 
        "Multiplex\nType", 
        "Multiplex\nValue", 
        "Data\nType", "Byte\nOrder", "Factor", "Offset", "Units"};
    private static final Class [] Classes = {Integer.class, String.class, Integer.class, Integer.class, String.class, 
        Integer.class, String.class, String.class, Double.class, Double.class,String.class};

    /**
     * Rows currently shown: either every signal of message or the filtered subset. It is always
     * rebuilt as a new Vector rather than edited in place.
     */
    private Vector signals = new Vector();
    private Message message;
    /**
     * Mode value last passed to setModeFilter. It is read only while useFilter is true, when
     * message events rebuild the filtered rows.
     */
    private int modeValueFilter;    
    private boolean useFilter = false;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    
    public MessageTableModel() {
        super();
        setMessage(new Message());
    }
    public MessageTableModel(Message msg) {
        super();
        setMessage(msg);
    }

    /**
     * Replaces the row list but fires no table event itself, so the caller must refresh the table.
     * For example, take signals with mode values 0, 1 and 1 where only the last is of type 2: a
     * filter of 1 leaves one row.
     */
    public void setModeFilter(int modeValue) {
        this.modeValueFilter = modeValue;
        useFilter = true;
        signals = new Vector();
        for (int i = 0; i < message.getSize(); i++) {
            Signal signal = (Signal)message.getElementAt(i);
            // only multiplexed signals with the requested mode value
            if (signal.getModeValue() == modeValue && signal.getSignalType() == 2) {
                signals.addElement(signal);
            }
        }
    }

    /**
     * The row index points into the current, possibly filtered, row list, so it matches the
     * message index only while no filter is set.
     */
    public Signal getSignalAtRow(int rowIndex) {
        return (Signal)signals.elementAt(rowIndex);
    }
    
    public void clearModeFilter() {
        useFilter = false;
        loadAllSignals();
    }
    
    private void loadAllSignals() {
        signals = new Vector();
        for (int i = 0; i < message.getSize(); i++) {
            signals.addElement((Signal)message.getElementAt(i));
        }
    }
    
    public int getColumnCount() {
        return Headers.length;
    }
    
    public String getColumnName(int col) {
        if (col < getColumnCount()) {
            return Headers[col];
        }
        return "";
    }

    /**
     * Linear search by exact header text; it returns -1 when no header matches.
     */
    public int getColumnNumberOf(String colname) {
        for (int i = 0; i < Headers.length; i++)
            if (Headers[i].equals(colname))
                return i;
        return -1;
    }
    
    
    /**
     * Size of the cached row list, or 0 while no message is set.
     */
    public int getRowCount() {
        if (message != null) {
            return signals.size();
        }
        return 0;        
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        double factor, offset;
        Signal curSignal = (Signal)signals.elementAt(rowIndex);
        switch (columnIndex) {
            case 0: // index
                // The port number is the 1-based position among the shown rows, so it renumbers
                // when a filter is applied.
                return new Integer(rowIndex+1);
            case 1: // name
                return curSignal.getName();
            case 2: // startBit
                int startBit = curSignal.getStartBit();
                // big-endian start bits are shown translated
                if (curSignal.getByteLayout() == 1)
                    startBit = Signal.translateBit(startBit, message.getLength());

                return new Integer(startBit);
            case 3: // Length
                return new Integer(curSignal.getLength());
            case 4: // Multiplex Type
                switch (curSignal.getSignalType()) {
                    case 0:
                        return "STD";
                    case 1:
                        return "MXR";
                    case 2:
                        return "MXD";
                }
                break;
            case 5: // Multiplex Value
                return new Integer(curSignal.getModeValue());
            case 6: // Data Type
                switch (curSignal.getDataType()) {
                    case 0:
                        return "S";
                    case 1:
                        return  "U";
                    case 2:
                        return "F";
                    case 3:
                        return "D";
                }
                // Data types outside 0 to 3 show as "Unknown", and so do byte layouts other than 0
                // and 1.
                return "Unknown";
            case 7: // Byte order
                switch (curSignal.getByteLayout()) {
                    case 0:
                        return "LE";
                    case 1:
                        return "BE";
                }
                return "Unknown";
            case 8: // Factor
                factor = curSignal.getFactor();
                return new Double(factor);
            case 9: // Offset
                offset = curSignal.getOffset();
                return new Double(offset);
            case 10: // Physical Unit
                return curSignal.getPhysicalUnit();
            default:
                return null;
        }
        // unknown multiplex type falls back to the mode value
        return new Integer(curSignal.getModeValue());
    }
    
    /**
     * Indexes past the end of the Classes table report Object.class.
     */
    public Class getColumnClass(int columnIndex) {
        if (columnIndex < Classes.length) 
            return Classes[columnIndex];
        return Object.class;
    }
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    public Message getMessage() {
        return message;
    }

    /**
     * The row list is rebuilt before the "message" property change fires, so listeners already see
     * the new rows. After that, the list listener is added to the new message and removed from the
     * old one. old is null only on the first call, made from a constructor.
     */
    public void setMessage(Message message) {
        Message old = this.message;
        this.message = message;
        loadAllSignals();
        
        propertyChangeSupport.firePropertyChange("message", old, message);
        message.addListDataListener(messageListener);
        if (old != null) {
            old.removeListDataListener(messageListener);
        }
    }
    
    /**
     * Each handler first rebuilds the row list under the current filter, then fires the table
     * event with the index range carried by the message event.
     */
    private ListDataListener messageListener = new ListDataListener() {
        public void contentsChanged(ListDataEvent arg0) {
            if (useFilter)
                setModeFilter(modeValueFilter);
            else 
                clearModeFilter();
            fireTableRowsUpdated(arg0.getIndex0(), arg0.getIndex1());
        }

        public void intervalAdded(ListDataEvent arg0) {
            if (useFilter)
                setModeFilter(modeValueFilter);
            else 
                clearModeFilter();

            fireTableRowsInserted(arg0.getIndex0(), arg0.getIndex1());
        }

        public void intervalRemoved(ListDataEvent arg0) {
            if (useFilter)
                setModeFilter(modeValueFilter);
            else 
                clearModeFilter();
            fireTableRowsDeleted(arg0.getIndex0(), arg0.getIndex1());
        }        
    };
}
