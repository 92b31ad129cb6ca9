package com.mathworks.toolbox.coder.util;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * {@code PairedParamWidget} is a {@link ParamWidget}-subtype that displays a
 * configuration parameter along with its paired children.  The keys of the
 * children are given as a comma-separated list in the parameter's
 * "{@code _childValueKey}" attribute.
 *
 * Further pairings can be given in attributes named "<tt>_childPair[\\d]+</tt>",
 * whose value is the key of the parent parameter followed by a comma and the
 * comma-separated keys of its children.  Attributes without a comma are
 * ignored.
 *
 * Each parent is shown in its own row, with its children laid out next to it,
 * one per row.
 */
public final class PairedParamWidget implements ParamWidget<Object>
{
    // ----------------------------------------------------------------- //
    //  Constants and Attributes.
    // ----------------------------------------------------------------- //
    /** Attribute containing the comma-separated keys of the paired child parameters. */
    private static final String ATTRIBUTE_CHILD_VALUE = "_childValueKey";
    /**
     * The whole attribute key must match: "_childPair1" and "_childPair12" qualify, but
     * "_childPair" does not.
     */
    private static final Pattern ATTRIBUTE_CHILD_PAIR_PATTERN = Pattern.compile("_childPair[\\d]+");

    /** Delimiter separating the parent key from its child keys in a child pair attribute. */
    private static final String CHILD_PAIR_DELIMITER = ",";

    /** Associated configuration parameter. */
    private final Param fParam;

    /** Associated project for this widget. */
    private final Project fProject;

    /** Widget binder managing the lifecycle of all constructed widgets. */
    private final ParamWidgetBinder fBinder;

    /** The widget of the primary parameter. */
    private final ParamWidget fRootWidget;

    /** All parameters shown by this widget. */
    private final Set<Param> fAllParams;

    /** Composite widget that wraps the child panels. */
    private final Component fComponent;

    /**
     * {@link PairedParamWidget} constructor.  This object is essentially an
     * adapter over the required GUI components.
     *
     * @param param The bound parameter.
     * @param project The target project.
     */
    public PairedParamWidget(final Param param, final Project project) {
        // The "_childValueKey" attribute must be present. A null value fails when it is split.
        this(param, project,
            tokenizeChildValueKeys(
                param.getExtraAttributes().get(ATTRIBUTE_CHILD_VALUE)),
            readPairingsFromAttributes(param));
    }

    /**
     * {@link PairedParamWidget} constructor.
     *
     * @param param The bound parameter.
     * @param project The target project.
     * @param dependentParams Keys of the immediate dependents of {@code param}.
     * @param parentDependencySpecifiers Dependency pairings list.  Key equals the
     * parent parameter and the value equals a comma-separated list of immediate
     * dependents.
     */
    protected PairedParamWidget(final Param param,
                                final Project project,
                                final List<String> dependentParams,
                                final Map<String, String> parentDependencySpecifiers) {
        fParam = param;
        fProject = project;
        fBinder = new ParamWidgetBinder(project, false);

        param.getExtraAttributes();
        final Target target = fProject.getConfiguration().getTarget();

        // ----------------------------------------------------------------- //
        //  User Interface Layout.
        // ----------------------------------------------------------------- //
        fAllParams = new LinkedHashSet<Param>();

        // Columns: 1 parent label, 2 gap (widened to 3dlu when a parent has a label), 3 parent
        // widget, 4 gap, 5 child label, 6 gap, 7 child widget.
        final FormLayout layout = new FormLayout("right:d, 0px, left:d, 18dlu, left:d, 3dlu, fill:d", "");
        final JComponent interfaceComponent = new MJPanel(layout);
        interfaceComponent.setOpaque(false);

        final CellConstraints cc = new CellConstraints();
        // The root parameter and its direct children always form the first row group.
        boolean requiresPadding = registerDependentParams(
            param,
            keysToParams(dependentParams, fProject.getConfiguration().getTarget()),
            layout,
            interfaceComponent,
            cc);

        // Create the dependent panels so that if one panel has a separate label,
        // this is reflected in the column spacing of the layout.
        for (Map.Entry<String, String> dependencySpecifier : parentDependencySpecifiers.entrySet()) {
            // Pairings come from a HashMap, so the order of these groups is unspecified.
            requiresPadding |= registerDependentParams(
                target.getParam(dependencySpecifier.getKey()),
                keysToParams(tokenizeChildValueKeys(dependencySpecifier.getValue()), target),
                layout,
                interfaceComponent,
                cc);
        }

        // Only column 2 is widened. Column 6 keeps its fixed 3dlu gap.
        if (requiresPadding) { layout.setColumnSpec(2, ColumnSpec.decode("3dlu")); }

        // The root widget is registered with the binder while the rows are built, so this lookup
        // must come after them.
        fRootWidget = fBinder.get(fParam);
        fComponent = interfaceComponent;
    }

