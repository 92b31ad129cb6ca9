/*
 * Supplies JavaBeans metadata for the ScopeDisplay class: a fixed list of property descriptors
 * with editors and sort keys, an empty event list, and a bean descriptor named "Display". Classes
 * are loaded by name through classForName and kept in static fields once loaded. Every property
 * helper binds its descriptor to BEAN_CLASS, which static initialization sets before any instance
 * method can run.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ScopeDisplayBeanInfo extends SimpleBeanInfo
{
	//
	// INTERNAL DATA
	// 

	/**
	 * Cache the reference to the bean class.
	 */
	private static final Class BEAN_CLASS =
		(ScopeDisplayBeanInfo.scopeDisplayClass == null)
			? ScopeDisplayBeanInfo.scopeDisplayClass =
				classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeDisplay")
			: ScopeDisplayBeanInfo.scopeDisplayClass;
		
	/**
	 * Shown as the bean's display name by getBeanDescriptor instead of the class name.
	 */
	private static final String BEAN_DISPLAY_NAME = "Display";

	/**
	 * The enumeration tags for boolean and layer properties
	 */
	private static final EnumPair[] BOOLEAN_TAGS =
	{
		new EnumPair("off", new Boolean(false)),
		new EnumPair("on",  new Boolean(true))
	};
		
	/**
	 * Maps the Layer property's choices to the values 0 for "top" and 1 for "bottom"; the
	 * EnumEditor offers these tags in this order.
	 */
	private static final EnumPair[] LAYER_TAGS =
	{
		new EnumPair("top", 0),
		new EnumPair("bottom", 1)
	};

	// 
	// CONSTRUCTOR
	// 

	public ScopeDisplayBeanInfo()
	{
		super();
	}

	//
	// THE BEAN 
	// 
	
	/**
	 * Access the bean class to which this BeanInfo applies.
	 */
	public Class getBeanClass()
	{
		return BEAN_CLASS;
	}

	//
	// PROPERTIES
	// 
	
	/**
	 * Define properties for the ScopeDisplay.
	 */
	public PropertyDescriptor[] getPropertyDescriptors()
	{

		try
		{		
			// Each descriptor makes java.beans look up the getter and setter for that name on
			// BEAN_CLASS. The five color properties share one lazily loaded editor class, and the
			// on/off grid flags use the enumeration editor.
			return new PropertyDescriptor[]
			{
				property("Color", scopeColorEditorWithoutNoneClass == null 
				? scopeColorEditorWithoutNoneClass =
					classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone")
				: scopeColorEditorWithoutNoneClass),
				property("DataTipHitRange"),
				property("HorizontalOffset"),
				property("HorizontalScale"),
				property("HorizontalUnits"),
				property("Layer", LAYER_TAGS),
				property("PixelsPerDivision"),
				property("ShowAsScientific"),
				property("ShowDataTip"),
				property("ShowName"),
				property("ShowHorizontalValue"),
				property("XGrid", BOOLEAN_TAGS),
				property("XGridColor", scopeColorEditorWithoutNoneClass == null 
				? scopeColorEditorWithoutNoneClass =
					classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone")
				: scopeColorEditorWithoutNoneClass),
				property("XMinorGrid", BOOLEAN_TAGS),
				property("XTickColor", scopeColorEditorWithoutNoneClass == null 
				? scopeColorEditorWithoutNoneClass =
					classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone")
				: scopeColorEditorWithoutNoneClass ),
				property("YGrid", BOOLEAN_TAGS),
				property("YGridColor", scopeColorEditorWithoutNoneClass == null 
				? scopeColorEditorWithoutNoneClass =
					classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone")
				: scopeColorEditorWithoutNoneClass),
				property("YMinorGrid", BOOLEAN_TAGS),
				property("YTickColor", scopeColorEditorWithoutNoneClass == null 
				? scopeColorEditorWithoutNoneClass =
					classForName("com.mathworks.toolbox.softinstruments.daq.scope.ScopeColorEditorWithoutNone")
				: scopeColorEditorWithoutNoneClass) 
			};
		}
		catch (IntrospectionException e)
		{
			// A name with no matching accessors throws IntrospectionException, and then the whole
			// list is dropped. SimpleBeanInfo returns null here, which tells the Introspector to
			// find the properties by reflection.
			return super.getPropertyDescriptors();
		}
	}

	/**
	 * Plain descriptor that uses the default editor for the property's type. Like the other two
	 * helpers, it sets "BeanUtils.SortKey" to the property name, so tools that read that key sort
	 * the properties alphabetically.
	 */
	private static PropertyDescriptor property(String name)
		throws IntrospectionException
	{
		PropertyDescriptor pd = new PropertyDescriptor(name, BEAN_CLASS);
		pd.setValue("BeanUtils.SortKey", name);
		return pd;
	}
	
	/**
	 * Caches the loaded class read by the BEAN_CLASS initializer; until then it holds null.
	 */
	static Class scopeDisplayClass;
	
	static Class scopeColorEditorWithoutNoneClass;

	/**
	 * Same as the one-argument helper, but also installs the given editor class, for example the
	 * color editor used by Color and the grid and tick colors.
	 */
	private static PropertyDescriptor property(String name, Class propertyEditorClass)
		throws IntrospectionException
	{
		PropertyDescriptor pd = new PropertyDescriptor(name, BEAN_CLASS);
		pd.setValue("BeanUtils.SortKey", name);
		pd.setPropertyEditorClass(propertyEditorClass);
		return pd;
	}

	static Class enumEditorClass;
	
	/**
	 * Builds a descriptor edited through EnumEditor. The editor class is loaded on the first call
	 * and cached in enumEditorClass, and the tag array is attached under "EnumTags".
	 */
	private static PropertyDescriptor property(String name, EnumPair[] enumTags)
		throws IntrospectionException
	{
		PropertyDescriptor pd = new PropertyDescriptor(name, BEAN_CLASS);
		pd.setPropertyEditorClass(	
			(enumEditorClass == null
				? enumEditorClass = 
					classForName("com.mathworks.beans.editors.EnumEditor")
				: enumEditorClass
			));
		
		// The tags offered by the enumeration editor
		pd.setValue("EnumTags", enumTags);
		pd.setValue("BeanUtils.SortKey", name);
		return pd;
	}

	//
	// EVENTS
	// 

	public EventSetDescriptor[] getEventSetDescriptors()
	{
		// An empty array, unlike null, tells the Introspector the bean exposes no event sets, so
		// no listener methods are discovered by reflection.
		return new EventSetDescriptor[0];
	}

	//
	// BEAN DECORATIONS
	// 
	
	/**
	 * Indicate a more well-behaved display name by providing an explicit
	 * bean descriptor.
	 */
	public BeanDescriptor getBeanDescriptor()
	{
		// A new descriptor is built on each call; only its display name differs from the default
		// one.
		BeanDescriptor beanDesc = new BeanDescriptor(BEAN_CLASS);
		beanDesc.setDisplayName(BEAN_DISPLAY_NAME);
		return beanDesc;
	}
	
	// 
	// UTILITY
	// 
	
	/**
 	 * Re-throw the uncaught ClassNotFoundException as a 
	 * NoClassDefFoundError, but retain the error message.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class surfaces as an unchecked error, so it can be thrown from static
			// initializers and from the ternaries inside the descriptor array; only the message is
			// carried over.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
