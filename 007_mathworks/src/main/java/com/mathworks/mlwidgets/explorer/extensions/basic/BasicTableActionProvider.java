package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationHistory;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;

/**
 * The actions of a file table: open a folder (it becomes the shown one), rename in place, delete,
 * new folder, refresh and collapse all (the tree's expanded folders); back, forward (along the view's history) and up one level; Find Files.
 * They run only on the input of a table.
 */
public class BasicTableActionProvider extends CoreActionProvider {

    @Override
    public void configureActions(ActionRegistry registry) {
        registry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_SINGLE_FOLDER_SELECTION, input -> {
            FileTable table = table(input);
            if (table != null) {
                try {
                    table.getContext().setLocation(input.getSelection().get(0).getLocation());
                } catch (InvalidLocationException x) {
                    table.getGroupingModel().refreshAllExpansionContexts();
                }
            }
            return Status.COMPLETED;
        });
        registry.getAction(CoreActionID.RENAME).setCode(SelectionMode.EXPLICIT_SINGLE_SELECTION, input -> {
            FileTable table = table(input);
            if (table != null) {
                table.startRenameMode(input.getSelection().get(0));
            }
            return Status.COMPLETED;
        });
        registry.getAction(CoreActionID.DELETE).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, input -> {
            Status status = CoreWriteActionProvider.delete(input);
            FileTable table = table(input);
            if (table != null) {
                table.getGroupingModel().refreshAllExpansionContexts();
            }
            return status;
        });
        registry.getAction(CoreActionID.NEW_FOLDER).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, input -> {
            FileTable table = table(input);
            if (table != null) {
                table.createNewFolder();
            }
            return Status.COMPLETED;
        });
        registry.getAction(CoreActionID.FIND_FILES).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, input -> {
            FileTable table = table(input);
            if (table != null && table.getFindInvoker() != null) {
                table.getFindInvoker().run();
            }
            return Status.COMPLETED;
        });
        registry.getAction(CoreActionID.UP_ONE_LEVEL_NO_TEXT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, input -> {
            FileTable table = table(input);
            if (table != null && table.getContext().getLocation().getParent() != null) {
                try {
                    table.getContext().setLocation(table.getContext().getLocation().getParent());
                } catch (InvalidLocationException x) {
                    // the parent is no folder to show: the view stays
                }
            }
            return Status.COMPLETED;
        });
        registry.getAction(CoreActionID.BACK_NO_TEXT).setEnabled(input -> {
            NavigationHistory history = history(input);
            return history != null && history.canGoBack();
        });
        registry.getAction(CoreActionID.BACK_NO_TEXT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, input -> {
            try {
                history(input).goBack();
            } catch (InvalidLocationException x) {
                // the folder is gone: the view stays
            }
            return Status.COMPLETED;
        });
        registry.getAction(CoreActionID.FORWARD_NO_TEXT).setEnabled(input -> {
            NavigationHistory history = history(input);
            return history != null && history.canGoForward();
        });
        registry.getAction(CoreActionID.FORWARD_NO_TEXT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, input -> {
            try {
                history(input).goForward();
            } catch (InvalidLocationException x) {
                // the folder is gone: the view stays
            }
            return Status.COMPLETED;
        });
        registry.getAction(CoreActionID.REFRESH).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, input -> {
            FileTable table = table(input);
            if (table != null) {
                table.getGroupingModel().refreshAllExpansionContexts();
            }
            return Status.COMPLETED;
        });
        registry.defineAction(new ActionDefinition("collapseAll", registry.getMenuSection(CoreMenuSectionID.REFRESH),
                ExplorerResources.getString("action.collapseAll"))).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, input -> {
            FileTable table = table(input);
            for (int row = table == null ? -1 : table.getRowCount() - 1; row >= 0; row--) {
                if (table.getRowAt(row) != null && table.getRowAt(row).isExpanded()) {
                    table.getRowAt(row).setExpanded(false);
                }
            }
            return Status.COMPLETED;
        });
    }

    private static NavigationHistory history(ActionInput input) {
        FileTable table = table(input);
        return table == null ? null : NavigationHistory.forContext(table.getContext());
    }

    private static FileTable table(ActionInput input) {
        return input instanceof TableActionInput ? ((TableActionInput) input).getTable() : null;
    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        return true;
    }
}
