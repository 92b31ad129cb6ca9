package foxtrot.workers;

import foxtrot.AbstractWorkerThread;
import foxtrot.Task;

/*
 * Stand-in for Foxtrot's worker that runs each task on a thread of its own (foxtrot.workers in the
 * Foxtrot releases after 2.0, which Maven Central does not serve): tasks posted together run side by
 * side instead of one after another.
 */
public class MultiWorkerThread extends AbstractWorkerThread {

    private final ThreadLocal<Boolean> fIsWorker = ThreadLocal.withInitial(() -> Boolean.FALSE);

    public void start() {
    }

    public boolean isAlive() {
        return true;
    }

    public boolean isWorkerThread() {
        return fIsWorker.get();
    }

    public void postTask(final Task task) {
        Thread thread = new Thread(() -> {
            fIsWorker.set(Boolean.TRUE);
            runTask(task);
        }, "Foxtrot Multi Worker Thread");
        thread.setDaemon(true);
        thread.start();
    }
}
