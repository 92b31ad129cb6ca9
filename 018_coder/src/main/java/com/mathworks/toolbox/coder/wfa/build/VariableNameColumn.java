/*
 * Table column showing a variable's display name. Variables the unified model classifies as FIELD
 * or PROPERTY are shown through their unqualified field, so the display name comes from that field
 * instead. Subclasses supply the model.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;

import org.jetbrains.annotations.NotNull;

/**
 * Table column for presenting variable names.
 */
public abstract class VariableNameColumn extends AbstractPropertyTableColumn<Variable>
{

    public VariableNameColumn()
    {
        super(CoderResources.getString("f2f.column.variable"));
    }

    @Override
    public final String getText(final Variable variable)
    {
        final UnifiedModel model = getUnifiedModel();
        final VariableKind  kind = getUnifiedModel().getVariableKind(variable);

        final Variable v;
        // A null kind is treated like an ordinary variable and shown as is.
        if (kind == null || (!kind.equals(VariableKind.FIELD) && !kind.equals(VariableKind.PROPERTY))) {
            v = variable;
        } else {
            v = model.getUnqualifiedField(variable);
        }

        return v.getDisplayName();
    }

    @NotNull
    protected abstract UnifiedModel getUnifiedModel();
}
