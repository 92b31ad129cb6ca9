package com.mathworks.toolbox.shared.bigdata.spark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.junit.jupiter.api.Test;

import com.mathworks.toolbox.shared.bigdata.spark.compatibility.v2.PairFlatMapFunctionAdaptor;

import scala.Tuple2;

/** The driver side: the integration context on a local Spark master gathers serialized values partition by partition. */
class SparkIntegContextTest {

    @Test
    void gathersPairsOfEachPartitionOnLocalMaster() throws Exception {
        SparkConf conf = new SparkConf().setMaster("local[2]").setAppName("tall")
                .set("spark.ui.enabled", "false")
                .set("spark.driver.host", "127.0.0.1").set("spark.driver.bindAddress", "127.0.0.1");
        try (JavaSparkContext sc = new JavaSparkContext(conf);
             SynchronousOutputGetter getter = new SynchronousOutputGetter(false)) {
            SparkIntegContext context = new SparkIntegContext(sc, "worker.Factory", null, "serialize", "deserialize", true, "convert");
            assertEquals(3, context.createEmptyRdd(3).getNumPartitions());

            List<Tuple2<Integer, Object>> pairs = Arrays.asList(
                    new Tuple2<Integer, Object>(0, "a".getBytes()), new Tuple2<Integer, Object>(1, "b".getBytes()),
                    new Tuple2<Integer, Object>(1, "c".getBytes()));
            JavaPairRDD<Integer, Object> rdd = SparkIntegContext.partitionBy(sc.parallelizePairs(pairs), 2);
            Future<Void> done = context.asyncCollect(rdd, "group1", "try", getter.getOutputObserver());

            // Partitions arrive in the order their tasks end; within one, values come before its end mark.
            Map<Object, List<String>> byPartition = new TreeMap<>();
            Map.Entry<SynchronousOutputGetter.EventType, Object> e;
            while ((e = getter.poll(60, TimeUnit.SECONDS)) != null
                    && e.getKey() != SynchronousOutputGetter.EventType.END_OF_DATA) {
                if (e.getKey() == SynchronousOutputGetter.EventType.OUTPUT) {
                    Map.Entry<?, ?> kv = (Map.Entry<?, ?>) e.getValue();
                    byPartition.computeIfAbsent(kv.getKey(), k -> new ArrayList<>()).add(new String((byte[]) kv.getValue()));
                } else {
                    byPartition.computeIfAbsent(e.getValue(), k -> new ArrayList<>()).add("end");
                }
            }
            assertNotNull(e);
            done.get(60, TimeUnit.SECONDS);
            assertEquals("{0=[a, end], 1=[b, c, end]}", byPartition.toString());
            assertEquals(1.0, context.getProgress("group1"), 1e-9);
        }
    }

    @Test
    void interruptedPairFunctionFailsTheTaskInsteadOfGivingNoIterator() {
        PairFlatMapFunctionAdaptor<String, Integer, Object> adaptor = new PairFlatMapFunctionAdaptor<>(input -> {
            throw new InterruptedException();
        });
        try {
            assertThrows(MatlabErrorException.class, () -> adaptor.call("partition"));
            assertTrue(Thread.currentThread().isInterrupted());
        } finally {
            Thread.interrupted();
        }
    }

    @Test
    void errorTextWithMarkersButNoPayloadBecomesAnInternalError() {
        MatlabErrorException error = assertThrows(MatlabErrorException.class, () -> MatlabErrorException.handleUnexpectedError(
                new IllegalStateException("Worker reply MException{not a payload} was unreadable")));
        assertEquals("MATLAB:bigdata:spark:InternalError", error.getMessageArguments().get(0));
    }
}
