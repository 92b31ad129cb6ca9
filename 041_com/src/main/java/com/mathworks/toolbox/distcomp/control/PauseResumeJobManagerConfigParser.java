/*
 * Turns a configuration file into a PauseResumeJobManagerCommand by reading the required
 * "remoteState" entry, the "serviceName" entry and the remote hostname. PauseResumeState maps the
 * state text to an enum constant that also carries the job manager state code the command compares
 * against. Any text other than exactly "resume" or "pause" fails with
 * InvalidStateSpecifiedException.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

public final class PauseResumeJobManagerConfigParser {

    // Configuration file constants
    private static final String STATE = "remoteState"; //$NON-NLS-1$
    /**
     * Entry keys looked up in the configuration file.
     */
    private static final String SERVICE_NAME = "serviceName"; //$NON-NLS-1$

    public enum PauseResumeState {
        // Case is important here. 'resume' and 'pause' must begin with lowercase
        RESUME("resume", 0), PAUSE("pause", 1); //$NON-NLS-1$ //$NON-NLS-2$

        private final String fCommandName;
        /**
         * The code compared with JobManager.getState() to decide whether a change is needed.
         */
        private final int fJobManagerState;

        PauseResumeState(String commandName, int jobManagerState) {
            fCommandName = commandName;
            fJobManagerState = jobManagerState;
        }

        /**
         * Matching is exact and case-sensitive, so "Pause" is rejected; the first constant whose
         * command name equals value is returned.
         */
        public static PauseResumeState fromName(String value) throws InvalidStateSpecifiedException {
            for (PauseResumeState value2 : values()) {
                if (value.equals(value2.fCommandName)) {
                    return value2;
                }
            }
            throw new InvalidStateSpecifiedException();
        }

        public int getJobManagerState() {
            return fJobManagerState;
        }
    }

    private static final class InvalidStateSpecifiedException extends ControlMessageException {

        private static final long serialVersionUID = 1L;
        /**
         * Built once per exception, and used as both the plain and the localized message.
         */
        private final BaseMsgID fBaseMsgID = new mjs.InvalidStateSpecified();

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private PauseResumeJobManagerConfigParser() {
    }

    /**
     * The state is read first, so an invalid state fails before the name or the hostname is read.
     */
    public static PauseResumeJobManagerCommand createPauseResumeCommand(ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
        PauseResumeState state = getState(config);
        String jobManagerName = getServiceName(config);
        String hostname = CommandConfigParser.getRemoteHostname(config);

        return new PauseResumeJobManagerCommand(state, jobManagerName, hostname);
    }

    private static PauseResumeState getState(ConfigFileWrapper config) throws ConfigurationException, InvalidStateSpecifiedException {
        return PauseResumeState.fromName(config.getNonEmptyStringEntry(STATE));
    }

    /**
     * Unlike the state, this uses getStringEntry and not the non-empty variant; an empty name is
     * passed on and resolved later by the command against its default.
     */
    private static String getServiceName(ConfigFileWrapper config) throws ConfigurationException {
        return config.getStringEntry(SERVICE_NAME);
    }
}
