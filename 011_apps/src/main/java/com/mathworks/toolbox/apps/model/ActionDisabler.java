/*
 * Contract for objects that attach themselves to an ActionEnableCounter as action blockers.
 */
package com.mathworks.toolbox.apps.model;

public interface ActionDisabler {

    public void registerWithCounter(ActionEnableCounter pCounter);
}
