/*
 * Colors dependency-graph vertices by the labels their files carry within one chosen label
 * category, and builds a legend from color to label name. setCategory stores the category and
 * calls runUpdate, whose update rebuilds both maps from the current graph and the project's file
 * labels. A project events listener is registered only while the decoration is enabled. It
 * triggers rebuilds when file labels or the chosen category's labels change, and clears the
 * category when that category is deleted. The chosen category is the only mutable state, held in
 * an atomic reference so each read sees one whole value.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.labels.builtin.FileClass;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.ColorGeneratingMap;

import java.awt.Color;
import java.awt.Paint;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class LabelDecoration extends GraphDependentDecoration<DependencyVertex, Paint> {
    private final ProjectManager fProjectManager;
    private final ProjectEventsListener fListener;

    /**
     * Starts empty, so until setCategory is called the name is empty, getUUID returns null and
     * update produces empty maps.
     */
    private final AtomicReference<Category> fCategory = new AtomicReference<>(null);

    public LabelDecoration(ProjectManager projectManager, DependencyManager dependencyManager,
                           ExceptionHandler exceptionHandler) {
        super("", dependencyManager, exceptionHandler);

        fProjectManager = projectManager;
        // The listener is created once here but only added to the project manager in
        // setEnabled(true).
        fListener = createProjectEventsListener();
    }

    public Category getCategory() {
        return fCategory.get();
    }

    public void setCategory(Category category) {
        fCategory.set(category);
        // The value is stored before the update because update reads it back from the reference;
        // passing null clears the output on that update.
        runUpdate();
    }

    @Override
    public String getUUID() {
        Category category = fCategory.get();
        return (category == null) ? null : category.getUUID();
    }

    @Override
    protected void update() throws ProjectException {
        // Read once into a local so the whole rebuild works on a single category even if
        // setCategory runs meanwhile.
        Category category = fCategory.get();

        // The file to colors mapping.
        Map<DependencyVertex, List<Paint>> out = new HashMap<>();

        // The color to label name mapping.
        Map<Paint, String> descriptions = new LinkedHashMap<>();

        if (category == null) {
            setName("");
        } else {
            setName(category.getName());

            // Sort the labels in alphabetical order.
            List<Label> labels = new ArrayList<>(category.getLabels());
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
            // upper-case letters have lower char values.
            Collections.sort(labels, new Comparator<Label>() {
                public int compare(Label o1, Label o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            // Generate a list of colors to use for each file.
            Map<String, Color> defaultColors = getDefaultColors(category);
            // Only the file classification category gets preset colors; for any other category the
            // defaults map is empty.
            Map<String, Color> colors = new ColorGeneratingMap<>(defaultColors);

            // Form the actual names of the colors.
            for (Label label : labels) {
                // Keyed by color in a LinkedHashMap, so the legend keeps the alphabetical label
                // order; if two labels got the same color, the later name would replace the
                // earlier one but keep the earlier position.
                descriptions.put(colors.get(label.getUUID()), label.getName());
            }

            // Get the project files.
            final Collection<File> projectFiles = fProjectManager.getProjectFiles();
            final Collection<DependencyVertex> allVertices = getDependencyGraph().getAllVertices();
            for (final DependencyVertex file : allVertices) {
                // If it is not a project file, just skip it.
                if (!projectFiles.contains(file.getFile())) {
                    // Such vertices get no entry in the output map at all, whereas a project file
                    // with no matching labels gets an empty list.
                    continue;
                }

                // Sort the labels in alphabetical order.
                List<FileLabel> fileLabels = new ArrayList<>(fProjectManager.getLabels(file.getFile()));
                // Sorting by name puts each file's colors in the same order as the legend, so a
                // file labelled "B" and "A" lists A's color first.
                Collections.sort(fileLabels, new Comparator<FileLabel>() {
                    public int compare(FileLabel o1, FileLabel o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });

                List<Paint> fileColors = new ArrayList<>();
                for (FileLabel label : fileLabels) {
                    // A file's labels can come from any category; this keeps those whose UUID the
                    // color map holds, and the legend loop above has already called get for every
                    // label of the chosen category.
                    if (colors.containsKey(label.getUUID())) {
                        fileColors.add(colors.get(label.getUUID()));
                    }
                }

                out.put(file, fileColors);
            }
        }

        // Both maps are replaced on every update, with empty maps when no category is chosen.
        setOutputMap(out);
        setDescriptionMap(descriptions);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each call adds or removes the same listener instance, so a disabled decoration ignores
        // project events.
        if (enabled) {
            fProjectManager.addListener(fListener);
        } else {
            fProjectManager.removeListener(fListener);
        }

        super.setEnabled(enabled);
    }

    // ------------------------ //
    //   Listeners & Helpers    //
    // ------------------------ //

    /**
     * Create the project listener.
     *
     * @return The listener.
     */
    private ProjectEventsListener createProjectEventsListener() {
        return new AbstractProjectEventsListener() {
            @Override
            public void categoryDeleted(Category category) {
                if (isCurrentCategory(category)) {
                    // Disabling first removes the listener; clearing the category then runs one
                    // last update that empties the output and the legend.
                    setEnabled(false);
                    setCategory(null);
                }
            }

            @Override
            public void categoryRenamed(Category category) {
                if (isCurrentCategory(category)) {
                    // Stores the event's category object in place of the old one, so the update
                    // picks up its new name.
                    setCategory(category);
                }
            }

            @Override
            public void fileLabelsChanged(Collection<File> files) {
                // Rebuilds for any file label change, since the event's file list is not
                // inspected.
                runUpdate();
            }

            @Override
            public void labelModified(Label label) {
                // Only label edits inside the chosen category can change its colors or legend
                // names.
                if (isCurrentCategory(label.getCategory())) {
                    runUpdate();
                }
            }
        };
    }

    private boolean isCurrentCategory(CategoryIdentifier other) {
        Category current = fCategory.get();
        // With no category set nothing matches. Categories are compared by UUID, not by identity.
        return current != null && other.getUUID().equals(current.getUUID());
    }

    private static Map<String, Color> getDefaultColors(Category category) {
        // A category counts as file classification when its UUID matches the category that
        // ARTIFACT belongs to.
        if (category.getUUID().equals(FileClass.ARTIFACT.getCategoryUUID())) {
            return getDefaultClassificationColors();
        } else {
            return new HashMap<>();
        }
    }

    public static Map<String, Color> getDefaultClassificationColors() {
        Map<String, Color> colors = new LinkedHashMap<>();
        // Keys are classification UUIDs, each given a fixed color so a classification keeps its
        // color across updates; NONE uses plain light gray instead of a generated color.
        colors.put(FileClass.ARTIFACT.getUUID(), ColorGeneratingMap.generateColor(0.84f));
        colors.put(FileClass.CONVENIENCE.getUUID(), ColorGeneratingMap.generateColor(0.16f));
        colors.put(FileClass.DERIVED.getUUID(), ColorGeneratingMap.generateColor(0.0f));
        colors.put(FileClass.DESIGN.getUUID(), ColorGeneratingMap.generateColor(0.4f));
        colors.put(FileClass.OTHER.getUUID(), ColorGeneratingMap.generateColor(0.6f));
        colors.put(FileClass.NONE.getUUID(), Color.LIGHT_GRAY);
        return colors;
    }
}
