/*
 * Builds a macOS installer. It copies the setup.app bundle from the toolbox to the bundle path,
 * then copies the payload, the splash (as splash.png), the icon (as installer.icns) and the
 * optional install agent into its Contents/Resources folder. Each copy is logged before it is
 * tried. A failed copy of the app, payload, splash or icon returns false. A failed agent copy is
 * logged, and true is still returned.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.io.File;
import java.text.MessageFormat;

/**
 * Creates macOS installer around payload.
 */

public class Package_maci64 implements IEmbedPayload
{
    private static final String SETUP_APP_NAME = "setup.app";
    
    /**
     * Built from a fixed maci64 path, where the Linux variant uses the current architecture.
     */
    private static final File SETUP = new File(Matlab.matlabRoot().getAbsolutePath() + "/toolbox/compiler/maci64/" + SETUP_APP_NAME);

    public boolean embedPayload(Command command, File bundle, File payload, File installAgent, File icon, File splash, CommandStatus status)
    {
        // copy installer folder from toolbox
        status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("copying"), SETUP.getAbsolutePath(), bundle.getAbsolutePath()));
        // Must come first, because the Resources folder used by every later copy lives inside this
        // copied app.
        if (!FileUtils.copy(SETUP, bundle)) {
            status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.copy"), SETUP.getAbsolutePath(), bundle.getAbsolutePath()));
            return false;
        }

        // copy payload into installer
        File installerResources = new File(bundle.getAbsolutePath() + "/Contents/Resources");
        // The payload keeps its own file name inside Resources.
        status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("copying"), payload.getAbsolutePath(),new File(installerResources, payload.getName()).getAbsolutePath()));
        if (!FileUtils.copy(payload, new File(installerResources, payload.getName()))) {
            status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.copy"), payload.getAbsolutePath(), new File(installerResources, payload.getName()).getAbsolutePath()));
            return false;
        }
        
        // copy splash into installer
        File splashSource;
        // A null or missing splash falls back to the default. Either source is stored under the
        // same name, splash.png.
        if (splash != null && splash.exists()) {
            splashSource = splash;
        } else {
            splashSource = CompilerResourceUtils.DEFAULT_SPLASH;
        }
        
        status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("copying"), splashSource.getAbsolutePath(),new File(installerResources, "splash.png").getAbsolutePath()));
        if (!FileUtils.copy(splashSource, new File(installerResources, "splash.png"))) {
            status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.copy"), splashSource.getAbsolutePath(), new File(installerResources, "splash.png").getAbsolutePath()));
            return false;
        }

        // copy icon into installer
        File iconSource;
        // The same fallback applies to the icon. The result is always stored as installer.icns.
        if (icon != null && icon.exists()) {
            iconSource = icon;
        } else {
            iconSource = CompilerResourceUtils.DEFAULT_ICON;
        }
        
        status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("copying"), iconSource.getAbsolutePath(),new File(installerResources, "installer.icns").getAbsolutePath()));
        if (!FileUtils.copy(iconSource, new File(installerResources, "installer.icns"))) {
           // This failure is printed as an output line, yet it still stops the build with false.
           status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.copy"), iconSource.getAbsolutePath(), new File(installerResources, "installer.icns").getAbsolutePath()));
            return false;
        }

        // copy agent into installer package
        if (installAgent != null) {
            // A null agent skips this step entirely.
            status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString( "copying" ), installAgent .getAbsolutePath(), new File(installerResources, installAgent.getName()).getAbsolutePath()));
            if (!FileUtils.copy(installAgent, new File(installerResources, installAgent.getName()))) {
                status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString( "failed.to.copy") , installAgent.getAbsolutePath(), new File(installerResources, installAgent.getName()).getAbsolutePath()));
                // A failed agent copy returns true, so the caller treats the installer as built.
                return true;
            }
        }

        // Reached only when the app, payload, splash and icon copies all succeeded.
        return true;
    }
}
