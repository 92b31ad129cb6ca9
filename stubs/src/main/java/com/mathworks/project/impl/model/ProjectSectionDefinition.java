package com.mathworks.project.impl.model;

/* Stand-in for the host's deployment project framework (ProjectSectionDefinition): a section of a project tab,
 * the file set (by key) that it shows and whether it shows its add/remove links. Called members only. */
public class ProjectSectionDefinition {
    private final String fKey;
    private final String fFileSetKey;
    private boolean fShowLinks = true;

    public ProjectSectionDefinition(String key, String name, String paramSetKey, String fileSetKey, Object a4,
                                    Object a5, Object a6, Object a7) {
        fKey = key;
        fFileSetKey = fileSetKey;
    }

    public String getKey() {
        return fKey;
    }

    public String getFileSetKey() {
        return fFileSetKey;
    }

    public void showLinks(boolean show) {
        fShowLinks = show;
    }
}
