package com.mathworks.installbundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the host's installer library (not in any part, no registry): gathers what an installer of a
 * deployed application holds (its files and the texts and pictures of the installer's pages) into a bundle. */
public class InstallBundleBuilder {
    private final Map<String, String> fProperties = new LinkedHashMap<String, String>();
    private final List<File> fFiles = new ArrayList<File>();

    /** An application's bundle: its name, the program the installer starts, its id, default folder, icon, logo,
     * version and the runtime products it needs. */
    public InstallBundleBuilder(String name, String program, String guid, String installFolder, String icon,
                                String logo, String version, List<Integer> runtimeProducts) {
        fProperties.put("name", name);
        fProperties.put("program", program);
        fProperties.put("guid", guid);
        fProperties.put("installFolder", installFolder);
        fProperties.put("icon", icon);
        fProperties.put("logo", logo);
        fProperties.put("version", version);
        fProperties.put("runtimeProducts", runtimeProducts == null ? "" : runtimeProducts.toString());
    }

    public void setApplicationFiles(File[] files) {
        fFiles.clear();
        fFiles.addAll(Arrays.asList(files));
    }

    public void setAddRemoveProgramIcon(String icon) {
        fProperties.put("addRemoveProgramIcon", icon);
    }

    public void setAuthorOrganization(String organization) {
        fProperties.put("organization", organization);
    }

    public void setInstallationNotes(String notes) {
        fProperties.put("installationNotes", notes);
    }

    public void setApplicationSummary(String summary) {
        fProperties.put("summary", summary);
    }

    public void setWelcomePanelText(String text) {
        fProperties.put("welcome", text);
    }

    public InstallBundle build() {
        return new InstallBundle(fProperties, fFiles);
    }
}
