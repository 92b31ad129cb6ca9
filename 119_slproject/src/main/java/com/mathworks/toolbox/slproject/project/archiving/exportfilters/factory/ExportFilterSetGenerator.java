/*
 * Turns an export profile into a list of export filters. Each call makes a fresh set of four
 * factories and indexes them by the type string that each one reports. Every profile item goes to
 * the factory for its type, and items of any other type are ignored. Each factory then generates
 * one filter and null results are dropped, so the list holds at most four filters, in the order of
 * the factory list.
 */
package com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilter;
import com.mathworks.toolbox.slproject.project.archiving.ExportFilterFactory;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfile;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportStrategyItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Generates a collection of {@link ExportFilter} based on the export profile.
 *
 */
public class ExportFilterSetGenerator {

    public static Collection<ExportFilter> generateFiltersFrom(final ExportProfile exportProfile)
        throws ProjectException {
        // New factories are made on each call because they build up IDs as items arrive; reusing
        // them would carry over items from an earlier profile.
        final Collection<ExportFilterFactory> factories = newFactoryList();

        // Add each export strategy item to the export filter factory
        final Map<String, ExportFilterFactory> factoryMap = newExportFactoryMap(factories);
        for (ExportStrategyItem item : exportProfile.getFilters()) {
            ExportFilterFactory factory = factoryMap.get(item.getType());
            if (factory != null) {
                factory.consider(item);
            }
        }

        // Generate
        return factories.stream().map(ExportFilterFactory::generate).filter(Objects::nonNull)
                        .collect(Collectors.toList());
    }

    private static Collection<ExportFilterFactory> newFactoryList() {
        return Arrays.asList(new FileLabelExclusionFilterFactory(), new FileLabelInclusionFilterFactory(),
                             new LabelExclusionFilterFactor(), new ReferenceExclusionFilterFactory());
    }

    /**
     * If two factories reported the same type, the later one would replace the earlier in the map
     * and receive all of its items.
     */
    private static Map<String, ExportFilterFactory> newExportFactoryMap(final Collection<ExportFilterFactory> factories) {
        final Map<String, ExportFilterFactory> typeToFactoryMap = new HashMap<>();
        for (final ExportFilterFactory factory : factories) {
            typeToFactoryMap.put(factory.getType(), factory);
        }

        return typeToFactoryMap;
    }
}
