/*
 * Sets up the MCR runtime from a Hadoop Configuration and then builds workers, each owning a new
 * MCR instance loaded from a CTF archive distributed through Spark. initialize must run before
 * createMatlabWorker, because it sets the CTF file name and the worker queue that
 * createMatlabWorker uses. createMatlabWorker resolves the file through SparkFiles, opens it as a
 * stream, creates the instance and records the worker in the queue. Both methods log and swallow
 * exceptions, so a failed creation returns null instead of throwing.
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
import org.apache.spark.SparkFiles;

/**
 * Creates InProcessDeployedWorker instances. The MCR application is
 * initialized in OUTPROC mode.
 */
public class InProcessDeployedWorkerFactory implements MatlabWorkerFactory {
    /**
     * Configuration key for JAR files placed ahead of the JVM classpath when the MCR application
     * is initialized.
     */
    static final String JARFILES_PROPERTY_NAME = "mathworks.deployedworker.JarFiles";
    /**
     * Configuration key naming the CTF file; the name is resolved through SparkFiles, so it must
     * be a file added to the Spark job.
     */
    static final String CTF_FILENAME_PROPERTY_NAME = "mathworksCTFFileName";

    private String CTFFileName_;
    /**
     * Holds each successfully created worker; a concurrent queue, so adds from createMatlabWorker
     * calls on several threads at once are tolerated.
     */
    private ConcurrentLinkedQueue<InProcessDeployedWorker> workers_;

    @Override
    public void initialize(final Configuration configuration) throws InterruptedException {
        try {
            PackageLogger.LOGGER.info("InProcessDeployedWorkerFactory:initialize");
            
            final String jarFiles        = configuration.get(JARFILES_PROPERTY_NAME);
            final String pathSep         = System.getProperty("path.separator");

            // append the JVM classpath to the configured JAR files
            final String classpath       = System.getProperty("java.class.path");
            // Example: jarFiles "a.jar:b.jar", separator ":", classpath "c.jar" gives
            // "a.jar:b.jar:c.jar"; an unset property contributes the text null as the first entry.
            final String finalClasspath  = jarFiles + pathSep + classpath;
            
            PackageLogger.LOGGER.info("InProcessDeployedWorkerFactory classpath=" + finalClasspath);
        
            // Application-wide MCR setup with the combined classpath as extra JARs, done before
            // any instance is created.
            MWApplication.initialize(MWMCROption.OUTPROC,
                                     MWMCROption.extraJARFiles(finalClasspath));

            CTFFileName_ = configuration.get(CTF_FILENAME_PROPERTY_NAME);
            // Only checked when assertions are enabled; otherwise a missing name first surfaces in
            // createMatlabWorker.
            assert (CTFFileName_ != null);
            workers_ = new ConcurrentLinkedQueue<InProcessDeployedWorker>();
            
        } catch (Exception e) {
            // If an exception occurs before workers_ is assigned, later createMatlabWorker calls
            // hit a NullPointerException that is caught there, logged and turned into a null
            // return.
            PackageLogger.LOGGER.log(Level.SEVERE,
                                     "Exception caught while initializing deployed Matlab worker factory.",
                                     e);
        }
    }

    @Override
    public MatlabWorker createMatlabWorker() throws InterruptedException{
        PackageLogger.LOGGER.info("InProcessDeployedWorkerFactory:createMatlabWorker");

        InProcessDeployedWorker worker = null;
        try {
            // SparkFiles.get maps the name to this node's local copy; try-with-resources closes
            // the stream once the instance has been created.
            try (InputStream CTFStream = Files.newInputStream(Paths.get(SparkFiles.get(CTFFileName_)))) {
            MWCtfStreamSource ctfSource =  new MWCtfStreamSource(CTFStream);
            // Each call creates a separate MCR instance whose CTF contents are extracted to the
            // cache, using the version numbers from MWMCRVersion.
            MWMCR instance = MWMCR.newInstance(new MWComponentOptions(new Object[] {MWCtfExtractLocation.EXTRACT_TO_CACHE, ctfSource}),
                                                InProcessDeployedWorkerFactory.class, "sparktest", "sparktest", 
                                                MWMCRVersion.getMCRVersionNums());
            worker = new InProcessDeployedWorker(instance);
            // Reached only when instance creation succeeded, so the queue never holds a worker
            // without an MCR.
            workers_.add(worker);
            }
        } catch (Exception e) {
            PackageLogger.LOGGER.log(Level.SEVERE,
                                     "Exception caught while creating deployed Matlab worker.",
                                     e);
        }

        // Null if any step above failed.
        return worker;
    }

}
