package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NodeServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each subclass lists one property enum for its service info type and maps each property to a
 * display value.
 */
public abstract class ServiceDetailModel<SI extends ServiceInfo> {

    private static final ResourceBundleUtilities sRes = ResourceBundleUtilities.getInstance(ServiceDetailModel.class);

    private final Property<SI>[] fProperties;

    protected ServiceDetailModel(final Class<? extends Property<SI>> propertyClass) {
        assert propertyClass != null : "propClass must not be null";
        assert propertyClass.isEnum() : "propClass must be an enum";
        // Constants are kept in declaration order; getProperties hands out copies, never this
        // array.
        fProperties = propertyClass.getEnumConstants();
    }

    /**
     * Return a service detail model for the given service info
     *
     * @param info the info for which to return a detail model
     * @param <I>  the service info type
     * @return a new detail model
     */
    @SuppressWarnings("unchecked")
    public static <I extends ServiceInfo> ServiceDetailModel<I> getModel(final I info) {
        assert info != null : "info must not be null.";

        final ServiceDetailModel<I> retVal;
        // MDCSServiceInfo is tested first, so an info of several types gets the host model. Any
        // other type throws UnsupportedOperationException, and every call builds a new model.
        if (info instanceof MDCSServiceInfo) {
            retVal = (ServiceDetailModel<I>) new HostDetailModel();
        } else if (info instanceof JobManagerServiceInfo) {
            retVal = (ServiceDetailModel<I>) new JobManagerDetailModel();
        } else if (info instanceof WorkerServiceInfo) {
            retVal = (ServiceDetailModel<I>) new WorkerDetailModel();
        } else {
            throw new UnsupportedOperationException("ServiceInfo class \"" + info.getClass().getName() + "\" not supported.");
        }

        return retVal;
    }

    /**
     * Return the display name for the given property
     *
     * @param property the property
     * @return the name
     */
    public String getPropertyName(final Property property) {
        assert property != null : "property may not be null.";
        // The key uses the runtime simple class name, for example
        // "service.detail.WorkerDetailProperty.NAME", so renaming a property enum changes all its
        // keys.
        final String key = new StringBuilder("service.detail.")
            .append(property.getClass().getSimpleName())
            .append('.')
            .append(property.name()).toString();

        return sRes.getString(key);
    }

    /**
     * Return the value of the given property for the service info
     *
     * @param info the info in question
     * @param property the property in question
     * @return the value
     */
    public abstract Object getValue(final SI info, final Property<SI> property);

    /**
     * Get the list of properties recognized by the model
     *
     * @return the list
     */
    public List<Property<SI>> getProperties() {
        // A fresh list on each call, so callers may change it without affecting the model.
        return new ArrayList<Property<SI>>(Arrays.asList(fProperties));
    }

    protected Object getLookupURLsInConfiguration(final NodeServiceInfo<?> info) {
        final List<String> retVal = info.getLookupURLsInConfiguration();
        // An empty configured list is shown as UsingMulticast; a null list is returned as null.
        if (retVal != null && retVal.size() == 0) {
            // UsingMulticast is an inner class, so each instance holds a reference to this model.
            return new UsingMulticast();
        }

        return retVal;
    }

    protected Object getBestHostname(final ServiceInfo info) {
        Object retVal;
        try {
            // Falls back to the plain host name when no valid MDCS hostname exists.
            retVal = info.getMDCSHostName();
        } catch (NoValidMDCSHostnameException e) {
            retVal = info.getHostName();
        }
        return retVal;
    }

    /**
     * Marker interface for enums
     *
     * @param <I> the type to detail
     */
    public interface Property<I extends ServiceInfo> {
        /**
         * Return the name of the property.
         *
         * @return the name
         */
        public String name();
    }

    /**
     * Class to denote "use multicast"
     */
    public class UsingMulticast {
        public String toString() {
            return "*Using multicast*";
        }
    }
}
