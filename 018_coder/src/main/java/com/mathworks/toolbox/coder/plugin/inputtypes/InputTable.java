/*
 * Shows the input type definitions held by a TypeDefinitionRoot (entry-point arguments or global
 * variables) as an editable two-column tree of names and types, and turns user edits into changes
 * on that root. Rows are PropertyTableNodes built recursively from each InputDataProperty and its
 * children. Edits arrive through TypeCellEditor, paste or context-menu actions and mostly end in
 * commit, which validates, swaps the property in both the root and the model, then runs the change
 * notifier. Mutations are bracketed by UndoRedoManager calls: editingStarted, addBeforeSnapshot,
 * the change, addAfterSnapshot, then editingFinished or editingCanceled. While an expression is
 * being evaluated, fEvaluating disables the table and registers a pending computation on the
 * Configuration.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.EntryPoint;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.Cell;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.CellPredicate;
import com.mathworks.toolbox.coder.proj.table.ClickSensitiveCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableContextMenuCustomizer;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTableEvent;
import com.mathworks.toolbox.coder.proj.table.PropertyTableEventListener;
import com.mathworks.toolbox.coder.proj.table.PropertyTableHighlighter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.VirtualComponent;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.widgets.CellActionButton;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A UI widget for interacting with a collection of input data property definitions.
 */
public class InputTable {
    
    // Define some constants that match the "model" used by PropertyTable
    static final int NAME_COLUMN_INDEX = 0;
    /**
     * Must match the position of TypeColumn in the constructor's column list, just as
     * NAME_COLUMN_INDEX matches NameColumn; editors, highlighters, predicates and menu logic
     * compare a cell's column against these two values to decide how the cell behaves.
     */
    static final int TYPE_COLUMN_INDEX = 1;

    /**
     * Source of the top-level properties and target of every replacement. Its concrete type
     * (GlobalsRoot, EntryPointRoot, RootWithAddRemoveSupport) switches on the globals display
     * format, add and remove actions, name editing and some menu entries.
     */
    @NotNull
    private final TypeDefinitionRoot fRoot;
    /**
     * Handed to the root's createFromResult when an evaluated example expression becomes a new
     * property; the entry-point constructor also passes it into the EntryPointRoot it builds.
     */
    private final IDPChangeListener fChangeListener;
    /**
     * Row model of the table. Each node wraps a single-element list holding one InputDataProperty,
     * and child nodes mirror that property's children, so row indices used below address both
     * top-level and nested properties.
     */
    private final PropertyTableModel<InputDataProperty> fModel;
    private final PropertyTable<InputDataProperty> fTable;
    /**
     * Not final because setUndoRedoManager can replace it. Every edit path records before and
     * after snapshots of this table here, and the manager is frozen while an in-cell editor is
     * open.
     */
    private UndoRedoManager fUndoRedoManager;
    /**
     * Receives validation, paste and root errors; when the caller supplies none, a
     * DefaultErrorHandler that opens a modal dialog is used.
     */
    private final ErrorHandler fErrorHandler;
    /**
     * Run after changes to the root data so outside observers can react; fireChange runs it
     * together with a model refresh.
     */
    private final Runnable fChangeNotifier;
    /**
     * Listeners that are told when a type definition starts (editor activated) and when it
     * finishes (commit ends, evaluation ends, or the editor is disposed outside an evaluation).
     */
    private final java.util.List<InputTableEventListener> fEventListeners;

    /**
     * Passed to the properties dialog opened from the type column; when absent, a provider that
     * resolves the help map path of the configuration's target is built.
     */
    @NotNull
    private final Converter<String, String> fHelpMapPathProvider;
    /**
     * Builds a new property for a given field name through the root, so fields and varargs added
     * from the table get the root's defaults.
     */
    private final Converter<String, InputDataProperty> fIdpConverter;
    /**
     * Set to null by dispose. Evaluation start and finish add and remove a pending computation on
     * it, and the preconditioning check and default help path read its target.
     */
    private Configuration fConfiguration;
    /**
     * Held so that highlightUndefinedInputs and clearHighlighting can remove the current
     * undefined-input highlighter before another one is added.
     */
    private PropertyTableHighlighter<InputDataProperty> fUndefinedHighlighter;
    /**
     * True from evaluationStarted until evaluationFinished. While set, every type cell shows the
     * computing text, the table is disabled, and disposing the editor does not fire
     * DEFINITION_FINISHED, because the evaluation callback fires it instead.
     */
    private boolean fEvaluating;

    /**
     * Light gray used for the one-pixel table border; the constructor converts it to the active
     * color scheme against the table background.
     */
    private static final Color BORDER_COLOR = new Color(0xC8, 0xC8, 0xC8);

