package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.DefaultPropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.MacPropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePainter;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameter;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.build.HDLPropertyGroupDecorator.GroupColumnResolver;
import com.mathworks.toolbox.coder.widgets.FauxColumnDataAdapter;
import com.mathworks.toolbox.coder.widgets.FauxColumnGroupDecorator;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Utility classes for HDL-related {@link PropertyTable}s.
 */
public final class HDLTableUtils {

    private static final String RES_GENERIC_COLUMN_LABEL = "wfa.hdl.column.genericParamLabel";

    private HDLTableUtils() { /* All-static utility class */ }


    /**
     * Returns null, not an empty string, when the parameter has no value for the object.
     * LeftoverParameterColumn relies on that to leave the entry out.
     */
    public static String getHDLParameterValueString(HDLParameter parameter,
                                                    Object object) {
        Object value = parameter.getValue(object);
        String valueString = null;

        if (value != null) {
            // The value may have a resource id for display...
            String resId = parameter.getValueDisplayKey(value);
            if (resId != null) {
                // ... look it up.
                valueString = CoderResources.getString(resId);
            } else {
                // ... otherwise just toString() it.
                valueString = value.toString();
            }
        }
        return valueString;
    }

    /**
     * Returns the parameters that at least one variable has but not every variable has, in
     * first-seen order. For example, if A has {p, q} and B has {q, r}, the union {p, q, r} minus
     * the shared {q} gives {p, r}. A single variable, or no variables, yields an empty set.
     */
    public static Set<HDLParameter<?>> findUniqueParameters(Collection<Variable> vars,
                                                            HDLExtendedModel model) {
        Set<HDLParameter<?>> paramsToInclude = new LinkedHashSet<HDLParameter<?>>();

        for (Variable var : vars) {
            paramsToInclude.addAll(model.getHDLParameters(var));
        }

        // Remove params shared by all of the variables
        paramsToInclude.removeAll(intersectParameters(vars, model));
        return paramsToInclude;
    }

    /**
     * Same rule as findUniqueParameters, applied to functions.
     */
    public static Set<HDLParameter<?>> findUniqueFunctionParameters(Collection<Function> functions,
                                                                    HDLExtendedModel model) {
        Set<HDLParameter<?>> paramsToInclude = new LinkedHashSet<HDLParameter<?>>();

        for (Function function : functions) {
            paramsToInclude.addAll(model.getHDLParameters(function));
        }

        // Remove params shared by all of the functions
        paramsToInclude.removeAll(intersectFunctionParameters(functions, model));
        return paramsToInclude;
    }

    /**
     * Returns the intersection of HDLParameters shared by each of the specified {@code varsToCheck}.  If an
     * empty collection is passed in {@code varsToCheck} then an empty set will be returned.
     *
     * @param varsToCheck Set of Variable objects to enumerate the HDLParameters for.
     * @param model Model to use to get the HDLParameters.
     * @return Set containing the HDLParameters common to all of the {@code varsToCheck}.
     */
    public static Set<HDLExtendedModel.HDLParameter<?>> intersectParameters(
            final Collection<Variable> varsToCheck,
            HDLExtendedModel model) {
        // null means no variable has been seen yet, which is distinct from an intersection that
        // has become empty. The set is seeded from the first variable because starting from an
        // empty set would make every intersection empty.
        Set<HDLExtendedModel.HDLParameter<?>> commonParams = null;

        for (Variable var : varsToCheck) {
            Collection<HDLExtendedModel.HDLParameter<?>> currentVarParams = model.getHDLParameters(var);
            if (commonParams == null) {
                // First variable...
                commonParams = new LinkedHashSet<HDLExtendedModel.HDLParameter<?>>(currentVarParams);
            } else {
                commonParams.retainAll(currentVarParams);
            }
        }

        // Empty input returns a new empty set rather than null.
        return commonParams != null ? commonParams : new HashSet<HDLExtendedModel.HDLParameter<?>>();
    }

