/*
 * Builds a two-column name/value settings table for fixed-point conversion. Its roots are an
 * optional basic-settings group, the categorized advanced parameter groups placed before and after
 * a fimath group, the fimath property rows, and an optional custom-setting group. Fimath values
 * are edited in a proxy attribute object loaded from the adapter's fimath string. A change on any
 * fimath property binder, or on the custom strategy, recomputes which fimath rows are hidden and
 * then writes the fimath text back to the adapter and the conversion model. Searching uses the
 * sentinel text "__filter", which applies only the visibility rules.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Target;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.FiMathProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPAttributes;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.PropertyBinderCellEditorFactory;
import com.mathworks.toolbox.coder.proj.settingsui.table.DefaultSettingsTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.settingsui.table.MacSettingsTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.settingsui.table.SettingsTableUtils;
import com.mathworks.toolbox.coder.proj.settingsui.table.SimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.CellPredicate;
import com.mathworks.toolbox.coder.proj.table.DefaultPropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;
import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AdvancedSettingsTable {
    /**
     * Sentinel search text: when the search text equals it (ignoring case), the search predicate
     * skips name matching and applies only the type and hidden-property checks. The constructor
     * and updateFilter use the same literal.
     */
    private static final String FILTER = "__filter";
    /**
     * The public constructor compares the configuration's target key with this value to choose the
     * wizard layout: a basic group, a filter field with an optional help button, and collapsed
     * category groups.
     */
    private static final String WIZARD_GUI_TARGET_KEY = "target.unifiedcoder";
    /**
     * This key and the two below are the three parameters placed in the basic-settings group, in
     * this order, and are the keys isProposedTypeInputChange matches by name.
     */
    private static final String TYPE_PROPOSAL_MODE_KEY = "param.FixedPointTypeProposalMode";
    private static final String DEFAULT_WORD_LENGTH_KEY = "param.DefaultWordLength";
    private static final String DEFAULT_FRACTION_LENGTH_KEY = "param.DefaultFractionLength";
    private final FixedPointDataAdapter fData;
    private final ConversionModel fConversionModel;
    private final PropertyTableModel fModel;
    private final PropertyTable fTable;
    private final DefaultPropertyTablePainter fTablePainter;
    /**
     * Holder whose attributes (fFimathProxy) carry the current fimath values that the fimath rows
     * display and edit.
     */
    private final InputDataProperty fIdpProxy;
    private final IDPAttributes fFimathProxy;
    /**
     * Attributes parsed once from the adapter's default fimath string; fimath rows are compared
     * against them to decide whether a value is at its default.
     */
    private final IDPAttributes fDefaultFimath;
    /**
     * Fimath properties the search predicate rejects; updateFilter clears and refills it from the
     * current proxy values.
     */
    private final Set<FiMathProperty> fHiddenProperties;
    private final ChangeListener fChangeListener;
    private final Predicate<Param> fSettingsFilter;
    private final JComponent fComponent;
    private final CustomSettingNodeStrategy<?> fCustomSettingNodeStrategy;
    /**
     * True only while a fimath string is being parsed, so any serializeFimath call made during
     * that time returns without writing back.
     */
    private boolean fSuppressSerialize;

    public AdvancedSettingsTable(FixedPointDataAdapter fixedPointDataAdapter, ConversionModel conversionModel) {
        // Uses no table reuse, no settings filter and no help action; the wizard layout still
        // depends on the target key.
        this(fixedPointDataAdapter, conversionModel, false, (Predicate)null, (Runnable)null);
    }

    public AdvancedSettingsTable(FixedPointDataAdapter fixedPointDataAdapter, ConversionModel conversionModel, boolean reuseTable, @Nullable final Predicate<Param> settingsFilter, @Nullable final Runnable helpAction) {
        // No custom-setting strategy here; the wizard flag is true only when the configuration's
        // target key equals the wizard target key.
        this(fixedPointDataAdapter, conversionModel, (CustomSettingNodeStrategy)null, settingsFilter, helpAction, reuseTable, fixedPointDataAdapter.getConfiguration().getTarget().getKey().equals("target.unifiedcoder"));
    }

    protected AdvancedSettingsTable(FixedPointDataAdapter fixedPointDataAdapter, @Nullable ConversionModel conversionModel, @Nullable CustomSettingNodeStrategy<?> customSettingNodeStrategy, @Nullable Predicate<Param> settingsFilter, @Nullable final Runnable helpAction, boolean reuseTable, boolean isWizardGuiTarget) {
        this.fData = fixedPointDataAdapter;
        this.fSettingsFilter = settingsFilter;
        this.fConversionModel = conversionModel;
        this.fCustomSettingNodeStrategy = customSettingNodeStrategy;
        this.fIdpProxy = new InputDataProperty("");
        this.fFimathProxy = this.fIdpProxy.getAttributes();
        this.fDefaultFimath = new IDPAttributes("");
        // The default fimath is parsed before any rows exist, so the default-value predicate
        // always has something to compare against.
        this.deserializeFimath(fixedPointDataAdapter.getDefaultFimath(), this.fDefaultFimath);
        this.fHiddenProperties = EnumSet.noneOf(FiMathProperty.class);
        // The name column is index 0 and the value column index 1; serializeFimath reads column 0
        // and the default-value predicate only checks column 1.
        List<PropertyTableColumn> cols = Arrays.asList(new NameColumn(), new ValueColumn());
        List<PropertyTableNode> roots = new ArrayList();
        // The basic group becomes root 0 only for the wizard target. addBasicSettings returns null
        // when the filter removes all three parameters, and then no group is added.
        if (isWizardGuiTarget) {
            PropertyTableNode basicSettingsGroup = this.addBasicSettings();
            if (basicSettingsGroup != null) {
                roots.add(basicSettingsGroup);
            }
        }

        Map<FixedPointDataAdapter.SettingsCategory, List<Param>> categorizedSettings = fixedPointDataAdapter.getCategorizedAdvancedSettings();
        // First pass: only categories flagged as before-fimath. The map records each added
        // category's root index for later collapsing.
        Map<Object, Integer> addedRootRowNums = this.populateRows(categorizedSettings, roots, true, isWizardGuiTarget, reuseTable);
        // Hidden properties are recomputed before the fimath string is rebuilt, so each edit
        // leaves both the visible rows and the stored text in step.
        this.fChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                AdvancedSettingsTable.this.updateFilter();
                AdvancedSettingsTable.this.serializeFimath();
            }
        };
        // The fimath group's root index is not put in addedRootRowNums, so collapseAddedRoots
        // leaves it expanded.
        PropertyTableNode<String> topNode = new PropertyTableNode((PropertyTableNode) null, true, CoderResources.getString("f2f.advanced.fimath.root"));
        roots.add(topNode);
        FiMathProperty[] properties = FiMathProperty.values();
        int propertyCount = properties.length;

        for(int index = 0; index < propertyCount; ++index) {
            FiMathProperty property = properties[index];
            // LOCAL_FIMATH gets neither a row nor the change listener; every other property gets
            // one child row and one registration.
            if (property != FiMathProperty.LOCAL_FIMATH) {
                new PropertyTableNode(topNode, false, Arrays.asList(property));
                property.getBinder().addChangeListener(this.fChangeListener);
            }
        }

        // Handed to the model as its disposer; it detaches the listener from the binder of every
        // FiMathProperty value.
        Runnable disposer = new Runnable() {
            public void run() {
                FiMathProperty[] allProperties = FiMathProperty.values();
                int count = allProperties.length;

                for(int index = 0; index < count; ++index) {
                    FiMathProperty property = allProperties[index];
                    property.getBinder().removeChangeListener(AdvancedSettingsTable.this.fChangeListener);
                }

            }
        };
        // Second pass adds the after-fimath categories. Each category falls in exactly one pass,
        // so putAll merges without overwriting keys.
        addedRootRowNums.putAll(this.populateRows(categorizedSettings, roots, false, isWizardGuiTarget, reuseTable));
        // The custom group is appended last and its index is recorded only when it actually added
        // a root. The listener is registered even when the group is empty.
        if (this.fCustomSettingNodeStrategy != null) {
            int customSettingRootIndex = roots.size();
            if (populateRows(this.fCustomSettingNodeStrategy, roots)) {
                addedRootRowNums.put(this.fCustomSettingNodeStrategy, customSettingRootIndex);
            }

            this.fCustomSettingNodeStrategy.addChangeListener(this.fChangeListener);
        }

        // A setting passes when it is a fimath property not in fHiddenProperties, any Param, or a
        // custom setting; any other row value is rejected. Hidden fimath rows stay rejected
        // whatever the search text.
        PropertyTableSearchPredicate searchPredicate = new PropertyTableSearchPredicate() {
            public boolean accept(Object setting, String searchText) {
                searchText = searchText.toUpperCase(Locale.ENGLISH);
                boolean accepted = setting instanceof FiMathProperty && !AdvancedSettingsTable.this.fHiddenProperties.contains(setting) || setting instanceof Param || AdvancedSettingsTable.this.fCustomSettingNodeStrategy != null && AdvancedSettingsTable.this.isCustomSetting(setting);
                // For real search text, both sides are upper-cased with the English locale and
                // compared by substring. For example, "len" becomes "LEN", and a fimath row
                // survives only if its binder name upper-cased contains "LEN".
                if (accepted && !searchText.equalsIgnoreCase("__filter")) {
                    if (setting instanceof FiMathProperty && !((FiMathProperty)setting).getBinder().getName().toUpperCase(Locale.ENGLISH).contains(searchText)) {
                        return false;
                    }

                    if (setting instanceof Param && !((Param)setting).getName().toUpperCase(Locale.ENGLISH).contains(searchText)) {
                        return false;
                    }

                    // isCustomSetting is false when there is no strategy, so the strategy is
                    // dereferenced here only when it exists.
                    if (AdvancedSettingsTable.this.isCustomSetting(setting) && !AdvancedSettingsTable.this.fCustomSettingNodeStrategy.getDisplayName(setting).toUpperCase(Locale.ENGLISH).contains(searchText)) {
                        return false;
                    }
                }

                return accepted;
            }
        };
        // reloadFimath must run before updateFilter, since the hidden set is derived from the
        // proxy values. fTable is still null at this point, so updateFilter skips its stopEditing
        // call.
        this.fModel = new PropertyTableModel(cols, disposer, this.createEnabledPredicate(), searchPredicate, roots);
        this.reloadFimath();
        this.updateFilter();
        this.fTablePainter = new DefaultPropertyTablePainter();
        this.fTable = new PropertyTable(this.fModel, new EditorFactory(), true, this.fTablePainter);
        this.fTable.setName("f2f.moreSettings.table");
        this.fTable.setRowAsExpander(true);
        // The name column gets 65% of the width and the value column 35%.
        this.fTable.setColumnWeights(new double[]{0.65D, 0.35D});
        this.fTable.setPreferToShowAllRows(isWizardGuiTarget);
        // The initial search text is the sentinel, so the first view applies only the visibility
        // rules.
        this.fTable.setSearchText("__filter");
        this.fTable.setDefaultPredicate(this.createDefaultValuePredicate(this.fModel));
        // Everything is expanded first. In the wizard layout, the recorded category and custom
        // groups are then collapsed, while the basic and fimath groups stay open.
        this.fModel.expandAll();
        if (isWizardGuiTarget) {
            this.collapseAddedRoots(addedRootRowNums);
        }

        if (isWizardGuiTarget) {
            JButton button = null;
            // Without a help action, null is passed as the button to bindWithFilter.
            if (helpAction != null) {
                button = new MJHelpButton();
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        helpAction.run();
                    }
                });
            }

            this.fComponent = SettingsTableUtils.bindWithFilter(this.fTable, button);
        } else {
            this.fComponent = this.fTable.getComponent();
        }

    }

    /**
     * Returns a group holding the proposal mode, default word length and default fraction length
     * parameters that pass fSettingsFilter, or null when none pass.
     */
    @Nullable
    private PropertyTableNode<?> addBasicSettings() {
        Target target = this.fData.getConfiguration().getTarget();
        // The values are copied into an ArrayList because the iterator below removes elements,
        // which a list from Arrays.asList cannot do.
        List<Param> topLevelAdvancedSettings = new ArrayList<>(Arrays.asList(target.getParam("param.FixedPointTypeProposalMode"), target.getParam("param.DefaultWordLength"), target.getParam("param.DefaultFractionLength")));
        if (this.fSettingsFilter != null) {
            Iterator it = topLevelAdvancedSettings.iterator();

            while(it.hasNext()) {
                Param param = (Param)it.next();
                if (!this.fSettingsFilter.accept(param)) {
                    it.remove();
                }
            }
        }

        if (!topLevelAdvancedSettings.isEmpty()) {
            PropertyTableNode<String> topNode = new PropertyTableNode((PropertyTableNode) null, true, CoderResources.getString("wfa.fixedpoint.basicSettings"));
            Iterator settingIterator = topLevelAdvancedSettings.iterator();

            while(settingIterator.hasNext()) {
                Param param = (Param)settingIterator.next();
                new PropertyTableNode(topNode, false, Collections.singletonList(param));
            }

            return topNode;
        } else {
            return null;
        }
    }

    public void expandTable() {
        // Re-expands every group, including those collapsed at construction in the wizard layout.
        this.fModel.expandAll();
    }

    public void setEnabled(boolean enabled) {
        this.fTable.setEnabled(enabled);
    }

    // Collapses the primary group rows whose root index is one of the map's values.
    private void collapseAddedRoots(Map<?, Integer> addedRoots) {
        // The values are root indices. Sorting them lets one ascending pass over the rows match
        // them in order.
        List<Integer> rowsToCollapse = new ArrayList(addedRoots.values());
        if (rowsToCollapse.isEmpty()) {
            return;
        }
        Collections.sort(rowsToCollapse);
        int nextSectionIndex = 0;
        int i = 0;

        // i counts primary group rows seen so far, starting at 1, so root index r matches the row
        // where i equals r + 1. For example, values {1, 3} collapse the second and fourth group
        // rows. This matches the roots list only if the model lists group rows in root order.
        for(int rowno = 0; rowno < this.fModel.getRowCount(); ++rowno) {
            if (this.fModel.getNode(rowno).getGroupLabel() != null && this.fModel.getNode(rowno).isPrimaryGroupNode()) {
                ++i;
                if (rowsToCollapse.get(nextSectionIndex) + 1 == i) {
                    this.fModel.setExpanded(rowno, false);
                    ++nextSectionIndex;
                    // Stops once every requested root has been collapsed, which also keeps
                    // get(nextSectionIndex) in range.
                    if (nextSectionIndex == rowsToCollapse.size()) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Adds a group for each category whose before-fimath flag matches beforeFimathNodes and
     * returns a map from category to the root index it received. The nested loops amount to a
     * single pass with a skip.
     */
    private Map<Object, Integer> populateRows(Map<FixedPointDataAdapter.SettingsCategory, List<Param>> categorizedSettings, List<PropertyTableNode> roots, boolean beforeFimathNodes, boolean isWizardGuiTarget, boolean reuseableTable) {
        Map<Object, Integer> rowNums = new HashMap();
        Iterator entryIterator = categorizedSettings.entrySet().iterator();

        while(true) {
            while(true) {
                Map.Entry curEntry;
                do {
                    if (!entryIterator.hasNext()) {
                        return rowNums;
                    }

                    curEntry = (Map.Entry)entryIterator.next();
                } while(((FixedPointDataAdapter.SettingsCategory)curEntry.getKey()).isBeforeFimath() != beforeFimathNodes);

                // The FIACCEL category is added only when the table is both the wizard target and
                // reusable; every other category is always considered.
                if (!((FixedPointDataAdapter.SettingsCategory)curEntry.getKey()).equals(FixedPointDataAdapter.SettingsCategory.FIACCEL) || isWizardGuiTarget && reuseableTable) {
                    // The index is taken before the group is appended, so it is the new root's
                    // position.
                    int categoryRootIndex = roots.size();
                    if (populateRows((FixedPointDataAdapter.SettingsCategory)curEntry.getKey(), (List)curEntry.getValue(), roots, isWizardGuiTarget)) {
                        rowNums.put(curEntry.getKey(), categoryRootIndex);
                    }
                }
            }
        }
    }

    /**
     * Appends one group for the category and returns true. It returns false and adds nothing when
     * the list is null, empty, or emptied by fSettingsFilter.
     */
    private boolean populateRows(FixedPointDataAdapter.SettingsCategory category, List<Param> advancedSettings, List<PropertyTableNode> roots, boolean isWizardGuiTarget) {
        if (advancedSettings != null && !advancedSettings.isEmpty()) {
            List<Param> settings = advancedSettings;
            if (this.fSettingsFilter != null) {
                // Filtering works on a LinkedList copy, so the caller's list from the adapter is
                // never changed.
                settings = new LinkedList(advancedSettings);
                Iterator it = settings.iterator();

                while(it.hasNext()) {
                    Param param = (Param)it.next();
                    if (!this.fSettingsFilter.accept(param)) {
                        it.remove();
                    }
                }

                if (settings.isEmpty()) {
                    return false;
                }
            }

            PropertyTableNode<String> topNode = new PropertyTableNode((PropertyTableNode) null, true, CoderResources.getString(category.getResourceKey()));
            roots.add(topNode);
            Iterator settingIterator = settings.iterator();

            while(settingIterator.hasNext()) {
                Param parameter = (Param)settingIterator.next();
                new PropertyTableNode(topNode, false, Arrays.asList(parameter));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Custom settings are not passed through fSettingsFilter; every item the strategy returns gets
     * a row.
     */
    private static boolean populateRows(CustomSettingNodeStrategy<?> customSettingNodeStrategy, List<PropertyTableNode> roots) {
        List<?> customSettings = customSettingNodeStrategy.getCustomSettings();
        if (customSettings != null && !customSettings.isEmpty()) {
            PropertyTableNode<String> topNode = new PropertyTableNode((PropertyTableNode) null, true, customSettingNodeStrategy.getNodeName());
            roots.add(topNode);
            Iterator settingIterator = customSettings.iterator();

            while(settingIterator.hasNext()) {
                Object customSetting = settingIterator.next();
                new PropertyTableNode(topNode, false, Arrays.asList(customSetting));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Fimath and custom rows are always enabled. A Param row is enabled only when the
     * configuration reports its key as both visible and enabled.
     */
    protected Predicate<Object> createEnabledPredicate() {
        return new Predicate<Object>() {
            public boolean accept(Object setting) {
                return setting instanceof FiMathProperty || setting instanceof Param && AdvancedSettingsTable.this.fData.getConfiguration().isParamVisible(((Param)setting).getKey()) && AdvancedSettingsTable.this.fData.getConfiguration().isParamEnabled(((Param)setting).getKey()) || AdvancedSettingsTable.this.isCustomSetting(setting);
            }
        };
    }

    /**
     * Returns true, meaning "at default", for the name column, null values and any value that is
     * neither a Param nor a fimath property, such as custom settings. Only Param and fimath values
     * in column 1 are compared.
     */
    protected CellPredicate createDefaultValuePredicate(final PropertyTableModel<?> model) {
        return new CellPredicate() {
            public boolean accept(int row, int column) {
                if (column != 1) {
                    return true;
                } else {
                    Object value = model.getValue(row, column);
                    if (value == null) {
                        return true;
                    } else if (value instanceof Param) {
                        String paramKey = ((Param)value).getKey();
                        // Compares the configuration's current object value for the key with its
                        // declared default.
                        return AdvancedSettingsTable.compareAgainstDefault(AdvancedSettingsTable.this.fData.getConfiguration().getParamAsObject(paramKey), AdvancedSettingsTable.this.fData.getConfiguration().getParamDefaultValue(paramKey));
                    } else {
                        // Reads the same binder from the edited proxy and from the parsed default
                        // attributes and compares the two results.
                        return value instanceof FiMathProperty ? AdvancedSettingsTable.compareAgainstDefault(((FiMathProperty)value).getBinder().getData(AdvancedSettingsTable.this.fFimathProxy), ((FiMathProperty)value).getBinder().getData(AdvancedSettingsTable.this.fDefaultFimath)) : true;
                    }
                }
            }
        };
    }

    /**
     * Two nulls count as equal. For example, current null with default "x" gives false, and
     * current "x" with default null also gives false because equals(null) is false.
     */
    private static boolean compareAgainstDefault(Object currentVal, Object defaultVal) {
        return currentVal == null && defaultVal == null || currentVal != null && currentVal.equals(defaultVal);
    }

    public JComponent getComponent() {
        return this.fComponent;
    }

    public void dispose() {
        this.fTable.dispose();
    }

    public void commit() {
        this.fTable.stopEditing(false);
    }

    public void setHighlightNonDefaultValues(boolean highlight) {
        this.fTablePainter.setHighlightNonDefaultValues(highlight);
        // Repaints so a change to the highlight setting appears without waiting for another event.
        this.fTable.repaint();
    }

    /**
     * Rebuilds fHiddenProperties from the proxy's current fimath, then re-applies the sentinel
     * search so the model drops or restores fimath rows.
     */
    private void updateFilter() {
        if (this.fTable != null) {
            this.fTable.stopEditing(true);
        }

        EnumSet<FiMathProperty> oldHiddenProperties = EnumSet.copyOf(this.fHiddenProperties);
        this.fHiddenProperties.clear();
        // Despite its name, spFullPrecision is true when the sum mode is anything other than
        // FULL_PRECISION.
        boolean spFullPrecision = this.fFimathProxy.getFimath().getSumMode() != FimathPanel.PrecisionMode.FULL_PRECISION;
        // CAST_BEFORE_SUM stays visible only when the fimath is local and the sum mode is not full
        // precision.
        if (!this.fFimathProxy.getFimath().getFimathIsLocal() || !spFullPrecision) {
            this.fHiddenProperties.add(FiMathProperty.CAST_BEFORE_SUM);
        }

        this.updatePrecisionFilter(FiMathProperty.PRODUCT_MODE, FiMathProperty.PRODUCT_WORD_LENGTH, FiMathProperty.PRODUCT_FRACTION_LENGTH);
        this.updatePrecisionFilter(FiMathProperty.SUM_MODE, FiMathProperty.SUM_WORD_LENGTH, FiMathProperty.SUM_FRACTION_LENGTH);
        this.fModel.setSearchText("__filter");
    }

    /**
     * Word length is hidden when the mode is FULL_PRECISION, and fraction length is hidden unless
     * the mode is SPECIFY_PRECISION. Full precision therefore hides both, and any other mode shows
     * word length but hides fraction length.
     */
    private void updatePrecisionFilter(FiMathProperty modeProp, FiMathProperty wordPropLen, FiMathProperty fracPropLen) {
        Object mode = modeProp.getBinder().getData(this.fFimathProxy);
        boolean spFullPrecision = mode != FimathPanel.PrecisionMode.FULL_PRECISION;
        boolean wordLength = mode == FimathPanel.PrecisionMode.SPECIFY_PRECISION;
        if (!spFullPrecision) {
            this.fHiddenProperties.add(wordPropLen);
        }

        if (!wordLength) {
            this.fHiddenProperties.add(fracPropLen);
        }

    }

    /**
     * Rebuilds the fimath string from the proxy, limited to the fimath properties currently
     * present as model rows, stores it on the adapter, and pushes the fimath to the conversion
     * model when there is one.
     */
    private void serializeFimath() {
        if (!this.fSuppressSerialize) {
            Collection<FiMathProperty> props = new LinkedList();

            for(int i = 0; i < this.fModel.getRowCount(); ++i) {
                Object o = this.fModel.getValue(i, 0);
                if (o != null && o instanceof FiMathProperty) {
                    props.add((FiMathProperty)o);
                }
            }

            this.fData.setFimath(Utilities.fimathToString(props, this.fFimathProxy));
            if (this.fConversionModel != null) {
                this.fConversionModel.updateDefaultsFromFimath(this.fFimathProxy.getFimath());
            }

        }
    }

    public boolean isProposedTypeInputChange(PropertyChangeEvent evt) {
        // Matches the three basic-setting keys by property name; otherwise the adapter decides
        // whether the event concerns an advanced type-proposal setting.
        return evt.getPropertyName().equals("param.FixedPointTypeProposalMode") || evt.getPropertyName().equals("param.DefaultFractionLength") || evt.getPropertyName().equals("param.DefaultWordLength") || this.fData.isAdvancedTypeProposalSetting(evt);
    }

    public void reloadFimath() {
        // Only reloads the values; unlike the change listener, it does not recompute hidden rows.
        this.deserializeFimath(this.fData.getFimath(), this.fFimathProxy);
    }

    private void deserializeFimath(String fimathString, IDPAttributes destination) {
        this.fSuppressSerialize = true;
        Utilities.stringToFimath(fimathString, destination);
        this.fSuppressSerialize = false;
    }

    private boolean isCustomSetting(Object setting) {
        // Recognizes custom settings by the strategy's class, so it is false for every value when
        // no strategy is set.
        return this.fCustomSettingNodeStrategy != null && this.fCustomSettingNodeStrategy.getCustomSettingClass().isInstance(setting);
    }

    /**
     * Chooses a cell editor by the row value's type. Values must be a Param, a custom setting or a
     * FiMathProperty, because anything else reaches the FiMathProperty cast.
     */
    private class EditorFactory implements PropertyTableCellEditorFactory {
        private final PropertyTableCellEditorFactory<Param> fParamEditorFactory;
        private final PropertyBinderCellEditorFactory fFimathEditorFactory;

        private EditorFactory() {
            // The Mac or default parameter editor factory is chosen once, when the table is built.
            this.fParamEditorFactory = PlatformInfo.isMacintosh() ? new MacSettingsTableCellEditorFactory(AdvancedSettingsTable.this.fData.getConfiguration()) : new DefaultSettingsTableCellEditorFactory(AdvancedSettingsTable.this.fData.getConfiguration());
            this.fFimathEditorFactory = new PropertyBinderCellEditorFactory(AdvancedSettingsTable.this.fIdpProxy, AdvancedSettingsTable.this.fFimathProxy);
        }

        public PropertyTableCellEditor createWidget(PropertyTable table, int row, int column, Object value) {
            if (value instanceof Param) {
                Param param = (Param)value;
                // A Param with a validation rule gets a SimpleCellEditor bound to the
                // configuration; all other Params go to the platform factory.
                return param.getValidationRule() != null ? SimpleCellEditor.create(table, AdvancedSettingsTable.this.fData.getConfiguration(), param) : this.fParamEditorFactory.createWidget(table, row, column, param);
            } else {
                // Fimath properties are edited through their binder against the shared proxy, so
                // edits land in fFimathProxy and fire the binder change listener.
                return AdvancedSettingsTable.this.isCustomSetting(value) ? AdvancedSettingsTable.this.fCustomSettingNodeStrategy.getCellEditorFactory().createWidget(table, row, column, value) : this.fFimathEditorFactory.createWidget(table, row, column, ((FiMathProperty)value).getBinder());
            }
        }
    }

    /**
     * Delegates Param values to the settings UI value column, asks the strategy for custom values
     * and reads fimath text from the proxy.
     */
    private class ValueColumn implements PropertyTableColumn {
        private final com.mathworks.toolbox.coder.proj.settingsui.table.ValueColumn fParamValueColumn;

        private ValueColumn() {
            this.fParamValueColumn = new com.mathworks.toolbox.coder.proj.settingsui.table.ValueColumn(AdvancedSettingsTable.this.fData.getConfiguration());
        }

        public String getName() {
            return this.fParamValueColumn.getName();
        }

        public String getText(Object item) {
            if (item instanceof Param) {
                return this.fParamValueColumn.getText((Param)item);
            } else {
                return AdvancedSettingsTable.this.isCustomSetting(item) ? AdvancedSettingsTable.this.fCustomSettingNodeStrategy.getDisplayValue(item) : ((FiMathProperty)item).getBinder().getText(AdvancedSettingsTable.this.fFimathProxy);
            }
        }

        public JComponent createLink(Object item) {
            // Only Param rows can supply a link; custom and fimath rows get null.
            return item instanceof Param ? this.fParamValueColumn.createLink((Param)item) : null;
        }

        public boolean isFinite() {
            return false;
        }

        public boolean isEditable(Object item) {
            // Reports every item as editable; whether a row can be edited is left to the model's
            // enabled predicate and the editor factory.
            return true;
        }

        public boolean isNumericallyAligned() {
            return false;
        }

        public int compareForAscendingSort(Object o1, Object o2) {
            // Sorts by toString text, so the order depends on each value's string form.
            return o1.toString().compareTo(o2.toString());
        }

        public int getRightMargin(boolean selected, boolean focused, Graphics2D g2d) {
            return 0;
        }

        public boolean hasHiddenDigits(Object item, String text, Graphics2D g2d, Rectangle2D textRect) {
            return false;
        }

        public PropertyTableDecorator getDecorator() {
            return null;
        }
    }

    private class NameColumn extends AbstractPropertyTableColumn {
        NameColumn() {
            super(BuiltInResources.getString("settings.header.name"));
        }

        /**
         * Param rows show the parameter name, custom rows the strategy's display name, and fimath
         * rows the binder name. These are the same strings the search predicate matches.
         */
        public String getText(Object item) {
            if (item instanceof Param) {
                return ((Param)item).getName();
            } else {
                return AdvancedSettingsTable.this.isCustomSetting(item) ? AdvancedSettingsTable.this.fCustomSettingNodeStrategy.getDisplayName(item) : ((FiMathProperty)item).getBinder().getName();
            }
        }
    }

    /**
     * Supplies an extra group of settings: getCustomSettingClass identifies its items, and a null
     * or empty getCustomSettings list means no group is added. The table uses getDisplayName for
     * the name column and for search, and getCellEditorFactory for editing. The listener passed to
     * addChangeListener re-runs filtering and fimath serialization.
     */
    public interface CustomSettingNodeStrategy<T> {
        @NotNull
        Class<T> getCustomSettingClass();

        String getNodeName();

        List<T> getCustomSettings();

        String getDisplayName(Object setting);

        String getDisplayValue(Object setting);

        @NotNull
        PropertyTableCellEditorFactory<Object> getCellEditorFactory();

        void addChangeListener(ChangeListener listener);
    }
}