    /**
     * Clipboard flavor built on the JVM-local object reference MIME type, so a paste receives the
     * InputDataProperty object itself rather than a serialized copy; the context menu checks for
     * it before offering Paste.
     */
    private static final DataFlavor IDP_DATA_FLAVOR;
    static {
        try {
            final String dataFlavor = "application/x-java-jvm-local-objectref;class=" + InputDataProperty.class.getName();
            IDP_DATA_FLAVOR = new DataFlavor(dataFlavor);
        } catch (Exception ex) {
            // The DataFlavor constructor can fail while resolving the class parameter; any such
            // failure aborts class initialization as an unchecked exception.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Builds a table for an entry point's arguments by wrapping it in an EntryPointRoot, which
     * also gets the change listener, the change notifier and whether the configuration's target is
     * a unified target; the default error handler is used.
     */
    public InputTable(@NotNull Configuration configuration,
                      @NotNull EntryPoint entryPoint,
                      boolean showErrorOnDeferredPropertyModify,
                      @NotNull UndoRedoManager undoRedoManager,
                      @NotNull IDPChangeListener changeListener,
                      @NotNull Runnable changeNotifier,
                      @Nullable Converter<String, String> helpMapPathProvider) {
        this(configuration, new EntryPointRoot(
                entryPoint, changeListener,
                UnifiedTargetFactory.isUnifiedTarget(configuration.getTarget()),
                changeNotifier
             ),
             showErrorOnDeferredPropertyModify, undoRedoManager,
             null, changeListener, changeNotifier, helpMapPathProvider);
    }

    /**
     * Builds a table for global variables wrapped in a GlobalsRoot, which enables the
     * initialized/uninitialized type text, the uninitialized-global highlighter and the globals
     * removal menu entry; the default error handler is used.
     */
    public InputTable(@NotNull Configuration configuration,
                      @NotNull GlobalVariableList globalVariableList,
                      boolean showErrorOnDeferredPropertyModify,
                      @NotNull UndoRedoManager undoRedoManager,
                      @NotNull IDPChangeListener changeListener,
                      @NotNull Runnable changeNotifier,
                      @Nullable Converter<String, String> helpMapPathProvider) {
        this(configuration, new GlobalsRoot(globalVariableList), showErrorOnDeferredPropertyModify,
                undoRedoManager, null, changeListener, changeNotifier, helpMapPathProvider);
    }
    
    /**
     * Main constructor, to which the other two delegate with a null error handler. It stores the
     * collaborators, builds the model from the root's data, creates the table, then wires
     * clipboard keys, highlighters, key strokes, undo freezing, the context menu and the root's
     * error routing.
     */
    public InputTable(@NotNull Configuration configuration,
                      @NotNull TypeDefinitionRoot rootDataProperty,
                      boolean showErrorOnDeferredPropertyModify,
                      @NotNull UndoRedoManager undoRedoManager,
                      @Nullable ErrorHandler errorHandler,
                      @NotNull IDPChangeListener changeListener,
                      @NotNull Runnable changeNotifier,
                      @Nullable Converter<String, String> helpMapPathProvider) {

        fConfiguration = configuration;
        fRoot = rootDataProperty;
        fUndoRedoManager = undoRedoManager;
        // Ensures showError and hideError always have a handler, since fErrorHandler is final and
        // assigned only here.
        fErrorHandler = errorHandler != null ? errorHandler : new DefaultErrorHandler();
        fChangeListener = changeListener;
        fChangeNotifier = changeNotifier;
        fEventListeners = new LinkedList<InputTableEventListener>();
        fHelpMapPathProvider = (helpMapPathProvider != null) ? helpMapPathProvider : createDefaultHelpMapPathProvider();

        // Define columns
        final java.util.List<AbstractPropertyTableColumn<InputDataProperty>> columns =
                java.util.Arrays.<AbstractPropertyTableColumn<InputDataProperty>>asList(new NameColumn(),
                                                                                        new TypeColumn());

        // Create table model
        fModel = new PropertyTableModel<InputDataProperty>(columns, createRootLevelRows());

        // Create table
        fTable = new PropertyTable<InputDataProperty>(fModel, new CellEditorFactory(), false, new InputTablePainter());
        // Lets code that holds only the Swing component get back to this wrapper through the
        // client property key "InputTable".
        fTable.getComponent().putClientProperty("InputTable", InputTable.this);

        // Copy and paste keystrokes are routed to doCopy and doPaste; the KeyEvent itself is not
        // inspected.
        fTable.setClipboardActions(
                new ParameterRunnable<KeyEvent>() {
                    @Override
                    public void run(KeyEvent e) {
                        doCopy();
                    }
                },
                new ParameterRunnable<KeyEvent>() {
                    @Override
                    public void run(KeyEvent e) {
                        doPaste();
                    }
                }
        );
        fTable.getSelectionModel().setAllowMultiselect(true);
        // The component name includes the root's toString value, so tables for different roots get
        // different names.
        fTable.setName("coder.input.table." + fRoot.toString());
        fTable.setHeaderVisible(false);
        // Relative column weights: the name column gets 0.35 and the type column 0.75, so the type
        // column takes the larger share of the width.
        fTable.setColumnWeights(new double[] { 0.35, 0.75 });
        fTable.setAllowSelectingExpandableRows(true);
        fTable.setPreferToShowAllRows(true);
        fTable.setPaintOuterGridlines(true);
        ((JComponent) fTable.getTableComponent()).setBorder(BorderFactory.createLineBorder(ColorUtils.convertToCurrentColorScheme(BORDER_COLOR, fTable.getComponent().getBackground()), 1));

        // Set row highlighters
        fTable.addHighlighter(new PropertyTableHighlighter<InputDataProperty>(
                null,
                GuiUtils.deriveFromBackground(new Color(0xAA0000)),
                new Predicate<InputDataProperty>() {
                    public boolean accept(InputDataProperty object) {
                        // Row test: only in a globals table, a global that is a function input,
                        // defined, not constant and without an initial value, i.e. an
                        // uninitialized global, is highlighted with a color derived from dark red.
                        return fRoot instanceof GlobalsRoot &&
                               object.isFunctionInput() &&
                               !object.isUndefined() &&
                               !object.isConstant() &&
                               !object.hasInitialValue();
                    }
                },
                new Predicate<Cell<InputDataProperty>>() {
                    public boolean accept(Cell<InputDataProperty> object) {
                        final InputDataProperty p = object.getValue();
                        // Cell test repeats the row conditions and also requires the type column,
                        // so only the type cell of an uninitialized global is colored.
                        return fRoot instanceof GlobalsRoot &&
                               object.getColumnIndex() == TYPE_COLUMN_INDEX &&
                               p.isFunctionInput() &&
                               !p.isUndefined() &&
                               !p.isConstant() &&
                               !p.hasInitialValue();
                    }
                }));

        // When enabled, the default cell predicate rejects type cells whose property is defined
        // and user-defined; name cells, null cells, undefined types and types not yet marked
        // user-defined are accepted.
        if (showErrorOnDeferredPropertyModify) {
            fTable.setDefaultPredicate(new CellPredicate() {
                public boolean accept(int rowIndex, int columnIndex) {
                    if (columnIndex != TYPE_COLUMN_INDEX) {
                        return true;
                    }
                    InputDataProperty prop = fTable.getModel().getValue(rowIndex, columnIndex);
                    // Commit marks properties user-defined, so once a type has been committed its
                    // type cell starts failing this predicate.
                    return (prop == null) || prop.isUndefined() || !prop.isUserDefined();
                }
            });
        }
        // Binds the action menu's keyboard shortcuts; the remover is null for roots without
        // add/remove support.
        InputTableActionMenu.bindKeyStrokes(fTable, fChangeNotifier, createRootLevelItemRemover());
        fTable.addEventListener(new PropertyTableEventListener() {
            @Override
            public void tableChanged(PropertyTableEvent event) {
                // The undo manager is frozen for the whole time an in-cell editor is open and
                // unfrozen when editing stops.
                if (event == PropertyTableEvent.EDITING_STARTED) {
                    fUndoRedoManager.setFrozen(true);
                } else if (event == PropertyTableEvent.EDITING_STOPPED) {
                    fUndoRedoManager.setFrozen(false);
                }
            }
        });
        fTable.setContextMenuCustomizer(createContextMenuCustomizer());

        // Roots that can add and remove items report their errors through this table's error
        // handler.
        if (fRoot instanceof RootWithAddRemoveSupport) {
            ((RootWithAddRemoveSupport) fRoot).setErrorRunner(new ParameterRunnable<String>() {
                public void run(String msg) {
                    showError(msg);
                }
            });
        }

        fIdpConverter = new Converter<String, InputDataProperty>() {
            @Override
            public InputDataProperty convert(String fieldName) {
                // Used by InputTableActionMenu when adding struct fields and varargs, so new
                // entries are created by the root with its defaults.
                return fRoot.create(fieldName);
            }
        };
    }

    /**
     * Replaces any previous undefined-input highlighter with one built from the properties
     * undefined right now; only their type cells get the error background with black text. If none
     * are undefined, the old highlighter is removed and no new one is added.
     */
    public void highlightUndefinedInputs() {
        if (fUndefinedHighlighter != null) {
            fTable.removeHighlighter(fUndefinedHighlighter);
        }
        final java.util.List<InputDataProperty> undefinedInputs = collectUndefinedInputs();
        if (!undefinedInputs.isEmpty()) {
            fTable.addHighlighter(fUndefinedHighlighter =
                    new PropertyTableHighlighter<InputDataProperty>(GuiDefaults.ERROR_COLORING.getBackColor(),
                                                                    Color.BLACK,
                                                                    undefinedInputs,
                                                                    new Predicate<Cell<InputDataProperty>>() {
                                                                        public boolean accept(Cell<InputDataProperty> object) {
                                                                            return object.getColumnIndex() == TYPE_COLUMN_INDEX;
                                                                        }
                                                                    }));
        }

    }

    public void clearHighlighting() {
        if (fUndefinedHighlighter != null) {
            fTable.removeHighlighter(fUndefinedHighlighter);
        }
    }

    /**
     * Walks model rows 0 to getRowCount()-1 and collects, in row order, every property that
     * reports itself undefined.
     */
    private java.util.List<InputDataProperty> collectUndefinedInputs() {
        final java.util.List<InputDataProperty> undefinedInputs = new LinkedList<InputDataProperty>();
        for (int i = 0; i < fModel.getRowCount(); i++) {
            final InputDataProperty prop = fModel.getValue(i, NAME_COLUMN_INDEX);
            if (prop.isUndefined()) {
                undefinedInputs.add(prop);
            }
        }
        return undefinedInputs;
    }

    @NotNull
    private Converter<String, String> createDefaultHelpMapPathProvider() {
        return new Converter<String, String>() {
            @Override
            public String convert(String context) {
                return PluginManager.resolveHelpMapPath(fConfiguration.getTarget().getHelpMapPath());
            }
        };
    }

    public JComponent getComponent() {
        return fTable.getComponent();
    }

    public void clearSelection() {
        fTable.clearSelection();
    }

    /**
     * Rebuilds every row from the root's current data: hides any error, ends editing, replaces the
     * top-level rows, notifies observers, then expands all rows so nested fields are visible.
     */
    public void reload() {
        hideError();
        fTable.stopEditing(true, false);
        fModel.setRootLevelRows(createRootLevelRows());
        fChangeNotifier.run();
        fModel.expandAll();
    }

    /**
     * The root's data must be replaced before reload, because reload builds rows from whatever the
     * root holds at that moment.
     */
    void reloadWithData(String xmlData) {
        setData(xmlData);
        reload();
    }

    private void showError(String message) {
        fErrorHandler.showError(message);
    }

    private void hideError() {
        fErrorHandler.hideError();
    }

    public void setEnabled(Boolean enabled) {
        fTable.setEnabled(enabled);
    }

    public void requestFocus() {
        fTable.requestFocus();
    }

    /**
     * Drops this table's entry from the undo manager and disposes the Swing table; afterwards
     * fConfiguration is null, so evaluation, the preconditioning check and the default help path
     * can no longer be used.
     */
    public void dispose() {
        fUndoRedoManager.removeEntry(this);
        fTable.dispose();
        fConfiguration = null;
    }

    public PropertyTable<InputDataProperty> getTable() {
        return fTable;
    }

    /**
     * Valid only for roots that are RootWithAddRemoveSupport, since the deferred runnable casts
     * fRoot. The add runs once any edit in progress has finished, is recorded as one undo step,
     * then selects the new row and opens its name editor on the generated name.
     */
    public void addRootLevelItem() {
        fTable.stopEditing(false);
        fUndoRedoManager.afterEditingFinished(new Runnable() {
            @Override
            public void run() {
                final InputDataProperty prop = new InputDataProperty(((RootWithAddRemoveSupport) fRoot).getNewItemName());

                fUndoRedoManager.editingStarted();
                fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                ((RootWithAddRemoveSupport)fRoot).add(prop);
                // addRootLevel returns the model row of the appended node, which is then selected
                // and put into name editing.
                final int row = fTable.getModel().addRootLevel(prop);
                fChangeNotifier.run();
                fUndoRedoManager.addAfterSnapshot(InputTable.this);
                fUndoRedoManager.editingFinished();

                fTable.getSelectionModel().select(row);
                fTable.startEditing(row, NAME_COLUMN_INDEX, false);
                fTable.getComponent().revalidate();
                fTable.getComponent().repaint();
            }
        });
    }

    /**
     * Does nothing for roots without add/remove support. Removes rows from the last index down so
     * each removal leaves the lower indices valid; with 3 rows it removes rows 2, 1, then 0. Each
     * removal notifies observers separately, and no undo step is recorded here.
     */
    public void removeAll() {
        final ParameterRunnable<PropertyTableNode<InputDataProperty>> rootLevelRemover = createRootLevelItemRemover();
        if (rootLevelRemover == null) {
            return;
        }
        fTable.stopEditing(false);
        for (int i = fModel.getRowCount() - 1; i > -1; i--) {
            rootLevelRemover.run(fModel.getNode(i));
        }
    }

    public void setUndoRedoManager(UndoRedoManager undoRedoManager) {
        fUndoRedoManager = undoRedoManager;
    }

    public UndoRedoManager getUndoRedoManager() {
        return fUndoRedoManager;
    }

    /**
     * Returns the root's own XML serialization of its definitions.
     */
    public String getData() {
        return fRoot.getXmlData();
    }

    /**
     * Parses the XML and hands the result to the root without touching the rows; call reload
     * afterwards, as reloadWithData does. If reading throws IOException the root keeps its data
     * and no error is shown.
     */
    public void setData(String data) {
        try {
            fRoot.setData(XmlApi.getInstance().read(data));
        } catch (IOException ex) {
        }
    }

    /**
     * Acts only when exactly one row is selected; with zero or several rows the clipboard is left
     * as it was. IDPTransferable clones the property, so later edits to the row do not change what
     * was copied.
     */
    private void doCopy() {
        if (fTable.getSelectionModel().getSelectedRowCount() == 1) {
            final InputDataProperty idp =
                    fModel.getValue(fTable.getSelectionModel().getSelectedRow(), NAME_COLUMN_INDEX);
            final Toolkit toolkit = Toolkit.getDefaultToolkit();
            final Clipboard clipboard = toolkit.getSystemClipboard();
            clipboard.setContents(new IDPTransferable(idp), null);
        }
    }

    /**
     * Pastes the clipboard property onto each selected, visible row as one undo step. The loop
     * stops at the first varargin, locked or invalid target, but rows already replaced stay
     * replaced and are still recorded; if nothing changed, the undo edit is canceled.
     */
    private void doPaste() {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();

        boolean valueModified = false;
        try {
            final List<PropertyTableNode> nodes = new ArrayList<PropertyTableNode>();
            for (final int selModelIndex : fTable.getSelectionModel().getSelectedRows()) {
                nodes.add(fModel.getNode(selModelIndex));
            }

            // Selected nodes are gathered first, then the open editor is stopped before the undo
            // edit begins.
            fTable.stopEditing(true);

            fUndoRedoManager.editingStarted();
            fUndoRedoManager.addBeforeSnapshot(this);

            // Each selected row is replaced by its own copy of the clipboard property; no
            // structure is built from the selection.
            for (final PropertyTableNode node : nodes) {

                // Nodes hidden under collapsed parents are skipped even when they are part of the
                // selection.
                if (!fModel.isVisible(node)) {
                    continue;
                }

                final InputDataProperty target = (InputDataProperty)node.getValue(NAME_COLUMN_INDEX);

                // A varargin or locked target shows an error and ends the loop; earlier targets
                // keep their pasted values.
                if (target.isVarargin()) {
                    showError(CoderResources.getString("typedef.error.paste.varargin"));
                    break;
                }

                if (target.isLocked()) {
                    showError(CoderResources.getString("typedef.error.constUnmodifiable"));
                    break;
                }

                // The clipboard is read and cloned per target, so two pasted rows never share one
                // object. A clipboard without the property flavor throws
                // UnsupportedFlavorException, handled below.
                final InputDataProperty source = ((InputDataProperty) clipboard.getData(IDP_DATA_FLAVOR)).clone();
                final CommitValidationResult validate = validateCommit(target, source);
                if (!validate.getMessage().isEmpty()) {
                    showError(validate.getMessage());
                    break;
                }

                // A source equal to the target is skipped, so pasting a row onto an identical row
                // does not count as a modification.
                if(!target.equals(source)) {
                    // The copy takes the target's name, so only the type information comes from
                    // the clipboard.
                    source.setName(target.getName(), false);
                    // Nested targets are swapped inside their parent; top-level targets are
                    // swapped in the root at the target's index with notification, after the
                    // copy's parent link is cleared.
                    if (target.getParent() != null) {
                        target.getParent().replaceField(target, source);
                    } else {
                        source.setParent(null);
                        fRoot.replace(fRoot.getData().indexOf(target), target, source, true);
                    }

                    // Outside a globals table the pasted copy's initial value is emptied, since
                    // initial values are kept only for globals here.
                    if (!(fRoot instanceof GlobalsRoot)) {
                        source.setInitialValue("");
                    }
                    // The replacement node is built from the source, so the source's children
                    // become the row's child nodes.
                    fModel.replaceNode(node, createNode(null, source));

                    valueModified = true;
                }
            }

            // Also reached after a break, so a partial paste is still finished or canceled
            // correctly.
            finishPasteEdit(valueModified);

        } catch (UnsupportedFlavorException ex) {
            // The undo edit opened above is closed before the error is shown.
            finishPasteEdit(valueModified);
            showError(ex.toString());
        } catch (IOException ex) {
            finishPasteEdit(valueModified);
            showError(ex.toString());
        }
    }

    /**
     * Must follow the editingStarted and addBeforeSnapshot in doPaste: a modified paste notifies,
     * takes the after snapshot and finishes; otherwise the edit is canceled.
     */
    private void finishPasteEdit(boolean valueModified) {
        if (valueModified) {
            fireChange();
            fUndoRedoManager.addAfterSnapshot(this);
            fUndoRedoManager.editingFinished();
        } else {
            fUndoRedoManager.editingCanceled();
        }
    }

    /**
     * One node per top-level property, in the root's order, each carrying its full subtree.
     */
    private java.util.List<PropertyTableNode<InputDataProperty>> createRootLevelRows() {
        final java.util.List<PropertyTableNode<InputDataProperty>> rootLevelNodes = new ArrayList<PropertyTableNode<InputDataProperty>>();
        for (InputDataProperty prop : fRoot.getData()) {
            rootLevelNodes.add(createNode(null, prop));
        }
        return rootLevelNodes;
    }

    /**
     * Builds a node holding a single-element list with the property and attaches all of its
     * descendants recursively; being static, other classes can build nodes the same way as this
     * table.
     */
    public static PropertyTableNode<InputDataProperty> createNode(PropertyTableNode<InputDataProperty> parent, InputDataProperty idp) {
        final PropertyTableNode<InputDataProperty> node =
                new PropertyTableNode<InputDataProperty>(parent, false,
                        java.util.Arrays.<InputDataProperty>asList(idp));
        addChildrenRecursively(node, idp);
        return node;
    }

    // If the root type is not supported for add/remove, we'll return null, which can be interpreted
    //  as "do not allow add/remove in this instance"
    @Nullable
    private ParameterRunnable<PropertyTableNode<InputDataProperty>> createRootLevelItemRemover() {
        // The remover ends editing, removes the property from the root, notifies observers, then
        // removes the node from the model and repaints. Non-supporting roots get null, which
        // callers check.
        if (fRoot instanceof RootWithAddRemoveSupport) {
            return new ParameterRunnable<PropertyTableNode<InputDataProperty>>() {
                @Override
                public void run(PropertyTableNode<InputDataProperty> node) {
                    fTable.stopEditing(false);
                    final InputDataProperty prop = node.getValue(NAME_COLUMN_INDEX);
                    ((RootWithAddRemoveSupport) fRoot).remove(prop);
                    fChangeNotifier.run();
                    fModel.remove(node);
                    fTable.getComponent().revalidate();
                    fTable.getComponent().repaint();
                }
            };
        }
        return null;
    }

    /**
     * Depth-first: child nodes are linked only through the parent argument of the
     * PropertyTableNode constructor, so the node tree ends up mirroring the full property tree.
     */
    private static void addChildrenRecursively(PropertyTableNode<InputDataProperty> parentNode, InputDataProperty parentProp) {
        for (InputDataProperty child : parentProp.getChildren()) {
            addChildrenRecursively(new PropertyTableNode<InputDataProperty>(parentNode, false, java.util.Arrays.<InputDataProperty>asList(child)), child);
        }
    }

    /**
     * Replaces the row's property with a fresh one the root creates under the same name,
     * discarding its type definition; going through commit keeps validation, the undo option and
     * notification consistent. Clear and an emptied type field use it.
     */
    private void reset(int row, boolean raiseChange, boolean recordUndo) {
        InputDataProperty currentProp = fModel.getValue(row, NAME_COLUMN_INDEX);
        InputDataProperty newProp = fRoot.create(currentProp.getName());
        commit(row, newProp, raiseChange, recordUndo);
    }

    /**
     * Central replacement path. Returns with no effect when the new property equals the current
     * one, or shows the validation message and returns when validation fails. With recordUndo
     * false the caller owns the undo bracketing, as in evaluation and bulk menu actions.
     */
    private void commit(int row, InputDataProperty newProp, boolean raiseChange,
                        boolean recordUndo) {
        InputDataProperty currentProp = fModel.getValue(row, NAME_COLUMN_INDEX);
        if (currentProp.equals(newProp)) {
            return;
        }
        hideError();
        final CommitValidationResult validate = validateCommit(currentProp, newProp);
        if (!validate.getMessage().isEmpty()) {
            showError(validate.getMessage());
            return;
        }

        if (recordUndo) {
            fUndoRedoManager.editingStarted();
            fUndoRedoManager.addBeforeSnapshot(this);
        }
        // Both properties are marked user-defined; the default cell predicate, when enabled, then
        // rejects their type cells.
        newProp.setUserDefined(true);
        currentProp.setUserDefined(true);
        final PropertyTableNode<InputDataProperty> node = replaceInputDataProperty(row, currentProp, newProp, raiseChange);
        // replaceInputDataProperty creates a node without children, so the new property's subtree
        // is attached here.
        addChildrenRecursively(node, newProp);
        // With raiseChange true, fireChange runs both inside replaceInputDataProperty and here.
        if (raiseChange) {
            fireChange();
        }
        fModel.setExpanded(row, true);

        if (recordUndo) {
            fUndoRedoManager.addAfterSnapshot(this);
            fUndoRedoManager.editingFinished();
        }
    }

    /**
     * Signals sent to InputTableEventListeners: STARTED when a type editor activates, FINISHED
     * when a definition commit or evaluation completes or an editor closes outside an evaluation.
     */
    public static enum DefinitionEvent {
        DEFINITION_STARTED, DEFINITION_FINISHED
    }


    /**
     * Receives DefinitionEvents from this table on the thread that triggers them.
     */
    public static interface InputTableEventListener {
        void tableChanged(DefinitionEvent event);
    }

    /**
     * Listeners are kept for the life of the table; duplicates are allowed and there is no removal
     * method.
     */
    public void addEventListener(InputTableEventListener listener) {
        fEventListeners.add(listener);
    }

    /**
     * Calls listeners in registration order, synchronously.
     */
    private void fireChangeEvent(DefinitionEvent type) {
        for(InputTableEventListener listener : fEventListeners) {
            listener.tableChanged(type);
        }
    }

    /**
     * Notifies the change notifier and the table model of a change.
     */
    private void fireChange() {
        // Observers run before the model refreshes its view of the rows.
        fChangeNotifier.run();
        fModel.fireChange();
    }

    /**
     * Checks direct children only; grandchildren that are cells are not considered.
     */
    private static boolean hasCellInChildren(InputDataProperty prop) {
        for (InputDataProperty idp : prop.getChildren()) {
            if (idp.isCell()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Produces the type text for each row and paints right-aligned action buttons plus a trailing
     * attribute summary in the type cell.
     */
    private class TypeColumn extends AbstractPropertyTableColumn<InputDataProperty> {
        /**
         * Pixel gaps for buttons and the summary; the height factor places the summary baseline at
         * 75% of the cell height.
         */
        private static final double BUTTON_PADDING = 5.0;
        private static final double PROPERTIES_LABEL_PADDING = 20.0;
        private static final double PROPERTIES_LABEL_CELL_HEIGHT_FACTOR = 0.75;

        TypeColumn() {
            super("Type");
        }

        @Override
        public String getText(InputDataProperty idp) {
            // While an evaluation is pending, every type cell shows the computing text instead of
            // its definition.
            if (fEvaluating) {
                return CoderResources.getString("typedef.computing");
            }
            final String result = idp.getDefinition();
            // The "<Undefined>" definition is replaced by a prompt, using a separate resource key
            // on macOS; constants are shown as "= " followed by their value.
            if (result.equals("<Undefined>")) {
                return CoderResources.getString("typedef.frozen.prompt" +
                                                (PlatformInfo.isMacintosh() ? ".mac" : ""));
            } else if (idp.isConstant()) {
                return "= " + idp.getValue();
            }

            String typeDefStr = result;
            // Fixed-point definitions have every occurrence of "embedded." removed from the
            // displayed text.
            if (idp.isFixedPoint()) {
                typeDefStr = typeDefStr.replace("embedded.", "");
            }

            String modifiedTypeDefStr = typeDefStr;

            // Globals that are function inputs are wrapped to show initialization: a definition
            // "double 1x1" with an initial value is shown as "initialized(double 1x1)", otherwise
            // "uninitialized(double 1x1)".
            if (fRoot instanceof GlobalsRoot && idp.isFunctionInput()) {
                if (idp.hasInitialValue()) {
                    // Format: initialized(<type spec>)
                    modifiedTypeDefStr = "initialized(" + modifiedTypeDefStr + ")";
                } else {
                    // Format: uninitialized(<type spec>)
                    modifiedTypeDefStr = "uninitialized(" + modifiedTypeDefStr + ")";
                }
            }

            return modifiedTypeDefStr;
        }

        /**
         * A null or locked property cannot be edited in the type column.
         */
        public boolean isEditable(InputDataProperty idp) {
            return idp != null && !idp.isLocked();
        }

        /**
         * Places an icon-sized button against the right edge of the row: x = row width − icon
         * width − offset, so with width 300, a 16-pixel icon and offset 5, x is 279; y sits 2
         * pixels below the row top.
         */
        private CellActionButton createVirtualComponent(CellPaintContext<InputDataProperty> ctx,
                                                        Icon icon,
                                                        final double xOffsetFromRight,
                                                        ParameterRunnable<MouseEvent> actionHandler) {
            // The button rectangle uses row coordinates, not cell coordinates, for its right
            // alignment.
            final Rectangle2D.Double r = new Rectangle2D.Double(ctx.getRowRect().getWidth() - icon.getIconWidth() - xOffsetFromRight,
                                                                ctx.getRowRect().getY() + 2,
                                                                icon.getIconWidth(),
                                                                icon.getIconHeight());
            return new CellActionButton(ctx.getRowIndex(), ctx.getColumnIndex(), r, icon, actionHandler);
        }

        /**
         * Add button: responds to the left mouse button only, waits for any edit in progress to
         * finish, then records one undo step that marks the property user-defined and adds a
         * struct field or a vararg depending on its kind.
         */
        private CellActionButton createVirtualAddButton(final CellPaintContext<InputDataProperty> ctx,
                                                        double xOffsetFromRight) {
            return createVirtualComponent(ctx, MiscellaneousIcon.ADD_ENTRY.getIcon(), xOffsetFromRight,
                                          new ParameterRunnable<MouseEvent>() {
                                              public void run(MouseEvent e) {
                                                  // Other mouse buttons are ignored so a context-menu
                                                  // click does not trigger the add.
                                                  if (e.getButton() != MouseEvent.BUTTON1) {
                                                      return;
                                                  }

                                                  fTable.stopEditing(false);
                                                  fUndoRedoManager.afterEditingFinished(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          fUndoRedoManager.editingStarted();
                                                          fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                                          ctx.getValue().setUserDefined(true);
                                                          // For a property that is neither struct nor varargin
                                                          // nothing is added, and the undo step still finishes
                                                          // with identical snapshots.
                                                          if (ctx.getValue().isStruct()) {
                                                               InputTableActionMenu.addStructField(
                                                                       fTable, ctx.getRowIndex(),
                                                                       fIdpConverter, fChangeNotifier);
                                                          } else if (ctx.getValue().isVarargin()) {
                                                               InputTableActionMenu.addVarArg(fTable,
                                                                                              ctx.getValue(),
                                                                                              ctx.getRowIndex(),
                                                                                              fIdpConverter,
                                                                                              fChangeNotifier);
                                                          }
                                                          fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                                          fUndoRedoManager.editingFinished();
                                                      }
                                                  });

                                              }
                                          });

        }

        /**
         * Properties button: left-click only, opens the properties dialog inside an undo edit
         * after any edit in progress finishes. The dialog's completion callback keeps the undo
         * step only when the after snapshot differs, so closing without changes leaves no entry.
         */
        private CellActionButton createVirtualPropertiesButton(final CellPaintContext<InputDataProperty> ctx,
                                                               double xOffsetFromRight) {
            return createVirtualComponent(ctx, DocumentIcon.ACTIONS.getIcon(), xOffsetFromRight,
                                          new ParameterRunnable<MouseEvent>() {
                                              public void run(MouseEvent e) {
                                                  if (e.getButton() != MouseEvent.BUTTON1) {
                                                      return;
                                                  }
                                                  fTable.stopEditing(false);
                                                  fUndoRedoManager.afterEditingFinished(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          fUndoRedoManager.editingStarted();
                                                          fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                                          InputTableActionMenu.showProperties(
                                                                  fTable, ctx.getValue(),
                                                                  fHelpMapPathProvider,
                                                                  new Runnable() {
                                                                      @Override
                                                                      public void run() {
                                                                          fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                                                          // Comparing snapshots is what decides between
                                                                          // finishing and canceling the edit opened before the
                                                                          // dialog.
                                                                          if (fUndoRedoManager.isAfterSnapshotDifferent()) {
                                                                              fUndoRedoManager.editingFinished();
                                                                          } else {
                                                                              fUndoRedoManager.editingCanceled();
                                                                          }
                                                                      }
                                                                  });
                                                      }
                                                  });
                                              }
                                          });
        }

        /**
         * Repaints buttons and the summary on each paint of a type cell, re-registering the
         * buttons with the virtual component manager for click handling.
         */
        @Override
        public PropertyTableDecorator<InputDataProperty> getDecorator() {
            // This decorator manages to:
            //  - paint the text,
            //  - paint the properties button where appropriate,
            //  - paint the add button where appropriate,
            //  - paint the attribute summary in addition to the rendered text
            //  - When the value being displayed is overly long, we elide and truncate the text.
            return new PropertyTableDecorator<InputDataProperty>() {

                @Override
                public boolean shouldPaintText(InputDataProperty value) {
                    return true;
                }

                @Override
                public void paintDecoration(final CellPaintContext<InputDataProperty> ctx,
                                            final Graphics2D g2d,
                                            VirtualComponentManager vmgr,
                                            Color background, Color selectionBackground) {
                    final InputDataProperty idp = ctx.getValue();

                    // Buttons left from the previous paint of this cell are cleared first so they
                    // do not pile up across repaints.
                    final List<VirtualComponent> virtualComponents = vmgr.getComponents(ctx.getRowIndex(), ctx.getColumnIndex());
                    if (!virtualComponents.isEmpty()) {
                        virtualComponents.clear();
                    }

                    // All virtual components are positioned/drawn to be right-aligned.
                    final List<VirtualComponent> comps = new LinkedList<VirtualComponent>();
                    // Locked and constant rows are treated as non-editable: they get no properties
                    // button, and an add button only if they are varargin.
                    final boolean editable = !idp.isLocked() && !idp.isConstant();

                    final double offsetFromRight = BUTTON_PADDING;
                    double computedOffset = 0;

                    // A properties button is added for editable structs, heterogeneous cells, and
                    // fixed-point types when fixed-point attributes are supported, but not for
                    // varargin; it sits 5 pixels from the right edge.
                    if (editable &&
                        (idp.isStruct() || (idp.isCell() && !idp.isHomogeneous()) ||
                         (idp.isFixedPoint() && IDPAttributes.supportsFixedPoint()))
                        && !idp.isVarargin()) {

                        comps.add(createVirtualPropertiesButton(ctx, offsetFromRight));
                    }

                    // The offset grows by one icon width per slot whether or not a button was
                    // added, so the add button sits in the second slot and the summary leaves room
                    // for two. With 16-pixel icons: properties at 5, add at 21, summary ending at
                    // row width − 42.
                    final int buttonWidth = DocumentIcon.ACTIONS.getIcon().getIconWidth();
                    computedOffset += buttonWidth;

                    if ((editable && idp.isStruct()) || idp.isVarargin()) {
                        comps.add(createVirtualAddButton(ctx, computedOffset + offsetFromRight));
                    }
                    computedOffset += buttonWidth;


                    // Paint a trailing attribute summary to the left of the buttons
                    if (idp.isStruct() ||
                        (idp.isFixedPoint() && IDPAttributes.supportsFixedPoint()) ||
                        (idp.isCell() && !idp.isHomogeneous())) {

                        final InputTablePainter inputPainter = ((InputTablePainter) fTable.getPainter());
                        // The summary starts 20 pixels after the rendered type text and must end
                        // before the button area. Example: row width 300, text ending at 120,
                        // 16-pixel icons: start 140, limit 258, space 118 pixels.
                        final double paintOffset = inputPainter.getTextStart() + inputPainter.getTextWidth() +
                                                    PROPERTIES_LABEL_PADDING;
                        final double truncDimension = ctx.getRowRect().getWidth() - (computedOffset + 2 * offsetFromRight);

                        // When the buttons leave no room after the text, no summary is drawn.
                        final double truncatedWidth = truncDimension - paintOffset;
                        if (truncatedWidth > 0.0) {
                            final String trailing = GuiDefaults.trimToLength(
                                ctx.getValue().getAttributeDisplayString(),
                                g2d.getFontMetrics(),
                                (int)truncatedWidth,
                                true);

                            // The trimmed summary is measured in the plain font, drawn in italics
                            // and right-aligned at the button area's left edge.
                            g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));
                            final Rectangle2D drawnStringBounds =
                                    g2d.getFontMetrics().getStringBounds(trailing, g2d);

                            g2d.setFont(g2d.getFont().deriveFont(Font.ITALIC));
                            g2d.drawString(trailing,
                                    (int)(truncDimension - drawnStringBounds.getWidth()),
                                    (int)(ctx.getCellRect().getY() + ctx.getCellRect().getHeight() * PROPERTIES_LABEL_CELL_HEIGHT_FACTOR));
                        }
                    }

                    // Registers the buttons for this cell so later mouse events are routed to
                    // their handlers.
                    vmgr.defineCellComponents(ctx.getRowIndex(), ctx.getColumnIndex(), comps);

                    // Buttons are painted after the whole table has been painted, so they appear
                    // over the cell contents.
                    ctx.afterTablePainted(new Runnable() {
                        @Override
                        public void run() {
                            for (VirtualComponent vc : comps) {
                                vc.paint(g2d);
                            }
                        }
                    });
                }
            };
        }
    }

    /**
     * Shows property names; for properties whose parent is an object and which report a defining
     * class, the class is moved into a suffix.
     */
    private class NameColumn extends AbstractPropertyTableColumn<InputDataProperty> {
        NameColumn() {
            super("Name");
        }

        @Override
        public String getText(InputDataProperty idp) {
            String name = idp.getName();
            String definedClass = idp.getClassDefinedIn();
            // Example: name "x_Base" with defining class "Base" becomes "x (Base)". The "_"+class
            // text is used as a regular expression by replaceAll.
            if ((idp.getParent() != null) &&
                idp.getParent().isObject() &&
                ((definedClass != null) && !definedClass.isEmpty())) {
                final String namePatternWithDefinedClass = '_' + definedClass;
                name = name.replaceAll(namePatternWithDefinedClass, "");
                name += " (" + idp.getClassDefinedIn() + ")";
            }

            return name;
        }

        @Override
        public boolean isEditable(InputDataProperty idp) {
            // Null, locked, cell-element and property entries cannot be renamed.
            return (idp != null)
                   && (!idp.isLocked())
                   && (!idp.isCellElement())
                   && (!idp.isProperty());
        }
    }

    /**
     * Chooses the editor for a clicked cell, or null when the cell is not editable in place.
     */
    private class CellEditorFactory implements PropertyTableCellEditorFactory<InputDataProperty> {
        CellEditorFactory() {
        }

        @Override
        public PropertyTableCellEditor<InputDataProperty> createWidget(PropertyTable<InputDataProperty> table,
                                                                       int rowIndex, int columnIndex,
                                                                       InputDataProperty idp) {
            // Any non-deferred property gets a type editor; deferred properties get none here.
            if (columnIndex == TYPE_COLUMN_INDEX && !idp.isDeferred()) {
                return new TypeCellEditor(idp, rowIndex);

            } else if (columnIndex == NAME_COLUMN_INDEX
                        // Names are editable only for struct fields or when the root supports add/remove
                        && ((idp.getParent() != null && idp.getParent().isStruct())
                           || (fRoot instanceof RootWithAddRemoveSupport))) {
                // Names are editable for struct fields or in roots with add/remove support; only
                // such roots supply a name predicate, otherwise it is null.
                final NameCellEditor.NamePredicate namePredicate = fRoot instanceof RootWithAddRemoveSupport ?
                        ((RootWithAddRemoveSupport) fRoot).getNamePredicate() : null;
                return new NameCellEditor(InputTable.this, idp, namePredicate);
            }

            return null;
        }
    }

    /**
     * In-cell type editor. It edits a clone, so the live row changes only through commit, and
     * compares its result against an untouched baseline clone to decide what to keep.
     */
    private class TypeCellEditor implements ClickSensitiveCellEditor<InputDataProperty> {

        /**
         * Unmodified clone taken when editing starts; used for change detection, for recovering
         * children and for undefined checks.
         */
        private final InputDataProperty fOldProperty;
        private final InputDataProperty fCurrentProperty;
        
        private final int fRow;
        private final FormattedTypeField fTextField;
        private final MJPanel fPanel;
        private final Runnable fCleanupRunnable;
        private Point fInitialClickPoint;
        private String fDisplayedText;
        private String fOldText;
        private TypeEntryMode fPreviousMode;
        private MJPopupMenu fPopup;

        TypeCellEditor(InputDataProperty inputProperty, int row) {
            // Two independent clones: fCurrentProperty is bound to the text field, fOldProperty
            // stays as it was.
            fOldProperty = inputProperty.clone();
            fCurrentProperty = inputProperty.clone();
            // The last argument tells the field whether it edits a global, which affects the entry
            // modes it offers.
            fTextField = new FormattedTypeField(fTable, fCurrentProperty, fRoot instanceof GlobalsRoot);
            fTextField.setName(fTable.getName() + ".editor");
            fTextField.lockFormatTip();
            fRow = row;
            fPanel = new MJPanel(new GridBagLayout());
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.fill = GridBagConstraints.BOTH;
            fPanel.add(fTextField.getComponent(), constraints);

            // Let the panel behave as a cell editor that stops table editing on commit or cancel.
            final Window editorWindow = SwingUtilities.windowForComponent(fTable.getTableComponent());
            // Makes the panel act as a cell editor: any event from a component in the same window
            // but outside the table counts as a commit and stops editing. The returned runnable
            // undoes this wiring and is run in dispose.
            fCleanupRunnable = Widgets.behaveAsCellEditor(fPanel, false, new Widgets.FauxEditorStrategy() {
                public void onCommitOrCancel(boolean committed) {
                    fTable.stopEditing(false);
                }

                @Override
                public boolean isActionableSource(Component component) {
                    // Both conditions are needed: components in other windows, and the table
                    // itself, do not end the edit.
                    return Utilities.areEqual(editorWindow, SwingUtilities.windowForComponent(component)) &&
                            !SwingUtilities.isDescendingFrom(component, fTable.getTableComponent());
                }

                @Override
                public boolean isTreatAsCommit(Component component) {
                    return true;
                }

                @Override
                public boolean isCleanupOnActivation() {
                    return true;
                }
            });
        }

        /**
         * {@inheritDoc}
         */
        public void setInitialClickPoint(Point p) {
            // Stored in screen coordinates and converted into text field coordinates in activate.
            fInitialClickPoint = p;
        }

        /**
         * Constants switch the field into constant mode (global constant for globals) without
         * loading text; other properties load the class name for objects or the definition
         * otherwise. The mode is recorded afterwards so commit can detect a mode change.
         */
        @Override
        public void loadData(Object objectToEdit, String displayedText) {
            fDisplayedText = displayedText;
            final InputDataProperty prop = (InputDataProperty)objectToEdit;

            // In the constant branch fOldText keeps its earlier value and the field text is not
            // set.
            if (prop.isConstant()) {
                fTextField.setMode((fRoot instanceof GlobalsRoot) ?
                                    TypeEntryMode.GLOBAL_CONSTANT : TypeEntryMode.CONSTANT);

            } else {
                if (prop.isObject()) {
                    fOldText = prop.getClassName();
                } else {
                    fOldText = prop.getDefinition(false);
                }

                fTextField.setText(fOldText);
            }

            // Captured after any mode switch above, so only changes the user makes later count as
            // a mode change.
            fPreviousMode = fTextField.getMode();
        }

        /**
         * The commit waits until the undo manager reports that editing has finished, then runs
         * with evaluation allowed.
         */
        @Override
        public void commitData() {
            // Defer the commit until any editing in progress has finished
            fUndoRedoManager.afterEditingFinished(new Runnable() {
                @Override
                public void run() {
                    commitData(true);
                }
            });
        }

        /**
         * Decision path: empty text clears the initial value or resets the type; unrecognized type
         * text is first checked for enumerations with evaluation running, then retried with
         * evaluation disallowed and evaluated as an example expression; recognized type text
         * builds the property directly.
         */
        public void commitData(boolean allowEvaluation) {
            if (fCurrentProperty.isVarargin()) {
                // Varargin types are not edited here
                return;
            }

            // Empty text in initial-value mode clears only the initial value; in other modes it
            // resets the row, unless the type was already undefined.
            if (fTextField.getFullText().isEmpty()) {
                if (fTextField.getMode() == TypeEntryMode.INITIAL_VALUE) {
                    fModel.getValue(fRow, NAME_COLUMN_INDEX).setInitialValue(null);
                    fChangeNotifier.run();
                    // evaluationFinished does nothing when no evaluation is active, so this path
                    // is safe outside the two-pass flow.
                    evaluationFinished(false);
                } else if (!fOldProperty.isUndefined()) {
                    reset(fRow, true, true);
                }
            } else if (allowEvaluation && (fTextField.getTypeName() == null)) {
                evaluationStarted();
                fTextField.afterEnumerationCheck(new Runnable() {
                    @Override
                    public void run() {
                        commitData(false);
                    }
                });
            } else if (fTextField.getTypeName() == null) {
                // Second pass with no recognized type: the text is evaluated only if it is
                // non-empty and either the mode changed or it differs from both the old value and
                // the old text; otherwise the evaluation ends with its undo edit canceled.
                final String evalString = fTextField.getFullText().trim();
                if (!evalString.isEmpty() &&
                    (fTextField.getMode() != fPreviousMode ||
                     (!evalString.equals(fOldProperty.getValue().trim()) &&
                      !evalString.equals(fOldText)))) {

                    evaluationStarted();
                    IDPUtils.evaluateExampleExpression(fCurrentProperty, evalString, new ParameterRunnable<ExampleConversionResult>() {
                        @Override
                        public void run(ExampleConversionResult result) {
                            if (result.getMessage().isEmpty()) {
                                try {
                                    final InputDataProperty inputProperty =
                                        fRoot.createFromResult(result, fChangeListener);

                                    // Modes without initial-value support store the text as the
                                    // value and keep or, in CONSTANT mode, force constness;
                                    // GLOBAL_CONSTANT stores the value, empties the initial value
                                    // and makes it constant; other modes store the text as the
                                    // initial value and make it non-constant.
                                    if (!fTextField.getMode().isSupportsInitialValue()) {
                                        inputProperty.setValue(evalString);
                                        inputProperty.setConstant(inputProperty.isConstant() || fTextField.getMode() == TypeEntryMode.CONSTANT, true);
                                    } else if (fTextField.getMode() == TypeEntryMode.GLOBAL_CONSTANT) {
                                        inputProperty.setValue(evalString);
                                        inputProperty.setInitialValue("");
                                        inputProperty.setConstant(true, true);
                                    } else {
                                        inputProperty.setValue("");
                                        inputProperty.setInitialValue(evalString);
                                        inputProperty.setConstant(false, true);
                                    }

                                    // Any constant result ends up holding the typed text as its
                                    // value.
                                    if (inputProperty.isConstant()) {
                                        inputProperty.setValue(evalString);
                                    }

                                    // A changed result is committed inside the undo edit opened by
                                    // evaluationStarted, which evaluationFinished(false) closes;
                                    // an unchanged result cancels that edit.
                                    if (!inputProperty.equals(fOldProperty)) {
                                        fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                        commit(fRow, inputProperty, true, false);
                                        fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                        evaluationFinished(false);
                                        definitionFinished();
                                    } else {
                                        evaluationFinished(true);
                                        definitionFinished();
                                    }

                                } catch (IOException ex) {
                                    // An IOException from building the property is rethrown as an
                                    // unchecked exception inside the evaluation callback.
                                    throw new IllegalStateException(ex);
                                }

                            } else {
                                // An evaluation error is shown, the undo edit is canceled and the
                                // definition is reported as finished.
                                showError(result.getMessage());
                                evaluationFinished(true);
                                definitionFinished();
                            }
                        }
                    });
                } else {
                    evaluationFinished(true);
                    definitionFinished();
                }
            } else {
                // Recognized type name: start from the root's default property with the same name
                // and apply the chosen class.
                final InputDataProperty prop = fRoot.create(fCurrentProperty.getName());
                prop.setClass(fTextField.getTypeName(), false);

                // When the class is unchanged, attributes and value carry over from the edited
                // clone.
                if (prop.getClassName().equals(fCurrentProperty.getClassName())) {
                    prop.setAttributes(fCurrentProperty.getAttributes());
                    prop.setValue(fCurrentProperty.getValue());
                }

                // Size, complexity, enumeration status and, for cells, homogeneity come from the
                // text field.
                prop.setSize(fTextField.getSize(), false);
                prop.setComplex(fTextField.isComplex(), false);
                prop.setIsEnum(fTextField.isKnownEnumerationName(prop.getClassName()));

                if (prop.isCell()) {
                    prop.setHomogeneous(fTextField.isHomogeneous());
                }

                // Preserve the existing children when both are structs, both are cells of the
                // same kind and size, or both are strings
                if ((prop.isStruct() && fOldProperty.isStruct())               ||
                    (prop.isCell() && fOldProperty.isCell()                    &&
                     prop.isHomogeneous() == fOldProperty.isHomogeneous()      &&
                     prop.getSizeString().equals(fOldProperty.getSizeString()) ) ||
                    (prop.isString() && fOldProperty.isString())) {

                    // The baseline's fields are added to the new property as the same objects, not
                    // copies.
                    for (InputDataProperty field : fOldProperty.getChildren()) {
                        prop.addField(field);
                    }
                }

                // A hierarchical type that still has no children, for example a newly chosen
                // struct with no struct to inherit from, gets children created or copied from the
                // old property.
                if (prop.isHierarchical() && prop.numChildren() == 0) {
                    prop.createOrCopyChildren(fOldProperty);
                }

                // Preserve initial value when the class is unchanged
                if (prop.getClassName().equals(fOldProperty.getClassName())) {
                    // Without this, changing only the size of a global would drop its initial
                    // value.
                    prop.setInitialValue(fCurrentProperty.getInitialValue());
                }

                // Reached while evaluating when the enumeration check resolved the type name:
                // commit runs inside the open undo edit, which is canceled if the snapshots match.
                // Outside an evaluation, commit records its own undo step.
                if (fEvaluating) {
                    fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                    commit(fRow, prop, true, false);
                    fUndoRedoManager.addAfterSnapshot(InputTable.this);
                    evaluationFinished(!fUndoRedoManager.isAfterSnapshotDifferent());
                    definitionFinished();
                } else {
                    commit(fRow, prop, true, true);
                }
            }
        }

        public JComponent getComponent() {
            return fPanel;
        }

        /**
         * Focuses the field, replays the opening click at the matching text position, keeps
         * editing alive when focus leaves the table, and announces DEFINITION_STARTED.
         */
        public void activate() {
            fTextField.requestFocus();
            if (fInitialClickPoint != null) {
                SwingUtilities.convertPointFromScreen(fInitialClickPoint, fTextField.getComponent());
                fTextField.clickFromRendererIntoEditor(fDisplayedText, fInitialClickPoint);
                fTextField.unlockFormatTip();
            }
            // Without this override, focus moving to a popup or dialog of the field could end the
            // edit.
            fTable.setOverrideStopEditingOnFocusLost(true);
            definitionStarted();
        }

        /**
         * Undoes the faux-editor wiring, hides any popup and disposes the field.
         */
        public void dispose() {
            fCleanupRunnable.run();
            if (fPopup != null) {
                fPopup.hide();
                fPopup = null;
            }
            fTextField.dispose();
            // During an evaluation, DEFINITION_FINISHED is left to the evaluation callback so it
            // is not sent twice.
            if (!fEvaluating) {
                definitionFinished();
            }
        }
    }

    /**
     * Both helpers forward to fireChangeEvent and exist to pair start and finish calls clearly.
     */
    private void definitionStarted() {
        fireChangeEvent(DefinitionEvent.DEFINITION_STARTED);
    }

    private void definitionFinished() {
        fireChangeEvent(DefinitionEvent.DEFINITION_FINISHED);
    }

    /**
     * Guarded so repeated calls open only one undo edit and one pending computation; must be
     * paired with evaluationFinished, which reverses each step.
     */
    private void evaluationStarted() {
        if (!fEvaluating) {
            fEvaluating = true;
            fConfiguration.addPendingComputation();
            fTable.setEnabled(false);
            fTable.repaint();
            fUndoRedoManager.editingStarted();
        }
    }

    /**
     * Ends the evaluation only if one is active: re-enables the table, removes the pending
     * computation, then cancels the undo edit when suppressUndo is true or finishes it otherwise.
     */
    private void evaluationFinished(boolean suppressUndo) {
        if (fEvaluating) {
            fEvaluating = false;
            fTable.setEnabled(true);
            fConfiguration.removePendingComputation();
            if (suppressUndo) {
                fUndoRedoManager.editingCanceled();
            } else {
                fUndoRedoManager.editingFinished();

            }

            // Relayout and repaint run on a later event-dispatch turn, after the current commit
            // has updated the model.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fTable.getComponent().revalidate();
                    fTable.repaint();
                }
            });
        }
    }

    /**
     * Carries the first validation failure; an empty message means the commit may proceed.
     */
    private static class CommitValidationResult {
        private String fMessage;
        CommitValidationResult(String message) {
            fMessage = message;
        }

        public void setMessage(String message) {
            fMessage = message;
        }

        public String getMessage() {
            return fMessage;
        }
    }

    /**
     * True when class, size string, complexity and homogeneity match, `that` has no value, and
     * `current`, if it is a struct or cell, already has children.
     */
    private static boolean isSameType(InputDataProperty current, InputDataProperty that) {
        return that.getClassName().equals(current.getClassName()) &&
                that.getSizeString().equals(current.getSizeString()) &&
               ((that.getValue() == null) || (that.getValue().isEmpty())) &&
                that.isComplex() == current.isComplex() &&
               (!(current.isStruct() || current.isCell()) || current.numChildren() > 0) &&
                current.isHomogeneous() == that.isHomogeneous();
    }

    /**
     * Checks rules in order and keeps only the first failure: a constant on a non-function input,
     * a heterogeneous cell that is not fully fixed-size, a non-scalar string, and a non-char
     * defined child of a string.
     */
    private static CommitValidationResult validateCommit(InputDataProperty currentProp, InputDataProperty newProp) {
        final CommitValidationResult result = new CommitValidationResult("");

        if (!currentProp.isFunctionInput() && newProp.isConstant()) {
            result.setMessage(CoderResources.getString("typedef.error.nonFunctionInputConstant"));
        } else if (!newProp.isHomogeneous() && !IDPUtils.isAllFixedSize(newProp.getSizeString())) {
            result.setMessage(CoderResources.getString("typedef.error.variableSizeHeterogeneousCellUnsupported"));
        } else if (newProp.isString() && !IDPUtils.isScalar(newProp.getSizeString())) {
            result.setMessage(CoderResources.getString("typedef.error.nonScalarString"));
        } else if (currentProp.hasParent() && currentProp.getParent().isString() && !newProp.isUndefined() &&
                   newProp.getClassID() != IDPClassEnum.CHAR) {
            result.setMessage(CoderResources.getString("typedef.error.nonCharString"));
        }

        return result;
    }

    /**
     * Both conditions are required: the target must declare the parameter, and the configuration
     * must set it to true.
     */
    private boolean isPreconditioningEnabled() {
        return fConfiguration.getTarget().getParam("param.UsePreconditions") != null &&
               fConfiguration.getParamAsBoolean("param.UsePreconditions");
    }

    /**
     * Builds the context menu for a clicked cell: clipboard items, size and homogeneity choices,
     * field, vararg and global removal, then actions that apply to every row of the root.
     */
    private PropertyTableContextMenuCustomizer createContextMenuCustomizer() {
        return new PropertyTableContextMenuCustomizer() {
             public void customize(MJPopupMenu contextMenu, final int row, final int column) {
                 
                 // Entry-point tables with preconditioning enabled get none of these items.
                 if (fRoot instanceof EntryPointRoot && isPreconditioningEnabled()) {
                     return;
                 }

                 // Clicks on empty space produce no custom items.
                 final InputDataProperty primary = fModel.getValue(row, column);
                 if (primary == null) {
                     return;
                 }

                 contextMenu.setBackground(Color.WHITE);

                 InternalUtilities.debugLog(InputTable.this, "Begin customization of context menu");
                 final Toolkit toolkit = Toolkit.getDefaultToolkit();
                 final Clipboard clipboard = toolkit.getSystemClipboard();

                 // Flags aggregated over every selected row drive which items appear.
                 // allSelectedAreFields is seeded from the clicked row and the other "all" flags
                 // start true, so with no selection they keep those seeds.
                 boolean anyLockedSelected = false;
                 boolean anyConstantSelected = false;
                 boolean anyDynamicSizeSelected = false;
                 boolean selectionIsAllFixedSize = true;
                 boolean anyUnboundedSelected = false;
                 boolean allSelectedAreFields = primary.isField();
                 boolean allSelectedAreFunctionInputs = true;
                 boolean allSelectedAreVararg = true;

                 for (int rowId : fTable.getSelectionModel().getSelectedRows()) {
                     final InputDataProperty prop = fModel.getValue(rowId, NAME_COLUMN_INDEX);

                     anyLockedSelected |= prop.isLocked();
                     anyConstantSelected |= prop.isConstant();

                     allSelectedAreFields &= prop.isField();
                     allSelectedAreFunctionInputs &= prop.isFunctionInput();
                     allSelectedAreVararg &= prop.isVararg();

                     // Per dimension: any dynamic, all fixed, and any unbounded; a row with no
                     // dimensions leaves all three unchanged.
                     for (InputDataPropertyDimSize dimSize : prop.getAttributes().getDimensions()) {
                         anyDynamicSizeSelected |= dimSize.isDimDynamic();
                         selectionIsAllFixedSize &= !dimSize.isDimDynamic();
                         anyUnboundedSelected |= dimSize.isDimUnbounded();
                     }
                 }


                 // Copy and paste are offered only on the type column: copy needs one defined row
                 // selected, paste needs the property flavor on the clipboard and no locked row
                 // selected.
                 if (column == TYPE_COLUMN_INDEX) {
                     boolean menuItemAdded = false;
                     final boolean singleSelected = fTable.getSelectionModel().getSelectedRowCount() == 1;

                     if (singleSelected && ! primary.isUndefined()) {
                         contextMenu.add(new MJAbstractAction(BuiltInResources.getString("action.copy")) {
                             public void actionPerformed(ActionEvent arg0) {
                                 doCopy();
                             }
                         });
                         menuItemAdded = true;
                     }

                     // Checks the system clipboard's current flavors, so a property copied by
                     // another table instance in the same JVM can be pasted.
                     if (java.util.Arrays.asList(clipboard.getAvailableDataFlavors()).contains(IDP_DATA_FLAVOR)
                             && !anyLockedSelected) {
                         contextMenu.add(new MJAbstractAction(BuiltInResources.getString("action.paste")) {
                             public void actionPerformed(ActionEvent arg0) {
                                 doPaste();
                             }
                         });
                         menuItemAdded = true;
                     }
                     if (menuItemAdded) {
                         contextMenu.add(new JPopupMenu.Separator());
                     }
                 }

                 // Size, homogeneity and field actions are hidden when any selected row is
                 // constant or locked.
                 if ((!anyConstantSelected) && (!anyLockedSelected)) {

                     MJRadioButtonMenuItem homogeneousRadioButton;

                     // The homogeneity pair appears only for a single selected cell; each action
                     // does its work only when isSelected reports true, inside one undo step.
                     if (primary.isCell() && (fTable.getSelectionModel().getSelectedRowCount() == 1)) {
                         homogeneousRadioButton = new MJRadioButtonMenuItem(
                                 new MJAbstractAction(CoderResources.getString("typedef.makeHomogeneous")) {
                             public void actionPerformed(ActionEvent e) {
                                 if (isSelected()) {
                                     fUndoRedoManager.editingStarted();
                                     fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                     InputTableActionMenu.makeHomogeneous(fTable, primary, row, primary, fChangeNotifier);
                                     fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                     fUndoRedoManager.editingFinished();
                                 }
                             }
                         });
                         homogeneousRadioButton.setSelected(primary.isHomogeneous());
                         homogeneousRadioButton.setName("wfa.contextmenu.makeHomogeneous");
                         contextMenu.add(homogeneousRadioButton);

                         MJRadioButtonMenuItem heterogeneousRadioButton = new MJRadioButtonMenuItem(
                                 new MJAbstractAction(CoderResources.getString("typedef.makeHeterogeneous")) {
                             public void actionPerformed(ActionEvent e) {
                                 if (isSelected()) {
                                     fUndoRedoManager.editingStarted();
                                     fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                     InputTableActionMenu.makeHeterogeneous(fTable, primary, row, primary, fChangeNotifier);
                                     fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                     fUndoRedoManager.editingFinished();
                                 }
                             }
                         });
                         heterogeneousRadioButton.setSelected(!primary.isHomogeneous());
                         // Heterogeneous is disabled unless every dimension of the cell is fixed,
                         // matching the validation rule in validateCommit.
                         heterogeneousRadioButton.setEnabled(IDPUtils.isAllFixedSize(primary.getSizeString()));
                         heterogeneousRadioButton.setName("wfa.contextmenu.makeHeterogeneous");
                         contextMenu.add(heterogeneousRadioButton);

                         contextMenu.add(new JPopupMenu.Separator());
                     }

                     // Fixed, variable and unbounded size choices appear for non-cells and
                     // homogeneous cells and apply to every selected row in one undo step.
                     if (!primary.isCell() || (primary.isCell() && primary.isHomogeneous())) {

                         MJRadioButtonMenuItem radioMenuItem = new MJRadioButtonMenuItem(
                            new MJAbstractAction(CoderResources.getString("typedef.makeFixed")) {
                             public void actionPerformed(ActionEvent e) {
                                 if (isSelected()) {
                                     fUndoRedoManager.editingStarted();
                                     fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                     for (int rowId : fTable.getSelectionModel().getSelectedRows()) {
                                         InputTableActionMenu.makeFixedSize(fTable, rowId, fChangeNotifier);
                                     }
                                     fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                     fUndoRedoManager.editingFinished();
                                 }
                             }
                         });
                         radioMenuItem.setSelected(selectionIsAllFixedSize);
                         radioMenuItem.setName("wfa.contextmenu.makeFixed");
                         contextMenu.add(radioMenuItem);

                         radioMenuItem = new MJRadioButtonMenuItem(new MJAbstractAction(CoderResources.getString("typedef.makeVariable")) {
                             public void actionPerformed(ActionEvent e) {
                                 if (isSelected()) {
                                     fUndoRedoManager.editingStarted();
                                     fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                     for (int rowId : fTable.getSelectionModel().getSelectedRows()) {
                                         InputTableActionMenu.makeVariableSize(fTable, rowId, fChangeNotifier);
                                     }
                                     fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                     fUndoRedoManager.editingFinished();
                                 }
                             }
                         });
                         // Fixed shows selected when every dimension is fixed, Variable when some
                         // dimension is dynamic and none unbounded, Unbounded when any is
                         // unbounded; a 1 x :10 row selects Variable.
                         radioMenuItem.setSelected(anyDynamicSizeSelected & !anyUnboundedSelected);
                         radioMenuItem.setName("wfa.contextmenu.makeVariable");
                         contextMenu.add(radioMenuItem);

                         radioMenuItem = new MJRadioButtonMenuItem(new MJAbstractAction(CoderResources.getString("typedef.makeUnbounded")) {
                             public void actionPerformed(ActionEvent e) {
                                 if (isSelected()) {
                                     fUndoRedoManager.editingStarted();
                                     fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                     for (int rowId : fTable.getSelectionModel().getSelectedRows()) {
                                         InputTableActionMenu.makeUnboundedSize(fTable, rowId, fChangeNotifier);
                                     }
                                     fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                     fUndoRedoManager.editingFinished();
                                 }
                             }
                         });
                         radioMenuItem.setSelected(anyUnboundedSelected);
                         radioMenuItem.setName("wfa.contextmenu.makeUnbounded");
                         contextMenu.add(radioMenuItem);

                         contextMenu.add(new JPopupMenu.Separator());
                     }

                     // Field removal collects nodes before removing, because each removal shifts
                     // later row indices; it removes each field from its parent and the model,
                     // then notifies after the undo step closes.
                     if (allSelectedAreFields) {
                         contextMenu.add(new MJAbstractAction(CoderResources.getString("typedef.removeField")) {
                             public void actionPerformed(ActionEvent arg0) {
                                 fTable.stopEditing(false);
                                 fUndoRedoManager.editingStarted();
                                 fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                 // Selected nodes are captured first so removals do not change
                                 // which rows are visited.
                                 final List<PropertyTableNode> selectedNodes = new LinkedList<PropertyTableNode>();

                                 for (int rowId : fTable.getSelectionModel().getSelectedRows()) {
                                     selectedNodes.add(fModel.getNode(rowId));
                                 }

                                 for (PropertyTableNode node1 : selectedNodes) {
                                     InputDataProperty selectedProp = (InputDataProperty) node1.getValue(NAME_COLUMN_INDEX);
                                     InputDataProperty parent = selectedProp.getParent();

                                     if (parent != null) {
                                         parent.delField(selectedProp);
                                     }

                                     fModel.remove(node1);
                                 }
                                 fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                 fUndoRedoManager.editingFinished();
                                 fireChange();
                             }
                         });

                         contextMenu.add(new MJAbstractAction(CoderResources.getString("typedef.insertField")) {
                             public void actionPerformed(ActionEvent e) {
                                 fUndoRedoManager.editingStarted();
                                 fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                                 // The new field goes into the clicked field's parent, below the
                                 // clicked row.
                                 InputTableActionMenu.addStructFieldBelow(fTable, primary.getParent(), row, fIdpConverter, fChangeNotifier);
                                 fUndoRedoManager.addAfterSnapshot(InputTable.this);
                                 fUndoRedoManager.editingFinished();
                             }
                         });

                         contextMenu.add(new JPopupMenu.Separator());
                     }
                 }

                 // Vararg removal follows the same collect-then-remove pattern, deleting each
                 // vararg from its parent.
                 if (allSelectedAreVararg) {

                     contextMenu.add(new MJAbstractAction(CoderResources.getString("typedef.removeVarArg")) {
                         public void actionPerformed(ActionEvent e) {
                             fTable.stopEditing(false);
                             fUndoRedoManager.editingStarted();
                             fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                             final List<PropertyTableNode> selectedNodes = new LinkedList<PropertyTableNode>();

                             for (int rowId : fTable.getSelectionModel().getSelectedRows()) {
                                 selectedNodes.add(fModel.getNode(rowId));
                             }

                             for (PropertyTableNode node : selectedNodes) {
                                 InputDataProperty selectedProp = (InputDataProperty) node.getValue(NAME_COLUMN_INDEX);
                                 InputDataProperty parent = selectedProp.getParent();

                                 if (parent != null) {
                                     parent.delVararg(selectedProp);
                                 }

                                 fModel.remove(node);
                             }
                             fUndoRedoManager.addAfterSnapshot(InputTable.this);
                             fUndoRedoManager.editingFinished();
                             fireChange();
                         }
                     });

                     contextMenu.add(new JPopupMenu.Separator());
                 }

                 // Globals tables whose selection contains only function inputs get a remove entry
                 // that runs the root-level remover on each selected node in one undo step.
                 if (fRoot instanceof GlobalsRoot && allSelectedAreFunctionInputs) {

                     final String removeName = MessageFormat.format(
                            CoderResources.getString("wfa.inputTypes.table.removeFormat"),
                            CoderResources.getString("wfa.inputTypes.globals.tableDescriptor"));

                     contextMenu.add(new MJAbstractAction(removeName) {
                         public void actionPerformed(ActionEvent e) {
                             final ParameterRunnable<PropertyTableNode<InputDataProperty>> r = createRootLevelItemRemover();
                             if (r == null) {
                                 return;
                             }

                             final List<PropertyTableNode<InputDataProperty>> selectedNodes =
                                     new ArrayList<PropertyTableNode<InputDataProperty>>();

                             for (int rowId : fTable.getSelectionModel().getSelectedRows()) {
                                 selectedNodes.add(
                                         fModel.getNode(rowId));
                             }

                             fUndoRedoManager.editingStarted();
                             fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                             for (PropertyTableNode<InputDataProperty> node : selectedNodes) {
                                 r.run(node);
                             }
                             fUndoRedoManager.addAfterSnapshot(InputTable.this);
                             fUndoRedoManager.editingFinished();
                         }
                     });

                     contextMenu.add(new JPopupMenu.Separator());
                 }

                 // Heading naming the root; the two actions after it apply to every row, not just
                 // the selection.
                 MJLabel rootCustomizerLabel =
                        new MJLabel(MessageFormat.format(
                                CoderResources.getString("typedef.rootScopedActionsHeader"),
                                fRoot.getRootDescriptor()));
                 rootCustomizerLabel.setBackground(UIManager.getColor("MenuItem.background"));
                 rootCustomizerLabel.setOpaque(true);
                 rootCustomizerLabel.setFont(rootCustomizerLabel.getFont().deriveFont(Font.BOLD));
                 rootCustomizerLabel.setBorder(new EmptyBorder(new Insets(0, 10, 0, 0)));
                 contextMenu.add(rootCustomizerLabel);

                 // Expands all rows first so nested undefined entries are reached, then turns each
                 // undefined row into a real, scalar double (varargin rows keep the root's
                 // default) without per-row notification; one fireChange and one undo step follow.
                 contextMenu.add(new MJAbstractAction(CoderResources.getString("typedef.allScalarDouble")) {
                     public void actionPerformed(ActionEvent e) {
                         fTable.stopEditing(false);
                         fTable.getModel().expandAll();
                         fUndoRedoManager.editingStarted();
                         fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                         boolean valueModified = false;
                         for (int rowIndex = 0; rowIndex < fTable.getModel().getRowCount(); rowIndex++) {
                             final InputDataProperty prop = fTable.getModel().getValue(rowIndex, NAME_COLUMN_INDEX);
                             if (prop.isUndefined()) {

                                 final InputDataProperty newProp =
                                         fRoot.create(prop.getName());
                                 // Varargin rows are committed as created by the root, without
                                 // being forced to double.
                                 if (!newProp.isVarargin()) {
                                     newProp.setClass("double", false);
                                     newProp.setSize("1 x 1", false);
                                     newProp.setComplex(false, false);
                                 }

                                 commit(rowIndex, newProp, false, false);
                                 valueModified = true;
                             }
                         }
                         if (valueModified) {
                             fireChange();
                             fUndoRedoManager.addAfterSnapshot(InputTable.this);
                             fUndoRedoManager.editingFinished();
                         } else {
                             fUndoRedoManager.editingCanceled();
                         }
                     }
                 });

                 // Resets every defined row to the root's default for its name, notifying once at
                 // the end; if every row was already undefined the undo edit is canceled.
                 contextMenu.add(new MJAbstractAction(CoderResources.getString("typedef.clear")) {
                     public void actionPerformed(ActionEvent e) {
                         fTable.stopEditing(true);
                         fUndoRedoManager.editingStarted();
                         fUndoRedoManager.addBeforeSnapshot(InputTable.this);
                         boolean valueModified = false;
                         for (int rowIndex = 0; rowIndex < fTable.getModel().getRowCount(); rowIndex++) {
                             final InputDataProperty prop = fTable.getModel().getValue(rowIndex, NAME_COLUMN_INDEX);
                             if (! prop.isUndefined()) {
                                 reset(rowIndex, false, false);
                                 valueModified = true;
                             }
                         }
                         if (valueModified) {
                             fireChange();
                             fUndoRedoManager.addAfterSnapshot(InputTable.this);
                             fUndoRedoManager.editingFinished();
                         } else {
                             fUndoRedoManager.editingCanceled();
                         }
                     }
                 });
                 InternalUtilities.debugLog(InputTable.this, "End customization of context menu");
             }
        };
    }

    /**
     * Fallback handler: shows errors in a modal error dialog parented to the table's frame.
     */
    private class DefaultErrorHandler implements ErrorHandler {
        private DefaultErrorHandler() {
        }

        @Override
        public void showError(String message) {
            MJOptionPane.showMessageDialog(
                    MJFrame.getFrame(fTable.getComponent()),
                    message,
                    CoderResources.getString("typedef.error.generic.title"),
                    JOptionPane.ERROR_MESSAGE);
        }

        /**
         * Nothing to hide, since the modal dialog is closed by the user.
         */
        @Override
        public void hideError() {
        }
    }

    /**
     * Swaps currentProp for newProp in its parent's fields or, at top level, at its index in the
     * root, then replaces the model row with a new node that has no children; callers attach
     * children afterwards.
     */
    private PropertyTableNode<InputDataProperty> replaceInputDataProperty(int rowIndex,
                                                                       InputDataProperty currentProp,
                                                                       InputDataProperty newProp,
                                                                       boolean notify) {
        if (currentProp.getParent() != null) {
            newProp.setParent(currentProp.getParent());
            currentProp.getParent().replaceField(currentProp, newProp);
        } else {
            // Top level property
            fRoot.replace(fRoot.getData().indexOf(currentProp), currentProp, newProp, notify);
        }

        // The node is created with a null parent and replaces the node at rowIndex in the model.
        final PropertyTableNode<InputDataProperty> node =
                new PropertyTableNode<InputDataProperty>(null, false, java.util.Arrays.<InputDataProperty>asList(newProp));
        fModel.replaceRow(rowIndex, node);

        if (notify) {
            fireChange();
        }

        return node;
    }

    /**
     * Clipboard payload holding a clone taken at copy time; plain-text consumers receive the
     * definition string, and any other requested flavor returns the property object.
     */
    private class IDPTransferable implements Transferable {

        private final InputDataProperty fProperty;

        public IDPTransferable(InputDataProperty property) {
            // Cloning here keeps the clipboard contents fixed even if the row is edited after
            // copying.
            this.fProperty = property.clone();
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {
                    DataFlavor.stringFlavor,
                    IDP_DATA_FLAVOR
            };
        }

        public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
            return java.util.Arrays.asList(getTransferDataFlavors()).contains(dataFlavor);
        }

        public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {

            // Text requests get the readable type definition, so pasting into a text editor yields
            // the type as text.
            if(dataFlavor.equals(DataFlavor.stringFlavor)) {
                return fProperty.getDefinition();
            }

            return fProperty;
        }
    }

    /**
     * Lets the host decide how validation and paste errors are displayed and cleared; commit calls
     * hideError before validating.
     */
    public static interface ErrorHandler {
        void showError(String message);
        void hideError();
    }
}
