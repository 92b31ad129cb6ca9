/*
 * Builds the column-specific part of a variable property table's right-click menu, then always
 * ends it with a "clear all" entry. For the static min and max columns it adds range-copy and
 * range-clearing actions, but only when static analysis is supported. For the integer flag column
 * it adds restore actions, and for the proposed type column it adds lock and restore actions.
 * Every action comes from createAction with a resource key, an enabled flag computed when the menu
 * opens, and a Runnable. Most runnables stop table editing, change the ConversionModel, then fire
 * the static-analysis and/or data-change callbacks. The selected variables are captured when the
 * menu is built, so each action works on the selection as it was at open time.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableContextMenuCustomizer;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Creates the appropriate context menu for the analysis tables.
 */
public class AnalysisTableContextMenu implements PropertyTableContextMenuCustomizer {
    /**
     * Column indexes compared with the clicked column in customize to decide which group of
     * actions to add.
     */
    private final int fStaticMinIndex;
    private final int fStaticMaxIndex;
    private final int fIntegerFlagIndex;
    private final int fProposedTypeIndex;

    private final boolean fSupportsStaticAnalysis;

    private final PropertyTable<Variable> fTable;
    private final ConversionModel fConversionModel;
    private final Predicate<Function> fIsEntryPoint;
    /**
     * Run by the always-present "clear all" entry; fDataChange runs after every model edit, and
     * fStaticAnalysisChange after range and lock edits.
     */
    private final Runnable fReset;
    private final Runnable fDataChange;
    private final Runnable fStaticAnalysisChange;

    public AnalysisTableContextMenu(PropertyTable<Variable> table,
        ConversionModel model,
        int staticMinIndex, int staticMaxIndex, int integerFlagIndex, int proposedTypeIndex,
        boolean supportsStaticAnalysis,
        Predicate<Function> isEntryPoint,
        Runnable reset, Runnable dataChange, Runnable staticAnalysisChange)
    {
        fConversionModel = model;
        fSupportsStaticAnalysis = supportsStaticAnalysis;
        fIsEntryPoint = isEntryPoint;

        fReset = reset;
        fDataChange = dataChange;
        fStaticAnalysisChange = staticAnalysisChange;
        
        fStaticMinIndex = staticMinIndex;
        fStaticMaxIndex = staticMaxIndex;
        fIntegerFlagIndex = integerFlagIndex;
        fProposedTypeIndex = proposedTypeIndex;
        
        fTable = table;
    }

