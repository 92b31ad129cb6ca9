/*
 * Wraps an AccumulatorInterface so that Spark can use it as an AccumulatorV2. The public
 * constructor builds an AccumulatorV2Adaptor around the interface and registers it with the
 * context. The outer add, reset and value forward to that adaptor, which in turn forwards each
 * call to the wrapped interface.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility.v2;

import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorInterface;

import java.io.Serializable;

import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.util.AccumulatorV2;

public class AccumulatorAdaptor<IN, OUT>
    implements com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorAdaptor<IN, OUT>
{
    private static final long serialVersionUID = 1L;

    private AccumulatorV2<IN, OUT> fAccumulator;

    public AccumulatorAdaptor(AccumulatorInterface<IN, OUT> accumulator, JavaSparkContext sparkContext)
    {
        this(new AccumulatorV2Adaptor<IN, OUT>(accumulator));
        // This runs after this(...) has set fAccumulator, so the adaptor that is registered with
        // the SparkContext is the one this object reads from.
        JavaSparkContext.toSparkContext(sparkContext).register(fAccumulator);
    }
    
    private AccumulatorAdaptor(AccumulatorV2<IN, OUT> accumulator)
    {
    	fAccumulator = accumulator;
    }
    
    public void add(IN in)
    {
    	fAccumulator.add(in);
    }
    
    public void reset()
    {
        fAccumulator.reset();
    }
    
    public OUT value()
    {
        return fAccumulator.value();
    }
    
    public static class AccumulatorV2Adaptor<IN, OUT> extends AccumulatorV2<IN, OUT> implements Serializable {
    	
        private final AccumulatorInterface<IN, OUT> fAccumulator;
    	
    	private AccumulatorV2Adaptor(AccumulatorInterface<IN, OUT> accumulator)
    	{
    		fAccumulator = accumulator;
    	}
    	
        public boolean isZero() {
        	return fAccumulator.isZero();
        }
        
        public AccumulatorV2<IN, OUT> copy() {
        	// Spark's copy contract is met by wrapping whatever the interface's copy() returns in
        	// a new adaptor.
        	return new AccumulatorV2Adaptor<>(fAccumulator.copy());
        }
        
        public void reset() {
        	fAccumulator.reset();
        }
        
        public void add(IN in) {
        	fAccumulator.add(in);
        }
        
        @SuppressWarnings("unchecked")
		public void merge(AccumulatorV2<IN, OUT> other) {
        	// The cast assumes the other accumulator is also an AccumulatorV2Adaptor; any other
        	// AccumulatorV2 subclass fails here with ClassCastException.
        	fAccumulator.merge(((AccumulatorV2Adaptor<IN, OUT>) other).fAccumulator);
        }
        
        public OUT value() {
        	return fAccumulator.value();
        }
    }
    
    
    
    
}
