/*
 * Brokers callbacks for one AWT component by keeping one MCallback slot per event kind, indexed by
 * the int constants, and attaching or detaching each stored callback as a listener on that
 * component. NAMES and LISTENER_CLASS run parallel to those constants, giving each slot its
 * callback name and the listener interface it registers under. Wiring asks the Introspector for
 * the component class's event sets, picks the one whose listener type matches, and invokes its add
 * or remove method reflectively. Each setter detaches a slot's old callback before replacing it,
 * and getDynamicPropertyDescriptors exposes properties only for listener types the component
 * offers.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.editors.DynamicBeanInfo;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.RuntimeArea;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextListener;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

/*
 * LOEvents is a class for lightweight open controls that maintain support for callbacks.
 * The hierarchy works like so:
 * <p>    LOEventsEditor is the property editor used to wrap LOEvents into a bean-friendly form.
 * <p>
 * <p>	  LOChoice extends MWChoice. It is the pulldown with LOEvent objects wired into it.
 * <p>
 * <p>	  LOEvents brokers actual callbacks. MCallback instances are set in the array
 * <p>		maintained by LOEvents and are attached to the component as listeners.
 */
// *****************************************************************************************
public class LOEvents implements DynamicBeanInfo {
    private static final Class kBeanClass = LOEvents.class;

    /**
     * Slot indices into fCallbacks and positions in NAMES and LISTENER_CLASS; ALL_CALLBACKS is the
     * slot count, so the three tables must keep the same length, 14, and the same order.
     */
    static final int ACTION = 0;

    static final int MOUSE_PRESSED = 1;

    static final int MOUSE_RELEASED = 2;

    static final int MOUSE_CLICKED = 3;

    static final int MOUSE_ENTERED = 4;

    static final int MOUSE_EXITED = 5;

    static final int MOUSE_MOVED = 6;

    static final int MOUSE_DRAGGED = 7;

    static final int ITEM_STATE_CHANGED = 8;

    static final int ADJUSTMENT_VALUE_CHANGED = 9;

    static final int VALUE_CHANGED = 10;

    static final int TEXT_VALUE_CHANGED = 11;

    static final int FOCUS_GAINED = 12;

    static final int FOCUS_LOST = 13;

    static final int ALL_CALLBACKS = 14;

    /**
     * Callback names, one per slot; setCallbacks matches incoming strings against these exactly,
     * and the setters stamp them onto each MCallback. Each is also a property name resolved
     * against this class, so mousePressed needs getMousePressed and setMousePressed here.
     */
    static final String[] NAMES = { "actionPerformed", "mousePressed",
            "mouseReleased", "mouseClicked", "mouseEntered",
            "mouseExited", "mouseMoved", "mouseDragged",
            "itemStateChanged", "adjustmentValueChanged",
            "valueChanged", "textValueChanged", "focusGained", "focusLost"
    };

    /**
     * Several slots share a listener interface: slots 1 to 5 all map to MouseListener and 12 and
     * 13 to FocusListener, so those slots resolve to the same event set and each registers its own
     * MCallback object as a separate listener.
     */
    static final Class[] LISTENER_CLASS = { ActionListener.class,
            MouseListener.class, MouseListener.class, MouseListener.class,
            MouseListener.class, MouseListener.class,
            MouseMotionListener.class, MouseMotionListener.class,
            ItemListener.class, AdjustmentListener.class,
            ValueListener.class, TextListener.class, FocusListener.class,
            FocusListener.class
    };

    /**
     * Set once in the constructor and never replaced; every wiring call, name lookup and parent
     * walk goes through it, so it must be non-null.
     */
    private Component fComponent; // The component we are attached to

    /**
     * Null means no callback for that event. unwireCallback removes whatever object the slot
     * currently holds, so a slot must not be overwritten while its callback is still attached, or
     * that listener can no longer be found to remove.
     */
    private MCallback[] fCallbacks; // Callbacks indexed by event id

    public LOEvents(Component jc) {
        int id = 0;

        fComponent = jc;
        // Slots start empty and nothing is attached; the owning control or a later wireEvents call
        // does the attaching.
        fCallbacks = new MCallback[ALL_CALLBACKS];
        for (id = 0; id < fCallbacks.length; id++) {
            fCallbacks[id] = null;
        }
    }

    /**
     * Callbacks named here are created but not attached; LOCheckbox.setEvents and
     * LOChoice.setEvents call wireEvents on the object they receive.
     */
    public LOEvents(Component jc, String[] callbackNames) {
        this(jc);
        setCallbacks(callbackNames);
    }

    /**
     * Returns the name of the nearest enclosing RuntimeArea, or null while the component has no
     * such ancestor, for instance before it is added to one.
     */
    public String getFunctionName() {
        String funcName = null;
        RuntimeArea ra = getEnclosingRuntimeArea(fComponent);
        if (ra != null) {
            funcName = ra.getName();
        }
        return funcName;
    }

