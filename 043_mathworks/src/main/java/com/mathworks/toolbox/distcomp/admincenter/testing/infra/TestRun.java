/*
 * Command-line entry point that reads options and test file names from argv, then hands them to a
 * Starter, which prepares and runs the tests. Options are read in order, so a repeated option
 * keeps its last value.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class TestRun {

    public static void main(String[] argv) {

        // options
        int port = 27350;
        // Defaults to Integer.MAX_VALUE, and a -t value is parsed as an int, so the timeout cannot
        // exceed that bound either.
        long timeout = Integer.MAX_VALUE;
        String hostFile = null;
        Vector<String> testFiles = new Vector<String>();
        String logDirName = null;
        int numeric = 2;
        
        // parse argv
        if (argv != null) {
            for (int i = 0; i < argv.length; i++) {
                // Each option's value follows the two-character flag directly. For example,
                // "-p27400", or "-p 27400" passed as one argument, gives port 27400 after
                // trimming. A non-numeric -n, -p or -t value throws NumberFormatException.
                if (argv[i].indexOf("-c") == 0) {
                    Dyer.setColorOn(argv[i].substring(2).trim().equals("on"));
                } else if (argv[i].indexOf("-f") == 0) {
                    hostFile = argv[i].substring(2).trim();
                } else if (argv[i].indexOf("-l") == 0) {
                    logDirName = argv[i].substring(2).trim();
                } else if (argv[i].indexOf("-n") == 0) {
                    numeric = Integer.parseInt(argv[i].substring(2).trim());
                } else if (argv[i].indexOf("-p") == 0) {
                    port = Integer.parseInt(argv[i].substring(2).trim());
                } else if (argv[i].indexOf("-t") == 0) {
                    timeout = Integer.parseInt(argv[i].substring(2).trim());
                } else if (argv[i].indexOf("-") == 0) {
                    System.out.println("Unknown option " + argv[i]);
                } else {
                    // Any argument not starting with "-" is taken as a test file name.
                    testFiles.add(argv[i]);
                }
            }
        }

        String localHostname = null;
        try {
            localHostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException exception) {
            throw new RuntimeException("Unable to retrieve hostname of client "
                    + "machine.", exception);
        }
        final Starter starter = new Starter(hostFile, logDirName,
                DistcompLevel.getLevelFromValue(numeric));
        starter.prepareAndRun(testFiles, port, timeout);
    }
}