    /**
     * Adds the widget of the given {@code param} in a new row, with the widgets
     * of its dependents laid out next to it, one per row.  The parent's widget
     * may come with a separate label.
     *
     * @return {@code true} if the parent was given a separate label, so that the
     * layout needs room between label and widget.
     */
    private boolean registerDependentParams(final Param forParam,
                                            final List<Param> dependentParams,
                                            final FormLayout layout,
                                            final JComponent panel,
                                            final CellConstraints cc) {
        // Prevent any null due to mistyped keys or missing registrations.
        if (forParam == null) {
            // Target.getParam gives null for an unknown key, and that is rejected here.
            throw new IllegalArgumentException("Parameter not found");
        }
        else if (dependentParams.isEmpty()) {
            throw new IllegalArgumentException("Parameters not found");
        }

        // Track the parameters so they are enabled and updated together.
        fAllParams.add(forParam);
        // A parameter shared by several groups is kept once, at its first position.
        fAllParams.addAll(dependentParams);

        layout.appendRow(new RowSpec(Sizes.PREFERRED));
        final Pair<Component, Component> mainComponent = createSuitableWidget(forParam, true);
        // The row just appended is the last row, so the parent shares its row with its first
        // child.
        addToPanel(mainComponent, cc, panel, 1, layout.getRowCount());

        for (final Iterator<Param> it = dependentParams.iterator(); it.hasNext();) {
            final Param paramForComponent = it.next();
            final Pair<Component, Component> dependentComponent = createSuitableWidget(paramForComponent, true);
            addToPanel(dependentComponent, cc, panel, 5, layout.getRowCount());

            // Dependent components grow sequentially.
            if (it.hasNext()) { layout.appendRow(new RowSpec(Sizes.PREFERRED)); }
        }

        // Requires padding if the left-hand side element exists.
        return mainComponent.getFirst() != null;
    }

    /**
     * The label goes into column fromScalarIndex and the widget two columns to its right. Without
     * a label, the label column stays empty.
     */
    private void addToPanel(final Pair<Component, Component> componentPair,
                            final CellConstraints cc,
                            final JComponent panel,
                            final int fromScalarIndex,
                            final int rowIndex) {
        if (componentPair.getFirst() != null) {
            panel.add(componentPair.getFirst(), cc.xy(fromScalarIndex, rowIndex));
        }

        panel.add(componentPair.getSecond(), cc.xy(fromScalarIndex + 2, rowIndex));
    }

    private Pair<Component, Component> createSuitableWidget(final Param param, final boolean registerForData) {
        final Component component;
        final MJLabel label;

        // The root parameter always gets its default widget.  Non-boolean
        // parameters without a custom widget get a separate label if requested.
        if (param.equals(fParam)) {
            label = null;
            // Built through the ParamType's own factory rather than the binder's creation path.
            component = forceCreateDefaultWidget();
        }
        else if ((param.getCustomWidgetClassName() != null) ||
            param.getType() == ParamType.BOOLEAN) {
            label = null;
            component = fBinder.createAndRegister(param);
        }
        else {
            if (registerForData) {
                component = fBinder.createAndRegister(param);
                label = createLabel(param);
            }
            else {
                label = null;
                component = fBinder.createWithLabelAndRegister(param);
            }
        }

        if (component == null) {
            throw new IllegalStateException(String.format("Could not create widget for parameter '%s'.", param.getKey()));
        }

        component.setVisible(true);
        return new Pair<Component, Component>(label, component);
    }

    private static MJLabel createLabel(final Param param) {
        final MJLabel label = new MJLabel(param.getName());
        if (PlatformInfo.isMacintosh()) {
            // On Macintosh, the label gets a 4-pixel left inset.
            label.setBorder(new EmptyBorder(0, 4, 0, 0));
        }

        return label;
    }

