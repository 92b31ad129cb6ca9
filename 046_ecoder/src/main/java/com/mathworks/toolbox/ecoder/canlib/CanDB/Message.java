package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The class to represent CAN messages and their signals. It implements the
 * ListModel interface so that the signals can be shown in a list, but only one
 * ListDataListener is supported.
 * 
 */
public class Message implements Serializable, ListModel, Cloneable {
    /**
     * Covers the bits above the low 31. An id with any of these bits set is extended, which is the
     * same test the dbc reader applies.
     */
    public static final long XTDMASK = ~0x7fffffffL;

    /**
     * These are the idType values. A new Message has idType 0, which is STANDARD, and
     * MessageComparator sorts STANDARD before EXTENDED.
     */
    public static final int STANDARD = 0;

    public static final int EXTENDED = 1;

    /**
     * The vector containing signals (Signal's)
     */
    private Vector signals = new Vector();

    /**
     * The variable for representing the name of the message
     */
    private String messageName = "Can Message";

    /**
     * Central support for notification of property changes
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
            this);

    /**
     * The identifier for this message
     */
    private int id = 0;

    /**
     * The number of bytes in this message
     */
    private int length = 8;

    /**
     * Marks a message as linked to dbFilePath; only such messages are re-read by reload.
     */
    private boolean dataIsExternal = false;

    private int idType;

    /**
     * The file path of the data file that this message came from, or the file it
     * is linked to if the dataIsExternal flag is set to true
     */
    private String dbFilePath = "";

    /**
     * Serialization version id
     */
    static final long serialVersionUID = 447291667510709697L;

    /**
     * Creates an empty message without signals.
     */
    public Message() {
    }

    /**
     * Returns a copy of this message with cloned signals.
     * 
     * @return Object
     */
    public Object clone() {
        // Builds a fresh Message rather than calling super.clone, so the copy shares no listeners
        // with this one and starts with none.
        Message m = new Message();
        copyInto(this, m);
        return m;
    }

    /**
     * Replaces this message's contents with copies from otherMessage. A property change fires for
     * each setter, but no list data event fires.
     */
    public void copyInto(Message otherMessage) {
        copyInto(otherMessage, this);
    }

    /**
     * Copies the signals and properties of one message into another.
     * 
     * @param otherMessage the message to copy from
     * @param destMessage the message to copy into
     */
    private static void copyInto(Message otherMessage, Message destMessage) {
        // The enumeration is taken from the source vector before the destination's vector is
        // replaced. Copying a message into itself therefore still sees its own signals.
        Enumeration e = otherMessage.signals.elements();
        // Each signal is cloned, so later edits to a copy's signals do not reach the source.
        destMessage.signals = new Vector();
        while (e.hasMoreElements()) {
            Signal s = (Signal) e.nextElement();
            destMessage.signals.addElement((Signal) s.clone());
        }
        destMessage.setDataIsExternal(otherMessage.isDataIsExternal());
        destMessage.setDbFilePath(otherMessage.getDbFilePath());
        destMessage.setId(otherMessage.getId());
        destMessage.setIdType(otherMessage.getIdType());
        destMessage.setLength(otherMessage.getLength());
        destMessage.setMessageName(otherMessage.getMessageName());
    }

