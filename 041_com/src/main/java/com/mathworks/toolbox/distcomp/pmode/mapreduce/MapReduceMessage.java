package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * A message of the MapReduce communication group. The dispatcher hands it the current sink (null
 * when none is set), the instance it came from and the group, and disposes of it afterwards.
 */
public interface MapReduceMessage extends Message {

    void dispatch(Sink sink, Instance source, CommunicationGroup comms) throws InterruptedException;

    void dispose();
}