    public void customize(MJPopupMenu menu, int row, int column) {
        // The selection in the clicked column is what the selection-based actions work on;
        // selected is the clicked cell's value and is null when the cell holds no variable.
        final List<Variable> variables = fTable.getSelectedValues(column);
        final Variable selected = fTable.getModel().getValue(row, column);

        // Item count before this method adds anything, so that at the end it can tell whether any
        // column-specific item was added.
        final int count = menu.getComponentCount();
        
        // This branch is tested first, so if the min or max index equals another column index, the
        // integer and type branches are not reached for that column.
        if(isSupportsStaticAnalysis() && (column == fStaticMinIndex || column == fStaticMaxIndex)) {
            final MJAbstractAction copyRange = createAction("f2f.context.copySimRange", hasAnySimulationRanges(variables), new Runnable() {
                public void run() {
                    copySimulationRanges(variables);
                }
            });

            // Input and input-output ranges are copied only for entry-point functions, while
            // persistent ranges are copied from every function.
            final MJAbstractAction copyInputs = createCopySimRangeAction("f2f.context.copySimRangesForInputs", true, VariableKind.INPUT, VariableKind.INPUT_OUTPUT);

            final MJAbstractAction copyPersistentRanges = createCopySimRangeAction("f2f.context.copySimRangesForPersistents", false, VariableKind.PERSISTENT);

            final MJAbstractAction copyGlobalRanges = createGlobalsCopySimRangeAction();

            final MJAbstractAction clearDesignRange = createAction("f2f.context.clearDesignRange", hasAnyDesignRanges(variables), new Runnable() {
                public void run() {
                    clearDesignRanges(variables);
                }
            });

            // Enabled from the whole model's design ranges, not from the selection, unlike
            // clearDesignRange above.
            final MJAbstractAction clearAllDesignRanges = createAction("f2f.context.clearAllDesignRanges", fConversionModel.hasAnyDesignRanges(), new Runnable() {
                public void run() {
                    fTable.stopEditing(false);
                    fConversionModel.clearDesignRanges();
                    fStaticAnalysisChange.run();
                    fDataChange.run();
                }
            });

            // Items that act on the clicked variable, plus their separator, appear only when the
            // cell holds a variable; the model-wide copy and clear items are always added.
            if(selected != null)
                menu.add(copyRange);
            menu.add(copyInputs);
            menu.add(copyPersistentRanges);
            menu.add(copyGlobalRanges);
            if(selected != null)
                menu.addSeparator();
            if(selected != null)
                menu.add(clearDesignRange);
            menu.add(clearAllDesignRanges);
        }
        else if(column == fIntegerFlagIndex) {
            final MetadataTree<Boolean> userIntegerFlags = fConversionModel.getUserIntegerFlags();

            final MJAbstractAction restoreAllComputedValues = createAction("f2f.context.restoreAllComputedValues", userIntegerFlags.hasAnyValues(), new Runnable() {
                public void run() {
                    fTable.stopEditing(false);
                    fConversionModel.clearUserIntegerFlags();
                    fDataChange.run();
                }
            });

            // Restoring a selected variable here removes only its user integer flag entries.
            if(selected != null)
                menu.add(createResetAction(variables, Arrays.<MetadataTree<?>>asList(userIntegerFlags)));
            menu.add(restoreAllComputedValues);
        }
        else if(column == fProposedTypeIndex) {
            final MetadataTree<String> userProperties = fConversionModel.getUserProposedTypes();

            final MJAbstractAction restoreAllComputedValues = createAction("f2f.context.restoreAllComputedValues", userProperties.hasAnyValues(), new Runnable()
            {
                public void run() {
                    fTable.stopEditing(false);
                    fConversionModel.clearUserProposedTypes();
                    fDataChange.run();
                }
            });

            if(selected != null) {
                // Enabled only if some selected variable has a computed proposed type but no user
                // proposed type (see hasAnyLockable).
                final MJAbstractAction lockProposedType = createAction("f2f.context.lockProposedType", hasAnyLockable(variables), new Runnable()
                {
                    public void run() {
                        lock(variables);
                    }
                });
                menu.add(lockProposedType);
                
                menu.addSeparator();
                // Collects the user-value tree of every fimath property plus the user proposed
                // types, so one restore action drops all user overrides for the selected
                // variables.
                Collection<MetadataTree<?>> userTrees = new LinkedList<MetadataTree<?>>();
                fConversionModel.visitFimathProperties(new ParameterRunnable<ConversionFimathProperty>() {
                    public void run(final ConversionFimathProperty property) {
                        userTrees.add(property.getValues().getUserValues());
                    }
                });
                userTrees.add(fConversionModel.getUserProposedTypes());
                menu.add(createResetAction(variables, userTrees));
            }
            menu.add(restoreAllComputedValues);
        }

        // A separator is added only when a branch above added items, keeping "clear all" apart
        // from them without leaving a stray separator.
        if(menu.getComponentCount() != count) {
            menu.addSeparator();
        }

        // Added for every column and always enabled.
        menu.add(createAction("f2f.context.clearAll", true, new Runnable()
        {
            public void run() {
                fReset.run();
            }
        }));
    }

    /**
     * Creates an action from a name and a {@link Runnable} that will be run when
     * the action is performed.
     */
    private static MJAbstractAction createAction(final String resourceKey, final boolean enabled, final Runnable code)
    {
        // The label is looked up from the resource key, and the same key becomes the component
        // name on the next lines.
        final MJAbstractAction ret = new MJAbstractAction(CoderResources.getString(resourceKey))
        {
            public void actionPerformed(final ActionEvent e) {
                code.run();
            }
        };
        ret.setComponentName(resourceKey);
        ret.setEnabled(enabled);
        return ret;
    }
    
    /**
     * For every global visited by forEachGlobal, writes its simulation range into its design
     * range. The action is enabled whenever the model has any simulation range, whatever the
     * selection.
     */
    private MJAbstractAction createGlobalsCopySimRangeAction() {
        final Runnable logic = new Runnable() {
            public void run() {
                fConversionModel.forEachGlobal(new ParameterRunnable<Variable>() {
                    public void run(Variable variable) {
                        fConversionModel.setDesignRange(variable, fConversionModel.getSimulationRange(variable));
                    }
                }, true);
            }
        };
        return createAction("f2f.context.copySimRangesForGlobals", fConversionModel.hasSimulationRanges(), helpCopySimRanges(logic));
    }
    
    /**
     * For each function (all of them, or only those fIsEntryPoint accepts when onlyEntryPoint is
     * true), copies simulation range to design range for variables whose kind is in kinds. For
     * example, with onlyEntryPoint true and kinds INPUT and INPUT_OUTPUT, a persistent in an entry
     * point is skipped, and so is an input of a non-entry function.
     */
    private MJAbstractAction createCopySimRangeAction(final String key, final boolean onlyEntryPoint, final VariableKind ... kinds) {
        final Runnable logic = new Runnable() {
            public void run() {
                for(Function func : fConversionModel.getFunctions()) {
                    if(!onlyEntryPoint || fIsEntryPoint.accept(func)) {
                        for(Variable var : fConversionModel.getVariables(func)) {
                            if(Arrays.asList(kinds).contains(fConversionModel.getVariableKind(var)))
                                fConversionModel.setDesignRange(var, fConversionModel.getSimulationRange(var));
                        }
                    }
                }
            }
        };
        return createAction(key, fConversionModel.hasSimulationRanges(), helpCopySimRanges(logic));
    }
    
