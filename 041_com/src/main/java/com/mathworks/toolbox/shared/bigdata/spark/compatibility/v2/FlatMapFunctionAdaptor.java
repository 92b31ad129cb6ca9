/*
 * Adapts a FlatMapFunctionInterface to Spark's FlatMapFunction, so Spark's call delegates to
 * wrappedCall.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility.v2;

import com.mathworks.toolbox.shared.bigdata.spark.MatlabErrorException;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.FlatMapFunctionInterface;

import java.util.Iterator;

import org.apache.spark.api.java.function.FlatMapFunction;

public class FlatMapFunctionAdaptor<T, R>
	implements FlatMapFunction<T, R>
{
    private final FlatMapFunctionInterface<T, R> fFlatMapFunctionInterface;
    
    public FlatMapFunctionAdaptor( FlatMapFunctionInterface<T, R> flatMapFunctionInterface )
    {
    	fFlatMapFunctionInterface = flatMapFunctionInterface;
    }
    
	@Override
	public Iterator<R> call(T t)
	{
		try
        {
            return fFlatMapFunctionInterface.wrappedCall(t);
        }
        catch (Throwable thr)        {
            // Because call declares no checked exceptions, the value that handleUnexpectedError
            // returns must be unchecked. Every Throwable from wrappedCall leaves through that
            // value.
            throw MatlabErrorException.handleUnexpectedError(thr);
        }
	}
}
