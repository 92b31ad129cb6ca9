/*
 * Launches a separate JVM running the XML comparison server, passing it a client ID and the RMI
 * registry host and port. It then polls that registry until the server has bound itself under a
 * name derived from the client ID. The process handle and the resulting remote proxy are kept in
 * volatile fields, so getServer and isAlive can read them from other threads. start and kill share
 * one lock and are serialized. start must run before getServer returns a proxy or kill has a
 * process to stop.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.client;

import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.prefs.ComparisonPreferenceManager;
import com.mathworks.comparisons.util.MatlabRoot;
import com.mathworks.jmi.Support;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.server.Server;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalConstants;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.preferences.XMLPreferenceJVMInitHeapSize;
import com.mathworks.toolbox.rptgenxmlcomp.preferences.XMLPreferenceJVMMaxHeapSize;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class XMLCompServerProcess {
    /**
     * Read by buildServerProcess on each launch, so changing it affects only servers started
     * afterwards.
     */
    private static final AtomicBoolean RMI_DEBUG_MODE = new AtomicBoolean(false);
    public static volatile int DEBUG_PORT_START = 26000;
    /**
     * Each debug launch takes the next index, so successive servers listen on 26000, 26001 and so
     * on when the start value is unchanged.
     */
    public static final AtomicInteger DEBUG_PORT_INDEX = new AtomicInteger(0);
    /**
     * The loopback address is used as the RMI hostname for the child and in the lookup URL, which
     * keeps both ends on the local machine.
     */
    public static final InetAddress HOST_ADDRESS = InetAddress.getLoopbackAddress();
    /**
     * Locale-specific resource jar, resolved once from the default locale when the class loads.
     */
    private static final String XML_COMP_RESOURCE_JAR = LocalConstants.JAR_LOCATION + Locale.getDefault().toString() + File.separator + "rptgen_mlcomp_res.jar";

    private volatile Server fServer;
    /**
     * Set only by startServer once the launched process is seen running; it stays null until then.
     */
    private volatile Process fServerProcess;
    private final Object fStartupShutdownLock;
    private final int fRegistryPort;

    public XMLCompServerProcess(final int registryPort) {
        fStartupShutdownLock = new Object();
        fRegistryPort = registryPort;
    }

    /**
     * Appends the ID, registry port and host pairs to the caller's collection, so it must be
     * mutable and is left changed after the call.
     */
    public void start(final String clientID, final Collection<String> clientArguments, final Iterable<String> jars) throws XMLCompConnectionException {
        synchronized(fStartupShutdownLock) {
            clientArguments.add(Server.ServerArgument.ID.toString());
            clientArguments.add(clientID);
            clientArguments.add(Server.ServerArgument.REGISTRYPORT.toString());
            clientArguments.add(Integer.toString(fRegistryPort));
            clientArguments.add(Server.ServerArgument.REGISTRYHOST.toString());
            clientArguments.add(HOST_ADDRESS.getHostAddress());

            final ProcessBuilder processBuilder = buildServerProcess(clientArguments, jars);

            fServer = (Server) startServerAndConnect(processBuilder, clientID);
        }
    }

    public Server getServer() {
        return fServer;
    }

    /**
     * Expects start to have launched a process, since fServerProcess is used directly; waitFor
     * blocks until the child has actually exited.
     */
    public void kill() {
        synchronized(fStartupShutdownLock) {
            fServerProcess.destroy();
            try {
                fServerProcess.waitFor();
            } catch (InterruptedException e) {
                SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
            }
        }
    }

    private ProcessBuilder buildServerProcess(final Collection<String> clientArguments, final Iterable<String> jars) {
        final List<String> args = new ArrayList<String>();
        args.add(LocalUtils.getJavaLocation());

        if (isRMIDebugMode()) {
            // getAndIncrement hands each concurrent launch a distinct debug port.
            final int port = DEBUG_PORT_START + DEBUG_PORT_INDEX.getAndIncrement();
            System.out.println("@ port number: " + port);
            args.add("-Xdebug");
            // suspend=y makes the child JVM wait for a debugger to attach before running, so the
            // lookup loop below keeps polling meanwhile.
            args.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=y,address=" + port);
        }

        // Makes the server's exported stubs advertise the loopback address, matching the address
        // the client looks up.
        args.add("-Djava.rmi.server.hostname=" + HOST_ADDRESS.getHostAddress());

        // Heap sizes come from the comparison preferences and are read in megabytes, e.g. 512
        // becomes -Xmx512m.
        args.add("-Xmx" + ComparisonPreferenceManager.getInstance().getValue(XMLPreferenceJVMMaxHeapSize.getInstance()) + 'm');
        args.add("-Xms" + ComparisonPreferenceManager.getInstance().getValue(XMLPreferenceJVMInitHeapSize.getInstance()) + 'm');

        args.add("-classpath");

        final char pathSeparator = (PlatformInfo.isWindows()) ? ';' : ':';

        // If jars is empty, generateClassPath returns an empty string and the classpath ends with
        // a trailing separator.
        args.add(LocalConstants.PATCH_LOCATION +
                pathSeparator             + XML_COMP_RESOURCE_JAR      +
                pathSeparator             + LocalConstants.XMLCOMP_JAR_LOCATION +
                pathSeparator             + LocalConstants.COMPARISONS_JAR_LOCATION +
                pathSeparator             + LocalConstants.JMI_JAR_LOCATION +
                pathSeparator             + LocalConstants.MVM_JAR_LOCATION +
                pathSeparator             + LocalConstants.CAPABILITIES_JAR_LOCATION +
                pathSeparator             + LocalConstants.UTIL_JAR_LOCATION +
                pathSeparator             + LocalConstants.COMMONS_LANG_JAR_LOCATION +
                pathSeparator             + LocalConstants.COMMONS_IO_JAR_LOCATION +
                pathSeparator             + LocalConstants.COMMONS_GENERIC_COLLECTIONS_JAR_LOCATION +
                pathSeparator             + LocalConstants.XML_APIS_JAR_LOCATION +
                pathSeparator             + LocalConstants.COMP_UTILS_JAR_LOCATION +
                pathSeparator             + LocalConstants.GOOGLE_JAR_LOCATION +
                pathSeparator             + generateClassPath(jars, String.valueOf(pathSeparator)));

        args.add("com.mathworks.toolbox.rptgenxmlcomp.comparison.server.XMLCompServer");
        args.addAll(clientArguments);

        final ProcessBuilder processBuilder = new ProcessBuilder(args);
        // The child runs with its working directory set to the architecture folder under the
        // MATLAB bin directory.
        processBuilder.directory(FileUtil.fullFile(new String[]{MatlabRoot.get(), "bin", Support.arch()}));

        // Merging stderr into stdout lets the single reader thread drain both, so the child cannot
        // stall on either pipe.
        return processBuilder.redirectErrorStream(true);
    }

    public boolean isAlive() {
        final Process serverProcess = fServerProcess;
        return serverProcess != null && isAlive(serverProcess);
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running,
     * which is what signals a live process here.
     */
    private boolean isAlive(final Process process) {
        try {
            process.exitValue();
        } catch (IllegalThreadStateException e) {
            return true;
        }

        return false;
    }

    /**
     * Joins with the separator only between entries, e.g. a.jar and b.jar with ':' give
     * "a.jar:b.jar".
     */
    private static String generateClassPath(final Iterable<String> packages, final String pathSeparator) {
        final StringBuilder classPath = new StringBuilder(0);
        String delimiter = "";
        for (final String packageString : packages) {
            classPath.append(delimiter);
            delimiter = pathSeparator;
            classPath.append(packageString);
        }
        return classPath.toString();
    }

    private void startServer(final ProcessBuilder builder) throws XMLCompConnectionException {
        Process process = null;
        try {
            process = builder.start();
            // If the process has already exited, exitValue succeeds and the launch is reported as
            // failed with that code; fServerProcess then stays unset.
            final int exitValue = process.exitValue();
            throw new XMLCompConnectionException(ResourceManager.format("exception.connectionexception.serverdidnotstart", exitValue));
        } catch (IOException e) {
            throw new XMLCompConnectionException(e.getMessage());
        } catch (IllegalThreadStateException e) {
            // A still-running child makes exitValue throw, which is the success path that records
            // the process.
            fServerProcess = process;
        }
    }

    private Remote startServerAndConnect(final ProcessBuilder processBuilder, final String clientID) throws XMLCompConnectionException {
        Remote remote = null;
        Exception exception = null;

        startServer(processBuilder);

        final BufferedReader serverOutput = getServerOutput(fServerProcess);
        // Read for as long as the server runs, so that it never blocks on a full output pipe. The
        // reader reaches end of stream once the process has died.
        final StringBuffer output = new StringBuffer(0);
        final Thread outputReader = new Thread(() -> output.append(processOutputToString(serverOutput)), "XMLComp server output");
        outputReader.setDaemon(true);
        outputReader.start();

        final String map = "rmi://" + HOST_ADDRESS.getHostAddress()
                + ':' + fRegistryPort + '/' + "XMLCompRMIServer" + clientID;

        // Five minutes in milliseconds.
        final long timeout = 300000;
        final long startTime = System.currentTimeMillis();

        // Lookups repeat with no pause and keep only the latest failure, stopping on success,
        // child exit or timeout.
        while (remote == null && isAlive() && (System.currentTimeMillis() - startTime) < timeout) {
            try {
                remote = Naming.lookup(map);
            } catch (Exception e) {
                exception = e;
            }
        }

        if (remote == null) {
            // The child died, so the reader thread will hit end of stream; joining it ensures the
            // full output goes into the message.
            if (!isAlive()) {
                try {
                    outputReader.join();
                } catch (InterruptedException e) {
                    SingletonComparisonLogger.getInstance().log(Level.WARNING, e);
                }
                throw new XMLCompConnectionException(
                        ResourceManager.format("exception.connectionexception.serverdied", map, fServerProcess.exitValue(), output.toString()));
            } else {
                // The server is still running but never bound within the timeout; the last lookup
                // exception's stack trace, if any, goes into the message.
                final StringWriter writer = new StringWriter();

                if (exception != null) {
                    exception.printStackTrace(new PrintWriter(writer));
                }

                throw new XMLCompConnectionException(ResourceManager.format("exception.connectionexception.timeout", map, timeout, writer.toString()));
            }
        }

        return remote;
    }

    private static BufferedReader getServerOutput(final Process process) {
        final InputStream inputStream = process.getInputStream();
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        return new BufferedReader(inputStreamReader);
    }

    private static String processOutputToString(final BufferedReader reader) {
        final StringBuilder stringBuilder = new StringBuilder(0);
        try {
            String string;
            while ((string = reader.readLine()) != null) {
                // Lines are appended with no separator between them, so the reported output is one
                // run of text.
                stringBuilder.append(string);
            }
        } catch (IOException e) {
            // Output read so far is returned.
        }

        return stringBuilder.toString();
    }

    public static boolean isRMIDebugMode() {
        // Writing back the value just read leaves the flag as it was and returns it.
        return setRMIDebugMode(RMI_DEBUG_MODE.get());
    }

    public static boolean setRMIDebugMode(final boolean enableRMIDebugMode) {
        // Returns the previous setting, not the new one.
        return RMI_DEBUG_MODE.getAndSet(enableRMIDebugMode);
    }
}
