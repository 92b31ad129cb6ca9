/*
 * Stand-in for the host's add-on manager record of an installed add-on
 * (com.mathworks.addons_common.InstalledAddon, in no part): the values its builder is given.
 * Called members only.
 */
package com.mathworks.addons_common;

import java.awt.image.BufferedImage;
import java.util.Date;

public final class InstalledAddon {
    private final Builder fBuilder;

    private InstalledAddon(Builder builder) {
        fBuilder = builder;
    }

    public String getType() {
        return fBuilder.fType;
    }

    public String getName() {
        return fBuilder.fName;
    }

    public String getDisplayType() {
        return fBuilder.fDisplayType;
    }

    public boolean canUninstall() {
        return fBuilder.fCanUninstall;
    }

    public String[] getFileNames() {
        return fBuilder.fFileNames.clone();
    }

    public String[] getAbsoluteFilePaths() {
        return fBuilder.fAbsoluteFilePaths.clone();
    }

    public static final class Builder {
        private final String fType;
        private final String fName;
        private String fDisplayType;
        private boolean fCanUninstall;
        private String[] fFileNames = new String[0];
        private String[] fAbsoluteFilePaths = new String[0];

        public Builder(String type, String identifier, String name, String version, String author) {
            fType = type;
            fName = name;
        }

        public Builder displayType(String displayType) {
            fDisplayType = displayType;
            return this;
        }

        public Builder installedDate(Date date) {
            return this;
        }

        public Builder installationIdentifier(String identifier) {
            return this;
        }

        public Builder image(BufferedImage image) {
            return this;
        }

        public Builder canOpenFolder(boolean canOpenFolder) {
            return this;
        }

        public Builder isMathWorksSupported(boolean supported) {
            return this;
        }

        public Builder canUninstall(boolean canUninstall) {
            fCanUninstall = canUninstall;
            return this;
        }

        public Builder description(String description) {
            return this;
        }

        public Builder summary(String summary) {
            return this;
        }

        public Builder fileName(String[] fileNames) {
            fFileNames = fileNames.clone();
            return this;
        }

        public Builder absoluteFilePath(String[] paths) {
            fAbsoluteFilePaths = paths.clone();
            return this;
        }

        public Builder hasDetailPage(boolean hasDetailPage) {
            return this;
        }

        public InstalledAddon createInstalledAddon() {
            return new InstalledAddon(this);
        }
    }
}
