/*
 * Supplies a collection of FileNameSearcherHandler objects through an argument-free provide
 * method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.FileNameSearcherHandler;

import java.util.Collection;

public interface FileNameSearcherHandlerProvider {
    public Collection<FileNameSearcherHandler> provide();
}
