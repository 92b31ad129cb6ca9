/*
 * Shows an editable two-column name and value table for the attributes of one input property. It
 * covers fixed-point numerictype and fimath settings, or C struct naming settings for structs and
 * non-varargin cells. Each row is bound to a PropertyBinder taken from the property enums. One
 * change listener on those binders passes fAttributes back to the owner and recomputes which rows
 * are hidden. Hiding works through the model's search predicate, which ignores the search text and
 * consults fHiddenProperties, so updateFilter sets the search text again after each rebuild.
 * dispose detaches the listener from the binders.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;
import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class InputAttributesTable {
    private final PropertyTableModel<PropertyBinder> fModel;
    private final PropertyTable<PropertyBinder> fTable;
    private final IDPAttributes fAttributes;
    private final ChangeListener fChangeListener;
    /**
     * Binders whose rows are currently hidden; updateFilter rebuilds this set from scratch.
     */
    private final Set<PropertyBinder> fHiddenProperties;
    /**
     * A fixed search text; the search predicate ignores its content, and setting it serves only to
     * make the model filter again.
     */
    private static final String FILTER = "_filter";

    public InputAttributesTable(final InputDataProperty owner, final IDPAttributes attrs) {
        fAttributes = attrs;
        fHiddenProperties = new HashSet<PropertyBinder>();
        List<AbstractPropertyTableColumn<PropertyBinder>> columns = Arrays.<AbstractPropertyTableColumn<PropertyBinder>>asList(
                new PropertyBinderNameColumn(),
                new PropertyBinderValueColumn(fAttributes)
        );

        final List<PropertyTableNode<PropertyBinder>> roots = new ArrayList<PropertyTableNode<PropertyBinder>>();
        // Fires on edits to any bound attribute. The owner receives the updated attributes, hidden
        // rows are recomputed, and the component is laid out again and repainted.
        fChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                owner.setAttributes(fAttributes);
                updateFilter();
                fTable.getComponent().revalidate(); // Need to test that this is regulated properly with the other validations in the table
                fTable.getComponent().repaint();
            }
        };
        // The default filter accepts every row; only the struct and cell branch replaces it.
        Predicate<PropertyBinder> filter = new Predicate<PropertyBinder>() {
            @Override
            public boolean accept(PropertyBinder binder) {
                return true;
            }
        };

        // Fixed point is checked first and gets two groups, numerictype and fimath, with one child
        // row per enum constant. Struct and non-varargin cell inputs get flat root rows, and any
        // other input gets no rows.
        if (fAttributes.isFixedPoint()) {
            PropertyTableNode<PropertyBinder> numericType = new PropertyTableNode<PropertyBinder>(null, true, "numerictype");
            PropertyTableNode<PropertyBinder> fimath = new PropertyTableNode<PropertyBinder>(null, true, "fimath");
            for (NumericTypeProperty property : NumericTypeProperty.values()) {
                createNode(numericType, property.getBinder());
                property.getBinder().addChangeListener(fChangeListener);
            }
            for (FiMathProperty property : FiMathProperty.values()) {
                createNode(fimath, property.getBinder());
                property.getBinder().addChangeListener(fChangeListener);
            }
            roots.add(numericType);
            roots.add(fimath);
        } else if (attrs.isStruct() || (attrs.isCell() && !attrs.isVarargin())) {
            for (CStructProperty cStructProperty : CStructProperty.values()) {
                roots.add(createNode(null, cStructProperty.getBinder()));
                cStructProperty.getBinder().addChangeListener(fChangeListener);
            }
            filter = new Predicate<PropertyBinder>() {
                @Override
                public boolean accept(PropertyBinder binder) {
                    // C_NAME is always shown and EXTERNAL only once a struct type name exists. The
                    // remaining struct rows appear only when that name is also marked extern.
                    boolean hasCStructNameTypeName = fAttributes.hasCStructNameTypeName();
                    boolean isCStructNameExtern = attrs.isCStructNameExtern() && hasCStructNameTypeName;
                    return binder.equals(CStructProperty.C_NAME.getBinder()) ||
                            binder.equals(CStructProperty.EXTERNAL.getBinder()) && hasCStructNameTypeName ||
                            isCStructNameExtern;
                }
            };
        }
        // Hides rows purely by membership in fHiddenProperties; the search text is ignored.
        PropertyTableSearchPredicate<PropertyBinder> searchFilter = new PropertyTableSearchPredicate<PropertyBinder>() {
            @Override
            public boolean accept(PropertyBinder binder, String text) {
                return !fHiddenProperties.contains(binder);
            }
        };
        fModel = new PropertyTableModel<PropertyBinder>(columns, new Runnable() {
            @Override
            public void run() {
            }
        }, filter, searchFilter, roots);
        fModel.expandAll();
        fTable = new PropertyTable<PropertyBinder>(fModel, new PropertyBinderCellEditorFactory(owner, fAttributes));
        // Fixed-point tables give the value column more width (0.4/0.6), while the others favour
        // the name column (0.7/0.3).
        fTable.setColumnWeights(attrs.isFixedPoint() ? new double[]{0.4, 0.6} : new double[]{0.7, 0.3});
        fTable.setHeaderVisible(false);
        // Computes the initial hidden rows before the search text is first set, so the first
        // filtering already uses them.
        updateFilter();
        fModel.setSearchText(FILTER);
    }

    public void stopEditing(boolean checkValues) {
        fTable.stopEditing(checkValues);
    }

    public JComponent getComponent() {
        return fTable.getComponent();
    }

    /**
     * Removes the shared listener from the binders of all three enums, not just those this table
     * built rows for.
     */
    public void dispose() {
        for (NumericTypeProperty property : NumericTypeProperty.values()) {
            property.getBinder().removeChangeListener(fChangeListener);
        }
        for (FiMathProperty property : FiMathProperty.values()) {
            property.getBinder().removeChangeListener(fChangeListener);
        }
        for (CStructProperty property : CStructProperty.values()) {
            property.getBinder().removeChangeListener(fChangeListener);
        }
    }

    private void updateFilter() {
        // Starts from an empty set; with no numeric type, nothing is hidden and only the filter is
        // applied again.
        fHiddenProperties.clear();
        if (fAttributes.getNumericType() == null) {
            fTable.setSearchText(FILTER); // Reset filter to ensure it's applied properly
            return;
        }

        // Rows are hidden when the numeric type has no use for them; signedness with word length,
        // fraction length, and slope with bias each follow their own check.
        if (!fAttributes.getNumericType().hasSignednessAndWordLength()) {
            fHiddenProperties.add(NumericTypeProperty.SIGNEDNESS_MODE.getBinder());
            fHiddenProperties.add(NumericTypeProperty.WORD_LENGTH.getBinder());
        }
        if (!fAttributes.getNumericType().hasFractionLength()) {
            fHiddenProperties.add(NumericTypeProperty.FRACTION_LENGTH.getBinder());
        }
        if (!fAttributes.getNumericType().hasSlopeAndBias()) {
            fHiddenProperties.add(NumericTypeProperty.SLOPE.getBinder());
            fHiddenProperties.add(NumericTypeProperty.BIAS.getBinder());
        }

        // Without a local fimath, every fimath mode row is hidden.
        if (!fAttributes.getFimath().getFimathIsLocal()) {
            fHiddenProperties.add(FiMathProperty.ROUNDING_METHOD.getBinder());
            fHiddenProperties.add(FiMathProperty.PRODUCT_MODE.getBinder());
            fHiddenProperties.add(FiMathProperty.SUM_MODE.getBinder());
            fHiddenProperties.add(FiMathProperty.OVERFLOW_ACTION.getBinder());
        }
        // CAST_BEFORE_SUM is shown only for a local fimath whose sum mode is not full precision.
        boolean nonFullSumPrecision = fAttributes.getFimath().getSumMode() != FimathPanel.PrecisionMode.FULL_PRECISION;
        if (!fAttributes.getFimath().getFimathIsLocal() || !nonFullSumPrecision) {
            fHiddenProperties.add(FiMathProperty.CAST_BEFORE_SUM.getBinder());
        }
        updatePrecisionFilter(FiMathProperty.PRODUCT_MODE, FiMathProperty.PRODUCT_WORD_LENGTH, FiMathProperty.PRODUCT_FRACTION_LENGTH);
        updatePrecisionFilter(FiMathProperty.SUM_MODE, FiMathProperty.SUM_WORD_LENGTH, FiMathProperty.SUM_FRACTION_LENGTH);
        fTable.setSearchText(FILTER); // Reset filter to ensure it's applied properly
    }

    /**
     * Shows the word-length row only for a local fimath whose mode is not FULL_PRECISION, and the
     * fraction-length row only when the mode is SPECIFY_PRECISION. A local fimath in
     * SPECIFY_PRECISION shows both, and one in another non-full mode shows only the word length.
     */
    private void updatePrecisionFilter(FiMathProperty mode, FiMathProperty word, FiMathProperty fraction) {
        boolean isLocal = fAttributes.getFimath().getFimathIsLocal();
        Object prodMode = mode.getBinder().getData(fAttributes);
        boolean notFullPrecision = prodMode != FimathPanel.PrecisionMode.FULL_PRECISION;
        boolean isSpecifyPrecision = prodMode == FimathPanel.PrecisionMode.SPECIFY_PRECISION;
        if (!isLocal || !notFullPrecision) {
            fHiddenProperties.add(word.getBinder());
        }
        if (!isLocal || !isSpecifyPrecision) {
            fHiddenProperties.add(fraction.getBinder());
        }
    }

    /**
     * Wraps one binder in a node under parent; top-level struct rows pass a null parent. The
     * boolean flag passed is true for Boolean and enum binder types.
     */
    private static PropertyTableNode<PropertyBinder> createNode(PropertyTableNode<PropertyBinder> parent, PropertyBinder binder) {
        return new PropertyTableNode<PropertyBinder>(parent, binder.getType() == Boolean.class || binder.getType().isEnum(), Arrays.asList(binder));
    }
}
