/*
 * Builds the content of a code popup that shows and edits fixed-point details for one
 * function-scoped key, using data from a ConversionModel. doContentWidgetUpdate picks between a
 * read-only type view and a variable view. The variable view pairs a type panel (type, simulation
 * and static ranges, proposed type, rounding and overflow) with a fimath panel, switched by two
 * toggle buttons. Editable text fields add a commit runnable to a shared queue; it fires on Enter,
 * on focus loss and again in dispose, pushing changed text through pushCommitRequest. Fimath
 * properties appear in a property table whose rows are filtered by applicability and whose combo
 * boxes are tracked so isContentViewFocused can report open drop-downs.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.MatlabType;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.MetadataTreeUtils;
import com.mathworks.toolbox.coder.model.Range;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractComboBoxCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.CellPredicate;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.Nullable;

/**
 * Code popup content showing the fixed-point type, range and fimath
 * information of a function scoped key.
 */
public final class FixedPointCodePopupContentView extends AbstractEditableCodePopupContentView
{
    /**
     * Source of types, ranges, proposed types and fimath properties; the builder methods below
     * read it directly.
     */
    private final ConversionModel fModel;
    /**
     * Combo boxes created by ComboBoxCellEditor; isContentViewFocused scans them for an open
     * popup.
     */
    private final List<JComboBox> fComboBoxes;
    /**
     * Run after a static range edit is written to the model; the constructor's assertion requires
     * it when the view is editable.
     */
    private final Runnable fChangeCallback;
    /**
     * One commit runnable per text field made by createTextField; dispose runs them all so edits
     * never confirmed by Enter or focus loss are still pushed.
     */
    private final Queue<Runnable> fCommittables;
    /**
     * When false, createVariableContent leaves out the Type/Fimath header, so the hidden fimath
     * panel can never be shown.
     */
    private final boolean fLocalFimathSupported;
    /**
     * Master switch: when false, isEditable returns false for every key, so every key gets the
     * read-only expression layout and no editable field is built.
     */
    private final boolean fEditable;
    /**
     * Starts false; when set, createTypePanel omits the static range row.
     */
    private boolean fHideStaticRange;
    /**
     * Starts true; when false, the proposed type field is editable only if the model has a
     * non-empty computed proposal for the key.
     */
    private boolean fAllowAnnotationWithoutProposal;
    /**
     * Set only by createFimathPanel for keys from the model's own files;
     * ComboBoxCellEditor.commitData calls updateFilter on it.
     */
    private FimathTable fFimathTable;
        
    //=========================================================================
    public FixedPointCodePopupContentView(@Nullable final ConversionModel model, final Runnable changeCallback,
                                          final boolean isLocalFimathSupported, final boolean editable)
    {
        assert !editable || changeCallback != null; // Change callback required if editable.

        fChangeCallback = changeCallback;
        fModel = model;
        fLocalFimathSupported = isLocalFimathSupported;
        fEditable = editable;
        fAllowAnnotationWithoutProposal = true;
        fComboBoxes = new LinkedList<JComboBox>();
        fCommittables = new LinkedList<Runnable>();
    }
    
    //=========================================================================
    protected JComponent doContentWidgetUpdate(final FunctionScopedKey target, final Function function)
    {
        // Editable variables get the tabbed type/fimath view; every other key (expressions, struct
        // or object variables, or any key in a non-editable view) gets only the type panel.
        final JComponent contentWidget;
        {
            if (isEditable(target)) {
                contentWidget = createVariableContent(target);
            } else {
                contentWidget = createExpressionContent(target);
            }
        }
        
        return contentWidget;
    }

    //=========================================================================
    public boolean isContentViewFocused()
    {
        // The content view is focused while one of our combo boxes has its
        // popup open.
        for (final JComboBox comboBox : fComboBoxes) {
            // Returns as soon as one drop-down is open; with no combo boxes created yet the view
            // is never reported as focused.
            if (comboBox.isPopupVisible()) {
                return true;
            }
        }
        return false;
    }

    //=========================================================================
    @Override
    public void dispose()
    {
        // Make sure any pending edits are committed.
        for (final Runnable committable : fCommittables) {
            committable.run();
        }
        
        // The commits go through the inherited pushCommitRequest, so they run before the base
        // class is disposed. Each runnable pushes only when its field text differs from the last
        // text it committed, so fields already committed on Enter or focus loss add nothing here.
        super.dispose();
    }
    
    //=========================================================================
    private boolean isEditable(final FunctionScopedKey key)
    {
        // In a non-editable view every key is read-only, whatever its type.
        if (!fEditable) {
            return false;
        }

        boolean isEditable = false;
        // Only variables can be edited, and only those whose type is not a struct, system object
        // or other object. The model must return a type for the variable here, since it is
        // dereferenced without a null check.
        if (key instanceof Variable) {
            final MatlabType matlabType = fModel.getMatlabType(key);
            isEditable = !(matlabType.isStruct() || matlabType.isSystemObject() || matlabType.isObject());
        }
        return isEditable;
    }

