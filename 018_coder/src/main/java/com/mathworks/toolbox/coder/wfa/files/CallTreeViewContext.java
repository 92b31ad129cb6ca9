/*
 * Refreshes the file set view by calling update on the call tree view it was created with.
 */
package com.mathworks.toolbox.coder.wfa.files;

public class CallTreeViewContext implements FileSetViewContext {
    
    private final CallTreeFileSetView fCallTreeView;
    
    CallTreeViewContext(CallTreeFileSetView fileSet) {
        fCallTreeView = fileSet;
    }
    
    @Override
    public void updateFileSetView() {
        fCallTreeView.update();
    }
}
