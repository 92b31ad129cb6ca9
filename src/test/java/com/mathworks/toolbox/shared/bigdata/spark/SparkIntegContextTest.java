package com.mathworks.toolbox.shared.bigdata.spark;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.junit.jupiter.api.Test;

import scala.Tuple2;

/** Job 2 (driver side): the integration context on a local Spark master gathers serialized values partition by partition. */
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

            List<String> events = new ArrayList<>();
            Map.Entry<SynchronousOutputGetter.EventType, Object> e;
            while ((e = getter.poll(60, TimeUnit.SECONDS)) != null) {
                Object v = e.getValue();
                if (v instanceof Map.Entry) {
                    Map.Entry<?, ?> kv = (Map.Entry<?, ?>) v;
                    v = kv.getKey() + "=" + new String((byte[]) kv.getValue());
                }
                events.add(e.getKey() + (v == null ? "" : " " + v));
                if (e.getKey() == SynchronousOutputGetter.EventType.END_OF_DATA) {
                    break;
                }
            }
            done.get(60, TimeUnit.SECONDS);
            assertEquals(Arrays.asList("OUTPUT 0=a", "END_OF_PARTITION 0", "OUTPUT 1=b", "OUTPUT 1=c",
                    "END_OF_PARTITION 1", "END_OF_DATA"), events);
            assertEquals(1.0, context.getProgress("group1"), 1e-9);
        }
    }
}