    //=========================================================================
    private boolean hasMatlabType(final FunctionScopedKey key)
    {
        // A variable counts as typed if the model has either a display type or a plain type for
        // it; any other key needs a plain type.
        return (key instanceof Variable && fModel.getMatlabTypeToDisplay((Variable) key) != null) ||
                (fModel.getMatlabType(key) != null);
    }
    
    //=========================================================================
    private boolean hasSimRange(final FunctionScopedKey key)
    {
        final Range simRange = fModel.getSimulationRange(key);
        // Both bounds must be present and finite: a stored range of [-Infinity, 4] returns false,
        // so a read-only key with it shows no simulation row.
        return (simRange != null &&
                simRange.getMin() != null &&
                simRange.getMax() != null &&
                !Double.isInfinite(simRange.getMin().doubleValue()) &&
                !Double.isInfinite(simRange.getMax().doubleValue()));
    }

    //=========================================================================
    private boolean hasDerivedRange(final FunctionScopedKey key)
    {
        // Any design range, even one with a missing bound, is enough; only the derived range must
        // have two finite bounds.
        if (fModel.getDesignRange(key) != null) {
            return true;
        }

        final Range derivedRange = fModel.getDerivedRange(key);
        return (derivedRange != null &&
                derivedRange.getMin() != null &&
                derivedRange.getMax() != null &&
                !Double.isInfinite(derivedRange.getMin().doubleValue()) &&
                !Double.isInfinite(derivedRange.getMax().doubleValue()));
    }

    //=========================================================================
    private boolean hasOverflowAction(final FunctionScopedKey key)
    {
        // Rounding and overflow rows appear only for editable keys that carry a key-specific
        // setting in the model.
        return isEditable(key) && fModel.hasSpecificOverflowAction(key);
    }
    
    //=========================================================================
    private boolean hasRoundingMethod(final FunctionScopedKey key)
    {
        return isEditable(key) && fModel.hasSpecificRoundingMethod(key);
    }

    //=========================================================================
    private void addRange(final String namePrefix,
                          final MetadataTree<Range> rangeTree,
                          final FunctionScopedKey key,
                          final MJPanel container,
                          final GridBagConstraints c)
    {
        // No tree or no entry for the key gives one "not computed" label spanning the three value
        // columns; gridwidth is put back to 1 so later cells are not widened.
        if (rangeTree == null || rangeTree.get(key) == null) {
            c.gridwidth = 3;
            final MJLabel notComputedField = new MJLabel(CoderResources.getString("f2f.popup.notComputed"));
            notComputedField.setName(namePrefix + "Range.field");
            container.add(notComputedField, c);
            c.gridwidth = 1;
        }
        else {
            // Otherwise min, a colon and max fill the three columns after the caption, which the
            // caller has already placed before advancing gridx.
            container.add(createReadOnlyField(namePrefix + "Min.field", getMin(rangeTree)), c);
            c.gridx++;
            container.add(new MJLabel(":"), c);
            c.gridx++;
            container.add(createReadOnlyField(namePrefix + "Max.field", getMax(rangeTree)), c);
        }
        // Either way the constraints end at column 0 of the next row, ready for the next caption.
        c.gridy++;
        c.gridx = 0;
    }
    //=========================================================================
    private String getMin(final MetadataTree<Range> rangeTree)
    {
        // Both getMin and getMax look up the popup's current key, not a parameter, and fall back
        // to the "unknown" text when the tree, the entry or the bound is missing.
        if (rangeTree == null) {
            return CoderResources.getString("f2f.popup.unknown");
        }
        
        final Range range = rangeTree.get(getFunctionScopedKey());
        return (range != null && range.getMin() != null) ? 
               RangeColumn.formatRangeValue(range.getMin()) : 
               CoderResources.getString("f2f.popup.unknown");
    }

    //=========================================================================
    private String getMax(final MetadataTree<Range> rangeTree)
    {
        if (rangeTree == null) {
            return CoderResources.getString("f2f.popup.unknown");
        }

        final Range range = rangeTree.get(getFunctionScopedKey());
        return (range != null && range.getMax() != null) ? 
               RangeColumn.formatRangeValue(range.getMax()) : 
               CoderResources.getString("f2f.popup.unknown"); 
    }

    //=========================================================================
    private static MJToggleButton createButton(final String label)
    {
        // Toggle button that turns bold when selected and plain when deselected, so the active tab
        // of the Type/Fimath header stands out.
        final MJToggleButton button = new MJToggleButton(label) {
            @Override
            public void setSelected(final boolean selected) {
                if (selected) {
                    setFont(getFont().deriveFont(Font.BOLD));
                }
                else {
                    setFont(getFont().deriveFont(Font.PLAIN));
                }
                super.setSelected(selected);
            }
        };
        
        // Flat, borderless, text-only look in the popup border colour with a hand cursor; the bold
        // font set here is replaced by the later setSelected calls.
        button.setOpaque(false);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.setForeground(CodePopupFrame.BORDER);
        button.setFont(button.getFont().deriveFont(Font.BOLD));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }
    
