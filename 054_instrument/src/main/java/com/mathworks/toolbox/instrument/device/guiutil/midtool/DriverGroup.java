package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelEvent;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.event.DriverModelListener;

import java.util.Vector;

/**
 * A group of a driver: the device itself (the group named parent) or a kind of group object,
 * with its properties and functions, each kept in alphabetical order.
 */
public class DriverGroup {

    private String name;
    private DriverModel model;
    private Vector<Object> properties = new Vector<>();
    private Vector<DriverFunction> functions = new Vector<>();
    private Vector<DriverModelListener> listeners = new Vector<>();

    public DriverGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isParentGroup() {
        return name.equalsIgnoreCase("parent");
    }

    public void setDriverModel(DriverModel model) {
        this.model = model;
    }

    public Vector<Object> getProperties() {
        return properties;
    }

    public Vector<String> getPropertyNames() {
        Vector<String> names = new Vector<>();
        for (int i = 0; i < properties.size(); i++)
            names.add(((DriverProperty) properties.get(i)).getName());
        return names;
    }

    public Vector<DriverFunction> getFunctions() {
        return functions;
    }

    public Vector<String> getFunctionNames() {
        Vector<String> names = new Vector<>();
        for (int i = 0; i < functions.size(); i++)
            names.add(functions.get(i).getName());
        return names;
    }

    /**
     * Returns 1 when the group already holds a property of that name (in any case), else 0.
     */
    public int isValidPropertyName(String propertyName) {
        return indexOfName(getPropertyNames(), propertyName) >= 0 ? 1 : 0;
    }

    /**
     * Returns 1 when the group already holds a function of that name (in any case), else 0.
     */
    public int isValidFunctionName(String functionName) {
        return indexOfName(getFunctionNames(), functionName) >= 0 ? 1 : 0;
    }

    /**
     * Adds the property in alphabetical order, replacing one of the same name, and returns its index.
     */
    public int add(DriverProperty property) {
        int old = indexOfName(getPropertyNames(), property.getName());
        if (old >= 0)
            properties.remove(old);
        int index = insertionIndex(getPropertyNames(), property.getName());
        properties.insertElementAt(property, index);
        fire(5);
        return index;
    }

    public void remove(DriverProperty property) {
        if (properties.remove(property))
            fire(5);
    }

    /**
     * Adds the function in alphabetical order, replacing one of the same name, and returns its index.
     */
    public int add(DriverFunction function) {
        int old = indexOfName(getFunctionNames(), function.getName());
        if (old >= 0)
            functions.remove(old);
        int index = insertionIndex(getFunctionNames(), function.getName());
        functions.insertElementAt(function, index);
        if (model instanceof DriverModelListener)
            function.addDriverModelListener((DriverModelListener) model);
        fire(5);
        return index;
    }

    public void remove(DriverFunction function) {
        if (functions.remove(function))
            fire(5);
    }

    /**
     * Takes the other group's properties and functions; one whose name this group already holds
     * replaces it only when overwrite is true.
     */
    public void merge(DriverGroup other, boolean overwrite) {
        Vector<Object> props = other.getProperties();
        for (int i = 0; i < props.size(); i++) {
            DriverProperty p = (DriverProperty) props.get(i);
            if (overwrite || isValidPropertyName(p.getName()) == 0)
                add(p);
        }
        Vector<DriverFunction> funcs = other.getFunctions();
        for (int i = 0; i < funcs.size(); i++) {
            if (overwrite || isValidFunctionName(funcs.get(i).getName()) == 0)
                add(funcs.get(i));
        }
    }

    public void addDriverModelListener(DriverModelListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    private void fire(int type) {
        DriverModelEvent e = new DriverModelEvent(this, type, this, 0);
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).driverStateChanged(e);
    }

    private static int indexOfName(Vector<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    private static int insertionIndex(Vector<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (name.compareToIgnoreCase(names.get(i)) < 0)
                return i;
        }
        return names.size();
    }
}
