/*
 * An artifact that wraps a Function: its file and name come from the function, and it is compared
 * by Function's own ordering. Every instance shows the same icon, loaded once for the class.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.io.File;

import javax.swing.Icon;

public class FunctionArtifact extends AbstractArtifact<Function> {

    private final Function fFunction;

    private static final Icon FUNCTION_ICON = CoderResources.getIcon("fx_icon_grey.png");

    public FunctionArtifact(Function function) {
        fFunction = function;
    }

    public File getFile() {
        return fFunction.getFile();
    }

    public Function getData() {
        return fFunction;
    }

    public String getName() {
        return fFunction.toString();
    }

    public Icon loadIcon() {
        return FUNCTION_ICON;
    }

}
