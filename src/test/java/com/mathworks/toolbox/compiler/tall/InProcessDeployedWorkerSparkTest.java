package com.mathworks.toolbox.compiler.tall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.internal.NativeMCR;
import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;
import com.mathworks.toolbox.shared.bigdata.hadoop.FileSplitInfo;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputFormatGateway;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputSplit;
import com.mathworks.toolbox.shared.bigdata.hadoop.SplitInfo;
import com.mathworks.toolbox.shared.bigdata.spark.BasicMatlabIteratorResult;
import com.mathworks.toolbox.shared.bigdata.spark.SerializationUtils;
import com.mathworks.toolbox.shared.bigdata.spark.SparkIntegContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobID;
import org.apache.hadoop.mapreduce.task.JobContextImpl;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2 (executor side): on a local Spark master each partition is handed, through the deployed
 * worker factory and the deployed runtime, to the engine's iterator functions; the engine here is
 * the host's plain stand-in that hands back the chunks it is given.
 */
class InProcessDeployedWorkerSparkTest {
    private static final String CALL = "callWithStringSerializedData";
    private static final String WRAPPER = "matlab.bigdata.internal.spark.worker.IteratorWrapper.";

    @AfterEach
    void undefine() {
        NativeMCR.define(CALL, null);
    }

    /** A local Spark master whose executors run the deployed component archive made in dir. */
    private static JavaSparkContext localSpark(Path dir) throws Exception {
        NativeMCR.define(CALL, new EchoEngine());
        File ctf = dir.resolve("sparktest.ctf").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ctf))) {
            zip.putNextEntry(new ZipEntry("sparktest/readme.txt"));
            zip.write("archive".getBytes());
        }
        SparkConf conf = new SparkConf().setMaster("local[2]").setAppName("tall")
                .set("spark.ui.enabled", "false")
                .set("spark.driver.host", "127.0.0.1").set("spark.driver.bindAddress", "127.0.0.1")
                .set("spark.executorEnv.mathworksCTFFileName", ctf.getName());
        JavaSparkContext sc = new JavaSparkContext(conf);
        sc.addFile(ctf.getPath());
        return sc;
    }

    @Test
    void partitionsPassThroughDeployedWorkers(@TempDir Path dir) throws Exception {
        try (JavaSparkContext sc = localSpark(dir)) {
            SparkIntegContext context = new SparkIntegContext(sc, InProcessDeployedWorkerFactory.class.getName(),
                    null, "serialize", "deserialize", true, "convert");
            JavaRDD<Object> input = sc.parallelize(Arrays.<Object>asList("a", "b", "c", "d", "e"), 2);
            List<Object> out = context.mapPartitionsWithIndex(input, "@(x) x").collect();
            assertEquals(Arrays.asList("a", "b", "c", "d", "e"), out);
        }
        assertEquals(1, Files.list(new File(System.getProperty("java.io.tmpdir"),
                System.getProperty("user.name") + "_mcrCache/sparktest").toPath()).count());
    }

    /**
     * Job 2, input: the tall-array file input format cuts a file into splits, and on the local
     * master each split reaches the engine's convert function as its serialized split info.
     */
    @Test
    void fileSplitsReachTheEngineOnLocalMaster(@TempDir Path dir) throws Exception {
        StringBuilder csv = new StringBuilder("x,y\n");
        for (int i = 0; i < 2000; i++)
            csv.append(i).append(',').append(i * i).append('\n');
        Path file = Files.write(dir.resolve("data.csv"), csv.toString().getBytes());
        String[] args = {"FILE", "false", file.toUri().toString()};
        try (JavaSparkContext sc = localSpark(dir)) {
            sc.hadoopConfiguration().setLong("mapreduce.input.fileinputformat.split.maxsize", 10000);
            Configuration conf = new Configuration(sc.hadoopConfiguration());
            MatlabInputFormatGateway.initializeHadoop(conf, args);
            List<String> expected = new ArrayList<>();
            for (InputSplit split : MatlabInputFormatGateway.getInputFormatClass(args).getDeclaredConstructor().newInstance()
                    .getSplits(new JobContextImpl(conf, new JobID()))) {
                expected.add(describe(((MatlabInputSplit) split).getInfo()));
            }
            assertEquals(Arrays.asList(file.toUri() + "@0+10000", file.toUri() + "@10000+10000",
                    file.toUri() + "@20000+" + (Files.size(file) - 20000)), expected);

            SparkIntegContext context = new SparkIntegContext(sc, InProcessDeployedWorkerFactory.class.getName(),
                    null, "serialize", "deserialize", true, "convert");
            List<String> seen = new ArrayList<>();
            for (Object info : context.createInputSplitRdd(args).collect())
                seen.add(describe(SplitInfo.fromByteArray((byte[]) info)));
            assertEquals(expected, seen);
        }
    }

    private static String describe(SplitInfo info) {
        FileSplitInfo file = (FileSplitInfo) info;
        return file.getIri() + "@" + file.getOffset() + "+" + file.getLength();
    }

    /**
     * The engine's iterator: every chunk given comes back as one value, in order. With no input
     * (a split's convert function) the value is the first of the other inputs, the split's info.
     */
    private static final class EchoEngine implements NativeMCR.Function {
        private final Map<Integer, ArrayDeque<Object>> fQueues = new HashMap<>();
        private int fNextKey = 1;

        @Override
        public synchronized Object[] call(int nargout, Object[] args) {
            String function = (String) args[0];
            List<Object> in = new ArrayList<>();
            for (int i = 1; i < args.length; i++)
                in.add(SerializationUtils.deserialize(SerializationUtils.decodeFromString(args[i].toString())));
            Object result;
            if (function.equals(WRAPPER + "create")) {
                int key = fNextKey++;
                fQueues.put(key, new ArrayDeque<>());
                if (((boolean[]) in.get(2)).length == 0)
                    fQueues.get(key).add(((Object[]) in.get(6))[0]);
                result = step(key, (boolean[]) in.get(2), (Object[]) in.get(3), false);
            } else if (function.equals(WRAPPER + "process")) {
                result = step((Integer) in.get(0), (boolean[]) in.get(1), (Object[]) in.get(2), true);
            } else if (function.equals(WRAPPER + "getReadFailureSummary")) {
                result = new ReadFailureSummary();
            } else if (function.equals(WRAPPER + "close")) {
                fQueues.remove((Integer) in.get(0));
                result = null;
            } else {
                throw new IllegalStateException("Undefined function '" + function + "'.");
            }
            return new Object[] {new MWCharArray(SerializationUtils.encodeToString(SerializationUtils.serialize(result)))};
        }

        private BasicMatlabIteratorResult step(int key, boolean[] last, Object[] chunks, boolean emit) {
            ArrayDeque<Object> queue = fQueues.get(key);
            boolean allLast = true;
            for (int i = 0; i < last.length; i++) {
                if (chunks[i] != null)
                    queue.add(chunks[i]);
                allLast &= last[i];
            }
            Object value = emit ? queue.poll() : null;
            return BasicMatlabIteratorResult.createSuccessResult(key, value, allLast && queue.isEmpty(),
                    new int[last.length]);
        }
    }
}
