/*
 * Serves batch requests on jobs or tasks named by Uuid arrays. Each public method wraps a per-unit
 * action in an anonymous AccessInvocationSmallReturn or AccessInvocationWithoutReturn and passes
 * it to accessInvocation; the invoke method receives a work unit and its index. The getters fill a
 * result array sized to the input, so slot i answers for Uuid i. Timeout, cancel and destroy first
 * check the caller's credentials against the unit's owner and authorised users through the
 * AuthorisationModule given at construction, and turn authorisation failures into
 * AuthorisationWrapperException. rerunOrCancel runs with no credential check.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.jini.id.Uuid;

public abstract class WorkUnitAccessImpl extends DistcompListenableAccessImpl implements WorkUnitAccessRemote {
	/**
	 * Set once in the constructor and read through getAuthorisationModule by every credential and
	 * user check in this class.
	 */
	private AuthorisationModule fAuthorisationModule;
	
	protected WorkUnitAccessImpl(long anObjectId, StorageCache aStorage,
			DataStorage someData, String aName,
			JobManagerProxy aJobManager, AuthorisationModule anAuthorisationModule,
			ExporterFactory exporterFactory) 
	throws ExportException, DistcompProxy.SerializeProxyException  {

		super(anObjectId, aStorage, someData, aName, aJobManager,
				exporterFactory);
		fAuthorisationModule = anAuthorisationModule;
	}

	/**
	 * Cannot be overridden, so subclasses and the checks in this class always see the same module.
	 */
	protected final AuthorisationModule getAuthorisationModule() {
		return fAuthorisationModule;
	}
	
	/**
	 * Builds the owner identity from the unit's user name and a list of identities from its
	 * authorised user names, then asks the module to check the credential provider against them.
	 * For a unit with no authorised users the list is empty, which is the same input
	 * checkCredentialsOnlyOwner gives.
	 */
	protected void checkCredentials(final WorkUnit aWorkUnit,
			final CredentialProviderLocal aCredentialProvider)
	throws AuthorisationWrapperException {
		
		final UserIdentity owner = new UserIdentity(aWorkUnit.getUserName());
		final List etps = new LinkedList();
		
		// Make a list of userIdentities from the list of strings 
		final String[] users = aWorkUnit.getAuthorisedUsers();
		for (final String user : users) {
			etps.add(new UserIdentity(user));
		}
		
		// Wrap an authorisation failure in an AuthorisationWrapperException
		try {
			getAuthorisationModule().checkCredentials(owner, etps, aCredentialProvider);
		} catch (AuthorisationFailedException e) {
			// Wrapping lets the failure leave through the AuthorisationWrapperException declared
			// by this method and by the invoke methods that call it.
			throw new AuthorisationWrapperException(e);
		}
	}
	
	protected void checkCredentialsOnlyOwner(final WorkUnit aWorkUnit,
			final CredentialProviderLocal aCredentialProvider)
	throws AuthorisationWrapperException {
		
		final UserIdentity owner = new UserIdentity(aWorkUnit.getUserName());
		// Always empty, so the module is given the owner as the only identity to match.
		final List etps = new LinkedList();
		
		// Wrap an authorisation failure in an AuthorisationWrapperException
		try {
			getAuthorisationModule().checkCredentials(owner, etps, aCredentialProvider);
		} catch (AuthorisationFailedException e) {
			throw new AuthorisationWrapperException(e);
		}
	}
	
	/**
	 * Throws AuthorisationWrapperException wrapping UnknownUserException when the module reports
	 * that no such user exists, and returns quietly otherwise.
	 */
	protected void checkUserExists(final String aUserName) 
	throws AuthorisationWrapperException {
		UserIdentity userId = new UserIdentity(aUserName);
		
		if (!getAuthorisationModule().userExists(userId)) {
			throw new AuthorisationWrapperException(new UnknownUserException(userId));
		}
	}
	
	/*
	 * Methods from WorkUnitAccess
	 */
	public long[] getTimeout(final Uuid[] aWorkUnits) throws RemoteException {
		
		AccessInvocationSmallReturn accessInvocation = 
			new AccessInvocationSmallReturn(aWorkUnits) {
				// Sized to the request, so each slot matches one Uuid by position; any slot that
				// invoke is never called for keeps the value 0.
				long[] iTimeouts = new long[aWorkUnits.length];
				
				public void invoke(final WorkUnit workUnit, int anIndex) {
					iTimeouts[anIndex] = workUnit.getTimeout();
				}

				protected Object getReturnValue() {
					return iTimeouts;
				}
		};
		
		// The cast matches the long[] built in getReturnValue above; the other getters below
		// follow the same pattern with their own array types.
		return (long[]) accessInvocation(accessInvocation);
	}

	public long[] getNum(final Uuid[] aWorkUnits) throws RemoteException {
		
		AccessInvocationSmallReturn accessInvocation = 
			new AccessInvocationSmallReturn(aWorkUnits) {
				long[] iNums = new long[aWorkUnits.length];
				
				public void invoke(final WorkUnit workUnit, int anIndex) {
					iNums[anIndex] = workUnit.getNum();
				}

				protected Object getReturnValue() {
					return iNums;
				}
		};
		
		return (long[]) accessInvocation(accessInvocation);
	}

	public int[] getState(final Uuid[] aWorkUnits) throws RemoteException {
		
		AccessInvocationSmallReturn accessInvocation = 
			new AccessInvocationSmallReturn(aWorkUnits) {
				int[] iStates = new int[aWorkUnits.length];
				
				public void invoke(final WorkUnit workUnit, int anIndex) {
					iStates[anIndex] = workUnit.getState();
				}

				protected Object getReturnValue() {
					return iStates;
				}
		};
		
		return (int[]) accessInvocation(accessInvocation);
	}

	public Date[] getCreateTime(final Uuid[] aWorkUnits) throws RemoteException {
		
		AccessInvocationSmallReturn accessInvocation = 
			new AccessInvocationSmallReturn(aWorkUnits) {
				// As with the other getters, any slot that invoke does not fill stays null here.
				Date[] iCreateTimes = new Date[aWorkUnits.length];
				
				public void invoke(final WorkUnit workUnit, int anIndex) {
					iCreateTimes[anIndex] = workUnit.getCreateTime();
				}

				protected Object getReturnValue() {
					return iCreateTimes;
				}
		};
		
		return (Date[]) accessInvocation(accessInvocation);
	}

	public Date[] getStartTime(final Uuid[] aWorkUnits) throws RemoteException {
		
		AccessInvocationSmallReturn accessInvocation = 
			new AccessInvocationSmallReturn(aWorkUnits) {
				Date[] iStartTimes = new Date[aWorkUnits.length];
				
				public void invoke(final WorkUnit workUnit, int anIndex) {
					iStartTimes[anIndex] = workUnit.getStartTime();
				}

				protected Object getReturnValue() {
					return iStartTimes;
				}
		};
		
		return (Date[]) accessInvocation(accessInvocation);
	}

	public Date[] getFinishTime(final Uuid[] aWorkUnits) throws RemoteException {
		
		AccessInvocationSmallReturn accessInvocation = 
			new AccessInvocationSmallReturn(aWorkUnits) {
				Date[] iFinishTimes = new Date[aWorkUnits.length];
				
				public void invoke(final WorkUnit workUnit, int anIndex) {
					iFinishTimes[anIndex] = workUnit.getFinishTime();
				}

				protected Object getReturnValue() {
					return iFinishTimes;
				}
		};
		
		return (Date[]) accessInvocation(accessInvocation);
	}

	public long[] getRunningDuration(final Uuid[] aWorkUnits) throws RemoteException {
		
		AccessInvocationSmallReturn accessInvocation = new AccessInvocationSmallReturn(aWorkUnits) {
			long[] iRunningDurations = new long[aWorkUnits.length];

			public void invoke(final WorkUnit workUnit, int anIndex) {
				iRunningDurations[anIndex] = workUnit.getRunningDuration();
			}

			protected Object getReturnValue() {
				return iRunningDurations;
			}
		};

		return (long[]) accessInvocation(accessInvocation);
	}
	
	public void setTimeout(Uuid[] aWorkUnits, final long[] aTimeouts,
			final CredentialProviderLocal aCredentialProvider)
	throws AuthorisationWrapperException, RemoteException {
		
		AccessInvocationWithoutReturn accessInvocation = new AccessInvocationWithoutReturn(aWorkUnits) {
			public void invoke(final WorkUnit workUnit, int anIndex) throws AuthorisationWrapperException, DistcompException {
				// Runs for each unit before it is changed, so a caller without rights to this unit
				// never reaches setTimeout for it.
				checkCredentials(workUnit, aCredentialProvider);
				
				try {
					// aTimeouts is read by the same index as the Uuid, so it needs at least as
					// many entries as aWorkUnits, or an ArrayIndexOutOfBoundsException follows.
					workUnit.setTimeout(aTimeouts[anIndex]);
				} catch (WorkUnitStateException e) {
					// Converts the state exception into DistcompException, which this invoke is
					// declared to throw.
					throw new DistcompException(e);
				}
			}
			
		};
		
		accessInvocation(accessInvocation);
	}

	public void cancel(Uuid[] aWorkUnits, final String[] aMessages,
			final CredentialProviderLocal aCredentialProvider)
	throws AuthorisationWrapperException, RemoteException {
		
		AccessInvocationWithoutReturn accessInvocation = new AccessInvocationWithoutReturn(aWorkUnits) {
			public void invoke(final WorkUnit workUnit, int anIndex) 
			throws AuthorisationWrapperException {
				checkCredentials(workUnit, aCredentialProvider);
				
				// Messages pair with units by index, as timeouts do in setTimeout, so aMessages
				// must be at least as long as aWorkUnits.
				workUnit.cancel(aMessages[anIndex]);
			}
		};
		
		accessInvocation(accessInvocation);
	}


	public void destroy(Uuid[] aWorkUnits,
			final CredentialProviderLocal aCredentialProvider)
	throws AuthorisationWrapperException, RemoteException {
		
		AccessInvocationWithoutReturn accessInvocation = new AccessInvocationWithoutReturn(aWorkUnits) {
			public void invoke(final WorkUnit workUnit, int anIndex) 
			throws AuthorisationWrapperException, DistcompException {
				checkCredentials(workUnit, aCredentialProvider);
				
				workUnit.destroy();	
			}
		};
		
		accessInvocation(accessInvocation);

	}

	public void rerunOrCancel(Uuid[] aWorkUnits, final String[] aMessages)
	throws RemoteException {

		AccessInvocationWithoutReturn accessInvocation = new AccessInvocationWithoutReturn(aWorkUnits) {
			public void invoke(final WorkUnit workUnit, int anIndex) {
				// No credential check runs before this call; message i goes with unit i.
				workUnit.rerunOrCancel(aMessages[anIndex]);
			}
		};
		
		accessInvocation(accessInvocation);
	}
}