    /**
     * Support for notification of property changes
     * 
     * @param listener the listener to add
     */
    public void addPropertyChangeListener(
            PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a listener if it exists on the propertyChangeSupport
     * 
     * @param listener the listener to remove
     */
    public void removePropertyChangeListener(
            PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Transient, so the list listener is not serialized and is null after deserialization.
     */
    transient ListDataListener listDataListener;

    /**
     * Sets the single ListDataListener, replacing any previous one.
     * 
     * @param listDataListener the listener to set
     */
    public void addListDataListener(ListDataListener listDataListener) {
        this.listDataListener = listDataListener;
    }

    /**
     * Returns the signal at the given index.
     * 
     * @param index the signal index
     */
    public Object getElementAt(int index) {
        return signals.elementAt(index);
    }

    /**
     * Returns the number of signals.
     */
    public int getSize() {
        return signals.size();
    }

    /**
     * Clears the ListDataListener, whatever listener is passed.
     * 
     * @param listDataListener the listener to remove
     */
    public void removeListDataListener(ListDataListener listDataListener) {
        this.listDataListener = null;
    }

    /**
     * Appends a signal and notifies the list listener.
     * 
     * @param astm the signal to add
     */
    public void addElement(Signal astm) {
        // Reports the whole range 0 to size-1 as changed rather than reporting an added interval.
        signals.addElement(astm);
        if (listDataListener != null)
            listDataListener.contentsChanged(new ListDataEvent(this,
                    ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1));
    }

    /**
     * Inserts a signal at the given index and notifies the list listener.
     * 
     * @param astm the signal to insert
     * @param index the position to insert at
     */
    public void insertElementAt(Signal astm, int index) {
        signals.insertElementAt(astm, index);
        if (listDataListener != null)
            listDataListener.contentsChanged(new ListDataEvent(this,
                    ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1));
    }

    /**
     * Removes the signal at the given index and notifies the list listener.
     * 
     * @param index the position to remove
     */
    public void removeElementAt(int index) {
        // After the last signal is removed, the reported range is 0 to -1.
        signals.removeElementAt(index);
        if (listDataListener != null)
            listDataListener.contentsChanged(new ListDataEvent(this,
                    ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1));
    }

    /**
     * Returns the message name.
     */
    public String getMessageName() {
        return messageName;
    }

    /**
     * Sets the message name and fires a property change.
     * 
     * @param messageName the new name
     */
    public void setMessageName(String messageName) {
        String oldValue = this.messageName;
        this.messageName = messageName;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
        propertyChangeSupport.firePropertyChange("messageName", oldValue,
                messageName);
    }

    /**
     * Returns the message id.
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the message id and fires a property change.
     * 
     * @param i the new id
     */
    public void setId(int i) {
        int oldValue = id;
        id = i;
        propertyChangeSupport.firePropertyChange("id", new Integer(oldValue),
                new Integer(id));
    }

    /**
     * Returns the message length in bytes.
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets the message length and fires a property change.
     * 
     * @param l the new length in bytes
     */
    public void setLength(int l) {
        int oldValue = length;
        length = l;
        propertyChangeSupport.firePropertyChange("length", new Integer(
                oldValue), new Integer(length));
    }

    /**
     * A TreeSet built with this comparator treats signals with equal start bit and name as one.
     * For example, "A" at bit 0 twice plus "B" at bit 0 prints as A, B.
     */
    private static SignalStartBitComparator signalStartBitComparator = new SignalStartBitComparator();

    private static class SignalStartBitComparator implements Comparator {
        public int compare(Object s, Object t) {
            Signal s0 = (Signal) s;
            Signal s1 = (Signal) t;
            int cmp = intCompare(s0.getStartBit(), s1.getStartBit());
            if (cmp != 0)
                return cmp;
            return s0.getName().compareTo(s1.getName());
        }

        public boolean equals(Object s, Object t) {
            Signal s0 = (Signal) s;
            Signal s1 = (Signal) t;
            return (s0.getStartBit() == s1.getStartBit() && s0.getName()
                    .equals(s1.getName()));
        }
    }

    /**
     * Compares without subtraction, so extreme values cannot overflow.
     */
    private static int intCompare(int i, int j) {
        return i < j ? -1 : (i > j) ? 1 : 0;
    }

    /**
     * Describes the message and its signals sorted by start bit.
     */
    public String toString() {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println("----------------------------------------");
        printWriter.println("Message Name = \"" + getMessageName() + "\"");
        printWriter.println("ID = " + getId());
        printWriter.println("Length = " + getLength());
        printWriter.println("DbFilePath = " + getDbFilePath());

        // Sorts a copy; the signals vector itself keeps insertion order.
        TreeSet setOfSignalsSortedByStartBit = new TreeSet(
                signalStartBitComparator);
        setOfSignalsSortedByStartBit.addAll(signals);
        Iterator iterator0 = setOfSignalsSortedByStartBit.iterator();
        while (iterator0.hasNext()) {
            printWriter.print(iterator0.next());
        }
        printWriter.flush();
        String retVal = stringWriter.toString();
        return retVal;
    }

    /**
     * Returns whether the message is linked to a database file.
     */
    public boolean isDataIsExternal() {
        return dataIsExternal;
    }

    /**
     * Sets the external data flag and fires a property change.
     * 
     * @param dataIsExternal the new flag value
     */
    public void setDataIsExternal(boolean dataIsExternal) {
        boolean oldData = this.dataIsExternal;
        this.dataIsExternal = dataIsExternal;
        propertyChangeSupport.firePropertyChange("dataIsExternal", new Boolean(
                oldData), new Boolean(dataIsExternal));
    }

    public void setDataIsExternal(boolean dataIsExternal, String pathName) {
        // The path is set first, so listeners of dataIsExternal already see the new path.
        this.setDbFilePath(pathName);
        this.setDataIsExternal(dataIsExternal);
    }

    /**
     * Sets the database file path, null meaning empty, and fires a property
     * change.
     * 
     * @param path the new file path
     */
    public void setDbFilePath(String path) {
        // Null is stored as "", so the getter and the toString output never see null.
        if (path == null)
            path = "";
        String oldDbFilePath = dbFilePath;
        dbFilePath = path;
        propertyChangeSupport.firePropertyChange("dbFilePath", oldDbFilePath,
                path);
    }

    /**
     * Returns the database file path, never null.
     */
    public String getDbFilePath() {
        // Guards against a null field, which the setter itself never stores.
        if (dbFilePath == null)
            return "";
        return dbFilePath;
    }

    /**
     * Reloads this message from its database file if it is linked to one.
     * 
     * @exception java.io.IOException if the file can't be read or the message
     *                   is not found in it
     */
    public void reload() throws java.io.IOException {
        // A message not linked to a file is left unchanged, with no error.
        if (isDataIsExternal()) {
            boolean messageWasFound = false;
            CANdbReader reader = CANdbReaderFactory
                    .createCANdbReader(getDbFilePath());
            Enumeration e = reader.messages();
            while (e.hasMoreElements()) {
                Message m = (Message) e.nextElement();
                // Matches on id and id type only, ignoring the name. Every match is copied in, so
                // the last matching message in file order wins.
                if (m.getId() == getId() && m.getIdType() == getIdType()) {
                    messageWasFound = true;
                    this.copyInto(m);
                }
            }
            if (!messageWasFound)
                throw new IOException(
                        "The message could not be found in the database.");
        }
    }

    /**
     * Loads all messages from a database file, sorted first by id type, then
     * by id.
     * 
     * @param messageDatabase the path of the database file
     * @exception java.io.IOException if the file can't be read or a signal has
     *                   a floating point or unknown data type
     */
    public static TreeSet LoadMessagesFromFile(String messageDatabase)
            throws java.io.IOException {
        File databaseFile = new File(messageDatabase);
        CANdbReader canDBReader = CANdbReaderFactory
                .createCANdbReader(messageDatabase);
        // Ordered by messageComparator. A message whose id type and id equal an earlier one is not
        // added, so the first one in file order is kept.
        TreeSet messagesVector = new TreeSet(messageComparator);
        Enumeration messageEnum = canDBReader.messages();
        Message tempMessage;
        while (messageEnum.hasMoreElements()) {
            tempMessage = (Message) messageEnum.nextElement();
            // messages with floating point signals are rejected
            int signalListSize = tempMessage.getSize();
            // A single floating point or unknown signal type aborts the whole load, and no
            // messages are returned.
            for (int signalIndex = 0; signalIndex < signalListSize; signalIndex++) {
                Signal tempSignal = (Signal) tempMessage
                        .getElementAt(signalIndex);
                switch (tempSignal.getDataType()) {
                // Types 0 and 1 are accepted; 2 and 3 are rejected as floating point, as the error
                // text says.
                case 0:
                case 1:
                    break;
                case 2:
                case 3:
                    throw new IOException(
                            "Floating point signal datatypes are not " +
                            "supported. Please change the signal " +
                            "specification for message: " +
                            tempMessage.getMessageName() + ", signal: " +
                            tempSignal.getName() + ".");
                default:
                    throw new IOException("Unknown Signal datatype returned.");
                }
            }
            messagesVector.add(tempMessage);
        }
        return messagesVector;
    }

    /**
     * Orders STANDARD ids before EXTENDED ones, then by id within each type.
     */
    private static MessageComparator messageComparator = new Message.MessageComparator();

    private static class MessageComparator implements Comparator {
        public int compare(Object m, Object n) {
            Message m0 = (Message) m;
            Message m1 = (Message) n;
            if (m0.getIdType() < m1.getIdType())
                return -1;
            if (m0.getIdType() > m1.getIdType())
                return 1;
            return m0.getId() - m1.getId();
        }

        public boolean equals(Object m, Object n) {
            Message m0 = (Message) m;
            Message m1 = (Message) n;
            return (m0.getIdType() == m1.getIdType() && m0.getId() == m1.getId());
        }
    }

    /**
     * Returns the id type, STANDARD or EXTENDED.
     */
    public int getIdType() {
        return idType;
    }

    /**
     * Sets the id type, STANDARD or EXTENDED.
     * 
     * @param idType the new id type
     */
    public void setIdType(int idType) {
        // Unlike the other setters, this fires no property change.
        this.idType = idType;
    }
}