    //=========================================================================
    private static MJPanel createTransparentPanel()
    {
        final MJPanel panel = new MJPanel();
        panel.setOpaque(false);
        return panel;
    }
    
    //=========================================================================
    private MJPanel createTypePanel(final FunctionScopedKey key)
    {
        // Rows are stacked in one GridBagLayout; each section but the last leaves the constraints
        // at column 0 of its next row, restoring gridwidth and fill after spanning cells.
        final MJPanel container = createTransparentPanel();
        container.setLayout(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.WEST;
        
        c.gridx = 0;
        // The type section appears only when a type is found; otherwise the panel starts directly
        // with the range rows.
        if (hasMatlabType(getFunctionScopedKey())) {
            // For variables the type is first looked up as a variable, then through the general
            // key lookup if that returns null.
            MatlabType matlabType = null;
            if (getFunctionScopedKey() instanceof Variable) {
                final Variable variable = (Variable) getFunctionScopedKey();
                matlabType = fModel.getMatlabType(variable);
            }
            if (matlabType == null) {
                matlabType = fModel.getMatlabType(getFunctionScopedKey());
            }
        
            final JComponent complexStructPanel = createTransparentPanel();
            // Row spec: one row for a non-numeric type, or seven rows (three content rows with
            // 1dlu gaps) when a numeric type exists. Columns are an 8dlu indent, the caption, a
            // 6dlu gap and the value.
            final String layout = "p" + (matlabType.getNumericType() != null ? ",1dlu,p,1dlu,p,1dlu,p" : "");
            complexStructPanel.setLayout(new FormLayout("8dlu,d,6dlu,d", layout));
            final CellConstraints innerCC = new CellConstraints();
            
            // Signedness, word length and fraction length go on rows 1, 3 and 5; each value label
            // gets a component name.
            if (matlabType.getNumericType() != null) {
                complexStructPanel.add(createLabel(CoderResources.getString("f2f.popup.signedness")), innerCC.xy(2, 1));
                complexStructPanel.add(createLabel(
                        CoderResources.getString(matlabType.getNumericType().isSigned() ? "f2f.popup.signedness.yes" : "f2f.popup.signedness.no"), 
                        "f2f.signedness.label"), innerCC.xy(4, 1));
                
                complexStructPanel.add(createLabel(CoderResources.getString("f2f.popup.wordLength")), innerCC.xy(2, 3));
                complexStructPanel.add(createLabel(Integer.toString(matlabType.getNumericType().getWordLength()), "f2f.wordLength.label"), innerCC.xy(4, 3));
                
                complexStructPanel.add(createLabel(CoderResources.getString("f2f.popup.fractionLength")), innerCC.xy(2, 5));
                complexStructPanel.add(createLabel(Integer.toString(matlabType.getNumericType().getFractionLength()), "f2f.fractionLength.label"), innerCC.xy(4, 5));
            }
            
            // The type row gets a larger bottom inset, 8 on Macintosh and 6 elsewhere; it is reset
            // to 3 before the range rows.
            c.insets.bottom = PlatformInfo.isMacintosh() ? 8 : 6;
            container.add(createLabel(CoderResources.getString("f2f.popup.matlabType")), c);
            c.gridx++;
            c.gridwidth = 3;
            container.add(createReadOnlyField("f2f.matlabType.field", matlabType.toUniqueString(false, false)), c);
            // REMAINDER lets the numeric details panel on the next row span all remaining columns;
            // gridwidth goes back to 1 right after that panel is added.
            c.gridwidth = GridBagConstraints.REMAINDER;

            c.gridx = 0;
            c.gridy++;
            container.add(complexStructPanel, c);
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;

            c.gridy++;
            c.gridx = 0;
            c.insets.bottom = 3;

        }

        // Converted keys show only the type section and skip every range, proposed type, rounding
        // and overflow row.
        if (isConvertedKey()) {
            return container;
        }

        // Editable keys always get a simulation row, possibly reading "not computed"; read-only
        // keys only when a finite range exists.
        if (isEditable(getFunctionScopedKey()) || hasSimRange(getFunctionScopedKey())) {
            container.add(createLabel(CoderResources.getString("f2f.popup.simulationRange")), c);
            c.gridx++;
            addRange("f2f.sim", fModel.getSimulationRanges(), key, container, c);
        }

        // The static range row uses text fields, editable when the key is; they read design,
        // auto-design and derived ranges and write edits back as a design range.
        if (!isHideStaticRange() && (isEditable(getFunctionScopedKey()) || hasDerivedRange(getFunctionScopedKey()))) {
            container.add(createLabel(CoderResources.getString("f2f.popup.staticRange")), c);
            c.gridx++;
            container.add(createStaticRangeField("f2f.staticMin.field", key, true,
                    fModel.getDesignRanges(), fModel.getAutoDesignRanges(), fModel.getDerivedRanges()), c);
            c.gridx++;
            container.add(new MJLabel(":"), c);
            c.gridx++;
            container.add(createStaticRangeField("f2f.staticMax.field", key, false,
                    fModel.getDesignRanges(), fModel.getAutoDesignRanges(), fModel.getDerivedRanges()), c);

            c.gridy++;
            c.gridx = 0;
        }
        // The proposed type row spans three columns with horizontal fill, so the field stretches
        // across the width of the range columns.
        if (isEditable((getFunctionScopedKey()))) {
            container.add(createLabel(CoderResources.getString("f2f.popup.type")), c);
            c.gridwidth = 3;
            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            container.add(createProposedTypeField(key), c);
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy++;
        }
        if (hasRoundingMethod(getFunctionScopedKey())) {
            container.add(createLabel(CoderResources.getString("f2f.popup.roundingMethod")), c);
            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = 3;
            // Rounding method and overflow action are shown as read-only text of the model's
            // key-specific values.
            container.add(createReadOnlyField("f2f.roundingMethod.field",
                    fModel.getRoundingMethod(key).toString()), c);
            c.gridwidth = 1;
            c.gridy++;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
        }
        if (hasOverflowAction(getFunctionScopedKey())) {
            container.add(createLabel(CoderResources.getString("f2f.popup.overflowAction")), c);
            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridwidth = 3;
            container.add(createReadOnlyField("f2f.overflowAction.field", fModel.getOverflowAction(key).toString()), c);
            c.fill = GridBagConstraints.NONE;
            c.gridwidth = 1;
        }
        return container;
    }

    //=========================================================================
    private boolean isConvertedKey()
    {
        // key that does not belong to original code and represents converted code
        return !fModel.getFiles().contains(getFunctionScopedKey().getFunction().getFile());
    }

    //=========================================================================
    public boolean isHideStaticRange()
    {
        return fHideStaticRange;
    }

    //=========================================================================
    public void setHideStaticRange(final boolean hideStaticRange)
    {
        fHideStaticRange = hideStaticRange;
    }

    //=========================================================================
    public boolean isAllowAnnotationWithoutProposal()
    {
        return fAllowAnnotationWithoutProposal;
    }

    //=========================================================================
    public void setAllowAnnotationWithoutProposal(final boolean allowAnnotationWithoutProposal)
    {
        fAllowAnnotationWithoutProposal = allowAnnotationWithoutProposal;
    }

    //=========================================================================
    @Nullable
    private JComponent createFimathPanel(FunctionScopedKey<?> key) {
        // Keys from the model's own files get the fimath property table, which is also kept in
        // fFimathTable; since the key is not converted in this branch, the table is created
        // enabled.
        if (!isConvertedKey()) {
            final MJPanel container = createTransparentPanel();
            fFimathTable = new FimathTable(!isConvertedKey());
            container.add(fFimathTable.getComponent());
            return container;
        }

        // Converted keys instead list six fimath settings of their type read-only, or return null
        // when the type has no fimath, which createVariableContent turns into a disabled Fimath
        // button.
        final MatlabType matlabType = fModel.getMatlabType(key);

        if (matlabType.getFimath() == null) {
            return null;
        }

        final MJPanel container = createTransparentPanel();

        final String layout = "d, 6dlu, d";
        // Eleven rows: six content rows on odd indices 1 to 11 separated by 1dlu gaps, with
        // captions in column 1 and values in column 3.
        final String rows = "p,1dlu,p,1dlu,p,1dlu,p,1dlu,p,1dlu,p";
        container.setLayout(new FormLayout(layout, rows));
        final CellConstraints cc = new CellConstraints();

        container.add(createLabel(CoderResources.getString("fxp.propname.roundingmethod") + ":"), cc.xy(1, 1));
        container.add(createLabel(matlabType.getFimath().getRoundingMethod().toSyntaxString(), "f2f.fimath.roundingMethod.label"), cc.xy(3, 1));
        container.add(createLabel(CoderResources.getString("fxp.propname.overflowaction") + ":"), cc.xy(1, 3));
        container.add(createLabel(matlabType.getFimath().getOverflowAction().toSyntaxString(), "f2f.fimath.overflowAction.label"), cc.xy(3, 3));
        container.add(createLabel(CoderResources.getString("fxp.propname.productmode") + ":"), cc.xy(1,5));
        container.add(createLabel(matlabType.getFimath().getProductMode().toSyntaxString(), "f2f.fimath.productMode.label"), cc.xy(3, 5));
        container.add(createLabel(CoderResources.getString("fxp.propname.productwordlength") + ":"), cc.xy(1, 7));
        container.add(createLabel(Integer.toString(matlabType.getFimath().getProductWordLength()), "f2f.fimath.productWordLength.label"), cc.xy(3, 7));
        container.add(createLabel(CoderResources.getString("fxp.propname.summode") + ":"), cc.xy(1, 9));
        container.add(createLabel(matlabType.getFimath().getSumMode().toSyntaxString(), "f2f.fimath.sumMode.label"), cc.xy(3, 9));
        container.add(createLabel(CoderResources.getString("fxp.propname.sumwordlength") + ":"), cc.xy(1, 11));
        container.add(createLabel(Integer.toString(matlabType.getFimath().getSumWordLength()), "f2f.fimath.sumWordLength.label"), cc.xy(3, 11));

        return container;
    }

    //=========================================================================
    private MJTextField createStaticRangeField(
            final String name,
            final FunctionScopedKey<?> key,
            final boolean min,
            final MetadataTree<Range>...chain)
    {
        // Reads the min or max bound from the trees in chain, passed by createTypePanel in the
        // order design, auto-design, derived.
        final Double value = MetadataTreeUtils.getDouble(min, key, chain);
        String display = "";
        if (value != null) {
            // Whole numbers lose the trailing ".0": 5.0 becomes "5", while 2.5 stays "2.5" and
            // 1.0E10 is kept as is because it does not end in ".0". A null value leaves the field
            // empty.
            display = Double.toString(value);
            if (display.endsWith(".0")) {
                display = display.substring(0, display.length() - 2);
            }
        }

        final MJTextField field = createTextField(isEditable(key),
                                                  display,
                                                  new ParameterRunnable<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void run(final String rangeString)
            {
                try {
                    // A blank entry clears this bound to null; non-numeric text throws
                    // NumberFormatException and leaves the model unchanged.
                    final Double newValue = rangeString.trim().length() == 0 ? null : Double.parseDouble(rangeString);
                    // Edits start from the range in the first tree so the other bound is kept:
                    // with [0, 10] stored and "20" entered in the max field, the new range is [0,
                    // 20].
                    Range range = chain[0].get(key);
                    Double rangeMin = null;
                    Double rangeMax = null;
                    if (range != null) {
                        rangeMin = range.getMin();
                        rangeMax = range.getMax();
                    }

                    if (min) {
                        rangeMin = newValue;
                    } else {
                        rangeMax = newValue;
                    }

                    // The new range goes both into chain[0] and through setDesignRange. The cast
                    // to Variable holds because only variables are editable, and a non-editable
                    // field's text cannot change, so its commit never reaches this point.
                    chain[0].put(key, new Range(rangeMin, rangeMax));
                    fModel.setDesignRange((Variable) key, new Range(rangeMin, rangeMax));
                    if (fChangeCallback != null) {
                        fChangeCallback.run();
                    }
                }
                catch (final NumberFormatException e) {
                    // Invalid input is ignored.
                }
            }
        });
        // Six columns keep the field narrow, and caret position 0 shows the start of long values;
        // read-only keys get a borderless, non-editable field.
        field.setName(name);
        field.setColumns(6);
        field.setCaretPosition(0);
        if (!isEditable(key)) {
            field.setEditable(false);
            field.setBorder(null);
        }
        return field;
    }

