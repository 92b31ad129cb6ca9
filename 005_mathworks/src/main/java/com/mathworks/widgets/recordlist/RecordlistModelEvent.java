package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * The RecordlistModelEvent class is used to notify listeners of changes.
 */
public class RecordlistModelEvent
{
    /**
     * Must be declared before INSERT, DELETE and UPDATE: static fields initialize in text order,
     * and RLEventType is an inner class that needs an enclosing instance. It uses the private
     * constructor because the public ones read UPDATE, which is still null at this point.
     */
    private static final RecordlistModelEvent sThis = new RecordlistModelEvent(0);
    
    /**
     *  Indicates an insertion of a record
     */
    public static final RLEventType INSERT = sThis.new RLEventType(0);

    /**
     *  Indicates a deletion of a record
     */
    public static final RLEventType DELETE = sThis.new RLEventType(1);

    /**
     *  Indicates the update of a recordlist entry
     */
    public static final RLEventType UPDATE = sThis.new RLEventType(2);

    private int fField;
    private int[] fList;
    private RLEventType fType;

    /**
     * Constructor
     */
    public RecordlistModelEvent()
    {
        this(new int[0]);
    }

    /**
     * Constructor
     */
    public RecordlistModelEvent(int[] aList)
    {
        // The event type is UPDATE, with field -1 as the default.
        this(aList, UPDATE);
    }

    /**
     * Constructor
     */
    public RecordlistModelEvent(int[] aList, int aField)
    {
        // Field-specific events are always of type UPDATE.
        fList = aList;
        fField = aField;
        fType = UPDATE; // default type
    }

    /**
     * Constructor
     */
    public RecordlistModelEvent(int[] aList, RLEventType aType)
    {
        fList = aList;
        fType = aType;
        fField = -1; // default field
    }

    /**
     * Gets which field has changed
     * 
     * @return the field number that has changed
     */
    public int getField()
    {
        return fField;
    }

    /**
     * Returns the type of the event
     * 
     * @return the RLEventType of the event.
     */
    public RLEventType getEventType()
    {
        return fType;
    }

    /**
     * Returns the list of records to which this event applies.
     * 
     * @return the list of records to which this event applies.
     */
    public int[] getRecords()
    {
        // Returns the stored array itself, not a copy.
        return fList;
    }

    public static void showObserverDialog(int aMessageType,
                                          String aMessage,
                                          Component aAssociatedComponent,
                                          String aTitle)
    {
        // Message types 0 and 1 show nothing. Other types show a warning in the nearest enclosing
        // Frame, or are printed to standard output when there is none.
        if (aMessageType != 0 && aMessageType != 1)
        {
            Component parentFrame = aAssociatedComponent;
            if (!(parentFrame instanceof Frame))
            {
                parentFrame = SwingUtilities.getAncestorOfClass((frameClass == null ? (frameClass = classForName("java.awt.Frame")) : frameClass), aAssociatedComponent);
            }
            if (parentFrame != null)
            {
                MJOptionPane.showMessageDialog(parentFrame, aMessage, aTitle, MJOptionPane.WARNING_MESSAGE);
            }
            else
            {
                System.out.println(aMessage);
            }
        }
    }

    public static boolean showConfirmationDialog(String aMessage, Component aAssociatedComponent,
            String aTitle)
    {
        boolean result = true;
        // Without an enclosing Frame, the answer is true without asking.
        Component parentFrame = aAssociatedComponent;
        if (!(parentFrame instanceof Frame))
        {
            parentFrame = SwingUtilities.getAncestorOfClass((frameClass == null ? (frameClass = classForName("java.awt.Frame")) : frameClass), aAssociatedComponent);
        }
        if (parentFrame != null)
        {
            result = MJOptionPane.showConfirmDialog(parentFrame, aMessage, aTitle,
                    MJOptionPane.YES_NO_OPTION) == MJOptionPane.YES_OPTION;
        }
        return result;
    }
    
    /**
     * Same Frame lookup as above. The preference name and default option go to MJOptionPane, and
     * without a Frame the result is true.
     */
    public static boolean showConfirmationDialog(String aMessage, Component aAssociatedComponent,
            String aTitle, String aPreferenceName, int aDefaultOption)
    {
        boolean result = true;
        Component parentFrame = aAssociatedComponent;
        if (!(parentFrame instanceof Frame))
        {
            parentFrame = SwingUtilities.getAncestorOfClass((frameClass == null ? (frameClass = classForName("java.awt.Frame")) : frameClass), aAssociatedComponent);
        }
        if (parentFrame != null)
        {
            result = MJOptionPane.showOptionalConfirmDialog(parentFrame, aMessage, aTitle,
                    MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.QUESTION_MESSAGE,
                    aPreferenceName, aDefaultOption, true) == MJOptionPane.YES_OPTION;
        }
        return result;
    }

    /**
     * Creates the instance that owns the event type constants.
     */
    private RecordlistModelEvent(int aUnused)
    {
    }
    
    /**
     * Cached on the first lookup of java.awt.Frame.
     */
    static Class frameClass;

    /**
     * The RLEventType class is used to help define the types of RecordlistModelEvents()
     * that users can create and register themselves as listeners to.
     */
    class RLEventType
    {
        /**
         * The value only tells instances apart. The constants are compared by reference.
         */
        private int value;

        /**
         * Package-internal constructor, to prevent other classes from creating
         * their own event types.
         */
        RLEventType(int aValue)
        {
            value = aValue; // the id of this event type
        }
    }
    
    static Class classForName(String aClass)
    {
        Class result = null;
        try
        {
            result = Class.forName(aClass);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return result;
    }

}
