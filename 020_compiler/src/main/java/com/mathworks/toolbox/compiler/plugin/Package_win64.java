/*
 * Builds a Windows installer. It copies the setup executable to the bundle path and then embeds
 * items into it as named resources: the payload, unzip.exe, the splash, the icon and the optional
 * install agent. Every step updates the same file at outputLocation, so the steps run in order
 * after the copy. A failure to copy setup, embed the payload, embed the default splash or embed
 * the agent returns false. Failures with unzip or the icon are reported and allowed.
 */
package com.mathworks.toolbox.compiler.plugin;

import com.mathworks.project.api.Command;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

/**
 * Embeds the payload and its resources into the Windows setup executable.
 */

public class Package_win64  implements IEmbedPayload
{
    /**
     * These are the names under which the items are stored inside the setup executable.
     */
    private static final String INSTALL_BUNDLE_RESOURCE_NAME = "MW_COMPILER_EZDEPLOY_INSTALL_BUNDLE";
    private static final String INSTALL_AGENT_RESOURCE_NAME = "MW_COMPILER_EZDEPLOY_INSTALL_AGENT";
    private static final String SPLASH_RESOURCE_NAME = "MW_COMPILER_EZDEPLOY_SPLASH";
    private static final String UNZIP_RESOURCE_NAME = "MW_COMPILER_EZDEPLOY_UNZIP";

    private static final long CHUNK_SIZE = 2048L;
    
    public boolean embedPayload(Command command, File bundle, File payload, File installAgent, File icon, File splash, CommandStatus status)
    {

        // 0) Ensure that the output does not exist so we can make a copy of the setup binary
        if (bundle.exists() && !bundle.delete()) {
            // Only reported, because copyFile below writes over the target anyway.
            status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString( "failed.to.delete.target" ),
                    bundle.getAbsolutePath()));
        }

        // 1) Put a clean copy of the installer at the location we want to the output

        try {
            // Here the setup source comes from CompilerResourceUtils, not from a path built from
            // the MATLAB root.
            org.apache.commons.io.FileUtils.copyFile(CompilerResourceUtils.SETUP, bundle);
        }catch (IOException ex) {
            status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString( "failed.to.copy"), CompilerResourceUtils.SETUP.getAbsolutePath(), bundle.getAbsolutePath()));
            ex.printStackTrace();
            return false;
        }

        // Every resource update below edits the file at this path.
        String outputLocation = bundle.getAbsolutePath();

        // 2) Embed the payload
        try {
            // The payload is required, so a failure here stops the build.
            Resource_win  .updateResource(outputLocation, INSTALL_BUNDLE_RESOURCE_NAME, payload.getAbsolutePath());
        }
        catch (Exception  e) {
            status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.embed.install.bundle" ), payload.getAbsolutePath() ));
            status.printErrorLine(e.getLocalizedMessage());
            return false;
        }

        // 3) Embed unzip broker
        try {
            // The unzip.exe for the current architecture is taken from the MATLAB bin folder.
            Resource_win.updateResource(outputLocation, UNZIP_RESOURCE_NAME, Matlab.matlabRoot().getAbsolutePath() + "/bin/" + Matlab.arch() + "/unzip.exe");
        }
        catch (Exception e) {
            // Embedding unzip is allowed to fail
            status.printErrorLine(CompilerResourceUtils.getString("failed.to.embed.unzip") );
            status.printErrorLine(e.getLocalizedMessage());            
        }

        // 4) Embed splash screen into the installer
        boolean useDefault = true;
        // useDefault stays true when the user splash is missing or fails to embed. For example, a
        // present splash that throws falls through to the default. Only a failure with the default
        // splash is fatal.
        if (splash.exists()) {
            try {
                Resource_win.updateResource(outputLocation, SPLASH_RESOURCE_NAME, splash.getAbsolutePath() );
                useDefault = false;
            }
            catch (Exception e) {
                status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.embed.splash" ), splash.getAbsolutePath()));
                status.printOutputLine(e.getLocalizedMessage());
                status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("attempt.to.embed.default.spalsh" ),
                    CompilerResourceUtils.DEFAULT_SPLASH .getAbsolutePath() ) );
                //try the default splash since the user splash failed
            }
        }

        if (useDefault) {
            try {
                Resource_win.updateResource( outputLocation, SPLASH_RESOURCE_NAME, CompilerResourceUtils.DEFAULT_SPLASH .getAbsolutePath() );
            }
            catch (Exception e) {
                status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.embed.splash" ), CompilerResourceUtils.DEFAULT_SPLASH .getAbsolutePath()));
                status.printErrorLine(e.getLocalizedMessage());
                return false;
            }
        }

        // 5) Embed icon for the installer
        useDefault = true;
        // Same pattern as the splash: a null, missing or failed user icon falls through to the
        // default. Here, though, a failed default is also tolerated.
        if (icon != null && icon.exists()) {
            try {
                Resource_win.updateIcon(outputLocation, icon.getAbsolutePath() );
                useDefault = false;
            }
            catch (Exception e) {
                status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.embed.installer.icon" ), icon.getAbsoluteFile() ) );
                status.printErrorLine(e.getLocalizedMessage());
                status.printOutputLine(MessageFormat.format(CompilerResourceUtils.getString("attempt.to.embed.default.icon" ),
                        CompilerResourceUtils.DEFAULT_ICON.getAbsolutePath()));
                //try the default icon because the user icon failed
            }
        }

        if (useDefault)                 {
            try {
                Resource_win.updateIcon(outputLocation, CompilerResourceUtils.DEFAULT_ICON.getAbsolutePath() );
            }
            catch (Exception e) {
                status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.embed.installer.icon" ), CompilerResourceUtils.DEFAULT_ICON.getAbsolutePath() ) );
                status.printErrorLine(e.getLocalizedMessage());
                //allows icon embedding to fail
            }
        }

        // 6) Embed agent
        if (installAgent != null) {
            try {
                // Try to create non-conflicting temp directory
                Path p = Files.createTempDirectory("testTemp");
                p.toFile().deleteOnExit();
                // 2147483648L is 2^31 bytes. A result of zero selects embedding the whole agent as
                // one resource; any other value is passed as the chunk count to the batch update.
                int num = FileUtils.split(installAgent, 2147483648L, "chunk", p); // Create chunks of 2 Gig
                if (num == 0)
                {
                    Resource_win.updateResource(outputLocation, INSTALL_AGENT_RESOURCE_NAME, installAgent.getAbsolutePath());
                }
                else
                {
                    Resource_win.updateResourceBatch(outputLocation, INSTALL_AGENT_RESOURCE_NAME, (new File(p.toString(),"chunk")).getAbsolutePath(), num); // Chunk files will starts with this name 
                }
            }
            catch (Exception e) {
                // Covers failures while creating the temporary directory, splitting or embedding.
                // Any of them stops the build with false.
                status.printErrorLine(MessageFormat.format(CompilerResourceUtils.getString("failed.to.embed.install.agent" ), installAgent.getAbsolutePath()));
                status.printErrorLine(e.getLocalizedMessage());                
                return false;
            }
        }

        // Reached when setup, the payload and the splash are embedded, and the agent too when one
        // was given.
        return true;
    }

}
