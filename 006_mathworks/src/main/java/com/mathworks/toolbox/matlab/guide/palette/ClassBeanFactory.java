/*
 * Palette factory for an arbitrary JavaBean class. It uses style 29 for Component subclasses and
 * 30 otherwise, and takes metadata from Introspector, falling back to the class name if
 * introspection throws. buildObject calls the no-arg constructor and returns null on any failure.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import java.awt.Component;
import java.beans.Introspector;

class ClassBeanFactory extends ObjectFactory {
  private Class fClass;

  ClassBeanFactory(Class clas) {
    fClass = clas;
    int style;
    if (Component.class.isAssignableFrom(fClass)) {
      // Visual bean
      style = 29;
    }
    else {
      // Non-visual bean
      style = 30;
    }

    try {
      initialize(style, Introspector.getBeanInfo(fClass));
    } catch (Exception e) {
      initialize(style, fClass.getName(), null);
    }
  }

  Object buildObject() {
    Object obj;
    try {
      obj = fClass.newInstance();
    } catch (Exception e) {
      obj = null;
    }
    return obj;
  }
}
