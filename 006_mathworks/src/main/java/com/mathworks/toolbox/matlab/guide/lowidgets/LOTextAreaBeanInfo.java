/*
 * Bean info for LOTextArea that adds events to the end of the inherited property list and offers
 * only a text event set.
 */
package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;
import com.mathworks.mwt.MWTextAreaBeanInfo;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

public class LOTextAreaBeanInfo extends MWTextAreaBeanInfo {
	private static final Class kBeanClass = LOTextArea.class;
	public PropertyDescriptor[] getPropertyDescriptors() {
	        try {
	            // Copies the superclass descriptors into an array one slot longer; for example, 6
	            // inherited entries give 7, with events at index 6.
	            PropertyDescriptor[] superPDs = super.getPropertyDescriptors();
	            PropertyDescriptor[] pds = new PropertyDescriptor[superPDs.length + 1];
	            System.arraycopy(superPDs, 0, pds, 0, superPDs.length);
	            
	            pds[superPDs.length] = BeanUtils.property(kBeanClass, "events");
	            
	            return pds;
	        } catch (IntrospectionException ex) {
	            // If the events descriptor cannot be built, the inherited list is returned without
	            // it.
	            return super.getPropertyDescriptors();
	        }
	    }
	    
	    /**
	     * Replaces the inherited event sets rather than adding to them.
	     */
	    public EventSetDescriptor[] getEventSetDescriptors() {
	        try {
	            return new EventSetDescriptor[] {
	                        BeanUtils.textEvt(kBeanClass)   // Text Events
	            };
	        } catch( IntrospectionException ex ) {
	            return super.getEventSetDescriptors();
	        }        
	    }
}
