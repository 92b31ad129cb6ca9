package com.mathworks.toolbox.distcomp.control.servicerequest;

import com.mathworks.toolbox.distcomp.control.ConfigRunner;
import com.mathworks.toolbox.distcomp.control.ControlJobmanager;
import com.mathworks.toolbox.distcomp.control.ControlStartStopProcess;

/**
 * Service requests for a job manager.
 */
public final class JobManagerServiceRequest extends ControlServiceRequest {

    /**
     * The same config file name is passed for every action, not just start.
     */
    private static final String sServiceConfigFile = "start-jobmanager.config";

    /** The lookup is only set for start actions. */
    private String fLookupHosts;

    /**
     * True unless registerAdminUser(false) is called before getControlCommand.
     */
    private boolean fRegisterAdminUser = true;
    private char[] fAdminPassword;

    private JobManagerServiceRequest(final String serviceName, final Host host, final ServiceAction action) {
        super(serviceName, host, action);
        // For START this sets fLookupHosts to the not-specified value. For other actions it
        // returns early, so fLookupHosts stays null.
        useMulticast(false);
    }

    /**
     * Create a start service request for the job manager with the specified
     * details.
     *
     * @param serviceName job manager name
     * @param host host to start service on
     * @return start service request
     */
    public static JobManagerServiceRequest createStartRequest(final String serviceName, final Host host) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.START);
    }

    /**
     * Create a resume service request for the job manager with the specified
     * details.
     *
     * @param serviceName job manager name
     * @param host host to resume service on
     * @return resume service request
     */
    public static JobManagerServiceRequest createResumeRequest(final String serviceName, final Host host) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.RESUME);
    }

    /**
     * Create a stop service request for the job manager with the specified
     * details.
     *
     * @param serviceName job manager name
     * @param host host to stop service on
     * @return stop service request
     */
    public static JobManagerServiceRequest createStopRequest(final String serviceName, final Host host) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.STOP);
    }

    /**
     * Create a destroy service request for the job manager with the specified
     * details.
     *
     * @param serviceName job manager name
     * @param host host to destroy service on
     * @return destroy service request
     */
    public static JobManagerServiceRequest createDestroyRequest(final String serviceName, final Host host) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.DESTROY);
    }

    /**
     * Create a hard restart service request for the job manager with the
     * specified details.
     *
     * @param serviceName job manager name
     * @param host host to hard restart service on
     * @return hard restart service request
     */
    public static JobManagerServiceRequest createHardRestartRequest(final String serviceName, final Host host) {
      return new JobManagerServiceRequest(serviceName, host, ServiceAction.HARD_RESTART);
    }

    /**
     * Create a soft restart service request for the job manager with the
     * specified details.
     *
     * @param serviceName job manager name
     * @param host host to soft restart service on
     * @return soft restart service request
     */
    public static JobManagerServiceRequest createSoftRestartRequest(final String serviceName, final Host host) {
        return new JobManagerServiceRequest(serviceName, host, ServiceAction.SOFT_RESTART);
    }

    /**
     * Call this method to set whether to use multicast for lookup or not.
     * The default is false.
     * It just applies to start commands.
     * @param enable true to use multicast.
     */
    public void useMulticast(final boolean enable) {
        // Lookup hosts only matter to start requests. For any other action this call changes
        // nothing.
        if (getAction() != ServiceAction.START) {
            return; //Don't do anything if not a start action
        }
        fLookupHosts = enable ? "USE_MULTICAST" : "JOB_MANAGER_LOOKUP_NOT_SPECIFIED";
    }

    /**
     * Creates the job manager control command for this request.
     */
    @Override
    public ControlStartStopProcess getControlCommand(final boolean hasActionFinished, final ConfigRunner configRunner) {
        // Create job manager launcher
        final ControlJobmanager jm = new ControlJobmanager(configRunner, hasActionFinished, sServiceConfigFile, getServiceName(), getHost().getHostname());

        // Set admin user registration and password, graphical.
        jm.registerAdminUser(fRegisterAdminUser);
        // Passed on as given, which is null if setAdminPassword was never called.
        jm.setAdminPassword(fAdminPassword);
        jm.setGraphical(true);

        // set lookup as required.
        if (hasActionFinished) {
            // When hasActionFinished is false the lookup is never set, whatever useMulticast
            // chose.
            jm.setLookupHosts(fLookupHosts);
        }
        return jm;
    }

    public void registerAdminUser(final boolean toRegister) {
        this.fRegisterAdminUser = toRegister;
  }

    public void setAdminPassword(final char[] adminPassword) {
        // The array itself is kept, not a copy, so later changes the caller makes to it show up in
        // the command built afterwards.
        this.fAdminPassword = adminPassword;
  }

}
