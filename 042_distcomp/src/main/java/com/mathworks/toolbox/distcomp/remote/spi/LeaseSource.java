package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * LeaseSource is initialized with a LeaseMonitorFactory so it does
 * not need to know which type of LeasableConnection is being
 * multiplexed.
 * 
 *
 * @param <T>
 * type of {@link LeasableConnection}.
 */
public final class LeaseSource<T extends LeasableConnection> {

	/*-------------------------------------------------------------------------
	 * Instance fields
	 *-----------------------------------------------------------------------*/

	/**
	 * Guards the maps below.
	 */
	private final Lock fLock = new ReentrantLock();

	/**
	 * Keeps track of the LeaseMonitor for each hostname and
	 * parameterMap so that whether or not to create a new one can
	 * be decided.
	 */
	private final Map<HostParameterKey, LeaseMonitor<T>> fHostsToLeaseMonitors;

	/**
	 * Tracks which LeaseMonitors have disconnectors and the
	 * disconnector that has been scheduled for that LeaseMonitor.
	 */
	private final Map<LeaseMonitor<T>, FutureTask<Object>> fLeaseMonitorsToDisconnectors;

	/**
	 * Schedules disconnectors for execution.
	 */
	private final ScheduledThreadPoolExecutor fDisconnectorExecutor;

	/**
	 * Creates the LeaseMonitors managed by this LeaseSource.
	 */
	private final LeaseMonitorFactory<T> fLeaseMonitorFactory;

	/*-------------------------------------------------------------------------
	 * Constructors
	 *-----------------------------------------------------------------------*/

	/**
	 * @param leaseMonitorFactory
	 * LeaseMonitorFactory that generates a LeaseMonitor
	 * for this LeaseSource to manage.
	 */
	public LeaseSource(final LeaseMonitorFactory<T> leaseMonitorFactory) {
		this.fHostsToLeaseMonitors = new HashMap<HostParameterKey, LeaseMonitor<T>>();
		this.fLeaseMonitorsToDisconnectors = new HashMap<LeaseMonitor<T>, FutureTask<Object>>();
		// All maps start empty; monitors are created lazily by getLease or
		// ensureLeaseMonitorExists.
		this.fLeaseMonitorFactory = leaseMonitorFactory;
		// One daemon thread, so disconnectors run one at a time and a pending disconnect never
		// keeps the JVM alive.
		this.fDisconnectorExecutor = new ScheduledThreadPoolExecutor(1,
				NamedThreadFactory.createDaemonThreadFactory(
						this.getClass().getSimpleName()
								+ " fDisconnectorExecutor"));

		// Every instance registers its own hook, and the runtime holds it, and through it this
		// LeaseSource, until shutdown.
		addDisconnectorShutdownHook();
	}

	/**
	 * @param leaseMonitorFactory
	 * LeaseMonitorFactory that generates a LeaseMonitor
	 * for this LeaseSource to manage.
	 * @param disconnectorExecutor
	 * fDisconnectorExecutor.
	 */
	public LeaseSource(final LeaseMonitorFactory<T> leaseMonitorFactory,
			final ScheduledThreadPoolExecutor disconnectorExecutor) {
		this.fHostsToLeaseMonitors = new HashMap<HostParameterKey, LeaseMonitor<T>>();
		this.fLeaseMonitorsToDisconnectors = new HashMap<LeaseMonitor<T>, FutureTask<Object>>();
		this.fLeaseMonitorFactory = leaseMonitorFactory;
		// The caller owns this executor; nothing in this class shuts it down.
		this.fDisconnectorExecutor = disconnectorExecutor;

		addDisconnectorShutdownHook();
	}

