package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandSource;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Font;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>MWMenuComponent</code> is the abstract base class for all platform-independent menu components.
 *
 * @see             com.mathworks.mwt.MWMenuBar
 * @see             com.mathworks.mwt.MWMenu
 * @see             com.mathworks.mwt.command.MWCommandCenter
 * @see             com.mathworks.mwt.command.MWCommandSource
 * @see             com.mathworks.mwt.command.MWCommandTarget
 */
abstract public class MWMenuComponent implements MWCommandSource {
    /**
     * @private
     */
    static final int      REMOVE = 1;
    /**
     * @private
     */
    static final int      REMOVEALL = 2;
    /**
     * @private
     */
    static final int      RESTORE = 3;
    /**
     * @private
     */
    static final int      SETLABEL = 4;
    /**
     * @private
     */
    static final int      SETENABLED = 5;
    /**
     * @private
     */
    static final int      SETFONT = 6;
    /**
     * @private
     */
    static final int      INSERT = 7;
    /**
     * @private
     */
    static final int      DISCONNECT = 8;
    /**
     * @private
     */
    static final int      UNUSED_ID = 9;
    /**
     * @private
     */
    private static final int      CMD_MASK =  0xFF;
    /**
     * @private
     */
    private static final int      TWO_ARGS =  0x200;

    /**
     * A canvas held only for its AWT tree lock, shared by all menu components.
     */
    static private Component      sAWTLock = new MWCanvas();

    private String                fName;
    private String                fLabel;
    private Font                  fFont;
    private boolean               fEnabled = true;
    /**
     * Position from the last successful insert, or -1 before any. The menu bar passes it with a
     * deferred REMOVE to match a still-queued insert.
     */
    private int                   fIndex = -1;
    private MWCommandTarget       fTarget;
    private int                   fCommand;
    private MWMenuComponent       fParent;
    private Vector                fChildren;
    /**
     * Shared empty vector, so children() never returns null.
     */
    private static Vector         sEmpty = new Vector(0);
    private final static int      DEFAULT_MENU_SIZE = 10;

    /**
     * Synchronize to get exclusive access to the AWT classes.
     */
    protected final Object getTreeLock() {
        return sAWTLock.getTreeLock();
    }

    /**
     * Parallel queues of deferred actions. A one-argument entry adds one object and one code. A
     * TWO_ARGS entry adds two objects and two ints. Both lists therefore always have the same
     * length, and one index addresses both. sObjList is also the queue lock.
     */
    private static Vector         sObjList = new Vector();
    private static IntBuffer      sCmdList = new IntBuffer(32, 32);
    /**
     * Set only while AWTDeferActionEvent.dispatch runs.
     */
    private static Thread         sActionThread = null;

    /**
     * @private
     */
    static boolean isAWTEventQueueThread() {
        // Also true on the replay thread and on any thread whose name starts with "AWT-". Actions
        // replayed from the queue therefore run directly and are not queued again.
        return  MWUtils.isAWTEventQueueThread() ||
                sActionThread == Thread.currentThread() ||
                Thread.currentThread().getName().startsWith("AWT-");
    }

    /**
     * @private
     */
    static Object getAWTDeferActionLock() {
        // MWMenuBar's connect list uses this same lock, so both queues are serialized with
        // dispatch.
        return sObjList;
    }

    /**
     * @private
     */
    static void awtDeferAction(int code, MWMenuComponent menu) {
        synchronized (sObjList) {
            sObjList.addElement(menu);
            sCmdList.append(code);

            int length = sObjList.size();
            // Only the first entry posts an event. That event replays everything queued by the
            // time it runs.
            if (length == 1) {
                QueueEvent.postQueueEvent(new AWTDeferActionEvent());
            }
        }
    }

