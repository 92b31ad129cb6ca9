/*
 * Holds a workflow step identified by its key; equality and hashing use only the key, so steps
 * with equal keys are equal even if their names differ. The short name defaults to the full name,
 * and toString returns the full name.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.toolbox.coder.app.CoderAppModel;

import javax.swing.Icon;

public class Step {

    private final String fKey;
    private final String fName;
    private final String fShortName;
    private final Icon fIcon;

    public Step(String key, String name, String shortname, Icon icon) {
        fShortName = shortname;
        assert key != null;
        assert name != null;
        fKey = key;
        fName = name;
        fIcon = icon;
    }

    public Step(String key, String name, Icon icon) {
        this(key, name, name, icon);
    }

    public String getKey() {
        return fKey;
    }

    /**
     * The model argument is ignored here; subclasses can override to vary the name by model.
     */
    public String getName(CoderAppModel model) {
        return fName;
    }

    public String getShortName(CoderAppModel model) {
        return fShortName;
    }

    public Icon getIcon() {
        return fIcon;
    }

    @Override
    public int hashCode() {
        return fKey.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Step && fKey.equals(((Step) o).getKey());
    }

    @Override
    public String toString() {
        return fName;
    }
}
