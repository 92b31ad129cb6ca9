/*
 * Wraps another new-file template and forwards its name, its default file name and both
 * content-writing calls to it, so a subclass can override one step and keep the rest. The icon
 * comes from the wrapped template when that template carries one, and otherwise from this class's
 * own base implementation.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.templates;

import com.mathworks.matlab.api.explorer.AbstractNewFileTemplateWithIcon;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;

import java.io.IOException;
import java.io.Writer;

import javax.swing.Icon;

public class NewFileTemplateDecorator extends AbstractNewFileTemplateWithIcon
{
    /**
     * The wrapped template that receives every forwarded call. It is set once in the constructor
     * and never replaced.
     */
    private final NewFileTemplate fNewFileTemplate;

    /**
     * Protected, so instances come from subclasses or from code in this package.
     */
    protected NewFileTemplateDecorator(final NewFileTemplate newFileTemplate)
    {
        fNewFileTemplate = newFileTemplate;
    }

    @Override
    public String getName()
    {
        return fNewFileTemplate.getName();
    }

    @Override
    public String getDefaultFileName(final FileSystem targetFileSystem, final FileLocation targetLocation)
    {
        return fNewFileTemplate.getDefaultFileName(targetFileSystem, targetLocation);
    }

    @Override
    public void writeDefaultContent(final FileSystemTransaction transaction, final FileLocation location) throws IOException
    {
        fNewFileTemplate.writeDefaultContent(transaction, location);
    }

    @Override
    public void writeDefaultContent(final Writer writer, final FileLocation location) throws IOException
    {
        fNewFileTemplate.writeDefaultContent(writer, location);
    }

    @Override
    public Icon getIcon()
    {
        NewFileTemplate newFileTemplate = fNewFileTemplate;
        // Only templates built on the icon-bearing base class expose getIcon, so any other
        // template falls back to the superclass default icon.
        if(fNewFileTemplate instanceof AbstractNewFileTemplateWithIcon)
        {
            final Icon newFileIcon = ((AbstractNewFileTemplateWithIcon) newFileTemplate).getIcon();
            return newFileIcon;
        }

        return super.getIcon();
    }
}
