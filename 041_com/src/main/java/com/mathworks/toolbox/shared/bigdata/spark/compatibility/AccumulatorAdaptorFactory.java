/*
 * Picks the Spark-version-specific accumulator adaptor by major version and builds it by
 * reflection, so only the chosen class is loaded.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility;

import java.lang.reflect.Constructor;

import org.apache.spark.api.java.JavaSparkContext;

public class AccumulatorAdaptorFactory {
    public static <IN, OUT> AccumulatorAdaptor<IN, OUT> createAndRegisterAdaptor(AccumulatorInterface<IN, OUT> accum, int majorSparkVersion, JavaSparkContext sparkContext) {
        String adaptorClassName;
        // Versions 1 and below, including 0 or negatives, select v1; any other value, such as 3,
        // selects v2.
        if (majorSparkVersion <= 1) {
            adaptorClassName = "com.mathworks.toolbox.shared.bigdata.spark.compatibility.v1.AccumulatorAdaptor";
        } else {
            adaptorClassName = "com.mathworks.toolbox.shared.bigdata.spark.compatibility.v2.AccumulatorAdaptor";
        }
        try {
            Class<?> adaptorClazz = Class.forName(adaptorClassName, true, FlatMapFunctionAdaptorFactory.class.getClassLoader());
            // The chosen class must declare a constructor taking exactly (AccumulatorInterface,
            // JavaSparkContext).
            Constructor<?> constructor = adaptorClazz.getDeclaredConstructor(
                    AccumulatorInterface.class,
                    JavaSparkContext.class);
            return (AccumulatorAdaptor<IN, OUT>) constructor.newInstance(accum, sparkContext);
        } catch (Exception e) {
            // A missing class, a missing constructor or a constructor that throws all end up
            // wrapped here.
            throw new RuntimeException("Failed to get adaptor", e);
        }
    }
}
