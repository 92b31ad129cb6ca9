/*
 * Type-definition root whose properties can be added and removed; a null name predicate turns off
 * collision checks when names are edited.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.util.ParameterRunnable;

import org.jetbrains.annotations.Nullable;

interface RootWithAddRemoveSupport extends TypeDefinitionRoot {
    String getNewItemName();
    void add(InputDataProperty property);
    void remove(InputDataProperty property);
    @Nullable NameCellEditor.NamePredicate getNamePredicate();
    void setErrorRunner(ParameterRunnable<String> runner);
}
