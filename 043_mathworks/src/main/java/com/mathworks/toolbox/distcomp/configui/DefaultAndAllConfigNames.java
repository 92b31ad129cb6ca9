package com.mathworks.toolbox.distcomp.configui;

/**
 * The name of the default configuration and the names of all configurations, as read from
 * the engine in one call.
 */
final class DefaultAndAllConfigNames {

    private final String fDefaultName;

    private final String[] fNames;

    DefaultAndAllConfigNames(final String defaultName, final String[] names) {
        fDefaultName = defaultName;
        fNames = names;
    }

    String getDefaultName() {
        return fDefaultName;
    }

    String[] getNames() {
        return fNames;
    }
}
