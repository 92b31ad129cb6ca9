/*
 * Supplies JavaBeans metadata for Table: a bean descriptor named "table" and marked lightweight,
 * eleven property descriptors and eight event sets, all built through BeanUtils.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.BeanUtils;
import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * An MWTable BeanInfo class
 */
public class TableBeanInfo extends SimpleBeanInfo
{
  private static final Class  BEAN_CLASS              = com.mathworks.mwt.table.Table.class;
  private static final String DISPLAY_NAME            = "table";

  /**
   * Label-to-integer pairs that BeanUtils.property receives together with the borderStyle
   * property.
   */
  private static final EnumPair[] kBorderStyleTags = {
    new EnumPair("None",    0),
    new EnumPair("Simple",  1),
    new EnumPair("Bevel",   2),
  };

  public TableBeanInfo()
  {
  }

  public BeanDescriptor getBeanDescriptor() 
  {
    BeanDescriptor descriptor= new BeanDescriptor(BEAN_CLASS);
    descriptor.setDisplayName(DISPLAY_NAME);
    // Adds a custom "lightweight" attribute with the value true to the descriptor, for tools that
    // read descriptor attributes.
    descriptor.setValue("lightweight", new Boolean(true));
    return descriptor;
  }

  public PropertyDescriptor[] getPropertyDescriptors() 
  {
    PropertyDescriptor[] properties = null;
	 try
    {
    	properties= new PropertyDescriptor[] {
        BeanUtils.property(BEAN_CLASS, "tableStyle"),
        BeanUtils.property(BEAN_CLASS, "borderStyle", kBorderStyleTags),
        BeanUtils.property(BEAN_CLASS, "hScrollbarOptions"),
        BeanUtils.property(BEAN_CLASS, "vScrollbarOptions"),
        BeanUtils.property(BEAN_CLASS, "columnOptions"),
        BeanUtils.property(BEAN_CLASS, "rowOptions"),
        BeanUtils.property(BEAN_CLASS, "selectionOptions"),
        BeanUtils.property(BEAN_CLASS, "firstColumn"),
        BeanUtils.property(BEAN_CLASS, "firstRow"),
        BeanUtils.property(BEAN_CLASS, "name"),
        BeanUtils.property(BEAN_CLASS, "bounds"),
	    };
    }
    catch (IntrospectionException e) 
    {
      // A failure on any single descriptor replaces the whole list with the SimpleBeanInfo
      // default, which is null.
      properties = super.getPropertyDescriptors();
    }
    return properties;
  }

  public EventSetDescriptor[] getEventSetDescriptors() 
  {
    EventSetDescriptor[] eventSets = null;

	 try
    {
	    eventSets = new EventSetDescriptor[] {
	      BeanUtils.mouseEvt(BEAN_CLASS),
	      BeanUtils.mouseMotionEvt(BEAN_CLASS),
	      BeanUtils.keyEvt(BEAN_CLASS),
	      BeanUtils.componentEvt(BEAN_CLASS),
	      BeanUtils.focusEvt(BEAN_CLASS),
	      BeanUtils.actionEvt(BEAN_CLASS),
	      BeanUtils.itemEvt(BEAN_CLASS),
	      BeanUtils.valueEvt(BEAN_CLASS),
	      };
    }
    catch (IntrospectionException e) 
    {
      // As with the properties, one failing event set makes the method return the SimpleBeanInfo
      // default of null.
      eventSets = super.getEventSetDescriptors();
    }

    return eventSets;
  }
}
