/*
 * Owns the single MATLAB engine per JVM, started lazily by the first task and shared by later
 * ones. initialize rejects Windows and an unusable HOME, loads the native socket library, then
 * doInitialize opens a session, starts a worker MATLAB that logs to a job log folder and runs the
 * configured setup function. The instance is published only after all of that succeeds, so getMVM
 * returns null until then and after any failed start. A shutdown hook, registered before anything
 * is created, closes the worker, terminates the factory and closes the session when the JVM exits.
 */
package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.parallel.mapreduce.PairSocket;

import java.io.File;
import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.JobID;

/**
 * Singleton object for the MVM instance.
 */
class MvmSingleton {
    /**
     * These three fields are set in doInitialize and cleared by the shutdown hook.
     */
    private MvmSession fMvmSession = null;
    private MvmFactory fMvmFactory = null;
    private MVM fMVM = null;
    private static MvmSingleton sInstance = null;
    private static final String YARN_LOG_DIR_PROPERTY_NAME = "yarn.app.container.log.dir";
    private static final String HADOOP_LOG_BASE_DIR_PROPERTY_NAME = "hadoop.log.dir";
    private static final String HADOOP_USERLOGS_DIR_NAME = "userlogs";
    private static final String MATLAB_OUTLOG_FILE = "matlab.out";

    /**
     * The assert is active only with assertions enabled; callers such as MatlabReducer call this
     * only when getMVM returns null.
     */
    public static void initialize(Configuration conf, JobID jobID) throws IOException, InterruptedException {
        assert(sInstance == null);
        throwIfWindowsPlatform();
        throwIfInvalidHomeDir();
        // Set before MATLAB starts so that AWT in this JVM runs without a display.
        System.setProperty("java.awt.headless", "true");
        try {
            // A missing native library surfaces as UnsatisfiedLinkError, which is an Error, so it
            // is caught explicitly and turned into a startup failure ID.
            PairSocket.initializeNativeLibrary();
        } catch (UnsatisfiedLinkError e) {
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskCouldNotFindMatlab");
        }
        MvmSingleton instance = new MvmSingleton();
        instance.doInitialize(conf, jobID);
        sInstance = instance;
    }

    public static MVM getMVM() {
        return (sInstance == null) ? null : sInstance.fMVM;
    }

    private void doInitialize(Configuration configuration, JobID jobID)
            throws IOException, InterruptedException {
        // The hook is registered first and null-checks each field, so it also tears down whatever
        // a partly failed start created.
        addMATLABShutdownHook();
        MvmSession.SessionOptions sessionOptions = new MvmSession.SessionOptions();
        sessionOptions.fDisableLocalMVM = true;
        fMvmSession = MvmSession.createSession(sessionOptions);
        // Worker flags plus a log file named matlab.out in the directory chosen by getLogDir.
        MvmFactory.FactoryOptions options = new MvmFactory.FactoryOptions(
                        "-dmlworker",
                        "-logfile",
                        new File(getLogDir(jobID), MATLAB_OUTLOG_FILE).toString());
        fMvmFactory = MvmFactory.createFactory(MvmFactory.FactoryType.MATLABMVM, "Worker", options);
        fMVM = fMvmFactory.createMVM();

        // A failure in the MATLAB setup function is thrown from here before sInstance is assigned.
        configureWorker(configuration, jobID);
    }

    private static void throwIfWindowsPlatform() {
        if (TaskUtils.isWindowsPlatform()) {
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskWindowsUnsupported");
        }
    }

    private static void throwIfInvalidHomeDir() {
        String homeEnvironmentVariable = System.getenv("HOME");
        if (homeEnvironmentVariable == null || homeEnvironmentVariable.isEmpty()) {
            // The empty detail keeps one detail entry in the error text, matching the other case,
            // which passes the HOME path.
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskInvalidHome", "");
        }

        File homeDirectory = new File(homeEnvironmentVariable);
        if ((! homeDirectory.exists()) || (! homeDirectory.canWrite())) {
            throw new MatlabStartupFailureException("parallel:mapreduce:HadoopTaskInvalidHome",
                    homeEnvironmentVariable);
        }
    }

    private static String WORKER_CLOSE_FUNCTION = "parallel.internal.hadoop.evaluateClose";

    private void addMATLABShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    // The order matters: the worker's close function must run while the engine is
                    // alive, then the factory is terminated. The session close sits outside the
                    // try, so it runs even if those steps fail.
                    closeWorker();
                    fMVM = null;
                    if (fMvmFactory != null) {
                        fMvmFactory.terminate();
                        fMvmFactory = null;
                    }
                } catch (Exception e) {
                    // Ignore failures while shutting down
                }
                if (fMvmSession != null) {
                    fMvmSession.close();
                    fMvmSession = null;
                }
            }
        });
    }

    /**
     * Blocks until the MATLAB close function returns; any failure is dropped so shutdown
     * continues.
     */
    private void closeWorker() {
        if (fMVM == null) {
            return;
        }
        try {
            fMVM.feval(WORKER_CLOSE_FUNCTION).get();
        } catch (Exception e) {
            // Ignore failures while closing the worker
        }
    }

    private void configureWorker(Configuration configuration, JobID jobID)
            throws IOException, InterruptedException {
        try {
            MatlabConfiguration matlabConfiguration = new MatlabConfiguration(configuration);
            // Local path of the jar or folder from which Hadoop's Configuration class was loaded,
            // passed as the first argument to the MATLAB setup function.
            String confJarFile =
                Configuration.class.getProtectionDomain().getCodeSource().getLocation().getPath();
            fMVM.feval(matlabConfiguration.getConfigureFunction(),
                       confJarFile,
                       matlabConfiguration.getHadoopVersion(),
                       System.getProperty("java.io.tmpdir"),
                       getLogDir(jobID),
                       SerializationUtils.serializeConfiguration(configuration)).get();
        } catch (MvmExecutionException e) {
            throw MatlabFailureException.wrapException(e);
        }
    }

    /**
     * Picks the first usable folder from the YARN container log directory, then
     * hadoop.log.dir/userlogs/<jobID>, and finally the canonical current directory. For example,
     * with only hadoop.log.dir=/var/log/hadoop set and job job_1_0001, it returns
     * /var/log/hadoop/userlogs/job_1_0001 if that folder exists or can be created.
     */
    private String getLogDir(JobID jobID) throws IOException {
        String yarnContainerLogDir = System.getProperty(YARN_LOG_DIR_PROPERTY_NAME);
        if (yarnContainerLogDir != null) {
            File logDir = new File(yarnContainerLogDir);
            boolean folderExists = ensurePathExists(logDir);
            if (folderExists) {
                return logDir.toString();
            }
        }

        String hadoopLogDir = System.getProperty(HADOOP_LOG_BASE_DIR_PROPERTY_NAME);
        if (hadoopLogDir != null) {
            File logDir = new File(new File(hadoopLogDir, HADOOP_USERLOGS_DIR_NAME), jobID.toString());
            boolean folderExists = ensurePathExists(logDir);
            if (folderExists) {
                return logDir.toString();
            }
        }

        return  new File(".").getCanonicalPath().toString();
    }

    /**
     * mkdirs returns false when creation fails, which sends getLogDir on to its next candidate.
     */
    private static boolean ensurePathExists(File path) {
        if (path.exists()) {
            return true;
        } else {
            return path.mkdirs();
        }
    }

    private MvmSingleton() {
    }
}
