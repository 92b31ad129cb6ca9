/*
 * A native socket built with the NN_PAIR protocol name, which KeyValueSocket uses for one-to-one
 * exchange.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import com.mathworks.toolbox.parallel.mapreduce.ipc.AbstractNativeSocket;

import java.io.IOException;

public final class PairSocket extends AbstractNativeSocket {


	public PairSocket() throws IOException {
		super("NN_PAIR");
	}


}
