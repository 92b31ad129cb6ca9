/*
 * Picks the Spark-version-specific PairFlatMapFunction adaptor by major version and instantiates
 * it reflectively around the given functor.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility;

import java.lang.reflect.Constructor;

import org.apache.spark.api.java.function.PairFlatMapFunction;

public class PairFlatMapFunctionAdaptorFactory {
    /**
     * Returns the raw PairFlatMapFunction type, so callers get no generic checking.
     */
    public static <T, K, V> PairFlatMapFunction createAdaptor(PairFlatMapFunctionInterface<T, K, V> pairFlatMapFunctor, int majorSparkVersion) {
        String adaptorClassName;
        if (majorSparkVersion <= 1) {
            adaptorClassName = "com.mathworks.toolbox.shared.bigdata.spark.compatibility.v1.PairFlatMapFunctionAdaptor";
        } else {
            adaptorClassName = "com.mathworks.toolbox.shared.bigdata.spark.compatibility.v2.PairFlatMapFunctionAdaptor";
        }
        try {
            Class<?> adaptorClazz = Class.forName(adaptorClassName, true, PairFlatMapFunctionAdaptorFactory.class.getClassLoader());
            // The adaptor must declare a constructor taking only PairFlatMapFunctionInterface.
            Constructor<?> constructor = adaptorClazz.getDeclaredConstructor(PairFlatMapFunctionInterface.class);
            return (PairFlatMapFunction) constructor.newInstance(pairFlatMapFunctor);
        } catch (Exception e) {
            // Any reflective or constructor failure becomes an unchecked RuntimeException.
            throw new RuntimeException("Failed to get adaptor", e);
        }
    }
}
