package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.mjs.cloudprogress.CloudProgressState;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Generates and formats the tooltip hint for pool status.
 */
public class ParallelStatusIndicatorTooltip {

    private SessionInfo fSessionInfo;
    private TooltipDetailsBuilder fDetailsBuilder;
    private TooltipMessageDetailLevelEnum fMessageDetailLevel = TooltipMessageDetailLevelEnum.VERBOSE; // default

    private final Set<String> fShuttingDownClusters;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    private final HyperlinkHandler fHyperlinkHandler;

    private static final String RESOURCE_PREFIX = "ParallelStatus.Tooltip";
    private static final String RESOURCE_PREFIX_CLUSTER_CLOUD = RESOURCE_PREFIX + ".Cluster.Cloud";
    private static final String RESOURCE_ALL_WORKERS_REGISTERED = RESOURCE_PREFIX_CLUSTER_CLOUD + ".ALL_WORKERS_REGISTERED";
    private static final String RESOURCE_PREFIX_CLUSTER_CLOUD_STATE = RESOURCE_PREFIX_CLUSTER_CLOUD + ".State";

    private static final String RESOURCE_UNDER1MIN = "Under1min";
    private static final String RESOURCE_OVER1MIN = "Over1min";
    private static final String RESOURCE_OVER1HR = "Over1hr";
    private static final String RESOURCE_NAMED = "Named";
    private static final String RESOURCE_UNNAMED = "Unnamed";
    private static final String RESOURCE_NO_TIMEOUT = "NoTimeout";
    private static final String RESOURCE_ERRORED = "Errored";
    private static final String RESOURCE_NO_POOL = "NoPoolOpened";
    private static final String RESOURCE_WITH_EXTEND = "WithExtend";
    private static final String RESOURCE_TIMEOUT_UNDER1MIN = "TimeoutUnder1min";
    private static final String RESOURCE_STOPPING = "Stopping";

    public static final String NO_MESSAGE = "";

    private static final String RESOURCE_SHUTDOWN = RESOURCE_PREFIX + ".Shutdown";
    private static final String HREF_KILL = "Kill";
    private static final String HREF_MORE = "More";
    private static final String HREF_EXTEND = "ExtendTimeOut";

    private static final int PREFERRED_WIDTH = ResolutionUtils.scaleSize(280);
    private static final int PREFERRED_HEIGHT = ResolutionUtils.scaleSize(600);

    /**
     * Construct a tooltip. A hyperlink handler is optional.
     * 
     * @param fHyperlinkHandler
     */
    ParallelStatusIndicatorTooltip(final HyperlinkHandler fHyperlinkHandler) {
        this.fHyperlinkHandler = fHyperlinkHandler;
        // The sentinel stands in for an absent session, so createBuilder yields the no-pool
        // message until a session is set.
        this.fSessionInfo = SessionInfo.NULL_SESSION_INFO;
        this.fShuttingDownClusters = new HashSet<String>();
    }

    public TooltipMessageDetailLevelEnum getMessageDetailLevel() {
        return fMessageDetailLevel;
    }

    public void setMessageDetailLevel(TooltipMessageDetailLevelEnum fMessageDetailLevel) {
        // A null level is ignored, keeping the previous one. VERBOSE is used until a level is set.
        if (fMessageDetailLevel == null) {
            return;
        }

        this.fMessageDetailLevel = fMessageDetailLevel;
    }

    public void setSessionInfo(SessionInfo fSessionInfo) {
        // This is checked only when assertions are enabled. Otherwise a null value is stored and
        // later calls fail.
        assert fSessionInfo != null : "SessionInfo cannot be null. Use SessionInfo.NULL_SESSION_INFO if empty session information is required.";
        this.fSessionInfo = fSessionInfo;
    }

