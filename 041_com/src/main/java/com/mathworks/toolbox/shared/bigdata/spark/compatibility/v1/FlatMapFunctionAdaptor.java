/*
 * Spark 1 adaptor whose call returns a lazy Iterable. wrappedCall runs only when iterator() is
 * requested, and again on each such request.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility.v1;

import com.mathworks.toolbox.shared.bigdata.spark.MatlabErrorException;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.FlatMapFunctionInterface;

import java.util.Iterator;

import org.apache.spark.api.java.function.FlatMapFunction;

public class FlatMapFunctionAdaptor<T, R> implements FlatMapFunction<T, R> {
    private final FlatMapFunctionInterface<T, R> fFlatMapFunctionInterface;

    public FlatMapFunctionAdaptor(FlatMapFunctionInterface<T, R> flatMapFunctionInterface) {
        fFlatMapFunctionInterface = flatMapFunctionInterface;
    }

    @Override
    public Iterable<R> call(final T t) {
        return new Iterable<R>() {
            @Override
            public Iterator<R> iterator() {
                try {
                    return fFlatMapFunctionInterface.wrappedCall(t);
                } catch (Throwable throwable) {
                    // iterator() cannot throw checked exceptions, so every Throwable is converted
                    // by MatlabErrorException and thrown unchecked.
                    throw MatlabErrorException.handleUnexpectedError(throwable);
                }
            }
        };
    }
}
