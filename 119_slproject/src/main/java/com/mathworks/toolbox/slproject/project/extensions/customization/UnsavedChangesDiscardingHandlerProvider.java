/*
 * Supplies a collection of UnsavedChangesDiscardingHandler objects through an argument-free
 * provide method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.filemanagement.handlers.UnsavedChangesDiscardingHandler;

import java.util.Collection;

public interface UnsavedChangesDiscardingHandlerProvider {

    public Collection<UnsavedChangesDiscardingHandler>provide();
}
