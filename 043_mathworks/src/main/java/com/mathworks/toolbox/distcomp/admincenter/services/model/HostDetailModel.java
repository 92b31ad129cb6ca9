/*
 * Supplies the values for one host's detail view from its MDCSServiceInfo, keyed by
 * HostDetailProperty. The host name and status are given for any status. Every other property has
 * a value only while the service is RUNNING, and is null when the status is UNKNOWN or STOPPED.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.NoValidMDCSHostnameException;

public class HostDetailModel extends ServiceDetailModel<MDCSServiceInfo> {

    protected HostDetailModel() {
        super(HostDetailProperty.class);
    }

    @Override
    public Object getValue(final MDCSServiceInfo serviceInfo,
                           final Property<MDCSServiceInfo> property) {
        // A null info yields null for every property.
        if (serviceInfo == null) {
            return null;
        }

        switch ((HostDetailProperty)property) {
            case HOSTNAME:
                return serviceInfo.getHostName();
            case STATUS:
                return StatusModel.getMDCSServiceStatusModel(serviceInfo);
        }

        // Reached only for properties other than HOSTNAME and STATUS, which returned above.
        switch (serviceInfo.getStatus()) {
            case RUNNING:
                switch ((HostDetailProperty)property) {
                    case MDCS_HOSTNAME:
                        try {
                            // A host with no valid name of this kind gets a null value instead of
                            // an exception.
                            return serviceInfo.getMDCSHostName();
                        } catch (NoValidMDCSHostnameException e) {
                            return null;
                        }
                    case NUMBER_JM:
                        return serviceInfo.getJobManagerNames().size();
                    case NUMBER_LOOKUP:
                        // The boolean flag is given as a count of 0 or 1, like the other NUMBER_
                        // properties.
                        return (serviceInfo.getHasLookup()) ? 1 : 0;
                    case NUMBER_WORKERS:
                        return serviceInfo.getWorkerNames().size();
                    case JOB_MANAGERS:
                        return serviceInfo.getJobManagerNames();
                    case WORKERS:
                        return serviceInfo.getWorkerNames();
                    case ADDRESSES:
                        return serviceInfo.getHostAddresses();
                }
                // FALL THROUGH!
            case UNKNOWN:
            // A property of a RUNNING service that the inner switch does not match falls into this
            // case and gets null.
            case STOPPED:
                return null;
        }

        // Reached for any status value not listed in the switch.
        return null;
    }
}