    /**
     * Returns the intersection of HDLParameters shared by each of the specified {@code funsToCheck}.  If an
     * empty collection is passed in {@code funsToCheck} then an empty set will be returned.
     *
     * @param funsToCheck Set of Function objects to enumerate the HDLParameters for.
     * @param model Model to use to get the HDLParameters.
     * @return Set containing the HDLParameters common to all of the {@code funsToCheck}.
     */
    public static Set<HDLParameter<?>> intersectFunctionParameters(final Collection<Function> funsToCheck,
                                                                   HDLExtendedModel model) {
        // Same seeding rule as intersectParameters: null until the first function is seen.
        Set<HDLParameter<?>> commonParams = null;

        for (Function fun : funsToCheck) {
            Collection<HDLParameter<?>> currentFunParams = model.getHDLParameters(fun);
            if (commonParams == null) {
                // First function...
                commonParams = new LinkedHashSet<HDLParameter<?>>(currentFunParams);
            } else {
                commonParams.retainAll(currentFunParams);
            }
        }

        return commonParams != null ? commonParams : new HashSet<HDLParameter<?>>();
    }


    /**
     * The Mac gets its own painter; every other platform uses the default one.
     */
    static <T> PropertyTablePainter<T> createPropertyTablePainter() {
        return PlatformInfo.isMacintosh()
               ? new MacPropertyTablePainter<T>()
               : new DefaultPropertyTablePainter<T>();
    }

    /**
     * Utility method to create fixed weights for given number of columns.
     *
     * @param columnCnt total number of columns
     * @param w1 leading column weight
     * @param w2 trailing column weight
     * @param fixedEndCol true if last column exists & has fixed width
     * @return array of column weights
     */
    static double[] distributeColumns(final int columnCnt,
                                      final double w1,
                                      final double w2,
                                      final boolean fixedEndCol) {
        // columnCnt must be at least 1, because 0 makes the write to weights[0] fail. With one
        // column, weights[0] ends up as w2 since the next line overwrites it.
        double[] weights = new double[columnCnt];
        weights[0] = w1;
        weights[columnCnt - 1] = w2;

        double lastColWeight = (fixedEndCol ? w2 : 0);
        double remainWidth = 1.0 - (w1 + lastColWeight);
        // For example, with columnCnt 4, w1 0.2, w2 0.2 and fixedEndCol true, remainWidth 0.6 is
        // spread over 2 middle columns, giving [0.2, 0.3, 0.3, 0.2]. With fixedEndCol false, 0.8
        // is divided by 3, so each middle column gets about 0.267 and the last column still gets
        // w2. With two columns and a fixed end the divisor is 0, but no middle column reads the
        // result.
        double colWeight = remainWidth / (weights.length - (fixedEndCol ? 2 : 1));

        for (int i = 1; i < weights.length - 1; i++) {
            weights[i] = colWeight;
        }

        return weights;
    }

    //========================================================================
    //=== Private Structures =================================================
    //========================================================================

    /**
     * PropertyTableColumn for generic-parameter-related data.
     *
     * @param <T> type of parent object
     */
    static final class HDLParameterColumn<T> extends AbstractPropertyTableColumn<T> {

        private final HDLParameter fParameter;

        HDLParameterColumn(final HDLParameter parameter) {
            // The column header is the parameter's display string.
            super(HDLExtendedModel.getDisplayString(parameter));
            fParameter = parameter;
        }

        public String getText(final T rowValue) {
            // This uses the same lookup as getHDLParameterValueString, except that a missing value
            // yields an empty cell instead of null.
            Object value = fParameter.getValue(rowValue);
            
            // We may have null values.
            if (value == null) return "";

            // Generate a string for the value.  The value may have
            // a resource ID for display...
            String resId = fParameter.getValueDisplayKey(value);
            if (resId != null) {
                // ... look the resource up.
                return CoderResources.getString(resId);
            } else {
                // ... otherwise just toString it.
                return value.toString();
            }
        }

        public boolean isEditable(final T rowValue) {
            // Every cell in a parameter column is editable, whatever the row.
            return true;
        }