    public void addShuttingDownCluster(String clusterId) {
        fShuttingDownClusters.add(clusterId);
        // Hides the existing details so a builder created before this call stops showing progress,
        // since its shutdown flag was fixed at its construction.
        hideClusterDetails(); // Hide the cloud details message
    }

    public static class TooltipBuilder {

        private StringBuilder fMessageKeyBuilder;
        private List<Object> fArgList;

        /**
         * Initialises the argument list and the message key.
         */
        private void initialize() {
            this.fArgList = new ArrayList<Object>();
            this.fMessageKeyBuilder = new StringBuilder(RESOURCE_PREFIX);
        }

        /**
         * Default constructor. This is used for the RESOURCE_NO_POOL case.
         */
        public TooltipBuilder() {
            initialize();
            addKeySuffix(RESOURCE_NO_POOL);
        }

        /**
         * Constructs a new builder, creating and initialising message
         * components.
         * 
         * @param sessionInfo The session info for this tooltip.
         * @param detailLevel An enum representing the detail level at which
         *            this message should be displayed.
         */
        TooltipBuilder(SessionInfo sessionInfo, TooltipMessageDetailLevelEnum detailLevel) {
            initialize();
            // The key starts with the session state and then the detail level, e.g.
            // ParallelStatus.Tooltip.IDLE.VERBOSE. Every state and level combination needs its own
            // resource entry.
            addStateInfo(sessionInfo.getState());
            addKeySuffix(detailLevel.toString());
            String profileName = sessionInfo.getProfileName();
            // The profile name goes into HTML tooltip text, so it is escaped first. An empty name
            // stays empty and selects the Unnamed key with no argument.
            addProfileNameInfo(StringEscapeUtils.escapeHtml(profileName));
        }

        /**
         * Adds another argument to the tooltip message.
         * 
         * @param argument
         */
        void addArgument(Object argument) {
            this.fArgList.add(argument);
        }

        /**
         * Append the string with a message key suffix.
         * 
         * @param suffix
         */
        private void addKeySuffix(String suffix) {
            this.fMessageKeyBuilder.append(".");
            this.fMessageKeyBuilder.append(suffix);
        }

        /**
         * Creates the final message from the currently initialised
         * message-component.
         * 
         * @return A string which represents the tooltip for this builder.
         */
        public String createTooltipText() {
            // Throws MissingResourceException if no resource exists for the composed key.
            return MessageFormat.format(sRes.getString(fMessageKeyBuilder.toString()), fArgList.toArray());
        }

        /** Adds a dynamic state suffix to the current build string. **/
        private void addStateInfo(SessionInfo.SessionState state) {
            addKeySuffix(state.toString());
        }

        /** Adds a dynamic profilename suffix to the current build string. **/
        private void addProfileNameInfo(String profileName) {
            if (profileName.isEmpty()) {
                addKeySuffix(RESOURCE_UNNAMED);
            } else {
                addKeySuffix(RESOURCE_NAMED);
                addArgument(profileName);
            }
        }

        /**
         * Adds timeout information to the current build string.
         * 
         * @param timeout The current timeout, in seconds.
         * @param remainingTime The remaining time of the timeout, in seconds.
         */
        private void addTimeoutInfo(long timeout, long remainingTime) {
            // Long.MAX_VALUE marks a session with no idle timeout, which selects the NoTimeout key
            // and adds no argument. Both values are in seconds.
            if (timeout < Long.MAX_VALUE) {
                // Rounding up means any part of a minute counts as a whole one: 90 s gives 2 and
                // 45 s gives 1. Anything from 1 to 60 s gives 1.
                int remainingTimeMin = (int) Math.ceil(remainingTime / 60.0); // Round-up
                // Less than a minute has elapsed of a timeout longer than a minute.
                if (timeout - remainingTime < 60 && timeout > 60) {
                    addArgument(remainingTimeMin);
                } else {
                    // Otherwise also show the option to extend the timeout.
                    long timeoutMin = timeout / 60;
                    addKeySuffix(RESOURCE_WITH_EXTEND);
                    // When exactly 1 minute is shown, the TimeoutUnder1min key replaces the
                    // remaining-minutes argument. The message then takes only the timeout minutes,
                    // so the placeholder numbering in that resource differs from the other
                    // WithExtend variants.
                    if (remainingTimeMin == 1) {
                        // Special case for one minute or less remaining.
                        addKeySuffix(RESOURCE_TIMEOUT_UNDER1MIN);
                    } else {
                        addArgument(remainingTimeMin);
                    }

                    addArgument(timeoutMin);
                }
            } else {
                addKeySuffix(RESOURCE_NO_TIMEOUT);
            }
        }

