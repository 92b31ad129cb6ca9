package com.mathworks.toolbox.shared.bigdata.spark;

import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputFormatGateway;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputSplit;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorAdaptor;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorAdaptorFactory;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.FlatMapFunctionAdaptorFactory;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.FlatMapFunctionInterface;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.PairFlatMapFunctionAdaptorFactory;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.PairFlatMapFunctionInterface;

import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.spark.JobExecutionStatus;
import org.apache.spark.SparkContext;
import org.apache.spark.SparkJobInfo;
import org.apache.spark.SparkStageInfo;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.JavaSparkStatusTracker;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.broadcast.Broadcast;
import org.apache.spark.rdd.RDD;

import scala.Tuple2;
import scala.reflect.ClassTag;
import scala.reflect.ClassTag$;
import scala.runtime.AbstractFunction1;
import scala.runtime.AbstractFunction2;
import scala.runtime.BoxedUnit;

/**
 * This class is used to set up the driver-side execution of a MATLAB job.
 */
public final class SparkIntegContext {
    public static final String SPARK_APPLICATION_ID_PROPERTY_NAME = "mathworks.ApplicationId";
    public static final String SPARK_APPLICATION_ID_DEFAULT_VALUE = "application_spark";
    public static final String SPARK_GATHER_TYPE_PROPERTY_NAME = "mathworks.GatherType";
    /**
     * Must match a GatherType constant name.
     */
    public static final String SPARK_GATHER_TYPE_DEFAULT_VALUE = "RUN_JOB";
    public static final String SPARK_GET_PROGRESS_TIMEOUT_PROPERTY_NAME = "mathworks.GetProgressTimeoutInMillis";
    /**
     * Milliseconds to wait for a progress query before 0 is reported.
     */
    public static final long SPARK_GET_PROGRESS_TIMEOUT_DEFAULT_VALUE = 3000L;

    private final JavaSparkContext fSparkContext;
    private Broadcast<byte[]> fSerializedConfiguration;
    private Broadcast<Object> fConvertJavaSplitToMatlabSplitFunctionHandle;
    private AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> fReadFailureAccumulator;
    private final String fDeserializeFunctionName;

    public SparkIntegContext(
            JavaSparkContext sparkContext,
            String matlabWorkerFactoryClassname,
            String matlabIteratorFactoryClassname,
            String serializeFunctionName,
            String deserializeFunctionName,
            boolean useSingleWorker,
            Object convertJavaSplitToMatlabSplitFunctionHandle) {
        fSparkContext = sparkContext;
        fDeserializeFunctionName = deserializeFunctionName;

        // Save off configuration to serialize and broadcast for workers.
        Configuration configuration = new Configuration(sparkContext.hadoopConfiguration());
        configuration.set("mathworks.MatlabWorkerFactoryClassName", matlabWorkerFactoryClassname);
        if (matlabIteratorFactoryClassname != null) {
            configuration.set("mathworks.MatlabIteratorFactoryClassName", matlabIteratorFactoryClassname);
        }
        configuration.set("mathworks.SerializeFunctionName", serializeFunctionName);
        configuration.set("mathworks.DeserializeFunctionName", deserializeFunctionName);
        configuration.setBoolean("mathworks.UseSingleWorker", useSingleWorker);
        try {
            // An already configured application id is kept; only otherwise is the id obtained from Spark.
            if ( configuration.get(SPARK_APPLICATION_ID_PROPERTY_NAME) == null) {
                configuration.set(SPARK_APPLICATION_ID_PROPERTY_NAME, sparkContext.sc().applicationId());
            }
        } catch (Throwable t) {
            PackageLogger.LOGGER.log(Level.WARNING, "Could not get the applicationId value from the SparkContext");
        }
        // Get the CTF file name from spark configuration
        final String CTF_FILENAME_PROPERTY_NAME = "mathworksCTFFileName";
        // An empty value means the property is unset, and nothing is copied.
        String ctfFileName = fSparkContext.getConf().get("spark.executorEnv." + CTF_FILENAME_PROPERTY_NAME,"");
        if (!ctfFileName.isEmpty()) {
            configuration.set(CTF_FILENAME_PROPERTY_NAME, ctfFileName);
        }
        // A value that is already configured wins over the version-based default.
        if (configuration.get("mathworks.UseCustomExceptionType") == null) {
            configuration.setBoolean("mathworks.UseCustomExceptionType", checkSupportForCustomExceptionType(sparkContext));
        }

        // Broadcast once, so every task on an executor reads the same serialized bytes.
        fSerializedConfiguration = sparkContext.broadcast(serializeConfiguration(configuration));
        fConvertJavaSplitToMatlabSplitFunctionHandle = sparkContext.broadcast(convertJavaSplitToMatlabSplitFunctionHandle);

        // Something of a hack - this will accumulate read failure information from all tasks, and then report this to
        //  the MATLAB Spark RDD.
        // We need to register this accumulator to make it get sent to the Spark Executors.
        SparkVersionInfo versionInfo = new SparkVersionInfo(fSparkContext);
        // The accumulator is registered here on the driver. Registration is what makes it
        // available to tasks on the executors.
        fReadFailureAccumulator = AccumulatorAdaptorFactory.createAndRegisterAdaptor(
                new ReadFailureAccumulator(),
                versionInfo.majorVersionNumber(),
                fSparkContext);
    }

