package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.List;

/**
 * The scheduler part of a profile: a named set of the properties of one cluster type. The engine
 * creates the components and hands them to the profile manager.
 */
public final class SchedulerComponent implements Destroyable {

    private volatile String fName;
    private final String fType;
    private final List<Property> fProperties;

    public SchedulerComponent(final String name, final String type, final List<Property> properties) {
        fName = name;
        fType = type;
        fProperties = properties;
    }

    public String getName() {
        return fName;
    }

    public void setName(final String name) {
        fName = name;
    }

    /** The cluster type, for example "local" or "mjs". */
    public String getType() {
        return fType;
    }

    public List<Property> getProperties() {
        return fProperties;
    }

    @Override
    public void destroy() {
        for (final Property property : fProperties) {
            property.destroy();
        }
        fProperties.clear();
    }
}