    /**
     * Queues an action that carries an object and an int argument.
     * A remove action is not queued; it only cancels a pending insert
     * of the same object at the same index.
     */
    static void awtDeferAction(int code, MWMenuComponent menu, Object object, int data) {
        synchronized (sObjList) {
            if (code == REMOVE) {
                // look for a pending insert of the same object at the
                // same index and drop it from the queue
                int i = data;
                int length = sCmdList.length();
                // code is reassigned in the body, so the step reflects the entry just read: 2 for
                // a TWO_ARGS entry, else 1.
                for (int j = 0; j < length; j += ((code & TWO_ARGS) != 0) ? 2 : 1) {
                    code = sCmdList.getAt(j);
                    // INSERT + TWO_ARGS is 0x207, the form in which insert is queued.
                    if (code == (INSERT + TWO_ARGS) &&
                        menu == (MWMenuComponent)sObjList.elementAt(j) &&
                        object == sObjList.elementAt(j + 1) &&
                        i == sCmdList.getAt(j + 1)) {
                        // The higher slot is removed first so the lower index stays valid.
                        sObjList.removeElementAt(j + 1);
                        sObjList.removeElementAt(j);
                        sCmdList.delete(j, j + 2);
                        break;
                    }
                }
            }
            else {
                sObjList.addElement(menu);
                sObjList.addElement(object);
                // Example: INSERT is stored as 0x207, and dispatch masks it back to 7 with
                // CMD_MASK.
                sCmdList.append(code | TWO_ARGS);
                sCmdList.append(data);

                // A size of 2 means this pair is the only queued entry, so a new event is needed.
                if (sObjList.size() == 2) {
                    QueueEvent.postQueueEvent(new AWTDeferActionEvent());
                }
            }
        }
    }

    private static class AWTDeferActionEvent extends QueueEvent {

        @Override
        public void dispatch() {
            int objIndex = 0, cmdIndex = 0;
            // The lock is held for the whole replay. Actions from other threads wait, then start a
            // fresh queue with its own event.
            synchronized (sObjList) {
                try {
                    sActionThread = Thread.currentThread();

                    while (cmdIndex < sCmdList.length()) {
                        MWMenuComponent component =
                                (MWMenuComponent)sObjList.elementAt(objIndex++);
                        int code = sCmdList.getAt(cmdIndex++);
                        if ((code & TWO_ARGS) == TWO_ARGS) {
                            component.deferredAction(code & CMD_MASK, sObjList.elementAt(objIndex++), sCmdList.getAt(cmdIndex++));
                        }
                        else {
                            component.deferredAction(code);
                        }
                    }
                }
                finally {
                    sActionThread = null;
                    // Runs even if an action throws, so any remaining queued actions are dropped.
                    sCmdList.delete(0, sCmdList.length());
                    sObjList.removeAllElements();
                }
            }
        }
    }

    void deferredAction(int code) {
    }

    void deferredAction(int code, Object object, int arg) {
        if (code == REMOVEALL) {
            // object is the child vector that removeAll detached. Its members are disconnected
            // here and the vector is emptied.
            Vector vector = (Vector)object;
            for (int i = 0; i < vector.size(); i++) {
                ((MWMenuComponent)vector.elementAt(i)).disconnect();
            }
            vector.removeAllElements();
        }
    }

    /**
     * Creates a new, empty <code>MWMenuComponent</code>.
     */
    MWMenuComponent() {
    }

    /**
     * Creates a new <code>MWMenuComponent</code> object having the specified
     * label <code>label</code>.
     * @param label the menu entry label text
     */
    MWMenuComponent(String label) {
        setLabel(label);
    }

    /**
     * Returns the name of the menu component.
     */
    public String getName() {
        return fName;
    }

    /**
     * Sets the name of the menu component to <code>name</code>.
     * @param name the menu component name
     */
    public void setName(String name) {
        fName = name;
    }

    /**
     * Returns the label associated with menu entry.
     */
    public String getLabel() {
        return fLabel;
    }

    /**
     * Sets the label associated with the menu entry to be the specified
     * label <code>label</code>.
     * @param label the label to be associated with the menu entry
     */
    public void setLabel(String label) {
        fLabel = label;
    }

    /**
     * Returns the font used by the menu entry.
     */
    public Font getFont() {
        return fFont;
    }

