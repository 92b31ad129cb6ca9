/*
 * Supplies the value shown for each worker detail property. Name, host and status are returned for
 * a worker in any state. The remaining properties are read from WorkerServiceInfo only while the
 * worker is running, and give null otherwise.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;

public class WorkerDetailModel extends ServiceDetailModel<WorkerServiceInfo> {

	protected WorkerDetailModel() {
		super(WorkerDetailProperty.class);
	}

	public Object getValue(WorkerServiceInfo data,
			Property<WorkerServiceInfo> property) {
		// The cast assumes the property is a WorkerDetailProperty; any other Property
		// implementation throws ClassCastException here.
		switch ((WorkerDetailProperty)property) {
		case HOST: return getBestHostname(data);
		case NAME: return data.getServiceName();
		case STATUS: return StatusModel.getWorkerStatusModel(data);
		default: break;
		}

		// A running worker that asks for a property not listed below falls through into STOPPED
		// and reaches the null return. So does any status other than RUNNING.
		switch (data.getStatus()) {
		case RUNNING:
			switch ((WorkerDetailProperty)property) {
			case JOB_MANAGER: return data.getJobManagerName();
			case JOB_MANAGER_CONNECTION: return StatusModel.getWorkerConnectionStatusModel(data);
			case JOB_MANAGER_HOST: return data.getJobManagerHostName();
			case PORT: return data.getPort();
			case LOOKUP_URLS_IN_CONFIG: return getLookupURLsInConfiguration(data);
			case LOOKUP_URLS: return data.getLookupURLs();
			case FILE_DEP_DIR: return data.getFileDependenciesDir();
			case STARTUP_DIR: return data.getWorkDir();
			case START_TIME: return data.getStartTime();
			}

		case STOPPED:
		}
		return null;
	}
}
