/*
 * Names the rows of a host's detail view; HostDetailModel maps each one to a value from
 * MDCSServiceInfo.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;

enum HostDetailProperty implements ServiceDetailModel.Property<MDCSServiceInfo> {
    HOSTNAME, MDCS_HOSTNAME, STATUS,
    NUMBER_LOOKUP, NUMBER_JM, NUMBER_WORKERS, JOB_MANAGERS, WORKERS,
    ADDRESSES
}
