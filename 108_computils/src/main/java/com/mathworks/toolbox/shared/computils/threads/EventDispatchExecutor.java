/*
 * Queues each task to run later on the Swing event dispatch thread, even when called from that
 * thread.
 */
package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

public class EventDispatchExecutor implements Executor {
    public void execute(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }
}
