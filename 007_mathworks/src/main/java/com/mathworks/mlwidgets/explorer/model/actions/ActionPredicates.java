package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.List;

/** Conditions on an action's input (the selection, the folder shown) that enable or show actions. */
public final class ActionPredicates {

    private ActionPredicates() {
    }

    /** Every selected entry, and the folder shown, are on the real file system. */
    public static final Predicate<ActionInput> ALL_REAL_FILE_SYSTEM_LOCATIONS = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            if (input.getLocation() != null && !input.getLocation().isReal()) {
                return false;
            }
            for (FileSystemEntry entry : input.getSelection()) {
                if (!entry.isReal()) {
                    return false;
                }
            }
            return true;
        }
    };

    public static final Predicate<ActionInput> SINGLE_SELECTION = input -> input.getSelection().size() == 1;

    public static final Predicate<ActionInput> ALL_DIRECTORIES_SELECTED = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            List<FileSystemEntry> selection = input.getSelection();
            for (FileSystemEntry entry : selection) {
                if (!entry.isFolder()) {
                    return false;
                }
            }
            return !selection.isEmpty();
        }
    };

    /** A selected folder that may go on the path: not a package, class or private folder. */
    public static final Predicate<ActionInput> ANY_PATH_ADDABLE_DIRECTORIES_SELECTED = anySelected(new Predicate<FileSystemEntry>() {
        public boolean accept(FileSystemEntry entry) {
            return entry.isFolder() && isAddable(entry);
        }
    });

    public static final Predicate<ActionInput> ANY_NON_PACKAGEORCLASSORPRIVATE_DIRECTORIES_SELECTED = ANY_PATH_ADDABLE_DIRECTORIES_SELECTED;

    public static final Predicate<ActionInput> ANY_FOLDER_PATH_ITEMS_SELECTED = anySelected(new Predicate<FileSystemEntry>() {
        public boolean accept(FileSystemEntry entry) {
            return entry.isFolder() && onPath(entry);
        }
    });

    /** A selected file whose folder is on the path. */
    public static final Predicate<ActionInput> ANY_PATH_ITEMS_SELECTED = anySelected(new Predicate<FileSystemEntry>() {
        public boolean accept(FileSystemEntry entry) {
            return !entry.isFolder() && MatlabPathModel.getInstance().getPath().contains(entry.getLocation().getParent());
        }
    });

    /** A selected file whose folder is not on the path. */
    public static final Predicate<ActionInput> ANY_NON_PATH_ITEMS_SELECTED = anySelected(new Predicate<FileSystemEntry>() {
        public boolean accept(FileSystemEntry entry) {
            return !entry.isFolder() && !MatlabPathModel.getInstance().getPath().contains(entry.getLocation().getParent());
        }
    });

    public static final Predicate<ActionInput> ANY_NON_PRIVATE_FILES_SELECTED = anySelected(new Predicate<FileSystemEntry>() {
        public boolean accept(FileSystemEntry entry) {
            return !entry.isFolder() && !MatlabPath.isPrivate(entry.getLocation().getParent().toFile());
        }
    });

    public static final Predicate<ActionInput> IN_PATH_ADDABLE_DIRECTORY = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            FileSystemEntry location = input.getLocation();
            return location != null && location.isReal() && isAddable(location) && !onPath(location);
        }
    };

    public static final Predicate<ActionInput> IN_PATH_DIRECTORY = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            return input.getLocation() != null && onPath(input.getLocation());
        }
    };

    public static final Predicate<ActionInput> NOT_IN_PRIVATE_DIRECTORY = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            return input.getLocation() == null || !MatlabPath.isPrivate(input.getLocation().getLocation().toFile());
        }
    };

    public static final Predicate<ActionInput> IN_SEARCH_MODE = new Predicate<ActionInput>() {
        public boolean accept(ActionInput input) {
            return input.isSearching();
        }
    };

    /** All of the conditions hold. */
    @SafeVarargs
    public static Predicate<ActionInput> and(final Predicate<ActionInput>... predicates) {
        return new Predicate<ActionInput>() {
            public boolean accept(ActionInput input) {
                for (Predicate<ActionInput> predicate : predicates) {
                    if (!predicate.accept(input)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    private static Predicate<ActionInput> anySelected(final Predicate<FileSystemEntry> condition) {
        return new Predicate<ActionInput>() {
            public boolean accept(ActionInput input) {
                for (FileSystemEntry entry : input.getSelection()) {
                    if (condition.accept(entry)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private static boolean isAddable(FileSystemEntry folder) {
        File file = folder.getLocation().toFile();
        return !MatlabPath.isPrivate(file) && !MatlabPath.isObject(file) && !file.getName().startsWith("+");
    }

    private static boolean onPath(FileSystemEntry folder) {
        return MatlabPathModel.getInstance().getPath().contains(folder.getLocation());
    }
}
