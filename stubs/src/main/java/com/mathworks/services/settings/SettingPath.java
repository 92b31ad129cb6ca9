package com.mathworks.services.settings;

/*
 * Stand-in for the host's settings service (com.mathworks.services.settings, in no part): a tree of
 * named settings held in memory for the session. Called members only.
 */
public class SettingPath {
    private final String fPath;

    /** The root of the settings tree. */
    public SettingPath() {
        fPath = "";
    }

    /** Removes this node and the settings under it. */
    public void delete() {
        Setting.removeUnder(fPath);
    }

    public SettingPath(SettingPath parent, String... names) throws SettingNotFoundException {
        StringBuilder path = new StringBuilder(parent.fPath);
        for (String name : names) {
            if (name == null || name.isEmpty()) {
                throw new SettingNotFoundException("Empty setting node name under '" + parent.fPath + "'");
            }
            path.append('.').append(name);
        }
        fPath = path.toString();
    }

    /** The path of the named nodes below the root. */
    public SettingPath(String... names) throws SettingNotFoundException {
        this(new SettingPath(), names);
    }

    String child(String name) {
        return fPath + '.' + name;
    }
}
