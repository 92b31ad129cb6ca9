package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;

/**
 * Dispatches the messages of the MapReduce communication group to the sink that is current when
 * each message is handled.
 */
public interface MapReduceDispatcher extends Dispatcher<MapReduceMessage> {

    void setSink(Sink keyValueSink);
}
