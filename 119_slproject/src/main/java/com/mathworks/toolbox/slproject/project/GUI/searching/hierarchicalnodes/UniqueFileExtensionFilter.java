/*
 * Wraps a FileExtensionFilter and gives it a string identity taken from its description, with a
 * null filter standing for the "type is" root.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 * This class wraps the {@link FileExtensionFilter} to make the instances unique for the tree.
 */
public class UniqueFileExtensionFilter implements Unique
{
    private final FileExtensionFilter fFileExtension;

    public UniqueFileExtensionFilter( final FileExtensionFilter fileExtension )
    {
        fFileExtension = fileExtension;
    }

    public FileExtensionFilter getFileExtensionFilter()
    {
        return fFileExtension;
    }

    @Override
    public String getUUID()
    {
        // A null filter is what the root's getContents passes, so its identity is the root's
        // label.
        if ( fFileExtension == null )
        {
            return SlProjectResources.getFilterString( "gui.typeIs" );
        }
        else
        {
            final String description = fFileExtension.getDescription();
            if ( description.contains( "(" ) )
            {
                // Cuts at the first '(' and keeps any trailing space, so "Text files (*.txt)"
                // becomes "Text files ".
                return description.substring( 0, description.indexOf( '(' ) );
            }
            return description;
        }
    }
}
