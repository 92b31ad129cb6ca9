package com.mathworks.toolbox.distcomp.remote;

/**
 * {@link Command} to open a tunnel.
 *
 */
public interface TunnelCommand extends Command {

}
