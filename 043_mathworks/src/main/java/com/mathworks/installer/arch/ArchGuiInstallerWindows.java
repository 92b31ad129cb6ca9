/*
 * Windows installer platform hooks. It loads a native library only when .NET Framework 2 is
 * reported installed, and it supplies an installer-specific product version finder plus a Windows
 * system-path editor built from that finder and the Installer singleton.
 */
package com.mathworks.installer.arch;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.arch.ArchGuiWindows;
import com.mathworks.instwiz.arch.ProductVersionFinder;
import com.mathworks.instwiz.arch.SystemPathWindows;

public class ArchGuiInstallerWindows extends ArchGuiWindows {

    @Override
    public void loadDotNetFrameworkNativeLibrary(final String name) {
        // When the check fails, nothing is loaded and no error is raised; System.load expects an
        // absolute path to the library file.
        if (Win32.isDotNetFrameworkVersionTwoInstalled()) {
            System.load(name);
        }
    }

    @Override
    public ProductVersionFinder getProductVersionFinder() {
        return new ProductVersionFinderInstallerWindows();
    }
    
    public SystemPath getSystemPath() {
        return new SystemPathWindows(Installer.getInstance(), getProductVersionFinder());
    }
}
