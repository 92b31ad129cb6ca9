/*
 * Supplies a collection of FileDisplayingHandler objects through an argument-free provide method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileDisplayingHandler;

import java.util.Collection;

public interface FileDisplayingHandlerProvider {

    public Collection<FileDisplayingHandler> provide();
}
