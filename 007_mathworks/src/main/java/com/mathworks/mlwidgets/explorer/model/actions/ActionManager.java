package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.DynamicActionsProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StateChangeNotifier;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Converter;
import com.mathworks.util.ExtendedIterable;
import com.mathworks.util.Predicate;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The actions of a file view. For each input the core actions are defined and every action
 * provider that applies to all the input's entries (or to the shown folder when nothing is
 * selected) configures them; the context menu lists the visible ones by section, and the Swing
 * actions of {@link #getAction} run them on the view's current input.
 */
public class ActionManager {
    private final String fName;
    private final ActionInputSource fSource;
    private final List<ActionProvider> fProviders;
    private final Map<String, Action> fActions = new LinkedHashMap<String, Action>();
    private final MouseListener fMouseListener;
    private final boolean fKeyBindings;
    private final List<ChangeListener> fInputListeners = new ArrayList<ChangeListener>();

    public ActionManager(String name, FileTable table, List<ActionProvider> providers, Object... contexts) {
        this(name, new TableInputSource(table), providers, Boolean.TRUE, Boolean.TRUE, contexts);
    }

    /**
     * @param contextMenu whether a popup trigger on the view shows the context menu
     * @param keyBindings whether Delete, F2 and F5 run Delete, Rename and Refresh in the view
     * @param contexts    the key binding contexts of the view (the host's binding manager; unused here)
     */
    public ActionManager(String name, ActionInputSource source, List<ActionProvider> providers,
                         Boolean contextMenu, Boolean keyBindings, Object[] contexts) {
        fName = name;
        fSource = source;
        fProviders = new ArrayList<ActionProvider>(providers);
        fKeyBindings = Boolean.TRUE.equals(keyBindings);
        fMouseListener = Boolean.TRUE.equals(contextMenu) ? new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowMenu(e);
            }
        } : null;
        JComponent component = fSource.getDefaultComponent();
        if (fMouseListener != null) {
            component.addMouseListener(fMouseListener);
        }
        if (fKeyBindings) {
            bind(component, KeyEvent.VK_DELETE, CoreActionID.DELETE);
            bind(component, KeyEvent.VK_F2, CoreActionID.RENAME);
            bind(component, KeyEvent.VK_F5, CoreActionID.REFRESH);
        }
    }

    private void bind(JComponent component, int key, CoreActionID id) {
        String actionKey = fName + "." + id.name();
        component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key, 0), actionKey);
        component.getActionMap().put(actionKey, getAction(id));
    }

    public String getName() {
        return fName;
    }

    /** The action with the core id, run on the view's input at the time. */
    public Action getAction(CoreActionID id) {
        return getAction(id.name());
    }

    public synchronized Action getAction(final String id) {
        Action action = fActions.get(id);
        if (action == null) {
            action = new AbstractAction(label(id)) {
                @Override
                public boolean isEnabled() {
                    ActionInput input = fSource.getCurrentInput();
                    Config config = configure(input).find(id);
                    return config != null && config.isEnabled(input);
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    ActionInput input = fSource.getCurrentInput();
                    Config config = configure(input).find(id);
                    if (config != null && config.isEnabled(input)) {
                        fSource.notifyActionPerformed(config.getDefinition(), config.runWithStatus(input));
                    }
                }
            };
            fActions.put(id, action);
        }
        return action;
    }

    /** The definition of the core action, as every input's actions hold it. */
    public ActionDefinition getActionDefinition(CoreActionID id) {
        return new Registry().find(id.name()).getDefinition();
    }

    /**
     * The actions a toolbar may show, by toolbar id: the core actions that are not only for the
     * context menu (those of no menu section, such as back and up) and the actions the providers
     * define with an icon; each runs, as {@link #getAction(String)}, on the view's input.
     */
    public Map<String, MJAbstractAction> getActionsAllowedOnToolbar() {
        Map<String, MJAbstractAction> actions = new LinkedHashMap<String, MJAbstractAction>();
        for (Config config : configure(fSource.getCurrentInput()).ordered()) {
            final ActionDefinition definition = config.getDefinition();
            boolean core = true;
            try {
                core = CoreActionID.valueOf(definition.getId()).getSection() == null;
            } catch (IllegalArgumentException x) {
                core = false;
            }
            if (core || definition.getIcon() != null) {
                ToolbarAction button = new ToolbarAction(getAction(definition.getId()), definition.getIcon());
                ChangeListener listener = e -> button.update();
                fSource.addInputChangeListener(listener);
                fInputListeners.add(listener);
                actions.put(definition.getToolbarId(), button);
            }
        }
        return actions;
    }

    /** A toolbar button's action: runs the view's action, enabled as it is for the view's input. */
    private static final class ToolbarAction extends MJAbstractAction {
        private final Action fAction;
        private boolean fEnabled;

        ToolbarAction(Action action, javax.swing.Icon icon) {
            super((String) action.getValue(Action.NAME), icon);
            fAction = action;
            fEnabled = action.isEnabled();
            setTip((String) action.getValue(Action.NAME));
        }

        @Override
        public boolean isEnabled() {
            return fAction.isEnabled();
        }

        /** Tells the buttons when the view's input enables or disables the action. */
        void update() {
            boolean enabled = fAction.isEnabled();
            if (enabled != fEnabled) {
                fEnabled = enabled;
                firePropertyChange("enabled", !enabled, enabled);
            }
        }

        public void actionPerformed(ActionEvent e) {
            fAction.actionPerformed(e);
        }
    }

    private static String label(String id) {
        try {
            return ExplorerResources.getString("action." + id);
        } catch (java.util.MissingResourceException x) {
            return id;
        }
    }

    /** The actions as configured for the input. */
    Registry configure(ActionInput input) {
        Registry registry = new Registry();
        List<FileSystemEntry> entries = input == null ? Collections.<FileSystemEntry>emptyList() : input.getSelection();
        if (entries.isEmpty() && input != null && input.getLocation() != null) {
            entries = Collections.singletonList(input.getLocation());
        }
        for (ActionProvider provider : fProviders) {
            boolean applies = !entries.isEmpty();
            for (FileSystemEntry entry : entries) {
                applies &= provider.isApplicable(entry);
            }
            if (applies) {
                provider.configureActions(registry);
            }
        }
        return registry;
    }

    private void maybeShowMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        JComponent component = (JComponent) e.getComponent();
        if (!fSource.prepareToShowContextMenu(component, e)) {
            return;
        }
        JPopupMenu menu = createContextMenu(fSource.getCurrentInput());
        if (menu.getComponentCount() > 0) {
            menu.show(component, e.getX(), e.getY());
        }
    }

    /** The visible actions for the input, section by section, with separators between sections. */
    public JPopupMenu createContextMenu(final ActionInput input) {
        Registry registry = configure(input);
        Map<String, List<Config>> sections = new LinkedHashMap<String, List<Config>>();
        for (CoreMenuSection section : CoreMenuSection.values()) {
            sections.put(section.getSection().getId(), new ArrayList<Config>());
        }
        for (Config config : registry.ordered()) {
            if (config.getSection() == null || !config.isVisibleOnContextMenu(input)) {
                continue;
            }
            String key = config.getSection().getId();
            if (!sections.containsKey(key)) {
                sections.put(key, new ArrayList<Config>());
            }
            sections.get(key).add(config);
        }
        JPopupMenu menu = new JPopupMenu();
        for (List<Config> section : sections.values()) {
            if (section.isEmpty()) {
                continue;
            }
            if (menu.getComponentCount() > 0) {
                menu.addSeparator();
            }
            for (final Config config : section) {
                JComponent provided = config.getMenuComponent(input);
                if (provided != null) {
                    menu.add(provided);
                    continue;
                }
                JMenuItem item = new JMenuItem(config.getLabel(input));
                item.setName(config.getDefinition().getId());
                item.setEnabled(config.isEnabled(input));
                item.addActionListener(event -> fSource.notifyActionPerformed(config.getDefinition(),
                        config.runWithStatus(input)));
                menu.add(item);
            }
        }
        return menu;
    }

    public void dispose() {
        JComponent component = fSource.getDefaultComponent();
        if (fMouseListener != null) {
            component.removeMouseListener(fMouseListener);
        }
        for (ChangeListener listener : fInputListeners) {
            fSource.removeInputChangeListener(listener);
        }
        fInputListeners.clear();
        fActions.clear();
    }

    /** The actions of one input: the core ones, then those the providers define. */
    final class Registry implements ActionRegistry {
        private final Map<String, Config> fConfigs = new LinkedHashMap<String, Config>();

        Registry() {
            for (CoreActionID id : CoreActionID.values()) {
                MenuSection section = id.getSection() == null ? null : CoreMenuSection.get(id.getSection());
                fConfigs.put(id.name(), new Config(new ActionDefinition(id.name(), section, label(id.name()))));
            }
        }

        Config find(String id) {
            return fConfigs.get(id);
        }

        List<Config> ordered() {
            return new ArrayList<Config>(fConfigs.values());
        }

        @Override
        public ActionConfiguration getAction(CoreActionID id) {
            return fConfigs.get(id.name());
        }

        @Override
        public ActionConfiguration getAction(String id) {
            return fConfigs.get(id);
        }

        @Override
        public ActionConfiguration defineAction(ActionDefinition definition) {
            Config config = fConfigs.get(definition.getId());
            if (config == null) {
                config = new Config(definition);
                fConfigs.put(definition.getId(), config);
            }
            return config;
        }

        @Override
        public MenuSection getMenuSection(CoreMenuSectionID id) {
            return CoreMenuSection.get(id);
        }

        public void setActionPosition(ActionDefinition action, ActionDefinition after) {
            Config moved = fConfigs.remove(action.getId());
            if (moved == null) {
                return;
            }
            Map<String, Config> reordered = new LinkedHashMap<String, Config>();
            for (Map.Entry<String, Config> entry : fConfigs.entrySet()) {
                reordered.put(entry.getKey(), entry.getValue());
                if (entry.getKey().equals(after.getId())) {
                    reordered.put(action.getId(), moved);
                }
            }
            if (!reordered.containsKey(action.getId())) {
                reordered.put(action.getId(), moved);
            }
            fConfigs.clear();
            fConfigs.putAll(reordered);
        }
    }

    /** One action as the providers configured it. It runs in the first mode whose code the input allows. */
    static final class Config implements ActionConfiguration {
        private final ActionDefinition fDefinition;
        private MenuSection fSection;
        private Converter<ActionInput, String> fLabel;
        private Predicate<ActionInput> fEnabled = ALWAYS;
        private Predicate<ActionInput> fVisible = ALWAYS;
        private final Map<SelectionMode, StatusRunnable<ActionInput>> fCode =
                new EnumMap<SelectionMode, StatusRunnable<ActionInput>>(SelectionMode.class);
        private final Map<SelectionMode, ActionComponentProvider> fComponents =
                new EnumMap<SelectionMode, ActionComponentProvider>(SelectionMode.class);
        private final Map<SelectionMode, DynamicActionsProvider> fDynamic =
                new EnumMap<SelectionMode, DynamicActionsProvider>(SelectionMode.class);

        Config(ActionDefinition definition) {
            fDefinition = definition;
            fSection = definition.getMenuSection();
        }

        @Override
        public ActionDefinition getDefinition() {
            return fDefinition;
        }

        MenuSection getSection() {
            return fSection;
        }

        @Override
        public void setSection(MenuSection section) {
            fSection = section;
        }

        @Override
        public void setLabel(final String label) {
            fLabel = input -> label;
        }

        @Override
        public void setLabel(Converter<ActionInput, String> labelConverter) {
            fLabel = labelConverter;
        }

        @Override
        public void setEnabled(Predicate<ActionInput> predicate) {
            fEnabled = predicate;
        }

        @Override
        public void setVisibleOnContextMenu(Predicate<ActionInput> visible) {
            fVisible = visible;
        }

        @Override
        public void setCode(SelectionMode mode, StatusRunnable<ActionInput> code) {
            fCode.put(mode, code);
        }

        @Override
        public void setMenuComponentProvider(SelectionMode mode, ActionComponentProvider provider) {
            fComponents.put(mode, provider);
        }

        @Override
        public void setDynamicActionsProvider(SelectionMode mode, DynamicActionsProvider callback) {
            fDynamic.put(mode, callback);
        }

        @Override
        public void setStateChangeNotifier(StateChangeNotifier notifier) {
            // The manager's actions ask for their state each time, so no change needs telling.
        }

        private static ExtendedIterable<FileSystemEntry> selection(ActionInput input) {
            return new ExtendedIterable<FileSystemEntry>(input.getSelection());
        }

        private SelectionMode invocableMode(ActionInput input) {
            for (SelectionMode mode : fCode.keySet()) {
                if (mode.allowInvocation(selection(input))) {
                    return mode;
                }
            }
            return null;
        }

        @Override
        public boolean isEnabled(ActionInput input) {
            return invocableMode(input) != null && fEnabled.accept(input);
        }

        @Override
        public boolean isVisibleOnContextMenu(ActionInput input) {
            boolean shown = false;
            for (SelectionMode mode : fCode.keySet()) {
                shown |= mode.allowOnContextMenu(selection(input));
            }
            for (SelectionMode mode : fComponents.keySet()) {
                shown |= mode.allowOnContextMenu(selection(input));
            }
            return shown && fVisible.accept(input);
        }

        JComponent getMenuComponent(ActionInput input) {
            for (Map.Entry<SelectionMode, ActionComponentProvider> entry : fComponents.entrySet()) {
                if (entry.getKey().allowOnContextMenu(selection(input))) {
                    return entry.getValue().getComponent(input);
                }
            }
            return null;
        }

        List<List<MJAbstractAction>> getDynamicActions(ActionInput input) {
            for (Map.Entry<SelectionMode, DynamicActionsProvider> entry : fDynamic.entrySet()) {
                if (entry.getKey().allowInvocation(selection(input))) {
                    return entry.getValue().getActions(input);
                }
            }
            return Collections.emptyList();
        }

        @Override
        public String getLabel(ActionInput input) {
            return fLabel != null ? fLabel.convert(input) : fDefinition.getLabel();
        }

        @Override
        public void run(ActionInput input) {
            runWithStatus(input);
        }

        Status runWithStatus(ActionInput input) {
            SelectionMode mode = invocableMode(input);
            return mode == null ? Status.COMPLETED : fCode.get(mode).run(input);
        }
    }

    /** The input of a file table: its selection; a right click selects the row under it. */
    private static final class TableInputSource implements ActionInputSource {
        private final FileTable fTable;
        private final Map<ChangeListener, InputListener> fListeners = new LinkedHashMap<ChangeListener, InputListener>();

        TableInputSource(FileTable table) {
            fTable = table;
        }

        @Override
        public JComponent getDefaultComponent() {
            return fTable;
        }

        @Override
        public ActionInput getCurrentInput() {
            return new TableActionInput(fTable);
        }

        @Override
        public ActionInput createInput(List<FileSystemEntry> entries) {
            return new TableActionInput(fTable, entries);
        }

        @Override
        public void notifyActionPerformed(ActionDefinition action, Status status) {
        }

        @Override
        public void addInputChangeListener(final ChangeListener listener) {
            InputListener input = new InputListener(listener);
            fListeners.put(listener, input);
            fTable.getSelectionModel().addListSelectionListener(input);
            fTable.getContext().addNavigationListener(input);
        }

        @Override
        public void removeInputChangeListener(ChangeListener listener) {
            InputListener input = fListeners.remove(listener);
            if (input != null) {
                fTable.getSelectionModel().removeListSelectionListener(input);
                fTable.getContext().removeNavigationListener(input);
            }
        }

        /** Tells the listener of each change of the selection and of the folder shown or searched. */
        private final class InputListener implements ListSelectionListener, NavigationListener {
            private final ChangeListener fListener;

            InputListener(ChangeListener listener) {
                fListener = listener;
            }

            private void changed() {
                MJUtilities.runOnEventDispatchThread(() -> fListener.stateChanged(new ChangeEvent(fTable)));
            }

            @Override
            public void valueChanged(ListSelectionEvent e) {
                changed();
            }

            @Override
            public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                changed();
            }

            @Override
            public void searchStarted(SearchCriteria criteria) {
                changed();
            }

            @Override
            public void searchEnded() {
                changed();
            }
        }

        @Override
        public boolean prepareToShowContextMenu(JComponent component, MouseEvent event) {
            int row = fTable.rowAtPoint(event.getPoint());
            if (row >= 0 && !fTable.isRowSelected(row)) {
                fTable.getSelectionModel().setSelectionInterval(row, row);
            } else if (row < 0) {
                fTable.clearSelection();
            }
            return true;
        }
    }
}
