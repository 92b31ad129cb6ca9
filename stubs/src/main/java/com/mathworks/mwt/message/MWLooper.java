package com.mathworks.mwt.message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Stand-in for the host's message library class com.mathworks.mwt.message.MWLooper, the older toolkit's twin of
 * com.mathworks.services.message (not in any part). Called members only: a thread that delivers posted messages, one at a time,
 * to its handlers (or to itself).
 */
public class MWLooper extends MWHandler {
    private static final Object QUIT = new Object();
    private static int sCount = 0;

    private final LinkedBlockingQueue<Object[]> fQueue = new LinkedBlockingQueue<Object[]>();
    private final List<MWHandler> fHandlers = new ArrayList<MWHandler>();
    private final Thread fThread;

    public MWLooper() {
        this("MWLooper-" + (++sCount));
    }

    public MWLooper(String name) {
        fLooper = this;
        fThread = new Thread(new Runnable() {
            public void run() {
                loop();
            }
        }, name);
        fThread.setDaemon(true);
    }

    public void start() {
        if (fThread.getState() == Thread.State.NEW) {
            fThread.start();
        }
    }

    public void quit() {
        fQueue.add(new Object[] { QUIT, null });
    }

    public synchronized void addHandler(MWHandler handler) {
        handler.fLooper = this;
        if (!fHandlers.contains(handler)) {
            fHandlers.add(handler);
        }
    }

    public synchronized void removeHandler(MWHandler handler) {
        fHandlers.remove(handler);
    }

    /** Post a message to this looper itself. */
    public void postMessage(MWMessage message) {
        postMessage(message, this);
    }

    /** Post a message to one of this looper's handlers (or to the looper when the target is it). */
    public void postMessage(MWMessage message, MWHandler target) {
        fQueue.add(new Object[] { message, target });
    }

    private void loop() {
        while (true) {
            Object[] item;
            try {
                item = fQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            if (item[0] == QUIT) {
                return;
            }
            MWHandler target = (MWHandler) item[1];
            boolean deliver;
            synchronized (this) {
                deliver = (target == this) || fHandlers.contains(target);
            }
            if (deliver) {
                target.messageReceived((MWMessage) item[0]);
            }
        }
    }
}