        /**
         * Adds information stored within a finished session entry.
         * 
         * @param finishTime The time when the session finished
         * @param error The error reported during the session.
         */
        private void addFinishedSessionInfo(Date finishTime, String error) {
            addArgument(finishTime);
            // The finish time is always the first argument. A non-empty error adds the Errored key
            // suffix and no extra argument.
            if (!error.isEmpty()) {
                // Use the errored key only when an error was reported.
                addKeySuffix(RESOURCE_ERRORED);
            }
        }
        
        /**
         * Adds duration information to the current build string.
         * 
         * @param state Current session state.
         * @param sessionStartTime The time at which the session started.
         * @param runDurationMillis The running duration of the session.
         */
        private void addDurationInfo(SessionInfo.SessionState state, Date sessionStartTime, long runDurationMillis) {
            // Add the running info.
            long durationMin =  Math.round(runDurationMillis / 60000.0); // Round to nearest minute
            if (durationMin < 1) {
                addKeySuffix(RESOURCE_UNDER1MIN);
            } else {
                // A closed session adds no start time, so the duration arguments for CLOSED
                // resources begin one position earlier.
                if (state != SessionInfo.SessionState.CLOSED) {
                    addArgument(sessionStartTime);
                }

                long durationHour = TimeUnit.MINUTES.toHours(durationMin);
                if (durationHour < 1) {
                    addKeySuffix(RESOURCE_OVER1MIN);
                    addArgument(durationMin);
                } else {
                    addKeySuffix(RESOURCE_OVER1HR);
                    addArgument(durationHour);
                    addArgument(durationMin % 60);
                }
            }
        }

        /**
         * Builder for the case where no pool is open.
         */
        static TooltipBuilder sessionNull() {
            return new TooltipBuilder();
        }

        /**
         * Generic class for all TooltipBuilder generators.
         */
        private static class TooltipBuilderArgumentAppender {
            protected void generate(final TooltipBuilder builder, SessionInfo sessionInfo) {
                // do nothing.
            }

            protected boolean isShutdownApplicable(final SessionInfo sessionInfo) {
                return true;
            }

            protected boolean canShutdown(final SessionInfo sessionInfo) {
                return isShutdownApplicable(sessionInfo);
            }

            protected boolean shouldDisplayDurationInfo(final TooltipMessageDetailLevelEnum detailLevel) {
                return (detailLevel == TooltipMessageDetailLevelEnum.VERBOSE); // shown only in verbose mode.
            }
        }

