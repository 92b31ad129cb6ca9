/*
 * A close veto that never objects: canClose always returns true.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

public class AlwaysClosable implements Vetoable {
    
    public AlwaysClosable() {
        /* Do nothing */
    }
    
    public boolean canClose() {
        return true;
    }
}
