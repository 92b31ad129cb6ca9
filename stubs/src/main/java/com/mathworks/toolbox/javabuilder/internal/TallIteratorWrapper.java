/*
 * Stand-in for the engine's tall-array iterator functions on a Spark executor
 * (matlab.bigdata.internal.spark.worker.IteratorWrapper, engine code that is not rebuilt), which the
 * deployed tall worker (compiler.tall.InProcessDeployedWorker) calls through the deployed runtime's
 * callWithStringSerializedData: the function name, then each argument serialized and Base64 encoded;
 * the answer goes back the same way. No user function runs: an iterator hands back the chunks it is
 * given, one value a step, in order; one with no inputs (a split's convert function) hands back the
 * first of its other inputs, the split's info. getReadFailureSummary reports no failures. Any other
 * function is undefined (the worker's process id among them, so data moves as call arguments).
 */
package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;
import com.mathworks.toolbox.shared.bigdata.spark.BasicMatlabIteratorResult;
import com.mathworks.toolbox.shared.bigdata.spark.SerializationUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

final class TallIteratorWrapper implements NativeMCR.Function {
    static final String CALL = "callWithStringSerializedData";
    private static final String WRAPPER = "matlab.bigdata.internal.spark.worker.IteratorWrapper.";

    private final Map<Integer, ArrayDeque<Object>> fQueues = new HashMap<Integer, ArrayDeque<Object>>();
    private int fNextKey = 1;

    @Override
    public synchronized Object[] call(int nargout, Object[] args) {
        final String function = String.valueOf(args[0]);
        final Object[] in = new Object[args.length - 1];
        for (int i = 1; i < args.length; i++)
            in[i - 1] = SerializationUtils.deserialize(SerializationUtils.decodeFromString(args[i].toString()));
        final Object result;
        switch (function) {
            case WRAPPER + "create": {
                // serialize and deserialize function names, end flags, chunks, buffer path, pairs, other inputs
                final int key = fNextKey++;
                fQueues.put(key, new ArrayDeque<Object>());
                final boolean[] last = (boolean[]) in[2];
                if (last.length == 0)
                    fQueues.get(key).add(((Object[]) in[6])[0]);
                result = step(key, last, (Object[]) in[3], false);
                break;
            }
            case WRAPPER + "process":
                result = step((Integer) in[0], (boolean[]) in[1], (Object[]) in[2], true);
                break;
            case WRAPPER + "getReadFailureSummary":
                result = new ReadFailureSummary();
                break;
            case WRAPPER + "close":
                fQueues.remove((Integer) in[0]);
                result = null;
                break;
            default:
                throw new IllegalStateException("Undefined function '" + function + "'.");
        }
        return new Object[] {new MWCharArray(SerializationUtils.encodeToString(SerializationUtils.serialize(result)))};
    }

    /** Queues this step's chunks; a process step hands back the oldest one. Done when all inputs ended and none is left. */
    private BasicMatlabIteratorResult step(int key, boolean[] last, Object[] chunks, boolean emit) {
        final ArrayDeque<Object> queue = fQueues.get(key);
        boolean allLast = true;
        for (int i = 0; i < last.length; i++) {
            if (chunks[i] != null)
                queue.add(chunks[i]);
            allLast &= last[i];
        }
        final Object value = emit ? queue.poll() : null;
        return BasicMatlabIteratorResult.createSuccessResult(key, value, allLast && queue.isEmpty(), new int[last.length]);
    }
}
