package com.mathworks.jmi;

import com.mathworks.services.message.MWHandler;
import com.mathworks.services.message.MWMessage;

/**
 * Hands messages and requests from Java to the engine through its native bridge
 * ({@link NativeMatlab}) and routes the engine's replies back to the handler named with each message.
 * A reply to a services handler is posted to that handler's looper; a reply to an mwt handler is
 * converted to an mwt message first. Messages without a handler get no reply.
 */
public class MatlabLooper {

    public MatlabLooper() {
    }

    /** Post a message to the engine; any reply is dropped. */
    public void postMatlabMessage(MWMessage message) {
        NativeMatlab.sendMatlabMessage(message, null);
    }

    /** Post a message to the engine; its replies go to the handler (a looper or a handler on one). */
    public void postMatlabMessage(MWMessage message, MWHandler replyHandler) {
        NativeMatlab.sendMatlabMessage(message, replyHandler);
    }

    public void postMatlabMessage(com.mathworks.mwt.message.MWMessage message) {
        NativeMatlab.sendMatlabMessage(fromMWT(message), null);
    }

    public void postMatlabMessage(com.mathworks.mwt.message.MWMessage message,
                                  com.mathworks.mwt.message.MWHandler replyHandler) {
        NativeMatlab.sendMatlabMessage(fromMWT(message), replyHandler);
    }

    /** Run the request on the engine thread once the engine is ready. */
    public void postMatlabRequest(Runnable request) {
        NativeMatlab.postMatlabRequest(request);
    }

    /**
     * Deliver the message to the engine at once, without waiting for the current evaluation. The engine
     * answers, when it answers, in the same message (under {@link Matlab#RESULT_STR}).
     */
    public static void interruptMatlab(MWMessage message) {
        NativeMatlab.interruptMatlab(message);
    }

    /**
     * Run the message on the engine thread and wait for its result. A Throwable that the engine hands
     * back in place of the result is thrown here.
     */
    public static Object sendThreadMessage(MWMessage message) throws Exception {
        Object result = NativeMatlab.sendThreadMessage(message);
        if (result instanceof Exception) {
            throw (Exception) result;
        }
        if (result instanceof Error) {
            throw (Error) result;
        }
        return result;
    }

    /** Called from the native side with a reply for the handler named with a message. */
    static void replyReceived(Object replyHandler, MWMessage reply) {
        if (replyHandler instanceof MWHandler) {
            MWHandler handler = (MWHandler) replyHandler;
            if (handler.getLooper() != null) {
                handler.getLooper().postMessage(reply, handler);
            }
        } else if (replyHandler instanceof com.mathworks.mwt.message.MWHandler) {
            com.mathworks.mwt.message.MWHandler handler = (com.mathworks.mwt.message.MWHandler) replyHandler;
            if (handler.getLooper() != null) {
                handler.getLooper().postMessage(toMWT(reply), handler);
            }
        }
    }

    private static MWMessage fromMWT(com.mathworks.mwt.message.MWMessage message) {
        MWMessage converted = new MWMessage(message.getType());
        for (int i = 0; i < message.countKeys(); i++) {
            String key = message.getKey(i);
            converted.addData(key, message.findData(key, null));
        }
        return converted;
    }

    private static com.mathworks.mwt.message.MWMessage toMWT(MWMessage message) {
        com.mathworks.mwt.message.MWMessage converted = new com.mathworks.mwt.message.MWMessage(message.getType());
        for (int i = 0; i < message.countKeys(); i++) {
            String key = message.getKey(i);
            converted.addObject(key, message.findData(key, null));
        }
        return converted;
    }
}
