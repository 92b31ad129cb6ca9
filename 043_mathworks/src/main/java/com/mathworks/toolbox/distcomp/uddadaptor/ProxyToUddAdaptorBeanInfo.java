/*
 * Supplies JavaBeans introspection data for ProxyToUddAdaptor, describing one event set,
 * "proxyUddEvents", whose listeners implement ProxyListener.
 */
package com.mathworks.toolbox.distcomp.uddadaptor;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.SimpleBeanInfo;

public class ProxyToUddAdaptorBeanInfo extends SimpleBeanInfo {
        
    public ProxyToUddAdaptorBeanInfo() {
        super();
    }
    
    public EventSetDescriptor[] getEventSetDescriptors() {
        try {
            // Building this descriptor throws IntrospectionException unless ProxyToUddAdaptor has
            // addMatlabListener and removeMatlabListener methods taking a ProxyListener, and
            // ProxyListener has a method named by EVENT_NAME.
            EventSetDescriptor events = new EventSetDescriptor(com.mathworks.toolbox.distcomp.uddadaptor.ProxyToUddAdaptor.class,
                    "proxyUddEvents",
                    com.mathworks.toolbox.distcomp.uddadaptor.ProxyListener.class, 
                    new String[] { com.mathworks.toolbox.distcomp.uddadaptor.ProxyToUddAdaptor.EVENT_NAME },
                    "addMatlabListener",
                    "removeMatlabListener");
              return new EventSetDescriptor[] { events };
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
            // SimpleBeanInfo returns null here, so the Introspector falls back to finding events
            // by reflection.
            return super.getEventSetDescriptors();
        }
    }
}
