package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of available worker sort strategies
 */
public enum WorkerSortStrategy {
	/**
	 * Sort workers by hostname, then by worker name. This groups together
	 * workers with the same hostname.
	 */
	BY_HOSTNAME(new WorkerSorter() {
		// Sorts the array in place, case-insensitively by hostname and then by worker name.
		public void sort(Worker[] workers) {
			Arrays.sort(workers, new HostnameComparator());
		}
	}),

	/**
	 * A worker sort strategy that puts workers on hosts with the most workers
	 * first, so that the fewest machines are used. If hosts have an identical
	 * number of workers, a secondary sort by hostname groups workers with the
	 * same hostname together.
	 */
	FEWEST_MACHINES(new WorkerSorter() {

		public void sort(Worker[] workers) {
			Arrays.sort(workers, new FewestMachinesComparator(workers));
		}
	});

	/*
	 * The actual sorter
	 */
	private WorkerSorter fWorkerSorter;

	/**
	 * Private constructor to enforce enumeration
	 */
	private WorkerSortStrategy(WorkerSorter workerSorter) {
		fWorkerSorter = workerSorter;
	}

	/**
	 * Sort the provided array of workers in place according to the current
	 * strategy
	 * 
	 * @param workers
	 *            the workers to sort
	 */
	public void sort(Worker[] workers) {
		fWorkerSorter.sort(workers);
	}

	/*
	 * Sorts by hostname, then by worker name.
	 */
	private static class HostnameComparator implements Comparator<Worker> {
		public HostnameComparator() {
		}

		/**
		 * Null workers are compared using an empty hostname and name instead of throwing.
		 */
		public int compare(Worker w1, Worker w2) {
			int res = String.CASE_INSENSITIVE_ORDER.compare(
					getHostName(w1), getHostName(w2));
			if (res == 0) {
				/* If hosts are identical, order by the worker name */
				res = String.CASE_INSENSITIVE_ORDER.compare(
						getName(w1), getName(w2));
			}
			return res;
		}
	}

	/*
	 * Sort comparator which puts hosts with more workers first, followed by a
	 * hostname sort to group co-located workers together.
	 */
	private static class FewestMachinesComparator extends HostnameComparator {
		/*
		 * Map storing the number of workers for a particular host
		 */
		private Map<String, Integer> fHostCountMap = new HashMap<String, Integer>();

		/*
		 * Cache the number of workers available for a particular host
		 */
		public FewestMachinesComparator(Worker[] workers) {
			// Counts are taken once from the array being sorted, so this comparator only works for
			// workers in that array. A host missing from the map makes compare fail when it
			// unboxes null. Hosts a, a, a, b give the map {a=3, b=1}.
			for (Worker worker : workers) {
				String hostname = getHostName(worker);
				Integer count = fHostCountMap.get(hostname);
				fHostCountMap.put(hostname, count == null ? 1 : count + 1);
			}
		}

		/**
		 * The arguments are swapped to sort by count in descending order. With a=3 and b=1, every
		 * worker on a comes before the one on b. Equal counts fall back to the hostname order,
		 * then the worker name.
		 */
		public int compare(Worker w1, Worker w2) {
			// Return hosts which have more workers first.
			int res = fHostCountMap.get(getHostName(w2)).compareTo(
					fHostCountMap.get(getHostName(w1)));

			if (res == 0) {
				// If hosts have the same number of workers, sort by hostname
				res = super.compare(w1, w2);
			}
			return res;
		}
	}

	/*
	 * Gets the hostname of the worker, or returns the empty string if the
	 * worker is null.
	 */
	private static String getHostName(Worker worker) {
		try {
			return worker == null ? "" : worker.getHostName();
		} catch (RemoteException e) {
			assert false;
			return null; // remote exception cannot be thrown.
		}
	}

	/*
	 * Gets the name of the worker, or returns the empty string if the worker is
	 * null.
	 */
	private static String getName(Worker worker) {
		try {
			return worker == null ? "" : worker.getName();
		} catch (RemoteException e) {
			assert false;
			return null; // remote exception cannot be thrown.
		}
	}

	/*
	 * Interface to abstract the sort algorithm used in this class.
	 */
	interface WorkerSorter {
		/**
		 * Sort the provided array of workers.
		 * 
		 * @param workers
		 *            the array of workers to sort.
		 */
		public void sort(Worker[] workers);
	}
}
