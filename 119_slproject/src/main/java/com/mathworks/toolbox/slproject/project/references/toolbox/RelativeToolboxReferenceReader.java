/*
 * Turns stored reference entries of the "Relative" type into RelativeToolboxReference objects,
 * resolved against the project root given at construction. read does not check the type itself.
 */
package com.mathworks.toolbox.slproject.project.references.toolbox;

import com.mathworks.toolbox.slproject.project.references.ReferenceReader;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReference;

import java.io.File;

public class RelativeToolboxReferenceReader implements ReferenceReader<ToolboxReference>
{
    /**
     * The root that every relative path read here is resolved against.
     */
    final File fProjectRoot;

    public RelativeToolboxReferenceReader(final File fProjectRoot)
    {
        this.fProjectRoot = fProjectRoot;
    }

    @Override
    public boolean isTypeSupported(String type)
    {
        return RelativeFolderReference.TYPE.equals(type);
    }

    @Override
    public ToolboxReference read(String path, String id)
    {
        return new RelativeToolboxReference(path, fProjectRoot, id);
    }
}
