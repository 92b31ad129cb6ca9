/*
 * Builds JavaBeans introspection metadata and manages listener lists for beans. The property
 * helpers each create a PropertyDescriptor for a class and, where asked, attach an editor class or
 * a keyed attribute such as enum tags, a sort key, a tip or a no-inspect marker. The event helpers
 * describe the standard AWT listener sets by naming the listener interface, its callback methods
 * and the bean's add/remove methods. addListener and removeListener treat listener Vectors as
 * copy-on-write values, and fireEvent dispatches by reflection over a snapshot of such a Vector.
 */
package com.mathworks.beans;

import com.mathworks.beans.editors.EnumEditor;
import com.mathworks.beans.editors.StringArrayEditor;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextListener;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.ImageIcon;

public class BeanUtils {
    /**
     * Attribute name under which sortedProperty stores the caller's sort key on a descriptor.
     */
    public static final String SORT_KEY = "BeanUtils.SortKey";
    public static final String NO_INSPECT_KEY = "BeanUtils.NoInspectKey";
    /**
     * Shared non-null marker stored under NO_INSPECT_KEY; only its presence on a descriptor
     * carries meaning.
     */
    private static final Object PLACEHOLDER = new Object();

    /**
     * getResource resolves resourceName relative to c's package unless it starts with a slash.
     */
    public static Image loadIcon(Class c, String resourceName) {
        ImageIcon icon = new ImageIcon(c.getResource(resourceName));
        return icon.getImage();
    }

    /**
     * The two-argument PropertyDescriptor constructor derives accessor names from the property
     * name, e.g. "width" gives getWidth (or isWidth for boolean) and setWidth, and throws
     * IntrospectionException if they are absent on c.
     */
    public static PropertyDescriptor property(Class c, String property)
            throws IntrospectionException {
        return new PropertyDescriptor(property, c);
    }

