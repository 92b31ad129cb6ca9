/*
 * One queued request for a closure update. It holds a set of start nodes, an optional observer to
 * tell when the update is done, and its creation time, which is used to compare requests with the
 * same nodes.
 */
package com.mathworks.toolbox.distcomp.sysadmin.services.infra;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class ClosureUpdateRequest 
{
	private ServiceUpdateObserver fObserver;
	private HashSet<String>	fNodes;
	private Date fStartTime;
	
	ClosureUpdateRequest(Collection<String> startNodes, ServiceUpdateObserver observer)
	{
		// Null start nodes become an empty set. Otherwise the nodes are copied, so later changes
		// to the caller's collection do not alter this request.
		if (startNodes == null)
		{
			fNodes = new HashSet<String>();
		}
		else
		{
			fNodes = new HashSet<String>(startNodes);
		}
		fObserver = observer;
		fStartTime = new Date(System.currentTimeMillis());
	}


	public Date getStartTime()
	{
		return fStartTime;
	}
	
	public Set<String> getNodes()
	{
		return fNodes;
	}

	public void addNode(String nodename)
	{
		fNodes.add(nodename);
	}
	
	public void notifyObserver(ServiceUpdate serviceUpdate) 
	{
		if (fObserver != null)
		{
			fObserver.updateCompleted(serviceUpdate);
		}
	}

	/**
	 * Returns true when both requests have equal node sets and this one was created no later. For
	 * example, {a,b} at time 5 against {b,a} at time 7 gives true, and the reverse gives false.
	 */
	public boolean isSameOrOlderThan(ClosureUpdateRequest other) 
	{
		return fNodes.equals(other.getNodes()) &&
				(fStartTime.before(other.getStartTime()) || fStartTime.equals(other.getStartTime()));
	}
	
	public String toString()
	{
		return fStartTime + " | " + fNodes;
	}
}
