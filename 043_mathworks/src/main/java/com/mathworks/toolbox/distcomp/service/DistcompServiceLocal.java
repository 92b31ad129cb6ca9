/*
 * Combines the service interface with the remote trust module's calls.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;

public interface DistcompServiceLocal extends DistcompService, RemoteTrustModule {
}
