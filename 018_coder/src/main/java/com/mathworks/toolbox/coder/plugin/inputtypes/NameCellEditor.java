/*
 * Edits the name of one InputDataProperty in an InputTable cell and commits a rename as a single
 * undoable step. The ValidationRule filters each keystroke and the whole string as a MATLAB
 * variable name, and commitData adds a collision check through the optional NamePredicate. Widgets
 * makes the text component behave as a cell editor, and dispose runs the cleanup that this setup
 * returns.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

final class NameCellEditor extends AbstractSimpleCellEditor<InputDataProperty> {
    private final InputTable fInputTable;
    private final InputDataProperty fProperty;
    /**
     * Null means names are checked only for being valid variable names, never for collisions.
     */
    private final NamePredicate fNamePredicate;
    private final Runnable fCleanupRunnable;

    NameCellEditor(InputTable inputTable,
                   InputDataProperty property,
                   @Nullable NamePredicate namePredicate) {
        super(inputTable.getTable(), createValidationRule());
        fInputTable = inputTable;
        fProperty = property;
        fNamePredicate = namePredicate;

        final Window editorWindow = SwingUtilities.windowForComponent(fInputTable.getTable().getTableComponent());
        fCleanupRunnable = Widgets.behaveAsCellEditor(getComponent(), false, new Widgets.FauxEditorStrategy() {
            @Override
            public void onCommitOrCancel(boolean canceled) {
                // Commit and cancel both end table editing in the same way; the canceled flag is
                // not read.
                fInputTable.getTable().stopEditing(false);
            }

            @Override
            public boolean isActionableSource(Component reason) {
                // A source component counts only when it sits in the same window as the table but
                // outside the table component itself.
                return Utilities.areEqual(editorWindow, SwingUtilities.windowForComponent(reason))
                        && !SwingUtilities.isDescendingFrom(reason, fInputTable.getTable().getTableComponent());
            }

            @Override
            public boolean isTreatAsCommit(Component reason) {
                return true;
            }

            @Override
            public boolean isCleanupOnActivation() {
                return true;
            }
        });
    }

    @Override
    public void loadData(Object value, String defaultString) {
        setData(value, defaultString);
    }

    @Override
    public void commitData() {
        final String newName = getData().toString();
        // A name that is not a valid variable name, such as 1abc, is dropped with no error and no
        // change.
        if (MatlabLanguage.isValidVariableName(newName)) {
            // Ensure there's no collision (this also allows keeping the same
            // name).
            if (fNamePredicate == null || fProperty.getName().equals(newName)
                    || fNamePredicate.accept(newName)) {
                // Keeping the same name passes the check above but records no undo step. The
                // before and after snapshots bracket setName inside
                // editingStarted/editingFinished, so undo restores the table's pre-rename state.
                if (!fProperty.getName().equals(newName)) {
                    fInputTable.getUndoRedoManager().editingStarted();
                    fInputTable.getUndoRedoManager().addBeforeSnapshot(fInputTable);
                    fProperty.setName(newName, true);
                    fInputTable.getUndoRedoManager().addAfterSnapshot(fInputTable);
                    fInputTable.getUndoRedoManager().editingFinished();
                }
            } else {
                // Reached only when a non-null predicate rejected a changed name, e.g. renaming x
                // to y when accept("y") is false; the name stays x.
                fNamePredicate.showError();
            }
        }
    }

    private static ValidationRule createValidationRule() {
        return new ValidationRule() {
            @Override
            public String getErrorMessage(KeyEvent evt) {
                //Backspace and delete must be allowed, as must the left and right arrow keys
                //for navigating around the text field.
                if (evt.getKeyChar() == '_' ||
                        Character.isLetter(evt.getKeyChar()) ||
                        Character.isDigit(evt.getKeyChar()) ||
                        evt.getKeyChar() == '\b' ||
                        evt.getKeyCode() == KeyEvent.VK_DELETE ||
                        evt.getKeyCode() == KeyEvent.VK_LEFT ||
                        evt.getKeyCode() == KeyEvent.VK_RIGHT) {
                    return null;
                }
                // Any other key, such as a space or '-', gives the error; a leading digit is
                // allowed here and is caught by the string check.
                return CoderResources.getString("typedef.error.invalidFieldName");
            }

            @Override
            public String getErrorMessage(String input) {
                if (input.isEmpty() || !MatlabLanguage.isValidVariableName(input)) {
                    return CoderResources.getString("typedef.error.invalidFieldName");
                }

                return null;
            }
        };
    }

    /**
     * accept returns true when a name may be used; commitData calls showError when accept rejects
     * a changed name.
     */
    interface NamePredicate extends Predicate<String> {
        void showError();
    }

    @Override
    public void dispose() {
        fCleanupRunnable.run();
    }
}
