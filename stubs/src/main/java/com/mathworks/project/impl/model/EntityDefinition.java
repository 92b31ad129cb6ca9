package com.mathworks.project.impl.model;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the host's deployment project framework (EntityDefinition): a kind of entity that a file set groups
 * its files in (a library, its classes), with the kinds below it. */
public class EntityDefinition {
    private final String fKey;
    private final List<EntityDefinition> fChildren = new ArrayList<EntityDefinition>();

    public EntityDefinition(String key) {
        fKey = key;
    }

    public String getKey() {
        return fKey;
    }

    public List<EntityDefinition> getChildren() {
        return fChildren;
    }
}