        public HDLParameter getParameter() {
            return fParameter;
        }
    }

    static final class LeftoverParameterColumn<T> extends AbstractPropertyTableColumn<T> {

        private final Set<HDLParameter<?>> fParamsToInclude;
        private final HDLExtendedModel fHdlModel;
        private final GroupColumnResolver fRowResolver;
        private final Converter<T, List<HDLExtendedModel.HDLParameter<?>>> fConverter;

        LeftoverParameterColumn(final HDLExtendedModel hdlModel,
                                final Set<HDLExtendedModel.HDLParameter<?>> paramsToInclude,
                                final GroupColumnResolver rowResolver,
                                final Converter<T, List<HDLExtendedModel.HDLParameter<?>>> converter) {
            super(CoderResources.getString(RES_GENERIC_COLUMN_LABEL));
            fParamsToInclude = paramsToInclude;
            fHdlModel = hdlModel;
            fRowResolver = rowResolver;
            fConverter = converter;
        }

        public boolean isEditable(final T rowValue) {
            return true;
        }

        public String getText(final T rowValue) {
            // Filter the parameters based on what we're allowed to include in this column
            final Collection<HDLExtendedModel.HDLParameter<?>> leftoverParams =
                    new LinkedList<HDLExtendedModel.HDLParameter<?>>(fConverter.convert(rowValue));

            for (Iterator<HDLExtendedModel.HDLParameter<?>> it = leftoverParams.iterator(); it.hasNext(); ) {
                if (!fParamsToInclude.contains(it.next())) {
                    it.remove();
                }
            }

            StringBuilder valString = new StringBuilder();
            for (Iterator<HDLParameter<?>> paramIt = leftoverParams.iterator(); paramIt.hasNext(); ) {
                HDLExtendedModel.HDLParameter<?> parameter = paramIt.next();
                String currentParamString = getHDLParameterValueString(parameter, rowValue);

                // Parameters whose value string is null are left out of the text.
                if (currentParamString != null) {
                    // Each entry is written as "[Name = value]", so two parameters with values
                    // give text such as "[A = 1],[B = 2]".
                    if (valString.length() > 0) {
                        valString.append(',');
                    }
                    valString.append('[').append(HDLExtendedModel.getDisplayString(parameter)).append(" = ").append(currentParamString).append(']');
                }
            }

            return valString.toString();
        }

        public PropertyTableDecorator<T> getDecorator() {
            // Support as many fields as necessary to accommodate all the params that may be applicable to this column.
            return new FauxColumnGroupDecorator<T>(new FauxColumnDataAdapter<T>() {
                public List<Object> getDisplayObjects(int row, final T rowValue) {
                    final List<Object> paramValues = new ArrayList<Object> ();
                    // Both lists are built from the same per-row resolver list in the same order,
                    // so the i-th display object pairs with the i-th field name.
                    runOnParams(row,new ParameterRunnable<HDLExtendedModel.HDLParameter<?>> () {
                        public void run(HDLExtendedModel.HDLParameter<?> param) {
                            // This is the raw value, not its display string, and it may be null.
                            paramValues.add(param.getValue(rowValue));
                        }
                    });
                    return paramValues;
                }
                public List<String> getFauxFieldsForRow(final int row) {
                    final List<String> fieldNames = new ArrayList<String> ();
                    runOnParams(row,new ParameterRunnable<HDLExtendedModel.HDLParameter<?>> () {
                        public void run(HDLExtendedModel.HDLParameter<?> param) {
                            fieldNames.add(HDLExtendedModel.getDisplayString(param));
                        }
                    });
                    return fieldNames;
                }
            });
        }

        private void runOnParams(int row, ParameterRunnable<HDLExtendedModel.HDLParameter<?>> runnable) {
            // The editor's fields come from the group resolver for the row index, while getText()
            // filters the converter's list by fParamsToInclude.
            List<HDLExtendedModel.HDLParameter<?>> params = fRowResolver.getLeftoverParametersForGroup(row);
            for (HDLExtendedModel.HDLParameter<?> param : params) {
                runnable.run(param);
            }
        }
    }

