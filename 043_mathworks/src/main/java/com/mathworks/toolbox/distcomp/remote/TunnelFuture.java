package com.mathworks.toolbox.distcomp.remote;

/**
 * 
 * Future for a tunnel command.
 * 
 */
public interface TunnelFuture extends Future {
}
