package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.admincenter.services.infra.JobRunner;
import com.mathworks.toolbox.distcomp.control.CommandListener;
import com.mathworks.toolbox.distcomp.control.CommandSender;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceStatus;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerConnectionStatus;
import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.Ping;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities.ResourceBundleMessenger;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A <code>StatusModel</code> provides ready access to the text, tooltip, and
 * severity of a service status.
 */
public class StatusModel implements Comparable<StatusModel> {

    /**
     * Level of severity to indicate how good this service is functioning.
     */
    public static enum Level {
        /**
         * Bad status
         */
        BAD,
        /**
         * Warning status
         */
        WARNING,
        /**
         * Everything's good.
         */
        GOOD,
        /**
         * The service is disabled, so we don't really care about any status
         * it may have.
         */
        DISABLED
    };

    /** Statuses */
    private final Level                            fLevel;
    private final ResourceBundleMessenger          fStatusMessenger;
    private final ResourceBundleMessenger          fTooltipMessenger;
    
    /**
     * Messenger keys and params are turned into text each time getText or getToolTip is called.
     * The text therefore follows the bundle and is not fixed when the model is built.
     */
    private static final ResourceBundleUtilities   sRes = ResourceBundleUtilities.getInstance(StatusModel.class);
    
    /** Keys to indicate a version mismatch when we're talking to a real MDCS. */
    private static final Object[]                  VERSION_MISMATCH_KEYS = new Object[] {
        CommandListener.ErrorKey.INVALID_CLASS_DETAIL,
        CommandListener.ErrorKey.INVALID_VERSION_DETAIL,
        CommandListener.ErrorKey.INVALID_CLASS,
        CommandListener.ErrorKey.INVALID_VERSION,
        CommandSender.ErrorKey.RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
        CommandSender.ErrorKey.SEND_FAILED_INCOMPATIBLE_VERSIONS
    };
    
    /** Keys to indicate a version mismatch when we're talking to a real MDCS. */
    private static final Set<Object>               VERSION_MISMATCH_KEYSET = new HashSet<Object>(Arrays.asList(VERSION_MISMATCH_KEYS));

    /**
     * Create a <code>StatusModel</code> with the given severity level, status
     * resource key, and tooltip resource key.
     * @param level The severity
     * @param statusKey The resource key for the status text
     * @param tooltipKey resource key for the tooltip text
     */
    private StatusModel(final Level level, final String statusKey, final String tooltipKey) {
        // Plain keys become messengers with no params, so the resource text for these keys must
        // not expect any arguments.
        this(level, new StatusResourceMessenger(statusKey), new StatusResourceMessenger(tooltipKey));
    }
    
    /**
     * Create a <code>StatusModel</code> with the given severity level, status
     * messenger, and tooltip messenger.
     * @param level The severity
     * @param statusMessenger resource messenger for the status text
     * @param tooltipMessenger resource messenger for the tooltip text
     */
    private StatusModel(final Level level, final ResourceBundleMessenger statusMessenger, final ResourceBundleMessenger tooltipMessenger) {
        // This is checked only when assertions are enabled. Nothing else guards these arguments.
        assert level != null && statusMessenger != null && tooltipMessenger != null : "level and keys must be non-null."; //$NON-NLS-1$
        fLevel = level;
        fStatusMessenger = statusMessenger;
        fTooltipMessenger = tooltipMessenger;
    }
    

    /**
     * @param serviceInfo A <code>JobManagerServiceInfo</code>
     * @return <code>StatusModel</code> that describes its status
     */
    public static StatusModel getJMServiceStatusModel(final JobManagerServiceInfo serviceInfo) {
        final ServiceStatus status = serviceInfo.getStatus();
        
        // Any status other than RUNNING counts as BAD. This method never produces WARNING.
        final StatusModel.Level level = (status == ServiceStatus.RUNNING) ? Level.GOOD
                                                                          : Level.BAD;
        
        // Both keys append the status's string form. The bundle needs a status entry and a job
        // manager tooltip entry for every ServiceStatus value.
        final String statusKey = "services.model.servicestatus." + status; //$NON-NLS-1$
        final String tooltipKey = "services.model.servicestatus.jm.tt." + status; //$NON-NLS-1$

        return new StatusModel(level, statusKey, tooltipKey);
    }
    
