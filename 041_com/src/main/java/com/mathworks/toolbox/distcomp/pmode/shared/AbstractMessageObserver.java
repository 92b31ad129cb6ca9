package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

/**
 * A message observer that ignores every callback; a subclass overrides the ones it needs.
 */
public abstract class AbstractMessageObserver implements MessageObserver {

    @Override
    public void expectReturnsFrom(final long sequenceNumber, final List<Instance> destinations) {
    }

    @Override
    public void completed(final ReturnMessage returnMessage, final Instance source) {
    }

    @Override
    public void aborted(final long sequenceNumber, final Instance source) {
    }
}
