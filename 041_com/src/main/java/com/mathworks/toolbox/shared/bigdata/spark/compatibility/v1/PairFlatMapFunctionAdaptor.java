/*
 * Spark 1 pair adaptor whose call returns a lazy Iterable. wrappedCall runs on each iterator()
 * request, and failures are converted through MatlabErrorException.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility.v1;

import com.mathworks.toolbox.shared.bigdata.spark.MatlabErrorException;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.PairFlatMapFunctionInterface;

import java.util.Iterator;

import org.apache.spark.api.java.function.PairFlatMapFunction;

import scala.Tuple2;

public class PairFlatMapFunctionAdaptor<T, K, V> implements PairFlatMapFunction<T, K, V> {
    private final PairFlatMapFunctionInterface<T, K, V> fPairFlatMapFunctor;

    public PairFlatMapFunctionAdaptor(PairFlatMapFunctionInterface<T, K, V> pairFlatMapFunctor) {
        fPairFlatMapFunctor = pairFlatMapFunctor;
    }

    @Override
    public Iterable<Tuple2<K, V>> call(final T t) {
        return new Iterable<Tuple2<K, V>>() {
            @Override
            public Iterator<Tuple2<K, V>> iterator() {
                try {
                    return fPairFlatMapFunctor.wrappedCall(t);
                } catch (InterruptedException ie) {
                    // The interrupt status is restored before converting, so code further up the
                    // thread still sees the interruption.
                    Thread.currentThread().interrupt();
                    throw MatlabErrorException.handleUnexpectedError(ie);
                } catch (Throwable throwable) {
                    // All other Throwables are converted without touching the thread's interrupt
                    // status.
                    throw MatlabErrorException.handleUnexpectedError(throwable);
                }
            }
        };
    }
}
