package foxtrot.workers;

import foxtrot.AbstractWorkerThread;
import foxtrot.Task;

/*
 * Stand-in for foxtrot's MultiWorkerThread (foxtrot-core 3 and later, which no registry serves; the
 * served foxtrot 2.0 lacks it): each task posted runs on a thread of its own, so tasks posted from
 * several places run at once.
 */
public class MultiWorkerThread extends AbstractWorkerThread {
    private volatile boolean fStarted;

    public void start() {
        fStarted = true;
    }

    public boolean isAlive() {
        return fStarted;
    }

    public boolean isWorkerThread() {
        return Thread.currentThread().getName().startsWith("Foxtrot Multi Worker");
    }

    public void postTask(final Task task) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                runTask(task);
            }
        }, "Foxtrot Multi Worker");
        thread.setDaemon(true);
        thread.start();
    }
}
