/*
 * Collects the colouring schemes offered for dependency graph vertices and looks them up by
 * identifier. A fixed list of project decorations is built once from the view set. The label
 * categories are re-read from the project's category manager whenever a category is added, deleted
 * or renamed. Lookups try the fixed decorations first and then the categories. Any category match
 * is served by a single shared label decoration that is retargeted to that category.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.Decoration;

import java.awt.Paint;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DecorationRegistry {

    private final DependencyViewSet fViewSet;
    /**
     * Filled once in the constructor and not changed afterwards. The file type decoration comes
     * first, which getDefaultDecoration relies on.
     */
    private final Collection<Decoration<DependencyVertex, Paint>> fProjectDecorations = new CopyOnWriteArrayList<>();
    /**
     * updateCategories replaces this list whole instead of editing it. Being volatile, a reader on
     * another thread sees the newest list, and each loop iterates one consistent snapshot.
     */
    private volatile Collection<Category> fCategories = new CopyOnWriteArrayList<>();
    private final LabelDecoration fLabelDecoration;

    public DecorationRegistry(DependencyViewSet viewSet) {
        fViewSet = viewSet;
        // Runs after fViewSet is assigned because createProjectDecorations reads the managers from
        // it.
        fProjectDecorations.addAll(createProjectDecorations());
        ProjectManager projectManager = fViewSet.getProjectManagementSet().getProjectManager();
        fLabelDecoration = new LabelDecoration(projectManager,
                fViewSet.getDependencyManager(), fViewSet.getContext());
        projectManager.addListener(new AbstractProjectEventsListener() {
            @Override
            public void categoryDeleted(Category category) {
                updateCategories();
            }

            @Override
            public void categoryAdded(Category category) {
                updateCategories();
            }

            @Override
            public void categoryRenamed(Category category) {
                updateCategories();
            }
        });
        // Loads the first set of categories; the listener above reacts only to later changes.
        updateCategories();
    }

    /**
     * Maps UUID to display name in creation order. If two decorations shared a UUID, the later
     * name would replace the earlier one but keep the earlier one's position.
     */
    public Map<String, String> getProjectDecorations() {
        Map<String, String> ret = new LinkedHashMap<>();
        for (Decoration<?, ?> decoration : fProjectDecorations) {
            ret.put(decoration.getUUID(), decoration.getName());
        }
        return ret;
    }

    public Map<String, String> getLabelDecorations() {
        Map<String, String> ret = new LinkedHashMap<>();
        for (Category category : fCategories) {
            ret.put(category.getUUID(), category.getName());
        }

        return ret;
    }

    /**
     * Project decorations are searched before categories, so a category whose UUID equals a
     * project decoration's is never reached. Returns null when nothing matches.
     */
    public Decoration<DependencyVertex, Paint> getDecoration(String uuid) {
        for (Decoration<DependencyVertex, Paint> decoration : fProjectDecorations) {
            if (decoration.getUUID().equals(uuid)) {
                return decoration;
            }
        }

        for (Category category : fCategories) {
            if (category.getUUID().equals(uuid)) {
                // Every category match returns the same LabelDecoration object after setCategory.
                // A later lookup of another category therefore also changes the object an earlier
                // caller holds.
                fLabelDecoration.setCategory(category);
                return fLabelDecoration;
            }
        }
        return null;
    }

    public Decoration<DependencyVertex, Paint> getDefaultDecoration() {
        // The list is not empty, because createProjectDecorations adds FileTypeDecoration first,
        // so this returns the file type decoration.
        return fProjectDecorations.iterator().next();
    }

    private Collection<Decoration<DependencyVertex, Paint>> createProjectDecorations() {
        ProjectManager projectManager = fViewSet.getProjectManagementSet().getProjectManager();
        DependencyManager dependencyManager = fViewSet.getDependencyManager();
        ProblemManager problemManager = fViewSet.getProblemManager();
        ViewContext context = fViewSet.getContext();

        Collection<Decoration<DependencyVertex, Paint>> decorations = new LinkedList<>();
        // The order here sets the order of getProjectDecorations and which decoration is the
        // default.
        decorations.add(new FileTypeDecoration(dependencyManager, context));
        decorations.addAll(GroupingModeDecorationFactory.createAllDecorations(fViewSet, context));
        decorations.add(new ProjectNameDecoration(projectManager, dependencyManager, context));
        decorations.add(new ProblemDecoration(dependencyManager, problemManager, context));
        return decorations;
    }

    private void updateCategories() {
        try {
            ProjectManager projectManager = fViewSet.getProjectManagementSet().getProjectManager();
            Collection<Category> categories = projectManager.getCategoryManager().getAllCategories();
            fCategories = new CopyOnWriteArrayList<>(categories);
        } catch (ProjectException e) {
            // If the categories cannot be read, label decorations are dropped rather than keeping
            // a stale list.
            fCategories = new CopyOnWriteArrayList<>();
        }
    }
}
