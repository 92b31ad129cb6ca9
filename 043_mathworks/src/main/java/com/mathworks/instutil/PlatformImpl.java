/*
 * Answers Platform queries from PlatformInfo and the default locale; high contrast is always
 * reported off.
 */
package com.mathworks.instutil;

import com.mathworks.util.PlatformInfo;

import java.util.Locale;

public class PlatformImpl implements Platform {
    public boolean isMac() {
        return PlatformInfo.isMacintosh();
    }
    
    public boolean isWindows() {
        return PlatformInfo.isWindows();
    }
    
    public boolean isHighContrast() {
        return false;
    }
    
    /**
     * Only the default locale's language is compared, so any Japanese region matches.
     */
    public boolean isJapanese() {
        return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
    
    public String getArchString() {
        final String arch;
        
        // Windows is tested first, then Mac, then Linux, and each picks a 64- or 32-bit name; any
        // other OS gets "sol64". This string names the bin subdirectory in
        // InstallerUtilities.getLibDirPath.
        if (PlatformInfo.isWindows()) {
            if (PlatformInfo.isWindows64()) {
                arch = "win64";
            } else {
                arch = "win32";
            }
        } else if (PlatformInfo.isMacintosh()) {
            if (PlatformInfo.isIntelMac64()) {
                arch = "maci64";
            } else {
                arch = "maci";
            }
        } else if (PlatformInfo.isLinux()) {
            if (PlatformInfo.isLinux64()) {
                arch = "glnxa64";
            } else {
                arch = "glnx86";
            }
        } else {
            // Solaris
            arch = "sol64";
        }
        
        return arch;
    }
}
