/*
 * MATLAB Compiler product hooks that manage the system path around install and uninstall. After
 * installation, the runtime directory for the current architecture is added to the system path.
 * The version read from the installed MATLAB.exe decides where the entry is placed relative to
 * other versions. Before uninstall the directory is removed again. Both paths broadcast an
 * environment change afterwards so running programs can pick up the new path.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.util;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.arch.ArchGui;
import com.mathworks.instwiz.arch.ProductVersionFinder;

import java.io.File;

public class MATLABCompiler extends MWProductDefault {
    
    public static final int PRODUCT_NUMBER = 28;

    private static final long serialVersionUID = 1L;

    public MATLABCompiler() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        final String dirPath = getDirPath();
        final Installer installer = Installer.getInstance();
        final ArchGui archGui = installer.getArchGui();
        final SystemPath systemPath = archGui.getSystemPath(installer);
        final ProductVersionFinder productVersionFinder = archGui.getProductVersionFinder();
        
        final String arch = util.getArch();
        final String dest = util.getDestinationPath();
        // The version is read from the MATLAB.exe under bin/arch of the destination, so the
        // placement depends on that file's version resource.
        final String exePath = dest + "bin" + File.separator + arch + File.separator + "MATLAB.exe";
        final String productVersion = productVersionFinder.getVerResource(exePath);
        systemPath.addElementBeforeOlderAndSameProductVersions(dirPath, productVersion);
        Win32.SendMessageAboutEnvironment();
        // Always reports success; failures inside the path calls are not turned into a false
        // result.
        return true;
    }

    @Override
    public void preUninstall() {
        final ArchGui archGui = Installer.getInstance().getArchGui();
        preUninstall(getDirPath(), archGui);
        Win32.SendMessageAboutEnvironment();
    }
    
    /**
     * Lets callers supply the directory and ArchGui directly. Unlike the no-argument form, it does
     * not broadcast the environment change.
     */
    public void preUninstall(final String dirPath, final ArchGui archGui) {
        final SystemPath systemPath = archGui.getSystemPath(Installer.getInstance());
        systemPath.removeElement(dirPath);
    }

    /**
     * For example, a destination of "C:\Prog\" with arch "win64" gives "C:\Prog\runtime\win64".
     * The destination must end with a separator.
     */
    private String getDirPath() {
        final String dest = com.mathworks.installer.util.getDestinationPath();
        final String arch = com.mathworks.installer.util.getArch();
        return dest + "runtime" + File.separator + arch;
    }
}
