package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.List;

/**
 * The project part of a profile: a named set of the properties of the jobs it submits. The engine
 * creates the components and hands them to the profile manager.
 */
public final class ProjectComponent implements Destroyable {

    private volatile String fName;
    private final List<Property> fProperties;

    public ProjectComponent(final String name, final List<Property> properties) {
        fName = name;
        fProperties = properties;
    }

    public String getName() {
        return fName;
    }

    public void setName(final String name) {
        fName = name;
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
