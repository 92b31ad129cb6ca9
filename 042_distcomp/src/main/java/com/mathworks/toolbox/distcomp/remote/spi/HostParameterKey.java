package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * The host and the connection parameters that select one shared connection of a {@link LeaseSource}.
 */
public interface HostParameterKey {

    String getHostname();

    ParameterMap getParameterMap();
}
