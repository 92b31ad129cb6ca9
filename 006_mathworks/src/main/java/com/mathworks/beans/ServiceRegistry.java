package com.mathworks.beans;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//
// ServiceRegistry -- maintains a registry of loosely-bound services
//
// Description
//
// ServiceRegistry provides a facility for creating loosely-bound services.
// Using this registry, objects can register or unregister services, request
// notification of the availability of a service, get a count of the current
// active services, or get access to an active service.
//
// Registered services are arbitrary objects.
//
// A client requesting notification on a service implements the
// ServiceClient interface and is notified indirectly through that interface.
//
// The registration facility provides matching register/unregister methods.
//
// NOTE : The current implementation doesn't prevent use of the same
//        service object with different service names.
//
public final class ServiceRegistry {
	/**
	 * Either vector may be null. An entry stays in the table while at least one of them is
	 * non-null.
	 */
	private class ServiceEntry {
		Vector services;
		Vector clients;
	}

	private Hashtable fTable = new Hashtable();

	public synchronized void registerService(String pServiceName, Object pService) {
		// Get entry
		ServiceEntry entry = (ServiceEntry) fTable.get(pServiceName);

		// Create new entry, if necessary; otherwise look for individual
		// service
		if (entry == null) {
			// Create new entry
			entry = new ServiceEntry();
			// A freshly created entry has no clients, so nobody is notified on this path.
			entry.services = new Vector(1);
			entry.services.addElement(pService);

			// Add to table
			fTable.put(pServiceName, entry);
		} else {
			// Create server vector if necessary
			if (entry.services == null) entry.services = new Vector();

			// Add service
			entry.services.addElement(pService);

			// Notify clients
			if (entry.clients != null) {
				Enumeration clients = entry.clients.elements();
				while (clients.hasMoreElements()) {
					ServiceClient client = (ServiceClient) clients.nextElement();
					client.serviceRegistered(this, pServiceName, pService);
				}
			}
		}
	}

	public void unregisterService(String pServiceName, Object pService) {
		// Get entry
		ServiceEntry entry = (ServiceEntry) fTable.get(pServiceName);

		// No entry or list; or no such entry, skip removal and unregistration
		if (entry != null && entry.services != null && entry.services.contains(pService)) {
			// Remove entry
			entry.services.removeElement(pService);

			// Clean up if empty
			if (entry.services.isEmpty()) {
				// An empty services vector is set to null so the entry can be removed once it also
				// has no clients.
				entry.services = null;

				// If there are no clients, remove entry
				if (entry.clients == null) {
					fTable.remove(pServiceName);
					// Removing the entry means there are no clients, so there is nothing to
					// notify.
					return;
				}
			}

			// Notify clients
			if (entry.clients != null) {
				Enumeration clients = entry.clients.elements();
				while (clients.hasMoreElements()) {
					ServiceClient client = (ServiceClient) clients.nextElement();
					client.serviceUnregistered(this, pServiceName, pService);
				}
			}
		}
	}

	public int getServiceCount(String pServiceName) {
		// Assume no services
		int count = 0;

		// Get info
		ServiceEntry entry = (ServiceEntry) fTable.get(pServiceName);

		// If we have entry, set count; otherwise assume no services
		if (entry != null && entry.services != null) count = entry.services.size();

		return count;
	}

	/**
	 * Returns null for an unknown name or an index outside 0..count-1.
	 */
	public Object getService(String pServiceName, int which) {
		// Assume no service
		Object service = null;

		// Lookup service
		ServiceEntry entry = (ServiceEntry) fTable.get(pServiceName);

		// If found, try entry
		if (entry != null && entry.services != null && which >= 0
				&& which < entry.services.size()) {
			service = entry.services.elementAt(which);
		}

		// Return service
		return service;
	}

	/**
	 * The first service registered under the name, or null.
	 */
	public Object getService(String pServiceName) {
		return getService(pServiceName, 0);
	}

	/**
	 * Clients hear only about later register and unregister calls, not about services already
	 * present. They should query getService themselves. Adding the same client twice makes it
	 * notified twice.
	 */
	public synchronized void requestNotification(String pServiceName,
			ServiceClient pClient) {
		// Lookup entry
		ServiceEntry entry = (ServiceEntry) fTable.get(pServiceName);

		// Add if found; otherwise create new entry
		if (entry == null) {
			// Create new entry
			entry = new ServiceEntry();
			entry.clients = new Vector(1);
			entry.clients.addElement(pClient);

			// Add to table
			fTable.put(pServiceName, entry);
		} else {
			// Create client vector if necessary
			if (entry.clients == null) entry.clients = new Vector();

			// Add client
			entry.clients.addElement(pClient);
		}
	}

	/**
	 * removeElement drops one occurrence. The entry is removed only once it has neither clients
	 * nor services.
	 */
	public synchronized void unrequestNotification(String pServiceName,
			ServiceClient pClient) {
		// Lookup entry
		ServiceEntry entry = (ServiceEntry) fTable.get(pServiceName);

		// Remove entry if found
		if (entry != null && entry.clients != null) {
			// Remove client
			entry.clients.removeElement(pClient);

			// Clear if empty
			if (entry.clients.size() == 0) entry.clients = null;

			// Also eliminate entry if also no services
			if (entry.clients == null && entry.services == null) fTable.remove(pServiceName);
		}
	}
}