        /**
         * Generic builder for session state.
         * @param sessionInfo
         * @param detailLevel
         * @param appender
         * @return
         */
        private static TooltipBuilder build(final SessionInfo sessionInfo,
                                            final TooltipMessageDetailLevelEnum detailLevel,
                                            final TooltipBuilderArgumentAppender appender) {
            // Arguments are positional MessageFormat parameters, added in this order: profile name
            // (named profiles only), appender arguments, duration arguments, then the shutdown
            // text. The key grows in the same order, e.g.
            // ParallelStatus.Tooltip.IDLE.VERBOSE.Named.WithExtend.Over1min. Reordering these
            // steps shifts the placeholder numbers that every resource string relies on.
            final TooltipBuilder tooltipBuilder = new TooltipBuilder(sessionInfo, detailLevel);

            assert (appender != null) : "No tooltip argument appender specified for builder.";
            appender.generate(tooltipBuilder, sessionInfo);

            if (appender.shouldDisplayDurationInfo(detailLevel)) {
                final SessionInfo.SessionState state = sessionInfo.getState();
                final Date startTime = sessionInfo.getStartTime();
                // Duration arguments are added only at the VERBOSE level, unless an appender
                // overrides this.
                final long duration = sessionInfo.getRunningDurationMillis();
                tooltipBuilder.addDurationInfo(state, startTime, duration);
            }

            // Finally, add in the shutdown control
            if (appender.isShutdownApplicable(sessionInfo)) {
                // The shutdown text comes from a resource; it is not built from the session.
                tooltipBuilder.addArgument(appender.canShutdown(sessionInfo) ? sRes.getString(RESOURCE_SHUTDOWN) : NO_MESSAGE);
            }

            return tooltipBuilder;
        }