	/**
	 * At shutdown forcibly disconnect all LeaseMonitors that are in
	 * the connected state.
	 */
	private Thread addDisconnectorShutdownHook() {
		final Thread disconnectorShutdownHook = new Thread(
				"LeaseSourceDisconnectorShutdownHook") {

			public void run() {
				// Iterates a copy taken under fLock, so monitors added or removed while the hook
				// runs do not disturb the loop, and disconnectWithNoRelease runs without the lock
				// held.
				for (final LeaseMonitor<T> leaseMonitor : getLeaseMonitors()) {
					if (leaseMonitor.isConnected()) {
						leaseMonitor.disconnectWithNoRelease();
					}
				}
			}
		};

		Runtime.getRuntime().addShutdownHook(disconnectorShutdownHook);

		return disconnectorShutdownHook;
	}

	/**
	 * @return all known LeaseMonitor(s).
	 */
	private Collection<LeaseMonitor<T>> getLeaseMonitors() {
		fLock.lock();
		try {
			return new HashSet<LeaseMonitor<T>>(fHostsToLeaseMonitors.values());
		} finally {
			fLock.unlock();
		}
	}

	/*-------------------------------------------------------------------------
	 * Resource management
	 *-----------------------------------------------------------------------*/

	/**
	 * If a active LeaseMonitor for {@code hostname} and
	 * {@code parameterMap} does not exist, then this method creates
	 * a new LeaseMonitor via the LeaseMonitorFactory.
	 * 
	 * Otherwise it leases out an existing LeaseMonitor already
	 * associated with {@code hostname} and {@code parameterMap}.
	 * 
	 * @param hostname
	 * cluster host to connect to.
	 * @param parameterMap
	 * connection parameters.
	 * @return Lease<T> that wraps a {@link LeasableConnection}.
	 * @throws DispatchException
	 * thrown by other methods.
	 */
	@SuppressWarnings("unchecked")
	public Lease<T> getLease(final String hostname,
			final ParameterMap parameterMap) throws DispatchException {
		return getLease(new SimpleHostParameterKey(hostname, parameterMap));
	}

	/**
	 * For the hostname and parameterMap contained within
	 * {@code hostParameterKey} return a Lease.
	 * 
	 * @param hostParameterKey
	 * host param key.
	 * @return Lease<T> that wraps a {@link LeasableConnection}.
	 * @throws DispatchException
	 * thrown by other methods.
	 */
	@SuppressWarnings("unchecked")
	public Lease<T> getLease(final HostParameterKey hostParameterKey)
			throws DispatchException {

		// fLock is reentrant, which the nested calls rely on: getLeaseMonitor, createLeaseMonitor,
		// scheduleDisconnectorIfNeeded and unscheduleDisconnector each lock again while this
		// caller already holds it.
		fLock.lock();
		try {
			final LeaseMonitor<T> leaseMonitor = getLeaseMonitor(hostParameterKey);
			// Claim before unscheduling, both under fLock. A disconnector that has already started
			// waits on the lock and, once in, sees this lease outstanding, so it does not
			// disconnect.
			final Lease<T> lease = leaseMonitor.claim();

			unscheduleDisconnector(leaseMonitor);

			return lease;
		} finally {
			fLock.unlock();
		}
	}

	/**
	 * @param hostParameterKey
	 * hostParameterKey, the host to retrieve the leaseMonitor
	 * for.
	 * @return LeaseMonitor<T> that corresponds with
	 * {@code hostParameterKey}, always connected.
	 * @throws DispatchException
	 * thrown by other methods.
	 */
	private LeaseMonitor<T> getLeaseMonitor(
			final HostParameterKey hostParameterKey) throws DispatchException {
		fLock.lock();
		try {
			LeaseMonitor<T> leaseMonitor = fHostsToLeaseMonitors
					.get(hostParameterKey);

			// A monitor that is still mapped but no longer connected is replaced; put overwrites
			// its entry.
			if (leaseMonitor == null || (!leaseMonitor.isConnected())) {
				leaseMonitor = createLeaseMonitor(hostParameterKey);
			}

			return leaseMonitor;
		} finally {
			fLock.unlock();
		}
	}

