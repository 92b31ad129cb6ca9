package com.mathworks.toolbox.coder.wfa.files;

import java.awt.Component;
import java.io.File;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides UI views that can be overridden by other applications.
 */
public interface FileSetViewCustomizer {

    /**
     * This is an extra sidebar panel from a customizer; its key, label and component must never be
     * null.
     */
    interface SidebarView {

        @NotNull
        String getKey();

        @NotNull
        String getLabel();

        @NotNull
        Component getComponent();

        boolean isCollapsible();

        int getViewPosition();
    }

    /**
     * Provide the mfile icon for the file list.
     */
    @NotNull
    public Icon getFileListMFileIcon();

    /**
     * Provide the title key for the input source view.
     */
    @NotNull
    public String getInputSourceTitleKey();

    /**
     * Provide the title key for the output source view.
     */
    @NotNull
    public String getOutputSourceTitleKey();

    /**
     * Provide customized text for a file in the file browser.
     */
    @NotNull
    public String getCustomFileDisplay(@NotNull File file);

    /**
     * Provide a custom view for the list of input files.
     */
    @Nullable
    public FileSetView getCustomInputListView(@NotNull FileSetIntegrationContext context);

    /**
     * Provide a custom view for the tree of input functions.
     */
    @Nullable
    public FunctionTreeView getCustomInputTreeView(@NotNull FileSetIntegrationContext context);

    /**
     * Provide a custom view for the list of output files.
     */
    @Nullable
    public FileSetView getCustomOutputListView(@NotNull FileSetIntegrationContext context);

    /**
     * Returns null when the customizer adds no extra sidebar view. When a customizer is present,
     * FileSetPanel uses its display text and icon for every file.
     */
    @Nullable
    public SidebarView getAuxiliarySidebarView();
}
