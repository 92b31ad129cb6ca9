package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.taskqueue.TaskQueue;

import java.util.concurrent.Future;

/**
 * This interface provides access to Futures that provide access to language controllers for parfor
 * and spmd and to a TaskQueue.
 */
public interface LanguageControllerProvider {
    /**
     * Gets a language controller for parfor.
     * @return A Future that provides a ParforController to use for the lifecycle of a single
     * parfor.
     */
    Future<ParforController> createParforController();

    /**
     * Tells whether spmd is supported for this session.
     *
     * @return whether spmd is supported for this session.
     */
    boolean isSpmdSupported();

    /**
     * Returns an assistant class that is sent remote to support spmd operations in which the
     * client and worker must communicate.
     *
     * @return assistant class
     */
    RemoteCompositeAssistant getCompositeAssistant() throws SessionDestroyedException;

    /**
     * Creates an SpmdController to use for the lifecycle of a single spmd.
     *
     * @return A Future that provides an SpmdController to use for the lifecycle of a single
     * spmd.
     */
    Future<SpmdController> createSpmdController();

    /**
     * Returns a task queue.
     *
     * @return A task queue.
     */
    TaskQueue getTaskQueue() throws SessionDestroyedException;
}
