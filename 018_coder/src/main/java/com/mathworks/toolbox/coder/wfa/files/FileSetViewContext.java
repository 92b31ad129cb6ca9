/*
 * Single callback asking the owner to refresh its file set view.
 */
package com.mathworks.toolbox.coder.wfa.files;

public interface FileSetViewContext {

    public void updateFileSetView();

}
