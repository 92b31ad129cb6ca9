package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.BeanUtils;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for LOTable. It lists only "events" itself and merges in the superclass bean info for
 * the rest.
 */
public class LOTableBeanInfo extends SimpleBeanInfo {

	// Constants used in constructing the BeanDescriptor
		private static final Class kBeanClass = LOTable.class;
		private static final String kBeanDisplayName = "Table";
		private static final String kBeanIconPath = "/com/mathworks/mwt/resources/MWTable.gif";
		private static Image sBeanIcon =
	            BeanUtils.loadIcon(kBeanClass, kBeanIconPath);
		
		
		/**
		 * By the java.beans rules, entries given here take precedence over those from the
		 * additional bean info.
		 */
		public BeanInfo[] getAdditionalBeanInfo() {  
	    	try {
	    		BeanInfo[] bi = new BeanInfo[1];
	    		bi[0] = Introspector.getBeanInfo(kBeanClass.getSuperclass());
	    		return bi;  
	    	}
	    	catch (IntrospectionException ex) {  
	    		// No superclass BeanInfo available
	    	}
	    	// Null means no additional bean info, leaving only what this class lists.
	    	return null;
	    }
	    
	    /**
		 * Get the property descriptors for this Bean.
		 * @return An array of property descriptors
		 */
		public PropertyDescriptor[] getPropertyDescriptors() {
		    try {
		        // Every other property comes from the superclass bean info above.
		        return new PropertyDescriptor[] {
		        	    BeanUtils.property(kBeanClass, "events"),
		        };
		    } catch (IntrospectionException ex) {
		        ex.printStackTrace();
		        // SimpleBeanInfo returns null here, so properties are then found by reflection.
		        return super.getPropertyDescriptors();
		    }
		}

		/**
		 * Describe the EventSets for this Bean.
		 * @return Array of EventSetDescriptors describing the kinds of 
		 * events fired by this Bean.
		 */
		public EventSetDescriptor[] getEventSetDescriptors() {
		    try {
		        // We defer to BeanUtils for creation of these
		        // EventSetDescriptors. These methods are "canned" EventSets.
		        return new EventSetDescriptor[] {
		                    BeanUtils.actionEvt(kBeanClass),  // Actions
		                    BeanUtils.itemEvt(kBeanClass),   // Item Events
		                    BeanUtils.valueEvt(kBeanClass)   // Value Events
		        };
		    } catch( IntrospectionException ex ) {
		        // Null from SimpleBeanInfo lets the Introspector find the event sets by
		        // reflection.
		        return super.getEventSetDescriptors();
		    }        
		}
		
		/**
		 * A bean descriptor is a class to encapsulate information like 
		 * the displayName "Table" and other properties for the 
		 * Table Bean 
		 *
		 * @return The BeanDescriptor used for the bean 
		 */
		public BeanDescriptor getBeanDescriptor() {
		    BeanDescriptor bd = 
		        new BeanDescriptor(kBeanClass);    
		    bd.setDisplayName(kBeanDisplayName);
		    return bd;
		}

		/**
		 * Only the 16x16 color icon is provided; other kinds return null.
		 */
		public java.awt.Image getIcon(int iconKind) {
		    Image anImage = null;
		    switch (iconKind) {
		        case BeanInfo.ICON_COLOR_16x16:
		            // Return the 16x16 icon.
		            anImage = sBeanIcon;
		            break;
		        case BeanInfo.ICON_MONO_16x16:
		            break;
		        case BeanInfo.ICON_COLOR_32x32:
		            break;
		        case BeanInfo.ICON_MONO_32x32:
		            break;
		        default:
		    }
		    return anImage;
		}

}