    static HDLDrillDownTable.HDLParameterContext<Variable> createParameterContext(final HDLExtendedModel hdlModel) {
        return new HDLDrillDownTable.HDLParameterContext<Variable>() {
            public Set<HDLExtendedModel.HDLParameter<?>> getApplicableHDLParameters(Variable parent) {
                // A new copy is returned on every call, so callers may change the set without
                // touching the model's collection.
                return new LinkedHashSet<HDLExtendedModel.HDLParameter<?>>(hdlModel.getHDLParameters(parent));
            }
            public Set<HDLExtendedModel.HDLParameter<?>> getSharedHDLParameters(Collection<Variable> vars) {
                return HDLTableUtils.intersectParameters(vars, hdlModel);
            }
            public Set<HDLExtendedModel.HDLParameter<?>> getCommonViewHDLParameters(Collection<Variable> vars) {
                // The common view and shared HDL parameters are the same
                return HDLTableUtils.intersectParameters(vars, hdlModel);
            }
        };
    }

    /**
     * PropertyTableColumn for HDLParameter name-related data.
     */
    static class ParameterNameColumn extends AbstractPropertyTableColumn<HDLExtendedModel.HDLParameter> {

        ParameterNameColumn() {
            super(CoderResources.getString("wfa.hdl.column.paramNameLabel"));
        }

        public String getText(final HDLExtendedModel.HDLParameter parameter) {
            return HDLExtendedModel.getDisplayString(parameter);
        }
    }

    /**
     * ************************************************************************
     * A runtime GridBagConstraints configuration utility class that can build
     * forms using a friendlier API than GridBagLayout.
     * <p/>
     * The 'gridx' and 'gridy' fields are controlled by the builder with
     * methods {@docRoot #nextRow()} and {@docRoot #add(JComponent, int,
     * String...)}. As a caller, the builder provides a persistent state
     * for the other GBC values and methods to enforce short-term changes (in
     * order to set various settings for just one component).
     * <p/>
     * Use {@docRoot #save()} and {@docRoot #restore()} to temporarily modify
     * settings. {@code add()} saves parameter values before applying its
     * per-component modifications.
     * <p/>
     * Example:
     * <pre>
     *     GridBagFormBuilder builder = new GridBagFormBuilder(/&#42; JPanel here &#42;/)
     *         .withColumnWeights(0, 1)
     *         .withInsets(new Insets(0, 0, 5, 8))
     *         .constrain("anchor", GridBagConstraints.NORTHWEST)
     *         .constrain("fill", GridBagConstraints.HORIZONTAL)
     *         .add(new JLabel("This is label no. 1"), 0)
     *         .add(new JTextField("This is text field 1"), 1)
     *         .nextRow()
     *         .constrain("fill", GridBagConstraints.NONE)
     *         .add(new JLabel("Next row label"), 0)
     *         .add(new JSpinner(), 1)
     *         .constrain("fill", GridBagConstraints.BOTH)
     *         .add(new JScrollPane(
     *                 new JTable(new DefaultTableModel(
     *                         new String[]{ "One column"}, 3)), 1);
     * </pre>
     * </p/>
     * This utility currently supports <code>int</code> and <code>double</code>
     * GridBagConstraints properties only.
     * </p/>
     * <b>Please note:</b><br/>
     * {@code getComponent()} returns the JPanel provided at
     * instantiation (modified accordingly).
     * </p/>
     * The constructor sets {@code gridx} and {@code gridy} to zero.
     * Use {@docRoot #add(JComponent, String...)} with no specified {@code
     * gridx} value to step along columns in the same row. Use {@code nextRow()}
     * to move to the next row at column index 0.
     */
    public static final class GridBagFormBuilder {

        /**
         * gridx and gridy are owned by nextRow() and add(). constrain() refuses them even though
         * FIELD_MAP lists them.
         */
        private static final Set<String> GBC_IGNORE =
                new HashSet<String>(Arrays.asList(new String[]{"gridx", "gridy"}));

