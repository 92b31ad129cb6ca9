package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Converter;
import com.mathworks.util.Predicate;

/**
 * Used to configure an instance of {@link ActionDefinition}.
 */
public interface ActionConfiguration {
    /** Implementation of {@link #isEnabled} which always returns true. */
    public static final Predicate<ActionInput> ALWAYS = new Predicate<ActionInput>() {
        // One shared, stateless instance serves any number of configurations, through both
        // setEnabled and setVisibleOnContextMenu. It never reads its input, so a null input is
        // accepted. Because enabled state covers the shortcut key too, this keeps both the menu
        // item and the key binding active.
        public boolean accept(ActionInput x) { return true; }
    };

    /** Implementation of {@link #isEnabled} which always returns false. */
    public static final Predicate<ActionInput> NEVER = new Predicate<ActionInput>() {
        // Passed to setEnabled, this disables the menu item and any associated shortcut key.
        // Passed to setVisibleOnContextMenu, it hides the action from context menus. Like ALWAYS,
        // it ignores its input, so one instance can be reused everywhere.
        public boolean accept(ActionInput x) { return false; }
    };
    
    /** @return the {@link ActionDefinition} for this configuration. */
    ActionDefinition getDefinition();
    
    /**
     * Adds the action to a {@link MenuSection} so that selecting the action causes the menu item
     * to appear in that section. By default the action does not appear on any menu.
     *
     * @param section
     */
    void setSection(MenuSection section);

    /**
     * Sets the label of the menu item used for this action. The label set in the action definition
     * is the default.
     *
     * @param label to use for the menu item
     */
    void setLabel(String label);
    
    /**
     * Sets a {@link Converter} used to transform the label of the menu item used for this action
     * prior to showing the item on a menu.
     *
     * @param labelConverter {@link Converter} to apply
     */
    void setLabel(Converter<ActionInput, String> labelConverter);

    /**
     * Sets a predicate which determines if the action is enabled. The enabled state is not only
     * used for the corresponding menu item but also for the associated shortcut key, if any.
     * By default the action is always enabled.
     *
     * @param predicate
     */
    void setEnabled(Predicate<ActionInput> predicate);

    /**
     * Sets a callback to determine whether the given instance of {@link ActionDefinition} should be
     * visible on context menu. By default an action is visible.
     *
     * @param visible once input is available from the context menu this method is called to
     * determine if the action should be visible
     */
    void setVisibleOnContextMenu(Predicate<ActionInput> visible);

    /**
     * Sets code to execute when the action is fired.
     *
     * @param mode to execute the code for.
     * @param code to execute.
     */
    void setCode(SelectionMode mode, StatusRunnable<ActionInput> code);

    /**
     * Calls the code set with {@link #setCode} for given {@link ActionInput}.
     *
     * @param input for which we wish to run the code
     */
    void run(ActionInput input);

    /**
     * Sets a callback to return a {@link JMenuItem} for action configured with
     * the specified selection mode.
     *
     * @param mode to associate with this provider.
     * @param provider callback for this action configuration corresponding to
     * the specified selection mode.
     */
    void setMenuComponentProvider(SelectionMode mode, ActionComponentProvider provider);

    /**
     * Sets a callback to return a hierarchy of {@link JMenuItem}s which will be shown on a context
     * menu. The default implementation of this method returns a single menu item configured from
     * this action. When overriding this method, note that the specified {@link ActionInput}
     * instance contains information about what files will be operated on. Multiple menu items can
     * be added to the context menu; however, nesting of menus is not supported. Nested menu items
     * are ignored. The initial seed item used for each menu item is given the current
     * {@link SelectionMode}.
     *
     * @param mode to associate with the callback.
     * @param callback to return the {@link JMenuItem}s for this action configuration corresponding
     * to the given selection mode.
     */
    void setDynamicActionsProvider(SelectionMode mode, DynamicActionsProvider callback);
    
    /** Evaluates the {@link Predicate} set with {@link #setEnabled}. */
    boolean isEnabled(ActionInput input);

    /** Evaluates the {@link Predicate} set with {@link #setVisibleOnContextMenu}. */
    boolean isVisibleOnContextMenu(ActionInput input);
    
    /** Gets the menu item label for given {@link ActionInput}. */
    String getLabel(ActionInput input);

    /** Sets a listener for the state change of the action configuration. */
    void setStateChangeNotifier(StateChangeNotifier notifier);
}
