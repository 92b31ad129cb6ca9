/*
 * Supplies a collection of FileSavingHandler objects through an argument-free provide method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileSavingHandler;

import java.util.Collection;

public interface FileSavingHandlerProvider {

    public Collection<FileSavingHandler> provide();
}
