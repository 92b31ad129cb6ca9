package com.mathworks.toolbox.stateflow.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The chart add-on hands the engine expressions to run on their own thread: they reach it in order. */
class ExecuteThreadTest {

    @Test
    void expressionsReachTheEngineInOrder() throws Exception {
        NativeMatlab.startEngine(false);
        ExecuteThread.execThread(new String[] {"chart_a = 1;", "disp(chart_a)"});
        List<String> sent = NativeMatlab.evaluated();
        for (int i = 0; i < 50 && !sent.contains("disp(chart_a)"); i++) {
            Thread.sleep(100);
        }
        int first = sent.indexOf("chart_a = 1;");
        assertTrue(first >= 0 && sent.indexOf("disp(chart_a)") > first, sent.toString());
    }
}