	/**
	 * @param hostParameterKey
	 * hostParameterKey.
	 * @return the newly created LeaseMonitor.
	 * @throws DispatchException
	 * thrown by the LeaseMonitorFactory.
	 */
	private LeaseMonitor<T> createLeaseMonitor(
			final HostParameterKey hostParameterKey) throws DispatchException {

		fLock.lock();
		try {
			final LeaseMonitor<T> leaseMonitor = fLeaseMonitorFactory
					.newLeaseMonitor(hostParameterKey.getHostname(),
							hostParameterKey.getParameterMap(), this);

			fHostsToLeaseMonitors.put(hostParameterKey, leaseMonitor);
			// A new monitor with no leases gets an idle disconnector at once. getLease cancels it
			// right after claiming; after ensureLeaseMonitorExists it stays, so an unused monitor
			// is dropped after its idle time.
			scheduleDisconnectorIfNeeded(leaseMonitor);

			return leaseMonitor;
		} finally {
			fLock.unlock();
		}
	}

	/**
	 * @param lease
	 * channel client.
	 */
	@SuppressWarnings("unchecked")
	public void release(final Lease<T> lease) {

		fLock.lock();
		try {
			final LeaseMonitor<T> leaseMonitor = lease.getLeaseMonitor();

			// Rescheduling after each release makes the idle countdown start from the last
			// release, and a disconnector is set only once no leases remain.
			leaseMonitor.release(lease);
			scheduleDisconnectorIfNeeded(leaseMonitor);
		} finally {
			fLock.unlock();
		}
	}

	/**
	 * Makes sure a connected LeaseMonitor exists for {@code hostname}
	 * and {@code parameterMap}, creating one if needed.
	 * 
	 * @param hostname
	 * hostname to create a leaseMonitor for.
	 * @param parameterMap
	 * connection parameters.
	 * @throws DispatchException
	 * thrown by other methods.
	 */
	public void ensureLeaseMonitorExists(final String hostname,
			final ParameterMap parameterMap) throws DispatchException {
		getLeaseMonitor(new SimpleHostParameterKey(hostname, parameterMap));
	}

	/*-------------------------------------------------------------------------
	 * Session disconnection and disconnectors.
	 *-----------------------------------------------------------------------*/

	/**
	 * @param leaseMonitor
	 * leaseMonitor.
	 */
	void scheduleDisconnectorIfNeeded(final LeaseMonitor<T> leaseMonitor) {
		fLock.lock();
		try {
			// Dropping any earlier disconnector first keeps at most one per monitor and restarts
			// its countdown.
			unscheduleDisconnector(leaseMonitor);

			if (leaseMonitor.noLeasesOutstanding()) {
				final Disconnector<T> disconnector = new Disconnector<T>(this,
						leaseMonitor);

				// Wrapped in a FutureTask so it can be cancelled; a cancelled FutureTask does
				// nothing when its scheduled time comes.
				final FutureTask<Object> futureDisconnector = new FutureTask<Object>(
						disconnector, new Object());

				fLeaseMonitorsToDisconnectors.put(leaseMonitor,
						futureDisconnector);

				final int idleSecondsBeforeDisconnect = leaseMonitor
						.getIdleSecondsBeforeDisconnect();

				// Delay is in whole seconds; zero or negative runs as soon as the executor thread
				// is free. The map entry is added before scheduling so unscheduleDisconnector can
				// always find it.
				fDisconnectorExecutor.schedule(futureDisconnector,
						idleSecondsBeforeDisconnect, TimeUnit.SECONDS);

				Logger.LOGGER.finest("Disconnector " + futureDisconnector
						+ " scheduled in " + idleSecondsBeforeDisconnect
						+ " seconds.");
			}
		} finally {
			fLock.unlock();
		}
	}

	/**
	 * For {@code leaseMonitor} unschedule whatever Disconnector has
	 * been registered for {@code leaseMonitor}.
	 * 
	 * @param leaseMonitor
	 * leaseMonitor.
	 */
	void unscheduleDisconnector(final LeaseMonitor<T> leaseMonitor) {
		fLock.lock();
		try {
			final FutureTask<Object> futureDisconnector = fLeaseMonitorsToDisconnectors
					.remove(leaseMonitor);

			// cancel(false) does not stop a disconnector already inside run(); that one still
			// cannot disconnect a leased monitor because disconnectIfSafe rechecks leases under
			// fLock.
			if (futureDisconnector != null) {
				/*
				 * Cancel without interrupting the disconnector.
				 */
				futureDisconnector.cancel(false);
				fDisconnectorExecutor.purge(); // drop the cancelled task from the queue

				Logger.LOGGER.finest("Disconnector " + futureDisconnector
						+ " unscheduled.");
			}
		} finally {
			fLock.unlock();
		}
	}

