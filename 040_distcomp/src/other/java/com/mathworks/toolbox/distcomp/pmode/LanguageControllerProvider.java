package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.parfor.ParforController;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;

import java.util.concurrent.Future;

/**
 * Gives access to a session's parfor, SPMD, composite and task-queue objects. Controllers are
 * returned as futures, so creating one may finish after the call returns. Several getters are
 * declared to throw SessionDestroyedException.
 */
public interface LanguageControllerProvider {

    /** Return a new {@link ParforController}. */
    Future<ParforController> createParforController();

    /**
     * Initialize SPMD on the workers
     * @return true if we successfully initialize SPMD on the workers, otherwise,
     *         false
     */
    boolean initializeSpmd();

    /** @return true if SPMD has been initialized */
    boolean isSpmdInitialized();

    /** @return true if we have worker SPMD can be initialized. */
    boolean canInitializeSpmd();

    /** @return the remote composite data handler. */
    RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException;

    /** @return the masked composite keys to clear on next spmd command. */
    CompositeKeysMap getCompositeKeysToClearMap() throws SessionDestroyedException;

    /** @return a new {@link SpmdController}. */
    Future<SpmdController> createSpmdController();

    /** @return the task queue for the given index */
    TaskQueue getTaskQueue(final int taskQueueIndex) throws SessionDestroyedException;
}
