package com.mathworks.toolbox.shared.bigdata.spark.compatibility.v2;

import com.mathworks.toolbox.shared.bigdata.spark.MatlabErrorException;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.PairFlatMapFunctionInterface;

import java.util.Iterator;

import org.apache.spark.api.java.function.PairFlatMapFunction;

import scala.Tuple2;

public class PairFlatMapFunctionAdaptor<T, K, V>
	implements PairFlatMapFunction<T, K, V>
{
    private final PairFlatMapFunctionInterface<T, K, V> fPairFlatMapFunctor;
  
    public PairFlatMapFunctionAdaptor(PairFlatMapFunctionInterface<T, K, V> pairFlatMapFunctor)
    {
        fPairFlatMapFunctor = pairFlatMapFunctor;
    }
	
	@Override
	public Iterator<Tuple2<K, V>> call(T t)
	{
		try {
			return fPairFlatMapFunctor.wrappedCall(t);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the thread's interrupt flag, so this sets it
			// again. The interruption is then reported to the caller as an error.
			Thread.currentThread().interrupt();
			throw MatlabErrorException.handleUnexpectedError(e);
		}catch (Throwable thr) {
            throw MatlabErrorException.handleUnexpectedError(thr);
        }
	}
}
