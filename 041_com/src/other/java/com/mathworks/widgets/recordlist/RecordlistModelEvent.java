package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Describes a change to the records of a Recordlist. An event lists the
 * affected rows (fList) and either an event type (insert, delete, update)
 * or, for an update, the index of the changed field.
 */
public class RecordlistModelEvent {

    // Holder instance used to create the event types
    private static final RecordlistModelEvent sThis = new RecordlistModelEvent(0);

    // The event types
    public static final RLEventType INSERT = sThis.new RLEventType(0);
    /**
     * INSERT, DELETE and UPDATE are told apart only by identity, because the int inside is private
     * and never read. They need sThis to be initialised first: static fields initialise in textual
     * order, and creating an inner instance with a null enclosing object throws
     * NullPointerException.
     */
    public static final RLEventType DELETE = sThis.new RLEventType(1);
    public static final RLEventType UPDATE = sThis.new RLEventType(2);

    //
    // INSTANCE FIELDS
    //
    private int fField;
    /**
     * The array is stored as passed and getRecords returns that same array, so changes by either
     * side are seen by both.
     */
    private int[] fList;
    private RLEventType fType;

    /**
     * An UPDATE event with no rows.
     */
    public RecordlistModelEvent() {
        // Uses an empty array rather than null, so getRecords never returns null for this
        // constructor.
        this(new int[0]);
    }

    /**
     * An UPDATE event for the given rows.
     */
    public RecordlistModelEvent(int[] rows) {
        this(rows, UPDATE);
    }

    /**
     * When a field IS being signalled as changed.
     */
    public RecordlistModelEvent(int[] rows, int field) {
        this.fList = rows;
        // A field-carrying event is always UPDATE. There is no way to signal a field for INSERT or
        // DELETE.
        this.fField = field;
        this.fType = UPDATE;
    }

    /**
     * When a field is NOT being signalled as changed
     */
    public RecordlistModelEvent(int[] rows, RLEventType type) {
        this.fList = rows;
        this.fType = type;
        // -1 marks "no field". getField returns it for every event built without a field index.
        this.fField = -1;
    }

    /**
     * @return the changed field, or -1 if no field was signalled
     */
    public int getField() {
        return this.fField;
    }

    /**
     * @return the type of this event
     */
    public RLEventType getEventType() {
        return this.fType;
    }

    /**
     * @return the rows affected by this event
     */
    public int[] getRecords() {
        return this.fList;
    }

    /**
     * A static convenience dialog displayer.<br>
     * Messages of type 0 or 1 are not shown; any other message is shown in a
     * warning dialog over the component's frame, or printed to the console
     * when there is no frame.
     *
     * @param msgType    message type
     * @param msg        message to be displayed
     * @param aComponent component which a modal-dialog should be anchored with
     * @param title
     */
    public static void showObserverDialog(int msgType,
                                          String msg,
                                          Component aComponent,
                                          String title) {
        // Filter out things we don't want seen...
        if ((msgType == 0)
                || (msgType == 1)) {
            // Types 0 and 1 are dropped silently, with neither a dialog nor console output.
            return;
        }
        // A Frame passed directly is its own owner. Otherwise the nearest Frame ancestor is used,
        // or null when there is none.
        Component owner = aComponent;
        // if it's Frame, that's good, keep going
        if (!(owner instanceof Frame)) {
            // if not, get the ancestor Frame parent, which might be null!
            owner = (Component) SwingUtilities.getAncestorOfClass(Frame.class,
                                                                  aComponent);
        }
        if (owner != null) {
            // show allowable notification message in dialog
            MJOptionPane.showMessageDialog(owner,
                                           msg,
                                           title,
                                           MJOptionPane.WARNING_MESSAGE);
        } else {
            // fall back to the console
            System.out.println(msg);
        }
    }

    /**
     * Checks with user for permission to do something, with the parameter
     * providing the question to be asked.<br>
     * Returns true if user says "do it", or if there is no frame to show the
     * dialog over.
     *
     * @param msgString
     * @return
     */
    public static boolean showConfirmationDialog(String msgString,
                                                 Component aComponent,
                                                 String title) {
        // Starts as true, so with no frame to anchor to, permission is granted without asking.
        boolean answer = true;
        // Setup what we do we know we can do...
        final int caseOpt = MJOptionPane.YES_NO_OPTION;
        // Check we have a place to pin a window to
        Component owner = aComponent;
        // if it's Frame, that's good, keep going
        if (!(owner instanceof Frame)) {
            // if not, get the ancestor Frame parent, which might be null!
            owner = (Component) SwingUtilities.getAncestorOfClass(Frame.class,
                                                                  aComponent);
        }
        if (owner != null) {
            int selectedOpt = MJOptionPane.showConfirmDialog(owner,
                                                             msgString,
                                                             title,
                                                             caseOpt);
            // Did they say "Yes" ???
            answer = (selectedOpt == MJOptionPane.YES_OPTION);
        }

        return answer;
    }

    /**
     * Same thing as the plain old RecordlistModelEvent.showConfirmationDialog()
     * except that this allows passing of the name
     * of a preference with which the user can suppress this dialog
     *
     * @param msgString
     * @param aComponent
     * @param title
     */
    public static boolean showConfirmationDialog(String msgString,
            Component aComponent,
            String title,
            String pref,
            int prefOption) {
        boolean answer = true;
        // Check we have a place to pin a window to
        Component owner = aComponent;
        // if it's inside a JDialog we're okay...
        JDialog dialog = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, aComponent);
        // setup to show message over other dialog...
        if (dialog != null) {
            // okay
            owner = aComponent;
        // if it's Frame, that's good, keep going
        } else if (!(owner instanceof Frame)){
            // if not, get the ancestor Frame parent, which might be null!
            owner = (Component) SwingUtilities.getAncestorOfClass(Frame.class, aComponent);
        }

        if (owner != null) {
            // Only a result of 0 counts as yes. When no owner is found, this dialog is skipped and
            // the answer stays true.
            int selectedOpt = Dialogs.showOptionalConfirmDialog(owner,
                                                                msgString,
                                                                title,
                                                                2,
                                                                3,
                                                                pref,
                                                                prefOption,
                                                                true);
            // Did they say "Yes" ???
            answer = (selectedOpt == 0);
        }

        return answer;
    }

    // Only used to create the holder instance for the event types
    private RecordlistModelEvent(int i) {
    }

    /**
     * RLEvent type descriptor.
     */
    class RLEventType {

        /**
         * Never read, because event types are compared by identity only.
         */
        private int f;

        RLEventType(int i) {
            this.f = i;
        }
    }
}
