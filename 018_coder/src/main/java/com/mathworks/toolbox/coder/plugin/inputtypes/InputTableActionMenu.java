/*
 * Static helpers behind the input types table's context menu and delete key: removing rows, adding
 * varargin entries and struct fields, switching dimension size categories, switching cells between
 * homogeneous and heterogeneous, and showing a modal properties dialog. Each mutating helper
 * changes the InputDataProperty model first, then the table model, then runs the caller's
 * refresher. The add helpers defer selection and the start of editing with invokeLater, so the new
 * row is selected only after the queued refresh work has run. The properties dialog lives in one
 * static field, set while the dialog is open and cleared by its window listener on close.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectKeyBindings;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Allows the user to make actions on the input table (context menu).
 */

final class InputTableActionMenu {

    private InputTableActionMenu() { }

    /**
     * The currently shown properties dialog, or null after it has closed.
     */
    private static MJDialog sPropertiesDialog;

    /**
     * Minimum dialog size in pixels, scaled for the screen DPI.
     */
    private static final int PROPERTIES_DIALOG_MIN_HEIGHT = GuiUtils.scaleForDPI(150);
    private static final int PROPERTIES_DIALOG_MIN_WIDTH = GuiUtils.scaleForDPI(300);

    /**
     * Binds the "delete-next" action on the table component; it does nothing while a cell is being
     * edited or when no row is selected.
     */
    static void bindKeyStrokes(final PropertyTable<InputDataProperty> table,
                               final Runnable refresher,
                               final ParameterRunnable<PropertyTableNode<InputDataProperty>> rootLevelItemRemover) {
        ProjectKeyBindings.bind("delete-next", new Runnable() {
            public void run() {
                if (!table.isEditing()) {
                    int selectedRow = table.getSelectionModel().getSelectedRow();
                    if (selectedRow > -1) {
                        InputDataProperty item = table.getModel().getValue(selectedRow, 0);
                        if (item != null) {
                            // Child rows are deleted directly from the table model, while
                            // root-level rows are handed to rootLevelItemRemover, and nothing
                            // happens for them if it is null.
                            if (item.getParent() != null) {
                                boolean allFields = true;
                                // Every selected row must be a field; a single non-field in the
                                // selection, such as a varargin entry, cancels the whole delete.
                                for (int row : table.getSelectionModel().getSelectedRows()) {
                                    allFields &= table.getModel().getValue(row, 0).isField();
                                }
                                if (allFields) {
                                    // Nodes are collected before any removal because removing a
                                    // row shifts the indices of the rows after it.
                                    final List<PropertyTableNode<InputDataProperty>> nodes =
                                                    new LinkedList<PropertyTableNode<InputDataProperty>>();
                                    for (int row : table.getSelectionModel().getSelectedRows()) {
                                        nodes.add(table.getModel().getNode(row));
                                    }
                                    for (PropertyTableNode<InputDataProperty> node : nodes) {
                                        table.getModel().remove(node);
                                    }
                                }
                            } else {
                                if (rootLevelItemRemover != null) {
																    rootLevelItemRemover.run(table.getModel().getNode(selectedRow));
                                }
                            }
                            // Returns keyboard focus to the table so repeated deletes keep
                            // working.
                            table.requestFocus();
                        }
                    }
                }
            }
        }, new JComponent[]{table.getComponent()});
    }

