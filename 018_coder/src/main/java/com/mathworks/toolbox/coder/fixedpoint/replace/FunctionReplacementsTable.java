/*
 * Shows a FunctionReplacementsModel as a two-column property table, with keys grouped under one
 * header row per replacement type, and a panel above it for adding and removing keys. Four
 * structures are kept in step with the table rows: fRowsToKeys, fKeysToRows, fBucketedKeys and
 * fGroupIndices. Model observer callbacks are moved onto the event dispatch thread. There,
 * insertRow and removeRow patch these structures and the PropertyTableModel row by row, while
 * setModel, modelInvalidated and the panel's addNotify rebuild everything. An addition from the
 * entry panel hides the new row's key text until the model confirms it, then animates the typed
 * text into that row, and model errors appear in one hint popup at a time.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButtonGroup;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.plaf.LightweightComboBoxUI;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.Cell;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableContextMenuCustomizer;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTableHighlighter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;
import com.mathworks.toolbox.coder.proj.textfield.FormatTokenizer;
import com.mathworks.toolbox.coder.proj.textfield.FormattedTextField;
import com.mathworks.toolbox.coder.proj.textfield.Token;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ListEntryButton;
import com.mathworks.toolbox.coder.widgets.FauxColumnDataAdapter;
import com.mathworks.toolbox.coder.widgets.FauxColumnEditorFactory;
import com.mathworks.toolbox.coder.widgets.FauxColumnGroupDecorator;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.xml.XMLLanguage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

public final class FunctionReplacementsTable {
    /**
     * Orders keys by display string. The same comparator sorts each bucket in rebuildTableModel
     * and drives the binary search in insertRow, so both must agree for every group to stay
     * sorted.
     */
    private static final Comparator<ReplacementKey> ALPHABETICAL_KEY_COMPARATOR = createAlphabeticalDisplayNameComparator();
    /**
     * Used as the TreeMap comparator for fBucketedKeys, so it fixes the top-to-bottom order of the
     * group header rows in the table.
     */
    private static final Comparator<FunctionReplacementType> SUBJECTIVE_STRATEGY_ID_COMPARATOR = createSubjectiveStrategyIdComparator();

    /**
     * Component name set on the key entry field in createKeyWidget.
     */
    private static final String NEW_ENTRY_FIELD_NAME = "entryField";

    /**
     * Source of replacement-model swaps: fConversionListener pulls a fresh model from it when its
     * replacements property changes.
     */
    private final ConversionModel fConversionModel;
    private final JComponent fComponent;
    private final NewEntryPanel fNewEntryPanel;
    private final FunctionReplacementsModel.ModelObserver fModelObserver;
    /**
     * Maps each table row index to its key, with null at every group header row. With user-defined
     * keys a and b and one lookup-table key c, it holds [null, a, b, null, c, ...].
     */
    private final List<ReplacementKey> fRowsToKeys;
    /**
     * Inverse of fRowsToKeys for key rows only. Header rows have no entry, and insertRow and
     * removeRow renumber the entries below the change.
     */
    private final Map<ReplacementKey, Integer> fKeysToRows;
    /**
     * Per-type lists of keys, each kept in ALPHABETICAL_KEY_COMPARATOR order. Iteration follows
     * SUBJECTIVE_STRATEGY_ID_COMPARATOR, which matches the order of the groups in the table.
     */
    private final Map<FunctionReplacementType, List<ReplacementKey>> fBucketedKeys;
    /**
     * Row index of each type's header row, recomputed from bucket sizes by regenerateGroupIndices
     * whenever a bucket changes size.
     */
    private final Map<FunctionReplacementType, Integer> fGroupIndices;
    /**
     * Paints the strategy properties of each row as faux columns in the strategy column. It
     * supplies display values and field names through the adapter built in createFauxDecorator.
     */
    private final FauxColumnGroupDecorator<ReplacementKey> fFauxDecorator;
    private final PropertyTableCellEditorFactory<ReplacementKey> fEditorFactory;
    private final PropertyChangeListener fConversionListener;

    private final GlassPaneManager fGlassPaneManager;
    private final Window fWindow;

    /**
     * Popup used to report errors applying the replacements.
     */
    private HintPopupFrame fPopup;

    /**
     * Replaced with a new instance, and the old one disposed, on every rebuild.
     */
    PropertyTable<ReplacementKey> fTable;
    private PropertyTableModel<ReplacementKey> fTableModel;
    FunctionReplacementsModel fModel;

    /**
     * Key whose row should not yet show its text, paired with the continuation that receives that
     * row's index after insertion, or null if the addition failed. Set by feignEmptyRow or a
     * successful remap, and cleared in functionReplacementAdded and rebuild.
     */
    private Pair<ReplacementKey, ParameterRunnable<Integer>> fPendingAddition;

    /**
     * The decorators, editor factory and entry panel are created before setModel, because setModel
     * calls rebuild, and rebuild uses fEditorFactory and fNewEntryPanel. Until addNotify runs, a
     * table built here may be replaced again.
     */
    public FunctionReplacementsTable(final FunctionReplacementsModel model,
                                     final ConversionModel conversionModel,
                                     final Window window,
                                     final GlassPaneManager glassPaneManager) {

        fConversionModel = conversionModel;

        fWindow = window;
        fGlassPaneManager = glassPaneManager;

        fModelObserver = new ModelObserverImpl();

        // Adding the panel to a displayed hierarchy schedules another full rebuild. The call is
        // deferred with invokeLater, so it runs after addNotify has finished.
        fComponent = new MJPanel(new BorderLayout()) {
            @Override
            public void addNotify() {
                super.addNotify();

                // Ensure the table is built when the component is actually displayed.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        rebuild();
                    }
                });
            }
        };

        fRowsToKeys = new ArrayList<ReplacementKey>();
        fKeysToRows = new HashMap<ReplacementKey, Integer>();
        fGroupIndices = new EnumMap<FunctionReplacementType, Integer>(FunctionReplacementType.class);
        // The TreeMap comparator, not enum order, determines the order in which rebuildTableModel
        // and regenerateGroupIndices visit the types.
        fBucketedKeys = new TreeMap<FunctionReplacementType, List<ReplacementKey>>(SUBJECTIVE_STRATEGY_ID_COMPARATOR);

        // Initialize the decorators that handle the display of each row.
        fFauxDecorator = createFauxDecorator();
        // Per-property cell editors come from ReplacementEditorFactory, combined with the same
        // faux decorator that paints those properties.
        fEditorFactory = new FauxColumnEditorFactory<ReplacementKey>(new ReplacementEditorFactory(), fFauxDecorator);

        // Initialize the text field that handles new entries.
        fNewEntryPanel = new NewEntryPanel();

        // While an addition is pending, decorations are painted only on cells with no value, such
        // as group headers, and on the pending key's own row. With nothing pending, every cell is
        // decorated.
        fFauxDecorator.addDecorationEnabledPredicate(new Predicate<CellPaintContext<ReplacementKey>>() {
            @Override
            public boolean accept(final CellPaintContext<ReplacementKey> context) {
                return fPendingAddition == null || context.getValue() == null || fPendingAddition.getFirst().equals(context.getValue());
            }
        });

        // The faux decorator paints property text only when nothing is pending and the key's
        // strategy is not user-defined. For user-defined strategies
        // StrategyConfigurationColumn.getText returns the text to show instead.
        fFauxDecorator.addDecorationTextPredicate(new Predicate<ReplacementKey>() {
            @Override
            public boolean accept(final ReplacementKey key) {
                return fPendingAddition == null && !isUserDefinedStrategy(key);
            }
        });

        // Populate the table model.
        setModel(model);

        // Swaps in the conversion model's current replacements model when the
        // "FunctionReplacements:" property fires. dispose unregisters it.
        fConversionListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                if (event.getPropertyName().equals("FunctionReplacements:")) {
                    setModel(fConversionModel.getFunctionReplacementsModel());
                }
            }
        };
        fConversionModel.addPropertyChangeListener(fConversionListener);
    }

    public FunctionReplacementsTable(final FunctionReplacementsModel model,
                                     final ConversionModel conversionModel,
                                     final CoderApp application) {

        this(model, conversionModel, application.getWindow(), application.getGlassPaneManager());
    }

    /**
     * For any row, both adapter methods read the properties of the strategy from
     * getStrategyFromRowIndex. A header row therefore takes the properties of its group's first
     * key, and an empty group, or a row past the end, yields empty lists.
     */
    private FauxColumnGroupDecorator<ReplacementKey> createFauxDecorator() {
        return new FauxColumnGroupDecorator<ReplacementKey>(new FauxColumnDataAdapter<ReplacementKey>() {
            @Override
            public List<Object> getDisplayObjects(final int row, final ReplacementKey key) {
                final List<Object> displayObjects = new LinkedList<Object>();

                final FunctionReplacementStrategy strategy = getStrategyFromRowIndex(row);

                if (strategy != null) {
                    for (final FunctionReplacementStrategy.Property property : strategy.getProperties()) {
                        displayObjects.add(property.getStringValue());
                    }
                }

                return displayObjects;
            }

            @Override
            public List<String> getFauxFieldsForRow(final int row) {
                final List<String> names = new LinkedList<String>();

                final FunctionReplacementStrategy strategy = getStrategyFromRowIndex(row);

                if (strategy != null) {
                    for (final FunctionReplacementStrategy.Property property : strategy.getProperties()) {
                        names.add(property.getName());
                    }
                }

                return names;
            }
        });
    }

    /**
     * The panel holding the entry panel above the table. Its contents are replaced on each
     * rebuild, but the panel itself stays the same.
     */
    public Component getComponent() {
        return fComponent;
    }

    /**
     * Unregisters the conversion listener, closes any error popup, then disposes the table, the
     * entry panel and the current model in that order.
     */
    public void dispose() {
        fConversionModel.removePropertyChangeListener(fConversionListener);

        if (fPopup != null) {
            fPopup.close();
        }

        if (fTable != null) {
            fTable.dispose();
        }

        if (fNewEntryPanel != null) {
            fNewEntryPanel.dispose();
        }

        if (fModel != null) {
            fModel.dispose();
        }
    }

    /**
     * The observer moves from the old model to the new one before the rebuild. A null model is
     * allowed and yields a table with no rows and a disabled add button.
     */
    public void setModel(final FunctionReplacementsModel model) {
        // Unregister from the current model.
        if (fModel != null) {
            fModel.removeModelObserver(fModelObserver);
        }

        // Register with the new model.
        fModel = model;

        if (fModel != null) {
            fModel.addModelObserver(fModelObserver);
        }

        rebuild();
    }

    /**
     * Runs on the event dispatch thread. Any error popup and pending addition are dropped first,
     * because the old rows they refer to are about to disappear.
     */
    private void rebuild() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                closeError();
                fComponent.removeAll();
                fPendingAddition = null;

                if (fTable != null) {
                    fTable.dispose();
                }

                // Refills the bookkeeping maps and creates fTableModel, which the new
                // PropertyTable below is built from.
                rebuildTableModel();

                fTable = new PropertyTable<ReplacementKey>(fTableModel, fEditorFactory);
                // Gives the key column 18% of the width and the strategy column 82%.
                fTable.setColumnWeights(new double[]{0.18, 0.82});

                // The blank highlighter is added before the override highlighter.
                fTable.addHighlighter(createBlankHighlighter());
                fTable.addHighlighter(createOverrideHighlighter());

                fTable.setContextMenuCustomizer(new ContextMenuCustomizer());
                // Hide error popups when the table selection changes
                fTable.getSelectionModel().addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        closeError();
                    }
                });

                // Called after fTable has been replaced, so the panel reads the new table's
                // selection and recomputes its button states from the current model.
                fNewEntryPanel.reset();
                fComponent.add(fTable.getComponent());
                // The entry panel goes at the top and the table fills the center of the
                // BorderLayout.
                fComponent.add(fNewEntryPanel, BorderLayout.NORTH);

                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * All four bookkeeping structures are cleared and refilled together, so row indices in
     * fRowsToKeys, fKeysToRows and fGroupIndices agree with the node list passed to
     * PropertyTableModel.
     */
    private void rebuildTableModel() {
        fKeysToRows.clear();
        fRowsToKeys.clear();
        fBucketedKeys.clear();
        fGroupIndices.clear();

        final List<AbstractPropertyTableColumn<ReplacementKey>> columns =
			new ArrayList<AbstractPropertyTableColumn<ReplacementKey>>();
        columns.add(new FunctionKeyColumn());
        columns.add(new StrategyConfigurationColumn());
		final List<PropertyTableNode<ReplacementKey>> nodes = new ArrayList<PropertyTableNode<ReplacementKey>>();

        if (fModel != null) {
            // Every type gets a bucket, so every type appears as a header row even when it has no
            // keys. For such a type, insertRow finds an existing empty group.
            for (final FunctionReplacementType type : FunctionReplacementType.values()) {
                fBucketedKeys.put(type, new ArrayList<ReplacementKey>());
            }

            // Each key is filed under the type of its current strategy.
            for (final ReplacementKey key : fModel.getAllReplacementKeys()) {
                final FunctionReplacementStrategy strategy = fModel.getFunctionReplacement(key);
                fBucketedKeys.get(strategy.getFunctionReplacementType()).add(key);
            }

            // Mutable counter shared across createStrategyNode calls, so row numbering continues
            // from one group into the next.
            final Holder<Integer> runningRowIndex = new Holder<Integer>(0);

            for (final Map.Entry<FunctionReplacementType, List<ReplacementKey>> entry : fBucketedKeys.entrySet()) {
                final FunctionReplacementType strategyId = entry.getKey();
                final List<ReplacementKey> keys = entry.getValue();
                Collections.sort(keys, ALPHABETICAL_KEY_COMPARATOR);

                createStrategyNode(strategyId.getStrategyName(), keys, nodes, runningRowIndex);
            }
        }

        // Header positions are derived from the bucket sizes just filled, and they match the rows
        // created by createStrategyNode.
        regenerateGroupIndices();
        fTableModel = new PropertyTableModel<ReplacementKey>(columns, nodes);
        // Expands every group, so that the flattened row indices used throughout this class hold
        // for all rows.
        fTableModel.expandAll();
    }

    /**
     * Grays the strategy column of a user-defined row whose replacement text is null or empty,
     * where StrategyConfigurationColumn shows a placeholder. The selected row is never grayed, and
     * the foreground is derived from gray relative to the background.
     */
    private PropertyTableHighlighter<ReplacementKey> createBlankHighlighter() {
        return new PropertyTableHighlighter<ReplacementKey>(null, Color.GRAY,
            new Predicate<ReplacementKey>() {
                @Override
                public boolean accept(final ReplacementKey key) {
                    if (isSelected(key)) {
                        return false;
                    }

                    final FunctionReplacementStrategy strategy = fModel.getFunctionReplacement(key);

                    if (isUserDefinedStrategy(key)) {
                        final String replacement = ((FunctionReplacementStrategies.UserDefined) strategy).getReplacement();
                        return replacement == null || replacement.isEmpty();
                    } else {
                        return false;
                    }
                }
            }, new Predicate<Cell<ReplacementKey>>() {
            @Override
            public boolean accept(final Cell<ReplacementKey> cell) {
                return !isSelected(cell.getValue()) && cell.getColumnIndex() == 1;
            }
        }) {
            @Override
            public Color getForegroundColor() {
                return GuiUtils.deriveFromBackground(Color.GRAY);
            }
        };
    }

    /**
     * Bolds every column after the key column for keys that the model reports as locally
     * specified, but only when the model has a parent.
     */
    private PropertyTableHighlighter<ReplacementKey> createOverrideHighlighter() {
        return new PropertyTableHighlighter<ReplacementKey>(null, Color.BLACK,
            new Predicate<ReplacementKey>() {
                @Override
                public boolean accept(final ReplacementKey key) {
                    return fModel != null && fModel.hasParent() && fModel.isLocallySpecified(key);
                }
            },
            new Predicate<Cell<ReplacementKey>>() {
                @Override
                public boolean accept(Cell<ReplacementKey> cell) {
                    return cell.getColumnIndex() > 0;
                }
            }) {
            @Override
            public AttributedString mark(int row, ReplacementKey value, AttributedString s, Font baseFont, double transformMagnitude) {
                s.addAttribute(TextAttribute.FONT, baseFont.deriveFont(Font.BOLD));
                return s;
            }
        };
    }

	/**
	 * False when there is no model or the key has no replacement, so callers can cast the strategy
	 * to UserDefined only after this returns true.
	 */
	private boolean isUserDefinedStrategy(final ReplacementKey key) {
	    return fModel != null && fModel.hasFunctionReplacement(key) &&
	    	(fModel.getFunctionReplacement(key) instanceof FunctionReplacementStrategies.UserDefined);
	}

    /**
     * Compares the key only with the first selected value in column 0. With several rows selected,
     * only the first counts as selected here.
     */
    private boolean isSelected(final ReplacementKey key) {
        return fTable != null && key != null && fTable.getSelectionModel().getSelectedRow() != -1 &&
            key.equals(fTable.getSelectedValues(0).get(0));
    }

    /**
     * Each group takes one header row plus one row per key. For groups of sizes 2, 0 and 3, the
     * headers sit at rows 0, 3 and 4.
     */
    private void regenerateGroupIndices() {
        fGroupIndices.clear();

        int currentRowIndex = 0;

        for (FunctionReplacementType strategyId : fBucketedKeys.keySet()) {
            fGroupIndices.put(strategyId, currentRowIndex);
            currentRowIndex += (fBucketedKeys.get(strategyId).size() + 1);
        }
    }

    /**
     * Marks the row of the given key as a pending addition, so that its key text
     * is not painted until the pending addition is cleared. Passing a
     * <code>null</code> key clears the pending addition.
     *
     * @param pendingAddition The {@link ReplacementKey} of the new row.
     * @param continuation A {@link ParameterRunnable} invoked with the index
     * of the table row once it has been added, or <code>null</code> if the
     * addition failed.
     */
    private void feignEmptyRow(@Nullable final ReplacementKey pendingAddition,
                               @Nullable final ParameterRunnable<Integer> continuation) {
        // Repaints so that FunctionKeyColumn.shouldPaintText and the decoration predicates pick up
        // the new pending state at once.
        fPendingAddition = pendingAddition != null ? new Pair<ReplacementKey, ParameterRunnable<Integer>>(pendingAddition, continuation) : null;
        fTable.repaint();
    }

    /**
     * Adds a header node with no value to the node list, and a child node under it for each key.
     * Numbering starts from the holder: from 0 with keys a and b, the header takes row 0, a and b
     * take 1 and 2, and the holder ends at 3.
     */
    private void createStrategyNode(final String typeName,
                                    final Collection<ReplacementKey> keys,
                                    final List<PropertyTableNode<ReplacementKey>> nodes,
                                    final Holder<Integer> rowIndex) {
        final PropertyTableNode<ReplacementKey> strategyNode = new PropertyTableNode<ReplacementKey>(null, true, typeName);
        // The null entry marks the header row in fRowsToKeys.
        fRowsToKeys.add(null);
        nodes.add(strategyNode);
        rowIndex.set(rowIndex.get() + 1);

        for (final ReplacementKey key : keys) {
            final Integer currentRowIndex = rowIndex.get();
            new PropertyTableNode<ReplacementKey>(strategyNode, false, Arrays.asList(key));

            fRowsToKeys.add(key);
            fKeysToRows.put(key, currentRowIndex);
            rowIndex.set(currentRowIndex + 1);
        }
    }

    /**
     * Updates the bookkeeping and the table model for one new key and returns its row. With a
     * header at row 3 over [b, d], inserting c gives insertion index 1 and row 3 + 1 + 1 = 5. Keys
     * below row 5 are renumbered, and c is added below row 4 (b).
     */
    private int insertRow(final ReplacementKey key,
                          final FunctionReplacementStrategy strategy) {
        final boolean addGroup;

        fTable.stopEditing(true);

        // A missing bucket means the type has no header row yet, and one is created below.
        List<ReplacementKey> group = fBucketedKeys.get(strategy.getFunctionReplacementType());

        if (group == null) {
            addGroup = true;
            group = new ArrayList<ReplacementKey>();
            fBucketedKeys.put(strategy.getFunctionReplacementType(), group);
        } else {
            addGroup = false;
        }

        // The first regeneration places a newly created empty group, so findGroupRowIndex can
        // locate its header before any key is added.
        regenerateGroupIndices();
        final int groupIndex = findGroupRowIndex(strategy);

        if (addGroup) {
            fRowsToKeys.add(groupIndex, null);
            fTableModel.addRootLevelGroup(groupIndex, strategy.getFunctionReplacementType().getStrategyName());
        }

        final int insertionIndex = findInsertionIndex(key, group, ALPHABETICAL_KEY_COMPARATOR);
        group.add(insertionIndex, key);
        // Regenerated again after the key is added, so the headers of later groups move down by
        // one row.
        regenerateGroupIndices();

        final int actualRowIndex = groupIndex + 1 + insertionIndex;
        fKeysToRows.put(key, actualRowIndex);
        fRowsToKeys.add(actualRowIndex, key);

        // Every key below the new row moves down by one. Header rows hold null and are skipped.
        for (int i = actualRowIndex + 1; i < fRowsToKeys.size(); ++i) {
            final ReplacementKey affectedKey = fRowsToKeys.get(i);

            if (affectedKey != null) {
                fKeysToRows.put(affectedKey, i);
            }
        }

        // The first key in a group is added as child 0 of the header at actualRowIndex - 1. Any
        // other key is added below its predecessor, which sits in that same row.
        if (insertionIndex == 0) {
            fTableModel.addChild(actualRowIndex - 1, 0, key);
        } else {
            fTableModel.addChildBelow(actualRowIndex - 1, key);
        }

        fNewEntryPanel.reset();
        return actualRowIndex;
    }

    /**
     * The row index is computed from the key's position in its group before the key is removed
     * from the group. With a header at row 3 over [b, c, d], removing c removes row 5. Header rows
     * stay even when their group becomes empty.
     */
    private void removeRow(final ReplacementKey key,
                           final FunctionReplacementStrategy strategy) {
        fTable.stopEditing(true);

        final List<ReplacementKey> group = fBucketedKeys.get(strategy.getFunctionReplacementType());

        if (group == null) {
            return;
        }

        // Read before regenerateGroupIndices, so this is the header position from before the
        // removal.
        final int groupIndex = findGroupRowIndex(strategy);
        final int actualRowIndex = groupIndex + 1 + group.indexOf(key);
        group.remove(key);
        fRowsToKeys.remove(actualRowIndex);
        fTableModel.remove(actualRowIndex);
        regenerateGroupIndices();

        fKeysToRows.remove(key);
        // Keys from the removed row downward move up by one row.
        for (int i = actualRowIndex; i < fRowsToKeys.size(); ++i) {
            ReplacementKey affectedKey = fRowsToKeys.get(i);

            if (affectedKey != null) {
                fKeysToRows.put(affectedKey, i);
            }
        }

        fNewEntryPanel.reset();
    }

    /**
     * Unboxes the recorded index, so the type must already be in fGroupIndices, as set by
     * regenerateGroupIndices.
     */
    private int findGroupRowIndex(final FunctionReplacementStrategy strategy) {
        return fGroupIndices.get(strategy.getFunctionReplacementType());
    }

    /**
     * A header row resolves to the row after it, so it reports the strategy of its group's first
     * key. It reports null for an empty group, for rows past the end, or when there is no model.
     */
    private FunctionReplacementStrategy getStrategyFromRowIndex(final int rowIndex) {
        if (rowIndex >= fRowsToKeys.size()) {
            return null;
        }

        int resolvedRowIndex = rowIndex;

        if (fRowsToKeys.get(resolvedRowIndex) == null) {
            ++resolvedRowIndex;
        }

        final ReplacementKey key = resolvedRowIndex < fRowsToKeys.size() ? fRowsToKeys.get(resolvedRowIndex) : null;

        if (key != null && fModel != null) {
            return fModel.getFunctionReplacement(key);
        } else {
            return null;
        }
    }

    /**
     * Takes the model's pending error and anchors the popup below the key's cell in column 0. The
     * key must still have a row in fKeysToRows.
     */
    private void showError(final ReplacementKey key) {
        showError(fModel.consumeError(), fKeysToRows.get(key), 0);
    }

    /**
     * The anchor is computed when the popup asks for it: the bottom center of the cell, converted
     * to screen coordinates.
     */
    private void showError(final String error, final int row, final int column) {
        showError(error, new ReturnRunnable<Point>() {
            @Override
            public Point run() {
                final Rectangle rect = fTable.getCellRect(row, column);
                final Point point = new Point((int) rect.getCenterX(), (int) rect.getMaxY());
                SwingUtilities.convertPointToScreen(point, fTable.getTableComponent());
                return point;
            }
        });
    }

    /**
     * Closes any open popup first, so at most one is shown. A null or empty error only closes it,
     * and links are stripped from the message.
     */
    final void showError(final String error, final ReturnRunnable<Point> location) {
        closeError();
        if (error != null && !error.isEmpty()) {
            fPopup = new HintPopupFrame(SwingUtilities.windowForComponent(getComponent()), getComponent(),
                StringUtils.stripLinks(error), BuildErrorSeverity.ERROR.getIcon(), false, false, location);
        }
    }

    private void closeError() {
        if (fPopup != null) {
            fPopup.close();
            fPopup = null;
        }
    }

    /**
     * Binary search over a sorted list. It returns the index of an element that compares equal, or
     * else the index of the first larger element. For [a, c, e] and d, midpoint 1 (c) moves first
     * to 2 and midpoint 2 (e) moves last to 1, so it returns 2. An empty list gives 0.
     */
    private static <T> int findInsertionIndex(final T element,
                                              final List<T> group,
                                              final Comparator<T> comparator) {
        int first = 0;
        int last = group.size() - 1;

        while (first <= last) {
            final int midpoint = (first + last) / 2;
            final int compareStatus = comparator.compare(element, group.get(midpoint));

            if (compareStatus > 0) {
                first = midpoint + 1;
            } else if (compareStatus < 0) {
                last = midpoint - 1;
            } else {
                return midpoint;
            }
        }

        return first;
    }

    /**
     * Uses String.compareTo, so the order is case-sensitive and by character code.
     */
    private static Comparator<ReplacementKey> createAlphabeticalDisplayNameComparator() {
        return new Comparator<ReplacementKey>() {
            @Override
            public int compare(final ReplacementKey keyA, final ReplacementKey keyB) {
                return keyA.getDisplayString().compareTo(keyB.getDisplayString());
            }
        };
    }

    /**
     * Puts USER_DEFINED first and LOOKUP_TABLE second. Any other two types fall back to enum
     * declaration order.
     */
    private static Comparator<FunctionReplacementType> createSubjectiveStrategyIdComparator() {
        return new Comparator<FunctionReplacementType>() {
            @Override
            public int compare(final FunctionReplacementType firstId, final FunctionReplacementType secondId) {
                if (firstId.equals(secondId)) {
                    return 0;
                }

                if (firstId.equals(FunctionReplacementType.USER_DEFINED)) {
                    return -1;
                } else if (secondId.equals(FunctionReplacementType.USER_DEFINED)) {
                    return 1;
                } else if (firstId.equals(FunctionReplacementType.LOOKUP_TABLE)) {
                    return -1;
                } else if (secondId.equals(FunctionReplacementType.LOOKUP_TABLE)) {
                    return 1;
                } else {
                    return firstId.compareTo(secondId);
                }
            }
        };
    }

    /**
     * Each callback runs its work on the event dispatch thread. A false status is treated as
     * success and updates rows. A true status shows the model's consumed error next to the key.
     */
    private class ModelObserverImpl implements FunctionReplacementsModel.ModelObserver {

        @Override
        public void functionReplacementRemapped(final ReplacementKey oldKey, final ReplacementKey newKey, final boolean status) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (!status) {
                    	// The old row is found using the strategy now stored under the new key, so
                    	// the old key is looked for in the new key's type group.
                    	final FunctionReplacementStrategy strategy = fModel.getFunctionReplacement(newKey);
                        functionReplacementRemoved(oldKey, strategy, false);

                        // When no entry-panel addition is pending, the remap installs its own
                        // continuation, so the renamed row ends up selected once it is inserted.
                        if (fPendingAddition == null) {
                            fPendingAddition = new Pair<ReplacementKey, ParameterRunnable<Integer>>(newKey, new ParameterRunnable<Integer>() {
                                @Override
                                public void run(final Integer index) {
                                    if (index != null) {
                                        fTable.getSelectionModel().select(index);
                                    }
                                }
                            });
                        }

                        functionReplacementAdded(newKey, strategy, false);
                    } else {
                        showError(oldKey);
                    }
                }
            });
        }

        @Override
        public void functionReplacementRemoved(final ReplacementKey key,
                                               final FunctionReplacementStrategy strategy,
                                               final boolean status) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (!status) {
                        removeRow(key, strategy);
                    } else {
                        showError(key);
                    }
                }
            });
        }

        @Override
		public void functionReplacementAdded(final ReplacementKey key,
											 final FunctionReplacementStrategy strategy,
											 final boolean status) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    if (!status) {
                        // Inserts the row and hands its index to any pending continuation. On
                        // failure the continuation receives null, and in both cases the pending
                        // addition is cleared afterwards.
                        final int row = insertRow(key, strategy);

                        if (fPendingAddition != null) {
                            fPendingAddition.getSecond().run(row);
                        }
                    } else if (fPendingAddition != null) {
                        fPendingAddition.getSecond().run(null);
                    }

                    fPendingAddition = null;
                }
            });
		}

		@Override
		public void functionReplacementUpdated(final ReplacementKey key,
											   final FunctionReplacementStrategy strategy,
											   final boolean status) {
			MJUtilities.runOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					if (status) {
                        showError(key);
					}

					// Always repaints, because an update changes what the strategy column shows
					// without adding or removing rows.
					fTable.repaint();
				}
			});
		}

		@Override
		public void modelInvalidated() {
			// Invalidation discards all incremental state and rebuilds the table from the model.
			rebuild();
		}
    }

    /**
     * Header rows, whose column 0 value is null, get no menu. Key rows get one radio item per
     * replacement type, then a separator and a remove action.
     */
    private class ContextMenuCustomizer implements PropertyTableContextMenuCustomizer {

        @Override
        public void customize(final MJPopupMenu menu, final int row, final int column) {
            final ReplacementKey key = fTableModel.getValue(row, 0);

            if (key == null) {
                return;
            }

            addReplacementTypeMenuItems(menu, key,
            	fModel.getFunctionReplacement(key).getFunctionReplacementType());

            menu.addSeparator();

            menu.add(new MJAbstractAction(CoderResources.getString("f2f.functionReplacement.remove")) {
                @Override
                public void actionPerformed(final ActionEvent actionEvent) {
                    fModel.removeFunctionReplacement(key);
                }
            });
        }

        private void addReplacementTypeMenuItems(final JPopupMenu menu,
                                                 final ReplacementKey key,
                                                 final FunctionReplacementType currentStrategyId) {
            final ButtonGroup replacementTypesGroup = new MJButtonGroup();

            for (final FunctionReplacementType strategyId : FunctionReplacementType.values()) {
                final JRadioButtonMenuItem item = new MJRadioButtonMenuItem(strategyId.getStrategyName());
                replacementTypesGroup.add(item);
                item.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent actionEvent) {
                        // Choosing a type replaces the key's strategy with a fresh one from
                        // createStrategy. Any row move comes back through the model observer.
                        fModel.setFunctionReplacementStrategy(key, strategyId.createStrategy());
                    }
                });

                if (strategyId.equals(currentStrategyId)) {
                    item.setSelected(true);
                }

                menu.add(item);
            }
        }
    }

    /**
     * Column 0 gets a single text editor for the key. Column 1 gets one editor per property of the
     * key's strategy. Without a model, or for a key with no replacement, no editors are made.
     */
    private class ReplacementEditorFactory extends FauxColumnEditorFactory.MultiPropertyTableCellEditorFactory<ReplacementKey> {

        @Override
        protected List<PropertyTableCellEditor<ReplacementKey>> createMultipleWidgets(final PropertyTable<ReplacementKey> table,
                                                                                      final int row, final int column,
                                                                                      final ReplacementKey key) {
            final List<PropertyTableCellEditor<ReplacementKey>> editors = new LinkedList<PropertyTableCellEditor<ReplacementKey>>();

            if (fModel != null) {
                if (column == 0) {
                    editors.add(createKeyEditor(key, table));
                } else if (column == 1) {
                	final List<? extends FunctionReplacementStrategy.Property> properties =
                		fModel.hasFunctionReplacement(key) ? fModel.getFunctionReplacement(key).getProperties() : null;

                    if (properties != null) {
                        for (final FunctionReplacementStrategy.Property property : properties) {
                            editors.add(property.createTableEditor(table));
                        }
                    }
                }
            }

            return editors;
        }

        private PropertyTableCellEditor<ReplacementKey> createKeyEditor(final ReplacementKey key,
                                                                        final PropertyTable<ReplacementKey> table) {
            return new AbstractSimpleCellEditor<ReplacementKey>(table) {
                @Override
                public void loadData(final Object data, final String format) {
                    setData(data, format);
                }

                // Unparseable text, where parse returns null, is dropped silently. Otherwise the
                // model remaps the key, and the table updates through functionReplacementRemapped.
                @Override
                public void commitData() {
                    if (fModel != null) {
                        final String data = (String) getData();
                        final ReplacementKey newKey = ReplacementKey.parse(data);

                        if (newKey != null) {
                            fModel.replaceExistingKey(key, newKey);
                        }
                    }
                }
            };
        }
    }

    /**
     * Acts as its own decorator only to suppress the key text of the pending row. It paints no
     * decoration.
     */
    private class FunctionKeyColumn extends AbstractPropertyTableColumn<ReplacementKey> implements PropertyTableDecorator<ReplacementKey> {

        FunctionKeyColumn() {
            super(CoderResources.getString("f2f.column.function"));
        }

        @Override
        public String getText(final ReplacementKey key) {
            return key.getDisplayString();
        }

        @Override
        public boolean isEditable(final ReplacementKey key) {
            return true;
        }

        @Override
        public PropertyTableDecorator<ReplacementKey> getDecorator() {
            return this;
        }

        @Override
        public boolean shouldPaintText(final ReplacementKey value) {
            return fPendingAddition == null || !fPendingAddition.getFirst().equals(value);
        }

        @Override
        public void paintDecoration(CellPaintContext<ReplacementKey> context, Graphics2D graphics, VirtualComponentManager componentManager, Color parentBg, Color myBg) {
            // Nothing to do.
        }
    }

    private class StrategyConfigurationColumn extends AbstractPropertyTableColumn<ReplacementKey> {

        StrategyConfigurationColumn() {
            super(CoderResources.getString("f2f.functionReplacement.table.strategyHeading"));
        }

        /**
         * Only user-defined strategies show text here. A missing replacement gets one of two
         * resource strings, chosen by whether the model marks the key as user-added. Other types
         * return empty text and rely on the faux decorator.
         */
        @Override
        public String getText(final ReplacementKey value) {
            if (!(fModel.hasFunctionReplacement(value))) {
                return "";
            }

            FunctionReplacementStrategy strategy = fModel.getFunctionReplacement(value);

            if (isUserDefinedStrategy(value)) {
                String replacement = ((FunctionReplacementStrategies.UserDefined) strategy).getReplacement();

                if (replacement == null || replacement.isEmpty()) {
                    replacement = CoderResources.getString(fModel.isUserAdded(value) ?
                        "f2f.functionReplacement.noReplacement" :
                        "f2f.functionReplacement.noReplacement.required");
                }

                return replacement;
            } else {
                return "";
            }
        }

        @Override
        public boolean isEditable(final ReplacementKey value) {
            return true;
        }

        @Override
        public PropertyTableDecorator<ReplacementKey> getDecorator() {
            return fFauxDecorator;
        }
    }

    /**
     * The FormLayout has four columns separated by 2dlu gaps: a growing key field, then the type
     * combo, the add button and the remove button.
     */
    class NewEntryPanel extends MJPanel {
        final FormattedTextField fKeyField = createKeyWidget();
        final MJComboBox fStrategyCombo = createStrategyWidget();

        private final JComponent fAddButton = createAddButton();
        private final JComponent fRemoveButton = createRemoveButton();

        private final Animator fAnimator = new Animator();

        NewEntryPanel() {
            super(new FormLayout("pref:grow, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu", "fill:pref"));

            // A light gray converted to the current color scheme, relative to the "control"
            // background color.
            final Border borderColor = BorderFactory.createLineBorder(ColorUtils.convertToCurrentColorScheme(new Color(215, 215, 215), UIManager.getColor("control")));
            fAddButton.setBorder(borderColor);

            final JComponent fieldPanel = new MJPanel(new BorderLayout());
            fieldPanel.add(fKeyField.getComponent());
            fieldPanel.setBorder(borderColor);
            final CellConstraints constraints = new CellConstraints();
            add(fieldPanel, constraints.xy(1, 1));
            add(fStrategyCombo, constraints.xy(3, 1));
            add(fAddButton, constraints.xy(5, 1));
            add(fRemoveButton, constraints.xy(7, 1));

            setBorder(new EmptyBorder(3, 0, 3, 0));

            // Sets the initial field text and button states. fTable is still null during
            // construction, so the selection and focus steps are skipped.
            reset();
        }

        @Override
        public void requestFocus() {
            fKeyField.requestFocus();
        }

        /**
         * With no text in the field, the continuation gets null and the model is not called.
         * Otherwise the pending addition is registered before the model call, so
         * functionReplacementAdded finds it.
         */
        final void addAndAnimate(final ReplacementKey key,
                                 final FunctionReplacementStrategy strategy,
                                 final ParameterRunnable<Integer> continuation) {
            if (fKeyField.getTokenCount() == 0) {
                /* We have nowhere to animate from */
                if (continuation != null) {
                    continuation.run(null);
                }

                return;
            }

            feignEmptyRow(key, new ParameterRunnable<Integer>() {
                @Override
                public void run(final Integer rowIndex) {
                    // A null or negative index means the addition failed. The hidden row is
                    // restored and the failure is passed on.
                    if (rowIndex == null || rowIndex < 0) {
                        feignEmptyRow(null, null);
                        continuation.run(null);
                        return;
                    }

                    // Scrolls first, and the animation is deferred to a later event so it starts
                    // after the scroll request.
                    fTable.scrollRowToVisible(rowIndex);

                    MJUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            final Rectangle sourceRect = getKeyTextRect();
                            final Rectangle targetRect = fTable.getRowRect(rowIndex);
                            // Moves a copy of the field's text from the field into the row in the
                            // glass pane. When it ends, the pending state is cleared and the
                            // continuation receives the row.
                            AnimationUtils.animateMoveInGlassPane(fAnimator, fGlassPaneManager, fWindow, sourceRect,
                                fKeyField.getComponent(), targetRect, fTable.getTableComponent(),
                                AnimationTrack.HILL, GuiUtils.deriveFromBackground(new Color(182, 182, 182)),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        feignEmptyRow(null, null);
                                        if (continuation != null) {
                                            continuation.run(rowIndex);
                                        }
                                    }
                                });
                        }
                    });
                }
            });
            fModel.addFunctionReplacement(key, strategy);
        }

        private FormattedTextField createKeyWidget() {
            final FormattedTextField fieldWidget = new FormattedTextField() {
                @Override
                public void doEnter() {
                    if (fModel != null) {
                        final ReplacementKey key = ReplacementKey.parse(getText());
                        final FunctionReplacementStrategy strategy = ((FunctionReplacementType) fStrategyCombo.getSelectedItem()).createStrategy();

                        if (!getText().trim().isEmpty() && key != null) {
                            addAndAnimate(key, strategy, new ParameterRunnable<Integer>() {
                                @Override
                                public void run(Integer rowIndex) {
                                    // On success the field is cleared, the new row is selected and
                                    // editing starts in its strategy column. On failure the
                                    // model's error is anchored below the typed text.
                                    if (rowIndex != null) {
                                        doEscape();
                                        fTable.getSelectionModel().select(rowIndex);
                                        fTable.startEditing(rowIndex, 1, true);
                                    } else {
                                        showError(fModel.consumeError(), new ReturnRunnable<Point>() {
                                            @Override
                                            public Point run() {
                                                Point location = new Point((int) getKeyTextRect().getCenterX(), (int) fKeyField.getComponent().getBounds().getMaxY());
                                                SwingUtilities.convertPointToScreen(location, fKeyField.getComponent());
                                                return location;
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            doEscape();
                        }
                    }
                }

                @Override
                public void doEscape() {
                    // Clears the field and moves focus to the table.
                    setText("");
                    fTable.requestFocus();
                }
            };

            // Hide error popups when the function name field changes
            fieldWidget.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    closeError();
                }
            });

            fieldWidget.setName(NEW_ENTRY_FIELD_NAME);

            fieldWidget.getComponent().setBorder(new LineBorder(new Color(185, 185, 185)));
            fieldWidget.setPrompt(CoderResources.getString("f2f.functionReplacement.label.prompt"));
            fieldWidget.setFont(fieldWidget.getTextComponent().getFont().deriveFont((float)
                GuiUtils.scaleForDPI(12)));
            // The whole text becomes one token at offset 0, and getKeyTextRect measures that token
            // as the animation source.
            fieldWidget.setTokenizer(new FormatTokenizer() {
                @Override
                public List<Token> tokenize(String text) {
                    return Arrays.asList(new Token(0, text));
                }
            });

            return fieldWidget;
        }

        private MJComboBox createStrategyWidget() {
            // Lists every replacement type in enum order, and the renderer shows each type's
            // strategy name instead of its toString.
            final MJComboBox combo = new MJComboBox(new LinkedList<FunctionReplacementType>(Arrays.asList(
            		FunctionReplacementType.values())));
            combo.setUI(new LightweightComboBoxUI());
			combo.setName("f2f.functionReplacementStrategy.combo");
			combo.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					setText(value != null ? ((FunctionReplacementType) value).getStrategyName() : "");
					return this;
				}
			});
            // Hide error popups when the combo selection changes
            combo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    closeError();
                }
            });
			return combo;
        }

        private JComponent createAddButton() {
            final ListEntryButton buttonAction = new ListEntryButton(ListEntryButton.ButtonType.ADD);
            buttonAction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // The add button acts exactly like pressing Enter in the key field.
                    fKeyField.doEnter();
                }
            });
            buttonAction.setName("f2f.addReplacement.button");
            return buttonAction;
        }

        private JComponent createRemoveButton() {
            final ListEntryButton buttonAction = new ListEntryButton(ListEntryButton.ButtonType.REMOVE);
            buttonAction.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // Remove functions
                    if (fTable != null && fModel != null && fTable.getSelectionModel().getSelectedRowCount() > 0) {
                        for (ReplacementKey key : fTable.getSelectedValues(0)) {
                            fModel.removeFunctionReplacement(key);
                        }
                    }
                }
            });
            buttonAction.setName("f2f.removeReplacement.button");
            return buttonAction;
        }

        /**
         * Bounds of the first token when the field has any, otherwise the whole field component.
         */
        final Rectangle getKeyTextRect() {
            final Rectangle sourceRect;

            if (fKeyField.getTokenCount() > 0) {
                sourceRect = fKeyField.getTokenRect(fKeyField.getTokens().get(0));
            } else {
                sourceRect = new Rectangle(0, 0, fKeyField.getComponent().getWidth(), fKeyField.getComponent().getHeight());
            }

            return sourceRect;
        }

        /**
         * The combo defaults to the type of the first selected key. Remove is enabled only when
         * the model has at least one key, and add only when there is a model.
         */
        void reset() {
            fKeyField.setText("");
            if (fTable != null && fTable.getSelectionModel().getSelectedRow() != -1) {
            	// default to the replacement type of the first selected function
            	final ReplacementKey key = fTable.getSelectedValues(0).iterator().next();
				if (fModel.hasFunctionReplacement(key)) {
					fStrategyCombo.setSelectedItem(fModel.getFunctionReplacement(key).getFunctionReplacementType());
				}
            }
            if (fTable != null) {
				fTable.requestFocus();
			}
            fRemoveButton.setEnabled(fModel != null && !fModel.getAllReplacementKeys().isEmpty());
            fAddButton.setEnabled(fModel != null);
            revalidate();
            repaint();
        }

        /**
         * Releases the key field, which is the only part of the panel disposed explicitly.
         */
        void dispose() {
            fKeyField.dispose();
        }
    }

    /**
     * Shows a demo of the functionality available in <code>FunctionReplacementsTable</code>.
     * This method loads a project, extracts its function replacements
     * and displays them both in the table and as the raw XML string.
     *
     * @param demoProject  The project to load.
     */
    public static void showTableDemo(final File demoProject) {
        // Load the project off the event dispatch thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final FixedPointDataAdapter fpData = FixedPointDataAdapterFactory.create(ProjectManager.load(demoProject.getAbsoluteFile(), false, false).getConfiguration());
                    final ConversionModel conversionModel = new ConversionModel();
                    final FunctionReplacementsModel model = new FunctionReplacementsModel(fpData, null);
                    conversionModel.deserialize(fpData, true);
                    model.addChangeListener(new ChangeListener() {
                        @Override
                        public void stateChanged(final ChangeEvent event) {
                            conversionModel.serialize(fpData);
                        }
                    });

                    final ParameterRunnable<SyntaxTextPane> textUpdater = new ParameterRunnable<SyntaxTextPane>() {
                        @Override
                        public void run(final SyntaxTextPane parameter) {
                            parameter.setText(fpData.getFunctionReplacements() != null ? fpData.getFunctionReplacements().getXML() : "");
                        }
                    };

                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            final SyntaxTextPane textPane = new SyntaxTextPane();
                            textPane.setContentType(XMLLanguage.INSTANCE.getMimeType());
                            textPane.setEditable(false);
                            textUpdater.run(textPane);

                            fpData.addPropertyChangeListener(new PropertyChangeListener() {
                                @Override
                                public void propertyChange(final PropertyChangeEvent event) {
                                    if (event.getPropertyName().equals("param.FixedPointFunctionReplacements") ||
                                        event.getPropertyName().equals("param.fixptconv.generatefixptcode.function_replacements")) {

                                        textUpdater.run(textPane);
                                    }
                                }
                            });

                            final JFrame frame = new MJFrame("Function Replacements Table");
                            GlassPaneManager glassPaneManager = new GlassPaneManager(frame.getRootPane());
                            final Component component = new FunctionReplacementsTable(model, conversionModel, frame,
                            	glassPaneManager).getComponent();
                            component.setMinimumSize(component.getPreferredSize());
                            final JSplitPane splitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, new MJScrollPane(textPane), component);
                            frame.add(splitPane);
                            // The frame is 30 pixels wider than the split pane's preferred width
                            // and 420 pixels tall, and that size is also its minimum.
                            frame.setSize(splitPane.getPreferredSize().width + 30, 420);
                            frame.setMinimumSize(frame.getSize());
                            splitPane.setDividerLocation(0.5);
                            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                            frame.setLocationRelativeTo(null);
                            frame.setVisible(true);
                        }
                    });
                } catch (InvalidFormatException ex) {
                    ex.printStackTrace();
                } catch (UnavailableTargetException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The given path is resolved against Utilities.getCurrentDirectory() before loading.
     */
    public static void showTableDemo(final String absoluteFilePath) {
        showTableDemo(new File(Utilities.getCurrentDirectory(), absoluteFilePath));
    }
}