    /**
     * Wraps range-copy logic: editing is stopped first (here with true, unlike the other actions),
     * then the change is applied, then the static-analysis and data callbacks run in that order.
     */
    private Runnable helpCopySimRanges(final Runnable logic) {
        return new Runnable() {
            public void run() {
                fTable.stopEditing(true);
                logic.run();
                fStaticAnalysisChange.run();
                fDataChange.run();
            }
        };
    }

    /**
     * Creates the 'Restore Computed Value' action, which deletes entries for the given variables from the given {@link MetadataTree}s.
     */
    private <T> MJAbstractAction createResetAction(final List<Variable> variables, final Collection<MetadataTree<? extends T>> userTrees)
    {
        // Enabled when any selected variable has a non-null entry in any given tree; on run, each
        // variable's entries are removed from all trees before its supported range is recomputed.
        return createAction("f2f.context.restoreComputedValue", hasAny(variables, userTrees), new Runnable()
        {
            public void run() {
                fTable.stopEditing(false);
                for(Variable var : variables) {
                    for(MetadataTree<?> tree : userTrees) {
                        tree.remove(var);
                    }
                    fConversionModel.updateSupportedRange(var);
                }
                fDataChange.run();
            }
        });
    }

    /**
     * Copies the selected variables' simulation ranges to their design ranges and notifies the change callbacks.
     */
    private void copySimulationRanges(List<Variable> variables) {
        // Only variables that have a simulation range are copied; the others keep their current
        // design range.
        fTable.stopEditing(false);
        for(Variable variable : variables) {
            if(fConversionModel.getSimulationRange(variable) != null)
                fConversionModel.setDesignRange(variable, fConversionModel.getSimulationRange(variable));
        }
        fStaticAnalysisChange.run();
        fDataChange.run();
    }
    
    /**
     * @return True if any of the given variables have simulation ranges.
     */
    private boolean hasAnySimulationRanges(List<Variable> variables) {
        // Returns false at once when the model has no simulation ranges at all, skipping the
        // per-variable lookups.
        if(!fConversionModel.hasSimulationRanges())
            return false;
        
        for(Variable variable : variables) {
            if(fConversionModel.getSimulationRange(variable) != null)
                return true;
        }
       
        return false;
    }

    /**
     * Clears the design ranges for the given variables.
     */
    private void clearDesignRanges(List<Variable> variables) {
        fTable.stopEditing(false);
        for(Variable variable : variables) {
            fConversionModel.clearDesignRange(variable);
        }
        fStaticAnalysisChange.run();
        fDataChange.run();
    }   
    
    /**
     * @return True if any of the given variables have design ranges.
     */
    private boolean hasAnyDesignRanges(List<Variable> variables) {
        // Returns false for an empty list; otherwise it returns true at the first variable with a
        // non-null design range.
        for(Variable variable : variables) {
            if(fConversionModel.getDesignRange(variable) != null)
                return true;
        }
        return false;
    }
    
    /**
     * Locks the proposed types of the given variables by storing their current proposed types as set types.
     */
    private void lock(List<Variable> variables)
    {
        for(Variable var : variables) {
            // Writes each variable's current proposed type back through setProposedType.
            fConversionModel.setProposedType(var, fConversionModel.getProposedType(var));
        }

        fStaticAnalysisChange.run();
        fDataChange.run();
    }

    /**
     * @return True if any of the given variables may be locked by calling {@link #lock(List)}
     */
    private boolean hasAnyLockable(List<Variable> variables) {
        for(Variable var : variables) {
            // When the model has no computed proposed types tree, carType stays null and that
            // variable counts as not lockable.
            MetadataTree<?> proposedTypes = fConversionModel.getComputedProposedTypes();
            String carType = proposedTypes == null ? null : (String) proposedTypes.get(var);
            String type = fConversionModel.getUserProposedTypes().get(var);
            // A variable is lockable when it has a computed type and no user type yet; a variable
            // already locked, or one with nothing computed, does not count.
            if(carType != null && type == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True if static analysis is supported for this type of configuration.
     */
    private boolean isSupportsStaticAnalysis() {
        return fSupportsStaticAnalysis;
    }

    /**
     * Method which indicates whether any of the variables have an associated
     * non-null value in any of the given {@link MetadataTree}s.
     */
    private static <T> boolean hasAny(List<Variable> vars, Collection<MetadataTree<? extends T>> trees)
    {
        for(Variable var : vars) {
            for(MetadataTree<?> tree : trees) {
                // Returns at the first non-null hit; an empty variable list or an empty tree
                // collection gives false.
                if(tree.get(var) != null)
                    return true;
            }
        }

        return false;
    }
}
