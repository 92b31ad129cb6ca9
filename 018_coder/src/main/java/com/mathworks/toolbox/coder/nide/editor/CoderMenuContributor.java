package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.util.ParameterRunnable;

/**
 * A {@link MenuContributor} for Coder editors.
 * <p>
 * Subclasses are passed the {@link EditorIntegrationContext} associated with the {@link Editor} on
 * which a menu is shown. Editors without an integration context receive no contributions.
 */
public abstract class CoderMenuContributor implements MenuContributor<Editor> {
    /**
     * Final, so every subclass targets Editor.
     */
    public final Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    /*
     * Called to contribute to a menu.
     */
    @Override
    public final void contribute(final Editor editor, final MenuContext context) {
        // The integration context is looked up on each call rather than cached.
        runWithIntegrationContext(editor, new ParameterRunnable<EditorIntegrationContext>() {
            @Override
            public void run(EditorIntegrationContext integrationContext) {
                contributeToMenu(editor, context, integrationContext);
            }
        });
    }

    /**
     * Implemented by extending classes to add menu entries.
     * <p>
     * Note that the contribution target is in this case an {@code EditorIntegrationContext}
     * associated with the {@code Editor}. The {@code Editor} itself is also provided.
     * 
     * @param editor text editor on which the menu item was selected
     * @param context menu context
     * @param eic contribution target
     */
    protected abstract void contributeToMenu(Editor editor, MenuContext context,
        EditorIntegrationContext eic);

    @Override
    public final void contributeToContextMenu(Editor editor, final MenuBuilder builder) {
        runWithIntegrationContext(editor, new ParameterRunnable<EditorIntegrationContext>() {
            @Override
            public void run(EditorIntegrationContext integrationContext) {
                contributeToContextMenu(editor, builder, integrationContext);
            }
        });
    }

    /**
     * Implemented by extending classes to add context menu options.
     * 
     * @param editor text editor on which the menu item was selected
     * @param builder menu builder
     * @param eic context menu target
     * @see #contributeToMenu
     */
    protected abstract void contributeToContextMenu(Editor editor, MenuBuilder builder,
        EditorIntegrationContext eic);

    /**
     * Runs the specified task with the {@code EditorIntegrationContext} associated with the
     * supplied {@code Editor}. If the {@code Editor} is not a valid target, nothing happens.
     * <p>
     * This method is currently hardcoded to support {@code CoderEditor}.
     * 
     * @param editor text editor
     * @param runnable task to run with integration context as parameter
     */
    private void runWithIntegrationContext(Editor editor,
        ParameterRunnable<EditorIntegrationContext> runnable) {
        // Only a CoderEditor supplies a context. For any other editor, or a CoderEditor whose
        // context is null, the subclass methods are never called, so nothing is contributed.
        EditorIntegrationContext integrationContext = editor instanceof CoderEditor
            ? ((CoderEditor) editor).getEditorIntegrationContext() : null;

        if (integrationContext != null) {
            runnable.run(integrationContext);
        }
    }
}
