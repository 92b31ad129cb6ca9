/*
 * Creates MATLAB workers that each run a deployed CTF archive in its own MCR instance. initialize
 * must run first: it starts MWApplication with the OUTPROC option and an extra JAR path built from
 * the configuration, stores the CTF file name and creates the worker queue. createMatlabWorker
 * then opens the CTF file as a stream, builds a new MCR from it (extracting to cache), wraps the
 * MCR in a worker and records that worker in the queue. Both methods log exceptions and swallow
 * them, so a failed creation returns null to the caller.
 */
package com.mathworks.toolbox.compiler.tall;

import com.mathworks.toolbox.javabuilder.MWApplication;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWCtfStreamSource;
import com.mathworks.toolbox.javabuilder.MWMCROption;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.shared.bigdata.spark.MatlabWorker;
import com.mathworks.toolbox.shared.bigdata.spark.MatlabWorkerFactory;
import com.mathworks.toolbox.shared.bigdata.spark.PackageLogger;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.apache.hadoop.conf.Configuration;

public class InProcessDeployedWorkerFactory  implements MatlabWorkerFactory {

    public InProcessDeployedWorkerFactory() {
    }

    public void initialize(Configuration config) throws InterruptedException {
        try {
            PackageLogger.LOGGER.info("InProcessDeployedWorkerFactory:initialize");
            // Get path to user's jar files.
            String userJarPath = config.get(JARFILES_PROPERTY_NAME);
            String pathSeparator = System.getProperty("path.separator");
            // Set extra jar file classpath (user jars + current classpath)
            String allUserJars = userJarPath + pathSeparator +
                System.getProperty("java.class.path");
            PackageLogger.LOGGER.info("InProcessDeployedWorkerFactory classpath=" + allUserJars);
            MWApplication.initialize(new MWMCROption[]{MWMCROption.OUTPROC, MWMCROption.extraJARFiles(allUserJars)});

            CTFFileName_ = config.get(CTF_FILENAME_PROPERTY_NAME);
            // The assert only runs when assertions are enabled; otherwise a missing name makes
            // Paths.get throw in createMatlabWorker, which then returns null.
            assert CTFFileName_ != null;
            workers_ = new ConcurrentLinkedQueue<InProcessDeployedWorker>();
        }
        catch (Exception e) {
            PackageLogger.LOGGER.log(Level.SEVERE, "Exception caught while initializing " +
                            "deployed Matlab worker factory.", e);
        }
    }

    public MatlabWorker createMatlabWorker() throws InterruptedException {
        PackageLogger.LOGGER.info("InProcessDeployedWorkerFactory:createMatlabWorker");
        try {
            // Create Stream Source from CTF file
            InputStream in = Files.newInputStream(Paths.get(CTFFileName_));
            MWCtfStreamSource ctfStreamSource = new MWCtfStreamSource(in);

            // The version array comes from MWMCRVersion, currently {9, 1, 0}.
            MWMCR mcr = MWMCR.newInstance(new MWComponentOptions(new Object[]{MWCtfExtractLocation.EXTRACT_TO_CACHE,
                ctfStreamSource}), InProcessDeployedWorkerFactory.class, "sparktest",
                "sparktest", MWMCRVersion.getMCRVersionNums());

            InProcessDeployedWorker worker = new InProcessDeployedWorker(mcr);
            // A concurrent queue lets workers be added safely from multiple threads.
            workers_.add(worker);
            return worker;
        }
        catch (Exception e) {
            PackageLogger.LOGGER.log(Level.SEVERE,
                    "Exception caught while creating deployed Matlab worker.", e);
            return null;
        }
    }

    private ConcurrentLinkedQueue<InProcessDeployedWorker> workers_;
    private String CTFFileName_;

    /**
     * Configuration key giving the CTF file path.
     */
    static final String CTF_FILENAME_PROPERTY_NAME = "mathworks.CTFFileName";
    /**
     * Configuration key giving the user JAR path list.
     */
    static final String JARFILES_PROPERTY_NAME = "mathworks.deployedworker.JarFiles";
}
