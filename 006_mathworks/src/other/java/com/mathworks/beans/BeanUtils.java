/*
 * Static helpers for bean descriptor classes. The property methods build java.beans
 * PropertyDescriptor objects and tag them with an editor class, a short description or named
 * attribute values. The event methods build EventSetDescriptor objects that tie a listener
 * interface and its listed methods to add/remove methods on the bean class. The listener-list
 * helpers work copy-on-write: addListener and removeListener hand back a vector the caller must
 * store in place of the old one, they never change a vector passed in, and fireEvent dispatches by
 * reflection over a copy of the list.
 */
package com.mathworks.beans;

import com.mathworks.beans.editors.EnumEditor;
import com.mathworks.beans.editors.StringArrayEditor;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.table.ValueListener;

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
import java.util.Vector;

public class BeanUtils {
    /**
     * Attribute name under which sortedProperty stores its sort key; it equals the literal used
     * there, so readers can look the key up through this constant.
     */
    public static final String SORT_KEY = "BeanUtils.SortKey";
    /**
     * Attribute name that noInspectProperty sets; only the presence of the attribute carries
     * meaning, since its value is always PLACEHOLDER.
     */
    public static final String NO_INSPECT_KEY = "BeanUtils.NoInspectKey";
    /**
     * Shared marker object stored under NO_INSPECT_KEY; it carries no data of its own.
     */
    private static final Object PLACEHOLDER = new Object();

    /**
     * The image is resolved from pIconName alone by MWImageResource; the bean class plays no part
     * in the lookup.
     */
    public static java.awt.Image loadIcon(Class pBeanClass, String pIconName) {
        return new MWImageResource(pIconName).getImage();
    }

    /**
     * Uses the standard JavaBeans naming: for a name such as "label" it expects getLabel or
     * isLabel and setLabel on pBeanClass, and throws IntrospectionException when they are missing.
     */
    public static PropertyDescriptor property(Class pBeanClass, String pPropName) throws IntrospectionException {
        return new PropertyDescriptor(pPropName, pBeanClass);
    }

