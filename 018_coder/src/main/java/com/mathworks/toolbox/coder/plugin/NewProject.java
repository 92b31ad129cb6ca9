/*
 * Creates and opens a MATLAB Coder project, with overloads that fill in defaults and end in the
 * four-argument invoke. That method allows MATLAB thread use. It hands off to the unified C app
 * when that is enabled, and returns quietly when the coder target is not licensed. Otherwise it
 * creates the project on the MATLAB thread, passing a callback that turns off Embedded Coder
 * features when embedded is false.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Profile;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Function to create a new project based on the MATLAB Coder target.
 */
public final class NewProject {

    private NewProject() { }

    /** Creates a new project with default embedded Coder settings.
     * @param projectFileName full path to the project file.
     */
    public static void invoke(@NotNull final String projectFileName) throws Exception {
        // Defaults to embedded true, so Embedded Coder features stay on.
        invoke(projectFileName, true);
    }

    /**
     * Creates a new project.
     * @param projectFileName full path to the project file.
     * @param embedded boolean value indicating whether to default to Embedded Coder
     * features.
     */
    public static void invoke(@NotNull final String projectFileName,
                              final boolean embedded) throws Exception {
        // The cast picks the GenericArtifact overload over the String one, which a bare null would
        // make ambiguous; no default artifact is set.
        invoke(projectFileName, (GenericArtifact)null, embedded);
    }

    public static void invoke(@NotNull final String projectFileName,
                              @Nullable final String defaultArtifactName,
                              final boolean embedded) throws Exception {
        // A null or empty name means no artifact; otherwise the name is upper-cased with Locale.US
        // and passed to valueOf, so "mex" maps to MEX, and a name with no matching constant throws
        // IllegalArgumentException.
        invoke(projectFileName,
               defaultArtifactName != null && !defaultArtifactName.isEmpty() ? GenericArtifact.valueOf(defaultArtifactName.toUpperCase(Locale.US)) : null,
               embedded);
    }

    /**
     * The only path that does the work; the other overloads funnel here.
     */
    public static void invoke(@NotNull final String projectFileName,
                              @Nullable final GenericArtifact defaultArtifact,
                              final boolean embedded) throws Exception {

        PluginManager.allowMatlabThreadUse();

        // Execute unified UI code if enabled.
        if (CoderApp.isUsingUnifiedUIForC()) {
            // The unified app gets the artifact and embedded choice directly, and the legacy path
            // below is skipped.
            CoderApp.createSpecifiedProject(new File(projectFileName), defaultArtifact, embedded);
            return;
        }

        final Target target = PluginManager.getLicensedTarget("target.matlab.coder");
        if (target == null) {
            return;
        }

        // Runs on the MATLAB thread with an empty event-thread step, so callers get no notice of
        // completion or failure.
        new MatlabWorker<Object>() {
            @Override public Object runOnMatlabThread() throws Exception {

                // Turn off Embedded Coder features unless requested.
                final ParameterRunnable<Project> config = new ParameterRunnable<Project>() {
                    public void run(Project project) {
                        if (!embedded) {
                            final Configuration configuration = project.getConfiguration();
                            final Target target = configuration.getTarget();
                            // The setting is cleared both on the configuration and in the C
                            // profile's stored values; the profile step is skipped when the target
                            // has no profile.c.
                            configuration.setParamAsBoolean("param.UseECoderFeatures", false);
                            final Profile profile = target.getProfile("profile.c");
                            final Param param = target.getParam("param.UseECoderFeatures");
                            if (profile != null) {
                                configuration.getProfileManager().setProfileValue(profile, param, false);
                            }
                        }
                    } };

                // Create the project.
                ProjectGUI.getInstance().createAndOpen(new File(projectFileName), target, config);
                return null;
            }
            @Override public void runOnAWTEventDispatchThread(Object result) { }
        }.start();
    }
}