    /**
     * @param serviceInfo A <code>MDCSServiceInfo</code>
     * @return <code>StatusModel</code> that describes its status
     */
    public static StatusModel getMDCSServiceStatusModel(final MDCSServiceInfo serviceInfo) {
        final ServiceStatus status = serviceInfo.getStatus();
        
        final StatusModel.Level level = (status == ServiceStatus.RUNNING) ? Level.GOOD
                                                                          : Level.BAD;
        // The version-mismatch key below may replace this. The level stays BAD either way, because
        // that branch only runs for an UNKNOWN status.
        String statusKey = "services.model.servicestatus." + status; //$NON-NLS-1$
        // Now dig a little deeper into the exception.
        Throwable exception = serviceInfo.getException();
        // The control sender hands the command sender's diagnostic exception on as the cause of
        // its dispatch exception; it is read from there, as DefaultResponseHandler reads it.
        if (!(exception instanceof DistcompDiagnosticException) && exception != null
                && exception.getCause() instanceof DistcompDiagnosticException) {
            exception = exception.getCause();
        }
        if (status == ServiceStatus.UNKNOWN && exception != null) {
            
            // Timeouts and diagnostic exceptions get their own tooltip messages.
            
            if (exception instanceof JobRunner.MDCSTimeoutException) {
                // The host name is passed as the message param so the timeout tooltip can name the
                // host.
                final StatusResourceMessenger tooltip = new StatusResourceMessenger("services.model.servicestatus.mdcs.tt.timedout", serviceInfo.getHostName()); //$NON-NLS-1$
                return new StatusModel(level, new StatusResourceMessenger(statusKey), tooltip);
            } else if (exception instanceof DistcompDiagnosticException) {                
                // The exception is itself a ResourceBundleMessenger. Its own key and params become
                // the tooltip unless a remote version mismatch replaces them.
                ResourceBundleMessenger tooltip = (DistcompDiagnosticException)exception;

                if (isVersionMismatch((DistcompDiagnosticException)exception)) {
                    statusKey = "services.model.status.version_mismatch"; //$NON-NLS-1$
                    final Throwable rootCause = exception.getCause();
                    
                    // Only a remote error with a cause gets the host-specific tooltip. A local
                    // mismatch keeps the exception's own tooltip but still gets the mismatch
                    // status text.
                    if (rootCause != null && isRemoteError((DistcompDiagnosticException)exception)) {
                        final Object param = getRemoteMessageParam(rootCause);
                        tooltip = new StatusResourceMessenger(CommandSender.ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST,
                                                              serviceInfo.getHostName(), param);
                    }
                }
                
                final StatusResourceMessenger statusMessager = new StatusResourceMessenger(statusKey);
                return new StatusModel(level, statusMessager, tooltip);
            }
        }
        // This is reached for every status except UNKNOWN with a timeout or diagnostic exception.
        // Other exception types keep the generic MDCS tooltip.
        final String tooltipKey = "services.model.servicestatus.mdcs.tt." + status; //$NON-NLS-1$
        return new StatusModel(level, statusKey, tooltipKey);
    }
    
