package com.mathworks.jmi;

import java.awt.EventQueue;

/**
 * Work done in two steps: first on the engine thread (runOnMatlabThread), then with its result
 * on the event dispatch thread (runOnAWTEventDispatchThread). An exception of the first step is
 * handed to handleException; one it threw reaches the second step as null, one it returned as the
 * result itself.
 */
public abstract class MatlabWorker<T> {

    public MatlabWorker() {
    }

    /** Work for the given engine; the host runs one engine, whose thread runs every worker. */
    public MatlabWorker(MatlabMCR matlab) {
    }

    public abstract T runOnMatlabThread() throws Exception;

    public void runOnAWTEventDispatchThread(T result) {
    }

    /** Calls a function; for runOnMatlabThread, which runs on the engine thread. */
    protected Object feval(String function, Object[] args, int nargout) throws Exception {
        return Matlab.mtFeval(function, args, nargout);
    }

    /** Calls a function, its output to the console or not; for runOnMatlabThread. */
    protected Object feval(String function, Object[] args, int nargout, boolean consoleOutput) throws Exception {
        return consoleOutput ? Matlab.mtFevalConsoleOutput(function, args, nargout) : Matlab.mtFeval(function, args, nargout);
    }

    /** Evaluates a command; for runOnMatlabThread. */
    protected Object eval(String command) throws Exception {
        return Matlab.mtEval(command);
    }

    /** Evaluates a command that returns nargout values. */
    protected Object eval(String command, int nargout) throws Exception {
        return Matlab.mtEval(command, nargout);
    }

    /** Handles an exception of the work, on the event dispatch thread; the default prints it. */
    protected void handleException(Exception e, boolean fatal) {
        e.printStackTrace();
    }

    /** Queues the work on the engine thread. */
    public void start() {
        new MatlabLooper().postMatlabRequest(new Runnable() {
            public void run() {
                Object result;
                boolean thrown = false;
                try {
                    result = runOnMatlabThread();
                } catch (Exception e) {
                    result = e;
                    thrown = true;
                }
                final Object handOver = result;
                final boolean failed = thrown;
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        if (handOver instanceof Exception) {
                            handleException((Exception) handOver, true);
                        }
                        runOnAWTEventDispatchThread(failed ? null : (T) handOver);
                    }
                });
            }
        });
    }
}