    LayoutEditor getLayoutEditor() {
        LayoutEditor av = null;
        RuntimeArea ra = getEnclosingRuntimeArea(fComponent);
        if (ra != null) {
            av = ra.getLayoutEditor();
        }
        return av;
    }

    /**
     * Move up the parent list looking for the enclosing runtime area.
     */
    private RuntimeArea getEnclosingRuntimeArea(Component c) {
        // The search starts at the parent, so a component that is itself a RuntimeArea is not
        // returned; a null component or a missing ancestor yields null.
        RuntimeArea ra = null;
        Container parent = (c != null) ? c.getParent() : null;
        while (parent != null && !(parent instanceof RuntimeArea)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ra = (RuntimeArea) parent;
        }
        return ra;
    }

    public String getComponentName() {
        return fComponent.getName();
    }

    /**
     * Bulk callback wiring.
     */
    public void setCallbacks(String[] cb) {
        // Existing callbacks are detached first, while the old slot objects are still known; the
        // new ones are only created, not attached, so wireEvents must follow. A null array leaves
        // every slot holding its old, now detached callback.
        unwireEvents();
        if (cb != null) {
            for (int id = 0; id < fCallbacks.length; id++) {
                fCallbacks[id] = null;
                for (int i = 0; i < cb.length; i++) {
                    // Names matching no NAMES entry are ignored, and a name listed twice creates a
                    // second MCallback that replaces the first. Example: {"mouseClicked",
                    // "focusLost"} fills slots 3 and 13 and empties the other twelve.
                    if (cb[i].equals(NAMES[id])) {
                        fCallbacks[id] = new MCallback(this, NAMES[id]);
                    }
                }
            }
        }
    }

    /**
     * Bulk callback description retrieval. Walk the list looking for active callbacks
     * and return their names.
     */
    public String[] getCallbacks() {
        // Only callbacks that exist and report isActive are listed, in slot order; the result is
        // an empty array, not null, when none qualify.
        Vector active = new Vector();
        for (int id = 0; id < fCallbacks.length; id++) {
            if (fCallbacks[id] != null && fCallbacks[id].isActive()) {
                active.addElement(fCallbacks[id].getName());
            }
        }
        String[] ret = new String[active.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (String) active.elementAt(i);
        }
        return ret;
    }

    /**
     * Granular callback property access begins here.
     */

    public void setActionPerformed(MCallback callback) {
        // Every setter follows this order: detach the slot's current callback, store the new one,
        // point it back at this LOEvents, rename it to the slot's NAMES entry, then attach it. The
        // callback must be non-null, since it is dereferenced right after being stored.
        unwireCallback(ACTION);
        fCallbacks[ACTION] = callback;
        fCallbacks[ACTION].setEvents(this);
        fCallbacks[ACTION].setName(NAMES[ACTION]);
        wireCallback(ACTION);
    }

    public MCallback getActionPerformed() {
        return fCallbacks[ACTION];
    }

    public void setMousePressed(MCallback callback) {
        unwireCallback(MOUSE_PRESSED);
        fCallbacks[MOUSE_PRESSED] = callback;
        fCallbacks[MOUSE_PRESSED].setEvents(this);
        fCallbacks[MOUSE_PRESSED].setName(NAMES[MOUSE_PRESSED]);
        wireCallback(MOUSE_PRESSED);
    }

    public MCallback getMousePressed() {
        return fCallbacks[MOUSE_PRESSED];
    }

    public void setMouseReleased(MCallback callback) {
        unwireCallback(MOUSE_RELEASED);
        fCallbacks[MOUSE_RELEASED] = callback;
        fCallbacks[MOUSE_RELEASED].setEvents(this);
        fCallbacks[MOUSE_RELEASED].setName(NAMES[MOUSE_RELEASED]);
        wireCallback(MOUSE_RELEASED);
    }

    public MCallback getMouseReleased() {
        return fCallbacks[MOUSE_RELEASED];
    }

    public void setMouseClicked(MCallback callback) {
        unwireCallback(MOUSE_CLICKED);
        fCallbacks[MOUSE_CLICKED] = callback;
        fCallbacks[MOUSE_CLICKED].setEvents(this);
        fCallbacks[MOUSE_CLICKED].setName(NAMES[MOUSE_CLICKED]);
        wireCallback(MOUSE_CLICKED);
    }

    public MCallback getMouseClicked() {
        return fCallbacks[MOUSE_CLICKED];
    }

    public void setMouseEntered(MCallback callback) {
        unwireCallback(MOUSE_ENTERED);
        fCallbacks[MOUSE_ENTERED] = callback;
        fCallbacks[MOUSE_ENTERED].setEvents(this);
        fCallbacks[MOUSE_ENTERED].setName(NAMES[MOUSE_ENTERED]);
        wireCallback(MOUSE_ENTERED);
    }

