package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.toolbox.coder.app.ide.LegacyEditorFacade;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Interface defining the points of integration for a {@link FileSetView} or derivative.
 */
public interface FileSetIntegrationContext {

    /**
     * @return a {@code UnifiedModel} representing the contents of the integrated searchable file scope.
     */
    UnifiedModel getSourceModel();

    /**
     * @return a wrapper for the legacy application-scoped {@code Editor}
     */
    LegacyEditorFacade getEditorFacade();

    /**
     * @return an object facade for the application which owns the integrated sidebar.
     */
    NideAppModel getSidebarAppModel();

    /**
     * @return the complete collection of FILES within the requested scope
     */
    Set<File> getFiles();

    /**
     * @return the sidebar decoration context
     */
    SidebarDecorationContext getSidebarIntegrationContext();

    /**
     * @return an instance of {@code FileSetViewCustomizer} to be invoked for all views whose
     * root context is {@code this}, or null if customization is not supported
     */
    @Nullable FileSetViewCustomizer getFileSetViewCustomizer();

}