    /**
     * Attaches EnumEditor and hands it the name/value pairs through the "EnumTags" descriptor
     * attribute.
     */
    public static PropertyDescriptor property(Class c, String property, EnumPair[] p)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(property, c);
        prop.setPropertyEditorClass(EnumEditor.class);
        prop.setValue("EnumTags", p);
        return prop;
    }

    /**
     * No editor class is set here; the tags are stored under CustomEnumEditor.VALUE_KEY, the same
     * key CustomEnumEditor returns from getDataKey and accepts in setData.
     */
    public static PropertyDescriptor property(Class c, String property, CustomEnumTags p)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(property, c);
        prop.setValue(CustomEnumEditor.VALUE_KEY, p);
        return prop;
    }

    /**
     * Accessor names are given explicitly instead of derived from the property name.
     */
    public static PropertyDescriptor property(Class c, String property, String getter, String setter)
            throws IntrospectionException {
        return new PropertyDescriptor(property, c, getter, setter);
    }

    /**
     * Same derivation as property(Class, String), with StringArrayEditor as the editor class.
     */
    public static PropertyDescriptor arrayProperty(Class c, String property)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(property, c);
        prop.setPropertyEditorClass(StringArrayEditor.class);
        return prop;
    }

    public static PropertyDescriptor arrayProperty(Class c, String property, String getter,
                                                   String setter) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(property, c, getter, setter);
        prop.setPropertyEditorClass(StringArrayEditor.class);
        return prop;
    }

    /**
     * The sort key is stored only as a descriptor attribute and is not checked here.
     */
    public static PropertyDescriptor sortedProperty(Class c, String property, String sortKey)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(property, c);
        prop.setValue(SORT_KEY, sortKey);
        return prop;
    }

    public static PropertyDescriptor propertyTip(Class c, String property, String tipText)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(property, c);
        prop.setShortDescription(tipText);
        return prop;
    }

    /**
     * Marks the descriptor with PLACEHOLDER under NO_INSPECT_KEY.
     */
    public static PropertyDescriptor noInspectProperty(Class c, String property)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(property, c);
        prop.setValue(NO_INSPECT_KEY, PLACEHOLDER);
        return prop;
    }

    /**
     * Each name in meth must be a method of the listener interface, and the add/remove names must
     * be methods of c, or the constructor throws IntrospectionException.
     */
    public static EventSetDescriptor mouseEvt(Class c) throws IntrospectionException {
        String[] meth = { "mousePressed", "mouseReleased", "mouseClicked", "mouseEntered",
                          "mouseExited" };
        return new EventSetDescriptor(c, "mouse", MouseListener.class, meth, "addMouseListener",
                                      "removeMouseListener");
    }

    public static EventSetDescriptor mouseMotionEvt(Class c) throws IntrospectionException {
        String[] meth = { "mouseMoved", "mouseDragged" };
        return new EventSetDescriptor(c, "mouseMotion", MouseMotionListener.class, meth,
                                      "addMouseMotionListener", "removeMouseMotionListener");
    }

    public static EventSetDescriptor keyEvt(Class c) throws IntrospectionException {
        String[] meth = { "keyPressed", "keyReleased", "keyTyped" };
        return new EventSetDescriptor(c, "key", KeyListener.class, meth, "addKeyListener",
                                      "removeKeyListener");
    }

    public static EventSetDescriptor focusEvt(Class c) throws IntrospectionException {
        String[] meth = { "focusGained", "focusLost" };
        return new EventSetDescriptor(c, "focus", FocusListener.class, meth, "addFocusListener",
                                      "removeFocusListener");
    }

    public static EventSetDescriptor componentEvt(Class c) throws IntrospectionException {
        String[] meth = { "componentResized", "componentMoved", "componentShown",
                          "componentHidden" };
        return new EventSetDescriptor(c, "component", ComponentListener.class, meth,
                                      "addComponentListener", "removeComponentListener");
    }

    public static EventSetDescriptor containerEvt(Class c) throws IntrospectionException {
        String[] meth = { "componentAdded", "componentRemoved" };
        return new EventSetDescriptor(c, "container", ContainerListener.class, meth,
                                      "addContainerListener", "removeContainerListener");
    }

    public static EventSetDescriptor actionEvt(Class c) throws IntrospectionException {
        String[] meth = { "actionPerformed" };
        return new EventSetDescriptor(c, "action", ActionListener.class, meth, "addActionListener",
                                      "removeActionListener");
    }

    public static EventSetDescriptor itemEvt(Class c) throws IntrospectionException {
        String[] meth = { "itemStateChanged" };
        return new EventSetDescriptor(c, "item", ItemListener.class, meth, "addItemListener",
                                      "removeItemListener");
    }

    public static EventSetDescriptor adjustmentEvt(Class c) throws IntrospectionException {
        String[] meth = { "adjustmentValueChanged" };
        return new EventSetDescriptor(c, "adjustment", AdjustmentListener.class, meth,
                                      "addAdjustmentListener", "removeAdjustmentListener");
    }

    /**
     * The listener interface is loaded by name at runtime, and a missing class is rethrown as
     * IntrospectionException so callers deal with a single exception type.
     */
    public static EventSetDescriptor valueEvt(Class c) throws IntrospectionException {
        String[] meth = { "valueChanged" };
        Class listener = null;
        try {
            listener = Class.forName("com.mathworks.mwt.table.ValueListener");
        } catch (ClassNotFoundException e) {
            throw new IntrospectionException("Class not found: com.mathworks.mwt.table.ValueListener");
        }
        return new EventSetDescriptor(c, "value", listener, meth, "addValueListener", "removeValueListener");
    }

    public static EventSetDescriptor textEvt(Class c) throws IntrospectionException {
        String[] meth = { "textValueChanged" };
        return new EventSetDescriptor(c, "text", TextListener.class, meth,
                                      "addTextListener", "removeTextListener");
    }

    /**
     * Never modifies v: a copy without candidate is returned when candidate is present, v itself
     * when it is absent, and null when v is null. Anyone still holding the old Vector sees it
     * unchanged.
     */
    public static Vector removeListener(Vector v, Object candidate) {
        Vector result = null;
        if (v != null) {
            if (v.contains(candidate)) {
                // Remove it from a copy
                result = (Vector) v.clone();
                result.removeElement(candidate);
            } else {
                // Not there, no point in making a copy, just return it
                result = v;
            }
        }
        return result;
    }

    /**
     * Always returns a new Vector, even if candidate is already listed, so v is never changed. A
     * null v starts a Vector of capacity 2. contains uses equals, so an equal listener is not
     * added twice.
     */
    public static Vector addListener(Vector v, Object candidate) {
        Vector result;

        if (v != null) {
            result = (Vector)v.clone();
        } else {
            result = new Vector(2);
        }

        if (!result.contains(candidate)) {
            result.addElement(candidate);
        }

        return result;
    }

    /**
     * Looks up the public listener method called name that takes one eventClass parameter, then
     * calls it on each listener. thisBean is passed as the sole argument, so it must be an
     * instance of eventClass or each invoke fails.
     */
    public static void fireEvent(Class eventClass, Object thisBean,
                                 Class listenerClass, Vector v, String name) {
        Method m;

        if (v == null) {
            // Nothing to do!
            return;
        }
        // get the method
        Object[] arg1 = {thisBean};
        Class[] arg2 = {eventClass};

        try {
            // On a missing method the stack trace is printed and no listener is notified.
            m = listenerClass.getMethod(name, arg2);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        // Fire on a copy of the listener list
        Vector w = (Vector) v.clone();
        int cnt = w.size();
        for (int i = 0; i < cnt; i++) {
            Object o = w.elementAt(i);
            try {
                m.invoke(o, arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
