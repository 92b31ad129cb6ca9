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

    /** The settings root of the engine session (one session here: the root of the tree). */
    public SettingPath(com.mathworks.mvm.MVM mvm) {
        this();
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
    public SettingPath(String... names) {
        StringBuilder path = new StringBuilder();
        for (String name : names) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("Empty setting node name");
            }
            path.append('.').append(name);
        }
        fPath = path.toString();
    }

    String child(String name) {
        return fPath + '.' + name;
    }

    /** The number of names from the root to this node. */
    public int size() {
        return fPath.isEmpty() ? 0 : fPath.substring(1).split("\\.").length;
    }

    /** The name at the given depth, 0 being the first below the root. */
    public String get(int index) {
        return fPath.substring(1).split("\\.")[index];
    }

    public SettingPath getParent() {
        return new SettingPath(fPath.substring(0, fPath.lastIndexOf('.')), true);
    }

    private SettingPath(String path, boolean asIs) {
        fPath = path;
    }

    /** The names of the nodes and settings directly below this node. */
    public String[] getChildNames() throws SettingNotFoundException {
        return Setting.childNames(fPath).toArray(new String[0]);
    }

    /** The nodes directly below this node. */
    public java.util.List<SettingPath> getChildPaths() throws SettingNotFoundException {
        java.util.List<SettingPath> paths = new java.util.ArrayList<>();
        for (String name : Setting.childNames(fPath)) {
            if (Setting.isNode(child(name))) {
                paths.add(new SettingPath(child(name), true));
            }
        }
        return paths;
    }

    /** Adds a node below this one; listeners of this node and its ancestors hear of it. */
    public SettingPath addNode(String name) throws SettingNotFoundException {
        SettingPath node = new SettingPath(this, name);
        Setting.addNode(this, name);
        return node;
    }

    /** Adds a setting with its value below this node; listeners of this node and its ancestors hear of it. */
    public <T> Setting<T> addSetting(String name, T value) throws SettingException {
        Setting<T> setting = new Setting<>(this, name);
        Setting.add(this, name, value);
        return setting;
    }

    /** The listener hears of additions, removals and changes anywhere below this node. */
    public void addListener(SettingListener listener) throws SettingNotFoundException {
        Setting.addTreeListener(fPath, listener);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SettingPath && ((SettingPath) other).fPath.equals(fPath);
    }

    @Override
    public int hashCode() {
        return fPath.hashCode();
    }
}
