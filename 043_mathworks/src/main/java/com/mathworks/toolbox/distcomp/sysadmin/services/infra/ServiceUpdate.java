package com.mathworks.toolbox.distcomp.sysadmin.services.infra;

import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * A ServiceUpdate object contains information normally collected during a closure computation:
 * a set of ServiceInfo objects and the earliest start time of the collected responses.
 * 
 * Several closure update requests with the same set of startNodes may be answered by
 * a single ServiceUpdate object.
 */

public class ServiceUpdate 
{
	
	private Set<ServiceInfo> fServiceInfoList;
	private Date fStartTime;
	
	
	public ServiceUpdate()
	{
		// The TreeSet orders ServiceInfo objects and drops the ones that compare as equal, so
		// ServiceInfo must be comparable.
		fServiceInfoList = new TreeSet<ServiceInfo>();
		// The start time begins at construction time and is only ever lowered by add.
		fStartTime = new Date(System.currentTimeMillis());
	}

	public void add(Collection<ServiceInfo> additionalServiceInfo, Date startTime) 
	{
		fServiceInfoList.addAll(additionalServiceInfo);
		// Keeps the earliest time. Example: constructed at t=1000, responses at 900 and 1200, so
		// the result is 900. If nothing is added, the start time stays at construction time.
		fStartTime = fStartTime.before(startTime) ? fStartTime : startTime;
	}	
	
	public Date getStartTime() {
		return fStartTime;
	}

	public Collection<ServiceInfo> getServiceInfoList() {
		// Returns the live set, not a copy.
		return fServiceInfoList;
	}
	
	
	public String toString()
	{
		String result = "StartTime:  " + fStartTime + "\n";
		for (ServiceInfo serviceInfo : fServiceInfoList)
		{
			result += serviceInfo.toString() + "\n";
		}
		return result;
	}
}
