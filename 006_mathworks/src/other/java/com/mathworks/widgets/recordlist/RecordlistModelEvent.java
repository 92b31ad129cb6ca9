package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
    Event describing a change in a record list model.
*/

public class RecordlistModelEvent
{
    private int fField;
    private int[] fList;
    private RLEventType fType;
    
    /** Type of a model event */
    class RLEventType {
        
        /**
         * The value only tells the constants apart. RLEventType does not override equals, so event
         * types compare by reference against INSERT, DELETE and UPDATE.
         */
        private int f;
            
        RLEventType(int f) {
            this.f = f;
        }
        
    }
    
    //Private constructor, used only to create the instance owning the event types
    private RecordlistModelEvent(int i) {};

    //RLEventType is an inner class, so its instances need an enclosing instance
    private static final RecordlistModelEvent sThis = new RecordlistModelEvent(0);
    
    //The instances which we want the user to use
    public static final RLEventType INSERT = sThis.new RLEventType(0);
    public static final RLEventType DELETE = sThis.new RLEventType(1);
    public static final RLEventType UPDATE = sThis.new RLEventType(2);
    
    /** Creates an update event with no recordnumbers nor fields */
    public RecordlistModelEvent() {
        // This gives an empty record array, type UPDATE and field -1.
        this(new int[] {});
    }
    
    /** Creates an update event with records and no fields */
    public RecordlistModelEvent(int[] record) {
        this(record, RecordlistModelEvent.UPDATE);
    }
    
    /** Creates an update event for the given records and field */
    public RecordlistModelEvent(int[] record, int field)  {
        // The array is stored as given, not copied, so later changes by the caller show through
        // getRecords.
        fList = record;
        fField = field;
        fType = RecordlistModelEvent.UPDATE;
    }
    
    /** Constructor for modifying records */
    public RecordlistModelEvent(int[] list, RLEventType type) {
        fList = list;
        fType = type;
        // -1 marks that no particular field is concerned.
        fField = -1;
    }
    
    /** Returns the field that changed */
	public int getField() { return fField; }

    /** Returns the type of the event */
	public RLEventType getEventType() { return fType; }

    /** 
        Returns an array of the record indices that were changed 
    */
	public int[] getRecords() { return fList; }
    
    /**
        Shows the message in a warning dialog, or on the console if no frame is found.
        Nothing is shown for YES_NO_OPTION or YES_NO_CANCEL_OPTION message types.
        
        @param messageType <type int> the message type
        @param message <type String> to be placed in dialog
        @param source <type Component> the Component that created the originating event
        @param title <type String> the title of the dialog
    */
    public static void showObserverDialog(int messageType, String message, Component source, String title) {
        if (messageType == JOptionPane.YES_NO_OPTION || messageType == JOptionPane.YES_NO_CANCEL_OPTION) {
            return;
        } else {
            Frame l_frame = null;
            // A null source has no Frame ancestor, so the message goes to standard output.
            if ( source instanceof Frame )
                l_frame = (Frame) source;
            else
                l_frame = (Frame) javax.swing.SwingUtilities.getAncestorOfClass( 
                                Frame.class, source);

            if ( l_frame != null ) {
                MJOptionPane.showMessageDialog( l_frame, message, title,
                                JOptionPane.WARNING_MESSAGE);
            } else {
                System.out.println(message);
            }
        }
    }
    
    public static boolean showConfirmationDialog(String message, Component source, String title) 
    {
        int returnCode = JOptionPane.YES_OPTION;

        Frame f = (source instanceof Frame) ? (Frame) source : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, source);

        // Without an enclosing Frame no dialog is shown and the result is true, meaning confirmed.
        if (f != null)
            returnCode = MJOptionPane.showConfirmDialog(f, message, title, JOptionPane.YES_NO_OPTION);

        return (returnCode == JOptionPane.YES_OPTION);
    }
    
    public static boolean showConfirmationDialog(String message, Component source, String title, String sticky, int state) 
    {
        int returnCode = JOptionPane.YES_OPTION;

        Frame f = (source instanceof Frame) ? (Frame) source : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, source);

        if (f != null) {
            returnCode = Dialogs.showOptionalConfirmDialog(f, message, title, 
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, sticky, state, true);
        }

        // YES_OPTION and OK_OPTION share the value 0, so an OK answer counts as confirmation.
        return (returnCode == JOptionPane.YES_OPTION);
    }
}
