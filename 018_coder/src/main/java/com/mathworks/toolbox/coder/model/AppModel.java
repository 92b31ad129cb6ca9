package com.mathworks.toolbox.coder.model;

import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link AppModel} captures the state of the main Coder App window.
 *
 */
public interface AppModel {
    /**
     * @return the app's entry point file set
     */
    @NotNull
    public FileSetInstance getEntryPointFileSet();

    /**
     * Gets the set of all app entry point files
     */
    @NotNull
    public Set<File> getEntryPointFiles();

    /**
     * @return the inference model, or <tt>null</tt>
     */
    @Nullable
    public InferenceModel getInferenceModel();

    /**
     * @return model for the software readiness screener.
     */
    @NotNull
    public ProjectScreenerModel getScreenerModel();

    /**
     * @return the main app title
     */
    @NotNull
    String getAppTitle();

    /**
     * @return the set of input files that are currently active
     */
    @NotNull
    public Set<File> getActiveInputFiles();

    /**
     * @return message bus used for asynchronous notification from the building process, or
     *         <tt>null</tt>
     */
    @Nullable
    public MessageBus getMessageBus();

}