    /**
     * @param serviceInfo A <code>WorkerServiceInfo</code>
     * @return <code>StatusModel</code> that describes its connection status
     */
    public static StatusModel getWorkerConnectionStatusModel(final WorkerServiceInfo serviceInfo) {
        final WorkerConnectionStatus workerConnectionStatus = serviceInfo.getWorkerConnectionStatus();

        // Returns null when the worker reports no connection status, so callers must handle a null
        // model.
        if (workerConnectionStatus == null) {
            return null;
        }
        
        final StatusModel.Level level =
                (workerConnectionStatus == WorkerConnectionStatus.CONNECTED) ? Level.GOOD
                                                                             : Level.BAD;
        final String statusKey = "services.model.workerconnection." + workerConnectionStatus; //$NON-NLS-1$
        final String tooltipKey = "services.model.workerconnection.tt." + workerConnectionStatus; //$NON-NLS-1$

        return new StatusModel(level, statusKey, tooltipKey);
    }
    
    /**
     * @param serviceInfo A <code>WorkerServiceInfo</code>
     * @return <code>StatusModel</code> that describes its status
     */
    public static StatusModel getWorkerStatusModel(final WorkerServiceInfo serviceInfo) {
        final WorkerStatus workerStatus = WorkerStatus.getWorkerStatus(serviceInfo);
        // Only BUSY and IDLE count as GOOD. Every other WorkerStatus is BAD.
        final StatusModel.Level level = (workerStatus == WorkerStatus.BUSY ||
                                   workerStatus == WorkerStatus.IDLE) ? Level.GOOD
                                                                      : Level.BAD;
        final String statusKey = "services.model.workerstatus." + workerStatus; //$NON-NLS-1$
        final String tooltipKey = "services.model.workerstatus.tt." + workerStatus; //$NON-NLS-1$

        return new StatusModel(level, statusKey, tooltipKey);
    }
    
    /**
     * @param serviceInfo A <code>MDCSServiceInfo</code>
     * @return <code>StatusModel</code> that describes whether the host of an MDCS service is reachable
     */
    public static StatusModel getHostReachableStatusModel(final MDCSServiceInfo serviceInfo) {
        final boolean hostResolvable = serviceInfo.isHostResolvable();
        final StatusModel.Level level = hostResolvable ? Level.GOOD : Level.BAD;
        
        // The default keys end in true or false, taken from the boolean's string form.
        String statusKey = "services.model.reachable." + hostResolvable; //$NON-NLS-1$
        String tooltipKey = "services.model.reachable.tt." + hostResolvable; //$NON-NLS-1$
        
        if (!hostResolvable) {
            final Throwable exception = serviceInfo.getException();

            // The exception refines the keys only when the host is not resolvable. Other exception
            // types, or none, keep the false keys. The level stays BAD in all three cases.
            if (exception instanceof UnknownHostException) {
                statusKey = "services.model.reachable.resolvable"; //$NON-NLS-1$
                tooltipKey = "services.model.reachable.tt.resolvable"; //$NON-NLS-1$
            } else if (exception instanceof Ping.AddressUnreachableException) {
                statusKey = "services.model.reachable.unreachable"; //$NON-NLS-1$
                tooltipKey = "services.model.reachable.tt.unreachable"; //$NON-NLS-1$
            }
        }
        
        return new StatusModel(level, statusKey, tooltipKey);
    }
    
    /**
     * @return Level to indicate how good this service is functioning.
     */
    public Level getLevel() {
        return fLevel;
    }
    
    /**
     * @return the text to match this status
     */
    public String getText() {
        return sRes.getString(fStatusMessenger);
    }
    
    /**
     * @return the tooltip text to describe this status
     */
    public String getToolTip() {
        return sRes.getString(fTooltipMessenger);
    }
    

    /**
     * Compares by severity level first, then by status text.
     * @param otherModel Model to compare with
     * @return a negative value, zero, or a positive value if this model orders
     * before, equal to, or after <code>otherModel</code>
     */
    public int compareTo(final StatusModel otherModel) {
        // Levels compare by declaration order BAD, WARNING, GOOD, DISABLED, so an ascending sort
        // puts the worst status first. Reordering the enum changes every such sort.
        int result = fLevel.compareTo(otherModel.fLevel);
        if (result == 0) {
            // Ties fall back to the resolved status text, which is looked up again on every
            // comparison.
            result = this.getText().compareTo(otherModel.getText());
        }
        return result;
    }
    