    /**
     * @return an RDD containing {@code MatlabInputSplit} objects, which contain serialized Java objects that can then
     * be converted to MATLAB data as required.
     * @param  args  list containing the path to the Hadoop data and the name of the Hadoop InputFormat class.
     *               all Hadoop classes will be resolved against the Hadoop configuration within {@code fSparkContext}
     */
    public JavaRDD<Object> createInputSplitRdd(String... args)
            throws IOException, URISyntaxException
    {
        // A fresh copy per call keeps the input path and format settings out of the shared context
        // configuration.
        Configuration conf = new Configuration(fSparkContext.hadoopConfiguration());
        MatlabInputFormatGateway.initializeHadoop(conf, args);
        SparkVersionInfo versionInfo = new SparkVersionInfo(fSparkContext);
        FlatMapFunctionInterface<MatlabInputSplit, Object> functor = new ConvertToMatlabMatlabInputSplitFunction(
                fConvertJavaSplitToMatlabSplitFunctionHandle,
                fReadFailureAccumulator,
                fSerializedConfiguration,
                fDeserializeFunctionName);
        return fSparkContext.newAPIHadoopRDD(
            conf,
            MatlabInputFormatGateway.getInputFormatClass(args),
            Void.class,
            MatlabInputSplit.class).values().flatMap(FlatMapFunctionAdaptorFactory.createAdaptor(functor, versionInfo.majorVersionNumber()));
    }

    private static class ConvertToMatlabMatlabInputSplitFunction
            implements FlatMapFunctionInterface<MatlabInputSplit, Object> {
        private final Broadcast<Object> fConvertJavaSplitToMatlabSplitFunctionHandle;
        private final AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> fReadFailureAccumulator;
        private final Broadcast<byte[]> fSerializedConfiguration;
        private final String fDeserializeFunctionName;

        ConvertToMatlabMatlabInputSplitFunction(
                Broadcast<Object> convertJavaSplitToMatlabSplitFunctionHandle,
                AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator,
                Broadcast<byte[]> serializedConfiguration,
                String deserializeFunctionName) {
            fConvertJavaSplitToMatlabSplitFunctionHandle = convertJavaSplitToMatlabSplitFunctionHandle;
            fReadFailureAccumulator = readFailureAccumulator;
            fSerializedConfiguration = serializedConfiguration;
            fDeserializeFunctionName = deserializeFunctionName;
        }

        @Override
        public Iterator<Object> wrappedCall(MatlabInputSplit matlabInputSplit) {
            try {
                // Initialize the executor singleton from the broadcast configuration on first use.
                if (! ExecutorSingleton.isInitialized()) {
                    ExecutorSingleton.initialize(deserializeConfiguration(fSerializedConfiguration.getValue()));
                }
                return ExecutorSingleton.createMatlabIterator(
                        fConvertJavaSplitToMatlabSplitFunctionHandle.getValue(),
                        new ArrayList<Iterator<Object>>(),
                        Arrays.asList(new Object[]{matlabInputSplit.getInfo().toByteArray(), fDeserializeFunctionName}),
                        fReadFailureAccumulator);
            } catch (Throwable t) {
                throw MatlabErrorException.handleUnexpectedError(t);
            }
        }
    }

    /**
     * @return An RDD containing {@code numPartitions} empty partitions, where each partition will be worked on by a
     * single MATLAB instance and can be transformed into MATLAB data by the {@link ExecutorSingleton}.
     * @param numPartitions  the number of empty partitions to create
     */
    public JavaRDD<Object> createEmptyRdd(int numPartitions) {
        // Every partition is empty. The RDD only fixes how many MATLAB calls run.
        return fSparkContext.parallelize(new ArrayList<Object>(0), numPartitions);
    }