        static
        private final Map<String, Field> FIELD_MAP;

        static {
            Map<String, Field> fieldMap = new HashMap<String, Field>();
            // Only public int and double fields are mapped, so insets and other object-valued
            // fields need their own setters such as withInsets().
            for (Field field : GridBagConstraints.class.getFields()) {
                if (field.getType().equals(int.class) ||
                    field.getType().equals(double.class)) {
                    fieldMap.put(field.getName(), field);
                }
            }
            FIELD_MAP = Collections.unmodifiableMap(fieldMap);
        }

        /**
         * This is never modified. It only supplies the stock defaults for restoring a field that
         * no snapshot holds.
         */
        private static final GridBagConstraints DEFAULT_SOURCE =
                new GridBagConstraints();

        // State management...
        private final JPanel fPanel;
        private final GridBagConstraints fGbc;
        private final Stack<Map<Field, Number>> fStateStack;
        private final Map<Field, Number> fState;

        // Convenience weight memory...
        private double[] fColumnWeights;

        /*
        * Constructor. Provide a JPanel to be managed and the builder will
        * set its LayoutManager to GridBagLayout internally (unless it's
        * already set that way -- GridBagLayout is checked for, not enforced).
        *
        * @param panel a JPanel to serve as the container in the builder
        */
        public GridBagFormBuilder(JPanel panel) {
            fPanel = panel;
            fStateStack = new Stack<Map<Field, Number>>();
            fState = new HashMap<Field, Number>();
            fGbc = new GridBagConstraints();
            // A new GridBagConstraints starts with gridx and gridy at RELATIVE. Setting them to 0
            // gives absolute coordinates, so nextRow() counts rows from 0 and add() can place a
            // component by column index.
            fGbc.gridy = fGbc.gridx = 0;

            // An existing GridBagLayout is kept, so components already on the panel keep their
            // constraints.
            if (!GridBagLayout.class.isInstance(panel.getLayout())) {
                panel.setLayout(new GridBagLayout());
            }
        }

        /*
        * Supplies this builder with a new JPanel to manage.
        */
        public GridBagFormBuilder() {
            this(new MJPanel());
        }

        /*
        * Gets the JComponent being managed for interaction or classic
        * re-use.
        */
        public JComponent getComponent() {
            return fPanel;
        }

        /*
        * Immediately, permanently modifies the building constraints stored
        * within <code>GridBagFormBuilder</code> instance.
        *
        * Does not affect position constraints (gridx and gridy, which are
        * handled by nextRow() and add()). Unknown properties are ignored.
        * This method saves the new value in state.
        * </p/>
        * Note: Integer values are applied with setInt and Double values with
        * setDouble; other Number types are recorded in state only.
        *
        * @param property the property name of a field in
        * {@code java.awt.GridBagConstraints}
        * @param val the value to apply the property
        * @return the current instance of {@code GridBagFormBuilder} for
        * method chaining
        * @see #save()
        * @see #restore()
        */
        public GridBagFormBuilder constrain(final String property,
                                            final Number val) {
            // Ignore manual control of position constraints
            if (!GBC_IGNORE.contains(property) && FIELD_MAP.containsKey(property)) {
                Field field = FIELD_MAP.get(property);
                try {
                    if (val instanceof Integer) {
                        // Field.setInt widens into a double field, so an Integer value also works
                        // for weightx or weighty.
                        field.setInt(fGbc, val.intValue());
                    } else if (val instanceof Double) {
                        field.setDouble(fGbc, val.doubleValue());
                    }
                    fState.put(field, val);  // Keep state
                } catch (IllegalAccessException ignore) {} ;
            }
            return this;
        }

