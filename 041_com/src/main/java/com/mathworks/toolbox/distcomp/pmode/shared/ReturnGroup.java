package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.List;

/**
 * Where the replies to received messages go.
 */
public interface ReturnGroup {

    void returnTo(Instance destination, ReturnMessage message) throws NoSuchDestinationException;

    void returnTo(List<Instance> destinations, ReturnMessage message) throws NoSuchDestinationException;
}
