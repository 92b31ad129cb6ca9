/*
 * Wraps a category manager so that creating, deleting and renaming categories run as commands
 * through an Undoable, and so that every category it hands out is wrapped in an UndoableCategory
 * sharing the same Undoable. That wrapping means label edits made on a category obtained here are
 * recorded too. Commands reach the real manager either through UndoableCategoryManager.super or
 * through the kept delegate, never through these overrides, so running a command records nothing
 * further. Create and rename define undo; delete is a NullCommand subclass of which only execute
 * and isExecutable are given.
 */
package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManagerDecorator;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.NullCommand;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;

public class UndoableCategoryManager extends CategoryManagerDecorator
{
    private final Undoable fUndoable;
    /**
     * The same object passed to the base constructor, kept so the static CreateCategoryCommand can
     * call it without an enclosing instance.
     */
    private final CategoryManager fCategoryManager;

    public UndoableCategoryManager(final CategoryManager delegateCategoryManager,
                                   final Undoable undoable)
    {
        super(delegateCategoryManager);

        fCategoryManager = delegateCategoryManager;
        fUndoable = undoable;
    }

    @Override
    public Category createCategory(final CategoryDefinitionSet definitionSet) throws ProjectException
    {
        // The long name is the new category's name from the definition set, and no affected-path
        // descriptions are given.
        final CreateCategoryCommand command = new CreateCategoryCommand(
                SlProjectResources.getUndoString("undo.command.createCategory.description"), 
                definitionSet.getName(), 
                null,
                definitionSet,
                fCategoryManager);
        fUndoable.execute(command);

        final Category categoryCreated = command.getCategoryCreated();
        // Wrapping makes later label changes on the returned category undoable; null is passed
        // straight through when the command produced no category.
        return categoryCreated == null ? null : new UndoableCategory(categoryCreated, fUndoable);
    }

    @Override
    public void deleteCategory(final Category category) throws ProjectException
    {
        // Only the category's name is used as the long description, read now while the category
        // still exists.
        NullCommand command = new NullCommand(SlProjectResources.getUndoString("undo.command.deleteCategory.description"), category.getName(), null) {
            @Override
            public void execute() throws ProjectException {
                UndoableCategoryManager.super.deleteCategory(category);
            }

            @Override
            public boolean isExecutable() { return true; }
        };
        fUndoable.execute(command);
    }

    @Override
    public void renameCategory(final Category category, final String newName) throws ProjectException
    {
        ValidCommand command = new ValidCommand(SlProjectResources.getUndoString("undo.command.renameCategory.description"), SlProjectResources.getUndoString("undo.command.moveDescription", category.getName(), newName), null) {
            // Read when the command is built, before execute, so undo returns to the name held at
            // call time.
            private String fOldName = category.getName();
            private String fNewName = newName;
            // Keeping the UUID lets execute and undo look the category up afresh through the base
            // getCategoryByUUID, which returns the unwrapped category and not an UndoableCategory.
            private String fCategoryUUID = category.getUUID();

            @Override
            public void execute() throws ProjectException {
                // Get reference to category for this command from overall list of categories
                final Category category2rename = UndoableCategoryManager.super.getCategoryByUUID(fCategoryUUID);

                UndoableCategoryManager.super.renameCategory(category2rename, fNewName);
            }

            @Override
            public void undo() throws ProjectException {
                // Get reference to category for this command from overall list of categories
                final Category category2rename = UndoableCategoryManager.super.getCategoryByUUID(fCategoryUUID);

                UndoableCategoryManager.super.renameCategory(category2rename, fOldName);
            }
        };
        fUndoable.execute(command);
    }

    @Override
    public Category getCategoryByUUID(final String uuid) throws ProjectException
    {
        final Category delegateCategory = super.getCategoryByUUID(uuid);
        // Every lookup makes a new wrapper, so two calls with the same UUID give distinct objects
        // around the same delegate category.
        return new UndoableCategory(delegateCategory, fUndoable);
    }

    @Override
    public Collection<Category> getAllCategories() throws ProjectException
    {
        final Collection<Category> delegateCategories = super.getAllCategories();
        // A fresh list with one wrapper per delegate category, in the delegate's iteration order;
        // an empty result gives an empty list.
        final Collection<Category> meteredCategories = new ArrayList<Category>();

        for (final Category category : delegateCategories)
        {
            meteredCategories.add(new UndoableCategory(category, fUndoable));
        }

        return meteredCategories;
    }

    /**
     * Static, so it holds the delegate manager explicitly; calling that delegate directly bypasses
     * this decorator's overrides.
     */
    private static class CreateCategoryCommand extends ValidCommand
    {
        private CategoryDefinitionSet fCategoryDefinitionSet;
        private CategoryManager fDelegateCategoryManager;
        private Category fCategoryCreated;

        private CreateCategoryCommand(final String name, final String longName,
                                      final Collection<String> descriptions,
                                      final CategoryDefinitionSet categoryDefinitionSet,
                                      final CategoryManager delegateCategoryManager)
        {
            super(name, longName, descriptions);

            fCategoryDefinitionSet = categoryDefinitionSet;
            fDelegateCategoryManager = delegateCategoryManager;
        }

        @Override
        public void execute() throws ProjectException
        {
            fCategoryCreated = fDelegateCategoryManager.createCategory(fCategoryDefinitionSet);
        }

        @Override
        public void undo() throws ProjectException
        {
            // Deletes the exact category object that execute produced; each later execute replaces
            // it with a new one.
            fDelegateCategoryManager.deleteCategory(fCategoryCreated);
        }

        @Override
        public boolean isUndoable()
        {
            // Undoability depends on the definition set and not on the created category: a
            // read-only definition set is reported as not undoable.
            return !fCategoryDefinitionSet.isReadOnly();
        }

        public Category getCategoryCreated()
        {
            return fCategoryCreated;
        }
    }
}
