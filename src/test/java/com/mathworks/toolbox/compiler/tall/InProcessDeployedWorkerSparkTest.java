package com.mathworks.toolbox.compiler.tall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.shared.bigdata.hadoop.FileSplitInfo;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputFormatGateway;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputSplit;
import com.mathworks.toolbox.shared.bigdata.hadoop.SplitInfo;
import com.mathworks.toolbox.shared.bigdata.spark.SparkIntegContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobID;
import org.apache.hadoop.mapreduce.task.JobContextImpl;
import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The executor side: on a local Spark master each partition is handed, through the deployed
 * worker factory and the deployed runtime, to the engine's iterator functions (the deployed-runtime
 * stand-in hands back the chunks it is given).
 */
class InProcessDeployedWorkerSparkTest {
    /** A local Spark master whose executors run the deployed component archive made in dir. */
    private static JavaSparkContext localSpark(Path dir) throws Exception {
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
    void rowsOfAFilePassThroughDeployedWorkersInOrder(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("rows.csv"), Arrays.asList("x,y", "1,1", "2,4", "3,9", "4,16", "5,25"));
        try (JavaSparkContext sc = localSpark(dir)) {
            SparkIntegContext context = new SparkIntegContext(sc, InProcessDeployedWorkerFactory.class.getName(),
                    null, "serialize", "deserialize", true, "convert");
            JavaRDD<Object> input = sc.textFile(file.toString(), 2).map(line -> (Object) line);
            List<Object> out = context.mapPartitionsWithIndex(input, "@(x) x").collect();
            assertEquals(new ArrayList<Object>(Files.readAllLines(file)), out);
        }
        assertEquals(1, Files.list(new File(System.getProperty("java.io.tmpdir"),
                System.getProperty("user.name") + "_mcrCache/sparktest").toPath()).count());
    }

    /**
     * Input: the tall-array file input format cuts a file into splits, and on the local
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
}
