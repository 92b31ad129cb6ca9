/*
 * Builds and shows a Swing frame for editing a FixPtConfig: a navigation bar above one settings
 * section that holds an AdvancedSettingsTable bound to a FixedPointDataAdapter, plus an extra
 * table node of settings read by reflection from the config class's annotated bean properties. The
 * static entry points create a JavaFixPtConfig whose callback raises the frame, build the dialog
 * on the event dispatch thread and return the config. AugmentedSettingSource turns each annotated
 * property into a typed ConfigSetting and caches that translation per config class.
 * CliOnlySettingStrategy supplies those settings and their cell editors to the table. Closing the
 * window, or disposal of the config, hides the frame, detaches the listeners and disposes the
 * config.
 */
package com.mathworks.toolbox.coder.fixedpoint.config;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.fixedpoint.AdvancedSettingsTable;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.settingsui.NavigationBar;
import com.mathworks.toolbox.coder.proj.table.AbstractComboBoxCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractMacPopupCellEditor;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.CellPredicate;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.ReturnRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <code>ConfigDialog</code> contains static entry points for launching a fixed-point
 * configuration dialog in the form of a
 * {@link com.mathworks.toolbox.coder.fixedpoint.config.FixPtConfig}. The dialog
 * edits the settings backed by a {@code FixedPointDataAdapter} as well as
 * additional settings exposed through the {@code FixPtConfig} itself.
 */
public final class ConfigDialog
{
    /**
     * One instance shared by every dialog, so the per-class translation cache it holds outlives
     * any single dialog.
     */
    private final static AugmentedSettingSource ADDITIONAL_SETTINGS_SOURCE =
            new AugmentedSettingSource();

    /**
     * Prefix for CoderResources lookups, e.g. "dialog.fixedPointConfig.title" for the frame title
     * and "dialog.fixedPointConfig.cliNode.title" for the custom node.
     */
    private static final String RESOURCE_KEY_BASE =
            "dialog.fixedPointConfig.";
    private static final String MAIN_KEY =
            "settings";
    private static final String ANNOTATIONS_KEY =
            "annotations";
    private static final String REPLACEMENTS_KEY =
            "replacements";

    /**
     * Table over the adapter's settings; it also shows the custom node that fSettingStrategy
     * describes.
     */
    private final AdvancedSettingsTable fTablePanel;
    private final NavigationBar fNavBar;
    private final JFrame fFrame;
    private final JComponent fMainArea;

    /**
     * Config being edited; the dialog registers listeners on it and disposes it when the dialog is
     * torn down.
     */
    private final FixPtConfig fConfig;
    private final BoundLifecycleEventListener fLifecycleEventListener;
    private final PropertyChangeListener fChangeListener;
    /**
     * Fans out change events to the listeners that the table registers through
     * CliOnlySettingStrategy.addChangeListener.
     */
    private final MulticastChangeListener fCustomSettingDispatcher;
    private final CliOnlySettingStrategy fSettingStrategy;
    private final boolean fAugmented;