        /**
         * Helper function to determine if a "starting" session can be shutdown.
         * <p>
         * This handles the following cases:
         * <ul>
         * <li>If the cluster is NOT a cloud cluster, then NO.</li>
         * <li>If the cluster ID is known and is NOT being shutdown, then YES.</li>
         * <li>Otherwise, it's in the middle of a shutdown OR is currently starting up.</li>
         * </ul>
         * </p>
         * 
         * @param sessionInfo
         * @param currentClusterId
         * @param shuttingDownClusterIds
         * @return
         */
        private static boolean canShutdownStartingSession(final SessionInfo sessionInfo,
                                                          final String currentClusterId,
                                                          final Set<String> shuttingDownClusterIds)
        {
            // Shutdown of a starting session is offered only for cloud clusters whose ID is known
            // from a details builder and is not already shutting down.
            if ("Cloud".equals(sessionInfo.getClusterType()) &&
                    currentClusterId != null &&
                    !shuttingDownClusterIds.contains(currentClusterId)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * STARTING - Slightly different. Looks at clusterId.
         * @param sessionInfo
         * @param detailLevel
         * @return
         */
        static TooltipBuilder sessionStarting(final SessionInfo sessionInfo,
                                              final TooltipMessageDetailLevelEnum detailLevel,
                                              final String fCurrentClusterId,
                                              final Set<String> fShuttingDownClusterIds)
        {
            return build(sessionInfo, detailLevel, new TooltipBuilderArgumentAppender() {
                // This is true while a shutdown has been requested for the current cloud cluster.
                // The tooltip then uses the Stopping key and shows neither duration nor a shutdown
                // argument.
                private boolean isCloudClusterAttemptingShutdown() {
                    return "Cloud".equals(sessionInfo.getClusterType()) &&
                           fCurrentClusterId != null &&
                           fShuttingDownClusterIds.contains(fCurrentClusterId);
                }

                @Override
                protected void generate(final TooltipBuilder builder, final SessionInfo sessionInfo) {
                    // An unnamed profile has no profile-name argument, so the cluster type takes
                    // that first position instead.
                    if (sessionInfo.getProfileName().isEmpty()) {
                        builder.addArgument(sessionInfo.getClusterType());
                    }

                    if (isCloudClusterAttemptingShutdown()) {
                        builder.addKeySuffix(RESOURCE_STOPPING);
                    }
                }

                @Override
                protected boolean shouldDisplayDurationInfo(final TooltipMessageDetailLevelEnum detailLevel) {
                    // Duration is hidden while the cloud cluster is stopping, even at the VERBOSE
                    // level.
                    return super.shouldDisplayDurationInfo(detailLevel) && !isCloudClusterAttemptingShutdown();
                }

                @Override
                protected boolean isShutdownApplicable(final SessionInfo sessionInfo) {
                    return !isCloudClusterAttemptingShutdown();
                }

                @Override
                protected boolean canShutdown(final SessionInfo sessionInfo) {
                    return super.canShutdown(sessionInfo) &&
                           canShutdownStartingSession(sessionInfo, fCurrentClusterId, fShuttingDownClusterIds);
                }
            });
        }

        static TooltipBuilder sessionAboutToStart(final SessionInfo sessionInfo,
                                                  final TooltipMessageDetailLevelEnum detailLevel)
        {
            return build(sessionInfo, detailLevel, new TooltipBuilderArgumentAppender() {
                @Override
                protected boolean isShutdownApplicable(final SessionInfo sessionInfo) {
                    return false; // You cannot shut down what isn't there.
                }
            });
        }

        /**
         * FAILED_TO_START - this doesn't have an optional detail line
         * @param sessionInfo
         * @param detailLevel
         * @return
         */
        static TooltipBuilder sessionFailedToStart(final SessionInfo sessionInfo,
                                                   final TooltipMessageDetailLevelEnum detailLevel)
        {
            return build(sessionInfo, detailLevel, new TooltipBuilderArgumentAppender() {
                @Override
                protected boolean isShutdownApplicable(final SessionInfo sessionInfo) {
                    return false; // You cannot shut down what isn't there.
                }
            });
        }

        /**
         * BUSY - pool is busy.
         * @param sessionInfo
         * @param detailLevel
         * @return
         */
        static TooltipBuilder sessionBusy(final SessionInfo sessionInfo,
                                          final TooltipMessageDetailLevelEnum detailLevel)
        {
            return build(sessionInfo, detailLevel, new TooltipBuilderArgumentAppender() {
                @Override
                protected void generate(final TooltipBuilder builder, final SessionInfo sessionInfo) {
                    builder.addArgument(sessionInfo.getSize()); // Pool size
                }

                @Override
                protected boolean isShutdownApplicable(final SessionInfo sessionInfo) {
                    return false; // You cannot shut down a busy cluster
                }
            });
        }

        /**
         * IDLE - session is idle. This requires a more complex message than other
         * message builders.
         * @param sessionInfo
         * @param detailLevel
         * @return
         */
        static TooltipBuilder sessionIdle(SessionInfo sessionInfo,
                                          TooltipMessageDetailLevelEnum detailLevel)
        {
            return build(sessionInfo, detailLevel, new TooltipBuilderArgumentAppender() {
                @Override
                protected void generate(final TooltipBuilder builder, final SessionInfo sessionInfo) {
                    // Add extra state information
                    builder.addArgument(sessionInfo.getSize()); // Pool size
                    builder.addTimeoutInfo(sessionInfo.getIdleShutdownTimeout(),
                                           sessionInfo.getRemainingSecondsBeforeShutdown());
                }
            });
        }

        /**
         * CLOSED - this doesn't have an optional detail line
         * @param sessionInfo
         * @param detailLevel
         * @return
         */
        static TooltipBuilder sessionClosed(SessionInfo sessionInfo,
                                            final TooltipMessageDetailLevelEnum detailLevel)
        {
            return build(sessionInfo, detailLevel, new TooltipBuilderArgumentAppender() {
                @Override
                protected void generate(final TooltipBuilder builder, final SessionInfo sessionInfo) {
                    // Add extra state information
                    builder.addFinishedSessionInfo(sessionInfo.getFinishTime(), // Finished at ...
                                                   sessionInfo.getError()); // Errored
                }

                @Override
                protected boolean isShutdownApplicable(final SessionInfo sessionInfo) {
                    return false; // You cannot shut down what isn't there.
                }
            });
        }
    }

    public TooltipBuilder createBuilder() {
        // This is an identity check against the sentinel. An empty SessionInfo that is a different
        // instance is not treated as no pool.
        if (fSessionInfo == SessionInfo.NULL_SESSION_INFO) {
            return TooltipBuilder.sessionNull();
        }

        switch (fSessionInfo.getState()) {
            case ABOUT_TO_START:
                return TooltipBuilder.sessionAboutToStart(fSessionInfo, fMessageDetailLevel);
            case STARTING:
                return TooltipBuilder.sessionStarting(fSessionInfo, fMessageDetailLevel, getCurrentClusterId(), fShuttingDownClusters);
            case FAILED_TO_START:
                return TooltipBuilder.sessionFailedToStart(fSessionInfo, fMessageDetailLevel);
            case BUSY:
                return TooltipBuilder.sessionBusy(fSessionInfo, fMessageDetailLevel);
            case IDLE:
                return TooltipBuilder.sessionIdle(fSessionInfo, fMessageDetailLevel);
            case CLOSED:
                return TooltipBuilder.sessionClosed(fSessionInfo, fMessageDetailLevel);
        }

        // Reached only if a state has no case above. Without assertions enabled, this returns null
        // and callers will fail when they use the builder.
        assert (false) : "Unknown session state: " + fSessionInfo.getState();
        return null;
    }

    /**
     * Selects how a tooltip should be created: with hyperlinks or without.
     * 
     * @param text The tooltip text that will display.
     * @param handler The hyperlink handler
     * @return The created JComponent
     */
    private static JComponent createTextComponent(String text, HyperlinkTextLabel.HyperlinkHandler handler) {
        // A plain label is used only when the text has no link and fits within PREFERRED_WIDTH.
        // Everything else goes through HyperlinkTextLabel, which is size-constrained.
        if (!text.contains("<a href")) { // If no hyperlink then return a simple label
            final MJLabel label = new MJLabel(text);
            final int preferredLabelWidth = (int) label.getPreferredSize().getWidth();
            if (preferredLabelWidth <= PREFERRED_WIDTH) {
                return label;
            }
        }

        HyperlinkTextLabel label = new HyperlinkTextLabel(text, handler);
        label.constrainSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
        // The cast assumes HyperlinkTextLabel wraps its content in a JScrollPane. Any other
        // component type throws ClassCastException here.
        JScrollPane component = (JScrollPane) label.getComponent();
        // The height is capped by constrainSize, and no vertical scrollbar is shown inside a
        // tooltip.
        component.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        return component;
    }

    /**
     * Generates a component for the tooltip from the current builder.
     * 
     * @return JComponent which represents the currently generated tooltip from
     *         the builder class.
     */
    public JComponent createComponent() {
        return createTextComponent(createBuilder().createTooltipText(), new HyperlinkTextLabel.HyperlinkHandler() {
            @Override
            public void processHyperlink(String href) {
                // If there is no registered handler,
                // then return
                if (fHyperlinkHandler == null) {
                    return;
                }

                // The href values must match the anchor targets written in the resource strings.
                // Unknown targets are ignored.
                switch (href) {
                    case HREF_KILL:
                        fHyperlinkHandler.onShutdown();
                        break;
                    case HREF_EXTEND:
                        fHyperlinkHandler.onExtendTimeout();
                        break;
                    case HREF_MORE:
                        fHyperlinkHandler.onError();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builder for the cloud cluster details of a tooltip.
     * <p>
     * Non-public constructor, as instances are created via factory methods.
     * </p>
     */
    public static class TooltipDetailsBuilder {
        private final String fClusterId;

        // Cloud-specific details
        private CloudProgressState fCloudProgressState;
        private CloudCenterState fCloudCenterState;
        private int fNumWorkersRegistered;
        private int fNumWorkersRequested;
        private String fErrorMessage;

        private final boolean fClusterShuttingDown;

        /**
         * Constructs the object.
         * 
         * @param clusterId The cluster ID to test.
         * @param cloudProgressState The CloudProgressState object
         * @param shuttingDownClusters IDs of the clusters that are shutting
         *            down.
         */
        TooltipDetailsBuilder(String clusterId,
                              CloudProgressState cloudProgressState,
                              final Set<String> shuttingDownClusters)
        {
            this.fClusterId = clusterId;
            this.fCloudProgressState = cloudProgressState;
            // Shutdown membership is read once, at construction. Clusters added to the set later
            // do not affect this builder, which is why addShuttingDownCluster hides the details
            // instead.
            this.fClusterShuttingDown = shuttingDownClusters.contains(clusterId);
        }

        public void hideDetails() {
            fCloudProgressState = CloudProgressState.UNDEFINED;
        }

        public void setCloudCenterState(final CloudCenterState cloudCenterState) {
            fCloudCenterState = cloudCenterState;
        }

        public void setNumWorkersRequested(int numWorkersRequested) {
            fNumWorkersRequested = numWorkersRequested;
        }

        public void setNumWorkersRegistered(int numWorkersRegistered) {
            fNumWorkersRegistered = numWorkersRegistered;
        }

        public void setErrorMessage(String errorMessage) {
            fErrorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return fErrorMessage;
        }

        public String getClusterId() {
            return fClusterId;
        }

        /**
         * Generate the resource string from localised resources.
         * 
         * @param argument
         * @return
         */
        private static String formatResourceString(String resourceKey, Object... argument) {
            return MessageFormat.format(sRes.getString(resourceKey), argument);
        }

        /**
         * Builds the message given the cloudProgressState. Takes optional
         * arguments for string construction.
         * 
         * @param cloudProgressState
         * @param arguments
         * @return
         */
        private String buildCloudProgressStateMessage(final CloudProgressState cloudProgressState,
                                                      Object... arguments)
        {
            // The key is the cloud prefix followed by the enum's string form, e.g.
            // ParallelStatus.Tooltip.Cluster.Cloud.ERROR. Each state needs a matching resource.
            return formatResourceString(RESOURCE_PREFIX_CLUSTER_CLOUD + "." + cloudProgressState, arguments);
        }

        private String buildCloudCenterStateMessage(final CloudCenterState cloudCenterState) {
            // UNKNOWN and UNDEFINED have no resource entry and produce an empty message.
            if ((cloudCenterState == CloudCenterState.UNKNOWN) || (cloudCenterState == CloudCenterState.UNDEFINED)) {
                return NO_MESSAGE;
            }

            return formatResourceString(RESOURCE_PREFIX_CLUSTER_CLOUD_STATE + "." + cloudCenterState);
        }

        /**
         * Builds the message from the currently initialised message component. If the
         * system is in UNDEFINED state, then no message will be displayed.
         * 
         * @return A string which represents the cluster details for this
         *         builder.
         */
        public String buildMessage() {
            // Exit early
            if (fCloudProgressState == CloudProgressState.UNDEFINED) {
                return NO_MESSAGE;
            }

            // Do not update if currently shutting down AND
            // the state has changed away from the CLUSTER_STATE
            if (fClusterShuttingDown) {
                if (fCloudProgressState == CloudProgressState.CLUSTER_STATE) {
                    // Only update if we have reached STOPPING or STOPPED
                    if ((fCloudCenterState != CloudCenterState.STOPPING) && (fCloudCenterState != CloudCenterState.STOPPED)) {
                        return NO_MESSAGE;
                    }
                } else {
                    // Only errors are shown while shutting down
                    if (fCloudProgressState != CloudProgressState.ERROR) {
                        return NO_MESSAGE;
                    }
                }
            }

            switch (fCloudProgressState) {
                case WORKERS_REGISTERED: {
                    // With 8 requested and 5 registered, the arguments are 5, 8 and 3. If
                    // registered is equal to or greater than requested, the all-registered message
                    // is used instead.
                    final int missingWorkers = fNumWorkersRequested - fNumWorkersRegistered;

                    if (missingWorkers > 0) {
                        return buildCloudProgressStateMessage(fCloudProgressState,
                                                              fNumWorkersRegistered,
                                                              fNumWorkersRequested,
                                                              missingWorkers);
                    }

                    return formatResourceString(RESOURCE_ALL_WORKERS_REGISTERED);
                }
                case CLUSTER_STATE:
                    return buildCloudCenterStateMessage(fCloudCenterState);
                case ERROR:
                    return buildCloudProgressStateMessage(fCloudProgressState, fErrorMessage);
                default:
                    return buildCloudProgressStateMessage(fCloudProgressState);
            }
        }
    }

    /**
     * Factory method to set the details state of the tooltip. Returns the
     * builder, so it can be modified. Replaces any existing builder with a new
     * one.
     * 
     * @param clusterId
     * @param cloudProgressState
     * @return
     */
    public TooltipDetailsBuilder createDetailsBuilder(String clusterId, CloudProgressState cloudProgressState) {
        // This replaces any earlier builder. The new builder copies nothing from the old one, such
        // as worker counts or the error message.
        fDetailsBuilder = new TooltipDetailsBuilder(clusterId, cloudProgressState, fShuttingDownClusters);
        return fDetailsBuilder;
    }

    /**
     * Removes the details builder from the tooltip.
     */
    public void removeDetailsBuilder() {
        // Force an update when the details builder disappears.
        if (getCurrentClusterId() != null) {
            this.fShuttingDownClusters.remove(getCurrentClusterId());
        }
        this.fDetailsBuilder = null;
    }

    public void hideClusterDetails() {
        if (fDetailsBuilder != null) {
            fDetailsBuilder.hideDetails();
        }
    }

    public String getCurrentClusterId() {
        if (fDetailsBuilder == null) {
            return null;
        }

        return fDetailsBuilder.getClusterId();
    }

    public boolean canShutdownStartingSession(SessionInfo sessionInfo) {
        return TooltipBuilder.canShutdownStartingSession(sessionInfo, getCurrentClusterId(), fShuttingDownClusters);
    }

    public String getClusterErrorMessage() {
        if (fDetailsBuilder == null) {
            return NO_MESSAGE;
        }

        final String errorMessage = fDetailsBuilder.getErrorMessage();

        // A null error is returned as an empty string, so callers never see null.
        return errorMessage == null ? NO_MESSAGE : errorMessage;
    }

    /**
     * Returns the cluster details message, or an empty string if there is none.
     * 
     * @return
     */
    public String getDetailMessage() {
        if (fDetailsBuilder == null) {
            return NO_MESSAGE;
        }

        return fDetailsBuilder.buildMessage();
    }

    public JComponent createDetailComponent() {
        // An empty message means no component, so callers receive null and must handle it.
        final String detailMessage = getDetailMessage();

        if (detailMessage.isEmpty()) {
            return null;
        }

        // Detail text is given no link handler.
        return createTextComponent(detailMessage, null);
    }

    /**
     * Enumerations for the different message-detail levels, each with support
     * for whether or not a details line should display.
     */
    public enum TooltipMessageDetailLevelEnum {
        NORMAL {
            @Override
            public boolean shouldDisplayDetailsLine() {
                return false;
            }

            @Override
            public boolean shouldPopupTooltip() {
                return false;
            }
        },
        VERBOSE {
            @Override
            public boolean shouldDisplayDetailsLine() {
                return true;
            }

            @Override
            public boolean shouldPopupTooltip() {
                return true;
            }
        };

        public String getMessage() {
            // The key uses the constant name, e.g. ParallelStatus.Tooltip.Details.VERBOSE.
            return sRes.getString(RESOURCE_PREFIX + ".Details." + name());
        }

        public void updateLabel(HyperlinkTextLabel label) {
            label.setText(getMessage());
        }

        public abstract boolean shouldDisplayDetailsLine();

        public abstract boolean shouldPopupTooltip();
    }

    public interface HyperlinkHandler {
        void onExtendTimeout();

        void onShutdown();

        void onError();
    }
}
