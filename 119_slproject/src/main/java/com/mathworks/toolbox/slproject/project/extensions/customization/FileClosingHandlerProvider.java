/*
 * Supplies a collection of FileClosingHandler objects through an argument-free provide method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileClosingHandler;

import java.util.Collection;

public interface FileClosingHandlerProvider {

    public Collection<FileClosingHandler>provide();
}
