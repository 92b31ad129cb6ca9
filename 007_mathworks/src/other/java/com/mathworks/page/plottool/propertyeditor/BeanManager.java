/*
 * Wraps JavaBeans introspection for the property editor: it lists an object's properties, looks
 * them up by name, reads and writes their values and finds public methods. sortAndFilterProps
 * filters and orders each property list. It also calls special inspector_ getters on the object to
 * hide, lock or order properties. Results are cached per class in sPropMaps as a
 * name-to-descriptor map. Read and write failures go to ErrorHandler, except that errors from an
 * invalid UDDObject just yield null.
 */
package com.mathworks.page.plottool.propertyeditor;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.util.CategoricalVariable;
import com.mathworks.util.DebugUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p/>
 * Abstracts some common reflective operations: looking up, getting and
 * setting bean properties, and finding methods on objects.
 * <p/>
 *
 */
public class BeanManager {
    /**
     * Keyed by the object's exact runtime class, so all instances of a class share the descriptors
     * mapped for the first one.
     */
    private static final Map sPropMaps = new HashMap();

    private BeanManager() {
    }

    /**
     * Returns null when the object's class has no property of that name; the first call for a
     * class builds its map.
     */
    public static PropertyDescriptor getProperty(Object object, String property) {
        assert object != null;
        HashMap propertiesHM = getPropertiesHashMap(object);
        PropertyDescriptor prop = null;
        if (propertiesHM != null) {
            prop = (PropertyDescriptor) propertiesHM.get(property);
        }
        return prop;
    }

    public static PropertyDescriptor[] getProperties(Object object) {
        if (object == null) {
            return null;
        }

        BeanInfo info = null;
        // Introspection and the special getters run on every call, but the cache keeps the map
        // built on the first call for the class.
        try {
            info = Introspector.getBeanInfo(object.getClass());
        }
        catch (IntrospectionException ex)
        {
            assert DebugUtils.outputException(ex);
            return null;
        }

        PropertyDescriptor properties[] = sortAndFilterProps(object, info.getPropertyDescriptors());
        setPropertiesHashMap(object, properties);
        return properties;
    }

    //Creates a properties HashMap for an object and puts it in PropMaps, with
    //a class as the hash key and the HashMap as the value.
    private static void setPropertiesHashMap(Object object, PropertyDescriptor properties[]) {
        // An existing map is never replaced, so later lists for the same class leave it unchanged.
        Class objectClass = object.getClass();
        HashMap propMap = (HashMap) sPropMaps.get(objectClass);
        if (propMap == null) {
            propMap = new HashMap(properties.length);
            for (int i = 0; i < properties.length; i++) {
                PropertyDescriptor prop = properties[i];
                propMap.put(prop.getName(), prop);
            }
            sPropMaps.put(objectClass, propMap);
        }
    }

