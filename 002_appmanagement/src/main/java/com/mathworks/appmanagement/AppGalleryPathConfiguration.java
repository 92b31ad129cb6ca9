package com.mathworks.appmanagement;

/**
 * Where the apps gallery finds the apps, as the host's app management configures it; the host
 * hands it in through {@link UserAppToolSetFactory#setAppGalleryPathConfiguration}.
 */
public interface AppGalleryPathConfiguration {
}