    @Override
    public String toString() {
        return getText();
    }

    /**
     * Conditionally add an expanded explanation of the root cause.
     */
    private static Object getRemoteMessageParam(final Throwable rootCause) {
        // A null cause gives a null param. A plain Throwable contributes its message. A
        // FormattableException is passed whole unless it is the class-detail case below.
        if (rootCause == null) {
            return null;
        }
        if (! (rootCause instanceof FormattableException)) {
            return rootCause.getMessage();
        }
        final FormattableException fe = (FormattableException)rootCause;
        if (CommandListener.ErrorKey.INVALID_CLASS_DETAIL == fe.getResourceKey()) {
            // This assumes the detail exception carries at least one param. The first one is
            // handed to the expanded message.
            return new StatusResourceMessenger("INVALID_CLASS_DETAIL_expanded", fe.getParams()[0], "4.3"); //$NON-NLS-1$
        }
        return rootCause;
    }
    
    /**
     * @param dex DistcompDiagnosticException with specified resource key, presumably in getResourceKey()
     * @return true if it is a version mismatch error when talking to an MDCS
     */
    private static boolean isVersionMismatch(final DistcompDiagnosticException dex) {

        // First check to see if ErrorKey provided represents a version mismatch.
        Object errorKey = dex.getResourceKey();
        // The HashSet lookup relies on the error keys' equals and hashCode.
        if (VERSION_MISMATCH_KEYSET.contains(errorKey)) {
            return true;
        }
        // Alternatively, if there's a cause, check one level deep into that cause
        // for a version mismatch error. *Then* check to see if it's a remote version
        // mismatch error.
        final Throwable rootCause = dex.getCause();
        if (rootCause == null) {
            return false;
        } else if (rootCause instanceof FormattableException) {
            errorKey = ((FormattableException)rootCause).getResourceKey();
            return VERSION_MISMATCH_KEYSET.contains(errorKey);
        } else if (isRemoteError(dex)) {
            // For a remote error, the first Throwable among the params is taken to be the remote
            // DistcompDiagnosticException. A mismatch is reported only when it was marshalled from
            // an older version.
            final Object[] params = dex.getParams();
            DistcompDiagnosticException remoteDex = null;
            for (final Object param : params) {
                if (param instanceof Throwable) {
                    remoteDex = (DistcompDiagnosticException)param;
                    break;
                }
            }
            return remoteDex != null && remoteDex.isMarshalledFromOldVersion();
        }
            
        return false;
    }

    /**
     * @param dex DistcompDiagnosticException, presumably to report and error
     * @return true if a reported error came from a representative remote MDCS
     */
    private static boolean isRemoteError(final DistcompDiagnosticException dex) {
        // The comparison is by reference, so the key must be that very constant object, not an
        // equal one.
        return dex.getResourceKey() == CommandSender.ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST;
    }
    
    
    /**
     * A <code>ResourceBundleMessenger</code> holding a resource key and its params
     */
    private static class StatusResourceMessenger implements ResourceBundleMessenger {
        
        /** Key and params of this message */
        private final Object fKey;
        private final Object[] fParams;
        
        /**
         * Constructs a <code>StatusResourceMessenger</code>
         * @param key The resource key
         * @param params Any params used to generate the message
         */
        public StatusResourceMessenger(final Object key, final Object... params) {
            assert key != null : "key must be non-null."; //$NON-NLS-1$
            fKey = key;
            // The varargs array is kept as passed. With no params it is an empty array.
            fParams = params;
        }
    
        public Object getResourceKey() {
            return fKey;
        }

        public Object[] getParams() {
            return fParams;
        };

        public String getDefaultMessage() {
            // No fallback text is given; the message comes from the key and params alone.
            return null;
        }
        
    }
    
}
