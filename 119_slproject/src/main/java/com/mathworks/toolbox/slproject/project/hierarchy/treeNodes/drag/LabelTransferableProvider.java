/*
 * Builds drag-and-drop data for labels and categories selected in the label browser. provide
 * collects the Label and Category values from the nodes and, unless both are empty, combines a
 * text transferable holding lookup code with a private transferable that returns only the labels
 * under DATA_FLAVOUR. The writeCode overloads and the array helpers compose that text. Each
 * category becomes a findCategory call, and each label becomes a findLabel call wrapped around its
 * category's lookup. Lists of more than one item are put in square brackets, and a mix of both
 * kinds is wrapped in braces.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag;

import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNodeUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * {@link HierarchicalNodeTransferableProvider} for labels from the label browser.
 */
public class LabelTransferableProvider implements
    HierarchicalNodeTransferableProvider<ProjectException> {

    /**
     * Flavor for label drops; the inner transferable advertises it alone, so categories travel
     * only in the text form.
     */
    public static final DataFlavor DATA_FLAVOUR = new DataFlavor(Label.class, "Project Label");

    public LabelTransferableProvider() {

    }

    @Override
    public Transferable provide(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        Collection<Label> labels = HierarchicalNodeUtil.extractData(nodes, Label.class);
        Collection<Category> categories = HierarchicalNodeUtil.extractData(nodes, Category.class);
        // Null is returned only when the nodes hold neither labels nor categories; a
        // categories-only selection still gets a transferable, with an empty label list.
        if (labels.isEmpty() && categories.isEmpty()) {
            return null;
        }
        return MJTransferable.getCombinedTransferable(new Transferable[]{new StringSelection(
            writeCode(categories, labels)), new LabelTransferable(labels)});
    }

    private static class LabelTransferable implements Transferable {

        private final Collection<Label> fLabels;

        private LabelTransferable(Collection<Label> labels) {
            fLabels = labels;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DATA_FLAVOUR};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
            // Compares only the representation class, so any flavor built on Label is accepted.
            return dataFlavor.getRepresentationClass().equals(Label.class);
        }

        @Override
        public Object getTransferData(DataFlavor dataFlavor)
            throws UnsupportedFlavorException, IOException {
            // Ignores the requested flavor and returns a new list of the held labels on each call.
            return new ArrayList<Label>(fLabels);
        }

    }

    public static String writeCode(Collection<Category> categories, Collection<Label> labels) {
        // Braces and the separating comma appear only when both kinds are present. For category C
        // plus labels L1 and L2 in category C the result is {findCategory(simulinkproject, 'C'),
        // [findLabel(findCategory(simulinkproject, 'C'), 'L1'),
        // findLabel(findCategory(simulinkproject, 'C'), 'L2')]}. When both collections are empty
        // it returns an empty string.
        boolean enclosingBraces = !categories.isEmpty() && !labels.isEmpty();
        StringBuilder builder = new StringBuilder();
        if (enclosingBraces) {
            builder.append("{");
        }
        if (!categories.isEmpty()) {
            builder.append(writeCategoriesArray(categories));
        }
        if (enclosingBraces) {
            builder.append(", ");
        }
        if (!labels.isEmpty()) {
            builder.append(writeLabelsArray(labels));
        }
        if (enclosingBraces) {
            builder.append("}");
        }
        return builder.toString();
    }

    public static String writeCategoriesArray(Collection<Category> categories) {
        StringBuilder builder = new StringBuilder();
        // A single category is written without brackets; two or more are comma-separated inside
        // square brackets.
        if (categories.size() > 1) {
            builder.append('[');
        }
        for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext();) {
            Category category = iterator.next();
            builder.append(writeCode(category));
            // The separator is added only when another item follows, so no trailing comma is
            // written.
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        if (categories.size() > 1) {
            builder.append(']');
        }
        return builder.toString();
    }

    public static String writeLabelsArray(Collection<Label> labels) {
        StringBuilder builder = new StringBuilder();
        // Same bracket rule as for categories: one label is written bare, and several are written
        // as a bracketed list.
        if (labels.size() > 1) {
            builder.append('[');
        }
        for (Iterator<Label> iterator = labels.iterator(); iterator.hasNext();) {
            Label label = iterator.next();
            builder.append(writeCode(label));
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        if (labels.size() > 1) {
            builder.append(']');
        }
        return builder.toString();
    }

    public static String writeCode(Label label) {
        StringBuilder builder = new StringBuilder();
        // The label's own category name goes into the inner findCategory call and the label name
        // into findLabel; both are quote-escaped first.
        builder.append(String.format("findLabel(findCategory(simulinkproject, '%s'), '%s')",
            escapeSingleQuote(label.getCategory().getName()),
            escapeSingleQuote(label.getName())));
        return builder.toString();
    }

    public static String writeCode(Category category) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("findCategory(simulinkproject, '%s')",
            escapeSingleQuote(category.getName())));
        return builder.toString();
    }

    private static String escapeSingleQuote(String str) {
        // Doubles each single quote, so a name like it's is written as 'it''s' inside the quoted
        // literal.
        return StringUtils.replace(str, "'", "''");
    }

}
