/*
 * Picks the Spark-version-specific FlatMapFunction adaptor by major version and instantiates it
 * reflectively around the given functor.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility;

import java.lang.reflect.Constructor;

import org.apache.spark.api.java.function.FlatMapFunction;

public class FlatMapFunctionAdaptorFactory {
    public static <T, R> FlatMapFunction<T, R> createAdaptor(FlatMapFunctionInterface<T, R> flatMapFunctor, int majorSparkVersion) {
        String adaptorClassName;
        // Versions 1 and below select v1; every higher version selects v2.
        if (majorSparkVersion <= 1) {
            adaptorClassName = "com.mathworks.toolbox.shared.bigdata.spark.compatibility.v1.FlatMapFunctionAdaptor";
        } else {
            adaptorClassName = "com.mathworks.toolbox.shared.bigdata.spark.compatibility.v2.FlatMapFunctionAdaptor";
        }
        try {
            Class<?> adaptorClazz = Class.forName(adaptorClassName, true, FlatMapFunctionAdaptorFactory.class.getClassLoader());
            // The adaptor needs a constructor taking only FlatMapFunctionInterface.
            Constructor<?> constructor = adaptorClazz.getDeclaredConstructor(FlatMapFunctionInterface.class);
            return (FlatMapFunction<T, R>) constructor.newInstance(flatMapFunctor);
        } catch (Exception e) {
            // Any reflective or constructor failure becomes an unchecked RuntimeException.
            throw new RuntimeException("Failed to get adaptor", e);
        }
    }
}