    private static PropertyDescriptor[] sortAndFilterProps(Object object,
            PropertyDescriptor properties[]) {
        boolean sortOrderSpecified = false;

        //The sort order, hidden properties, no-edit properties, and dynamic
        //update properties are fetched by running the get methods for these
        //props.

        PropertyDescriptor sortOrderProp = null;
        PropertyDescriptor hiddenProp = null;
        PropertyDescriptor noEditProp = null;
        PropertyDescriptor dynamicUpdateProp = null;

        int sortOrderIndex = 0;

        // Sized for every descriptor; slots past numProps stay null and are trimmed before return.
        PropertyDescriptor filteredProps[] = new PropertyDescriptor[properties.length];
        int filteredPropsIndex = 0;

        //scan for inspector properties
        int i, j;
        for (i = 0; i < properties.length; i++) {
            String name = properties[i].getName();
            if (name.startsWith("inspector_")) { //could be an inspector property
                if (name.equals("inspector_sort_order")) {
                    sortOrderProp = properties[i];
                    continue;
                } else if (name.equals("inspector_hide_props")) {
                    hiddenProp = properties[i];
                    continue;
                } else if (name.equals("inspector_no_edit_props")) {
                    noEditProp = properties[i];
                    continue;
                } else if (name.equals("inspector_dynamic_update")) {
                    dynamicUpdateProp = properties[i];
                    continue;
                }
            }
            //is not an inspector property
            filteredProps[filteredPropsIndex] = properties[i];
            filteredPropsIndex++;
        }

        int numProps = filteredPropsIndex;
        properties = filteredProps;
        // Without any of the four special properties, the filtered list goes straight to the
        // alphabetical sort below.
        if (sortOrderProp != null || hiddenProp != null ||
                noEditProp != null || dynamicUpdateProp != null) {
            //have to pick up special properties
            HashMap propMap = new HashMap(numProps);

            for (j = 0; j < numProps; j++) {
                propMap.put(properties[j].getName(), properties[j]);
            }

            //Invoke the dynamicUpdate getter if it exists
            if (dynamicUpdateProp != null) {
                try {
                    // The getter is called only for its effect on the object before the other
                    // lists are read; its result is discarded.
                    Method method = dynamicUpdateProp.getReadMethod();
                    method.invoke(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Pick up and use the hidden property if it exists
            if (hiddenProp != null) {
                try {
                    // Marks each listed name hidden on the descriptor that is also cached for the
                    // class. A name that is not a property is skipped.
                    Method method = hiddenProp.getReadMethod();
                    String[] hiddenProps = (String[]) method.invoke(object);
                    for (j = 0; j < hiddenProps.length; j++) {
                        PropertyDescriptor hidden = (PropertyDescriptor) propMap.get(hiddenProps[j]);
                        if (hidden != null) {
                            hidden.setHidden(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //Pick up and use the no-edit property if it exists
            if (noEditProp != null) {
                try {
                    // Each listed property is replaced by a new descriptor built from its name and
                    // read method, with no write method, so setPropertyValue treats it as
                    // read-only. Because the new descriptor is unhidden, a name listed as both
                    // hidden and no-edit ends up shown but read-only.
                    Method method = noEditProp.getReadMethod();
                    String[] noEditProps = (String[]) method.invoke(object);
                    for (j = 0; j < noEditProps.length; j++) {
                        PropertyDescriptor prop = (PropertyDescriptor) propMap.remove(noEditProps[j]);
                        if (prop == null) {
                            continue;
                        }
                        prop = new PropertyDescriptor(prop.getName(),
                                prop.getReadMethod(), null);
                        prop.setHidden(false);
                        propMap.put(noEditProps[j], prop);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Listed names come first in the given order. Every property not yet taken follows in
            // HashMap iteration order, which is unspecified.
            properties = new PropertyDescriptor[numProps];
            //reorder the properties:
            if (sortOrderProp != null) {
                try {
                    Method method = sortOrderProp.getReadMethod();
                    String[] order = (String[]) method.invoke(object);
                    sortOrderSpecified = true;
                    sortOrderIndex = 0;
                    for (i = 0; i < order.length; i++) {
                        PropertyDescriptor sorted = (PropertyDescriptor) propMap.remove(order[i]);
                        // A repeated or unknown name is skipped.
                        if (sorted != null) {
                            properties[sortOrderIndex++] = sorted;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Iterator iter = propMap.values().iterator();
            while (iter.hasNext()) {
                properties[sortOrderIndex++] = (PropertyDescriptor) iter.next();
            }
        }

        // Alphabetical order applies when there is no sort-order property or when its getter
        // failed before returning a list. The copy trims the array to numProps so trailing nulls
        // never reach the sort.
        if (!sortOrderSpecified) {
            PropertyDescriptor sortedProps[] = new PropertyDescriptor[numProps];
            System.arraycopy(properties, 0, sortedProps, 0, numProps);
            properties = sortedProps;
            try {
                sortProperties(properties);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return properties;
    }

    public static HashMap getPropertiesHashMap(Object object) {
        if (object != null) {
            Class objectClass = object.getClass();
            // On a cache miss, getProperties stores a map and returns the list. A second map is
            // then built from that list and stored in its place.
            HashMap propMap = (HashMap) sPropMaps.get(objectClass);
            if (propMap == null) {
                PropertyDescriptor properties[] = getProperties(object);
                propMap = new HashMap(properties.length);
                for (int i = 0; i < properties.length; i++) {
                    PropertyDescriptor prop = properties[i];
                    propMap.put(prop.getName(), prop);
                }
                sPropMaps.put(objectClass, propMap);
            }
            return propMap;
        } else {
            return null;
        }
    }

    private static String sortKey(PropertyDescriptor prop) {
        // Uses an explicit BeanUtils.SortKey attribute when present, otherwise the lower-cased
        // display name. So Color, keyed as color, sorts before XLim, keyed as xlim.
        String key = (String) prop.getValue("BeanUtils.SortKey");
        if (key == null) {
            key = prop.getDisplayName().toLowerCase();
        }
        return key;
    }

    private static int compare(PropertyDescriptor prop1,
            PropertyDescriptor prop2) {
        String key1 = sortKey(prop1);
        String key2 = sortKey(prop2);
        return key1.compareTo(key2);
    }

    /**
     * Selection sort in place: each pass swaps the smallest remaining key into position i, so
     * equal keys need not keep their order.
     */
    private static void sortProperties(PropertyDescriptor props[]) {
        for (int i = 0; i < props.length; i++) {
            int smallestIndex = i;
            for (int j = i + 1; j < props.length; j++) {
                if (compare(props[j], props[smallestIndex]) < 0) {
                    smallestIndex = j;
                }
            }
            PropertyDescriptor tmp = props[smallestIndex];
            props[smallestIndex] = props[i];
            props[i] = tmp;
        }
    }

    /**
     * Every element must have exactly the same runtime class, so a subclass counts as different;
     * an empty array gives true.
     */
    public static boolean isSameClass(Object objects[]) {
        int numObjects = 0;
        Class objectClass = null;
        for (int i = 0; i < objects.length; i++) {
            Object object = objects[i];
            if (objectClass == null) {
                objectClass = object.getClass();
            } else if (!objectClass.equals(object.getClass())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds only public methods, inherited ones included, through Class.getMethod; a null object
     * or a missing method gives null.
     */
    public static Method getMethod(Object object, String methodName, Class[] params) {
        Method result = null;

        Exception e = null;

        try {
            if (object != null) {
                result = object.getClass().getMethod(methodName, params);
            }
        } catch (NoSuchMethodException nsme) {
            //nothing to do, return null
        }

        return result;
    }

    /**
     * Returns whatever the write method returns, which is null for a void setter. Also returns
     * null when any argument is null or the property has no write method.
     */
    public static Object setPropertyValue(Object object, PropertyDescriptor prop, Object value) {
        if (object == null || prop == null || value == null) {
            return null;
        }

        Object result = null;
        Object args[] = new Object[]{value};
        Method writeMethod = prop.getWriteMethod();

        if (writeMethod == null) {
            return null; // read-only property.
        }

        // An Integer for a CategoricalVariable property sets the value on the current variable
        // object and writes that same object back. If the current value cannot be read, nothing is
        // written.
        if ((CategoricalVariable.class == prop.getPropertyType())
                && (value instanceof Integer)) {

            // For a CategoricalVariable property, we want to set its value
            // directly, not set the complete property.
            Object oldValue = getPropertyValue(object, prop);
            if (oldValue == null) {
                return null;
            }
            assert (oldValue instanceof CategoricalVariable) :
            (oldValue != null ? oldValue.getClass().getName() : "null");

            CategoricalVariable cv = (CategoricalVariable) oldValue;
            cv.setValue(value);
            args[0] = cv;  // passing the same cat variable, with the new value.
        }

        try {
            result = writeMethod.invoke(object, args);
        }
        catch (ClassCastException e)
        {
            // These handlers print anything only when assertions are enabled, since the call sits
            // inside assert; otherwise the failure is silent and null is returned.
            assert DebugUtils.outputException(e);
        }
        catch (IllegalArgumentException e)
        {
            assert DebugUtils.outputException(e);
        }
        catch (InvocationTargetException ite) {
            Throwable target = ite.getCause();
            // A RuntimeException from the setter of a UDDObject that is no longer valid is dropped
            // without a report.
            if (target instanceof RuntimeException) {
                /* Error occurred when trying to set the new value.
                 * If the object has been deleted, ignore this error.
                 */
                if (object instanceof UDDObject && ((UDDObject) object).isValid() == false) {
                    return null;
                }
                /* Report the RuntimeException itself instead of the
                 * wrapping invocation target exception */
                ErrorHandler.showJavaException("Method.invoke, setting \"" + prop.getName() + "\" to \"" + value + "\"", (Exception) target);
            } else {
                ErrorHandler.showJavaException("Method.invoke, setting \"" + prop.getName() + "\" to \"" + value + "\"", ite);
            }
        }
        catch (IllegalAccessException ile) {
            ErrorHandler.showJavaException("Method.invoke, setting \"" + prop.getName() + "\" to \"" + value + "\"", ile);
        }

        return result;
    }

    public static Object getPropertyValue(Object object, PropertyDescriptor prop) {
        // Returns null for null arguments, a write-only property, an argument or cast failure, and
        // any failure passed to ErrorHandler.
        if (object == null || prop == null) {
            return null;
        }
        Object result = null;
        Object args[] = new Object[]{};
        Method readMethod = prop.getReadMethod();
        if (readMethod == null) {
            return null; // write-only property.

        }
        try {
            result = readMethod.invoke(object, args);
        }
        catch (ClassCastException e) {
        }
        catch (IllegalArgumentException e) {
        }
        catch (InvocationTargetException ite) {
            // Handled as in setPropertyValue: errors from an invalid UDDObject are not reported.
            Throwable target = ite.getCause();
            if (target instanceof RuntimeException) {
                if (object instanceof UDDObject && ((UDDObject) object).isValid() == false) {
                    return null;
                }
                /* Report the RuntimeException itself instead of the
                 * wrapping invocation target exception */
                ErrorHandler.showJavaException("Method.invoke, getting \"" + prop.getName() + "\"", (Exception) target);
            } else {
                ErrorHandler.showJavaException("Method.invoke, getting \"" + prop.getName() + "\"", ite);
            }
        }
        catch (IllegalAccessException ile) {
            ErrorHandler.showJavaException("Method.invoke, setting \"" + prop.getName() + "\"", ile);
        }

        return result;
    }
}
