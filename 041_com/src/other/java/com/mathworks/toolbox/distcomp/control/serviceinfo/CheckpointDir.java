package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;

import java.io.File;

/**
 * A custom data structure holding information about a LogDirectory.
 */
public final class CheckpointDir {

    private final String fMDCSHostname;
    private final String fServiceName;
    private final ServiceType fServiceType;
    private final CheckPointPostFixes fPostFixType;

    /**
     * Each element generates the postfix of a logfile of a specific {@link ServiceType}.
     */
    private enum CheckPointPostFixes {

	PERSISTENT_LOG(new PostFixFunction() {
	    public String invoke(ServiceType type) {
		return type.getServicePostfix();
	    }
	}),

	SHARED_VM_LOG(new PostFixFunction() {
	    public String invoke(ServiceType type) {
		return type.getServiceSharedVMPostfix();
	    }
	});

	/**
	 * The {@link PostFixFunction} of this enum.
	 */
	private final PostFixFunction fPostFixFunction;

	/**
	 * Constructor.
	 * @param f {@link PostFixFunction}
	 */
	private CheckPointPostFixes(final PostFixFunction f) {
	    this.fPostFixFunction = f;
	}

	/**
	 * Query the postfix of a log directory for a specific {@link ServiceType}
	 * @param type the type of the service.
	 * @return The postfix used by Log directories at the specific instance.
	 */
	public String getPostFix(ServiceType type) {
	    return this.fPostFixFunction.invoke(type);
	}
    }

    /**
     * A function object used to query different postfixes.
     */
    private static interface PostFixFunction {
	/**
	 * Invocation for the post fix functions.
	 * 
	 * @param type
	 *            A ServiceType of the logfile
	 * @return a postfix to this service type
	 */
	String invoke(ServiceType type);
    }

    /**
     * Constructor.
     * 
     * @param dirLocation
     *            the Name location of this log directory.
     * @throws InvalidCheckpointDirException
     *             If the Location is not a valid log directory.
     */
    CheckpointDir(String dirLocation) throws InvalidCheckpointDirException {

	final File dir = new File(dirLocation);
	if (!dir.isDirectory()) {
	    throw new InvalidCheckpointDirException("Path '" + dirLocation + " is no directory.");
	}
	final String dirname = dir.getName();
	// Limit 2 keeps every later '_' in the remainder, so "host_a_b" gives hostname "host" and
	// remainder "a_b"; a name without '_' is rejected below.
	final String[] split = dirname.split("_", 2);

	if (split.length != 2) {
	    throw new InvalidCheckpointDirException("Cannot split hostname from dir '" + dirname + "'");
	}

	// the part before the first '_' is the hostname
	this.fMDCSHostname = split[0];
	// The first match wins: service types in declaration order, and PERSISTENT_LOG before
	// SHARED_VM_LOG for each type. Reordering either enum can change which type a directory gets.
	for (ServiceType type : ServiceType.values()) {
	    for (CheckPointPostFixes fix : CheckPointPostFixes.values()) {
		final String postfix = fix.getPostFix(type);
		// The postfix may sit anywhere in the remainder. Using its last occurrence keeps an
		// earlier copy inside the service name from cutting the name short.
		final int i = split[1].lastIndexOf(postfix);
		if (i >= 0) {
		    // A worker directory that is empty, cannot be listed (null) or holds only "matlab" is
		    // not taken as a worker. The loops then go on to the next postfix and type, and may
		    // end in the exception.
		    if (type == ServiceType.WORKER) {
			// skip worker dirs that are empty or only hold the matlab subdirectory
			File[] filesins=dir.listFiles();
			if (filesins != null && filesins.length != 0 ) {
				if (filesins.length==1 && filesins[0].getName().equals("matlab")) {
					continue;
				}
			} else {
				continue;
			}
		    }
		    // The service name is the text before the postfix, e.g. remainder "abcP" with postfix
		    // "P" gives "abc".
		    this.fServiceName = split[1].substring(0, i);
		    this.fServiceType = type;
		    this.fPostFixType = fix;
		    return;
		}
	    }
	}
	throw new InvalidCheckpointDirException("Dir '" + dirname + "' does not belong to a service of checked types.");
    }

    /**
     * Factory method that creates a ServiceInfo Object.
     * 
     * @param host
     *            the Host that is created.
     * @return A ServiceInfo object, or null if the service type is not supported.
     */
    public ServiceInfo createServiceInfo(String host) {
	final Host h = new Host(host, this.fMDCSHostname);
	// PHOENIX ignores fServiceName. Any type not listed here yields null.
	switch (this.fServiceType) {
	case PHOENIX:
	    return MJSServiceInfo.createStoppedInfo(h);
	case WORKER:
	    return new WorkerServiceInfo(this.fServiceName, h);
	case WORKERGROUP:
	    return new WorkerGroupServiceInfo(this.fServiceName, h);
	case JOBMANAGER:
	    return new JobManagerServiceInfo(this.fServiceName, h);	    
	default:
	    return null;
	}
    }

    /**
     * Is the Logfile a persistent logfile created by a full MDCS instance.
     * 
     * @return true iff this is a persistent log file.
     */
    public boolean isPersistentLog() {
	return this.fPostFixType != null && this.fPostFixType.equals(CheckPointPostFixes.PERSISTENT_LOG);
    }

    /**
     * Is the Logfile a logfile produced by a MDCS instance attached to a local
     * VM.
     * 
     * @return true iff this is a local MDCS VM Logfile.
     */
    public boolean isSharedVMLog() {
      return this.fPostFixType != null && this.fPostFixType.equals(CheckPointPostFixes.SHARED_VM_LOG);
    }

	public ServiceType getServiceType(){
	return this.fServiceType;
    }

    public String getServiceName() {
	return this.fServiceName;
    }
}
