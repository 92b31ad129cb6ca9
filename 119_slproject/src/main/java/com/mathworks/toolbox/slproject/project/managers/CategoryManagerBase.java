/*
 * Stores a project's label categories and their labels as metadata nodes. It finds those nodes
 * through a MetadataPathManager and reads and writes them through a MetadataManager, holding that
 * manager's read lock or write lock. The outer class lists, creates, renames and deletes
 * categories. The inner CategoryBase is a fixed snapshot of one category that lists, creates,
 * renames and deletes the labels stored beneath that category's metadata path. Deleting a category
 * or a label first removes it from the project files returned by the ProjectManager, and only then
 * removes its metadata node. A volatile flag shared by both classes decides whether read-only
 * categories and labels may be changed.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.CategoryExistsException;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.MissingCategoryException;
import com.mathworks.toolbox.slproject.Exceptions.MissingLabelException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataManager;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPathManager;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelReadOnlyState;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelSimple;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * @see CategoryManager
 */
public class CategoryManagerBase implements CategoryManager
{
    /**
     * Metadata key for the name of a category's label data type; when the key is absent,
     * getCategoryDataType reads it back as "None".
     */
    private static final String PROJECT_CATEGORY_DATA_TYPE_FIELD = "DataType";

    /**
     * Category read-only flag, written by addCategory as "1" or "0".
     */
    private static final String PROJECT_CATEGORY_READ_ONLY_FIELD = "ReadOnly";

    /**
     * Single-valued flag, written by addCategory as "1" or "0"; any value other than "1" reads
     * back as false.
     */
    private static final String PROJECT_CATEGORY_SINGLE_VALUED_FIELD = "SingleValued";

    /**
     * Category and label names use the same key, but each is stored on its own node.
     */
    private static final String PROJECT_CATEGORY_NAME_FIELD = "Name";

    private static final String PROJECT_LABEL_FIELD_NAME = "Name";

    /**
     * Holds a label's read-only state as written by createLabel with toString;
     * getLabelDefinitionAt parses it back with valueOf.
     */
    private static final String PROJECT_LABEL_READ_ONLY_STATUS_FIELD = "ReadOnly";

    private final ProjectManager fProjectManager;

    private final MetadataPathManager fPathManager;

    private final MetadataManager fMetadataManager;

    /**
     * Volatile so that a change made through setHonourReadOnlyStatus on one thread is seen by
     * readers on other threads; when false, the read-only checks for both categories and labels
     * are skipped.
     */
    private volatile boolean fHonourReadOnlyStatus = true;

    /**
     * Construct a CategoryManagerBase for a particular project.
     *
     * @param projectManager ProjectManager for the Project used to discover the
     * Project contents.
     * @param projectMetadataManagerSet ProjectMetadataManagerSet for the Project
     * used to save the Project.
     */
    public CategoryManagerBase(final ProjectMetadataManagerSet projectMetadataManagerSet,
                               final ProjectManager projectManager)
    {
        fPathManager = projectMetadataManagerSet.getMetadataPathManager();
        fMetadataManager = projectMetadataManagerSet.getMetadataManager();
        fProjectManager = projectManager;
    }

    /**
     * Sets whether the read-only status of categories and labels is respected
     * when modifying or deleting them.
     *
     * <p>By default the CategoryManagerBase respects read-only status.
     *
     * @param honourIncomingReadOnlyStatus boolean for whether the read-only
     * status of incoming Categories/Labels should be "honoured"
     */
    @Override
    public void setHonourReadOnlyStatus(final boolean honourIncomingReadOnlyStatus)
    {
        fHonourReadOnlyStatus = honourIncomingReadOnlyStatus;
    }

    /**
     * The duplicate-name check and the write run under one write lock, so no other writer can add
     * the same name between the two steps. The duplicate check calls getCategories, which takes
     * the read lock while the write lock is held, so the metadata manager's locks must allow that
     * nesting. The returned snapshot is built from the caller's definition, not read back from
     * metadata.
     */
    @Override
    public Category createCategory(final CategoryDefinitionSet definitionSet) throws ProjectException
    {
        final Lock writeLock = getWriteLock();
        writeLock.lock();
        try {
            ensureCategoryDoesNotExist(definitionSet.getName());
            addCategory(definitionSet);
        } finally {
            writeLock.unlock();
        }
        return new CategoryBase(definitionSet);
    }

