package com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.trees.listeners.AbstractNodeSelectionListener.NodePicker;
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
    private final Collection<File> fStartFiles;

    public SelectedFilesNodePickerFactory( final SelectionModel<File> sourceFileSelectionModel,
                                           final ExceptionHandler exceptionHandler )
    {
        fFileSelectionModel = sourceFileSelectionModel;
        fExceptionHandler = exceptionHandler;
        fStartFiles = new ArrayList<File>( sourceFileSelectionModel.getSelectedEntities() );
    }

    /**
     * Each call builds a new picker seeded from the model's selection as this factory found it, so
     * separate picking sessions never share state.
     */
    @Override public NodePicker<File> create()
    {
        return new FilePicker();
    }

    private class FilePicker implements NodePicker<File>
    {
        /**
         * A copy of the files the screen started with: picks stay local until finished() writes
         * them back. The listener hands each picker the boxes ticked by a click, so a box ticked
         * and cleared again leaves the selection, while the files the screen started with stay.
         */
        private final Collection<File> iFiles =
            new ArrayList<File>( fStartFiles );

        @Override public void examine( final Unique thing )
        {
            // The cast throws ClassCastException for anything that is not a File. Duplicates are
            // kept.
            iFiles.add( (File)thing );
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