    /**
     * Sets the font used by this menu entry to be the specified font <code>font</code>.
     * @param font the new font to be used by this menu entry
     */
    public void setFont(Font font) {
        fFont = font;
    }

    /**
     * Enables or disables the menu component.
     * @param enabled if <code>false</code>, the menu component will be disabled
     */
    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    /**
     * Queries the menu component&#8217;s enabled/disabled status as set by <code>setEnabled()</code>.
     */
    public boolean isEnabled() {
        return fEnabled;
    }

    int getInitialIndex() {
       return fIndex;
    }

    /**
     * Gets the parent of the menu component.
     */
    public MWMenuComponent getParent() {
        return fParent;
    }

    /**
     * Adds the specified menu component <code>component</code> to the menu.
     * @param component the component to be added.
     */
    public void add(final MWMenuComponent component) {
        insert(component, (fChildren != null) ? fChildren.size() : 0);
    }

    /**
     * Inserts the menu component <code>component</code> into the menu at parent's index
     * <code>parentIndex</code>.
     * @param component the menu component
     * @param parentIndex the index at which the component is to be inserted
     */
    public void insert(final MWMenuComponent component, final int parentIndex) {
        boolean remove = false;
        synchronized (this) {
            if (fChildren == null) {
                // The list is created even when the index is rejected below.
                fChildren = new Vector(DEFAULT_MENU_SIZE);
            }

            // A negative index adds nothing and leaves the parent unset.
            if (parentIndex < 0) {
                return;
            }

            // On the replay thread the component was already added when the action was queued, so
            // it is only disconnected and reparented.
            if (sActionThread == Thread.currentThread()) {
                remove = true;
            }
            else {
                // The whole list is searched, so a component already present is not inserted
                // again. An index past the end throws ArrayIndexOutOfBoundsException.
                if (fChildren.indexOf(component) == -1) {
                    fChildren.insertElementAt(component, parentIndex);
                    component.fIndex = parentIndex;
                }
                else {
                    // Already present: it is not added twice, but it is still disconnected.
                    remove = true;
                }
            }
        }

        /*
         * Disconnect the component if it was not newly inserted here.
         */
        if (remove) {
            // Called outside the lock. The base disconnect clears fParent, which the next line
            // sets again.
            component.disconnect();
        }
        component.fParent = this;
    }

    /**
     * Removes a menu component from this menu.
     * @param component the component to be removed
     */
    public void remove(final MWMenuComponent component) {
        boolean removed = false;
        synchronized (this) {
            if (fChildren != null) {
                removed = fChildren.removeElement(component);
            }
        }
        // Disconnected only if it was actually a child.
        if (removed) {
            component.disconnect();
        }
    }

    /**
     * Removes the menu element at position <code>index</code>.
     * @param index the position of the menu component to be removed
     */
    public void remove(final int index) {
        if (fChildren != null) {
            // An out-of-range index throws ArrayIndexOutOfBoundsException.
            MWMenuComponent component = (MWMenuComponent)fChildren.elementAt(index);
            if (component != null) {
                remove(component);
            }
        }
    }

    /**
     * Removes all menu components from the menu.
     */
    public void removeAll() {
        // Locks sObjList before this, the same order dispatch uses when it calls into components.
        synchronized (sObjList) {
            synchronized (this) {
                if (fChildren != null) {
                    if (MWMenuComponent.isAWTEventQueueThread()) {
                        // Removed from the end so the remaining indices stay valid.
                        for (int i = fChildren.size()-1; i >= 0; i--) {
                            remove(i);
                        }
                    }
                    else {
                        // The menu reads as empty at once. Its former children are disconnected
                        // later, when the queue replays.
                        awtDeferAction(REMOVEALL, this, fChildren, 0);
                        fChildren = null;
                    }
                }
            }
        }
    }

    /**
     * Returns the number of components in this menu.
     */
    public int getMenuComponentCount() {
        int iCount = 0;
        if (fChildren != null) {
            iCount = fChildren.size();
        }
        return iCount;
    }