    /**
     * Both locks come from the metadata manager, so category and label access is serialised with
     * every other user of that manager's locks.
     */
    private Lock getReadLock()
    {
        return fMetadataManager.getReadLock();
    }

    private Lock getWriteLock()
    {
        return fMetadataManager.getWriteLock();
    }

    /**
     * The order of the checks matters: a name clash is reported before the read-only check, and
     * neither check alters metadata. Only the Name field of the existing node changes and the node
     * keeps its path. Renaming a category to its current name throws CategoryExistsException,
     * because the scan finds the category itself. The Category object passed in keeps its old
     * name, because CategoryBase is immutable.
     */
    @Override
    public void renameCategory(final Category category,
                               final String newName) throws ProjectException
    {
        final Lock lock = getWriteLock();
        lock.lock();
        try {
            ensureCategoryDoesNotExist(newName);
            ensureCategoryNotReadOnly(category);
            final MetadataPath path = fPathManager.getPathForCategory(category);
            final MetadataNode node = fMetadataManager.get(path);
            node.put(PROJECT_CATEGORY_NAME_FIELD, newName);
            fMetadataManager.set(ProjectMetadataManagerSet.createSingleChangeMap(path, node));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Rebuilds definitions from live metadata on every call. A child of the categories root is
     * kept only if the path manager treats it as a category node and data is defined there. The
     * leaf location of the path becomes the UUID, and the stored fields become the name, the
     * read-only and single-valued flags and the data type.
     */
    private Collection<CategoryIdentifier> getCategories() throws ProjectException
    {
        final Lock readLock = getReadLock();
        readLock.lock();
        try {
            final MetadataPath categoriesRoot = fPathManager.getCategoriesRoot();
            final Collection<MetadataPath> childPaths = fMetadataManager.getChildLocations(categoriesRoot);
            final Collection<CategoryIdentifier> categoryDefs = new ArrayList<>();
            for (final MetadataPath categoryPath : childPaths) {
                if (fPathManager.isCategoryNode(categoryPath) &&
                    fMetadataManager.isDataDefinedAtPath(categoryPath)) {
                    final String categoryName = fMetadataManager.get(categoryPath).get(PROJECT_CATEGORY_NAME_FIELD);
                    final MetadataNode node = fMetadataManager.get(categoryPath);
                    final boolean isReadOnly = isCategoryReadOnly(node);
                    final boolean isSingleValued = isCategorySingleValued(node);
                    final String dataType = getCategoryDataType(node);
                    final CategoryDefinitionSet definition = new CategoryDefinitionSet(categoryName, categoryPath.getLeaf().getLocation())
                        .setIsSingleValued(isSingleValued)
                        .setIsReadOnly(isReadOnly)
                        .setLabelDataHandler(dataType);
                    categoryDefs.add(definition);
                }
            }
            return categoryDefs;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * A node with no data type field is treated as having the data type "None".
     */
    private static String getCategoryDataType(final MetadataNode metadataNode)
    {
        String dataType = metadataNode.get(PROJECT_CATEGORY_DATA_TYPE_FIELD);
        if (dataType == null) {
            dataType = "None";
        }
        return dataType;
    }

    /**
     * Only the exact string "1" means single-valued; for example "0", "true" or a missing field
     * all give false.
     */
    private static boolean isCategorySingleValued(final MetadataNode metadataNode)
    {
        final String field = metadataNode.get(PROJECT_CATEGORY_SINGLE_VALUED_FIELD);
        return field != null && field.equals("1");
    }

    /**
     * Returns true only when the stored value is "1", matching the encoding used by addCategory.
     */
    private static boolean isCategoryReadOnly(final MetadataNode metadataNode)
    {
        return (metadataNode.get(PROJECT_CATEGORY_READ_ONLY_FIELD)).equals("1");
    }

    /**
     * Returns a category matching the UUID.
     *
     * @return a matching category
     * @throws MissingCategoryException if there is no matching category
     */
    @Override
    public Category getCategoryByUUID(final String UUID) throws ProjectException
    {
        for (final CategoryIdentifier catDef : getCategories()) {
            if (UUID.equals(catDef.getUUID())) {
                return new CategoryBase(catDef);
            }
        }
        throw new MissingCategoryException(new CategoryDefinitionSet(null, UUID));
    }

    /**
     * The read-only check runs before any change, so a refused delete leaves both the files and
     * the metadata as they were. The category is stripped from the project files before its node
     * is removed.
     */
    @Override
    public void deleteCategory(final Category category) throws ProjectException
    {
        final Lock lock = getWriteLock();
        lock.lock();
        try {
            ensureCategoryNotReadOnly(category);
            removeCategoryFromAllFiles(category);
            final MetadataPath path = fPathManager.getPathForCategory(category);
            fMetadataManager.remove(Arrays.asList(path));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes the given category definition into the project metadata, without
     * checking whether a category with the same name already exists.
     */
    public void addCategory(final CategoryIdentifier category) throws ProjectException
    {
        final MetadataPath path = fPathManager.getPathForCategory(category);
        final Lock lock = getWriteLock();
        lock.lock();
        try {
            final MetadataNode metadataNode = new MetadataNodeSpecification("Info");
            metadataNode.put(PROJECT_CATEGORY_READ_ONLY_FIELD, category.isReadOnly() ? "1" : "0");
            metadataNode.put(PROJECT_CATEGORY_SINGLE_VALUED_FIELD, category.isSingleValued() ? "1" : "0");
            metadataNode.put(PROJECT_CATEGORY_NAME_FIELD, category.getName());
            metadataNode.put(PROJECT_CATEGORY_DATA_TYPE_FIELD, category.getDataTypeHandler().getTypeName());
            final Map<MetadataPath, MetadataNode> childSetter = new HashMap<>();
            childSetter.put(path, metadataNode);
            fMetadataManager.set(childSetter);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Passes the ProjectManager's project file collection to the ProjectManager so that the
     * category is removed from those files.
     */
    private void removeCategoryFromAllFiles(final Category category) throws ProjectException
    {
        final Collection files = fProjectManager.getProjectFiles();
        fProjectManager.removeCategory(files, category);
    }

    /**
     * Every call re-reads the metadata, so the returned snapshots show the state at the time of
     * the call and do not follow later changes.
     */
    @Override
    public Collection<Category> getAllCategories() throws ProjectException
    {
        final Collection<Category> categories = new ArrayList<>();
        final Collection<CategoryIdentifier> definitions = getCategories();
        for (final CategoryIdentifier definition : definitions) {
            categories.add(new CategoryBase(definition));
        }
        return categories;
    }

    /**
     * Uses the read-only flag held by the given Category object; the stored metadata is not
     * re-read.
     */
    private void ensureCategoryNotReadOnly(final Category category) throws ProjectException
    {
        if (fHonourReadOnlyStatus && category.isReadOnly()) {
            throw new CoreProjectException("labels.Categories.CanNotModifyReadOnlyCategory"); //$NON-NLS-1$
        }
    }

    /**
     * Names are compared with exact, case-sensitive equals; for example "Status" and "status" are
     * treated as different categories.
     */
    private void ensureCategoryDoesNotExist(final String categoryName) throws ProjectException
    {
        for (final Category category : getAllCategories()) {
            if (category.getName().equals(categoryName)) {
                throw new CategoryExistsException(category);
            }
        }
    }

    /**
     * Builds a label definition from a label node, using the leaf location of the path as the
     * UUID. A stored "READ_ONLY" gives READ_ONLY; a missing field or an unrecognised string gives
     * INHERITED.
     */
    private LabelDefinitionSet getLabelDefinitionAt(final MetadataPath path) throws ProjectException
    {
        final MetadataNode metadataNode = fMetadataManager.get(path);
        final String labelName = metadataNode.get(PROJECT_LABEL_FIELD_NAME);
        final String UUID = path.getLeaf().getLocation();
        final String readOnlyString = metadataNode.get(PROJECT_LABEL_READ_ONLY_STATUS_FIELD);
        LabelReadOnlyState readOnlyState;
        if (readOnlyString == null) {
            // No stored read-only status: the label inherits it from its category.
            readOnlyState = LabelReadOnlyState.INHERITED;
        } else {
            try {
                readOnlyState = LabelReadOnlyState.valueOf(readOnlyString);
            } catch (final IllegalArgumentException e) {
                // A stored value that names no LabelReadOnlyState constant is treated as INHERITED
                // instead of failing the whole label listing.
                readOnlyState = LabelReadOnlyState.INHERITED;
            }
        }
        return new LabelDefinitionSet(labelName, UUID).setLabelReadOnlyState(readOnlyState);
    }

    /**
     * Immutable snapshot of a category's identifier fields. Each of its label operations finds the
     * category's metadata path from this snapshot and works on the live metadata under the outer
     * manager's locks.
     */
    private class CategoryBase implements Category
    {
        private final String fCategoryName;

        private final String fUUID;

        private final boolean fReadOnly;

        private final boolean fSingleValued;

        private final LabelDataHandler fDataType;

        CategoryBase(final CategoryIdentifier identifier)
        {
            fCategoryName = identifier.getName();
            fUUID = identifier.getUUID();
            fReadOnly = identifier.isReadOnly();
            fSingleValued = identifier.isSingleValued();
            fDataType = identifier.getDataTypeHandler();
        }

        @Override
        public String getName()
        {
            return fCategoryName;
        }

        @Override
        public LabelDataHandler getDataTypeHandler()
        {
            return fDataType;
        }

        @Override
        public String getUUID()
        {
            return fUUID;
        }

        @Override
        public boolean isReadOnly()
        {
            return fReadOnly;
        }

        @Override
        public boolean isSingleValued()
        {
            return fSingleValued;
        }

        /**
         * Throws MissingCategoryException if the category's path is no longer defined, for example
         * after deleteCategory. As with categories, a child counts as a label only if it is a
         * label node with data defined at it.
         */
        @Override
        public Collection<Label> getLabels() throws ProjectException
        {
            final Lock lock = getReadLock();
            lock.lock();
            try {
                final MetadataPath path = fPathManager.getPathForCategory(this);
                if (!fMetadataManager.isPathDefined(path)) {
                    throw new MissingCategoryException(getName());
                }
                final Collection<MetadataPath> childPaths = fMetadataManager.getChildLocations(path);
                final Collection<Label> labels = new ArrayList<>();
                for (final MetadataPath childPath : childPaths) {
                    // Require both a label node path and data defined at it
                    if (fPathManager.isLabelNode(childPath) && fMetadataManager.isDataDefinedAtPath(childPath)) {
                        final LabelDefinitionSet labelDefSet = getLabelDefinitionAt(childPath);
                        labels.add(new LabelSimple(labelDefSet, this));
                    }
                }
                return labels;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Linear search over a fresh getLabels result; a missing UUID raises MissingLabelException
         * naming this category.
         */
        @Override
        public Label getLabelByUUID(final String UUID) throws ProjectException
        {
            for (final Label label : getLabels()) {
                if (label.getUUID().equals(UUID)) {
                    return label;
                }
            }
            throw new MissingLabelException(fCategoryName, new LabelDefinitionSet(null, UUID));
        }

        /**
         * The name check and the write share one write lock. The label's path comes from a
         * LabelSimple bound to this category, so the label node is stored beneath this category.
         * The stored read-only state is later parsed back by getLabelDefinitionAt.
         */
        @Override
        public Label createLabel(final LabelDefinitionSet definitionSet) throws ProjectException
        {
            final String labelName = definitionSet.getName();
            final Lock lock = getWriteLock();
            lock.lock();
            try {
                ensureLabelDoesNotAlreadyExist(labelName);
                final Label label = new LabelSimple(definitionSet, this);
                final MetadataPath labelPath = fPathManager.getPathForLabel(label);
                final MetadataNode metadataNode = new MetadataNodeSpecification("Info");
                metadataNode.put(PROJECT_LABEL_FIELD_NAME, label.getName());
                metadataNode.put(PROJECT_LABEL_READ_ONLY_STATUS_FIELD, label.getReadOnlyState().toString());
                final Map<MetadataPath, MetadataNode> labelSetter = new HashMap<>();
                labelSetter.put(labelPath, metadataNode);
                fMetadataManager.set(labelSetter);
                return label;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Only this category's labels are checked, so two categories may each have a label with
         * the same name.
         */
        private void ensureLabelDoesNotAlreadyExist(final String labelName) throws ProjectException
        {
            for (final Label label : getLabels()) {
                if (label.getName().equals(labelName)) {
                    throw new CoreProjectException("labels.LabelList.alreadyExists", labelName,
                                                   fCategoryName);
                }
            }
        }

        /**
         * As with renameCategory, a name clash is reported before the read-only check, and
         * renaming a label to its current name is refused.
         */
        @Override
        public void renameLabel(final Label label,
                                final String newName) throws ProjectException
        {
            final Lock lock = getWriteLock();
            lock.lock();
            try {
                ensureLabelDoesNotAlreadyExist(newName);
                ensureLabelNotReadOnly(label);
                final MetadataPath path = fPathManager.getPathForLabel(label);
                final MetadataNode node = fMetadataManager.get(path);
                node.put(PROJECT_LABEL_FIELD_NAME, newName);
                fMetadataManager.set(ProjectMetadataManagerSet.createSingleChangeMap(path, node));
            } finally {
                lock.unlock();
            }
        }

        /**
         * Works out the label's effective read-only state. INHERITED takes the state of the
         * label's category: with a read-only category it counts as READ_ONLY and is refused, and
         * with a writable category it is allowed. READ_ONLY is always refused while the flag is
         * honoured.
         */
        private void ensureLabelNotReadOnly(final Label label) throws ProjectException
        {
            if (!fHonourReadOnlyStatus) {
                // Read-only status is being ignored
                return;
            }
            LabelReadOnlyState readOnlyState = label.getReadOnlyState();
            if (readOnlyState == LabelReadOnlyState.INHERITED &&
                label.getCategory().isReadOnly()) {
                readOnlyState = LabelReadOnlyState.READ_ONLY;
            }
            if (readOnlyState == LabelReadOnlyState.READ_ONLY) {
                throw new CoreProjectException("labels.Labels.CanNotModifyReadOnlyLabel"); //$NON-NLS-1$
            }
        }

        /**
         * Checks the read-only state before any change, then removes the label from the project
         * files before removing its metadata node.
         */
        @Override
        public void deleteLabel(final Label label) throws ProjectException
        {
            final Lock lock = getWriteLock();
            lock.lock();
            try {
                ensureLabelNotReadOnly(label);
                removeLabelFromAllFiles(label);
                final MetadataPath path = fPathManager.getPathForLabel(label);
                fMetadataManager.remove(Arrays.asList(path));
            } finally {
                lock.unlock();
            }
        }

        private void removeLabelFromAllFiles(final Label label) throws ProjectException
        {
            final Collection files = fProjectManager.getProjectFiles();
            fProjectManager.removeLabels(files, Arrays.asList(label));
        }

        @Override
        public String toString()
        {
            return fCategoryName;
        }

        /**
         * Hashing uses only the UUID, so it agrees with equals; renaming a category does not
         * change its hash.
         */
        @Override
        public int hashCode()
        {
            return fUUID.hashCode();
        }

        /**
         * Requires exactly the same runtime class, so a different Category implementation with the
         * same UUID never compares equal to this one.
         */
        @Override
        public boolean equals(final Object other)
        {
            if (other == null) {
                return false;
            } else if (!other.getClass().equals(getClass())) {
                return false;
            }
            final Category otherCategory = (Category) other;
            return otherCategory.getUUID().equals(this.getUUID());
        }
    }
}