    /**
     * Must run on the event dispatch thread. Field order matters: fConfig is assigned before
     * fSettingStrategy is created, because the strategy's constructor reads fConfig.
     */
    ConfigDialog(
        @NotNull FixPtConfig config,
        @NotNull FixedPointDataAdapter dataAdapter,
        final boolean augmented)
    {
        MJUtilities.assertEventDispatchThread();

        fAugmented = augmented;
        fConfig = config;
        // Tears the dialog down when the config reports that its bound object was disposed.
        fLifecycleEventListener = new BoundLifecycleEventListener() {
            @Override
            public void boundObjectDisposed(@NotNull BoundLifecycleEvent event) {
                disposeDialog();
            }
        };

        fChangeListener = createNonAdapterChangeListener();
        fCustomSettingDispatcher = new MulticastChangeListener();
        // Building the strategy creates the ConfigSetting objects and binds each one to fConfig
        // before the table asks for them.
        fSettingStrategy = new CliOnlySettingStrategy();
        // The two overrides below make every row enabled and every cell count as a default-value
        // cell, whatever the adapter reports.
        fTablePanel = new AdvancedSettingsTable(
            dataAdapter,
            null,
            fSettingStrategy,
            null,
            null,
            false,
            true)
        {
            @NotNull @Override
            protected Predicate<Object> createEnabledPredicate() {
                return new Predicate<Object>() {
                    @Override
                    public boolean accept(Object obj) {
                        return true;
                    }
                };
            }

            @NotNull @Override
            protected CellPredicate createDefaultValuePredicate(
                @NotNull PropertyTableModel<?> model)
            {
                return new CellPredicate() {
                    @Override
                    public boolean accept(int rowIndex, int cellIndex) {
                        return true;
                    }
                };
            }
        };

        // Expands the table's nodes up front so the settings are visible when the frame first
        // opens.
        fTablePanel.expandTable();

        fMainArea = new MJPanel(new BorderLayout());
        // The navigation bar passes the chosen section's component back, and selectSection swaps
        // it into the main area.
        fNavBar = new NavigationBar(new ParameterRunnable<Component>() {
            @Override
            public void run(Component cmp) {
                selectSection(cmp);
            }
        });

        fFrame = new MJFrame(CoderResources.getString(RESOURCE_KEY_BASE + "title"));
        fFrame.setName("window.coder.fixedPointConfig");
        fFrame.add(fMainArea);
        // Routes the window's close button through the same teardown as config disposal.
        fFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                disposeDialog();
            }
        });

        // Listeners are attached last, once every field they touch has been assigned.
        fConfig.addBoundLifecycleEventListener(fLifecycleEventListener);
        fConfig.addPropertyChangeListener(fChangeListener);
        build();
    }

    /**
     * Watches config properties that the adapter-backed table does not track, and tells the table
     * to refresh the custom node.
     */
    @NotNull
    private PropertyChangeListener createNonAdapterChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(@NotNull PropertyChangeEvent evt)
            {
                // Only these two property names trigger a refresh; the event's source is set to
                // the strategy so listeners can tell which node changed.
                if (evt.getPropertyName().equals("LaunchNumericTypesReport")
                    || evt.getPropertyName().equals("TestNumerics"))
                {
                    fCustomSettingDispatcher.stateChanged(
                        new ChangeEvent(fSettingStrategy));
                }
            }
        };
    }

    /**
     * Reached from the window-close handler and from the lifecycle listener; the work is moved
     * onto the event dispatch thread because the lifecycle event may arrive on another thread.
     */
    private void disposeDialog()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The displayable check means a second call does not hide or dispose the frame
                // again, but it still detaches the listeners and disposes the config.
                if (fFrame.isDisplayable())
                {
                    fFrame.setVisible(false);
                    fFrame.dispose();
                }

                // Listeners are removed before fConfig.dispose(), so any lifecycle or property
                // event the config fires while disposing no longer reaches this dialog.
                fConfig.removePropertyChangeListener(fChangeListener);
                fConfig.removeBoundLifecycleEventListener(fLifecycleEventListener);
                fConfig.dispose();
            }
        });
    }

    /**
     * Lays out the frame contents: the navigation bar at the top and a single section, keyed
     * "settings", that wraps the table with a 4-pixel margin on the left, right and bottom.
     */
    private void build()
    {
        fMainArea.add(fNavBar.getComponent(), BorderLayout.NORTH);

        JComponent filePanel = new MJPanel(new BorderLayout());
        filePanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
        filePanel.add(fTablePanel.getComponent());
        addSection(
            MAIN_KEY,
            GuiUtils.scaleForDPI(new ImageIcon(
                getClass().getResource("/com/mathworks/project/impl/resources/all_settings.png"))),
            filePanel);
    }

    /**
     * The title argument is a resource key fragment: "settings" resolves its label from
     * "dialog.fixedPointConfig.settings.title".
     */
    private void addSection(@NotNull String title,
                            @NotNull Icon icon,
                            @NotNull Component cmp)
    {
        fNavBar.addElement(-1, title,
            CoderResources.getString(RESOURCE_KEY_BASE + title + ".title"), icon, cmp);
    }

    /**
     * Runs on the event dispatch thread. The size and position are set only when the frame is not
     * yet visible, so a user's own resizing or moving is kept on later calls.
     */
    private void toFront() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
        @Override
            public void run()
            {
                if (!fFrame.isVisible())
                {
                    fFrame.setSize(
                        ResolutionUtils.scaleSize(600),
                        ResolutionUtils.scaleSize(640));
                    // A null reference component centres the frame on the screen.
                    fFrame.setLocationRelativeTo(null);
                    fFrame.setVisible(true);
                }
                // Raised on every call, including when the frame is already showing.
                fFrame.toFront();
            }
        });
    }

    /**
     * Called by the navigation bar when a section is chosen; a null component leaves only the bar
     * showing.
     */
    private void selectSection(@Nullable Component cmp) {
        // Clearing everything and re-adding the bar keeps it at NORTH, while the CENTER slot holds
        // only the newly chosen section.
        fMainArea.removeAll();
        fMainArea.add(fNavBar.getComponent(), BorderLayout.NORTH);
        if (null != cmp) {
            fMainArea.add(cmp, BorderLayout.CENTER);
        }
    }

    /**
     * <code>showFixedPointConfigDialog</code> constructs and displays a
     * {@link com.mathworks.toolbox.coder.fixedpoint.config.FixPtConfig} configuration
     * dialog, loading it from the configuration of a <em>temporary</em> project.
     *
     * @return The dialog's underlying {@code FixPtConfig}, or {@code null} if no
     *  licensed target is available.
     */
    @Nullable
    public static FixPtConfig showFixedPointConfigDialog()
    {
        // When called from the MATLAB thread, PluginManager must be told to allow use from that
        // thread before the target lookup below.
        if (NativeMatlab.nativeIsMatlabThread()) {
            PluginManager.allowMatlabThreadUse();
        }

        // If no licensed "target.unifiedcoder" target exists, no project is created and the method
        // returns null.
        final Target slTarget = PluginManager.getLicensedTarget("target.unifiedcoder");
        if (slTarget != null)
        {
            return showFixedPointConfigDialog(FixedPointDataAdapterFactory.create(
                ProjectManager.createTemporary(slTarget).getConfiguration()));
        }

        return null;
    }

    /**
     * <code>showFixedPointConfigDialog</code> constructs and displays a
     * {@link com.mathworks.toolbox.coder.fixedpoint.config.FixPtConfig} configuration
     * dialog, loading it from the external data source encapsulated in the specified
     * {@link com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter adapter}.
     */
    @Nullable
    public static FixPtConfig showFixedPointConfigDialog(final @NotNull FixedPointDataAdapter adapter) {
        // The holder lets the dialog be referenced from within the Runnable
        // wrappers below
        final Holder<ConfigDialog> dialogHolder = new Holder<ConfigDialog>();

        // The Runnable is the config's way to raise the dialog. Until the dispatch-thread task
        // below has stored the dialog in the holder, it finds null and does nothing.
        final FixPtConfig config = new JavaFixPtConfig(adapter, new Runnable() {
            @Override
            public void run() {
                final ConfigDialog dialog = dialogHolder.get();
                if (dialog != null) {
                    dialog.toFront();
                }
            }
        });

        // Construct the UI on the event dispatch thread
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is stored before toFront is called, so the config's callback can
                // reach it as soon as the dialog exists.
                dialogHolder.set(new ConfigDialog(config, adapter, false));
                dialogHolder.get().toFront();
            }
        });

        // The config is returned at once. Whether the dialog has been built by then depends on
        // whether runOnEventDispatchThread ran the task inline.
        return config;
    }

    /**
     * Reads a property through its reflective getter. Access or invocation failures give null,
     * which callers then cast to the requested type. Other exceptions from Method.invoke, such as
     * IllegalArgumentException, still propagate.
     */
    private static Object fireGetterSafely(
        Object target, PropertyChangeTrackingSupport.PropertyContext context)
    {
        try {
            return context.getGetter().invoke(target);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Writes a property through its reflective setter. Access and invocation failures leave the
     * property unchanged and are not reported.
     */
    private static void fireSetterSafely(
        Object target,
        Object value,
        PropertyChangeTrackingSupport.PropertyContext context)
    {
        try {
            context.getSetter().invoke(target, value);
        } catch (IllegalAccessException e) {
            // Swallow
        } catch (InvocationTargetException e) {
            // Swallow
        }
    }

    /**
     * Turns the annotated bean properties of a FixPtConfig class into editable ConfigSetting
     * lists. Its cache is filled only on the dispatch-thread path through the ConfigDialog
     * constructor.
     */
    private static class AugmentedSettingSource
    {
        /**
         * Per config class, a factory that produces a fresh list of settings each time it runs.
         */
        private final Map<Class<?>, ReturnRunnable<List<ConfigSetting>>> fSettingTranslators;

        AugmentedSettingSource() {
            fSettingTranslators = new HashMap<Class<?>, ReturnRunnable<List<ConfigSetting>>>();
        }

        /**
         * The first call for a class builds and caches its translator, and later calls reuse it.
         * Every call still returns new ConfigSetting objects, so each dialog can bind its own
         * copies to its own config.
         */
        @NotNull
        List<ConfigSetting> createSettingsForConfig(
            final @NotNull Class<? extends FixPtConfig> config)
        {
            ReturnRunnable<List<ConfigSetting>> translator = fSettingTranslators.get(config);
            if (translator == null) {
                fSettingTranslators.put(config, translator = createSettingsTranslator(config));
            }

            return translator.run();
        }

        /**
         * The reflective scan and the resource lookups happen once here; the returned factory only
         * instantiates settings. An unsupported property type therefore fails on the first dialog
         * opened for that class.
         */
        @NotNull
        private static ReturnRunnable<List<ConfigSetting>>
            createSettingsTranslator(final @NotNull Class<? extends FixPtConfig> config)
        {
            // The settings appear in the order in which the map returned by readProperties
            // iterates its values.
            final Collection<PropertyChangeTrackingSupport.PropertyContext> propertyContexts =
                PropertyChangeTrackingSupport.readProperties(config, null).values();

            final List<ReturnRunnable<ConfigSetting>> settingsFactories =
                new ArrayList<ReturnRunnable<ConfigSetting>>(propertyContexts.size());

            for (PropertyChangeTrackingSupport.PropertyContext c : propertyContexts)
            {
                // The setter's @AdaptableProperty value wins; the getter's is used only when the
                // setter has none.
                String labelKey = extractDisplayKey(c.getSetter());
                if (labelKey == null) {
                    labelKey = extractDisplayKey(c.getGetter());
                }

                // Properties without the annotation on either accessor are not shown.
                if (labelKey == null) {
                    continue;
                }

                // The label is resolved to display text now, so every dialog for this class shares
                // the same text.
                settingsFactories.add(createSettingsFactory(c, CoderResources.getString(labelKey)));
            }

            // Each run builds a new list with one new setting per factory.
            return new ReturnRunnable<List<ConfigSetting>>() {
                @Override
                public List<ConfigSetting> run() {
                    final List<ConfigSetting> rv = new ArrayList<ConfigSetting>();
                    for (ReturnRunnable<ConfigSetting> factory : settingsFactories) {
                        rv.add(factory.run());
                    }

                    return rv;
                }
            };
        }

        @Nullable
        private static String extractDisplayKey(@NotNull Method method) {
            final AdaptableProperty adapter = method.getAnnotation(AdaptableProperty.class);
            return adapter != null ? adapter.value() : null;
        }

        /**
         * Chooses the setting subclass by exact property type. Only the primitive boolean, int and
         * double and java.lang.String match, so a boxed Integer property, for example, reaches the
         * exception.
         */
        @NotNull
        private static ReturnRunnable<ConfigSetting> createSettingsFactory(
            final @NotNull PropertyChangeTrackingSupport.PropertyContext propertyContext,
            final @NotNull String label)
        {
            if (propertyContext.getType().equals(Boolean.TYPE)) {
                return new ReturnRunnable<ConfigSetting>() {
                    @Override
                    public ConfigSetting run() {
                        return new BooleanConfigSetting(propertyContext, label);
                    }
                };
            } else if (propertyContext.getType().equals(Integer.TYPE)) {
                return new ReturnRunnable<ConfigSetting>() {
                    @Override
                    public ConfigSetting run() {
                        return new IntegerConfigSetting(propertyContext, label);
                    }
                };
            } else if (propertyContext.getType().equals(Double.TYPE)) {
                return new ReturnRunnable<ConfigSetting>() {
                    @Override
                    public ConfigSetting run() {
                        return new DoubleConfigSetting(propertyContext, label);
                    }
                };
            } else if (propertyContext.getType().equals(String.class)) {
                return new ReturnRunnable<ConfigSetting>() {
                    @Override
                    public ConfigSetting run() {
                        return new StringConfigSetting(propertyContext, label);
                    }
                };
            } else {
                // Thrown while the translator is being built, naming the property and its type.
                throw new IllegalStateException(
                    String.format(
                        "Unsupported property type: [property=%s] [type=%s]",
                        propertyContext.getName(), propertyContext.getType()));
            }
        }
    }

    /**
     * Serves both as the source of the table's custom node and as the factory for that node's cell
     * editors, so one object connects the settings to their editors.
     */
    private class CliOnlySettingStrategy implements AdvancedSettingsTable.CustomSettingNodeStrategy<ConfigSetting>,
        PropertyTableCellEditorFactory<Object>
    {
        /**
         * Settings bound to the enclosing dialog's fConfig, created once per dialog.
         */
        private final List<ConfigSetting> fSettings;

        CliOnlySettingStrategy()
        {
            // init binds each setting to this dialog's config; without it, get and set would act
            // on a null target.
            fSettings = ADDITIONAL_SETTINGS_SOURCE.createSettingsForConfig(fConfig.getClass());
            for (ConfigSetting setting : fSettings) {
                setting.init(fConfig);
            }
        }

        // region[PropertyTableCellEditorFactory implementation]
        @Override
        public PropertyTableCellEditor<Object> createWidget(PropertyTable<Object> table,
            int rowIndex, int columnIndex, Object value)
        {
            // Values in the custom node are the ConfigSetting objects themselves, so each setting
            // builds its own editor for the cell.
            return ((ConfigSetting)value).createEditor(table, rowIndex, columnIndex);
        }

        @NotNull
        @Override
        public PropertyTableCellEditorFactory<Object> getCellEditorFactory() {
            // The strategy is its own editor factory, which routes the table's editor requests to
            // createWidget above.
            return this;
        }
        // endregion

        // region[CustomSettingNodeStrategy implementation]
        @NotNull @Override
        public Class<ConfigSetting> getCustomSettingClass() {
            return ConfigSetting.class;
        }

        @NotNull @Override
        public List<ConfigSetting> getCustomSettings() {
            // Returns a copy, so callers that change the list do not alter fSettings.
            return new LinkedList<ConfigSetting>(fSettings);
        }

        @Nullable @Override
        public String getDisplayName(@Nullable Object obj) {
            // Non-setting values get an empty name, while getDisplayValue below returns null for
            // them.
            return obj instanceof ConfigSetting ? ((ConfigSetting)obj).getLabel() : "";
        }

        @Nullable @Override
        public String getDisplayValue(@Nullable Object obj) {
            return obj instanceof ConfigSetting ? ((ConfigSetting)obj).getDisplayString() : null;
        }

        @NotNull @Override
        public String getNodeName() {
            return CoderResources.getString(RESOURCE_KEY_BASE + "cliNode.title");
        }

        @Override
        public void addChangeListener(ChangeListener valueChangeListener) {
            // Listeners added here are notified by the property listener made in
            // createNonAdapterChangeListener.
            fCustomSettingDispatcher.addChangeListener(valueChangeListener);
        }
        // endregion
    }

    /**
     * One editable config property: it reads and writes through the property's reflective
     * accessors on the bound config, and its subclasses supply formatting and a cell editor.
     */
    private static abstract class ConfigSetting
    {
        /**
         * The property context comes from the cached translator, so it is the same object for
         * every setting made for that property.
         */
        private final PropertyChangeTrackingSupport.PropertyContext fPropertyContext;
        private final ParamType fParamType;
        private final String fLabel;
        /**
         * Null until init is called; get and set require it to be set.
         */
        private FixPtConfig fTarget;

        ConfigSetting(
            @NotNull PropertyChangeTrackingSupport.PropertyContext context,
            @NotNull ParamType paramType,
            @NotNull String label)
        {
            fPropertyContext = context;
            fParamType = paramType;
            fLabel = label;
        }

        /**
         * Checks the requested type against the property's boxed type. For an int property the
         * boxed type is Integer, so get(Integer.class) passes and get(Double.class) throws
         * IllegalArgumentException.
         */
        final <T> T get(final Class<T> type) {
            assertInitialized();
            if (!fPropertyContext.getBoxedType().isAssignableFrom(type)) {
                throw new IllegalArgumentException(
                    String.format("Type mismatch: %s when expecting %s",
                        type, fPropertyContext.getBoxedType()));
            }
            // When the getter fails, fireGetterSafely returns null, so this can return null.
            return type.cast(fireGetterSafely(fTarget, fPropertyContext));
        }

        final void set(Object val) {
            assertInitialized();
            fireSetterSafely(fTarget, val, fPropertyContext);
        }

        /**
         * Rebinding replaces the target, so later reads and writes go to the new config.
         */
        final void init(@NotNull FixPtConfig target) {
            fTarget = target;
        }

        final String getLabel() {
            return fLabel;
        }

        /**
         * Uses a Java assert, so the check runs only when assertions are enabled.
         */
        private void assertInitialized() {
            assert fTarget != null : "ConfigSetting must be initialized";
        }

        abstract String getDisplayString();
        abstract PropertyTableCellEditor<Object> createEditor(
            PropertyTable<Object> parent,
            int rowIndex,
            int columnIndex);
    }

    /**
     * Editor for boolean properties; the editor type depends on the platform.
     */
    private static class BooleanConfigSetting
        extends ConfigSetting
    {
        BooleanConfigSetting(
            @NotNull PropertyChangeTrackingSupport.PropertyContext context,
            @NotNull String label)
        {
            super(context, ParamType.BOOLEAN, label);
            // The default is set on the shared property context, so every setting made for this
            // property sets it to false again.
            context.setDefaultValue(false);
        }

        PropertyTableCellEditor<Object> createEditor(
            final PropertyTable<Object> parent,
            final int rowIndex,
            final int columnIndex)
        {
            final PropertyTableCellEditor<Object> rv;
            // On macOS a popup editor reads and writes the value as a boolean directly; elsewhere
            // a combo box is used.
            if (PlatformInfo.isMacintosh()) {
                rv = new AbstractMacPopupCellEditor<Object>(parent, rowIndex, columnIndex) {

                    @Override
                    protected void commitBooleanValue(boolean value) {
                        set(value);
                    }

                    @Override
                    protected boolean loadBooleanValue() {
                        return get(Boolean.class);
                    }
                };
            } else {
                // The combo box is loaded with the localized text of the current value, not with
                // the raw boolean.
                rv = new AbstractComboBoxCellEditor<Object>(parent, Boolean.class) {
                    @Override
                    public void loadData(Object dataValue, String oldDisplayValue) {
                        setData(getDisplayString());
                    }

                    @Override
                    public void commitData() {
                        set(getData());
                    }
                };
            }

            return rv;
        }

        /**
         * Looks up "param.boolean.true" or "param.boolean.false" in BuiltInResources.
         */
        String getDisplayString() {
            return BuiltInResources.getString("param.boolean." + Boolean.toString(get(Boolean.class)));
        }
    }

    /**
     * Setting for String properties, edited as plain text.
     */
    private static class StringConfigSetting
        extends ConfigSetting
    {
        StringConfigSetting(
            @NotNull PropertyChangeTrackingSupport.PropertyContext context,
            @NotNull String label)
        {
            super(context, ParamType.STRING, label);
        }

        String getDisplayString() {
            return get(String.class);
        }

        PropertyTableCellEditor<Object> createEditor(
            final PropertyTable<Object> parent,
            final int rowIndex,
            final int columnIndex)
        {
            return new AbstractSimpleCellEditor(parent) {
                @Override
                public void loadData(Object dataValue, String oldDisplayValue) {
                    // The incoming cell value is ignored; the editor starts from the property's
                    // current value, which serves as both its data and its display text.
                    final String value = get(String.class);
                    setData(value, value);
                }

                @Override public void commitData() {
                    set(getData());
                }
            };
        }
    }

    /**
     * Setting for int properties, edited in a field limited to the full int range.
     */
    private static class IntegerConfigSetting
        extends ConfigSetting
    {
        private IntegerConfigSetting(
            PropertyChangeTrackingSupport.PropertyContext context,
            String label)
        {
            super(context, ParamType.INT, label);
        }

        String getDisplayString() {
            return Integer.toString(get(Integer.class));
        }

        @Override
        PropertyTableCellEditor<Object> createEditor(
            PropertyTable<Object> parent, int rowIndex, int columnIndex)
        {
            // The bounds allow every int value, from Integer.MIN_VALUE to Integer.MAX_VALUE.
            return new AbstractSimpleCellEditor(
                parent,
                Integer.MIN_VALUE,
                Integer.MAX_VALUE)
            {
                public void loadData(@NotNull Object dataValue, @NotNull String oldDisplayValue) {
                    int rv = get(Integer.class);
                    setData(rv, Integer.toString(rv));
                }

                @Override
                public void commitData() {
                    set(getData());
                }
            };
        }
    }

    /**
     * Setting for double properties, edited in a numeric field.
     */
    private static class DoubleConfigSetting
        extends ConfigSetting
    {
        DoubleConfigSetting(
            PropertyChangeTrackingSupport.PropertyContext context, String label)
        {
            super(context, ParamType.DECIMAL, label);
        }

        String getDisplayString() {
            return Double.toString(get(Double.class));
        }

        @Override
        PropertyTableCellEditor<Object> createEditor(
            PropertyTable<Object> parent, int rowIndex, int columnIndex)
        {
            // As with the other editors, loading reads the live property value rather than the
            // cell's value.
            return new AbstractSimpleCellEditor(parent, true) {
                public void loadData(@NotNull Object dataValue, @NotNull String oldDisplayValue) {
                    double rv = get(Double.class);
                    setData(rv, Double.toString(rv));
                }

                @Override
                public void commitData() {
                    // The editor's data is converted through its string form, e.g. "0.25" becomes
                    // the double 0.25 passed to the setter. A parse failure is rethrown as
                    // IllegalStateException instead of being ignored.
                    try {
                        set(Double.parseDouble(getData().toString()));
                    } catch (NumberFormatException e) {
                        // The editor is expected to always yield a valid
                        // BigDecimal, so parsing should not fail here.
                        throw new IllegalStateException("Expected of BigDecimal always return valid numbers");
                    }
                }
            };
        }
    }
}
