/*
 * Holds at most one link server for the process and exposes synchronized start, stop and status
 * calls around it. start builds a read-only version record from the current MATLAB root, user and
 * display, and creates a comparison manager. It hands both to a ServerStarter along with APIUtil's
 * base address and port search strategy, then logs the bound address and registers a MATLAB quit
 * listener that calls stop. The comparison manager gets a callback that shows a preference
 * suggestion dialog for a report, backed by the diff-link auto-start preference.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.prefs.DiffLinkAutoStartPref;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.difflink.util.APIUtil;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;

import java.util.logging.Level;

import org.apache.commons.collections15.Closure;
import org.apache.commons.collections15.Factory;

public class ServerMain {
    /**
     * LOGGER is initialized before SERVER_LOG_NAME is declared. This works because that constant
     * is a compile-time String and is inlined.
     */
    private static final Logger LOGGER = getServerLogger();
    public static final String SERVER_LOG_NAME = "mwDiffLinkServer";

    private static volatile LinkServer sLinkServer = null;

    private static volatile LinkVersion sLinkVersion = null;

    private static volatile Factory<LinkComparisonManager> sComparisonManagerFactory = getComparisonManagerFactory();
    private static volatile Factory<LinkVersion> sLinkVersionFactory = getLinkVersionFactory();

    private ServerMain() { }

    public synchronized static void start() {
        // A call while a server is running does nothing, so repeated starts keep the first server
        // and its version.
        if (sLinkServer == null) {
            sLinkVersion = sLinkVersionFactory.create();
            // A timeout of 0 means close stops the server without waiting for exchanges in
            // progress to finish.
            final ServerStarter serverStarter = new ServerStarter(
                    APIUtil.SERVER_BASE_ADDRESS,
                    APIUtil.PORT_SEARCH_STRATEGY,
                    sLinkVersion,
                    sComparisonManagerFactory.create(),
                    0,
                    LOGGER);

            sLinkServer = serverStarter.getItem();

            logServerStarted(sLinkServer);

            // A new listener is registered on each start that creates a server. Every registered
            // listener calls the same stop, which closes whatever server is current and otherwise
            // does nothing.
            Matlab.registerQuitListener(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
    }

    public synchronized static void stop() {
        if (sLinkServer != null) {
            sLinkServer.close();
            // Clearing the reference lets a later start create a new server. sLinkVersion is kept,
            // so getLinkVersion still returns the last version after stop.
            sLinkServer = null;
        }
    }

    public synchronized static boolean isRunning() {
        return sLinkServer != null;
    }

    public synchronized static LinkVersion getLinkVersion() {
        return sLinkVersion;
    }

    public static class CurrentLinkVersion implements LinkVersion {
        private final String fMatlabRoot;
        private final String fUser;
        private final String fDisplay;

        /**
         * User and display are read once here, while the version numbers and the instance ID are
         * read from APIUtil on every getter call.
         */
        public CurrentLinkVersion(final String matlabRoot) {
            fMatlabRoot = matlabRoot;
            fUser = APIUtil.getUser();
            fDisplay = APIUtil.getDisplay();
        }

        @Override
        public String getMatlabRoot() {
            return fMatlabRoot;
        }

        @Override
        public String getUser() {
            return fUser;
        }

        /**
         * Every setter throws, which keeps the record read-only after construction.
         */
        public void setUser(String nameOfUser) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getDisplay() {
            return fDisplay;
        }

        public void setDisplay(String newValue) {
            throw new UnsupportedOperationException();
        }

        public void setMatlabRoot(String matlabRoot) {
            throw new UnsupportedOperationException();
        }

        public String getMajorVersion() {
            return Integer.toString(APIUtil.MAJOR_VERSION.intValue());
        }

        public void setMajorVersion(String majorVersion) {
            throw new UnsupportedOperationException();
        }

        public String getMinorVersion() {
            return Integer.toString(APIUtil.MINOR_VERSION);
        }

        public void setMinorVersion(String minorVersion) {
            throw new UnsupportedOperationException();
        }

        public String getInstanceID() {
            return APIUtil.MATLAB_INSTANCE_ID;
        }

        public void setInstanceID(String instanceID) {
            throw new UnsupportedOperationException();
        }
    }

    private static Factory<LinkVersion> getLinkVersionFactory() {
        return new Factory<LinkVersion>() {
            @Override
            public LinkVersion create() {
                return new CurrentLinkVersion(Matlab.matlabRoot());
            }
        };
    }

    private static void logServerStarted(final LinkServer linkServer) {
        LOGGER.log(Level.FINE, "Link server started at address " + linkServer.getAddress().toString());
    }

    private static Factory<LinkComparisonManager> getComparisonManagerFactory() {
        return new Factory<LinkComparisonManager>() {
            @Override
            public LinkComparisonManager create() {
                return new LinkDiffComparisonManager(new Closure<ComparisonReport>() {
                    @Override
                    public void execute(final ComparisonReport report) {
                        // A fresh getter-setter object is created for each call. It holds no state
                        // and reads and writes the preference singleton directly.
                        DiffLinkPrefSuggestionDialog.show(report, new PrefBackedAutoStartGetterSetter());
                    }
                }, LOGGER);
            }
        };
    }

    private static Logger getServerLogger() {
        return APIUtil.getFileOutputLogger(SERVER_LOG_NAME);
    }

    private static class PrefBackedAutoStartGetterSetter implements DiffLinkPrefSuggestionDialog.BooleanGetterSetter {
        @Override
        public boolean get() {
            return DiffLinkAutoStartPref.getInstance().get();
        }

        @Override
        public void set(boolean autoStartSuggestion) {
            DiffLinkAutoStartPref.getInstance().set(autoStartSuggestion);

        }
    }
}
