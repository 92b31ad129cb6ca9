/*
 * Wraps a ProjectManager so that file, label, entry point, category and label-definition changes
 * are written to the shared project logger before being passed on to the wrapped object. Getters
 * for the entry point and category managers return logging wrappers, and category lookups return
 * logging categories, so changes made through those objects are logged too. All messages go
 * through one synchronized method on the outer instance. Each message is localized through
 * SlProjectResources and is logged before the delegate runs, so an operation that then throws is
 * still recorded.
 */
package com.mathworks.toolbox.slproject.project.logging;

import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class LoggingProjectManager extends ProjectManagerDecorator {
    /**
     * A limit of 3 means file lists in messages show at most three paths followed by the total
     * count.
     */
    private final FileCollectionDescriptor fFileCollectionDescriptor = new FileCollectionDescriptor(3);

    public LoggingProjectManager(final ProjectManager manager) {
        super(manager);
    }

    @Override
    public Collection<File> add(final Collection<File> files,
                                final ProjectManager.Attribute... attributes) throws ProjectException {
        // Logging happens first, so the attempt is recorded even if super.add throws.
        logString(SlProjectResources.getString("project.logging.manager.add", fFileCollectionDescriptor.getDescription(files)));
        return super.add(files, attributes);
    }

    @Override
    public EntryPointManager getEntryPointManager() {
        final EntryPointManager manager = super.getEntryPointManager();
        // A new wrapper is created on each call, so callers get a distinct object every time while
        // the wrapped manager stays the same.
        return new LoggingEntryPointManager(manager);
    }

    @Override
    public Collection<File> remove(final Collection<File> files,
                                   final ProjectManager.Attribute... attributes) throws ProjectException {
        logString(SlProjectResources.getString("project.logging.manager.remove", fFileCollectionDescriptor.getDescription(files)));
        return super.remove(files, attributes);
    }

    @Override
    public Collection<FileLabel> addLabels(final Collection<File> files,
                                           final Collection<Label> labels) throws ProjectException {
        logString(SlProjectResources.getString("project.logging.manager.label.addToFiles", labels.toString(), fFileCollectionDescriptor.getDescription(files)));
        return super.addLabels(files, labels);
    }

    @Override
    public void removeLabels(final Collection<File> files,
                             final Collection<Label> labels) throws ProjectException {
        logString(SlProjectResources.getString("project.logging.manager.label.removeFromFiles", labels.toString(), fFileCollectionDescriptor.getDescription(files)));
        super.removeLabels(files, labels);
    }

    @Override
    public CategoryManager getCategoryManager() {
        final CategoryManager categoryManager = super.getCategoryManager();

        // As with entry points, each call wraps the delegate's manager in a fresh logging wrapper.
        return new LoggingCategoryManager(categoryManager);
    }

    /**
     * This locks on this LoggingProjectManager instance. The inner wrappers call it through their
     * outer instance, so writes from this manager and all of its wrappers are serialized together.
     */
    private synchronized void logString(final String s) {
        final CompUtilsLogger logger = ProjectLoggerContainer.getLogger();
        logger.log(s);
    }

    /**
     * Declared as a non-static inner class so it can reach the outer logString and share its lock.
     */
    private class LoggingEntryPointManager extends EntryPointManagerDecorator {

        LoggingEntryPointManager(final EntryPointManager manager) {
            super(manager);
        }

        @Override
        public void removeEntryPoint(final File file) throws ProjectException {
            // The File itself is passed as the format argument.
            logString(SlProjectResources.getString("project.logging.manager.entryPoint.remove", file));
            super.removeEntryPoint(file);
        }

        @Override
        public void setEntryPoint(final EntryPoint entryPoint) throws ProjectException {
            logString(SlProjectResources.getString("project.logging.manager.entryPoint.set", entryPoint.getFile()));
            super.setEntryPoint(entryPoint);
        }
    }

    private class LoggingCategoryManager extends CategoryManagerDecorator {
        LoggingCategoryManager(final CategoryManager categoryManager) {
            super(categoryManager);
        }

        @Override
        public void deleteCategory(final Category category) throws ProjectException {
            logString(SlProjectResources.getString("project.logging.manager.category.delete", category.getName()));
            super.deleteCategory(category);
        }

        @Override
        public Category createCategory(final CategoryDefinitionSet definitionSet) throws ProjectException {
            logString(SlProjectResources.getString("project.logging.manager.category.create", definitionSet.getName()));
            return super.createCategory(definitionSet);
        }

        @Override
        public void renameCategory(final Category category, final String newName) throws ProjectException {
            // The message gets the current name first and the requested new name second.
            logString(SlProjectResources.getString("project.logging.manager.category.renaming", category.getName(), newName));
            super.renameCategory(category, newName);
        }

        @Override
        public Category getCategoryByUUID(final String uuid) throws ProjectException {
            // The returned category is wrapped so that label changes made through it are logged.
            return new LoggingCategory(super.getCategoryByUUID(uuid));
        }

        @Override
        public Collection<Category> getAllCategories() throws ProjectException {
            final Collection<Category> categories = super.getAllCategories();

            // The delegate's collection is not changed; a new list holds a logging wrapper for
            // each category, in iteration order.
            Collection<Category> result = new ArrayList<Category>();

            for (final Category category : categories) {
                result.add(new LoggingCategory(category));
            }

            return result;
        }
    }

    /**
     * Only categories from getCategoryByUUID and getAllCategories come wrapped in this class.
     * createCategory returns whatever the delegate returns.
     */
    private class LoggingCategory extends CategoryDecorator {

        LoggingCategory(final Category category) {
            super(category);
        }

        @Override
        public Label createLabel(final LabelDefinitionSet definitionSet) throws ProjectException {
            // getName() gives the wrapped category's name, which the message uses as context.
            logString(SlProjectResources.getString("project.logging.manager.label.create", getName(), definitionSet.getName()));
            return super.createLabel(definitionSet);
        }

        @Override
        public void deleteLabel(final Label label) throws ProjectException {
            logString(SlProjectResources.getString("project.logging.manager.label.delete", getName(), label.getName()));
            super.deleteLabel(label);
        }

        @Override
        public void renameLabel(final Label label,
                                final String newName) throws ProjectException {
            // The category name is passed twice, so the message can qualify both the old and the
            // new label name with it.
            logString(SlProjectResources.getString("project.logging.manager.label.rename", getName(), label.getName(), getName(), newName));
            super.renameLabel(label, newName);
        }
    }
}
