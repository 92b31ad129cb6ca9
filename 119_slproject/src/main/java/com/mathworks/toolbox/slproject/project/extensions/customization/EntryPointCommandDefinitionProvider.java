/*
 * Supplies EntryPointCommandDefinition objects. provide takes no arguments, so its result cannot
 * depend on a particular project.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;

import java.util.Collection;

public interface EntryPointCommandDefinitionProvider {
    Collection<EntryPointCommandDefinition> provide();
}