    /**
     * Marks the property as an enumeration: EnumEditor becomes its editor class, and the
     * name/value pairs are attached under the attribute "EnumTags", where anything holding the
     * descriptor can read them back.
     */
    public static PropertyDescriptor property(Class pBeanClass, String pPropName, EnumPair[] pTags)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(pPropName, pBeanClass);
        prop.setPropertyEditorClass(EnumEditor.class);
        prop.setValue("EnumTags", pTags);
        return prop;
    }

    /**
     * Unlike the EnumPair overload, no editor class is set here; the tags are stored under
     * "CustomEnumTags", the same key CustomEnumEditor reports from getDataKey.
     */
    public static PropertyDescriptor property(Class pBeanClass, String pPropName, CustomEnumTags pTags)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(pPropName, pBeanClass);
        prop.setValue("CustomEnumTags", pTags);
        return prop;
    }

    /**
     * Explicit accessor names let a property skip the getX/setX convention; passing null for one
     * name gives a read-only or write-only property.
     */
    public static PropertyDescriptor property(Class pBeanClass, String pPropName, String pGetterName,
            String pSetterName) throws IntrospectionException {
        return new PropertyDescriptor(pPropName, pBeanClass, pGetterName, pSetterName);
    }

    /**
     * Installs StringArrayEditor, while the accessors still follow the default naming convention.
     */
    public static PropertyDescriptor arrayProperty(Class pBeanClass, String pPropName) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(pPropName, pBeanClass);
        prop.setPropertyEditorClass(StringArrayEditor.class);
        return prop;
    }

    /**
     * Same as the overload above, but with explicit getter and setter names.
     */
    public static PropertyDescriptor arrayProperty(Class pBeanClass, String pPropName, String pGetterName,
            String pSetterName) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(pPropName, pBeanClass, pGetterName, pSetterName);
        prop.setPropertyEditorClass(StringArrayEditor.class);
        return prop;
    }

    /**
     * pSortKey is stored as a descriptor attribute under SORT_KEY; nothing here orders the
     * properties itself.
     */
    public static PropertyDescriptor sortedProperty(Class pBeanClass, String pPropName, String pSortKey)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(pPropName, pBeanClass);
        prop.setValue("BeanUtils.SortKey", pSortKey);
        return prop;
    }

    /**
     * The text becomes the descriptor's short description, replacing the default, which falls back
     * to the display name.
     */
    public static PropertyDescriptor propertyTip(Class pBeanClass, String pPropName, String pDescription)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(pPropName, pBeanClass);
        prop.setShortDescription(pDescription);
        return prop;
    }

    public static PropertyDescriptor noInspectProperty(Class pBeanClass, String pPropName)
            throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(pPropName, pBeanClass);
        prop.setValue("BeanUtils.NoInspectKey", PLACEHOLDER);
        return prop;
    }

    /**
     * Each event builder passes an explicit list of listener method names. Every name must be a
     * method of the listener interface, and the add/remove names must exist on pBeanClass, or the
     * EventSetDescriptor constructor throws IntrospectionException. The string "mouse" becomes the
     * event set name.
     */
    public static EventSetDescriptor mouseEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "mousePressed", "mouseReleased", "mouseClicked",
                "mouseEntered", "mouseExited" };

        return new EventSetDescriptor(pBeanClass, "mouse", MouseListener.class, ORIENT_LISTENER_TEMPLATE,
                "addMouseListener", "removeMouseListener");
    }

    public static EventSetDescriptor mouseMotionEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "mouseMoved", "mouseDragged" };

        return new EventSetDescriptor(pBeanClass, "mouseMotion", MouseMotionListener.class,
                ORIENT_LISTENER_TEMPLATE, "addMouseMotionListener", "removeMouseMotionListener");
    }

    public static EventSetDescriptor keyEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "keyPressed", "keyReleased", "keyTyped" };

        return new EventSetDescriptor(pBeanClass, "key", KeyListener.class, ORIENT_LISTENER_TEMPLATE,
                "addKeyListener", "removeKeyListener");
    }

    public static EventSetDescriptor focusEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "focusGained", "focusLost" };

        return new EventSetDescriptor(pBeanClass, "focus", FocusListener.class, ORIENT_LISTENER_TEMPLATE,
                "addFocusListener", "removeFocusListener");
    }

    public static EventSetDescriptor componentEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "componentResized", "componentMoved", "componentShown",
                "componentHidden" };

        return new EventSetDescriptor(pBeanClass, "component", ComponentListener.class, ORIENT_LISTENER_TEMPLATE,
                "addComponentListener", "removeComponentListener");
    }

    public static EventSetDescriptor containerEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "componentAdded", "componentRemoved" };

        return new EventSetDescriptor(pBeanClass, "container", ContainerListener.class, ORIENT_LISTENER_TEMPLATE,
                "addContainerListener", "removeContainerListener");
    }

    public static EventSetDescriptor actionEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "actionPerformed" };

        return new EventSetDescriptor(pBeanClass, "action", ActionListener.class, ORIENT_LISTENER_TEMPLATE,
                "addActionListener", "removeActionListener");
    }

    public static EventSetDescriptor itemEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "itemStateChanged" };

        return new EventSetDescriptor(pBeanClass, "item", ItemListener.class, ORIENT_LISTENER_TEMPLATE,
                "addItemListener", "removeItemListener");
    }

    public static EventSetDescriptor adjustmentEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "adjustmentValueChanged" };

        return new EventSetDescriptor(pBeanClass, "adjustment", AdjustmentListener.class, ORIENT_LISTENER_TEMPLATE,
                "addAdjustmentListener", "removeAdjustmentListener");
    }

    /**
     * ValueListener comes from the table package rather than java.awt.event, so pBeanClass needs
     * addValueListener and removeValueListener taking that type.
     */
    public static EventSetDescriptor valueEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "valueChanged" };

        return new EventSetDescriptor(pBeanClass, "value", ValueListener.class, ORIENT_LISTENER_TEMPLATE,
                "addValueListener", "removeValueListener");
    }

    public static EventSetDescriptor textEvt(Class pBeanClass) throws IntrospectionException {
        String[] ORIENT_LISTENER_TEMPLATE = { "textValueChanged" };

        return new EventSetDescriptor(pBeanClass, "text", TextListener.class, ORIENT_LISTENER_TEMPLATE,
                "addTextListener", "removeTextListener");
    }

    /**
     * Returns null for a null list, and the same vector when pListener is absent; otherwise it
     * returns a copy without it, leaving the caller's vector untouched. Example: removing b from
     * [a, b] yields a new [a] while the original still holds [a, b]. An empty result comes back as
     * an empty vector, not null.
     */
    public static Vector removeListener(Vector pListeners, Object pListener) {
        Vector listeners = null;

        if (pListeners != null) {
            if (pListeners.contains(pListener)) {
                listeners = (Vector) pListeners.clone();
                listeners.removeElement(pListener);
            } else {
                listeners = pListeners;
            }
        }

        return listeners;
    }

    /**
     * Always returns a new vector: a clone of pListeners, or a fresh one of capacity 2 when it is
     * null. A listener already present is not added twice, so adding a to [a, b] gives a copy
     * equal to [a, b].
     */
    public static Vector addListener(Vector pListeners, Object pListener) {
        Object listeners = null;

        if (pListeners != null) {
            listeners = pListeners.clone();
        } else {
            listeners = new Vector(2);
        }

        if (!((Vector) listeners).contains(pListener)) {
            ((Vector) listeners).addElement(pListener);
        }

        return (Vector) listeners;
    }

    /**
     * Looks up pMethodName on pListenerClass with exactly one parameter of type pEventClass.
     * getMethod finds only public methods with that exact parameter type, so a mismatched
     * pEventClass prints the stack trace and notifies nobody.
     */
    public static void fireEvent(Class pEventClass, Object pEvent, Class pListenerClass,
            Vector pListeners, String pMethodName) {
        if (pListeners != null) {
            Object[] methodArgs = new Object[1];
            methodArgs[0] = pEvent;

            Class[] argsType = new Class[1];
            argsType[0] = pEventClass;

            Object fireMethod = null;
            try {
                fireMethod = pListenerClass.getMethod(pMethodName, argsType);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return;
            }

            // Dispatch runs over a copy, so listeners added or removed during the loop do not
            // change this pass.
            Vector targets = (Vector) pListeners.clone();
            int targetCount = targets.size();

            for (int n = 0; n < targetCount; n++) {
                Object target = targets.elementAt(n);
                // A listener that throws, or that is not an instance of pListenerClass, has its
                // exception printed, and the loop goes on to the next one.
                try {
                    ((java.lang.reflect.Method) fireMethod).invoke(target, methodArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