	/**
	 * <p>
	 * If any leases are outstanding, then disconnection is aborted.
	 * </p>
	 * 
	 * <p>
	 * Otherwise {@code leaseMonitor} is disconnected, removed from
	 * {@code fHostsToLeaseMonitors} and its Disconnector is unscheduled.
	 * </p>
	 * 
	 * @param leaseMonitor
	 * leaseMonitor.
	 * @return always true.
	 */
	boolean disconnectIfSafe(final LeaseMonitor<T> leaseMonitor) {
		fLock.lock();
		try {
			// The lease check and the disconnect are one call on the monitor made under fLock, so
			// no lease can be claimed between them through this LeaseSource. The key rebuilt below
			// matches the stored entry because equality uses only hostname and parameterMap.
			if (leaseMonitor.disconnectIfNoLeasesOutstanding()) {
				/*
				 * Remove the leaseMonitor -> Disconnector
				 * mapping and the hostname + parameterMap ->
				 * leaseMonitor mapping.
				 */
				fHostsToLeaseMonitors.remove(new SimpleHostParameterKey(
						leaseMonitor.getHostname(),
						leaseMonitor.getParameterMap()));
				unscheduleDisconnector(leaseMonitor);
			}

			return true;

		} finally {
			fLock.unlock();
		}
	}

	/*-------------------------------------------------------------------------
	 * Member classes
	 *-----------------------------------------------------------------------*/

	private static final class Disconnector<T extends LeasableConnection>
			implements Runnable {

		/*
		 * Instance fields.
		 */
		private final LeaseSource<T> fChannelLeaseSource;
		private final LeaseMonitor<T> fSessionMonitor;

		Disconnector(final LeaseSource<T> channelLeaseSource,
				final LeaseMonitor<T> sessionMonitor) {
			this.fChannelLeaseSource = channelLeaseSource;
			this.fSessionMonitor = sessionMonitor;
		}

		/**
		 * Disconnect {@code sessionMonitor} if safe, otherwise reschedule.
		 */
		public void run() {
			if (!fChannelLeaseSource.disconnectIfSafe(fSessionMonitor)) {
				fChannelLeaseSource.scheduleDisconnectorIfNeeded(fSessionMonitor);
			}
		}

	}

	/**
	 * Value key: equal hostname and parameterMap select the same map entry, so a new instance per
	 * call still finds the stored monitor.
	 */
	private static final class SimpleHostParameterKey implements
			HostParameterKey {
		private final String fHostname;
		private final ParameterMap fParameterMap;

		public SimpleHostParameterKey(final String hostname,
				final ParameterMap parameterMap) {
			this.fHostname = hostname;
			this.fParameterMap = parameterMap;
		}

		/**
		 * @return hostname given into constructor.
		 */
		public String getHostname() {
			return fHostname;
		}

		/**
		 * @return parameterMap given into constructor.
		 */
		public ParameterMap getParameterMap() {
			return fParameterMap;
		}

		@Override
		public boolean equals(final Object other) {
			if (other == this) {
				return true;
			} else if (other instanceof HostParameterKey) {
				final HostParameterKey otherHostParameterKey = (HostParameterKey) other;
				if (fHostname.equals(otherHostParameterKey.getHostname())
						&& fParameterMap.equals(otherHostParameterKey
								.getParameterMap())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			// Must agree with equals for every HostParameterKey implementation used as a map key.
			// Neither field may be null, or equals and hashCode throw NullPointerException.
			return fHostname.hashCode() ^ fParameterMap.hashCode();
		}
	}
}
