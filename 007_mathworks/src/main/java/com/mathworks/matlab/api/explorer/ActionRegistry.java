package com.mathworks.matlab.api.explorer;

/** The actions an {@link ActionProvider} configures: the core ones and those it defines. */
public interface ActionRegistry {

    ActionConfiguration getAction(CoreActionID id);

    /** @return the action with the given id, or null when none is defined. */
    ActionConfiguration getAction(String id);

    ActionConfiguration defineAction(ActionDefinition definition);

    MenuSection getMenuSection(CoreMenuSectionID id);

    /** Places the action right after the given one in its menu section. */
    void setActionPosition(ActionDefinition action, ActionDefinition after);
}
