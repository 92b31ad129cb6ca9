/*
 * Introspects an object's class into JavaBeans property descriptors, filters and orders them,
 * caches a name-to-descriptor map per class, and reads or writes property values through the
 * descriptors' accessors. getProperties runs introspection and then sortAndFilterProps. Properties
 * named with the "inspector_" prefix are treated as control properties whose getters are called on
 * the bean to hide, lock, reorder or refresh the others. getPropertiesHashMap and getProperty read
 * a static cache keyed by Class and fill it on first use. Because of that key, the first bean seen
 * sets the cached result for every later instance of its class. getPropertyValue and
 * setPropertyValue route invocation failures to ErrorHandler.
 */
package com.mathworks.page.plottool.propertyeditor;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.page.plottool.ErrorHandler;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BeanManager
{
    /**
     * Maps each Class to a HashMap from property name to descriptor; an entry is added once per
     * class and is never replaced or removed.
     */
    private static final Map sPropMaps = new java.util.HashMap();

    /**
     * All members are static, so the class is never instantiated.
     */
    private BeanManager()
    {
    }

    /**
     * Return bean property associated with {@code key}.
     */
    public static PropertyDescriptor getProperty(Object bean, final String key)
    {
        assert (bean != null);

        // On the first call for this bean's class, this builds and caches the map through
        // getProperties. An unknown key gives null, as does a null bean when assertions are
        // disabled.
        HashMap uddMap = getPropertiesHashMap(bean);
        PropertyDescriptor bp = null;
        if (uddMap != null)
        { bp = (PropertyDescriptor)uddMap.get(key); }
        return bp;
    }

    /**
     *Identify supported class properties
     */
    public static PropertyDescriptor[] getProperties(final Object bean)
    {
        // An IntrospectionException is swallowed here, which leaves beanInfo and props null.
        BeanInfo beanInfo = null;
        PropertyDescriptor[] props = null;
        try
        {
            //--Introspect on decorated udd object
            if (bean != null)
            { beanInfo = Introspector.getBeanInfo(bean.getClass()); }
        }
        catch (IntrospectionException e) {}
        // Introspection covers inherited getters and setters up the class hierarchy, so the
        // returned descriptors include properties from superclasses.
        if (beanInfo != null)
        { props = beanInfo.getPropertyDescriptors(); }

        //--Remove artificial properties and determine displayed order
        props = sortAndFilterProps(bean, props);
        // This call re-introspects the class each time, but setPropertiesHashMap keeps an existing
        // cached map. A later call therefore returns new descriptors while getProperty still
        // serves the first ones.
        setPropertiesHashMap(bean, props);
        return props;
    }

    /**
     * Store a HashMap of properties for each class encountered.
     */
    private static void setPropertiesHashMap(final Object bean, final PropertyDescriptor[] propsArray)
    {
        // The cache is written only when the class has no entry yet. A duplicate name in
        // propsArray keeps the last descriptor with that name.
        Class clazz = bean.getClass();
        HashMap<String,PropertyDescriptor> map = (HashMap<String, PropertyDescriptor>)sPropMaps.get(clazz);
        if (map == null)
        {
            int N = propsArray.length;
            map = new HashMap<String, PropertyDescriptor>(N);
            for (int ii = 0; ii < N; ii++)
            {
                map.put(propsArray[ii].getName(), propsArray[ii]);
            }
            sPropMaps.put(clazz, map);
        }
    }

    /**
     * Omit properties that begin with a predetermined prefix.  The prefix
     * identifies user-visible, but artificial properties.  Honor shared
     * property ordering.
     *
     * For instance, an artificial inspector property can be used to achieve
     * visibility control over other artificial object properties.
     */
    private static PropertyDescriptor[] sortAndFilterProps(final Object bean,
                                                           PropertyDescriptor[] props)
    {
        //--Specify prefix and locate each object defined property
        final String kPrefix = "inspector_";
        // Each of these four tags names a getter on the bean. The code expects the getters for the
        // hide, no-edit and sort tags to return String arrays, and calls the dynamic-update getter
        // only for its side effect.
        final String kSortTag = kPrefix + "sort_order";
        PropertyDescriptor sortProp = null;
        final String kHidePropsTag = kPrefix + "hide_props";
        PropertyDescriptor hidePropsProp = null;
        final String kNoEditPropsTag = kPrefix + "no_edit_props";
        PropertyDescriptor noEditPropsProp = null;
        final String kDynamicUpdateTag = kPrefix + "dynamic_update";
        PropertyDescriptor dynamicUpdateProp = null;

        //--Build filtered array of properties
        String propName;
        int pos = 0;
        boolean isSort = false;
        final int N = props.length;
        // This array is sized for every input property, so slots from numNormal up to N-1 stay
        // null. The unsorted branch below trims them off by copying.
        final PropertyDescriptor[] tmpProps = new PropertyDescriptor[N];
        for (int cnt = 0; cnt < N; cnt++)
        {
            propName = props[cnt].getName();
            // A prefixed name that matches none of the four tags is kept as an ordinary displayed
            // property.
            if (propName.startsWith(kPrefix))
            {
                if (propName.equals(kSortTag))
                {
                    sortProp  = props[cnt];
                    continue;
                }
                else if (propName.equals(kHidePropsTag))
                {
                    hidePropsProp = props[cnt];
                    continue;
                }
                else if (propName.equals(kNoEditPropsTag))
                {
                    noEditPropsProp = props[cnt];
                    continue;
                }
                else if (propName.equals(kDynamicUpdateTag))
                {
                    dynamicUpdateProp = props[cnt];
                    continue;
                }
            }
            tmpProps[pos] = props[cnt];
            pos++;
        }
        final int numNormal = pos;
        props = tmpProps;

        //--If the inspector defined properties exist override
        if (sortProp != null || hidePropsProp != null || noEditPropsProp != null
                || dynamicUpdateProp != null)
        {
            //--Associate properties with their names
            HashMap nameMap = new HashMap(numNormal);
            // nameMap is a HashMap, so iterating its values gives no defined order. Properties
            // left out of the sort list therefore come out in an arbitrary order.
            for (int cnt = 0; cnt < numNormal; cnt++)
            { nameMap.put(props[cnt].getName(), props[cnt]); }

            //--Trigger dynamic updates
            if (dynamicUpdateProp != null)
            {
                try
                {
                    // The getter runs first, before hiding or locking, so any state it changes on
                    // the bean is in place for those steps. Its result is discarded, and a failure
                    // is printed without stopping the remaining steps.
                    Object fire = dynamicUpdateProp.getReadMethod().invoke(bean, new Object[] {});
                }
                catch (Exception e)
                { e.printStackTrace(); }
            }

            //--Set hidden properties
            if (hidePropsProp != null)
            {
                try
                {
                    String[] hideProps;
                    hideProps = (String[])hidePropsProp.getReadMethod().invoke(bean, new Object[] {});
                    // A name that is not a normal property makes get() return null, and that
                    // name is skipped.
                    for (int cnt = 0; cnt < hideProps.length; cnt++)
                    {
                        PropertyDescriptor hide = (PropertyDescriptor)nameMap.get(hideProps[cnt]);
                        if (hide != null)
                        { hide.setHidden(true); }
                    }
                }
                catch (Exception e)
                { e.printStackTrace(); }
            }

            //--Set properties to read only
            if (noEditPropsProp != null)
            {
                try
                {
                    String[] noEditProps;
                    noEditProps = (String[])noEditPropsProp.getReadMethod().invoke(bean, new Object[] {});
                    for (int cnt = 0; cnt < noEditProps.length; cnt++)
                    {
                        // The read-only step replaces the descriptor with a new one that has the
                        // same name and getter and a null setter, so setPropertyValue returns null
                        // for it without invoking anything. An exception ends the loop and leaves
                        // the later names unchanged.
                        PropertyDescriptor remove = (PropertyDescriptor)nameMap.remove(noEditProps[cnt]);
                        if (remove == null)
                        { continue; }
                        PropertyDescriptor replace;
                        replace = new PropertyDescriptor(remove.getName(), remove.getReadMethod(), null);
                        // The no-edit step runs after hiding and the new descriptor is visible.
                        // For example, a name listed in both the hide and the no-edit arrays ends
                        // up shown as read-only.
                        replace.setHidden(false);
                        nameMap.put(noEditProps[cnt], replace);
                    }
                }
                catch (Exception e)
                { e.printStackTrace(); }
            }

            //--Build up a new property array in the order requested
            props = new PropertyDescriptor[numNormal];
            pos = 0;
            if (sortProp != null)
            {
                try
                {
                    // For example, with normal properties a, b and c and sort names {"c", "x",
                    // "c"}, c is placed first, "x" and the second "c" find nothing, and then a and
                    // b follow in map order.
                    String[] sortedNames = (String[])sortProp.getReadMethod().invoke(bean, new Object[] {});
                    // Set before the loop, so a failure partway through still skips the
                    // alphabetical sort. Each name is removed from nameMap. A repeated or unknown
                    // name therefore finds nothing and is skipped.
                    isSort = true;

                    for (int cnt = 0; cnt < sortedNames.length; cnt++)
                    {
                        PropertyDescriptor sorted = (PropertyDescriptor)nameMap.remove(sortedNames[cnt]);
                        if (sorted != null)
                        {
                            props[pos] = sorted;
                            pos++;
                        }
                    }
                }
                catch (Exception e)
                { e.printStackTrace(); }
            }
            // This loop appends whatever the sort list did not name. If the sort getter threw,
            // this is every normal property, which the alphabetical sort below then orders.
            for (Iterator iter = nameMap.values().iterator(); iter.hasNext();)
            { props[pos++] = (PropertyDescriptor)iter.next(); }
        }

        // This branch runs when there is no sort property or its getter failed. The copy drops the
        // null tail of tmpProps when no control property was found.
        if (!isSort)
        {
            final PropertyDescriptor[] toSort = new PropertyDescriptor[numNormal];
            System.arraycopy(props, 0, toSort, 0, numNormal);
            props = toSort;

            try
            { sortProperties(props); }
            catch (Exception e)
            { e.printStackTrace(); }
        }

        return props;
    }


    public static HashMap getPropertiesHashMap(final Object udd)
    {
        Class clazz;
        HashMap uddMap;
        PropertyDescriptor[] propsArray;
        int N;

        if (udd != null)
        {
            clazz = udd.getClass();
            uddMap = (HashMap)sPropMaps.get(clazz);
            if (uddMap == null)
            {
                propsArray = getProperties(udd);
                N = propsArray.length;
                uddMap = new HashMap(N);
                for (int ii = 0; ii < N; ++ii)
                { uddMap.put(propsArray[ii].getName(), propsArray[ii]); }
                sPropMaps.put(clazz, uddMap);
            }
            return uddMap;
        }
        else
        {
        	return null;
        }
    }

    // ----------------------------------------------------------------
    // Sort properties array in place
    // ----------------------------------------------------------------

    private static String sortKey(final PropertyDescriptor p)
    {
        // A descriptor attribute stored under this key overrides the default key. For example,
        // without it, "Color" and "alpha" compare as "color" and "alpha", so alpha comes first.
        String s = (String)p.getValue("BeanUtils.SortKey");
        if (s == null)
        {
            s = p.getDisplayName().toLowerCase();
        }
        return s;
    }

    private static int compare(final PropertyDescriptor p, final PropertyDescriptor q)
    { return sortKey(p).compareTo(sortKey(q)); }

    /**
     * This is an in-place selection sort over sortKey order with O(n²) comparisons. Swapping can
     * change the relative order of properties with equal keys.
     */
    private static void sortProperties(final PropertyDescriptor[] p)
    {
        for (int ii = 0; ii < p.length; ++ii)
        {
            int index = ii;
            for (int jj = ii + 1; jj < p.length; ++jj)
            {
                if (compare(p[jj], p[index]) < 0)
                { index = jj; }
            }
            if (index != ii)
            {
                PropertyDescriptor temp = p[index];
                p[index] = p[ii];
                p[ii] = temp;
            }
        }
    }

    /**
     * This returns true for an empty or one-element array. Classes must be exactly equal, so a
     * subclass instance makes the result false.
     */
    public static boolean isSameClass(final Object[] o)
    {
        boolean same = true;
        Object obj;
        Class clazz = null;
        for (int ii = 0; ii < o.length; ++ii)
        {
            obj = o[ii];
            if (clazz == null)
            { clazz = obj.getClass(); }
            else
            {
                if (!(clazz.equals(obj.getClass())))
                {
                    same = false;
                    break;
                }
            }
        }
        return same;
    }

    /**
     * Class.getMethod finds only public methods, including inherited ones. A null object or a
     * missing method gives null, and a SecurityException is not caught.
     */
    public static Method getMethod(final Object obj, final String methodName, final Class[] params)
    {
        Method longFormMethod = null;
        try
        {
            if (obj != null)
            { longFormMethod = obj.getClass().getMethod(methodName, params); }
        }
        catch (NoSuchMethodException ex)
        { longFormMethod = null; }
        return longFormMethod;
    }

    public static Object setPropertyValue(Object bean, PropertyDescriptor prop, Object propertyValue)
    {
        Object returnValue = null;
        // A null value is never written, so this method cannot clear a property.
        if (bean == null || prop == null || propertyValue == null)
        { return null; }
        Object[] propValArray = new Object[]
        { propertyValue };
        Method writeMethod = prop.getWriteMethod();
        if (writeMethod == null)
        { return null; }
        try
        {
            // The result is whatever the setter returns, which is null for void setters, so a null
            // result does not mean failure. An IllegalArgumentException or ClassCastException is
            // ignored silently.
            returnValue = writeMethod.invoke(bean, propValArray);
        }
        catch (IllegalArgumentException iae)
        {}
        catch (ClassCastException cce)
        {}
        catch (InvocationTargetException ie)
        {
            // A RuntimeException thrown by the setter is shown only if the bean is not a UDDObject
            // or is still valid, so errors from an invalid UDD object are hidden. Other causes are
            // shown wrapped in the InvocationTargetException.
            Throwable be = ie.getCause();
            if (be instanceof RuntimeException)
            {
                if (!(bean instanceof UDDObject)
                        || ((UDDObject)bean).isValid())
                {
                    ErrorHandler
                            .showJavaException(("Method.invoke, setting \"" + prop.getName() + "\" to \"" + propertyValue + "\""),
                            (Exception)be);
                }
            }
            else
            {
                ErrorHandler
                        .showJavaException(("Method.invoke, setting \"" + prop.getName() + "\" to \"" + propertyValue + "\""),
                        ie);
            }
        }
        catch (IllegalAccessException iae)
        { ErrorHandler.showJavaException(("Method.invoke, setting \"" + prop.getName() + "\" to \"" + propertyValue + "\""), iae); }
        return returnValue;
    }

    public static Object getPropertyValue(Object bean, PropertyDescriptor prop)
    {
        Object returnValue = null;
        if (bean == null || prop == null)
        { return null; }

        // Getters take no arguments, so an empty array is passed.
        Object[] propValArray = new Object[0];
        Method readMethod = prop.getReadMethod();
        if (readMethod == null)
        { return null; }

        try
        { returnValue = readMethod.invoke(bean, propValArray); }
        catch (IllegalArgumentException iae)
        {}
        catch (ClassCastException cce)
        {}
        catch (InvocationTargetException ie)
        {
            // Failures are handled as in setPropertyValue: a runtime cause from an invalid
            // UDDObject is not shown, and any failure leaves the result null.
            Throwable be = ie.getCause();
            if (be instanceof RuntimeException)
            {
                if (!(bean instanceof UDDObject)
                        || ((UDDObject)bean).isValid())
                {
                    ErrorHandler
                            .showJavaException(("Method.invoke, getting \"" + prop.getName() + "\""),
                            (Exception)be);
                }
            }
            else
            {
                ErrorHandler
                        .showJavaException(("Method.invoke, getting \"" + prop.getName() + "\""),
                        ie);
            }
        }
        catch (IllegalAccessException iae)
        { ErrorHandler.showJavaException(("Method.invoke, setting \"" + prop.getName() + "\""), iae); }
        return returnValue;
    }
}