    @NotNull
    private Component forceCreateDefaultWidget() {
        try {
            // getDeclaredMethod finds only methods declared on the exact runtime class of the
            // type, not inherited ones.
            final Method createDefaultWidgetMethod = fParam.getType().getClass().
                getDeclaredMethod("createDefaultWidget", Param.class, Project.class, boolean.class);

            // The method is not public; make it accessible.
            createDefaultWidgetMethod.setAccessible(true);
            final ParamWidget defaultWidget =
                (ParamWidget)createDefaultWidgetMethod.invoke(fParam.getType(), fParam, fProject, false);
            // Registering the widget lets fBinder.get(fParam), setEnabled and setData reach it.
            fBinder.register(fParam, defaultWidget);

            return defaultWidget.getComponent();
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Any reflection failure surfaces as an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }

    // ----------------------------------------------------------------- //
    //  Applicative Methods.
    // ----------------------------------------------------------------- //
    /**
     * Run the given parameter-task on all registered user interface parameters.
     *
     * @param task The task to run on the UI.
     */
    private void forEach(final ParamTask task) {
        // This includes the root parameter, in the order the parameters were registered.
        for (Param param : fAllParams) task.run(param, fBinder.get(param));
    }

    /**
     * Collects the pairings from the attributes whose keys match
     * {@code ATTRIBUTE_CHILD_PAIR_PATTERN}.
     *
     * @param param The parameter whose attributes are enumerated for pairings.
     * @return A {@link Map} of parent keys to the comma-separated keys of their
     * children.
     */
    private static Map<String, String> readPairingsFromAttributes(final Param param) {
        final Map<String, String> paramAttributes = param.getExtraAttributes();
        final Map<String, String> dependencySpecifiers = new HashMap<String, String>();

        for (Map.Entry<String, String> paramInfo : paramAttributes.entrySet()) {
            final int delimiterIndex;

            // The parent key comes before the first delimiter.
            if (ATTRIBUTE_CHILD_PAIR_PATTERN.matcher(paramInfo.getKey()).matches() &&
                (delimiterIndex = paramInfo.getValue().indexOf(CHILD_PAIR_DELIMITER)) != -1) {
                // Example: "_childPair1" = "A,B, C" maps parent "A" to "B, C". A duplicate parent
                // key keeps the value seen last in iteration order.
                dependencySpecifiers.put(
                    paramInfo.getValue().substring(0, delimiterIndex),
                    paramInfo.getValue().substring(delimiterIndex + 1));
            }
        }

        return dependencySpecifiers;
    }

    // ----------------------------------------------------------------- //
    //  Composition Methods.
    // ----------------------------------------------------------------- //

    @Override
    public final void setEnabled(final boolean enabled) {
        forEach(new ParamTask() {
            @Override
            public void run(Param param, ParamWidget paramWidget) {
                paramWidget.setEnabled(enabled);
            }
        });
    }

    /**
     * The panel lays out its own labels.
     */
    public final boolean isExternalLabelRequired() { return false; }

    @Override
    public void setData(final Object data) {
        // Set the root widget's data first, then refresh every widget from the
        // project configuration.
        fRootWidget.setData(data);

        forEach(new ParamTask() {
            @SuppressWarnings("unchecked")
            @Override
            public void run(final Param param, final ParamWidget paramWidget) {
                // Each widget, the root included, is reloaded from the project configuration by
                // key after the root was given data.
                paramWidget.setData(fProject.getConfiguration().getParamAsObject(param.getKey()));
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getData() { return fRootWidget.getData(); }

    /**
     * Changes made in child widgets are not forwarded to these listeners.
     */
    @Override
    public void addChangeListener(final ChangeListener changeListener) {
        // Only changes of the root parameter are reported.
        fRootWidget.addChangeListener(changeListener);
    }

    @Override
    public void removeChangeListener(final ChangeListener changeListener) {
        fRootWidget.removeChangeListener(changeListener);
    }

    @Override
    public final boolean showValidationMessage(final ValidationMessage validationMessage) {
        return fRootWidget.showValidationMessage(validationMessage);
    }

    @Override
    public final void clearValidationMessage() {
        fRootWidget.clearValidationMessage();
    }

    @Override
    public final Component getComponent() { return fComponent; }

    /**
     * Disposes every widget the binder created or registered for this panel.
     */
    public final void dispose() { fBinder.dispose(); }

    // ----------------------------------------------------------------- //
    //  Helper Methods.
    // ----------------------------------------------------------------- //
    private static List<String> tokenizeChildValueKeys(String childAttributeValue) {
        // Spaces around the keys are removed, and trailing empty tokens are dropped: " a , b,"
        // gives "a" and "b". An empty string gives one empty key.
        return Arrays.asList(childAttributeValue.trim().split(" *, *"));
    }

    private static List<Param> keysToParams(final List<String> keys, final Target target) {
        final List<Param> dependentParams = new ArrayList<Param>(keys.size());
        for (final String dependentParamKey : keys) dependentParams.add(target.getParam(dependentParamKey));
        return dependentParams;
    }

    // ----------------------------------------------------------------- //
    //  Static Constructs and Method Declarations.
    // ----------------------------------------------------------------- //
    /**
     * Auxiliary parameter-task to be run on all registered UI parameters.
     */
    private static interface ParamTask {
        /**
         * The task to be performed on the UI parameter.
         *
         * @param param The current parameter.
         * @param paramWidget The representative UI.
         */
        public void run(Param param, ParamWidget paramWidget);
    }
}
