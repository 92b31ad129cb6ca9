package com.mathworks.installer.arch;

import com.mathworks.instutil.VersionInfo;
import com.mathworks.instwiz.arch.ProductVersionFinder;

import java.io.File;

/**
 * The version of an installed product program ({@code <root>/bin/<arch>/<program>}): the version
 * that its installation's version information gives; "0" where there is none.
 */
final class ProductVersionFinderInstallerWindows implements ProductVersionFinder {

    public String getVerResource(String programPath) {
        File arch = new File(programPath).getAbsoluteFile().getParentFile();
        File root = arch == null || arch.getParentFile() == null ? null : arch.getParentFile().getParentFile();
        String version = root == null ? null : VersionInfo.getVersion(root.getPath());
        return version == null || version.length() == 0 ? "0" : version;
    }
}
