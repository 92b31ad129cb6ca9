package com.mathworks.project.impl.model;

import com.mathworks.project.api.ReadableEntityInstance;

/* Stand-in for the host's deployment project framework (EntityInstance): an entity of a file set (a class of a
 * library), of its definition's kind, under a name. */
public class EntityInstance implements ReadableEntityInstance {
    private final EntityDefinition fDefinition;
    private String fName;

    public EntityInstance(EntityDefinition definition) {
        fDefinition = definition;
    }

    public EntityDefinition getDefinition() {
        return fDefinition;
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }
}
