package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.EntryPointGroupConverter;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.EntryPointNameConverter;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.cachewiping.EntryPointGroupCacheWipingStrategy;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.cachewiping.LabelCacheWipingStrategy;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay.CategorySelector;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay.LabelDataReporter;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay.LabelReporter;
import com.mathworks.toolbox.slproject.project.GUI.util.Updatable;
import com.mathworks.toolbox.slproject.project.GUI.util.UpdatableGroup;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.util.Converter;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

/**
 * A set of cached converters that are wired to update the GUI and wipe their caches
 * upon events occurring to a particular project.
 */
public class ProjectCachedConverterSet {

    /**
     * Returned while a value loads and also when a label report fails, so the two cannot be told
     * apart.
     */
    private static final String LOADING_TEXT = "";
    private final ProjectManager fProjectManager;
    /**
     * Every converter built here reports to this one group, which is what addUpdater adds to.
     */
    private final UpdatableGroup fUpdatableGroup;
    private final CachingFileSystemEntryConverter<ProjectNodeStatus> fNodeConverter;
    private final Converter<FileSystemEntry, String> fEntryPointGroupConverter;
    private final Map<String,Converter<FileSystemEntry, String>> fCategoryConverters;
    private ConverterDecorator<FileSystemEntry, String> fEntryPointNameConverter;

    /**
     * Creates an empty cached converter set. New converters are created
     * upon demand.
     * @param projectManager for the project these caching converters will
     *                       provide information about.
     */
    public ProjectCachedConverterSet(final ProjectManager projectManager) {
        fProjectManager = projectManager;
        // A concurrent map, paired with the synchronized getter below.
        fCategoryConverters = new ConcurrentHashMap<String, Converter<FileSystemEntry, String>>();
        fUpdatableGroup = new UpdatableGroup();
        // Created eagerly, so their wiping strategies are applied as soon as the set is
        // constructed.
        fEntryPointGroupConverter = createEntryPointGroupConverter();
        fNodeConverter = createNodeStatusConverter();
    }

    /**
     * Adds an updater to fire when the converters in this cache set
     * update their entries.
     * @param updater will be used to update the GUI.
     */
    public void addUpdater(Updatable updater) {
        fUpdatableGroup.add(updater);
    }

    /**
     * Gets a converter for labels in the category provided by the CategoryIdentifier.
     * <p/>
     * Note this should be "synchronized" as the same object may be returned by one
     * thread that is used by another thread.
     *
     * @param categoryId the ID of the category to get the converter for.
     * @return a cached converter that converts FileSystemEntries to the text of its labels.
     */
    public synchronized Converter<FileSystemEntry, String> getForCategory(CategoryIdentifier categoryId) {
        // Synchronized so the lookup and insert are one step. Otherwise two threads could each
        // build a converter for the same category, each applying its own wiping strategy, and one
        // converter would be lost.
        Converter<FileSystemEntry, String> converter = fCategoryConverters.get(categoryId.getUUID());
        if (converter == null) {
            converter = createConverterFor(categoryId);
            fCategoryConverters.put(categoryId.getUUID(), converter);
        }
        return converter;
    }

    /**
     * Creates a cached converter for the labels of a category.
     */
    private Converter<FileSystemEntry,String> createConverterFor(final CategoryIdentifier categoryId) {
        // Each category gets its own cache, wiped by its own label strategy.
        return new CachingFileSystemEntryConverter<String>(fUpdatableGroup,
                new LabelCacheWipingStrategy(fProjectManager),
                LOADING_TEXT, createConverterUncachedFor(categoryId));
    }
    /**
     * Creates an uncached converter for the labels of a category.
     */
    public Converter<FileSystemEntry,String> createConverterUncachedFor(final CategoryIdentifier categoryId) {
        final CategorySelector labelSelector = new CategorySelector(categoryId);
        final LabelReporter labelReporter = new LabelDataReporter(fProjectManager, labelSelector, 128);
        return new Converter<FileSystemEntry, String>() {
            public String convert(FileSystemEntry fileSystemEntry) {
                final File path = fileSystemEntry.getLocation().toFile();
                try {
                    // When reached through the caching converter, this runs on the cache executor
                    // thread.
                    return labelReporter.generateLabelReport(path);
                } catch (ProjectException e) {
                    // The fallback is non-null, so it is cached like a real report and stays until
                    // the path is wiped.
                    ProjectExceptionHandler.logException(e);
                    return LOADING_TEXT;
                }
            }
        };
    }

    /**
     * Gets the cached node-status converter with caching that is wired to the updater.
     *
     * @return a converter from FileSystemEntry to ProjectNodeStatus.
     */
    public CachingFileSystemEntryConverter<ProjectNodeStatus> getNodeStatusConverter() {
        return fNodeConverter;
    }

    /**
     * Creates a node status converter with caching that is wired to the updater.
     *
     * @return a converter from FileSystemEntry to ProjectNodeStatus.
     */
    private CachingFileSystemEntryConverter<ProjectNodeStatus> createNodeStatusConverter() {
        return new CachedProjectStatusEntryConverter(fUpdatableGroup, fProjectManager);
    }

    /**
     * Returns a converter that gives you the "groups" presentation for annotations.
     *
     * @return a converter that returns the entry point groups for each entry point.
     */
    public Converter<FileSystemEntry, String> getEntryPointGroupConverter() {
        return fEntryPointGroupConverter;
    }

    /**
     * Creates a converter that gives you the "groups" presentation for annotations.
     *
     * @return a converter that returns the entry point groups for each entry point.
     */
    private Converter<FileSystemEntry, String> createEntryPointGroupConverter() {
        return new CachingFileSystemEntryConverter<String>(fUpdatableGroup,
                new EntryPointGroupCacheWipingStrategy(fProjectManager),
                LOADING_TEXT, new EntryPointGroupConverter(fProjectManager));
    }


    /**
     * Returns a converter that gives you the "names" presentation for annotations.
     * @return a converter that returns the name of each entry point.
     */
    public synchronized ConverterDecorator<FileSystemEntry, String> getEntryPointNameConverter() {
        // Builds the converter on the first call only, so repeated calls share one cache and
        // one wiping strategy.
        if (fEntryPointNameConverter == null) {
            fEntryPointNameConverter = new CachingFileSystemEntryConverter<String>(fUpdatableGroup,
                    new EntryPointGroupCacheWipingStrategy(fProjectManager),
                    LOADING_TEXT, new EntryPointNameConverter(fProjectManager));
        }
        return fEntryPointNameConverter;
    }

    /**
     * Creates a converter that gives you the icons to display for each entry point
     *
     * @return a converter that returns the entry point icons.
     */
    public Converter<FileSystemEntry,Icon> createEntryPointIconConverter(){
        // The loading entry is null, so no icon is shown while an icon loads.
        return new CachingFileSystemEntryConverter<Icon>(fUpdatableGroup,
                new EntryPointGroupCacheWipingStrategy(fProjectManager),
                null, new Converter<FileSystemEntry, Icon>() {
            public Icon convert(FileSystemEntry fileSystemEntry) {
                try {
                    final EntryPoint entryPoint = fProjectManager.getEntryPointManager().getEntryPoint(fileSystemEntry.getLocation().toFile());
                    if( entryPoint == null ){
                        // Null results are not stored. A non-entry-point file therefore keeps
                        // returning null, with no further lookups until its path is wiped.
                        return null;
                    }
                    return entryPoint.getIcon();
                } catch (ProjectException e) {
                    // The exception is dropped without logging, unlike in the label converter, and
                    // the file shows no icon.
                    return null;
                }
            }
        });
    }
}
