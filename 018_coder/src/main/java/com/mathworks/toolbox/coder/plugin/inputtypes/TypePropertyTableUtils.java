package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestBenchResult;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TypePropertyTableUtils {

    private TypePropertyTableUtils() {
    }

    /**
     * Adds one node for idp, then recurses so the tree mirrors the property nesting. The new node
     * is kept only through its parent argument, so this relies on the constructor linking it to
     * the parent.
     */
    private static void addToTree(final PropertyTableNode<InputDataProperty> parentNode,
                                  final InputDataProperty idp) {
        final PropertyTableNode<InputDataProperty> node =
            new PropertyTableNode<InputDataProperty>(parentNode, false, Arrays.asList(idp));
        for (final InputDataProperty child : idp.getChildren()) {
            addToTree(node, child);
        }
    }

    /**
     * Builds a Name/Type table with one expanded root per test bench file that has inference
     * results, ordered as in the file set.
     */
    public static PropertyTable<InputDataProperty> createInputDataPropertyTable(final FileSetInstance fileSet, final TestBenchResult testBenchResult) {
        final List<PropertyTableNode<InputDataProperty>> roots = new ArrayList<PropertyTableNode<InputDataProperty>>();
        //We use a LinkedHashMap instead of just a Set because we want the ordering to match that of the actual list of test harness files.
        final Map<String, XmlReader> readerMap = new LinkedHashMap<String, XmlReader>();
        //First, we must ensure that we iterate over all test harness files.
        //For any test harness file that was not successfully inferred, we will insert a null into the map during this loop.
        //Later, when we are iterating over the successfully-inferred test harness files that were returned from the backend,
        //we will override those nulls with the corresponding values in the map which contain the test bench inference results.
        for (final File file : fileSet.getFiles()) {
             // Keys are bare file names, so two files with the same name share one entry.
             readerMap.put(file.getName(), null);
        }
        for (final String xmlData : testBenchResult.getEntryPointTypes().values()) {
            try {
                final XmlReader reader = XmlApi.getInstance().read(xmlData);
                // An existing key keeps its place in the LinkedHashMap. A fileName not in the file
                // set is appended after the listed files.
                readerMap.put(reader.readAttribute("fileName"), reader);
            } catch (final IOException e) {
                // One malformed result aborts the whole table rather than skipping that file.
                throw new IllegalStateException("Test bench inference generated invalid XML result: " + xmlData, e);
            }
        }
        for (final Map.Entry<String, XmlReader> entry : readerMap.entrySet()) {
            // Files left at null had no inference result and get no root.
            if (entry.getValue() == null) {
                continue;
            }
            final PropertyTableNode<InputDataProperty> fileNode
                = new PropertyTableNode<InputDataProperty>(null, true, entry.getKey());
            roots.add(fileNode);
            // Walks sibling Input elements. A result with none still yields an empty file root.
            for (XmlReader inputReader = entry.getValue().getChild("Input"); inputReader.isPresent(); inputReader = inputReader.next()) {
                final InputDataProperty idp = InputDataProperty.createInputDataProperty(inputReader);
                addToTree(fileNode, idp);
            }
        }

        final List<PropertyTableColumn<InputDataProperty>> columns = new ArrayList<PropertyTableColumn<InputDataProperty>>();
        columns.add(new AbstractPropertyTableColumn<InputDataProperty>(CoderResources.getString("header.autoPopulateTypes.name")) {
            public String getText(final InputDataProperty inputDataProperty) {
                return inputDataProperty.getName();
            }
        });
        columns.add(new AbstractPropertyTableColumn<InputDataProperty>(CoderResources.getString("header.autoPopulateTypes.type")) {
            public String getText(final InputDataProperty inputDataProperty) {
                return inputDataProperty.getDefinition();
            }
        });

        final PropertyTableModel<InputDataProperty> model = new PropertyTableModel<InputDataProperty>(columns, roots);
        model.expandAll();
        return new PropertyTable<InputDataProperty>(model);
    }
}
