/*
 * Colours each dependency graph vertex by its file type description and builds the matching
 * legend. On every graph update it collects the vertices' descriptions. It skips product and
 * toolbox vertices, and missing files that have only the generic description built from their
 * extension. The remaining descriptions are ordered with the built-in default types first and the
 * rest alphabetically. One ColorGeneratingMap seeded with the default colours supplies both the
 * legend entries and the per-vertex paints. The results are handed to the base class as its output
 * and description maps.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.extensions.customization.FileDefaultColorProvider;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiDefaultFileColorProvider;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.ColorGeneratingMap;

import java.awt.Color;
import java.awt.Paint;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * Decoration where vertices' colors are based on file type. This class
 * determines which file types exist and picks a unique color to represent each
 * type.
 *
 */
public class FileTypeDecoration extends
        GraphDependentDecoration<DependencyVertex, Paint> {
    /**
     * Vertices of these types never get a description, so they stay undecorated.
     */
    private static final Collection<DependencyType> EXCLUDED = Arrays.asList(
            Types.PRODUCT, Types.TOOLBOX);

    public FileTypeDecoration(DependencyManager dependencyManager,
                              ExceptionHandler exceptionHandler) {
        super(DependencyResources.getString("decoration.fileType.name"), //$NON-NLS-1$
                dependencyManager, exceptionHandler);
    }

    @Override
    public String getUUID() {
        // The identifier DecorationRegistry uses to look this decoration up.
        return "file_type"; //$NON-NLS-1$
    }

    @Override
    protected void update() {
        DependencyGraph graph = getDependencyGraph();
        Collection<DependencyVertex> files = graph.getAllVertices();

        // Seeded so the standard types keep the same fixed colours on every update. Other
        // descriptions get whatever colour the map produces for them.
        Map<String, Color> colorSource = getDefaultColors();
        ColorGeneratingMap<String> colorMap = new ColorGeneratingMap<>(
                colorSource);

        // A set, so a description shared by many vertices is listed and coloured once.
        Set<String> descriptions = new HashSet<>();
        for (DependencyVertex vertex : files) {
            String extension = getDescription(vertex);
            if (extension != null && !extension.isEmpty()) {
                descriptions.add(extension);
            }
        }
        // Make sure the default descriptions are at the start of the list, followed by the rest sorted.
        List<String> sortedDescriptions = new ArrayList<>(descriptions);
        // Example: take defaults D1, D2, D3 and graph descriptions {Zeta, D2, Alpha}. Removing the
        // defaults leaves [Zeta, Alpha], and sorting gives [Alpha, Zeta]. Prepending gives [D1,
        // D2, D3, ..., Alpha, Zeta], and retainAll leaves [D2, Alpha, Zeta].
        sortedDescriptions.removeAll(colorSource.keySet());
        Collections.sort(sortedDescriptions);
        sortedDescriptions.addAll(0, colorSource.keySet());
        // Keep only the descriptions that actually occur in the graph.
        sortedDescriptions.retainAll(descriptions);

        // Keyed by paint, so the legend has one line per colour. It is filled in sorted order, so
        // colorMap first sees the descriptions in legend order. If two descriptions mapped to the
        // same paint, the later one's text would replace the earlier one's.
        Map<Paint, String> definitions = new LinkedHashMap<>();
        for (String description : sortedDescriptions) {
            definitions.put(colorMap.get(description), description);
        }

        // Vertices without a description get no decoration.
        Map<DependencyVertex, List<Paint>> decorations = new HashMap<>();
        for (DependencyVertex vertex : files) {
            String extension = getDescription(vertex);
            if (extension != null && !extension.isEmpty()) {
                // Looked up in the same colorMap as the legend, so a vertex's paint matches its
                // legend entry.
                Paint paint = colorMap.get(extension);
                decorations.put(vertex, Arrays.<Paint> asList(paint));
            }
        }

        setOutputMap(decorations);
        setDescriptionMap(definitions);
    }

    /**
     * Insertion order sets legend order: the five built-in types first, then the provider types. A
     * provider that reports a description already present replaces its colour but keeps its place.
     */
    public static Map<String, Color> getDefaultColors() {
        Map<String, Color> colors = new LinkedHashMap<>();
        // Make sure the default types are at the start of the list.
        colors.put(MFileType.SCRIPT.getDescription(),
                ColorGeneratingMap.generateColor(0.16f));
        colors.put(MFileType.FUNCTION.getDescription(),
                ColorGeneratingMap.generateColor(0.09f));
        colors.put(MFileType.CLASS.getDescription(),
                ColorGeneratingMap.generateColor(0));
        colors.put(getDefaultDescription(".p"), Color.LIGHT_GRAY);
        colors.put(getDefaultDescription(".mat"),
                ColorGeneratingMap.generateColor(0.4f));

        // Extra default colours come from the providers registered with this singleton.
        OsgiDefaultFileColorProvider fileColorProvider = OsgiDefaultFileColorProvider
                .getInstance();
        for (FileDefaultColorProvider provider : fileColorProvider
                .getProviders()) {
            colors.put(provider.getFileDescription(), provider.getColor());
        }
        return colors;
    }

    /**
     * Example: ".mat" builds the name file.mat and returns the type name that the file system
     * utilities give to that name.
     */
    public static String getDefaultDescription(String extn) {
        // Doesn't matter that the file doesn't exist
        File file = new File("file" + extn); //$NON-NLS-1$
        return MLFileSystemUtils.getDefaultTypeName(FileSystemEntryUtils
                .getFileSystemEntry(file));
    }

    /**
     * Returns null for excluded types, and for missing files whose description equals the generic
     * one built from their extension. Both callers treat null or empty as no decoration.
     */
    private static String getDescription(DependencyVertex vertex) {
        if (EXCLUDED.contains(vertex.getType())) {
            return null;
        }
        String description = vertex.getDescription();
        if (vertex.isFile() && !vertex.getFile().exists()) {
            // For a missing file named b.xyz this yields xyz. It is upper-cased with the default
            // locale and formatted into the resource text before the comparison.
            String extension = FilenameUtils.getExtension(vertex.getFile()
                    .getPath());
            // Drop the generic description given to a missing file with a non-empty extension.
            if (extension != null
                    && !extension.isEmpty()
                    && MessageFormat
                    .format(ExplorerResources.getString("info.file.type"), extension.toUpperCase(Locale.getDefault())) //$NON-NLS-1$
                    .equals(description)) {
                description = null;
            }
        }
        return description;
    }
}
