package com.mathworks.toolbox.simulink.lookuptable;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

/**
 * <Code>LUTBeanInfo</Code> is derived from <code>SimpleBeanInfo</code>.  It
 * describes the event sources and methods of the LUT Bean.
 * 
 */
public class LUTBeanInfo extends SimpleBeanInfo {

	/**
	 * Cached on first use by loadClass and null until then; the other two Class fields work the
	 * same way.
	 */
	static Class lutClass;
	static Class lutListenerClass;
	static Class mjFrameClass;

	public LUTBeanInfo() {
	}

	/**
	 * Returns existing <code>EventSetDescriptor</code>.
	 * 
	 * @return all possible <code>EventSetDescriptor</code>
	 * @see java.beans.EventSetDescriptor
	 */
	public EventSetDescriptor[] getEventSetDescriptors() {
		EventSetDescriptor[] ESDs;

		try {
			String sa[] = { "lut" };
			// Describes one event set named "LUT" on LUT, with LUT$LUTListener as the listener
			// type, its single method "lut", and registration through addLUTListener and
			// removeLUTListener.
			EventSetDescriptor esd = new EventSetDescriptor(lutClass == null ? (lutClass = loadClass("com.mathworks.toolbox.simulink.lookuptable.LUT")) : lutClass,
					"LUT", lutListenerClass == null ? (lutListenerClass = loadClass("com.mathworks.toolbox.simulink.lookuptable.LUT$LUTListener")) : lutListenerClass,
					sa, "addLUTListener", "removeLUTListener");

			ESDs = new EventSetDescriptor[] { esd };

		} catch (IntrospectionException e) {
			e.printStackTrace();
			// If introspection fails, falls back to the SimpleBeanInfo default instead of
			// returning a partial array.
			return super.getEventSetDescriptors();
		}

		return ESDs;
	}

	/**
	 * Returns additional <code>BeanInfo</code> object.
	 * 
	 * @return an array of additional <code>BeanInfo</code> object
	 * @see java.beans.BeanInfo
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		BeanInfo baseBeanInfo;
		BeanInfo[] binfo;

		try {
			baseBeanInfo = Introspector.getBeanInfo(mjFrameClass == null ? (mjFrameClass = loadClass("com.mathworks.mwswing.MJFrame")) : mjFrameClass);
			binfo = new BeanInfo[] { baseBeanInfo };
		} catch (IntrospectionException e) {
			e.printStackTrace();
			// Null tells the Introspector there is no additional BeanInfo, so MJFrame's properties
			// are left out.
			return null;
		}

		return binfo;
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an unchecked error, so the IntrospectionException handlers
			// above never catch it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