    public MCallback getMouseEntered() {
        return fCallbacks[MOUSE_ENTERED];
    }

    public void setMouseExited(MCallback callback) {
        unwireCallback(MOUSE_EXITED);
        fCallbacks[MOUSE_EXITED] = callback;
        fCallbacks[MOUSE_EXITED].setEvents(this);
        fCallbacks[MOUSE_EXITED].setName(NAMES[MOUSE_EXITED]);
        wireCallback(MOUSE_EXITED);
    }

    public MCallback getMouseExited() {
        return fCallbacks[MOUSE_EXITED];
    }

    public void setMouseMoved(MCallback callback) {
        unwireCallback(MOUSE_MOVED);
        fCallbacks[MOUSE_MOVED] = callback;
        fCallbacks[MOUSE_MOVED].setEvents(this);
        fCallbacks[MOUSE_MOVED].setName(NAMES[MOUSE_MOVED]);
        wireCallback(MOUSE_MOVED);
     }

    public MCallback getMouseMoved() {
        return fCallbacks[MOUSE_MOVED];
    }

    public void setMouseDragged(MCallback callback) {
        unwireCallback(MOUSE_DRAGGED);
        fCallbacks[MOUSE_DRAGGED] = callback;
        fCallbacks[MOUSE_DRAGGED].setEvents(this);
        fCallbacks[MOUSE_DRAGGED].setName(NAMES[MOUSE_DRAGGED]);
        wireCallback(MOUSE_DRAGGED);
     }

    public MCallback getMouseDragged() {
        return fCallbacks[MOUSE_DRAGGED];
    }

    public void setItemStateChanged(MCallback callback) {
        unwireCallback(ITEM_STATE_CHANGED);
        fCallbacks[ITEM_STATE_CHANGED] = callback;
        fCallbacks[ITEM_STATE_CHANGED].setEvents(this);
        fCallbacks[ITEM_STATE_CHANGED].setName(NAMES[ITEM_STATE_CHANGED]);
        wireCallback(ITEM_STATE_CHANGED);
    }

    public MCallback getItemStateChanged() {
        return fCallbacks[ITEM_STATE_CHANGED];
    }

    public void setAdjustmentValueChanged(MCallback callback) {
        unwireCallback(ADJUSTMENT_VALUE_CHANGED);
        fCallbacks[ADJUSTMENT_VALUE_CHANGED] = callback;
        fCallbacks[ADJUSTMENT_VALUE_CHANGED].setEvents(this);
        fCallbacks[ADJUSTMENT_VALUE_CHANGED]
                .setName(NAMES[ADJUSTMENT_VALUE_CHANGED]);
        wireCallback(ADJUSTMENT_VALUE_CHANGED);
    }

    public MCallback getAdjustmentValueChanged() {
        return fCallbacks[ADJUSTMENT_VALUE_CHANGED];
    }

    public void setValueChanged(MCallback callback) {
        unwireCallback(VALUE_CHANGED);
        fCallbacks[VALUE_CHANGED] = callback;
        fCallbacks[VALUE_CHANGED].setEvents(this);
        fCallbacks[VALUE_CHANGED].setName(NAMES[VALUE_CHANGED]);
        wireCallback(VALUE_CHANGED);
    }

    public MCallback getValueChanged() {
        return fCallbacks[VALUE_CHANGED];
    }

    public MCallback getTextValueChanged() {
        return fCallbacks[TEXT_VALUE_CHANGED];
    }

    public void setTextValueChanged(MCallback callback) {
        unwireCallback(TEXT_VALUE_CHANGED);
        fCallbacks[TEXT_VALUE_CHANGED] = callback;
        fCallbacks[TEXT_VALUE_CHANGED].setEvents(this);
        fCallbacks[TEXT_VALUE_CHANGED].setName(NAMES[TEXT_VALUE_CHANGED]);
        wireCallback(TEXT_VALUE_CHANGED);
    }

    public MCallback getFocusGained() {
        return fCallbacks[FOCUS_GAINED];
    }

    public void setFocusGained(MCallback callback) {
        unwireCallback(FOCUS_GAINED);
        fCallbacks[FOCUS_GAINED] = callback;
        fCallbacks[FOCUS_GAINED].setEvents(this);
        fCallbacks[FOCUS_GAINED].setName(NAMES[FOCUS_GAINED]);
        wireCallback(FOCUS_GAINED);
    }

    public MCallback getFocusLost() {
        return fCallbacks[FOCUS_LOST];
    }

    public void setFocusLost(MCallback callback) {
        unwireCallback(FOCUS_LOST);
        fCallbacks[FOCUS_LOST] = callback;
        fCallbacks[FOCUS_LOST].setEvents(this);
        fCallbacks[FOCUS_LOST].setName(NAMES[FOCUS_LOST]);
        wireCallback(FOCUS_LOST);
    }