    /**
     * Transform the partitions of {@code input} with a MATLAB function.
     * @param input  The RDD to transform the partitions of.  Each partition be transformed into MATLAB data as required.
     * @param functionHandle  a MATLAB handle of a function to transform the partitions with
     * @return  an RDD whose partitions have been transformed with the MATLAB code supplied in {@code functionHandle}
     */
    public JavaRDD<Object> mapPartitionsWithIndex(
            JavaRDD<Object> input,
            Object functionHandle) {
        return input.mapPartitionsWithIndex(
            new MatlabMapPartitionsWithIndexFunction(
                functionHandle,
                fReadFailureAccumulator,
                fSerializedConfiguration),
            true /* maintain partitioning*/);
    }

    private static class MatlabMapPartitionsWithIndexFunction
            implements Function2<Integer, Iterator<Object>, Iterator<Object>> {
        private final Object fFunctionHandle;
        private final AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> fReadFailureAccumulator;
        private final Broadcast<byte[]> fSerializedConfiguration;

        MatlabMapPartitionsWithIndexFunction(
                Object functionHandle,
                AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator,
                Broadcast<byte[]> serializedConfiguration) {
            fFunctionHandle = functionHandle;
            fReadFailureAccumulator = readFailureAccumulator;
            fSerializedConfiguration = serializedConfiguration;
        }

        @Override
        public Iterator<Object> call(Integer partitionIndex, Iterator<Object> inputIterator) throws InterruptedException {
            try {
                // Initialize the executor singleton from the broadcast configuration on first use.
                if (! ExecutorSingleton.isInitialized()) {
                    ExecutorSingleton.initialize(deserializeConfiguration(fSerializedConfiguration.getValue()));
                }
                List<Iterator<Object>> inputIterators = new ArrayList<Iterator<Object>>(1);
                inputIterators.add(inputIterator);
                return ExecutorSingleton.createMatlabIterator(
                        fFunctionHandle,
                        inputIterators,
                        Arrays.<Object>asList(partitionIndex + 1),
                        fReadFailureAccumulator);
            } catch (InterruptedException e) {
                // Rethrown unwrapped so that cancellation reaches Spark as an interrupt instead of
                // as a MATLAB error.
                throw e;
            } catch (Throwable t) {
                throw MatlabErrorException.handleUnexpectedError(t);
            }
        }
    }

    /**
     * Zip multiple RDDs together into a PairRDD, using a supplied MATLAB function to construct the keys and values of
     * the resulting pair RDD.
     * @param functionHandle  a MATLAB handle of a function that accepts several iterators over objects, and returns a
     * single iterator over key/value pairs
     * @param inputRdds  the RDDs to zip together and supply as iterators to {@code functionHandle}
     * @return  An RDD whose partitions consist of key/value pairs, as returned by the calls to
     * {@code functionHandle}
     */
    public JavaPairRDD<Integer, Object> zipPartitionsToPair(
            Object functionHandle,
            JavaRDD<Object>... inputRdds) {
        return zipPartitionsToPair(functionHandle, Arrays.asList(inputRdds));
    }

    /**
     * Zips multiple RDDs together into a PairRDD, using a supplied MATLAB function to construct the keys and values of
     * the resulting pair RDD.
     * @param functionHandle  a MATLAB handle of a function that accepts several iterators over objects, and returns a
     * single iterator over key/value pairs
     * @param inputRdds  the RDDs to zip together and supply as iterators to {@code functionHandle}
     * @return  An RDD whose partitions consist of key/value pairs, as returned by the calls to
     * {@code functionHandle}
     */
    public JavaPairRDD<Integer, Object> zipPartitionsToPair(
            Object functionHandle,
            List<JavaRDD<Object>> inputRdds) {
        // Runs one MATLAB call per set of zipped partitions, with one iterator per input RDD and
        // no extra arguments.
        PairFlatMapFunctionInterface<List<Iterable<Object>>, Integer, Object> functor = new MatlabMapZippedPartitionsToPair(
            functionHandle,
            fReadFailureAccumulator,
            fSerializedConfiguration);
        SparkVersionInfo versionInfo = new SparkVersionInfo(fSparkContext);
        return zipMultiplePartitions(inputRdds, versionInfo).flatMapToPair(
            PairFlatMapFunctionAdaptorFactory.createAdaptor(functor, versionInfo.majorVersionNumber()));
    }

