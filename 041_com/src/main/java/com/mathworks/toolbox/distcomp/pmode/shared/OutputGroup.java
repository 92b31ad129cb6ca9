package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

/**
 * A group of connected instances that this instance sends messages to.
 */
public interface OutputGroup {

    Instance getLocalInstance();

    List<Instance> getConnectedInstances();

    void sendTo(Instance destination, Message message) throws NoSuchDestinationException;

    void sendTo(Instance destination, ObservableMessage message, MessageObserver observer)
        throws NoSuchDestinationException;

    void sendTo(List<Instance> destinations, Message message) throws NoSuchDestinationException;

    void sendTo(List<Instance> destinations, ObservableMessage message, MessageObserver observer)
        throws NoSuchDestinationException;

    void closeStreams();
}
