package com.mathworks.jmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** An evaluation through Matlab's own eval path reaches the engine stand-in and is completed. */
class MatlabEvalTest {

    @Test
    void evalReachesEngineAndCompletes() throws Exception {
        NativeMatlab.startEngine(false);
        assertTrue(Matlab.isMatlabAvailable());

        final BlockingQueue<Integer> statuses = new ArrayBlockingQueue<Integer>(1);
        new Matlab().evalConsoleOutput("x = 1 + 1", new CompletionObserver() {
            public void completed(int status, Object result) {
                statuses.add(Integer.valueOf(status));
            }
        });
        Integer status = statuses.poll(10, TimeUnit.SECONDS);
        assertEquals(Integer.valueOf(Matlab.EXECUTION_SUCCESS), status);
        assertEquals(Matlab.BASE_PROMPT, Matlab.getInputRequester(status.intValue()));

        // The synchronous path waits for the same reply: no output.
        assertEquals("", new Matlab().eval("disp(2)"));
    }

    @Test
    void pathRegistrationReplyFetchesTheCurrentDirectory() throws Exception {
        NativeMatlab.startEngine(false);
        final BlockingQueue<String> events = new ArrayBlockingQueue<String>(4);
        MatlabPath.addActionListener(e -> events.offer(e.getActionCommand()));
        // The reply to the registration asks for the directory; its answer fires CWD_EVENT (after
        // any path event that tools started earlier in the session cause).
        String event = events.poll(10, TimeUnit.SECONDS);
        while (MatlabPath.PATH_EVENT.equals(event)) {
            event = events.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(MatlabPath.CWD_EVENT, event);
        assertTrue(NativeMatlab.evaluated().contains("disp(cd)"));
    }
}
