/*
 * Wraps an environment customization manager so that changing whether a customization is enabled
 * runs as a command through an Undoable. The earlier state is captured when the command is built,
 * and undo either restores it or, when there was none, clears the setting. Both directions call
 * the decorator base through super, so running the command records no further command.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManager;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.EnvironmentCustomizationManagerDecorator;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

/**
 *  Saves undoable commands when managing EnvironmentCustomizations
 */
public class UndoableEnvironmentCustomizationManager extends EnvironmentCustomizationManagerDecorator
{
    private final Undoable fUndoable;

    /**
     * Package-private, so only code in this package can create one.
     */
    UndoableEnvironmentCustomizationManager(final EnvironmentCustomizationManager delegateManager,
                                            final Undoable undoable)
    {
        super(delegateManager);

        fUndoable = undoable;
    }
    
    @Override
    public void setEnabled( final EnvironmentCustomization environmentCustomization, final boolean enabled ) throws ProjectException
    {
        // One text, built from the customization's description, serves as both the name and the
        // long name.
        final String description = SlProjectResources.getString("undo.command.environmentCustomization",
                                                                environmentCustomization.getDescription());
        
        ValidCommand command = new ValidCommand( description, description, null ) {
            
            // A Boolean rather than boolean so a null result from isEnabled, meaning no stored
            // state, can be kept; as a field initializer it is read when the command is built,
            // before execute runs.
            private final Boolean fOldValue = UndoableEnvironmentCustomizationManager.super.isEnabled( environmentCustomization );
            
            @Override
            public void execute() throws ProjectException
            {
                UndoableEnvironmentCustomizationManager.super.setEnabled( environmentCustomization, enabled );
            }
            
            @Override
            public void undo() throws ProjectException
            {
                if ( fOldValue == null )
                {
                    // Previous state was undefined, so clear it
                    UndoableEnvironmentCustomizationManager.super.clear( environmentCustomization );
                }
                else
                {
                    // Unboxed here, which is reached only when fOldValue is non-null.
                    UndoableEnvironmentCustomizationManager.super.setEnabled( environmentCustomization, fOldValue );
                }
            }
        };
        fUndoable.execute( command );
    }
}
