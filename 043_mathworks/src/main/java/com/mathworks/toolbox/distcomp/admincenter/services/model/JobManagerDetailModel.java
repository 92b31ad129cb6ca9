/*
 * Returns one job manager detail property's value for a given service info. NAME, HOST and STATUS
 * are answered in any service state. Every other property is read only while the info reports
 * RUNNING, and stays null when the service is STOPPED or UNKNOWN. HOST prefers the MDCS host name
 * and falls back to the plain host name when none is valid.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;

public class JobManagerDetailModel extends ServiceDetailModel<JobManagerServiceInfo> {
    /**
     * Passing the enum class lets the base class list all twelve constants as this model's
     * properties, in declaration order.
     */
    protected JobManagerDetailModel() {
        super(JobManagerDetailProperty.class);
    }

    public Object getValue(final JobManagerServiceInfo info, final Property<JobManagerServiceInfo> prop) {
        Object retVal = null;

        // The cast assumes prop came from this model's getProperties; any other Property
        // implementation throws ClassCastException.
        final JobManagerDetailProperty jobManagerProp = (JobManagerDetailProperty) prop;
        switch (jobManagerProp) {
            case HOST:
                retVal = getBestHostname(info);
                break;
            case NAME:
                retVal = info.getServiceName();
                break;
            case STATUS:
                retVal = StatusModel.getJMServiceStatusModel(info);
                break;
            default:
                // A status with no case here falls through, so the result is null.
                switch (info.getStatus()) {
                    case RUNNING:
                        switch (jobManagerProp) {
                            case NUMBER_WORKERS:
                                // The count comes from the name list's size, so three listed
                                // workers give 3.
                                retVal = info.getWorkerNames().size();
                                break;
                            case WORKER_NAMES:
                                retVal = info.getWorkerNames();
                                break;
                            case START_TIME:
                                retVal = info.getStartTime();
                                break;
                            case PORT:
                                retVal = info.getPort();
                                break;
                            case LOOKUP_URLS:
                                retVal = info.getLookupURLs();
                                break;
                            case LOOKUP_URLS_IN_CONFIG:
                                // An empty configured list comes back as a UsingMulticast marker,
                                // while a null list stays null.
                                retVal = getLookupURLsInConfiguration(info);
                                break;
                            case DATABASE_SIZE:
                                retVal = info.getDatabaseSize();
                                break;
                            case VM_HEAP_SIZE:
                                retVal = info.getVMHeapSize();
                                break;
                            case WORKER_LEASE_TIMEOUT:
                                retVal = info.getWorkerLeaseTimeout();
                                break;
                        }
                        break;
                    case STOPPED:
                        break;
                    case UNKNOWN:
                        break;
                }
        }

        return retVal;
    }
}