    private static class MatlabMapZippedPartitionsToPair
            implements PairFlatMapFunctionInterface<List<Iterable<Object>>, Integer, Object> {
        private final Object fFunctionHandle;
        private final AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> fReadFailureAccumulator;
        private Broadcast<byte[]> fSerializedConfiguration;

        MatlabMapZippedPartitionsToPair(Object functionHandle,
                                        AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator,
                                        Broadcast<byte[]> serializedConfiguration) {
            fFunctionHandle = functionHandle;
            fReadFailureAccumulator = readFailureAccumulator;
            fSerializedConfiguration = serializedConfiguration;
        }

        @Override public Iterator<Tuple2<Integer, Object>> wrappedCall(List<Iterable<Object>> iterables) {
            try {
                // Initialize the executor singleton from the broadcast configuration on first use.
                if (! ExecutorSingleton.isInitialized()) {
                    ExecutorSingleton.initialize(deserializeConfiguration(fSerializedConfiguration.getValue()));
                }
                List<Iterator<Object>> iterators = new ArrayList<Iterator<Object>>(iterables.size());
                for(Iterable<Object> iterable : iterables) {
                    iterators.add(iterable.iterator());
                }
                return ExecutorSingleton.createMatlabIteratorToPair(
                        fFunctionHandle,
                        iterators,
                        new ArrayList<Object>(0),
                        fReadFailureAccumulator);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the interrupt is reported as an error.
                Thread.currentThread().interrupt();
                throw MatlabErrorException.handleUnexpectedError(e);
            } catch (Throwable t) {
                throw MatlabErrorException.handleUnexpectedError(t);
            }
        }
    }

    /**
     * Repartitions a PairRDD by its keys into {@code numOutputPartitions} partitions using a
     * {@link TrivialPartitioner}.
     * @param inRdd  the PairRDD to repartition
     * @param numOutputPartitions  The number of partitions to create as output
     * @return  A repartitioned PairRDD
     */
    public static JavaPairRDD<Integer, Object> partitionBy(JavaPairRDD<Integer, Object> inRdd, int numOutputPartitions) {
        // The output has exactly numOutputPartitions partitions.
        return inRdd.partitionBy(new TrivialPartitioner(numOutputPartitions));
    }

