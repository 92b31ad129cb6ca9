/*
 * Shows a check-box tree of project files under the project root and reports which checked files
 * are still visible. The constructor builds the tree once from the given files plus their ancestor
 * folders, records each file's tree path in fFileMap, and checks the root. On each filter change,
 * update tests every file on a background executor. Then, on the event thread, it stores the
 * rejected files in fFiltered, whose contents the model filter hides, and rechecks everything.
 * Selection is read and set through fFileMap, so only files placed in the tree at construction
 * count.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.jidesoft.filter.AbstractFilter;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.tree.FilterableTreeModel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.trees.CachedIconTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Converter;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Widget for selecting a subset of files from the project.
 */
public class FileSelectionWidget
    implements ComponentBuilder
{
    private final JScrollPane      fPane          = new MJScrollPane();
    private final ProjectManager   fProjectManager;
    private final CheckBoxTree     fTree;
    private final FilterableTreeModel fModel;
    private final Executor         fExecutor      = new UpdateExecutor(ProjectExecutor.getInstance());
    private final FileIconProvider fIconProvider = new ExplorerFileIconProvider();
    /**
     * Maps each tree file except the root to its path. Insertion follows the sorted order from
     * createRootNode, so iteration visits folders before files.
     */
    private final Map<File, TreePath> fFileMap    = new LinkedHashMap<File, TreePath>();

    private final FilterContainer<File, ProjectManager, ProjectException> fFilterContainer;

    /**
     * Files the current filter rejects. It is replaced only on the event thread in update, and is
     * read by the model filter and by getSelectedFiles.
     */
    private final Collection<File> fFiltered = new HashSet<File>();

    /**
     * @param  pProjectManager   project on whose behalf files are presented
     * @param  pAllFiles         list of all the project files that should be presented
     * @param  pFilterContainer  container providing the filter that hides files
     */
    public FileSelectionWidget(ProjectManager pProjectManager,
                               Collection<File> pAllFiles,
                               FilterContainer<File, ProjectManager, ProjectException> pFilterContainer)
    {
        fProjectManager = pProjectManager;
        fFilterContainer = pFilterContainer;

        fModel = new FilterableTreeModel(new DefaultTreeModel(createRootNode(fProjectManager, pAllFiles)));
        // Filters must be switched on, or the filter added below hides nothing.
        fModel.setFiltersApplied(true);
        fModel.addFilter(new AbstractFilter()
        {
            @Override
            public boolean isValueFiltered(Object value)
            {
                // Returning true hides the node; a node is hidden when the file it holds is in
                // fFiltered.
                CachedIconTreeNodeFactory.Node node = (CachedIconTreeNodeFactory.Node)value;
                return fFiltered.contains(node.getObject());
            }
        });
        fTree = createCheckBoxTree(fModel);
        fPane.getViewport().add(fTree);
        // Checks the root, so every file starts out selected.
        selectAll();
        fFilterContainer.add(new FilterContainer.Listener()
        {
            public void filterChanged()
            {
                update(fFilterContainer.getFilter());
            }
        });
    }

    public JComponent getComponent()
    {
        return fPane;
    }


    public boolean isEnabled()
    {
        return fTree.isEnabled();
    }

    public void setName(String pName)
    {
        fTree.setName(pName);
    }

    private CheckBoxTree createCheckBoxTree(TreeModel pModel)
    {
        CheckBoxTree tree = new CheckBoxTree(pModel);
        tree.setBorder(new EmptyBorder(0, ResolutionUtils.scaleSize(3), 0, 0));
        tree.setCellRenderer(new DefaultTreeCellRenderer()
        {

            public Component getTreeCellRendererComponent(
                    JTree tree, Object value, boolean sel, boolean expanded,
                    boolean leaf, int row, boolean hasFocus)
            {
                // Passes false for the selected flag, so rows are never drawn highlighted and the
                // check boxes alone show the choice.
                Component retValue = super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
                if (value instanceof CachedIconTreeNodeFactory.Node)
                {
                    setIcon(((CachedIconTreeNodeFactory.Node) value).getIcon());
                }
                else
                {
                    setIcon(null);
                }
                return retValue;
            }
        });

        // The row height is the font height plus a gap of 2 pixels scaled for the screen
        // resolution.
        tree.setRowHeight(tree.getFontMetrics(tree.getFont()).getHeight() + ResolutionUtils.scaleSize(2));

        return tree;
    }

    private TreeNode createRootNode(final ProjectManager pProjectManager,
                                    Collection<File> pFiles)
    {
        CachedIconTreeNodeFactory factory = new CachedIconTreeNodeFactory(fPane,
            new Converter<File, Icon>()
            {
                public Icon convert(File pFile)
                {
                    return fIconProvider.getIcon(pFile);
                }
            },
            ProjectExecutor.getInstance());

        List<File> sortedFiles = getSortedApplicableFiles(pProjectManager, pFiles);
        File projectRoot = pProjectManager.getProjectRoot();

        Map<File, DefaultMutableTreeNode> fileToNm = new HashMap<File, DefaultMutableTreeNode>();
        // The root node takes the project folder's own name and is keyed by the root, so top-level
        // entries find their parent in the map.
        CachedIconTreeNodeFactory.Node rootNode = factory.create(projectRoot.getName(), projectRoot);
        fileToNm.put(projectRoot, rootNode);

        for (File file : sortedFiles)
        {
            DefaultMutableTreeNode node = factory.create(file.getName(), file);
            fileToNm.put(file, node);
            // This relies on the sort having placed each parent folder earlier, so the parent's
            // node is already in the map.
            fileToNm.get(file.getParentFile()).add(node);

            // For setSelectedFiles.
            TreePath treePath = new TreePath(node.getPath());
            fFileMap.put(file, treePath);
        }

        return rootNode;
    }

    /**
     * Sorts applicable files + all their ancestors up to the root.
     *
     * @param pProjectManager Project manager to provide isDirectory()
     * @param pFiles          All the project files
     *
     * @return Applicable files
     */
    private List<File> getSortedApplicableFiles(final ProjectManager pProjectManager, final Collection<File> pFiles)
    {
        final File projectRoot = pProjectManager.getProjectRoot();

        final Collection<File> nodes = new HashSet<File>();
        // Removes the root from the caller's own collection, so the root is never added as a child
        // of its own node.
        pFiles.remove(projectRoot);

        for (File file : pFiles)
        {
            // Adds the file and each ancestor up to, but not including, the root; because the loop
            // body runs first, a file directly under the root adds only itself.
            do
            {
                nodes.add(file);
                file = file.getParentFile();
            }
            while (file != null && !file.equals(projectRoot));
        }

        final ArrayList<File> sortedFiles = new ArrayList<File>(nodes);
        Collections.sort(sortedFiles, new Comparator<File>(){
            @Override
            public int compare(final File pO1, final File pO2)
            {
                int retVal = 0;
                try
                {
                    // The arguments are swapped so directories sort first: with pO1 a folder and
                    // pO2 a file, compare(false, true) gives -1. Ties fall back to path order,
                    // where a parent's path is a prefix of its child's path and so comes first.
                    // Example: root /p with input /p/src/a.m gives /p/src, then /p/src/a.m.
                    retVal = Boolean.compare(pProjectManager.isDirectory(pO2),
                                             pProjectManager.isDirectory(pO1));
                }
                catch (ProjectException e)
                {
                    // Can't really report anything to the user; assume not.
                }
                // Also reached when isDirectory throws, leaving retVal at 0, so only path order
                // decides.
                if (retVal == 0)
                {
                    retVal = pO1.compareTo(pO2);
                }

                return retVal;
            }
        });

        return sortedFiles;
    }

    /**
     * Checks exactly the given files, using the cached paths.
     *
     * @param  pFiles   subset of files to show in check (or select) mode
     */
    public void setSelectedFiles(Collection<File> pFiles)
    {
        TreeSelectionModel selectionModel = fTree.getCheckBoxTreeSelectionModel();
        // Clears first, so files not in pFiles end up unchecked; entries of pFiles that are not in
        // the tree are ignored.
        selectionModel.clearSelection();
        for (Map.Entry<File, TreePath> entry : fFileMap.entrySet())
        {
            if (pFiles.contains(entry.getKey()))
            {
                selectionModel.addSelectionPath(entry.getValue());
            }
        }
    }

    private void selectAll()
    {
        TreeSelectionModel selectionModel = fTree.getCheckBoxTreeSelectionModel();
        // Row 0 is the root node, so checking it covers every descendant when paths are tested
        // with dig-in, as getSelectedFiles does.
        selectionModel.addSelectionPath(fTree.getPathForRow(0));
    }

    /**
     * Uses the checkbox selection model, skipping filtered files.
     *
     * @return   Collection of all the files chosen by the user
     */
    public Collection<File> getSelectedFiles()
    {
        Collection<File> selectedFiles = new HashSet<File>();
        CheckBoxTreeSelectionModel checkBoxTreeSelectionModel = fTree.getCheckBoxTreeSelectionModel();
        for (Map.Entry<File, TreePath> entry : fFileMap.entrySet())
        {
            TreePath path = entry.getValue();
            // Filtered files are left out even when a checked ancestor covers them.
            boolean isFiltered = fFiltered.contains(entry.getKey());
            // The true argument counts a path as selected when it or any ancestor is checked, so
            // checking a folder selects everything below it.
            boolean isSelected = checkBoxTreeSelectionModel.isPathSelected(path, true);
            if (!isFiltered && isSelected)
            {
                selectedFiles.add(entry.getKey());
            }
        }
        return selectedFiles;
    }

    /**
     * Expand all so that all the files are visible. This includes files in
     * directories that have no checked files beneath them.
     */
    public void expandAll()
    {
        // Detaching the UI keeps each expandPath call from relaying out the tree; restoring the UI
        // lays the tree out once for all paths.
        TreeUI ui = fTree.getUI();
        fTree.setUI(null);
        for (TreePath path : fFileMap.values())
        {
            fTree.expandPath(path);
        }
        fTree.setUI(ui);
    }

    private void update(final Filter<File, ProjectManager, ProjectException> pFilter)
    {
        // The filter is evaluated on the project executor, off the event thread; Swing state is
        // touched only inside the invokeLater block.
        fExecutor.execute(new Runnable()
        {
            public void run()
            {
                final Collection<File> filtered = new HashSet<File>();
                // A null filter leaves the set empty, so every file is shown.
                if (pFilter != null)
                {
                    for (File file : fFileMap.keySet())
                    {
                        try
                        {
                            // A file whose test throws is not added to the set and so stays
                            // visible.
                            if (!pFilter.isApplicable(file, fProjectManager))
                            {
                                filtered.add(file);
                            }
                        }
                        catch (ProjectException e)
                        {
                            // Ignore. We can't do anything beyond failing the filter test.
                        }
                    }
                }

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The set is updated in place on the event thread, so the model filter
                        // never sees a partly built set.
                        fFiltered.clear();
                        fFiltered.addAll(filtered);
                        fModel.refresh();
                        // Rechecks the root, which discards the user's earlier checks after every
                        // filter change.
                        selectAll();

                        //Show everything.
                        if (!fFiltered.isEmpty())
                        {
                            expandAll();
                        }
                    }
                });
            }
        });
    }
}