    /**
     * Locate the appropriate EventSetDescriptor and attach a MCallback of the
     * same type.
     */
    public void wireEvents() {
        // Runs wireCallback for every slot; empty slots and slots whose listener type the
        // component lacks are passed over inside it.
        for (int i = 0; i < fCallbacks.length; i++) {
            wireCallback(i);
        }
    }

    /**
     * Must run before slots are replaced or before this object is dropped by its control, since
     * removal needs the same callback instances that were added.
     */
    public void unwireEvents() {
        for (int i = 0; i < fCallbacks.length; i++) {
            unwireCallback(i);
        }
    }

    private void wireCallback(int id) {
        EventSetDescriptor[] esds = null;
        BeanInfo bi = null;
        int esdIdx = -1;

        try {
            // The Introspector uses a companion BeanInfo class when one exists, so for LOChoice
            // and LOCheckbox the event sets come from their bean infos, which declare one
            // descriptor each, rather than from reflection.
            bi = Introspector.getBeanInfo(fComponent.getClass());
            if (bi != null)
                esds = bi.getEventSetDescriptors();
            if (esds != null) {
                for (int j = 0; j < esds.length; j++) {
                    // Only the first event set with this exact listener type is used; an id with
                    // no match leaves esdIdx at -1 and nothing is added.
                    if (esds[j].getListenerType() == LISTENER_CLASS[id]) {
                        esdIdx = j;
                        break;
                    }
                }

                if (esdIdx > -1 && fCallbacks[id] != null) {
                    Method m = esds[esdIdx].getAddListenerMethod();
                    Object oa[] = new Object[1];
                    oa[0] = fCallbacks[id];
                    // Equivalent to calling the add-listener method directly, e.g.
                    // addMouseListener(callback) for MOUSE_CLICKED, so the MCallback must
                    // implement LISTENER_CLASS[id].
                    m.invoke(fComponent, oa);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as an invocation error, is printed and swallowed, so a callback
            // that could not be attached leaves no other trace and the caller carries on.
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of wireCallback using the remove-listener method, passing the object currently in the
     * slot.
     */
    private void unwireCallback(int id) {
        EventSetDescriptor[] esds = null;
        BeanInfo bi = null;
        int esdIdx = -1;
        try {
            bi = Introspector.getBeanInfo(fComponent.getClass());
            if (bi != null)
                esds = bi.getEventSetDescriptors();
            if (esds != null) {
                for (int j = 0; j < esds.length; j++) {
                    if (esds[j].getListenerType() == LISTENER_CLASS[id]) {
                        esdIdx = j;
                        break;
                    }
                }

                if (esdIdx > -1 && fCallbacks[id] != null) {
                    Method m = esds[esdIdx].getRemoveListenerMethod();
                    Object oa[] = new Object[1];
                    oa[0] = fCallbacks[id];
                    m.invoke(fComponent, oa);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Make the DynamicBeanInfo introspectable by returning
    // a PropertyDescriptor for each callback whose listener
    // type the component supports.
    public PropertyDescriptor[] getDynamicPropertyDescriptors() {
        // For each slot in order, adds one property named NAMES[i] per event set whose listener
        // type matches, so all five mouse slots appear when the component offers a MouseListener
        // set. Returns null when introspection fails or yields no event sets, and an empty array
        // when nothing matches.
        EventSetDescriptor[] esds = null;
        BeanInfo bi = null;
        Vector result = null;
        PropertyDescriptor[] ret = null;
        try {

            bi = Introspector.getBeanInfo(fComponent.getClass());
            if (bi != null)
                esds = bi.getEventSetDescriptors();
            if (esds != null) {
                result = new Vector();
                for (int i = 0; i < LISTENER_CLASS.length; i++) {
                    for (int j = 0; j < esds.length; j++) {
                        if (esds[j].getListenerType() == LISTENER_CLASS[i]) {
                            result.addElement(property(NAMES[i]));
                        }
                    }
                }
            }

            if (result != null) {
                ret = new PropertyDescriptor[result.size()];
                for (int i = 0; i < ret.length; i++) {
                    ret[i] = (PropertyDescriptor) result.elementAt(i);
                }
            }
        } catch (IntrospectionException ix) {
            ret = null;
        }
        return ret;
    }

    private static PropertyDescriptor property(String name)
            throws IntrospectionException {
        // Standard PropertyDescriptor lookup on LOEvents itself: the name is capitalized and
        // paired with get and set methods, e.g. focusLost with getFocusLost and setFocusLost, and
        // IntrospectionException is thrown if either is missing.
        return new PropertyDescriptor(name, kBeanClass);
    }

} // End class LOEvents