    /**
     * The executor is shared by all instances and holds one thread. The thread is a daemon so it
     * does not keep the JVM alive.
     */
    private final static ExecutorService sProgressExecutorService = Executors.newSingleThreadExecutor(
        new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread result = new Thread(r, "SparkIntegContext GetJobIdsForGroup Thread");
                // A non-daemon thread here would keep the JVM running after the driver finishes,
                // because this executor is never shut down.
                result.setDaemon(true);
                return result;
            }
        });

    private final AtomicBoolean sProgressRunning = new AtomicBoolean(false);

    /**
     * @return A progress value reported by a Spark RDD
     * @param jobGroupId  the Spark job group id which was set on the SparkContext of {@code fSparkContext}
     */
    public double getProgress(final String jobGroupId) {
        // Only one progress query runs at a time. While one is in flight, callers get 0 at once
        // instead of queueing more work on the single shared thread.
        if (sProgressRunning.get()) {
            // We are flooding the executor service.  Output zero until the getProgress call has finished.
            return 0d;
        }
        // The flag is set and cleared inside the task, so it also resets when doGetProgress
        // throws.
        Future<Double> f = sProgressExecutorService.submit(new Callable<Double>() {
            @Override
            public Double call() throws Exception {
                sProgressRunning.set(true);
                try {
                    return doGetProgress(jobGroupId);
                } finally {
                    sProgressRunning.set(false);
                }
            }
        });
        try {
            // The timeout comes from the Spark configuration in milliseconds, with a default of
            // 3000. On timeout or failure the task is cancelled with interruption and 0 is
            // returned.
            long timeoutInMillis = fSparkContext.getConf().getLong(SPARK_GET_PROGRESS_TIMEOUT_PROPERTY_NAME,
                    SPARK_GET_PROGRESS_TIMEOUT_DEFAULT_VALUE);
            return f.get(timeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            f.cancel(true);
            return 0d;
        } catch (Throwable t) {
            f.cancel(true);
            // We should not throw an exception here.  Returning 0 means that the progress bar does not get updated.
            // Since we are most probably polling, it will get updated again the next time.
            return 0d;
        }
    }

    /** Share of the total progress, in percent, that is given to stage completion; the rest goes to tasks. */
    private final static double STAGE_TOTAL_PROGRESS = 20;

    /**
     * The helper function that computes progress of the Spark RDD.  It is expected that this method is called in a
     * separate thread to {@code fSparkContext}, and that the {@code fSparkContext.setJobGroup} method has been called
     * beforehand.
     * @return A double in the range [0,1] indicating the progress of {@code fSparkContext}
     */
    private double doGetProgress(String jobGroupId) {
        JavaSparkStatusTracker tracker = fSparkContext.statusTracker();
        int[] jobIds = tracker.getJobIdsForGroup(jobGroupId);
        // A group with no known jobs reports 0 progress.
        if (jobIds == null) {
            return 0d;
        }
        // Bookkeeping for the three levels of execution - jobs, stages, tasks
        int numTasks = 0;
        int numCompletedTasks = 0;
        int numStages = 0;
        int numCompletedStages = 0;
        for (int jobId : jobIds) {
            SparkJobInfo jobInfo = tracker.getJobInfo(jobId);
            if (jobInfo == null || jobInfo.status() == JobExecutionStatus.FAILED) {
                // Failed or unknown jobs do not count towards progress.
                continue;
            }
            for (int stageId : jobInfo.stageIds()) {
                // A stage is counted even when its info is null, but it then adds no tasks and can
                // never be counted as completed. A stage reporting zero tasks counts as completed,
                // because 0 == 0.
                numStages++;
                SparkStageInfo stageInfo = tracker.getStageInfo(stageId);
                if (stageInfo != null) {
                    numTasks += stageInfo.numTasks();
                    numCompletedTasks += stageInfo.numCompletedTasks();
                    if (stageInfo.numTasks() == stageInfo.numCompletedTasks()) {
                        numCompletedStages++;
                    }
                }
            }
        }
        // We add bias here for stage progress, since we want to report non-zero progress even if the tasks in a
        // stage have not actually started yet.  The number of stages we have left to do is a more likely indicator
        // of how long something has really been running, even if zero tasks have been marked as complete.
        double taskProgress = (numTasks == 0) ? 0.0d : ((double) numCompletedTasks) / ((double) numTasks);
        double stageProgress = (numStages == 0) ? 0.0d : ((double) numCompletedStages) / ((double) numStages);
        // Stage completion carries 20 percent of the result and task completion the other 80. For
        // example, 2 of 4 stages done and 30 of 100 tasks done gives (20 * 0.5 + 80 * 0.3) / 100 =
        // 0.34. The result is capped at 1.0.
        double progress = ((STAGE_TOTAL_PROGRESS * stageProgress) + ((100.0d - STAGE_TOTAL_PROGRESS) * taskProgress)) / 100.0d;
        return (progress >= 1.0d) ? 1.0d : progress;
    }

    /**
     * Gets a summary of the failures on the last read operation performed by the context.  Note that the accumulated
     * data is only represented in full after the resulting RDD's output is fully collected.
     * @return a summary of the failures on the read operation of the context
     */
    public ReadFailureSummary getReadFailureSummary() {
        // The value is complete only after the collection started by asyncCollect has received all
        // partitions, since the accumulator is reset at its start.
        return fReadFailureAccumulator.value();
    }

    /**
     * Sends the partitions of {@code inRdd} to {@code outputObserver}.  Runs asynchronously from the main thread and
     * calls {@code outputObserver.finish()} once collection has ended.
     * @param inRdd            the RDD to collect to {@code outputObserver}
     * @param jobGroupId       the group id for all jobs executed by this method
     * @param jobGroupDescription  the description for the group of jobs executed by this method
     * @param outputObserver   the object receiving the collected key/value pairs and partition boundaries
     * @return a future that completes when the collection has finished
     */
    public Future<Void> asyncCollect(JavaPairRDD<Integer, Object> inRdd,
                                     final String jobGroupId,
                                     final String jobGroupDescription,
                                     final OutputObserver outputObserver) {
        // All of the data is brought back to the driver, so check that each partition fits in memory before
        // the job is run.
        final JavaPairRDD<Integer, Object> assertedRdd = assertEachPartitionFitsInMemory(inRdd);
        // A new single-thread executor is created for each collection, so separate collections do
        // not wait for each other.
        ExecutorService executorService = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    return new Thread(r, "SparkIntegContext Collect Thread");
                }
            });
        // The gather type is read from the Hadoop configuration and must equal an enum name
        // exactly. An unknown value makes valueOf throw on the calling thread before any job is
        // started.
        final GatherType gatherType = GatherType.valueOf(fSparkContext.hadoopConfiguration().get(SPARK_GATHER_TYPE_PROPERTY_NAME, SPARK_GATHER_TYPE_DEFAULT_VALUE));
        Future<Void> future = executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Reset before the job so the summary covers only this collection.
                    fReadFailureAccumulator.reset();
                        // Tags the jobs with the group id that getProgress polls.
                        fSparkContext.setJobGroup(jobGroupId, jobGroupDescription);
                        switch (gatherType) {
                            case RUN_JOB:
                                collectRunJob(assertedRdd, outputObserver);
                                break;
                            case TO_LOCAL_ITERATOR:
                                collectToLocalIterator(assertedRdd, outputObserver);
                                break;
                            case COLLECT:
                                collectNormal(assertedRdd, outputObserver);
                                break;
                        }
                    } catch (MatlabErrorException e) {
                        throw e;
                    } catch (Exception ex) { // macro to catch the task exceptions
                        // Unpack a MatlabErrorException from Spark's exception wrapping, either as the cause or
                        // parsed from the message.
                        Throwable eCause = ex.getCause();
                        // Spark wraps task failures, so a MatlabErrorException is looked for first
                        // as the direct cause. After that it is parsed from the message, and the
                        // first one parsed is rethrown.
                        if (eCause != null && eCause instanceof MatlabErrorException) {
                            throw (MatlabErrorException) eCause;
                        }
                        List<MatlabErrorException> exceptionList = MatlabErrorException.parse(ex.getMessage());
                        if (!exceptionList.isEmpty()) {
                            throw exceptionList.get(0);
                        } else {
                            throw ex;
                        }
                    } finally {
                        // The observer is finished on success, on failure and on cancellation, so
                        // anything waiting on it is released. The job group is cleared afterwards.
                        outputObserver.finish();
                        fSparkContext.clearJobGroup();
                    }
                    return null;
                }

        });
        // shutdown does not cancel the submitted task. It only lets the non-daemon collect thread
        // end once the task returns.
        executorService.shutdown();
        return future;
    }

    /**
     * Adds a check to the partitions of {@code inRdd} that each one fits in the memory of the driver.
     * @param inRdd the PairRDD to test the size of
     * @return  the same PairRDD as {@code inRdd}, but with partitions that are checked to fit in memory
     */
    private JavaPairRDD<Integer, Object> assertEachPartitionFitsInMemory(JavaPairRDD<Integer, Object> inRdd) {
        SparkVersionInfo versionInfo = new SparkVersionInfo(fSparkContext);
        // An unparsed version has major -1. The memory check is then still added rather than
        // skipped.
        if (versionInfo.majorVersionNumber() == 1 && versionInfo.minorVersionNum() < 4) {
            // The check is skipped for Spark versions before 1.4.
            return inRdd;
        }
        MemoryAssertFunction functor = new MemoryAssertFunction(fSparkContext);
        return inRdd.mapPartitionsToPair(PairFlatMapFunctionAdaptorFactory.createAdaptor(
                functor,
                versionInfo.majorVersionNumber()));
    }

    private static byte[] serializeConfiguration(Configuration configuration) {
        try {
            DataOutputBuffer dataOutputBuffer = new DataOutputBuffer();
            configuration.write(dataOutputBuffer);
            // getData returns the buffer's backing array, which can be longer than the written
            // data. readFields reads only the fields that were written, so the trailing bytes are
            // not read.
            return dataOutputBuffer.getData();
        } catch (Throwable t) {
            throw MatlabErrorException.handleUnexpectedError(t);
        }
    }

    private static Configuration deserializeConfiguration(byte[] serializedConfiguration) {
        try {
            DataInputBuffer dataInputBuffer = new DataInputBuffer();
            // A Configuration is built from scratch on the executor and filled only from the
            // broadcast bytes.
            dataInputBuffer.reset(serializedConfiguration, serializedConfiguration.length);
            Configuration configuration = new Configuration();
            configuration.readFields(dataInputBuffer);
            return configuration;
        } catch (Throwable t) {
            throw MatlabErrorException.handleUnexpectedError(t);
        }
    }

    private static class IterableRDDFlatMapFunction<T> implements FlatMapFunctionInterface<Iterator<T>, Iterable<T>> {
        @Override public Iterator<Iterable<T>> wrappedCall(Iterator<T> iterator) {
            // Every partition, even an empty one, becomes exactly one element that wraps the
            // partition's iterator. This is what lets the zip in zipMultiplePartitions pair
            // partitions one to one.
            List<Iterable<T>> output = new ArrayList<Iterable<T>>(0);
            output.add(new IteratorIterable<T>(iterator));
            return output.iterator();
        }
    }

    /**
     * "Zips" several RDDs of type {@code T} together into a single RDD.  Nearly the same as {@link JavaPairRDD#zip}
     * except multiple RDDs are zipped at once.
     * @param rdds  the RDDs to zip together
     * @param versionInfo  information about the version of Spark being used
     * @return an RDD which is the zip of all of {@code rdds}.  Each element of that RDD will be a List of {@code T},
     * in the same order as the RDDs in {@code rdds}
     * @param <T>  Arbitrary type of RDD input
     */
    private static <T> JavaRDD<List<Iterable<T>>> zipMultiplePartitions(
            List<JavaRDD<T>> rdds,
            SparkVersionInfo versionInfo) {
        // Convert RDDs of T to RDDs of Iterable<T>
        JavaRDD<List<Iterable<T>>> zippedRdd = null;
        // An empty rdds list leaves zippedRdd null, and null is returned.
        for (JavaRDD<T> rdd : rdds) {
            JavaRDD<Iterable<T>> iterableRdd = rdd.mapPartitions(
                FlatMapFunctionAdaptorFactory.createAdaptor(
                    new IterableRDDFlatMapFunction<T>(),
                    versionInfo.majorVersionNumber()));
            if (zippedRdd == null) {
                zippedRdd = iterableRdd.map(new Function<Iterable<T>, List<Iterable<T>>>() {
                    @Override public List<Iterable<T>> call(Iterable<T> iterable) throws Exception {
                        List<Iterable<T>> output = new ArrayList<Iterable<T>>();
                        output.add(iterable);
                        return output;
                    }
                });
            } else {
                // Spark's zip needs the same number of partitions and of elements per partition.
                // Every partition here holds exactly one element, so only the partition counts
                // must match.
                zippedRdd = zippedRdd.zip(iterableRdd).map(new Function<Tuple2<List<Iterable<T>>, Iterable<T>>, List<Iterable<T>>>() {
                    @Override
                    public List<Iterable<T>> call(Tuple2<List<Iterable<T>>, Iterable<T>> tuple) throws Exception {
                        // The list created for the first RDD is extended in place and passed
                        // along. Element i of each list therefore comes from rdds.get(i). For
                        // example, three RDDs with 4 partitions each give 4 elements, each a list
                        // of 3 iterables.
                        tuple._1().add(tuple._2());
                        return tuple._1();
                    }
                });
            }
        }
        return zippedRdd;
    }

    /**
     * @return true if the version of spark supports custom exception types
     * @param context  the {@code JavaSparkContext} which is running the MATLAB code
     */
    private static boolean checkSupportForCustomExceptionType(JavaSparkContext context) {
        try {
            SparkVersionInfo versionInfo = new SparkVersionInfo(context);
            // "1.6.0" and "2.0" give true and "1.5.2" gives false. A version that could not be
            // parsed has major -1 and so gives false.
            return versionInfo.majorVersionNumber() > 1 || (versionInfo.majorVersionNumber() == 1 && versionInfo.minorVersionNum() >= 6);
        } catch (Throwable t) {
            PackageLogger.LOGGER.log(Level.WARNING, "Could not interpret version string '" + context.version() + "'", t);
            return false;
        }
    }

    /**
     * Hack to allow reading from multiple iterators into MATLAB code.  The underlying iterator can be obtained once
     * and once only; after that the stored iterator is cleared.
     */
    private static class IteratorIterable<T> implements Iterable<T> {
        private Iterator<T> fIterator = null;
        IteratorIterable(Iterator<T> iterator) {
            fIterator = iterator;
        }
        /**
         * A second call hits the assert when assertions are enabled, and otherwise returns null.
         * Each wrapper may be iterated only once.
         */
        @Override public Iterator<T> iterator() {
            assert fIterator != null;
            Iterator<T> iterator = fIterator;
            fIterator = null;
            return iterator;
        }
    }

    private static class SparkVersionInfo {
        String fVersionString = "";
        int fMajorVersionNum = -1;
        int fMinorVersionNum = -1;

        SparkVersionInfo(JavaSparkContext context) {
            try {
                fVersionString = context.version();
                String[] versionParts = fVersionString.split("\\.");
                if (versionParts.length < 2) {
                    PackageLogger.LOGGER.warning("Could not interpret version string '" + fVersionString + "'");
                    return;
                }
                // The major number is stored before the minor one is parsed. For "2.4.5" the
                // result is 2 and 4. A part that is not a number, such as "2.4-x", leaves major 2
                // and minor -1. A string without a dot, such as "3", leaves both at -1.
                fMajorVersionNum = Integer.parseInt(versionParts[0]);
                fMinorVersionNum = Integer.parseInt(versionParts[1]);
            } catch (Throwable t) {
                // The default values are the result here, which only matters when the minor and major version
                // number are requested.
                PackageLogger.LOGGER.log(Level.WARNING, "Could not interpret version string '" + fVersionString + "'", t);
            }
        }

        int majorVersionNumber() {
            return fMajorVersionNum;
        }

        int minorVersionNum() {
            return fMinorVersionNum;
        }
    }

    private enum GatherType { COLLECT, TO_LOCAL_ITERATOR, RUN_JOB }

    private void collectNormal(JavaPairRDD<Integer, Object> inRdd, OutputObserver outputObserver) throws InterruptedException {
        List<Tuple2<Integer, Object>> output = inRdd.collect();
        // Tuples are assumed to arrive grouped by key in ascending order. The count starts at 0,
        // so empty output still marks partition 0 as ended. A first key other than 0 ends
        // partition 0 before any of its data arrives. Keys that never appear are never marked.
        int currentPartition = 0;
        for (Tuple2<Integer, Object> t : output) {
            if (t._1() != currentPartition) {
                // The partition index has changed, so the previous partition has ended.
                outputObserver.markEndOfPartition(currentPartition);
                currentPartition = t._1();
            }
            outputObserver.add(t._1(), t._2());
        }
        outputObserver.markEndOfPartition(currentPartition);
    }

    private void collectToLocalIterator(JavaPairRDD<Integer, Object> inRdd, OutputObserver outputObserver) throws InterruptedException {
        Iterator<Tuple2<Integer, Object>> output = inRdd.toLocalIterator();
        int currentPartition = 0;
        // Same boundary rules as collectNormal. Partitions are fetched one at a time, so only one
        // partition has to be held on the driver at once.
        while (output.hasNext()) {
            Tuple2<Integer, Object> t = output.next();
            if (t._1() != currentPartition) {
                // The partition index has changed, so the previous partition has ended.
                outputObserver.markEndOfPartition(currentPartition);
                currentPartition = t._1();
            }
            outputObserver.add(t._1(), t._2());
        }
        outputObserver.markEndOfPartition(currentPartition);
    }

    private void collectRunJob(JavaPairRDD<Integer, Object> inRdd, OutputObserver outputObserver) throws InterruptedException {
        // First convert the JavaRDD into an RDD
        RDD<Tuple2<Integer, Object>> rdd = JavaPairRDD.toRDD(inRdd);
        // Now get the underlying SparkContext from the JavaSparkContext
        SparkContext context = JavaSparkContext.toSparkContext(fSparkContext);
        // The tag is built from the raw List class because the element type is erased at run time.
        ClassTag<List<Tuple2<Integer, Object>>> tag = ClassTag$.MODULE$.<List<Tuple2<Integer, Object>>>apply(List.class);
        // These next parameter are:
        //  *The RDD to run
        //  *A function to run on each partition of the RDD - Here we are just translating to a simple List so we can return it
        //  *A result handler call back - here we are passing the results to the output observer
        //  *A ClassTag for the type of the object returned by the partition helper function
        context.runJob(rdd, new PartitionToArrayFunction(), new OutputFunction(outputObserver), tag);
    }

    private static class PartitionToArrayFunction
            extends AbstractFunction1<scala.collection.Iterator<Tuple2<Integer, Object>>, List<Tuple2<Integer, Object>>>
            implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Copies the whole partition into a list so it can be returned to the driver in one piece.
         */
        @Override public List<Tuple2<Integer, Object>> apply(scala.collection.Iterator<Tuple2<Integer, Object>> iterator) {
            List<Tuple2<Integer, Object>> output = new ArrayList<Tuple2<Integer, Object>>();
            while (iterator.hasNext()) {
                output.add(iterator.next());
            }
            return output;
        }
    }

    private static class OutputFunction extends AbstractFunction2<Object, List<Tuple2<Integer, Object>>, BoxedUnit> {
        private final OutputObserver fOutputObserver;

        OutputFunction(OutputObserver outputObserver) {
            fOutputObserver = outputObserver;
        }

        @Override public BoxedUnit apply(Object ignoredPartitionIndex, List<Tuple2<Integer, Object>> output) {
            try {
                // An empty partition yields no tuples, so -1 is passed to markEndOfPartition. The
                // partition index supplied by Spark is not used, so the index is only known from
                // the keys of the tuples.
                int partitionIndex = -1;
                for (Tuple2<Integer, Object> t : output) {
                    fOutputObserver.add(t._1(), t._2());
                    partitionIndex = t._1();
                }
                // This method can be called when no elements on the underlying partition have been output.
                fOutputObserver.markEndOfPartition(partitionIndex);
            } catch (InterruptedException ie) {
                // Exceptions are not rethrown into Spark's result handling. An interrupt only
                // restores the flag, and the remaining partitions are still handed to this
                // function.
                Thread.currentThread().interrupt();
            } catch (CancellationException ce) {
                // Collection was cancelled; nothing to report.
            } catch (Throwable t) {
                PackageLogger.LOGGER.log(Level.SEVERE, "Unexpected exception on communication thread.", t);
            }
            return null;
        }
    }

}
