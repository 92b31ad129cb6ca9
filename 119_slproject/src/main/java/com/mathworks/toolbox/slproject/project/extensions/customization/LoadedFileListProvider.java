/*
 * Supplies a collection of LoadedFileList objects through an argument-free provide method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.LoadedFileList;

import java.util.Collection;

public interface LoadedFileListProvider {
    Collection<LoadedFileList> provide();
}