    /**
     * Appends a new varargin entry under parentRow, named by the parent's nextVararginName, then
     * opens an editor on column 1 of the new row.
     */
    public static void addVarArg(final PropertyTable<InputDataProperty> table,
                                 InputDataProperty parent, final int parentRow,
                                 final Converter<String, InputDataProperty> factory,
                                 final Runnable refresher) {
        // Ends any cell edit in progress before the model changes, so an open editor is not left
        // pointing at a shifted row.
        table.stopEditing(false);
        InputDataProperty vararg = factory.convert(parent.nextVararginName());
        parent.addVararg(vararg);
        // Expands the parent first so the child added next is visible and its returned row index
        // is usable for selection.
        table.getModel().setExpanded(parentRow, true);
        final int row = table.getModel().addChild(parentRow, vararg);
        refresher.run();
        // Deferred so selecting and editing happen after the work queued by the refresh.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.getSelectionModel().select(row);
                table.startEditing(row, 1, new Point(), false);
            }
        });
    }

    /**
     * Appends a struct field to the row at parentRow and starts editing its name in column 0.
     */
    static void addStructField(final PropertyTable<InputDataProperty> table, final int parentRow,
                         final Converter<String, InputDataProperty> factory,
                         final Runnable refresher) {
        table.stopEditing(false);
        InputDataProperty parent = table.getModel().getValue(parentRow, 0);
        // The default name counts existing children, e.g. a struct with 2 children gets "field3".
        InputDataProperty field = factory.convert("field" + (parent.getChildren().size() + 1));
        parent.addField(field);
        table.getModel().setExpanded(parentRow, true);
        final int row = table.getModel().addChild(parentRow, field);
        refresher.run();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.getSelectionModel().select(row);
                table.startEditing(row, 0, false);
            }
        });
    }

    /**
     * Inserts a new field directly after the field at row, both in the parent's field list and as
     * the next row in the table.
     */
    static void addStructFieldBelow(final PropertyTable<InputDataProperty> table,
                         InputDataProperty parent, final int row,
                         final Converter<String, InputDataProperty> factory,
                         final Runnable refresher) {
        table.stopEditing(false);
        InputDataProperty field = factory.convert("field" + (parent.getChildren().size() + 1));
        InputDataProperty item = table.getModel().getValue(row, 0);
        parent.insertField(item, field);
        final int fieldRow = table.getModel().addChildBelow(row, field);
        refresher.run();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                table.getSelectionModel().select(fieldRow);
                table.startEditing(fieldRow, 0, false);
            }
        });
    }

    /**
     * Marks every dimension fixed except unbounded dimensions of size 0 (the form "inf" is parsed
     * into), which stay unbounded; "changed" is set even when a dimension was already fixed.
     */
    public static void makeFixedSize(final PropertyTable<InputDataProperty> table,
							int row,
							final Runnable refresher) {
		InputDataProperty dataProperty = table.getModel().getValue(row, 0);
		boolean changed = false;
		for (InputDataPropertyDimSize dim : dataProperty.getDimensions()) {
			if (!(dim.isDimUnbounded() && dim.getDim() == 0)) {
                dim.setSizeCategory(DimensionSizeCategory.FIXED);
                changed = true;
            }
		}
		if (changed) {
			// Flags the property as set by the user so the change is kept, then refreshes the
			// view.
			dataProperty.setUserDefined(true);
			refresher.run();
		}
    }

    /**
     * Only dimensions longer than 1 become bounded variable-size, e.g. 1x5 becomes 1 x :5; sizes 0
     * and 1 are left as they are.
     */
    public static void makeVariableSize(final PropertyTable<InputDataProperty> table,
										int row,
										final Runnable refresher) {
		InputDataProperty dataProperty = table.getModel().getValue(row, 0);
		boolean changed = false;
		for (InputDataPropertyDimSize dim : dataProperty.getDimensions()) {
			if (dim.getDim() > 1) {
                dim.setSizeCategory(DimensionSizeCategory.BOUNDED);
                changed = true;
            }
		}
		if (changed) {
			dataProperty.setUserDefined(true);
			refresher.run();
		}
    }

    /**
     * Same selection rule as makeVariableSize, but the chosen dimensions become unbounded.
     */
    public static void makeUnboundedSize(final PropertyTable<InputDataProperty> table,
										int row,
										final Runnable refresher) {
		InputDataProperty dataProperty = table.getModel().getValue(row, 0);
		boolean changed = false;
		for (InputDataPropertyDimSize dim : dataProperty.getDimensions()) {
			if (dim.getDim() > 1) {
                dim.setSizeCategory(DimensionSizeCategory.UNBOUNDED);
                changed = true;
            }
		}
		if (changed) {
			dataProperty.setUserDefined(true);
			refresher.run();
		}
    }

    /**
     * Rebuilds a cell as homogeneous: clears its fields, sets the flag, rebuilds children from
     * members, and replaces the row with a freshly built node so the table shows the new children.
     */
    public static void makeHomogeneous(final PropertyTable<InputDataProperty> table,
                                       final InputDataProperty props,
                                       final int rowIndex,
                                       final InputDataProperty members,
                                       final Runnable refresher) {
        props.deleteAllFields();
				props.setHomogeneous(true);
        props.createOrCopyChildren(members);
        table.getModel().replaceRow(rowIndex, InputTable.createNode(null, props));
        table.getModel().setExpanded(rowIndex, true);
        refresher.run();
    }

    /**
     * Same steps as makeHomogeneous with the flag cleared, giving a heterogeneous cell.
     */
    public static void makeHeterogeneous(final PropertyTable<InputDataProperty> table,
                           final InputDataProperty props,
                           final int rowIndex,
                           final InputDataProperty members,
                           final Runnable refresher) {
        props.deleteAllFields();
				props.setHomogeneous(false);
        props.createOrCopyChildren(members);
        table.getModel().replaceRow(rowIndex, InputTable.createNode(null, props));
        table.getModel().setExpanded(rowIndex, true);
        refresher.run();
    }

    /**
     * Builds and shows the modal attribute dialog for data; setVisible(true) blocks until it
     * closes, and finish runs once on close after pending attribute edits end.
     */
    public static void showProperties(final PropertyTable<InputDataProperty> propertyTable,
                                      final InputDataProperty data,
                                      final Converter<String, String> helpMapPathProvider,
                                      final Runnable finish) {
        // Hides any dialog still recorded in the static field before replacing it.
        disposePropertiesDialog();

        IDPAttributes attrs = data.getAttributes();
        final InputAttributesTable attrTable = new InputAttributesTable(data, attrs);

        // The window holding the table must be a JFrame, or this cast throws ClassCastException.
        final JFrame frame = (JFrame) SwingUtilities.windowForComponent(propertyTable.getTableComponent());
        sPropertiesDialog = new MJDialog(frame,
                                MessageFormat.format(CoderResources.getString("typedef.properties.title"),
                                data.getName()), true);
        sPropertiesDialog.setCloseOnEscapeEnabled(true);
        sPropertiesDialog.setMinimumSize(new java.awt.Dimension(PROPERTIES_DIALOG_MIN_WIDTH, PROPERTIES_DIALOG_MIN_HEIGHT));
        sPropertiesDialog.setName("typedef.properties.dialog");
        ((JComponent) sPropertiesDialog.getContentPane()).putClientProperty("PropertyTable-cell-editor-dialog", propertyTable);

        // Both windowClosing and windowClosed can fire for one close; FinishListener makes the
        // finish step run only once.
        sPropertiesDialog.addWindowListener(new FinishListener(new Runnable() {
            @Override
            public void run() {
                attrTable.stopEditing(false);
                if (finish != null) {
                    finish.run();
                }
            }
        }));
        // Releases the attribute table and clears the static field on either close event.
        sPropertiesDialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                attrTable.dispose();
                sPropertiesDialog = null;
            }
            public void windowClosed(WindowEvent e) {
                attrTable.dispose();
                sPropertiesDialog = null;
            }
        });

        // One stretching column; rows hold the attribute table, a growing gap, and the button row.
        sPropertiesDialog.setLayout(new FormLayout("3dlu, fill:d:grow, 3dlu",
                                                   "3dlu, fill:d, 3dlu:grow, fill:d, 3dlu"));
        CellConstraints cc = new CellConstraints();

        MJButton closeButton = new MJButton(BuiltInResources.getString("button.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sPropertiesDialog.dispose();
            }
        });

        MJButton helpButton = new MJHelpButton();
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help topic depends on the data kind: structs, cells, and anything else falls
                // back to the fixed-point topic.
                String helpTopic;
                if (data.isStruct()) {
					helpTopic = "help_button_struct_properties";
                } else if (data.isCell()) {
					helpTopic = "help_button_cell_struct_properties";
                } else {
                    helpTopic = "help_button_fixed_point_properties";
                }
                String path = helpMapPathProvider.convert(helpTopic);
                MLHelpServices.cshDisplayTopic(sPropertiesDialog, path, helpTopic);
            }
        });

        MJPanel buttonPanel = new MJPanel(new FormLayout("3dlu:grow, fill:d, 3dlu, fill:d",
                                                         "fill:d"));
        buttonPanel.add(helpButton, cc.xy(2, 1));
        buttonPanel.add(closeButton, cc.xy(4, 1));

        sPropertiesDialog.add(attrTable.getComponent(), cc.xy(2, 2));
        sPropertiesDialog.add(buttonPanel, cc.xy(2, 4));

        sPropertiesDialog.pack();
        sPropertiesDialog.setLocationRelativeTo(sPropertiesDialog.getParent());
        // Makes Enter close the dialog.
        sPropertiesDialog.getRootPane().setDefaultButton(closeButton);

        sPropertiesDialog.setVisible(true);
    }

    /**
     * Only hides the dialog; it neither disposes it nor clears the static field.
     */
    public static void disposePropertiesDialog() {
        if (sPropertiesDialog != null) {
            sPropertiesDialog.setVisible(false);
        }
    }

    /**
     * Wraps a Runnable and runs it at most once, whichever window event arrives first.
     */
    private static class FinishListener extends WindowAdapter {
        private Runnable fFinish;

        FinishListener(Runnable run) {
            fFinish = run;
        }

        public void windowClosing(WindowEvent we) {
            run();
        }

        @Override
				public void windowClosed(WindowEvent e) {
            run();
        }

        private void run() {
            // The reference is cleared before running, so a second event finds null and does
            // nothing.
            Runnable finish = fFinish;
            fFinish = null;
            if (finish != null) {
                finish.run();
            }
        }
    }
}
