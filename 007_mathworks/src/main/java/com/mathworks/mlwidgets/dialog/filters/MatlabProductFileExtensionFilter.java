/*
 * Contributes the core product's file types at CORE_PRODUCT priority, and runtime feature checks
 * decide whether live script and app entries appear. It gives two views: a flat extension list for
 * product-wide matching and a list of named dialog filters. Static getters let other code reuse
 * single filters. The localized filters are built once at class load and then shared.
 */
package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.services.mlapp.MlappFeatureUtils;
import com.mathworks.services.mlx.MlxFileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MatlabProductFileExtensionFilter implements FileExtensionFilterContributor {
    private static final String                      MATLAB_MLAPP_EXTENSION = "mlapp";
    private static final String                      MATLAB_APPS_EXTENSION = "mlappinstall";
    private static final String                      MATLAB_MLX_EXTENSION = "mlx";
    private static final String                      MATLAB_REQ_EXTENSION = "req";
    private static final String                      MATLAB_SLTX_EXTENSION = "sltx";

    /**
     * These extensions are always part of the product list, whatever features are enabled.
     */
    private static final String[]                    MATLAB_CORE_EXTENSIONS = { "m", "mdl", "slx", "fig", "mat" };

    private static final FileExtensionFilter MATLAB_MLAPP_FILTER = new FileExtensionFilter(AbstractToolboxFileFilterContributor.intlString("filter.Mlapp"),     MATLAB_MLAPP_EXTENSION, true);
    private static final FileExtensionFilter MATLAB_APPS_FILTER = new FileExtensionFilter(AbstractToolboxFileFilterContributor.intlString("filter.App"),      MATLAB_APPS_EXTENSION,  true);
    private static final FileExtensionFilter MATLAB_MLX_FILTER = new FileExtensionFilter(AbstractToolboxFileFilterContributor.intlString("filter.Mlx"),       MATLAB_MLX_EXTENSION,   true);
    /**
     * The two code filters share one label and differ only in their extensions, so the dialog
     * shows a single entry whether or not live scripts are on.
     */
    private static final FileExtensionFilter MATLAB_CODE_FILE_FILTER =  new FileExtensionFilter(MJUtilities.intlString("filter.MFiles"), Arrays.asList("m", "mlx"), true);
    private static final FileExtensionFilter MATLAB_M_FILE_FILTER = new FileExtensionFilter(MJUtilities.intlString("filter.MFiles"), "m", true);

    public FileFilterPriority getPriority() {
        return (FileFilterPriority.CORE_PRODUCT);
    }

    /**
     * The order is mlx first when enabled, then the five core extensions, then mlapp when enabled,
     * then mlappinstall, req and sltx. With both features on the list holds ten entries; with both
     * off it holds eight.
     */
    public List<String> getProductFilterExtensions() {
        final List<String> exts;

        exts = new ArrayList<String>();

        if (MlxFileUtils.isMlxEnabled() || MlxFileUtils.isRichScriptEnabled()) {
            exts.add(MATLAB_MLX_EXTENSION);
        }
        
        Collections.addAll(exts, MATLAB_CORE_EXTENSIONS);

        if (MlappFeatureUtils.isMlappEnabled()) {
            exts.add(MATLAB_MLAPP_EXTENSION);
        }

        exts.add(MATLAB_APPS_EXTENSION);
        exts.add(MATLAB_REQ_EXTENSION);
        exts.add(MATLAB_SLTX_EXTENSION);

        return (exts);
    }

    /**
     * Unlike the extension list, this list has no req or sltx entry. It always starts with the
     * code, fig and MAT filters and ends with the app installer filter.
     */
    public List<FileExtensionFilter> getDialogFilters() {
        final List<FileExtensionFilter> filters;

        filters = new ArrayList<FileExtensionFilter>();
        filters.add(getMatlabCodeFileFilter());
        filters.add(getFigFileFilter());
        filters.add(getMatFileFilter());

        if (MlappFeatureUtils.isMlappEnabled()) {
            filters.add(getMlappFileFilter());
        }

        filters.add(getAppInstallFilter());

        return (filters);
    }   

    public static FileExtensionFilter getMLXFileFilter() {
        return (MATLAB_MLX_FILTER);
    }

    
    public static FileExtensionFilter getMFileFilter() {
        return FileExtensionFilterUtils.getMatlabFileFilter();
    }
    
    public static FileExtensionFilter getMatlabCodeFileFilter() {
        // The filter is chosen on each call, so a change to either feature flag takes effect the
        // next time a dialog asks for filters.
        return (MlxFileUtils.isMlxEnabled() || MlxFileUtils.isRichScriptEnabled()) ?  MATLAB_CODE_FILE_FILTER: MATLAB_M_FILE_FILTER;
    }

    public static FileExtensionFilter getFigFileFilter() {
        return FileExtensionFilterUtils.getFigFileFilter();
    }

    public static FileExtensionFilter getMatFileFilter() {
        return FileExtensionFilterUtils.getMatFileFilter();
    }
    
    public static FileExtensionFilter getAppInstallFilter() {
        return (MATLAB_APPS_FILTER);
    }

    public static FileExtensionFilter getMlappFileFilter() {
        return (MATLAB_MLAPP_FILTER);
    }
}
