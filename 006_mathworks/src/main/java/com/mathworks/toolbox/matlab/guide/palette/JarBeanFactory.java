package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.util.jarloader.JarInfo;

import java.awt.Component;
import java.beans.BeanInfo;

/**
 * ObjectFactory instance which constructs beans via an external
 * JarInfo instance.
 */
class JarBeanFactory extends ObjectFactory
{
    private JarInfo fJarInfo;
    private int fIndex;

    /**
     * Create a factory for the bean specified at the given index
     * of the given JarInfo.
     */
    JarBeanFactory(JarInfo jarInfo, int index)
    {
      fJarInfo = jarInfo;
      fIndex = index;

      // Component subclasses get type 29 and everything else type 30. Any failure while reading
      // the BeanInfo falls back to type 29, with only the bean's name and no info.
      try
      {
	BeanInfo info = fJarInfo.getBeanInfo(fIndex);
	Class theClass = info.getBeanDescriptor().getBeanClass();
	int type;
	if (Component.class.isAssignableFrom(theClass))
	    type = 29;
	else
	    type = 30;
	initialize(type, info);
      }
      catch (Exception e)
      {
	  initialize(29, fJarInfo.getName(fIndex), null);
      }
    }
    
    
    Object buildObject()
    {
	// Any instantiation failure returns null, so callers must handle a null bean.
	try {
	    return fJarInfo.getInstance(fJarInfo.getName(fIndex));
	} catch (Exception ex) {
	    return null;
	}
    }
}
