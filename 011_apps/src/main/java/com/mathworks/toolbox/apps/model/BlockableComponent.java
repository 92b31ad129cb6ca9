/*
 * Component that ActionEnableCounter blocks or unblocks as blockers come and go.
 */
package com.mathworks.toolbox.apps.model;

public interface BlockableComponent {
    void block();

    void unblock();
}
