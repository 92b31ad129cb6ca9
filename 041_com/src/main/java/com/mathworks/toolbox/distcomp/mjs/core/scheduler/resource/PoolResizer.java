package com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource;

import java.util.Collection;

/**
 * An external component to allow resizable {@link ResourcePool}s to update their capacity limits
 * (using {@link PoolResizerInfo}) in order to cater for the current {@link PoolContents} and/or
 * {@link Capacity} desired by the {@link Scheduler}.
 *
 */
public interface PoolResizer {

    /**
     * If this throws, ResizablePool logs it and keeps all its previous limits until the next sync
     * period.
     */
    PoolResizerInfo updateResizeInfo(Collection<Resource> currentResources, Capacity desiredCapacity) throws Exception;

}
