/*
 * A list view for the path entries whose user actions are forwarded to the PathModel it was built
 * with. Selections are first turned into directory strings (prepend and append) or row indices
 * (promote and demote).
 */
package com.mathworks.pathtool;

import com.mathworks.widgets.recordlist.RecordlistList;

import java.util.List;

import javax.swing.event.ChangeListener;

class PathList extends RecordlistList
{
    private final PathModel pathModel;

    PathList(PathModel model)
    {
        super(model);
        pathModel = model;
    }

    public void selectAll()
    {
        //  selectAll does nothing for this list
    }

    void prependSelection()
    {
        // Re-adds the selected entries to the front, using their displayed text as the directory
        // strings.
        pathModel.prepend(getSelectedDirs());
    }

    void prepend(String[] paths)
    {
        prepSelectionTrackerForCreate();
        pathModel.prepend(paths);
    }
    
    void prependRecursively(String[] paths)
    {
        prepSelectionTrackerForCreate();
        pathModel.prependRecursively(paths);
    }

    void appendSelection()
    {
        pathModel.append(getSelectedDirs());
    }

    void promoteSelection()
    {
        pathModel.promote(getSelectedIndices());
    }

    void demoteSelection()
    {
        pathModel.demote(getSelectedIndices());
    }

    void revertAllChanges()
    {
        pathModel.revertAllChanges();
    }

    void save()
    {
        // A null file makes saveAs call savepath with no arguments.
        pathModel.saveAs(null);
    }

    void save(ChangeListener changeListener)
    {
        pathModel.saveAs(null, changeListener);
    }

    void restoreDefault()
    {
        pathModel.restoreDefaultPath();
    }

    private String[] getSelectedDirs()
    {
        // Each selected value is cast to String, which matches the model's single String field.
        List selected = getSelectedValuesList();
        String[] selectedDirs = new String[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            selectedDirs[i] = (String)selected.get(i);
        }
        return selectedDirs;
    }
}
