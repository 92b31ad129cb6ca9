package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.ObjectRegistry;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The objects a property view shows and their properties. Each bean property that the objects'
 * common class can read gets an editor (the property's own, or the one registered for its type)
 * holding the first object's value; a property with a write method is editable. An edit in an
 * editor is written to every object; a value an object refuses is read back into the editor.
 * The properties are handed out once, in order, through hasMoreProperties and nextProperty.
 * A child target holds the values of one property of its parent's objects (or one element of
 * them, for an array), and reads them again from the parent when its values are pulled in.
 */
public class PropertyTarget {

    private Object[] fObjects;
    private final Component fView;
    private final ObjectRegistry fRegistry;
    private final boolean fForInspector;
    private final List<NamedEditor> fEditors = new ArrayList<NamedEditor>();
    private final Map<PropertyEditor, PropertyDescriptor> fDescriptors =
            new IdentityHashMap<PropertyEditor, PropertyDescriptor>();
    private int fNext;
    private AbstractTreeTableNode fNode;
    /** Set while values are put into the editors, so that their change is not written back. */
    private boolean fShowing;

    private final PropertyTarget fParent;
    private final String fParentProperty;
    private final int fParentIndex;

    public PropertyTarget(Object[] objects, Component view, ObjectRegistry registry,
                          boolean forInspector) {
        this(objects, view, registry, forInspector, null, null, -1);
    }

    private PropertyTarget(Object[] objects, Component view, ObjectRegistry registry,
                           boolean forInspector, PropertyTarget parent, String parentProperty,
                           int parentIndex) {
        fObjects = objects == null ? new Object[0] : objects;
        fView = view;
        fRegistry = registry;
        fForInspector = forInspector;
        fParent = parent;
        fParentProperty = parentProperty;
        fParentIndex = parentIndex;
        readProperties();
    }

    private void readProperties() {
        Class<?> type = commonClass(fObjects);
        if (type == null) {
            return;
        }
        BeanInfo info;
        try {
            info = Introspector.getBeanInfo(type, Object.class);
        } catch (IntrospectionException e) {
            return;
        }
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            if (pd.getReadMethod() == null || pd.isHidden() || pd.getPropertyType() == null) {
                continue;
            }
            PropertyEditor editor = pd.createPropertyEditor(fObjects[0]);
            if (editor == null) {
                editor = PropertyEditorManager.findEditor(pd.getPropertyType());
            }
            if (editor != null) {
                fDescriptors.put(editor, pd);
                MWPropertyEditorUtils.setEditObject(editor, fObjects);
                showValue(editor, read(pd, fObjects[0]));
                final PropertyEditor changed = editor;
                editor.addPropertyChangeListener(e -> {
                    if (!fShowing) {
                        setPropertyValue(changed, changed.getValue());
                    }
                });
            }
            fEditors.add(new NamedEditor(pd.getName(), editor, pd.getWriteMethod() != null));
        }
    }

    /** The most derived class of which every object is an instance; null without objects. */
    private static Class<?> commonClass(Object[] objects) {
        if (objects.length == 0 || objects[0] == null) {
            return null;
        }
        Class<?> type = objects[0].getClass();
        for (Object o : objects) {
            if (o == null) {
                return null;
            }
            while (!type.isInstance(o)) {
                type = type.getSuperclass();
            }
        }
        return type;
    }

    private static Object read(PropertyDescriptor pd, Object object) {
        try {
            return pd.getReadMethod().invoke(object);
        } catch (IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    private void showValue(PropertyEditor editor, Object value) {
        fShowing = true;
        try {
            editor.setValue(value);
        } finally {
            fShowing = false;
        }
    }

    public boolean hasMoreProperties() {
        return fNext < fEditors.size();
    }

    public NamedEditor nextProperty() {
        return fEditors.get(fNext++);
    }

    public Object[] getObjects() {
        return fObjects;
    }

    public Component getView() {
        return fView;
    }

    void setNode(AbstractTreeTableNode node) {
        fNode = node;
    }

    /**
     * Writes the value to the property that the editor holds, in every object, and shows it in
     * the editor and, on the engine thread, in the cells of the target's node. A value an object
     * refuses is not kept: the editor shows the first object's value again.
     */
    public void setPropertyValue(PropertyEditor editor, Object value) {
        PropertyDescriptor pd = fDescriptors.get(editor);
        if (pd == null || fObjects.length == 0) {
            return;
        }
        Method write = pd.getWriteMethod();
        if (write != null && fForInspector) {
            for (Object o : fObjects) {
                try {
                    write.invoke(o, value);
                } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
                    // refused: the editor shows the value the object kept
                }
            }
        }
        showValue(editor, read(pd, fObjects[0]));
        if (fNode != null) {
            // the node's cells show the values the objects now hold
            final AbstractTreeTableNode node = fNode;
            Matlab.whenMatlabReady(() -> {
                node.refreshChildren_MatlabThread();
                SwingUtilities.invokeLater(fView::repaint);
            });
        }
    }

    /** The number of elements of the named array property of the first object (0 if none). */
    public int getIndexCount(String name) {
        Object value = valueOf(name);
        return value != null && value.getClass().isArray() ? Array.getLength(value) : 0;
    }

    /** The values of the named property of the objects, as a target of their own. */
    public PropertyTarget getValues_MatlabThread(String name) {
        return childTarget(name, -1);
    }

    /** The index'th elements of the named array property of the objects, as a target. */
    public PropertyTarget getValues_MatlabThread(String name, int index) {
        return childTarget(name, index);
    }

    private PropertyTarget childTarget(String name, int index) {
        Object[] values = valuesOf(name, index);
        return values == null ? null
                : new PropertyTarget(values, fView, fRegistry, fForInspector, this, name, index);
    }

    private Object valueOf(String name) {
        for (PropertyDescriptor pd : fDescriptors.values()) {
            if (pd.getName().equals(name) && fObjects.length > 0) {
                return read(pd, fObjects[0]);
            }
        }
        return null;
    }

    /** The property's value (or its index'th element) in each object; null if one has none. */
    private Object[] valuesOf(String name, int index) {
        PropertyDescriptor found = null;
        for (PropertyDescriptor pd : fDescriptors.values()) {
            if (pd.getName().equals(name)) {
                found = pd;
            }
        }
        if (found == null || fObjects.length == 0) {
            return null;
        }
        Object[] values = new Object[fObjects.length];
        for (int i = 0; i < fObjects.length; i++) {
            Object value = read(found, fObjects[i]);
            if (index >= 0) {
                value = value != null && value.getClass().isArray() && index < Array.getLength(value)
                        ? Array.get(value, index) : null;
            }
            if (value == null) {
                return null;
            }
            values[i] = value;
        }
        return values;
    }

    /**
     * Reads the values again: a child target first takes its objects again from its parent, then
     * every editor shows its property's value.
     */
    public void pullInPropertyValuesFromMatlab_MatlabThread() {
        if (fParent != null) {
            Object[] values = fParent.valuesOf(fParentProperty, fParentIndex);
            fObjects = values == null ? new Object[0] : values;
        }
        if (fObjects.length == 0) {
            return;
        }
        // the editors are the event thread's: an edit there must not meet fShowing set here
        final Object first = fObjects[0];
        Runnable show = () -> {
            for (Map.Entry<PropertyEditor, PropertyDescriptor> e : fDescriptors.entrySet()) {
                if (e.getValue().getReadMethod().getDeclaringClass().isInstance(first)) {
                    showValue(e.getKey(), read(e.getValue(), first));
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