    //=========================================================================
    private MJTextField createProposedTypeField(final FunctionScopedKey<?> key)
    {
        // The type is shown expanded by ConversionUtils and the entered text is contracted again
        // before setProposedType.
        final String proposedType = fModel.getProposedType(key);

        final MJTextField field = createTextField(isEditable(key),
                proposedType != null ? ConversionUtils.expandFixedPointType(proposedType) : "",
                new ParameterRunnable<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void run(final String enteredText) {
                fModel.setProposedType(key, ConversionUtils.contractFixedPointType(enteredText));
            }
        });
        field.setName("f2f.proposedType.field");
        field.setCaretPosition(0);

        // With annotation without proposal disallowed, the field is editable only when the model
        // has computed a non-empty proposal for the key, overriding the editability set by
        // createTextField.
        if (!isAllowAnnotationWithoutProposal()) {
            final MetadataTree<String> expandedProposedTypes = fModel.getComputedProposedTypes();

            final String proposedTypeValue = expandedProposedTypes.get(key);

            field.setEditable(proposedTypeValue != null && !proposedTypeValue.isEmpty());
        }

        return field;
    }

    //=========================================================================
    private MJTextField createTextField(final boolean editable, final String text,
                                        final ParameterRunnable<String> commit)
    {
        final MJTextField field = new MJTextField();
        field.setText(text);
        field.removeContextMenu();

        if (!editable) {
            field.setBorder(null);
            field.setEditable(false);
        }

        // Editable fields on Macintosh keep the platform background; all others use the popup
        // background.
        if (!PlatformInfo.isMacintosh() || !editable) {
            field.setBackground(CodePopupFrame.BACKGROUND);
        }

        // Push a commit request when the text has changed since the last commit.
        final Runnable commitRunnable = new Runnable()
        {
            // fLastText holds the last committed text, starting with the initial text, so each
            // trigger pushes only real changes; pressing Enter twice without typing pushes once.
            private String fLastText = field.getText();
            public void run() {
                if (!field.getText().equals(fLastText)) {
                    fLastText = field.getText();
                    
                    // The request uses the field as its key and reads the text at commit time; the
                    // commit runnable passed in turns that text into a model update.
                    pushCommitRequest(new CommitContext()
                    {
                        public String getValue() { return field.getText(); }
                        public Object getKey() { return field; }
                        public ParameterRunnable<String> getParameterRunnable() { return commit; }
                    });
                }
            }
        };
        // Added to the shared queue so dispose can commit edits never confirmed by Enter or focus
        // loss.
        fCommittables.add(commitRunnable);
        
        field.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent evt)
            {
                // Enter commits on key release.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    commitRunnable.run();
                }
            }
        });

        field.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(final FocusEvent evt)
            {
                // Select all text shortly after the focus is gained.
                final Timer selectTimer = new Timer(100, new ActionListener()
                {
                    public void actionPerformed(final ActionEvent evt)
                    {
                        field.selectAll();
                    }
                });
                // One-shot timer: the selection runs once, 100 ms later on the event thread, not
                // inside the focus handler itself.
                selectTimer.setRepeats(false);
                selectTimer.start();
            }
            @Override
            public void focusLost(final FocusEvent evt)
            {
                // Leaving the field commits too, so tabbing or clicking elsewhere keeps the edit.
                commitRunnable.run();
            }
        });

        return field;
    }

    //=========================================================================
    private static MJLabel createLabel(final String value)
    {
        return createLabel(value, null);
    }

    //=========================================================================
    private static MJLabel createLabel(final String value, final String name)
    {
        // Captions and value labels share this dark gray bold style; the name stays null for plain
        // captions.
        final MJLabel label = new MJLabel(value);
        label.setForeground(Color.DARK_GRAY);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setName(name);
        return label;
    }
    
    //=========================================================================
    private static MJTextField createReadOnlyField(final String name, final String value)
    {
        // Borderless, non-editable, transparent text field: it looks like a label but its text can
        // still be selected.
        final MJTextField field = new MJTextField(value);
        field.setBorder(null);
        field.setEditable(false);
        field.setOpaque(false);
        field.setName(name);
        return field;
    }


    //=========================================================================
    private JComponent createExpressionContent(final FunctionScopedKey key)
    {
        // Read-only keys get only the type panel, with no fimath tab.
        final MJPanel container = new MJPanel();
        container.add(createTypePanel(key));
        return container;
    }

    //=========================================================================
    private JComponent createVariableContent(final FunctionScopedKey key)
    {
        // Both panels sit side by side in a two-column FormLayout with one visible at a time,
        // starting with the type panel.
        final MJPanel typePanel = createTypePanel(key);
        typePanel.setVisible(true);

        // A null fimath panel (converted key without fimath) is replaced by an empty one, and the
        // Fimath button is disabled below; the fimath panel starts hidden either way.
        final JComponent fimathExistPanel = createFimathPanel(key);
        boolean showFimath = fimathExistPanel != null;
        JComponent fimathPanel;
        if (showFimath) {
            fimathPanel = fimathExistPanel;
        }
        else {
            fimathPanel = createTransparentPanel();
        }
        fimathPanel.setVisible(false);

        final MJPanel typeOrcontainer = createTransparentPanel();
        typeOrcontainer.setLayout(new FormLayout("p, p", "p"));
        final CellConstraints cc = new CellConstraints();
        typeOrcontainer.add(typePanel, cc.xy(1, 1));
        typeOrcontainer.add(fimathPanel, cc.xy(2, 1));

        final MJToggleButton typeButton = createButton(CoderResources.getString("f2f.popup.button.type"));
        typeButton.setName("f2f.popup.button.type");
        final MJToggleButton fimathButton = createButton(CoderResources.getString("f2f.popup.button.fimath"));
        fimathButton.setName("f2f.popup.button.fimath");

        // Both buttons take the larger of their preferred widths and heights so the header is
        // balanced around the separator, which gets the same height.
        final int maxWidth =
            (int) Math.max(typeButton.getPreferredSize().getWidth(),
                            fimathButton.getPreferredSize().getWidth());
        final int maxHeight =
            (int) Math.max(typeButton.getPreferredSize().getHeight(),
                            fimathButton.getPreferredSize().getHeight());
        final Dimension buttonSize = new Dimension(maxWidth, maxHeight);

        // Type text aligns right and Fimath left, so the two labels meet at the central separator.
        typeButton.setHorizontalAlignment(SwingConstants.RIGHT);
        typeButton.setPreferredSize(buttonSize);
        fimathButton.setHorizontalAlignment(SwingConstants.LEFT);
        fimathButton.setPreferredSize(buttonSize);
        fimathButton.setEnabled(showFimath);
        // Starts on the Type tab: its button selected and bold, the Fimath button plain.
        typeButton.setSelected(true);
        fimathButton.setSelected(false);

        final MJPanel header = createTransparentPanel();
        // Growing columns on both sides keep the buttons centred, with the separator in the middle
        // column 3.
        header.setLayout(new FormLayout("5px:grow, p:grow, p, p:grow, 5px:grow", "p"));
        final CellConstraints cc1 = new CellConstraints();
        header.add(typeButton, cc1.xy(2, 1));

        final JSeparator separator = new JSeparator(SwingConstants.VERTICAL);

        separator.setPreferredSize(new Dimension((int)separator.getPreferredSize().getWidth(), maxHeight));
        header.add(separator, cc1.xy(3, 1));
        header.add(fimathButton, cc1.xy(4, 1));

        final MJPanel container = new MJPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 0;
        // Without local fimath support the header is not added, leaving the type panel as the only
        // reachable view.
        if (fLocalFimathSupported) {
            container.add(header, c);
        }
        c.gridx = 0;
        c.gridy = 1;
        container.add(typeOrcontainer, c);

        typeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // A toggle button flips its own selection on each click, so the listener acts only
                // when the click left it selected; it then deselects the other button, swaps panel
                // visibility and resizes the popup window for the new content.
                if (typeButton.isSelected()) {
                    typeButton.setSelected(true);
                    fimathButton.setSelected(false);
                    typePanel.setVisible(true);
                    fimathPanel.setVisible(false);
                    updatePopupSize(container);
                }
            }
        });

        fimathButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (fimathButton.isSelected()) {
                    fimathButton.setSelected(true);
                    typeButton.setSelected(false);
                    fimathPanel.setVisible(true);
                    typePanel.setVisible(false);
                    updatePopupSize(container);
                }
            }
        });

        return container;
    }

    //=========================================================================
    private static void updatePopupSize(final JComponent component) {
        // Expects the container to be shown inside a TooltipWindow; the window is resized and
        // placed again from its stored trigger point.
        final TooltipWindow popupWindow = (TooltipWindow)SwingUtilities.windowForComponent(component);
        popupWindow.setSizeAndLocation((int)popupWindow.getTriggerLocation().getX(),
                                       (int)popupWindow.getTriggerLocation().getY());
    }

    //=========================================================================
    private class FimathNameColumn extends AbstractPropertyTableColumn<ConversionFimathProperty>
    {
        FimathNameColumn() {
            super(CoderResources.getString("fxp.propname.label"));
        }

        @Override
        public String getText(final ConversionFimathProperty property) {
            return property.getNameDisplayText();
        }
    }

    //=========================================================================
    private class FimathValueColumn extends AbstractPropertyTableColumn<ConversionFimathProperty> {

        FimathValueColumn() {
            super(CoderResources.getString("fxp.propvalue.label"));
        }

        @Override
        public String getText(final ConversionFimathProperty property) {
            // Shows the property value for the popup's current key; every cell reports itself
            // editable, while FimathTable enables or disables the table as a whole.
            return property.getValueText(getFunctionScopedKey());
        }

        @Override
        public boolean isEditable(final ConversionFimathProperty property) {
            return true;
        }
    }

    /**
     * Helper class for the FimathTable
     */
    public class CellEditorFactory implements PropertyTableCellEditorFactory<ConversionFimathProperty> {

        //=========================
        @Override
        public PropertyTableCellEditor<ConversionFimathProperty> createWidget(final PropertyTable<ConversionFimathProperty> table,
                                                                              final int row,
                                                                              final int column,
                                                                              final ConversionFimathProperty node)
        {
            // Enum and Boolean properties get a drop-down of acceptable values; all others get a
            // plain text editor.
            if (node.getValueType().isEnum() || node.getValueType() == Boolean.class) {
                return new ComboBoxCellEditor(table, node);
            }
            return new AbstractSimpleCellEditor<ConversionFimathProperty>(table,
                                                                          0,
                                                                          Integer.MAX_VALUE) {
                @Override
                @SuppressWarnings("unchecked")
                public void loadData(final Object data, final String text) {
                    setData(data, text);
                }

                @Override
                public void commitData() {
                    // Writes the edited data to the property for the popup's current key.
                    node.setValue(getFunctionScopedKey(), getData(), false);
                }
            };
        }
    }

    //=========================================================================
    /**
     * Helper class for the Fimath table
     */
    public class ComboBoxCellEditor
            extends AbstractComboBoxCellEditor<ConversionFimathProperty>
    {
        private final ConversionFimathProperty fProperty;

        ComboBoxCellEditor(final PropertyTable<ConversionFimathProperty> table, final
        ConversionFimathProperty proprty) {
            // The choices are the property's acceptable values, handed to the base editor.
            super(table, proprty.getAcceptableValues());
            fProperty = proprty;
        }

        @Override
        protected MJComboBox createComboBox(final PropertyTable<ConversionFimathProperty> table,
                                            final Map<?, String> acceptableValues) {
            // Each created combo box is recorded in fComboBoxes so an open drop-down keeps the
            // popup treated as focused.
            final JComboBox comboBox = createTransparencySafeComboBox();
            fComboBoxes.add(comboBox);
            return (MJComboBox) comboBox;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void loadData(final Object data, final String text) {
            // Ignores the passed data and reloads the current value for the popup's key from the
            // property.
            setData(fProperty.getValue(getFunctionScopedKey()));
        }

        @Override
        public void commitData() {
            // After storing, the filter is rebuilt so each row's applicability is checked again
            // against the new value.
            fProperty.setValue(getFunctionScopedKey(), getData(), false);
            fFimathTable.updateFilter();
        }
    }

    //=========================================================================
    public class FimathTable {
        private PropertyTable<ConversionFimathProperty> fTable;
        /**
         * Classes of properties that do not apply to the current key; the search predicate hides
         * any row whose property class is in this set.
         */
        private Set<Class<?>> fHiddenProperties;
        /**
         * The predicate ignores the search text it receives, so this constant's value does not
         * decide which rows pass.
         */
        private static final String FILTER = "_filter";

        public FimathTable(final boolean isEditable) {

            final List<PropertyTableColumn<ConversionFimathProperty>> columns =
                    Arrays.<PropertyTableColumn<ConversionFimathProperty>>asList(new FimathNameColumn(),
                            new FimathValueColumn());

            final List<PropertyTableNode<ConversionFimathProperty>> topNodes =
                    new ArrayList<PropertyTableNode<ConversionFimathProperty>>();

            // One top-level node per entry in the model's fimath property map, each wrapping a
            // single property.
            for (Entry<Class<?>, ConversionFimathProperty> property : fModel.getFimathProperties().entrySet()) {
                topNodes.add(new PropertyTableNode<ConversionFimathProperty>(
                        null, false,
                        Arrays.asList(property.getValue())));
            }

            fHiddenProperties = new HashSet<Class<?>>();
            final PropertyTableModel<ConversionFimathProperty> model =
                    new PropertyTableModel<ConversionFimathProperty>(columns,
                    new PropertyTableSearchPredicate<ConversionFimathProperty>() {
                        @Override
                        public boolean accept(final ConversionFimathProperty value,
                                              final String propertyName) {
                            return !fHiddenProperties.contains(value.getClass());
                        }
                    }, topNodes);

            fTable = new PropertyTable<ConversionFimathProperty>(model, new CellEditorFactory());

            // Non-value columns are always accepted; a value cell is accepted only when the
            // property's current value equals its default for the current key.
            fTable.setDefaultPredicate(new CellPredicate() {
                @Override
                public boolean accept(final int row, final int column) {
                    if (column != 1) {
                        return true;
                    }
                    final ConversionFimathProperty property = model.getValue(row, column);
                    return property.getValue(getFunctionScopedKey()).equals(property.getDefaultValue(getFunctionScopedKey()));
                }
            });

            // The name column gets 60% of the width and the value column 40%.
            fTable.setColumnWeights(new double[] {
                    0.6, 0.4
            });

            // Visible height is capped at six rows: with 18-pixel rows and a preferred height of
            // 300, the table gets 108 pixels.
            final int myScrollViewHeight =
                    Math.min((int)fTable.getComponent().getPreferredSize().getHeight(),
                             6 * fTable.getRowRect(0).height);

            fTable.getComponent().setPreferredSize(
                    new Dimension((int)fTable.getComponent().getPreferredSize().getWidth(),
                                   myScrollViewHeight));
            fTable.setName("f2f.popup.table.fimath");
            // The first filtering hides inapplicable properties from the start; the enabled state
            // then follows the isEditable argument.
            updateFilter();

            fTable.setEnabled(isEditable);
        }

        public JComponent getComponent() {
            return fTable.getComponent();
        }

        public void updateFilter() {
            // Rebuilt from scratch on each call: the set is cleared, then the class of each
            // property not applicable to the current key is added.
            fHiddenProperties.clear();
            for (Entry<Class<?>, ConversionFimathProperty> property : fModel.getFimathProperties().entrySet()) {
                if (!property.getValue().isApplicable(getFunctionScopedKey())) {
                    fHiddenProperties.add(property.getValue().getClass());
                }
            }
            // Setting the search text engages the model's predicate, whose outcome depends only on
            // fHiddenProperties.
            fTable.setSearchText(FILTER);
        }
    }
}
