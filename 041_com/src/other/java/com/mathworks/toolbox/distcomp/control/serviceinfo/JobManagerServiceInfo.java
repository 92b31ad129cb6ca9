/*
 * Describes one job manager service. The node-info constructor copies worker names, worker host
 * names, database size, heap size and lease timeout from a live query. The name-only constructor
 * builds a stopped service with empty worker lists and null sizes.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerNodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class JobManagerServiceInfo extends NodeServiceInfo {

    private static final long serialVersionUID = -4195139762826380423L;
   
    private static final ServiceType SERVICE_TYPE = ServiceType.JOBMANAGER;

    private List<String> fWorkerNames;
    private List<String> fWorkerHostNames;
    private Long fDatabaseSize;
    private Long fVMHeapSize;
    private Long fWorkerLeaseTimeout;

    public JobManagerServiceInfo(JobManagerNodeInfo jobManagerNodeInfo, Host host) {
	super(jobManagerNodeInfo, host);
	// Arrays.asList wraps the returned arrays in fixed-size lists, and the getters add a read-only
	// view on top.
	this.fWorkerNames = Arrays.asList(jobManagerNodeInfo.getWorkerNames());
	this.fWorkerHostNames = Arrays.asList(jobManagerNodeInfo.getWorkerHostnames());
	this.fDatabaseSize = jobManagerNodeInfo.getDatabaseSize();
	this.fVMHeapSize = jobManagerNodeInfo.getVMHeapSize();
	this.fWorkerLeaseTimeout = jobManagerNodeInfo.getWorkerLeaseTimeout();
    }

    /**
     * Starts empty lists so the getters return empty views rather than null; the three Long values
     * stay null because a stopped service has no figures.
     */
    public JobManagerServiceInfo(String serviceName, Host host) {
	super(serviceName, host, null, ServiceStatus.STOPPED);
	this.fWorkerNames = new Vector<String>();
	this.fWorkerHostNames = new Vector<String>();
	this.fDatabaseSize = null;
	this.fVMHeapSize = null;
	this.fWorkerLeaseTimeout = null;
    }

    public List<String> getWorkerNames() {
	return Collections.unmodifiableList(this.fWorkerNames);
    }

    public List<String> getWorkerHostNames() {
	return Collections.unmodifiableList(this.fWorkerHostNames);
    }

    public String toString() {
	String out = "Jobmanager: " + super.toString();
	// The worker count is shown only for running services, because stopped ones have no worker
	// list.
	if (getStatus() == ServiceStatus.RUNNING) {
	    out += " | " + this.fWorkerNames.size();
	}
	return out;
    }

    public Long getDatabaseSize() {
	return fDatabaseSize;
    }

    public Long getVMHeapSize() {
	return fVMHeapSize;
    }

    public Long getWorkerLeaseTimeout() {
	return fWorkerLeaseTimeout;
    }

    public ServiceType getServiceType() {
	return SERVICE_TYPE;
    }
}
