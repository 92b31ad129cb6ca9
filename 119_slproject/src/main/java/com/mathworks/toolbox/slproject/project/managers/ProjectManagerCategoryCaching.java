/*
 * Keeps an in-memory copy of the project's categories and serves category reads from it instead of
 * the delegate. The copy is rebuilt in full by updateCache at construction, on refresh, on
 * category, label and metadata events from the delegate, and after each create, delete or rename
 * made through the category manager this class returns. A read-write lock guards the copy:
 * rebuilds take the write lock, while getAllCategories and lookups by UUID take the read lock.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.MissingCategoryException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManagerDecorator;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections15.Predicate;

public class ProjectManagerCategoryCaching extends ProjectManagerDecorator {

    private final Lock fReadLock;
    private final Lock fWriteLock;



    // This should probably be a hash table.
    private final Collection<Category> fAllCategoryCache = new ArrayList<Category>();

    public ProjectManagerCategoryCaching(final ProjectManager delegate) {
        super(delegate);
        final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        fReadLock = readWriteLock.readLock();
        fWriteLock = readWriteLock.writeLock();

        // The listener is marked high priority and rebuilds the whole cache for every event it
        // handles, ignoring which category or label the event names.
        delegate.addListener(new AbstractProjectEventsListener() {

            public void categoryDeleted(Category category) {
                updateCache();
            }

            public void categoryAdded(Category category) {
                updateCache();
            }

            public void categoryRenamed(Category category) {
                updateCache();
            }

            public void labelModified(Label label) {
                updateCache();
            }

            public void metadataChanged() {
                updateCache();
            }

            @Override
            public boolean isHighPriority() {
                return true;
            }
        });
        // Fills the cache at once so reads made before the first event see the delegate's
        // categories.
        updateCache();
    }

    public void refresh() throws ProjectException {
        super.refresh();
        updateCache();
    }

    private void updateCache() {
        fWriteLock.lock();
        try {
            // Clearing happens before the delegate is read, so if getAllCategories throws, the
            // cache is left empty rather than stale.
            fAllCategoryCache.clear();
            // Reads through the delegate's own category manager, not the caching wrapper, since
            // the wrapper's getAllCategories would only return this cache.
            fAllCategoryCache.addAll(ProjectManagerCategoryCaching.super.getCategoryManager().getAllCategories());
        } catch (final ProjectException exception) {
            // The failure is not rethrown; logging is handed to the project executor and the
            // caller carries on with an empty cache.
            ProjectExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    ProjectExceptionHandler.logException(exception);
                }
            });
        } finally {
            fWriteLock.unlock();
        }
    }

    @Override
    public CategoryManager getCategoryManager() {
        // Each call wraps the delegate's category manager anew, but every wrapper shares the one
        // outer cache and lock pair.
        return new CategoryManagerCaching(super.getCategoryManager());
    }

    private class CategoryManagerCaching extends CategoryManagerDecorator {

        private CategoryManagerCaching(final CategoryManager delegate) {
            super(delegate);
        }

        @Override
        public Category createCategory(final CategoryDefinitionSet categoryDefinition) throws ProjectException {
            final Category category = super.createCategory(categoryDefinition);
            // Rebuilding after the delegate returns means a getAllCategories call made after this
            // method returns includes the new category, provided the rebuild succeeded.
            updateCache();
            return category;
        }

        @Override
        public void deleteCategory(final Category category) throws ProjectException {
            super.deleteCategory(category);
            updateCache();
        }

        @Override
        public Collection<Category> getAllCategories() throws ProjectException {
            fReadLock.lock();
            try {
                // We must return a copy of fAllCategoryCache to protect against concurrent updates to the internal cache in the
                // middle of a client iterating.
                return new ArrayList<Category>(fAllCategoryCache);
            } finally {
                fReadLock.unlock();
            }
        }

        public Category getCategoryByUUID(final String uuid) throws ProjectException {
            // A linear scan of the cache for the first category whose UUID equals the argument; a
            // null uuid never matches. The missing-category exception is built on every call, even
            // when a match is found.
            return getCategory(new Predicate<Category>() {
                @Override
                public boolean evaluate(final Category category) {
                    return category.getUUID().equals(uuid);
                }
            }, new MissingCategoryException(new CategoryDefinitionSet(null, uuid)));
        }

        private Category getCategory(final Predicate<Category> predicate,
                                     final ProjectException exceptionIfCategoryIsMissing) throws ProjectException {
            fReadLock.lock();
            try {
                // The read lock lets several lookups run at once while keeping a rebuild from
                // changing the list mid-scan.
                for (final Category category : fAllCategoryCache) {
                    if (predicate.evaluate(category)) {
                        return category;
                    }
                }
            } finally {
                fReadLock.unlock();
            }
            // Reached only when no cached category matched, and thrown after the read lock has
            // been released.
            throw exceptionIfCategoryIsMissing;
        }

        public void renameCategory(final Category category,
                                   final String name) throws ProjectException {
            super.renameCategory(category, name);
            updateCache();
        }
    }
}
