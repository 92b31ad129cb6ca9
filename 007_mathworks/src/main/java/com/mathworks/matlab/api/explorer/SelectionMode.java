package com.mathworks.matlab.api.explorer;

import com.mathworks.util.ExtendedIterable;

/**
 * This enum specifies whether the action is sensitive to which files and
 * folders are selected when either invoked from a context menu or from the
 * tool bar.  Clients specify this behavior in the FileSelectionSensitivityType
 * method of the ActionMetaData annotation used on ActionCommands.
 * 
 */

public enum SelectionMode {

    /**
     * This specifies that the action when invoked by the user is not sensitive to which
     * files and/or folders are selected.
     */
    NOT_SELECTION_SENSITIVE {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            // Invocation is always allowed. Only visibility on the context menu depends on the
            // selection.
            return true;
        }

        // This is the only constant that overrides allowOnContextMenu. All the others show exactly
        // when they can be invoked.
        @Override
        public boolean allowOnContextMenu(ExtendedIterable<FileSystemEntry> input) {
            // Shown on the context menu only when nothing is selected
            return input.isEmpty();
        }
    },

    /**
     * This specifies that the action when invoked by the user is sensitive to one or more
     * files being selected.
     */
    EXPLICIT_MULTIPLE_FILE_SELECTION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {

            // A mixed selection passes as long as it contains at least one file. An empty
            // selection or one with only folders fails.
            return hasOneOrMoreFiles(input);
        }
    },

    /**
     * This specifies that the action when invoked by the user is sensitive to one or more
     * folders being selected.
     */
    EXPLICIT_MULTIPLE_FOLDER_SELECTION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {

            return hasOneOrMoreFolders(input);
        }
    },

    /**
     * This specifies that the action when invoked by the user is sensitive to
     * exactly one folder being selected.
     */
    EXPLICIT_SINGLE_FOLDER_SELECTION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {

            // The size check comes first, so a single folder passes and a single file fails.
            return input.isSizeEqualTo(1) && hasOneOrMoreFolders(input);
        }
    },

    /**
     * This specifies that the action when invoked by the user is sensitive to
     * exactly one file being selected.
     */
    EXPLICIT_SINGLE_FILE_SELECTION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            return input.isSizeEqualTo(1) && hasOneOrMoreFiles(input);
        }
    },

    /**
     * This specifies that the action when invoked by the user is sensitive to an
     * explicit  selection of one item. If there is an implicit selection or 
     * more than one item is selected, the action will be disabled.
     */
    EXPLICIT_SINGLE_SELECTION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            return input.isSizeEqualTo(1);
        }
    },

    /**
     *  This specifies that the action when invoked by the user is sensitive to an
     *  explicit selection of one or more items. If there is an implicit selection,
     *  the action will be disabled.
     */
    EXPLICIT_MULTIPLE_SELECTION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            return input.isSizeGreaterThan(0);
        }
    },

    /**
     * This specifies the action when invoked by the user is sensitive to
     * exactly one folder being selected.
     * If no file system entry entries are selected then the current folder is
     * the target of the action. Multiple implicit selections are not allowed.
     */
    SINGLE_FOLDER_SELECTION_OR_CURRENT_LOCATION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            // An empty selection passes because the current folder becomes the target.
            return (input.isSizeEqualTo(1) && hasOneOrMoreFolders(input)) || input.isEmpty();
        }
    },

    /**
     * This specifies the action when invoked by the user is sensitive to
     * at most one item being selected.
     * If no file system entry entries are selected then the current folder is
     * the target of the action. If more than one item is selected,
     * the operation will be disabled.
     */
    SINGLE_SELECTION_OR_CURRENT_LOCATION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            // Zero or one item of any kind passes.
            return input.isSizeLessThanOrEqualTo(1);
        }
    },

    /**
     * This specifies that the action when invoked by the user is sensitive to one or more
     * folders being selected. If there is no explicit selection, the current
     * folder is added to the selection.
     */
    MULTIPLE_FOLDER_SELECTION_OR_CURRENT_LOCATION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            // An empty selection passes because it holds no files. One file anywhere in the
            // selection, even among folders, disables the action.
            return !hasOneOrMoreFiles(input);
        }
    },

    /**
     * This specifies that the action when invoked by the user is sensitive to the selection
     * of one or more items. If there is no explicit selection, the current folder is added
     * to the selection.
     */
    MULTIPLE_SELECTION_OR_CURRENT_LOCATION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            // Any selection passes, including an empty one.
            return true;
        }
    },

    /**
     * This specifies that the action when invoked by the user
     * assumes that no explicit file system entry is selected and that the current location is the
     * target on which the action is performed.
     */
    CURRENT_LOCATION {
        @Override
        public boolean allowInvocation(ExtendedIterable<FileSystemEntry> input) {
            // Any explicit selection disables the action.
            return input.isSizeEqualTo(0);
        }
    };

    /**
     * This method determines whether Action for the selection mode can be invoked on the basis of files provided
     * to it.
     */
    public abstract boolean allowInvocation(ExtendedIterable<FileSystemEntry> input);

    /**
     * This method determines whether Action for the selection mode is to be shown or hidden from the context menu
     * on the basis of files provided to it. 
     * Valid return values: true -> action is to be shown in the menu, false -> action is to be hidden from the menu. 
     * Default value: same as returned by allowInvocation();  
     */
    public boolean allowOnContextMenu(ExtendedIterable<FileSystemEntry> input) {
        return allowInvocation(input);
    }

    /**
     * Anything that is not a folder counts as a file. An empty input returns false.
     */
    private static boolean hasOneOrMoreFiles(ExtendedIterable<FileSystemEntry> input) {

        for (FileSystemEntry next : input) {
            if (!(next.isFolder())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasOneOrMoreFolders(ExtendedIterable<FileSystemEntry> input) {

        for (FileSystemEntry next : input) {
            if (next.isFolder()) {
                return true;
            }
        }
        return false;
    }
}
