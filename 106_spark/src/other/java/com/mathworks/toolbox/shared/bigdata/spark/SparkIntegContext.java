/*
 * Builds and runs Spark pipelines in which each partition's work is done by iterators that
 * ExecutorSingleton creates from function handles. The constructor copies the Hadoop
 * configuration, adds the mathworks.* settings, serializes it and broadcasts it. Every
 * executor-side function class reads that broadcast and initializes ExecutorSingleton before its
 * first iterator if it has not been initialized yet. Data typically enters through
 * createInputSplitRdd or createEmptyRdd and is transformed by mapPartitionsWithIndex or
 * zipPartitionsToPair. Integer-keyed pairs are regrouped by partitionBy. asyncCollect streams the
 * results into a queue, and getProgress reports how far a job group has got.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.spark.SparkJobInfo;
import org.apache.spark.SparkStageInfo;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.JavaSparkStatusTracker;
import org.apache.spark.api.java.function.FlatMapFunction;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFlatMapFunction;
import org.apache.spark.broadcast.Broadcast;

import scala.Tuple2;

public final class SparkIntegContext {
    /**
     * Configuration key for the application id; the constructor fills it from the SparkContext
     * only when the Hadoop configuration does not already hold a value.
     */
    public static final String SPARK_APPLICATION_ID_PROPERTY_NAME = "mathworks.ApplicationId";
    public static final String SPARK_APPLICATION_ID_DEFAULT_VALUE = "application_spark";

    // Percentage of the progress estimate given to completed stages; the rest is given to completed tasks.
    private static final double STAGE_TOTAL_PROGRESS = 20; 

    //our instance of the Spark Context
    private final JavaSparkContext fSparkContext;

    /**
     * Writable bytes of the fully built Configuration, broadcast once so every task function
     * rebuilds the same settings on its executor.
     */
    private Broadcast<byte[]> fSerializedConfiguration;
    /**
     * Handle passed unchanged to ExecutorSingleton.createMatlabIterator for every file split in
     * createInputSplitRdd.
     */
    private Broadcast<Object> fConvertToFileSplitFunctionHandle;

    public SparkIntegContext(final JavaSparkContext sparkContext,
            final String matlabWorkerFactoryClassname,
            final String matlabIteratorFactoryClassname,
            final String serializeFunctionName,
            final String deserializeFunctionName,
            final boolean useSingleWorker,
            final Object convertToFileSplitFunctionHandle) {
        fSparkContext = sparkContext;

        // Works on a copy so the mathworks.* keys below do not leak into the SparkContext's shared
        // Hadoop configuration.
        final Configuration configuration = new Configuration(sparkContext.hadoopConfiguration());
        configuration.set("mathworks.MatlabWorkerFactoryClassName", matlabWorkerFactoryClassname);
        // The iterator factory is optional; a null name leaves the key unset rather than storing
        // null.
        if (matlabIteratorFactoryClassname != null) {
            configuration.set("mathworks.MatlabIteratorFactoryClassName", matlabIteratorFactoryClassname);
        }
        configuration.set("mathworks.SerializeFunctionName", serializeFunctionName);
        configuration.set("mathworks.DeserializeFunctionName", deserializeFunctionName);

        configuration.setBoolean("mathworks.UseSingleWorker", useSingleWorker);

        // A value already present in the Hadoop configuration wins. If reading the application id
        // throws, the failure is only logged, the key stays unset and construction continues.
        try {
            if (configuration.get(SPARK_APPLICATION_ID_PROPERTY_NAME) == null) {
                configuration.set(SPARK_APPLICATION_ID_PROPERTY_NAME, sparkContext.sc().applicationId());
            }
        } catch (Throwable e) {
            PackageLogger.LOGGER.log(Level.WARNING, "Could not get the applicationId value from the SparkContext");
        }

        final String CTF_FILENAME_PROPERTY_NAME = "mathworks.CTFFileName";
        // The CTF name comes from the executor environment entry in the Spark conf; an empty
        // result leaves the key unset.
        final String ctfFileName = fSparkContext.getConf().get("spark.executorEnv." + CTF_FILENAME_PROPERTY_NAME, "");
        if (!ctfFileName.isEmpty()) {
            configuration.set(CTF_FILENAME_PROPERTY_NAME, ctfFileName);
        }

        // A preset value is kept; otherwise support is derived from the running Spark version.
        if (configuration.get("mathworks.UseCustomExceptionType") == null) {
        	configuration.setBoolean("mathworks.UseCustomExceptionType",
        			checkSupportForCustomExceptionType(sparkContext));
        }
        // Broadcasting must come after every set call, because later changes to configuration
        // would not reach the executors.
        fSerializedConfiguration = sparkContext.broadcast(serializeConfiguration(configuration));

        fConvertToFileSplitFunctionHandle = sparkContext.broadcast(convertToFileSplitFunctionHandle);
    }

    /**
     * Creates one RDD element per file split. The Job starts from a fresh copy of the context's
     * Hadoop configuration, so the broadcast mathworks.* keys are not part of it. Only the input
     * paths and InputSplitType are added: FULLFILE when each file must stay whole, FILE otherwise.
     */
    public JavaRDD<Object> createInputSplitRdd(final List<String> files,
            final boolean requiresWholeFileSplits) throws IOException {
        final Job jobConf = new Job(new Configuration(fSparkContext.hadoopConfiguration()));
        for (String file : files) {
            FileInputFormat.addInputPath(jobConf, new Path(file));
        }

        jobConf.getConfiguration().set("mathworks.InputSplitType",
                                       requiresWholeFileSplits ? "FULLFILE"
                                                               : "FILE");

        // MatlabInputFormat yields (Void, InputSplit) records; the keys are dropped and each split
        // is expanded into MATLAB objects by ConvertToMatlabFileSplitFunction.
        return fSparkContext.newAPIHadoopRDD(jobConf.getConfiguration(),
                MatlabInputFormat.class,
                Void.class,
                InputSplit.class)
            .values()
            .flatMap(new ConvertToMatlabFileSplitFunction(fConvertToFileSplitFunctionHandle,
                                                           fSerializedConfiguration));
    }

    /**
     * Turns one Hadoop FileSplit into the MATLAB objects produced by the broadcast conversion
     * handle.
     */
    private static class ConvertToMatlabFileSplitFunction implements FlatMapFunction<InputSplit, Object> {
        private final Broadcast<Object> fConvertToFileSplitFunctionHandle;
        private final Broadcast<byte[]> fSerializedConfiguration;

        ConvertToMatlabFileSplitFunction(final Broadcast<Object> convertToFileSplitFunctionHandle,
                                          final Broadcast<byte[]> serializedConfiguration) {
            fConvertToFileSplitFunctionHandle = convertToFileSplitFunctionHandle;
            fSerializedConfiguration = serializedConfiguration;
        }

        @Override
        public Iterable<Object> call(final InputSplit inputSplit) {
            // The work is deferred until Spark calls iterator(), so initialization and iterator
            // creation happen during iteration, and each iterator() call creates a new MATLAB
            // iterator.
            return new Iterable<Object>() {
               @Override
               public Iterator<Object> iterator() {
                   try {
                       if (!ExecutorSingleton.isInitialized()) {
                           ExecutorSingleton.initialize(deserializeConfiguration(fSerializedConfiguration.getValue()));
                       }

                       // The assertion runs only with assertions enabled; otherwise a
                       // non-FileSplit fails the cast below, and the catch block reports it.
                       assert inputSplit instanceof FileSplit;
                       final FileSplit fileSplit = (FileSplit) inputSplit;
                       // There are no input iterators; the split is described only by its path
                       // string, start offset and byte length, in that order.
                       return ExecutorSingleton.createMatlabIterator(fConvertToFileSplitFunctionHandle.getValue(),
                                                                     new ArrayList<Iterator<Object>>(0),
                                                                     Arrays.asList((Object) fileSplit.getPath().toString(),
                                                                                    fileSplit.getStart(),
                                                                                    fileSplit.getLength()));
                   } catch (Throwable e) {
                       // Any failure, including initialization errors, is rethrown in the form
                       // MatlabErrorException.handleUnexpectedError produces.
                       throw MatlabErrorException.handleUnexpectedError(e);
                   }
               }
            };
        }
    }

    public JavaRDD<Object> createEmptyRdd(final int numPartitions) {
        // Holds no elements but has numPartitions partitions, so a following
        // mapPartitionsWithIndex calls its function once per partition with an empty iterator.
        return fSparkContext.parallelize(new ArrayList<Object>(0), numPartitions);
    }

    public JavaRDD<Object> mapPartitionsWithIndex(final JavaRDD<Object> input, final Object functionHandle) {
        // preservePartitioning keeps the input's partitioner, which is valid only when the
        // function leaves keys unchanged.
        return input.mapPartitionsWithIndex(new MatlabMapPartitionsWithIndexFunction(functionHandle,
                                                                                     fSerializedConfiguration),
                                            true);    // preservePartitioning = true
    }

    /**
     * Runs a function handle over one partition, passing the partition's iterator and its
     * one-based index.
     */
    private static class MatlabMapPartitionsWithIndexFunction
            implements Function2<Integer, Iterator<Object>, Iterator<Object>> {
        private final Object fFunctionHandle;
        private final Broadcast<byte[]> fSerializedConfiguration;

        MatlabMapPartitionsWithIndexFunction(final Object functionHandle,
                                              final Broadcast<byte[]> serializedConfiguration) {
            fFunctionHandle = functionHandle;
            fSerializedConfiguration = serializedConfiguration;
        }

        @Override
        public Iterator<Object> call(final Integer partitionIndex,
                                      final Iterator<Object> inputIterator)
                throws InterruptedException {
            // Unlike the other function classes, this one initializes and creates the iterator
            // when Spark calls it, not lazily inside an Iterable.
            try {
                if (!ExecutorSingleton.isInitialized()) {
                    ExecutorSingleton.initialize(deserializeConfiguration(fSerializedConfiguration.getValue()));
                }

                final List<Iterator<Object>> inputIterators = new ArrayList<Iterator<Object>>(1);
                inputIterators.add(inputIterator);
                return ExecutorSingleton.createMatlabIterator(fFunctionHandle,
                                                               inputIterators,
                                                               Arrays.asList((Object) (partitionIndex + 1)));    // plus one for MATLAB indexing
            } catch (InterruptedException e) {
                // An interrupt is passed on unchanged so Spark can treat it as task cancellation;
                // every other failure is converted.
                throw e;
            } catch (Throwable e) {
                throw MatlabErrorException.handleUnexpectedError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public JavaPairRDD<Integer, Object> zipPartitionsToPair(final Object functionHandle, final JavaRDD<Object>... inputRdds) {
        // Varargs convenience overload; it only wraps the array in a list.
        return zipPartitionsToPair(functionHandle, Arrays.asList(inputRdds));
    }
    
    public JavaPairRDD<Integer, Object> zipPartitionsToPair(final Object functionHandle, final List<JavaRDD<Object>> inputRdds) {
        // Each partition of the zipped RDD is a list holding one iterable per input RDD. The
        // function handle turns those into Integer-keyed pairs, which partitionBy can route.
        return zipMultiplePartitions(inputRdds).flatMapToPair(new MatlabMapZippedPartitionsToPair(functionHandle,
                                                                                                  fSerializedConfiguration));
    }

    /**
     * Runs a function handle over the aligned partitions of several RDDs and emits (Integer,
     * Object) pairs.
     */
    private static class MatlabMapZippedPartitionsToPair
            implements PairFlatMapFunction<List<Iterable<Object>>, Integer, Object> {
        private final Object fFunctionHandle;
        private Broadcast<byte[]> fSerializedConfiguration;

        MatlabMapZippedPartitionsToPair(final Object functionHandle,
                                         final Broadcast<byte[]> serializedConfiguration) {
            fFunctionHandle = functionHandle;
            fSerializedConfiguration = serializedConfiguration;
        }

        @Override
        public Iterable<Tuple2<Integer, Object>> call(final List<Iterable<Object>> iterables) {
            // Deferred as in ConvertToMatlabFileSplitFunction; nothing runs until Spark iterates
            // the returned Iterable.
            return new Iterable<Tuple2<Integer, Object>>() {
                @Override
                public Iterator<Tuple2<Integer, Object>> iterator() {
                    try {
                        if (!ExecutorSingleton.isInitialized()) {
                            ExecutorSingleton.initialize(deserializeConfiguration(fSerializedConfiguration.getValue()));
                        }

                        // Iterator order matches the order of the inputRdds list, so the function
                        // handle receives its inputs positionally.
                        final List<Iterator<Object>> iterators = new ArrayList<Iterator<Object>>(iterables.size());
                        for (final Iterable<Object> iterable : iterables) {
                            iterators.add(iterable.iterator());
                        }
                        // No extra arguments are passed, unlike the partition index given by
                        // MatlabMapPartitionsWithIndexFunction.
                        return ExecutorSingleton.createMatlabIteratorToPair(fFunctionHandle,
                                                                            iterators,
                                                                            new ArrayList<Object>(0));
                    } catch (InterruptedException e) {
                        // Restore the interrupt status and report the interrupt as an error.
                        Thread.currentThread().interrupt();
                        throw MatlabErrorException.handleUnexpectedError(e);
                    } catch (Throwable e) {
                        throw MatlabErrorException.handleUnexpectedError(e);
                    }
                }
            };
        }
    }

    public static JavaPairRDD<Integer, Object> partitionBy(final JavaPairRDD<Integer, Object> inRdd,
            final int numOutputPartitions) {
        // TrivialPartitioner uses each key directly as the target partition, so every key must
        // already lie between 0 and numOutputPartitions minus 1.
        return inRdd.partitionBy(new TrivialPartitioner(numOutputPartitions));
    }

    /**
     * Returns a fraction from 0 to 1 that blends 20% stage completion with 80% task completion.
     * For example, 1 of 4 stages done and 30 of 60 tasks done gives (20 × 0.25 + 80 × 0.5) / 100 =
     * 0.45.
     */
    public double getProgress(final String jobGroupId) {
        final JavaSparkStatusTracker tracker = fSparkContext.statusTracker();
        final int[] jobIds = tracker.getJobIdsForGroup(jobGroupId);

        // A null job-id array yields no progress instead of an exception.
        if (jobIds == null) {
            return 0;
        }

        // get number of tasks executed and total tasks
        int numTasks = 0;
        int numCompletedTasks = 0;
        int numStages = 0;
        int numCompletedStages = 0;
        for (final int jobId : jobIds) {
            final SparkJobInfo jobInfo = tracker.getJobInfo(jobId);
            // A job whose info is no longer available is skipped entirely, so its stages add
            // neither to the total nor to the completed count.
            if (jobInfo != null) {
                for (final int stageId : jobInfo.stageIds()) {
                    ++numStages;
                    final SparkStageInfo stageInfo = tracker.getStageInfo(stageId);
                    // A stage without info is still counted in numStages but adds no tasks and
                    // cannot count as complete, which lowers stageProgress.
                    if (stageInfo != null) {
                        numTasks += stageInfo.numTasks();
                        numCompletedTasks += stageInfo.numCompletedTasks();
                        // A stage reporting zero tasks counts as complete.
                        if (stageInfo.numTasks() == stageInfo.numCompletedTasks()) {
                            ++numCompletedStages;
                        }
                    }
                }
            }
        }

        // The zero checks keep an empty group at 0 instead of producing NaN.
        final double taskProgress = numTasks == 0 ? 0 : (double) numCompletedTasks / ((double) numTasks);
        final double stageProgress = numStages == 0 ? 0 : (double) numCompletedStages / ((double) numStages);

        return ((STAGE_TOTAL_PROGRESS * stageProgress) + ((100 - STAGE_TOTAL_PROGRESS) * taskProgress)) / 100;
    }

    /**
     * Collects inRdd on a background thread and puts each result into outputQueue wrapped in an
     * Optional. An Optional holding null always follows as the end marker, even on failure, so a
     * consumer can read until that marker and then check the future for an error.
     */
    public Future<Void> asyncCollect(final JavaRDD<Object> inRdd,
                                      final String jobGroupId, final String jobGroupDescription,
                                      final BlockingQueue<Optional<Object>> outputQueue) {
        final ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override 
            public Thread newThread(final Runnable runnable) {
                // A fresh named thread per call makes the collect easy to spot in thread dumps.
                return new Thread(runnable, "SparkIntegContext Collect Thread");
            }
        });

        final Future<Void> future = executorService.submit(new Callable<Void>() {
            @Override 
            public Void call() throws Exception {
                try {
                    // Collect on a single thread.
                    fSparkContext.setJobGroup(jobGroupId, jobGroupDescription);
                    // collect gathers the whole RDD in driver memory before the first element is
                    // queued.
                    final List<Object> outputList = inRdd.collect();
                    for (Object output : outputList) {
                        // put blocks while a bounded queue is full, so a slow consumer holds this
                        // thread here.
                        outputQueue.put(new Optional<Object>(output));
                    }
                } catch (MatlabErrorException e) {
                    // Errors that are already MatlabErrorException pass through untouched.
                    throw e;
                } catch (Exception e) {
                    // Otherwise a wrapped MatlabErrorException cause is unwrapped first; failing
                    // that, the first exception parsed from the message is thrown, and only then
                    // the original exception.
                    final Throwable eCause = e.getCause();
                    if (eCause != null && eCause instanceof MatlabErrorException) {
                        throw (MatlabErrorException) eCause;
                    }
                    final List<MatlabErrorException> exceptionList =
                            MatlabErrorException.parse(e.getMessage());
                    if (!exceptionList.isEmpty()) {
                        throw exceptionList.get(0);
                    }
                    throw e;
                } finally {
                    // The end marker is queued on every exit path, so a consumer waiting on the
                    // queue is always released.
                    outputQueue.put(new Optional<Object>(null));
                    // Clears the group so later jobs on this thread are not counted under it.
                    fSparkContext.clearJobGroup();
                }
                return null;
            }
        });

        // Stops the executor from accepting more tasks; the submitted collect still runs, and the
        // thread ends afterwards.
        executorService.shutdown();
        return future;
    }

    private static byte[] serializeConfiguration(final Configuration configuration) {
        // Produces the Writable form of the configuration that deserializeConfiguration reads back
        // on executors.
        try {
            final DataOutputBuffer dataOutputBuffer = new DataOutputBuffer();
            configuration.write(dataOutputBuffer);
            return dataOutputBuffer.getData();
        } catch (Throwable e) {
            throw MatlabErrorException.handleUnexpectedError(e);
        }
    }

    private static Configuration deserializeConfiguration(final byte[] serializedConfiguration) {
        // Rebuilds a Configuration from the broadcast bytes with readFields; any I/O or format
        // error is converted by MatlabErrorException.handleUnexpectedError.
        try {
            final DataInputBuffer dataInputBuffer = new DataInputBuffer();
            dataInputBuffer.reset(serializedConfiguration, serializedConfiguration.length);
            Configuration configuration = new Configuration();
            configuration.readFields(dataInputBuffer);
            return configuration;
        } catch (Throwable e) {
            throw MatlabErrorException.handleUnexpectedError(e);
        }
    }

    /**
     * Aligns the partitions of several RDDs. Each partition becomes a single element that wraps
     * the partition's iterator, and the RDDs are zipped one by one into a growing list. For
     * example, three RDDs with 4 partitions each yield 4 elements, each a list of 3 iterables.
     * Because each partition holds exactly one element, zip needs only equal partition counts. An
     * empty input list returns null.
     */
    private static <T> JavaRDD<List<Iterable<T>>> zipMultiplePartitions(List<JavaRDD<T>> rdds) {
        JavaRDD<List<Iterable<T>>> zippedRdd = null;

        for (final JavaRDD<T> rdd : rdds) {
            final JavaRDD<Iterable<T>> iterableRdd = rdd.mapPartitions(
                new FlatMapFunction<Iterator<T>, Iterable<T>>() {
                    @Override
                    public Iterable<Iterable<T>> call(Iterator<T> iterator) throws Exception {
                        final List<Iterable<T>> output = new ArrayList<Iterable<T>>(0);
                        // The partition's iterator is wrapped rather than drained, so the data is
                        // read only when the function handle consumes it.
                        output.add(new IteratorIterable<T>(iterator));
                        return output;
                    }
                }
            );

            if (zippedRdd == null) {
                // The first RDD seeds a new list per partition; the other RDDs append to it.
                zippedRdd = iterableRdd.map(
                    new Function<Iterable<T>, List<Iterable<T>>>() {
                        @Override
                        public List<Iterable<T>> call(final Iterable<T> iterable) throws Exception {
                            final List<Iterable<T>> output = new ArrayList<Iterable<T>>();
                            output.add(iterable);
                            return output;
                        }
                    }
                );
            } else {
                // The list from the left side is appended to and returned, so the list built for a
                // partition keeps growing in place through the chain of zips.
                zippedRdd = zippedRdd.zip(iterableRdd).map(
                        new Function<Tuple2<List<Iterable<T>>, Iterable<T>>, List<Iterable<T>>>() {
                            @Override
                            public List<Iterable<T>> call(
                                    Tuple2<List<Iterable<T>>, Iterable<T>> tuple) throws Exception {
                                tuple._1().add(tuple._2());
                                return tuple._1();
                            }
                        }
                );
            }
        }

        return zippedRdd;
    }

    // Custom exception types are supported from Spark 1.6 onwards.
    private static boolean checkSupportForCustomExceptionType(JavaSparkContext context)
    {
    	// version starts empty so the catch block can still log a message if context.version()
    	// itself throws.
    	String version = "";
    	
    	try {
    		version = context.version();
    		// For example, "2.4.0" gives major 2 and returns true, and "1.5.2" returns false.
    		// "1.6-SNAPSHOT" fails parseInt on "6-SNAPSHOT" and returns false through the catch
    		// block.
    		String[] versionParts = version.split("\\.");
    		
    		// A version without a dot, such as "3", cannot be compared and is treated as
    		// unsupported.
    		if (versionParts.length < 2) {
    			PackageLogger.LOGGER.warning("Could not interpret version string '" + version + "'");
    			return false;
    		}

    		int majorVersionNumber = Integer.parseInt(versionParts[0]);
    		int minorVersionNumber = Integer.parseInt(versionParts[1]);
    		
    		return majorVersionNumber > 1
    				|| (majorVersionNumber == 1 && minorVersionNumber >= 6);
    	} catch (Throwable e) {
    		PackageLogger.LOGGER.log(Level.WARNING, "Could not interpret version string '" + version + "'", e);
    		return false;
    	}
    }
    
    /**
     * A one-shot Iterable that hands out its wrapped iterator once; a second iterator() call trips
     * the assertion or, without assertions, returns null.
     */
    private static class IteratorIterable<T> implements Iterable<T> {
        private Iterator<T> fIterator = null;

        IteratorIterable(final Iterator<T> iterator) {
            fIterator = iterator;
        }

        @Override
        public Iterator<T> iterator() {
            assert fIterator != null;
            final Iterator<T> iterator = fIterator;
            // Dropping the reference enforces single use, because the underlying partition
            // iterator cannot be restarted.
            fIterator = null;
            return iterator;
        }
    }
}
