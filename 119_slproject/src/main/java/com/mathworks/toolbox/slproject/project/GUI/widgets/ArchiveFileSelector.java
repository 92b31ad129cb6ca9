package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.file.widgets.FileSelector;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiverFactory;
import com.mathworks.toolbox.slproject.project.archiving.utils.ProjectArchiverFactoryUtils;
import com.mathworks.toolbox.slproject.project.util.file.ArchiveExtensionFilter;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class ArchiveFileSelector extends FileSelector {

    public static final String BROWSE_BUTTON_NAME = "zipFileBrowseButton";
    public static final String TEXT_FIELD_NAME = "zipFileTextField";
    private final List<FileExtensionFilter> fFilters;

    /**
     * This single shared instance is what setSaveMode removes and re-adds, so the same object must
     * be used for both.
     */
    private static final FileExtensionFilter ALL_EXTENSIONS_FILTER = constructFilterForAllExtensions();

    private static FileExtensionFilter constructFilterForAllExtensions() {
        List<String> extensions = new LinkedList<>();
        // The order follows archiver priority, so the combined filter lists the extensions in that
        // order.
        for (ProjectArchiverFactory factory : ProjectArchiverFactoryUtils.getFactoriesSortedByPriority()) {
            extensions.add(factory.getExtension());
        }
        return new ArchiveExtensionFilter(SlProjectResources.getString("export.ui.archive.all.description"), extensions);
    }

    /**
     * Constructs a list of filters, for each of the extensions that can be used for archives.
     * @return all of the extensions that can be used to create an archive.
     */
    private static List<FileExtensionFilter> constructFilters() {
        List<FileExtensionFilter> fileExtensionFilters = new LinkedList<>();

        for (ProjectArchiverFactory factory : ProjectArchiverFactoryUtils.getFactoriesSortedByPriority()) {
            fileExtensionFilters.add(new ArchiveExtensionFilter(factory.getDescription(), factory.getExtension()));
        }

        //We only add the all extensions filter if there are multiple tools that can be used to archive.
        if (fileExtensionFilters.size() > 1) {
            fileExtensionFilters.add(0, ALL_EXTENSIONS_FILTER);
        }

        return fileExtensionFilters;
    }

    public ArchiveFileSelector(Component pParent) {
        super(pParent);
        setBrowseButtonName(BROWSE_BUTTON_NAME);
        setTextFieldName(TEXT_FIELD_NAME);
        setCheckExtension(true);
        // This list is shared with configure, so setSaveMode changes which filters the chooser
        // offers.
        fFilters = constructFilters();
    }

    @Override
    public void setSaveMode(boolean saveMode) {
        // In save mode only single-extension filters are offered.
        if (saveMode) {
            //We remove the all extensions filter when the file selector is
            //used in a save mode
            fFilters.remove(ALL_EXTENSIONS_FILTER);
        } else if (fFilters.size() > 1 && !fFilters.contains(ALL_EXTENSIONS_FILTER)) {
            //If we don't already contain the all extensions filter, add it back
            fFilters.add(0, ALL_EXTENSIONS_FILTER);
        }

        super.setSaveMode(saveMode);
    }

    @Override
    protected void configure(MJFileChooserPerPlatform fileChooser) {
        fileChooser.setMultiSelectionEnabled(false);
        // Only archive filters are offered, with no catch-all option.
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setIncludeFilterExtension(true);
        fileChooser.setCurrentDirectory(MatlabPath.getCurrentDirectory());
        fileChooser.addChoosableFileFilters(fFilters);
    }

    /**
     * A null value is returned unchanged.
     */
    protected File updateFileBeforeGetting(File value) {

        if (value != null) {
            //If the provided value of the file is not absolute then we get
            //it relative to the current matlab directory
            if (!value.isAbsolute()) {
                // A relative path is resolved against the current MATLAB directory, not the JVM
                // working directory.
                value = new File(MatlabPath.getCurrentDirectory(), value.getPath());
            }

            //If the provided file does not have an extension then we add the default one
            if (FilenameUtils.getExtension(value.getName()).isEmpty()) {
                value = new File(value.getAbsolutePath() + "." + ProjectArchiverFactoryUtils.getDefaultFactory().getExtension());
            }
        }

        return value;
    }
}
