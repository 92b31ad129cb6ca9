/*
 * Start and stop a server; E is the checked exception either may throw.
 */
package com.mathworks.toolbox.cmlinkutils.web.servers;

public interface ChannelServer<E extends Exception> {
    public void start() throws E;
    public void stop() throws E;
}
