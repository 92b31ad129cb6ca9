/*
 * Turns one serialized request into the serialized reply sent back.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.nio.ByteBuffer;

public interface IDispatcher {

    ByteBuffer dispatch( ByteBuffer pIncoming) throws InterruptedException;

}
