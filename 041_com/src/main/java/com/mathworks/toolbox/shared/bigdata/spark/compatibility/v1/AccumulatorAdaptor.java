/*
 * Spark 1 adaptor backing an AccumulatorInterface with a Spark Accumulable. The param object holds
 * a reset prototype. Each add, merge and zero works on a fresh copy of that prototype, set from
 * the raw OUT values Spark passes in.
 */
package com.mathworks.toolbox.shared.bigdata.spark.compatibility.v1;

import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorInterface;

import org.apache.spark.Accumulable;
import org.apache.spark.AccumulableParam;
import org.apache.spark.api.java.JavaSparkContext;

public class AccumulatorAdaptor<IN, OUT> implements com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorAdaptor<IN, OUT> {
    private static final long serialVersionUID = 1;

    private Accumulable<OUT, IN> fAccumuator;

    public AccumulatorAdaptor(AccumulatorInterface<IN, OUT> accumulator, JavaSparkContext sparkContext) {
        // The initial value comes from a copy of the accumulator as given, so existing contents
        // carry over. The param instead keeps a reset copy.
        fAccumuator = sparkContext.accumulable(accumulator.copy().value(), new AccumulableParamAdaptor<OUT, IN>(accumulator));
    }

    @Override
    public void add(IN value) {
        fAccumuator.add(value);
    }

    @Override
    public void reset() {
        // Replaces the current value with the accumulable's zero rather than calling reset on any
        // AccumulatorInterface.
        fAccumuator.setValue(fAccumuator.zero());
    }

    @Override
    public OUT value() {
        return fAccumuator.value();
    }

    private static class AccumulableParamAdaptor<OUT, IN> implements AccumulableParam<OUT, IN> {
        AccumulatorInterface<IN, OUT> fEmptyAccumulator;

        AccumulableParamAdaptor(AccumulatorInterface<IN, OUT> accumulator) {
            // Keep a reset copy of the accumulator; every operation starts from a fresh copy of it
            fEmptyAccumulator = accumulator.copy();
            fEmptyAccumulator.reset();
        }

        // Add additional data to the accumulator value
        @Override
        public OUT addAccumulator(OUT r, IN t) {
            // The prototype is copied before set and add, so it is never changed. Repeated calls
            // each start from an empty state.
            AccumulatorInterface<IN, OUT> value = fEmptyAccumulator.copy();
            value.set(r);
            value.add(t);
            return value.value();
        }

        // Merges two accumulator values
        public OUT addInPlace(OUT r1, OUT r2) {
            // Both operands are rebuilt from raw values so merge can combine two
            // AccumulatorInterface instances. The result is in1's value after absorbing in2.
            AccumulatorInterface<IN, OUT> in1 = fEmptyAccumulator.copy();
            in1.set(r1);

            AccumulatorInterface<IN, OUT> in2 = fEmptyAccumulator.copy();
            in2.set(r2);

            in1.merge(in2);

            return in1.value();
        }

        // Return the "zero" (i.e., empty) value for an accumulator
        public OUT zero(OUT initialValue) {
            // The initial value is ignored; zero always comes from the reset prototype.
            return fEmptyAccumulator.copy().value();
        }
    }
}
