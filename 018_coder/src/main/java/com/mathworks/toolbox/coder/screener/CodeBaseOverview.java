/*
 * Builds the screener's code-base view: a distribution section with a description and a pie chart,
 * then a call-tree section holding a three-column table of files with a check box for MathWorks
 * functions. The constructor walks each root file's call tree through populateChildren, which
 * recurses and calls setFileDisplay for every node it creates. That fills fFileDisplays, and the
 * table columns read only from that map, so every file in the tree must get an entry before the
 * table renders. Filtering works by setting the fixed search text USER_FILTER, which the table's
 * predicate treats as a switch rather than as text to match.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;
import com.mathworks.util.PlatformInfo;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//-----------------------------------------------------------------------
public final class CodeBaseOverview 
//-----------------------------------------------------------------------
{
    /**
     * Sentinel search text: the predicate keeps only files outside the toolbox when it sees
     * exactly this string, and accepts every file for any other text.
     */
    private static final String USER_FILTER = "user";
    
    /**
     * Left inset in pixels for the description label: 30 on Macintosh, 18 elsewhere.
     */
    private static final int INDENTATION_MARGIN = PlatformInfo.isMacintosh() ? 30 : 18;
    
    /** Report model being displayed. */
    private final ScreenerReportModel fModel;
    
    /** Sectioned pane with detailed contents. */
    private final SectionedReportView fComponent;

    /**
     * Display strings per file, filled while the tree is built; the column getText methods
     * dereference the entry directly, so each file placed in a node needs an entry here first.
     */
    private final Map<File, FileDisplay> fFileDisplays;
    
    //================================================================
    //  Constructor
    //================================================================
    
    /**
     * Fills out display contents.
     */
    public CodeBaseOverview(ScreenerReportModel model)
    {
        // Capacity is sized so the root files fit under HashMap's default 0.75 load factor without
        // rehashing, e.g. 6 roots gives ceil(8.0) = 8; child files added later still grow the map.
        fFileDisplays = new HashMap<File, FileDisplay>((int) Math.ceil(model.getRootFiles().size() / 0.75));
        fModel = model;
        fComponent = new SectionedReportView(model.getTarget(), !PlatformInfo.isMacintosh());
        
        // Create columns for table
        List<AbstractPropertyTableColumn<File>> columns = new ArrayList<AbstractPropertyTableColumn<File>>();
        columns.add(new FileColumn());
        columns.add(new ScoreColumn());
        columns.add(new LinesColumn());
        
        // Set up tree structure
        List<PropertyTableNode<File>> rootNodes = new ArrayList<PropertyTableNode<File>>();
        // Each root gets its own expanded set, so a user file reachable from two roots appears
        // under both, but within one root's tree only once, where depth-first order first reaches
        // it.
        for(File root : model.getRootFiles()) {
            // Add a root node
            PropertyTableNode<File> rootNode = new PropertyTableNode<File>(
                null, false, Arrays.asList(root));
            
            // Add a full tree for it
            Set<File> expanded = new HashSet<File>();
            // Marking the root before recursing stops a call cycle that leads back to the root
            // from expanding it again.
            expanded.add(root);
            populateChildren(root, rootNode, expanded);
            rootNodes.add(rootNode);
            // Called after the recursion, so if this root already got a display as another root's
            // MathWorks child, that earlier entry is kept.
            setFileDisplay(root, null);
        }
        
        // Create search predicate to display only user files if requested
        PropertyTableSearchPredicate<File> predicate = new PropertyTableSearchPredicate<File>() {
            // Runs with the table's current search text; null text is never passed to equals here
            // since it is compared as the argument's receiver only when the table supplies one.
            @Override public boolean accept(File file, String searchText) {
                if(searchText.equals(USER_FILTER)) {
                    return !DependencyFileSystem.isInToolbox(file.getAbsolutePath());
                } else {
                    return true;
                }
            }
        };
        // Built only after every root tree is complete, so the model receives fully populated
        // nodes.
        final PropertyTableModel<File> tableModel = new PropertyTableModel<File>(
            columns, predicate, rootNodes);
        PropertyTable<File> table = new PropertyTable<File>(tableModel);
        table.setAllowSelectingExpandableRows(true);
        tableModel.expandAll();
        
        // Create check box to display matlab files
        MJPanel showMatlabFunctionsPanel = new MJPanel(new FlowLayout());
        showMatlabFunctionsPanel.setOpaque(false);
        final MJCheckBox showMatlabFunctions = new MJCheckBox(
            CoderResources.getString("screener.check.showMathWorksFunctions"));
        if(!PlatformInfo.isMacintosh()) {
            showMatlabFunctions.setOpaque(false);
        }
        showMatlabFunctions.setName("screener.check.showMathWorksFunctions");
        showMatlabFunctionsPanel.add(showMatlabFunctions);
        
        // Create label for description
        String descriptionKey = "screener.distribution.desc";
        // With the ".extra" suffix, the description text is looked up under the key
        // "screener.distribution.desc.extra".
        if (model.hasDifferentFileScores()) {
            descriptionKey += ".extra";
        }

        MJLabel description = new MJLabel(CoderResources.getString(descriptionKey));
        
        //
        // Lay out panel
        //
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = GridBagConstraints.RELATIVE;
        
        // The same GridBagConstraints object is reused for every add, so each inset or fill change
        // below carries into later components until it is reset; reordering these steps changes
        // the layout.
        fComponent.startSection(gc, CoderResources.getString("screener.header.distribution"));
        gc.insets = new Insets(10, 10, 10, 10);
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1;
        // Only the description is indented; the left inset goes back to 10 before the pie chart is
        // added.
        gc.insets.left = INDENTATION_MARGIN;
        fComponent.add(description, gc);
        gc.gridy++;
        gc.insets.left = 10;
        // A zero top inset places the chart directly under the description, and it stays zero for
        // the call-tree section.
        gc.insets.top = 0;
        fComponent.add(new CodeBasePieChart(model).getComponent(), gc);
        fComponent.endSection(gc);
        
        fComponent.startSection(gc, CoderResources.getString("screener.header.callTree"));
        gc.fill = GridBagConstraints.NONE;
        gc.weightx = 0;
        gc.insets.bottom = 3;
        gc.anchor = GridBagConstraints.CENTER;
        // The check box panel is centered without stretching; the table added next takes the
        // remaining space because fill is BOTH and weighty is 1.
        fComponent.add(showMatlabFunctionsPanel, gc);
        gc.gridy++;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets.bottom = 0;
        gc.insets.left = 0;
        gc.insets.right = 0;
        fComponent.add(table.getComponent(), gc);
        
        //
        // Attach listener for check box
        //
        showMatlabFunctions.addItemListener(new ItemListener() {
            // Unchecked applies the user-only filter; checked clears the search text so MathWorks
            // files show too.
            @Override public void itemStateChanged(ItemEvent e) {
                if(!showMatlabFunctions.isSelected()) {
                    tableModel.setSearchText(USER_FILTER);
                } else {
                    tableModel.setSearchText(null);
                }
            }
        });
        
        //
        // Filter by non-MathWorks files initially
        //
        tableModel.setSearchText(USER_FILTER);
    }
    
    /**
     * Get the component representing this view.
     * 
     * @return The component.
     */
    public JComponent getComponent()
    {
        return fComponent;
    }
    
    /**
     * Adds children to a tree corresponding to a given file.
     * 
     * @param file The file to be traced.
     * @param nodeFile The tree node representing the specified file.
     * @param expanded Set of files whose children are or are to be expanded. 
     */
    private void populateChildren(File file, PropertyTableNode<File> nodeFile,
                                  Set<File> expanded)
    {
        // Handle non-mathworks files
        for(File child : fModel.getNonMathWorksFilesInvoked(nodeFile.getValue(0))) {
            // add returns false for files already placed in this root's tree, which ends recursion
            // on cycles; e.g. for A calls B and B calls A, A is already in the set, B is added,
            // and B's child A is skipped.
            if(expanded.add(child)) {
                PropertyTableNode<File> childNode = new PropertyTableNode<File>(
                    nodeFile, false, Arrays.asList(child));
                // Depth-first: the child's whole subtree is built before its own display is
                // recorded.
                populateChildren(child, childNode, expanded);
                setFileDisplay(child, null);
            }
        }
        
        // Handle mathworks files
        FileImpactModel impact = fModel.getFileImpact(file);
        // Files listed as invalid MathWorks functions in this file's impact model; with no impact
        // model the set is empty and every MathWorks child is labelled supported.
        Set<File> unsupported = (impact != null) ? new HashSet<File>(impact.getInvalidMathworksFunctions().values()) : Collections.<File>emptySet();
        // MathWorks children become leaves: they are not added to expanded and never recursed
        // into, so the same function can appear under several parents.
        for(File child : fModel.getMathWorksFilesInvoked(nodeFile.getValue(0))) {
            new PropertyTableNode<File>(
                nodeFile, false, Arrays.asList(child));
            // For MathWorks files the score column shows a supported/unsupported label instead of
            // a number.
            setFileDisplay(child, CoderResources.getString(unsupported.contains(child) ? 
                "screener.function.unsupported" : "screener.function.supported"));
        }
    }
    
    /**
     * Records name, score and line count for a file; a non-null scoreOverride replaces the
     * computed score.
     */
    private void setFileDisplay(@NotNull final File file, @Nullable final String scoreOverride) {
        // Keep the first display computed for a file
        if (fFileDisplays.containsKey(file)) {
            // The first display wins, so a file first reached as a MathWorks child keeps its label
            // even if it later appears elsewhere in the tree.
            return;
        }

        // Compute score and line count if we can
        final FileImpactModel impact = fModel.getFileImpact(file);
        String scoreString = scoreOverride;
        if (scoreString == null) {
            if (impact != null) {
                // A numeric score exists only for files with an impact model; others show an empty
                // score, and the line count below follows the same rule.
                scoreString = Integer.toString(fModel.getFileScore(file));
            } else {
                scoreString = "";
            }
        }

        // Update the file display
        fFileDisplays.put(file, new FileDisplay(
                file.getName(),
                scoreString,
                (impact != null) ? Integer.toString(impact.getLineCount()) : ""));
    }

    //================================================================
    //  Helper Types
    //================================================================
    private class FileColumn extends AbstractPropertyTableColumn<File> {
        FileColumn()
        {
            super(CoderResources.getString("screener.codeBase.column.file"));
        }

        @Override public String getText(File file)
        {
            // Looks up the file's cached display rather than computing it per cell.
            return fFileDisplays.get(file).getDisplayName();
        }
    }
    
    //================================================================
    //  Helper Types
    //================================================================
    private class ScoreColumn extends AbstractPropertyTableColumn<File> {
        ScoreColumn()
        {
            super(CoderResources.getString("screener.codeBase.column.score"));
        }
        @Override public String getText(File file)
        {
            return fFileDisplays.get(file).getScoreString();
        }
    }

    //================================================================
    //  Helper Types
    //================================================================
    private class LinesColumn extends AbstractPropertyTableColumn<File> {
        LinesColumn()
        {
            super(CoderResources.getString("screener.codeBase.column.lines"));
        }
        @Override public String getText(File file)
        {
            return fFileDisplays.get(file).getLineCount();
        }
    }

    /**
     * Returns the qualified entry point name for a given file.
     *
     * @param file the file to get the name for.
     * @return the qualified entry point name for a given file.
     */
    @NotNull
    private static String getQualifiedEntryPointName(@NotNull final File file) {
        // Names are pushed innermost first and popped outermost first, e.g. /p/+pkg/+sub/foo.m
        // pushes foo, sub, pkg and yields "pkg.sub.foo".
        Deque<String> nameBuilder = new LinkedList<String>();
        nameBuilder.push((new FileLocation(file)).getNameBeforeDot());

        // Prepend the names of any enclosing '+'-prefixed package directories.
        for(File candidate = file.getParentFile(); candidate != null && candidate.getName().charAt(0) == '+'; candidate = candidate.getParentFile()) {
            // The loop stops at the first parent whose name does not start with '+', or when there
            // is no parent; the '+' itself is dropped.
            nameBuilder.push(candidate.getName().substring(1));
        }

        // Holds because the file's own name is pushed before the loop.
        assert(nameBuilder.size() > 0);

        StringBuilder name = new StringBuilder(nameBuilder.pop());
        while (!nameBuilder.isEmpty()) {
            name.append('.').append(nameBuilder.pop());
        }
        name.trimToSize();
        return name.toString();
    }

    /**
     * Immutable set of the three strings shown in a file's table row.
     */
    private static class FileDisplay {
        private final String fDisplayName;
        private final String fScoreString;
        private final String fLineCount;

        FileDisplay(final String displayName, final String scoreString, final String lineCount) {
            fDisplayName = displayName;
            fScoreString = scoreString;
            fLineCount = lineCount;
        }

        @NotNull
        public String getDisplayName() {
            return fDisplayName;
        }

        @NotNull
        public String getScoreString() {
            return fScoreString;
        }

        @NotNull
        public String getLineCount() {
            return fLineCount;
        }
    }
}
