/*
 * Compares the label categories and the labels of the project before and after. Categories are
 * read from each ProjectManager's category manager, and labels are collected from all categories
 * on each side. Each collection goes through CollectionComparator, with UuidExtractor supplying
 * the key and a comparator that compares names. Category differences are registered as
 * CategoryDiffPath and CategoryChange, and label differences as LabelDiffPath and
 * LabelDefinitionChange. Both kinds go into one PropertyRegistry.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionComparator;
import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectDiff;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.CategoryDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.label.LabelDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.CategoryChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.LabelDefinitionChange;
import com.mathworks.util.Pair;

import java.util.Collection;
import java.util.Comparator;

public class LabelDefinitionDifferences implements ProjectDifferenceProvider<Unique> {

    private final ProjectDiff fProjectDiff;

    public LabelDefinitionDifferences(ProjectDiff projectDiff) {
        fProjectDiff = projectDiff;
    }

    @Override
    public PropertyRegistry<ProjectChange, Unique> compare() throws ProjectException {
        Collection<Category> categoriesBefore = getCategoriesFrom(fProjectDiff.getProjectBefore());
        Collection<Category> categoriesAfter = getCategoriesFrom(fProjectDiff.getProjectAfter());
        // Categories are keyed through UuidExtractor, while CategoryComparator looks only at
        // names. The two therefore play separate roles in the comparison.
        CollectionDifference<Category> categoryDifference = CollectionComparator.compare(
                categoriesBefore, categoriesAfter, new UuidExtractor<Category>(), new CategoryComparator());
        // The label comparison reuses the category collections already fetched, so each side's
        // category manager is read only once.
        CollectionDifference<Label> labelDifference = getLabelDifferences(categoriesBefore, categoriesAfter);
        PropertyRegistry<ProjectChange, Unique> registry = new PropertyRegistry<ProjectChange, Unique>();

        // Category entries are written before label entries. A modified pair yields a
        // CategoryChange built from its before and after category.
        registry.updateRegistry(
                categoryDifference,
                new SafeTransformer<Category, PathEntry<Unique>>() {
                    @Override
                    public PathEntry<Unique> transform(Category category) {
                        return new CategoryDiffPath(category);
                    }
                },
                new SafeTransformer<Pair<Category, Category>, ProjectChange>() {
                    @Override
                    public ProjectChange transform(Pair<Category, Category> pair) {
                        return new CategoryChange(pair.getFirst(), pair.getSecond());
                    }
                }
        );
        // The label differences go into the same registry. A modified pair yields a
        // LabelDefinitionChange built from its before and after label.
        registry.updateRegistry(
                labelDifference,
                new SafeTransformer<Label, PathEntry<Unique>>() {
                    @Override
                    public PathEntry<Unique> transform(Label label) {
                        return new LabelDiffPath(label);
                    }
                },
                new SafeTransformer<Pair<Label, Label>, ProjectChange>() {
                    @Override
                    public ProjectChange transform(Pair<Label, Label> transform) {
                        return new LabelDefinitionChange(transform.getFirst(), transform.getSecond());
                    }
                });
        return registry;
    }

    private static Collection<Category> getCategoriesFrom(ProjectManager projectManager) throws ProjectException {
        return projectManager.getCategoryManager().getAllCategories();
    }

    private CollectionDifference<Label> getLabelDifferences(Collection<Category> categoriesBefore,
                                                            Collection<Category> categoriesAfter) throws ProjectException {
        return CollectionComparator.compare(getAllLabelsFor(categoriesBefore), getAllLabelsFor(categoriesAfter),
                new UuidExtractor<Label>(), new LabelComparator());
    }

    private Collection<Label> getAllLabelsFor(Collection<Category> categories) throws ProjectException {
        // Merges the labels of every category into one collection. Labels that sit under different
        // categories are compared together, and a ProjectException from any category's getLabels
        // is passed on.
        return ListTransformer.accumulate(new Transformer<Category, Collection<Label>, ProjectException>() {
            @Override
            public Collection<Label> transform(Category category) throws ProjectException {
                return category.getLabels();
            }
        }, categories);
    }

    private static class CategoryComparator implements Comparator<Category> {

        @Override
        public int compare(Category o1, Category o2) {
            // Orders by name when both categories are present. If either is null it returns -1, so
            // a null never compares equal to another category, including another null.
            return (o1 != null && o2 != null) ? o1.getName().compareTo(o2.getName()) : -1;
        }
    }

    private static class LabelComparator implements Comparator<Label> {

        @Override
        public int compare(Label o1, Label o2) {
            // Same rule for labels: compare names, or return -1 when either label is null.
            return (o1 != null && o2 != null) ? o1.getName().compareTo(o2.getName()) : -1;
        }
    }
}