        /**
         * Records the current configuration of the wrapped
         * <code>GridBagConstraints</code> object.
         * This method basically makes a snapshot of the constraints passed
         * through the <code>constrain</code> method since the previous
         * <code>save</code> call.
         * <p/>
         * Use sparingly. The builder should only ''need'' to be saved and
         * restored if its constraints would otherwise be completely changed
         * for one component or group of components.
         * <p/>
         * If a property is saved, but never modified since, then no change
         * will occur in restoration.
         * <pre>
         * builder.constrain("weightx", 1.0).save().constrain("weightx", 0.0);
         * builder.restore();
         * </pre>
         * Note {@code weightx} is restored to 1.0.
         *
         * @return the current instance of <code>GridBagFormBuilder</code>
         * for method chaining
         * @see #restore()
         */
        public GridBagFormBuilder save() {
            // A copy is pushed so later constrain() calls, which write into fState, cannot alter
            // the snapshot. Clearing fState afterwards makes it list only the fields changed after
            // this save.
            fStateStack.push(new HashMap<Field, Number>(fState));
            fState.clear();
            return this;
        }

        /**
         * Restores the properties modified since the last save to their
         * saved values, and discards the last saved snapshot.
         *
         * @return the current instance of {@code GridBagFormBuilder}
         * for method chaining
         * @see #save()
         */
        public GridBagFormBuilder restore() {
            Field field;

            // Only fields changed through constrain() since the last save are reverted; every
            // other constraint is left as it is.
            for (Field key : fState.keySet()) {
                field = key;
                try {
                    if (field.getType().equals(int.class)) {
                        field.setInt(fGbc, getPreviousValue(field).intValue());
                    } else if (field.getType().equals(double.class)) {
                        field.setDouble(fGbc, getPreviousValue(field).doubleValue());
                    }
                } catch (IllegalAccessException ignore) {
                }
            }
            // Every restore() must pair with an earlier save(). With an empty stack, Stack.pop()
            // throws EmptyStackException.
            Map<Field, Number> popped = fStateStack.pop();
            fState.clear();
            fState.putAll(popped);
            return this;
        }

        /*
        * Sets the weights that <code>add()</code> applies to the 'weightx'
        * field. The component in column 0 receives the first weight, the
        * component in column 1 the second, and so forth.
        *
        * @param weights the weights to apply
        * @return the current instance of {@code GridBagFormBuilder} for
        * method chaining
        */
        public GridBagFormBuilder withColumnWeights(double... weights) {
            // The array is kept as given, not copied; index i is the weightx for column i.
            fColumnWeights = weights;
            return this;
        }

        private Number getPreviousValue(final Field field) {
            Map<Field, Number> previous;
            // Snapshots are searched from the newest down, so the most recently saved value for a
            // field wins. A field that no snapshot holds falls back to the stock
            // GridBagConstraints default.
            for (int i = fStateStack.size() - 1; i >= 0; --i) {
                previous = fStateStack.get(i);
                if (previous.containsKey(field)) {
                    if (field.getType().equals(int.class)) {
                        return previous.get(field).intValue();
                    } else if (field.getType().equals(double.class)) {
                        return previous.get(field).doubleValue();
                    }
                }
            }

            try {
                if (field.getType().equals(int.class)) {
                    return field.getInt(DEFAULT_SOURCE);
                } else if (field.getType().equals(double.class)) {
                    return field.getDouble(DEFAULT_SOURCE);
                }
            } catch (IllegalAccessException ignore) {} ;
            // Reached only if the field is neither int nor double or its read failed. FIELD_MAP
            // holds only int and double fields.
            return 0;
        }

        /**
         * Advances to the first {@code gridx} coordinate in next {@code gridy}
         * row in the GridBagLayout grid system (at 0).
         * It is recommended that this be called for all but the first row.
         *
         * @return the current instance of {@code GridBagFormBuilder} for
         * method chaining
         */
        public GridBagFormBuilder nextRow() {
            // gridx returns to 0 so the two-argument add() starts the new row at the first column.
            ++fGbc.gridy;
            fGbc.gridx = 0;
            return this;
        }

