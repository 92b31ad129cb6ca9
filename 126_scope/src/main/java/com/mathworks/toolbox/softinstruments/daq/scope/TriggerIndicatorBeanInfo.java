/*
 * Describes TriggerIndicator to JavaBeans tools: a display name, three editable properties with
 * custom editors, and no event sets. The bean and editor classes are loaded by name through
 * classForName and cached in static fields, so each is looked up only once.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean information for TriggerIndicator.
 */
public class TriggerIndicatorBeanInfo
     extends SimpleBeanInfo
{
    private static final Class BEAN_CLASS;

    static {
        // The field triggerIndicatorClass is declared below with no initializer, so the Class
        // stored here during class initialization is kept.
        BEAN_CLASS = TriggerIndicatorBeanInfo.triggerIndicatorClass == null ? TriggerIndicatorBeanInfo.triggerIndicatorClass = classForName( "com.mathworks.toolbox.softinstruments.daq.scope.TriggerIndicator" ) : TriggerIndicatorBeanInfo.triggerIndicatorClass ;}

    private static final String BEAN_DISPLAY_NAME = "TriggerIndicator";
    private static final EnumPair[] LOCATION_TAGS;

    static Class triggerIndicatorClass;
    static Class scopeColorEditorWithoutNoneClass;
    static Class enumEditorClass;

    static {
        // The enum editor shows "top" for 0 and "bottom" for 1; TriggerIndicator uses these same
        // integers for LEFT and RIGHT.
        LOCATION_TAGS = new EnumPair[] {
            new EnumPair( "top", TriggerIndicator.TOP ),
            new EnumPair( "bottom", TriggerIndicator.BOTTOM )
        };

    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Color and SelectedColor share one color editor class, loaded on the first call and
            // reused from the cache after that; Location gets the enum editor and LOCATION_TAGS.
            return new PropertyDescriptor[]{
                property( "Color", scopeColorEditorWithoutNoneClass == null ? scopeColorEditorWithoutNoneClass = classForName( "com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone" ) : scopeColorEditorWithoutNoneClass )
                    ,
                    property( "Location", LOCATION_TAGS ),
                    property( "SelectedColor", scopeColorEditorWithoutNoneClass == null ? scopeColorEditorWithoutNoneClass = classForName( "com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone" ) : scopeColorEditorWithoutNoneClass )
                    };
        } catch( IntrospectionException ex ) {
            // SimpleBeanInfo returns null here, so the Introspector finds properties by reflection
            // instead; this path is taken when a property lacks the getter and setter that
            // PropertyDescriptor requires.
            return super.getPropertyDescriptors();
        }
    }

    private static PropertyDescriptor property(String propertyName) throws IntrospectionException {
        PropertyDescriptor result = new PropertyDescriptor(propertyName, BEAN_CLASS);
        result.setValue("BeanUtils.SortKey", propertyName);
        return result;
    }

    private static PropertyDescriptor property(String aName, EnumPair[] anEnum ) throws IntrospectionException {
        PropertyDescriptor result = new PropertyDescriptor(aName, BEAN_CLASS);
        result.setPropertyEditorClass( enumEditorClass == null ? enumEditorClass = classForName( "com.mathworks.beans.editors.EnumEditor" ) : enumEditorClass );
        result.setValue("EnumTags", anEnum );
        result.setValue("BeanUtils.SortKey", aName);
        return result;
    }

    private static PropertyDescriptor property(String aName, Class editor ) throws IntrospectionException {
        PropertyDescriptor result = new PropertyDescriptor(aName, BEAN_CLASS);
        result.setValue("BeanUtils.SortKey", aName);
        result.setPropertyEditorClass( editor );
        return result;
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor result = new BeanDescriptor(BEAN_CLASS);
        result.setDisplayName(BEAN_DISPLAY_NAME);
        return result;
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        // An empty array says that no events are exposed, whereas null would make the Introspector
        // search for them.
        return new EventSetDescriptor[0];
    }

    public Class getBeanClass() {
        return BEAN_CLASS;
    }

    /**
     * A missing class becomes NoClassDefFoundError, which is an Error, so the
     * IntrospectionException handlers do not catch it; if this happens in a static initializer,
     * the class fails to load.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
