package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;

import javax.swing.JComponent;

/**
 * A view of a related set of files, units, functions, etc. used in integrating
 * with various workflows.
 */
public interface FileSetView extends ComponentBuilder, Selector {
    public void update();
    public boolean select(File file);
    public boolean select(Function function);
    public JComponent getComponent();
    /**
     * FileSetViewGroup treats a non-null result here as a selection and clears all other views.
     */
    public File getSelectedFile();
    public Function getSelectedFunction();
    public void clearSelection();
    public String getViewName();
    public boolean isEnabled();
    public void setEnabled(boolean enabled);

}
