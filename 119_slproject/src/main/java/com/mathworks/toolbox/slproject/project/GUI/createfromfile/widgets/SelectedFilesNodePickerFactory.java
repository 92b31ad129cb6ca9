package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.cmlinkutils.trees.listeners.NodePicker;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections15.Factory;

public class SelectedFilesNodePickerFactory implements Factory<NodePicker<File>>
{
    private final SelectionModel<File> fFileSelectionModel;
    private final ExceptionHandler fExceptionHandler;

    public SelectedFilesNodePickerFactory( final SelectionModel<File> sourceFileSelectionModel,
                                           final ExceptionHandler exceptionHandler )
    {
        fFileSelectionModel = sourceFileSelectionModel;
        fExceptionHandler = exceptionHandler;
    }

    /**
     * Each call builds a new picker seeded from the model's selection at that moment, so separate
     * picking sessions never share state.
     */
    @Override public NodePicker<File> create()
    {
        return new FilePicker();
    }

    private class FilePicker implements NodePicker<File>
    {
        /**
         * This is a copy: picks stay local until finished() writes them back, and later changes to
         * the model are not seen by this picker.
         */
        private final Collection<File> iFiles =
            new ArrayList<File>( fFileSelectionModel.getSelectedEntities() );

        @Override public void select( final Unique thing )
        {
            // The cast throws ClassCastException for anything that is not a File. Duplicates are
            // kept.
            iFiles.add( (File)thing );
        }

        @Override public void unselect( final Unique thing )
        {
            // Removes one occurrence only, so a file selected twice stays selected after one
            // unselect.
            iFiles.remove( thing );
        }

        @Override public Class<File> getSupportedType()
        {
            return File.class;
        }

        @Override public void finished()
        {
            try {
                fFileSelectionModel.setSelectedEntities( iFiles );
            }
            catch ( final ProjectException e ) {
                fExceptionHandler.handle( e );
            }
        }
    }
}
