/*
 * Contributes three context-menu actions to a file explorer table, grouped in one menu section:
 * select every row, and mark or unmark the chosen files in a shared FileSelectionModel.
 * configureActions registers each definition with the registry and binds it to a runnable that
 * reports completion. The include and exclude runnables both go through setFileSelection, which
 * writes one state per selected entry into the model given to the constructor. The actions are
 * offered only outside MATLAB Online.
 */
package com.mathworks.toolbox.slproject.project.extensions.util.fileselection;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

public class FileSelectionActionProvider implements ActionProvider
{
    /**
     * All three actions share this section so they are listed together in the menu.
     */
    private static final MenuSection SELECTION_SECTION = new MenuSection("SELECTION");
    private static final ActionDefinition SELECT_ALL = new ActionDefinition("select-all", true, SELECTION_SECTION, SlProjectResources.getString("explorer.menu.selectAll"), false);
    private static final ActionDefinition INCLUDE = new ActionDefinition("include-id", false, SELECTION_SECTION, SlProjectResources.getString("explorer.menu.include"), false);
    private static final ActionDefinition EXCLUDE = new ActionDefinition("exclude-id", false, SELECTION_SECTION, SlProjectResources.getString("explorer.menu.exclude"), false);

    private final FileSelectionModel fSelectionModel;

    public FileSelectionActionProvider(FileSelectionModel selectionModel)
    {
        fSelectionModel = selectionModel;
    }

    @Override
    public void configureActions(ActionRegistry registry)
    {
        // Select-all runs for a multiple selection or the current location; the cast requires the
        // input to be a TableActionInput, because the work is done by selecting every row of that
        // input's table.
        registry.defineAction(SELECT_ALL).setCode(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                ((TableActionInput) input).getTable().selectAll();
                return Status.COMPLETED;
            }
        });

        // Include and exclude run only on an explicit multi-file selection and differ only in the
        // flag they pass to setFileSelection.
        registry.defineAction(INCLUDE).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                setFileSelection(input.getSelection(), true);
                return Status.COMPLETED;
            }
        });

        registry.defineAction(EXCLUDE).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                setFileSelection(input.getSelection(), false);
                return Status.COMPLETED;
            }
        });
    }

    /**
     * Converts each explorer entry to a java.io.File and sets its state in the model; for example,
     * excluding two selected entries calls setFileState(file, false) twice. An empty selection
     * leaves the model untouched.
     */
    private void setFileSelection(Collection<FileSystemEntry> selection, boolean include)
    {
        for (FileSystemEntry entry : selection) {
            File file = entry.getLocation().toFile();
            fSelectionModel.setFileState(file, include);
        }
    }

    @Override
    public boolean isApplicable(FileSystemEntry activeEntry)
    {
        // Decides by platform alone: the active entry is ignored, so the actions are hidden in
        // MATLAB Online for every entry.
        return !(MatlabPlatformUtil.isMatlabOnline());
    }
}