    /**
     * Returns the menu component at position <code>index</code>.
     * @param index the index position of the menu component
     */
    public MWMenuComponent getMenuComponent(int index) {
        MWMenuComponent component = null;
        if (fChildren != null) {
            // Returns null when there is no child list. An out-of-range index throws.
            component = (MWMenuComponent)fChildren.elementAt(index);
        }
        return component;
    }

    /**
     * @private
     */
    int getMenuComponentIndex(MWMenuComponent component) {
        int index = -1;
        if (fChildren != null && component != null) {
            index = fChildren.indexOf(component);
        }
        return index;
    }

    /**
     * @private
     */
    Enumeration children() {
        if (fChildren != null) {
            // Enumerates the live list, not a copy.
            return fChildren.elements();
        }
        else {
            return sEmpty.elements();
        }
    }

    /**
     * Associate a command target with this component.
     *
     * @param target an instantiation of an interface
     * implemented by an object that wants to
     * participate in a command center transaction.
     * @see com.mathworks.mwt.command.MWCommandCenter
     */
    public void setTarget(MWCommandTarget target) {
        fTarget = target;
    }

    /**
     * Returns the current command target.
     */
    public MWCommandTarget getTarget() {
        return fTarget;
    }

    /**
     * Associates this menu component with a command number,
     * <code>cmd</code>.  This method is called to set the
     * command that triggers this menu component.
     * @param cmd the command number
     */
    public void setCommand(int cmd) {
        fCommand = cmd;
    }

    /**
     * Returns the command number.
     */
    public int getCommand() {
        return fCommand;
    }

    /**
     * Enables or disables this menu component.
     * @param enable If <code>true</code>, the menu component is enabled;
     *               if <code>false</code>, the menu component is disabled.
     */
    public void enableCommand(boolean enable) {
        setEnabled(enable);
    }

    /**
     * Returns this menu component or a descendant with the specified command number, if any.
     * @param cmdNum the command number of the menu component being queried
     */
    public MWMenuComponent findMenuComponent(int cmdNum) {
        MWMenuComponent component = null;
        // fCommand defaults to 0, so a lookup of 0 matches any component whose command was never
        // set. The search is depth-first and returns the first match.
        if (cmdNum == fCommand) {
            component = this;
        }
        else if (fChildren != null) {
            Enumeration enumeration = fChildren.elements();
            while (enumeration.hasMoreElements()) {
                component = ((MWMenuComponent)enumeration.nextElement()).findMenuComponent(cmdNum);
                if (component != null) {
                    break;
                }
            }
        }
        return component;
    }

    /**
     * Finds the menu component whose name parameter matches specified <code>name</code>.
     * The search is recursive.
     * @param name the menu component name
     */
    public MWMenuComponent findMenuComponent(String name) {
        MWMenuComponent component = null;
        // A component with no name never matches, and a null name finds nothing.
        if (fName != null && fName.equals(name)) {
            component = this;
        }
        else if (fChildren != null) {
            Enumeration enumeration = fChildren.elements();
            while (enumeration.hasMoreElements()) {
                component = ((MWMenuComponent)enumeration.nextElement()).findMenuComponent(name);
                if (component != null) {
                    break;
                }
            }
        }
        return component;
    }

    abstract MenuItem getImpl();

    /** @private
     */
    void disconnect() {
        //
        //  Forget our parent
        //
        fParent = null;
    }

    /** @private
     */
    void restore() {
        //
        //  Do nothing
        //
    }

    /** @private
     */
    long getPlatformHandle() {
        return 0;
    }

    /** @private
     */
    int getComponentIndex(MWMenuComponent component) {
        int index = -1;
        if (fChildren != null) {
            index = fChildren.indexOf(component);
        }
        return index;
    }

    /** @private
     */
    MWMenuComponent getRootParent() {
        MWMenuComponent component = fParent;

        // Returns the nearest MWMenuBar ancestor, or null if there is none. The component itself
        // is not considered.
        while (component != null && (component instanceof MWMenuBar) == false) {
            component = component.fParent;
        }
        return component;
    }
}
