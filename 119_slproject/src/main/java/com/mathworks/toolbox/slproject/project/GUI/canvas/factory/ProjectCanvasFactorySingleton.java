package com.mathworks.toolbox.slproject.project.GUI.canvas.factory;

import com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient.SingleInstanceProjectCanvasFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A singleton that allows clients of the Project Canvas to register an implementation
 * to provide Project Canvas controllers.
 */
public class ProjectCanvasFactorySingleton {
    /**
     * Starts with a single-instance factory, so getInstance returns a factory before any
     * registration. AtomicReference makes swaps and reads visible across threads.
     */
    private static final AtomicReference<ProjectCanvasFactory> INSTANCE = new AtomicReference<ProjectCanvasFactory>(new SingleInstanceProjectCanvasFactory());

    private ProjectCanvasFactorySingleton()
    {
    }

    /**
     * Registers a Project Canvas factory.
     * @param newInstance the factory to register
     * @return the previously registered factory
     */
    public static ProjectCanvasFactory setInstance(final ProjectCanvasFactory newInstance)
    {
        // Returns the replaced factory, so the caller can restore or dispose it.
        return INSTANCE.getAndSet(newInstance);
    }

    /**
     * Returns the registered factory for Project Canvas controllers.
     *
     * @return the current factory
     */
    public static ProjectCanvasFactory getInstance()
    {
        return INSTANCE.get();
    }
}
