/*
 * Exports the Coder project configuration as a MATLAB script. Clicking the action opens a Coder
 * file chooser in save mode. The chosen file goes to doConvertToScript, which calls
 * CodeGenerationUtils.projectToScript with the context's configuration and objective, and the
 * resulting message is passed to handleToScriptResult. All project state comes through an
 * ActionContext, so the action can be bound to a CoderApp or to any other supplier of that
 * context.
 */
package com.mathworks.toolbox.coder.wfa.summary;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.project.impl.desktop.ProjectAction;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;
import com.mathworks.util.ParameterRunnable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A custom version of the Project To Script action: Instead of popping
 * up the save dialog that is associated with the standard action, we
 * use a Coder-specific file chooser dialog.
 */
public class ProjectToScriptAction extends ProjectAction {
    /**
     * Source of the window, configuration, key and objective; the action queries it each time it
     * runs instead of caching the values.
     */
    private final ActionContext fActCtx;

    /**
     * Coder analog to Project's Save As Script, bound to the given app.
     */
    public ProjectToScriptAction(final CoderApp app) {
        // Each method reads the app when it is called, so a later change of the selected view or
        // the model shows up without rebuilding the action.
        this(new ActionContext() {
            @Override
            @Nullable
            public Window getWindow() {
                // Parents the dialog to the active window of the selected step view when that view
                // is an AbstractCoderStepView; any other view falls back to the app's main window.
                return (app.getAdvisor().getSelectedView() instanceof AbstractCoderStepView) ? 
                        ((AbstractCoderStepView)app.getAdvisor().getSelectedView()).getActiveWindow() :
                        app.getWindow();
            }

            @NotNull
            @Override
            public Configuration getConfiguration() {
                return app.getModel().getConfiguration();
            }

            @NotNull
            @Override
            public String getKey() {
                return "";
            }

            @NotNull
            @Override
            public GenericArtifact getObjective() {
                return app.getModel().getGenericArtifact();
            }
        });
    }
    
    /**
     * The context's key is read once here and passed to ProjectAction together with the localized
     * label and no icon.
     */
    public ProjectToScriptAction(ActionContext actCtx) {
        super(actCtx.getKey(),
                CoderResources.getString("app.action.tocode"),
                null);
        fActCtx = actCtx;
        setComponentName("wfa.button.toscript");
        setTip(CoderResources.getString("wfa.tocode.tooltip"));
    }

    /**
     * Declared final, so subclasses can change only what happens after the conversion, through
     * handleToScriptResult.
     */
    public final void actionPerformed(ActionEvent e) {
        CoderFileChooser.selectSingleFile(Utilities.getCurrentDirectory(),
                                          new CoderFileChooser.FileChooserClient() {
                                              @Override
                                              protected void runWithFileChooser(MJFileChooserPerPlatform fileChooser) {
                                                  fileChooser.setDialogTitle(CoderResources.getString("wfa.tocode.filechooser.title"));
                                                  fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                                                  fileChooser.setMultiSelectionEnabled(false);
                                                  fileChooser.addChoosableFileFilter(MatlabProductFileExtensionFilter.getMFileFilter());
                                                  // Suggests the configuration file's name before the
                                                  // dot plus "_script.m"; for a configuration file
                                                  // myproj.prj the suggestion is myproj_script.m.
                                                  fileChooser.setSelectedFile(new File(new FileLocation(fActCtx.getConfiguration().getFile()).getNameBeforeDot() + "_script.m"));
                                                  fileChooser.setIncludeFilterExtension(true);
                                                  // The context window may be null here.
                                                  fileChooser.showSaveDialog(fActCtx.getWindow());
                                              }

                                              @Override
                                              protected void fileSelected(@NotNull File file) {
                                                  // Receives the file the user chose and starts the
                                                  // conversion.
                                                  doConvertToScript(file);
                                              }
                                          });
    }

    private void doConvertToScript(File file) {
        // Fetches the configuration and objective from the context at call time; the callback
        // forwards whatever message projectToScript reports, which may be null.
        CodeGenerationUtils.projectToScript(fActCtx.getConfiguration(),
                                            fActCtx.getObjective(),
                                            file,
                                            new ParameterRunnable<String>() {
                                                @Override
                                                public void run(String message) {
                                                    handleToScriptResult(message);
                                                }
                                            });
    }

    /**
     * Handle what happens after the Project To Script operation completes.
     */
    protected void handleToScriptResult(@Nullable String message) {
    }

    /**
     * Supplies everything the action needs without tying it to a CoderApp; the app-bound
     * constructor provides one implementation.
     */
    public interface ActionContext {
        /**
         * Return the window from which action was launched.  May be null
         * if this happens to be called at a time when no window is available.
         */
        @Nullable
        public Window getWindow();

        @NotNull
        public Configuration getConfiguration();

        /**
         * Used once, as the key argument to the ProjectAction constructor.
         */
        @NotNull
        public String getKey();

        /**
         * The artifact passed to projectToScript together with the configuration.
         */
        @NotNull
        public GenericArtifact getObjective();
    }
}