        /**
         * Convenience method for setting the <code>insets</code> value.
         *
         * @param insets the insets to set on the <code>insets</code> field
         * @return the current instance of <code>GridBagFormBuilder</code> for
         * method chaining
         * @see #constrain(String, Number)
         */
        public GridBagFormBuilder withInsets(final Insets insets) {
            // The Insets object is stored as given. Because each add copies the constraints, a
            // later change to it affects only components added afterwards.
            fGbc.insets = insets;
            return this;
        }

        /**
         * Adds a component to the grid at the specified column of the current
         * row. Afterwards the 'gridx' value is advanced by one. Additionally,
         * <i>formatted</i> {@code GridBagConstraints} property Strings such
         * as "gridwidth 2" or "ipadx 3" can be given.
         * <p/>
         * Constraint property values MUST pair with property (key) separated
         * by single whitespace. Strings whose key is not a property of
         * {@code GridBagConstraints}, or whose value cannot be parsed, are
         * ignored.
         * <p/>
         * For example,
         * <pre>
         *  builder.nextRow()
         *      .add(new JLabel("Two wide field"), 0, "gridwidth 2");
         * </pre>
         *
         * @param comp the component to add to this grid
         * @param gridx the x-cell coordinate
         * @param formattedStrings see method description
         * @return the current instance of GridBagFormBuilder for
         * method chaining
         * @throws NullPointerException if any property is null
         */
        public GridBagFormBuilder add(final JComponent comp, final int gridx,
                                      String... formattedStrings) {
            save();

            // A column index at or beyond the number of configured weights leaves weightx at
            // whatever it already holds.
            if (fColumnWeights != null &&
                fColumnWeights.length > gridx) {
                fGbc.weightx = fColumnWeights[gridx];
            }

            Field field;

            String[] parts;
            for (final String formattedString : formattedStrings) {
                // Exactly one space must separate key and value. "gridwidth  2" splits into three
                // parts and is ignored, as is an unknown key or an unparsable number.
                parts = formattedString.split(" ");
                if (parts.length == 2 && FIELD_MAP.containsKey(parts[0])) {
                    field = FIELD_MAP.get(parts[0]);
                    try {
                        Number value = null;
                        if (field.getType().equals(int.class)) {
                            value = Integer.parseInt(parts[1]);
                            field.setInt(fGbc, value.intValue());
                        } else if (field.getType().equals(double.class)) {
                            value = Double.parseDouble(parts[1]);
                            field.setDouble(fGbc, value.doubleValue());
                        }
                        if (value != null && !GBC_IGNORE.contains(parts[0])) {
                            fState.put(field, value);
                        }
                    } catch (NumberFormatException ignore) {
                    } catch (IllegalAccessException ignore) {
                    }
                }
            }

            // This is set after the formatted strings are applied, so a "gridx n" string never
            // changes where the component goes.
            fGbc.gridx = gridx;
            // GridBagLayout copies the constraints it is given on each add, so this single fGbc
            // can be changed and reused for every component without altering components placed
            // earlier.
            fPanel.add(comp, fGbc);
            // Advancing gridx lets the two-argument add() continue in the next column. gridx is
            // never recorded in fState, so the restore() below leaves it alone.
            ++fGbc.gridx;

            restore();
            return this;
        }

        /**
         * Adds a component to the grid at the current 'gridx' value, which is
         * the column after the previously added component, or 0 if
         * {@code nextRow()} was just called. Formatted
         * {@code GridBagConstraints} property Strings are handled as in
         * {@code add(JComponent, int, String...)}.
         * <p/>
         * For example,
         * <pre>
         *  builder.nextRow()
         *      .add(new JLabel("Col 0"))
         *      .add(new JTextField("Col 1"));
         * </pre>
         *
         * @param comp the component to add to this grid
         * @param formattedStrings see method description
         * @return the current instance of {@code GridBagFormBuilder} for
         * method chaining
         * @throws NullPointerException if any property is null
         */
        public GridBagFormBuilder add(final JComponent comp, String... formattedStrings) {
            return add(comp, fGbc.gridx, formattedStrings);
        }
    }
}
