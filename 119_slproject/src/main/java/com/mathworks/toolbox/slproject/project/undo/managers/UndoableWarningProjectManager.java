package com.mathworks.toolbox.slproject.project.undo.managers;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ManagerUtilities;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A project manager decorator that asks the user for confirmation, through an
 * UndoWarningHandler, before removing folders from the project or deleting
 * categories and labels. The operation is skipped if the user does not confirm.
 */
public class UndoableWarningProjectManager extends ProjectManagerDecorator {

    /**
     * Asks the user to confirm an operation before it is carried out.
     */
    private volatile UndoWarningHandler fUndoWarningHandler;

    /**
     * Guards swapping the UndoWarningHandler. Reads don't lock; they just use
     * the current handler to check with the user.
     */
    private final Object fUndoWarningHandlerWriteLock = new Object();

    /**
     * The view context required to display warning dialog inside the user interface
     * of the current view.
     */
    private final ViewContext fViewContext;

    public UndoableWarningProjectManager(ProjectManager projectManager,
                                         UndoWarningHandler undoWarningHandler,
                                         ViewContext viewContext) {
        super(projectManager);
        fUndoWarningHandler = undoWarningHandler;
        fViewContext = viewContext;
    }

    @Override
    public CategoryManager getCategoryManager() {
        // Each call returns a new wrapper around the delegate's category manager.
        return new UndoableWarningCategoryManager(super.getCategoryManager());
    }

    @Override
    public void dispose() {
        super.dispose();
        // Only the handler set at this moment is disposed. A handler already returned by
        // getAndSetUndoWarningHandler is not disposed here.
        fUndoWarningHandler.dispose();
    }

    /**
     * Removes files from the project. If the collection includes a directory the user
     * is asked to confirm first, and nothing is removed if they don't.
     *
     * @param files a Collection of Files that should be removed from the project.
     * @param attributes attributes passed on to the decorated project manager.
     * @return the files removed, or an empty list if the user did not confirm.
     * @throws ProjectException If there was an error communicating with the project.
     */
    @Override
    public Collection<File> remove(Collection<File> files,
                                   Attribute... attributes)
            throws ProjectException {
        // Short-circuits so the user is asked only when a directory is present; removing only
        // files never prompts. Declining returns an empty list rather than throwing.
        if (ManagerUtilities.containsADirectory(files) && !fUndoWarningHandler.confirmWithUser(fViewContext)) {
            return Collections.emptyList();
        } else {
            return super.remove(files, attributes);
        }
    }

    private class UndoableWarningCategoryManager extends CategoryManagerDecorator {
        private UndoableWarningCategoryManager(CategoryManager delegate) {
            super(delegate);
        }

        @Override
        public void deleteCategory(Category category) throws ProjectException {
            // If the user declines, nothing happens and no exception is thrown, so the caller gets
            // no sign that the delete was skipped.
            if (fUndoWarningHandler.confirmWithUser(fViewContext)) {
                super.deleteCategory(category);
            }
        }

        @Override
        public Category getCategoryByUUID(String s) throws ProjectException {
            // Categories are wrapped so that deleteLabel on them also asks for confirmation.
            return new UndoableWarningCategory(super.getCategoryByUUID(s));
        }

        @Override
        public Collection<Category> getAllCategories() throws ProjectException {
            Collection<Category> allCategories = super.getAllCategories();
            Collection<Category> undoableCategories = new ArrayList<Category>();
            for (Category c : allCategories) {
                undoableCategories.add(new UndoableWarningCategory(c));
            }
            return undoableCategories;
        }
    }

    private class UndoableWarningCategory extends CategoryDecorator {

        private UndoableWarningCategory(Category decoratedCategory) {
            super(decoratedCategory);
        }

        @Override
        public void deleteLabel(Label label) throws ProjectException {
            // Declining leaves the label in place without raising an error.
            if (fUndoWarningHandler.confirmWithUser(fViewContext)) {
                super.deleteLabel(label);
            }
        }
    }

    public UndoWarningHandler getAndSetUndoWarningHandler(UndoWarningHandler handler) {
        UndoWarningHandler retHandler;
        // Read and write happen under one lock, so each of two concurrent swaps gets back a
        // distinct previous handler. The field is volatile, so callers that read without the lock
        // see the new handler once it is set. A confirmation already running keeps using the old
        // handler.
        synchronized(fUndoWarningHandlerWriteLock) {
            retHandler = fUndoWarningHandler;
            fUndoWarningHandler = handler;
        }
        return retHandler;
    }
}
