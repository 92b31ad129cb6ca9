package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.settingsui.ListTextField;
import com.mathworks.project.impl.settingsui.ListTextFieldStyle;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.TextFieldUtils;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * PropertyTableCellEditor wrapper around a {@link ListTextField} embedded
 * within a {@link PropertyTable}.
 *
 */
public final class ListCellEditor extends AbstractSettingsCellEditor {

    private final ListTextField fTextField;
    private final PropertyTable<Param> fTable;
    private final Param fParam;

    /**
     * Constructs a <tt>ListCellEditor</tt>.
     *
     * @param table  The table of which this is a cell editor.
     * @param config The <tt>Configuration</tt> being edited.
     * @param param  The <tt>Param</tt> to be edited.
     */
    public ListCellEditor(
            final PropertyTable<Param> table,
            final Configuration config,
            final Param param) {

        super(config, param);
        fTable = table;
        fParam = param;
        // createListTextField throws IllegalArgumentException for any type other than DIR_LIST,
        // FILE_LIST or STRING_LIST.
        fTextField = createListTextField(param);
        // The validation rule is optional. Without one, no validator is installed.
        if (param.getValidationRule() != null) {
            fTextField.installBasicTextValidator(param.getValidationRule());
        }

        fTextField.setFont(table.getFont());
        fTextField.addPopupStateListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent changeEvent) {
                // This follows the list popup's state: while the popup shows, focus loss does not
                // stop editing, and once it hides the table's normal behaviour returns.
                fTable.setOverrideStopEditingOnFocusLost(fTextField.isPopupShowing());
            }
        });
        // The keystrokes go on the inner text field because that field, not the wrapper component,
        // has focus while editing.
        TextFieldUtils.installCommitAndCancelKeystrokes(table, fTextField.getTextField());
    }

    /**
     * Returns a <tt>ListTextField</tt> configured to store the provided
     * key and type of data.
     *
     * @param param <tt>Param</tt> to load into the <tt>ListTextField</tt>.
     */
    private static ListTextField createListTextField(final Param param) {
        final ListTextField listTextField;
        switch(param.getType()) {
            case DIR_LIST:
                listTextField = new ListTextField(
                        param.getKey(),
                        ListTextFieldStyle.DIRECTORIES,
                        true,
                        param.getFileFilters());
                break;
            case FILE_LIST:
                listTextField = new ListTextField(
                        param.getKey(),
                        ListTextFieldStyle.FILES,
                        true,
                        param.getFileFilters());
                break;
            case STRING_LIST:
                // STRING_LIST takes its delimiters from the param and, unlike the file styles,
                // gets no file filters.
                listTextField = StringUtils.configureForDelimiters(param,
                        new ListTextField(param.getKey(), ListTextFieldStyle.STRINGS, true));
                break;
            default:
                throw new IllegalArgumentException("This cell editor cannot support " +
                        param.getKey() + " because it does not work with " + param.getType());
        }

        return listTextField;
    }

    /**
     * Configures the list text field to display one of the rows of
     * data in the underlying model.
     *
     * @param coreObject The data to be loaded.
     * @param cellValue  The String representation of the data to be loaded.
     */
    public void setData(final Object coreObject, final String cellValue) {
        // Only STRING_LIST uses the string-list accessors. DIR_LIST and FILE_LIST both use the
        // file-list ones. The stored value must be a List (or null), or the cast throws
        // ClassCastException.
        if (fParam.getType() == ParamType.STRING_LIST) {
            fTextField.setStringList((List) coreObject);
        } else {
            fTextField.setFileList((List) coreObject);
        }
    }

    /**
     * Extracts the data held by the editor.
     */
    public Object getData() {
        // This must branch the same way setData does, so a value comes back in the form it was
        // loaded.
        if (fParam.getType() == ParamType.STRING_LIST) {
            return fTextField.getStringList();
        } else {
            return fTextField.getFileList();
        }
    }

    /**
     * Returns the component held by this editor.
     */
    public JComponent getComponent() {
        return fTextField.getComponent();
    }

    /**
     * Called when an editor will be used.  Does nothing.
     */
    public void activate() { }

    /**
     * Called when an editor's no longer in use.  Disposes of the text
     * field.
     */
    public void dispose() {
        fTextField.dispose();
    }

}
