package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Profile;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.proj.table.PropertyTableSearchPredicate;
import com.mathworks.util.Holder;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.SearchTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.swing.JComponent;

/**
 * Static helpers that build settings property tables and wrap them with a search field; not meant
 * to be instantiated.
 */
public final class SettingsTableUtils
{
    //
    // Interface
    //
    
    private SettingsTableUtils() { }

    /**
     * Create a new <code>PropertyTable</code> containing all parameters of the given parameter sets.
     *
     * @param project           Associated project.
     * @param sets              All parameter sets to display in the table.
     * @param columns           Table columns.
     * @return New properties table.
     */
    public static PropertyTable<Param> createTable(final Project project,
                                                   final List<ParamSet> sets,
                                                   final List<? extends PropertyTableColumn<Param>> columns)
    {
        // An empty category list means rows are grouped by parameter instance name instead of by
        // key suffix.
        return createTable(project, sets, new ArrayList<String>(0), columns);
    }

    /**
     * Create a new <code>PropertyTable</code> containing the given parameters of a parameter set.
     *
     * @param configuration     Build configuration.
     * @param param             Default parameter set to display.
     * @param params            Parameters to include in the table.
     * @param categories        Key suffixes used to group parameters.
     * @param columns           Table columns.
     * @return New properties table.
     */
    public static PropertyTable<Param> createTable(final Configuration configuration,
                                                   final ParamSet param,
                                                   final List<Param> params,
                                                   final List<String> categories,
                                                   final List<? extends PropertyTableColumn<Param>> columns)
    {
        // The given parameters are wrapped in one set built from param, so the table has no
        // per-set group level.
        final ParamSet paramSet = new ParamSet(param, params);
        return createTable(configuration.getProject(), Arrays.asList(paramSet), categories, columns);
    }

    /**
     * Create a new <code>PropertyTable</code> containing all parameters of a given set of parameter sets.
     *
     * @param project           Associated project.
     * @param paramSets         List of parameter sets to display.
     * @param categoryIds       Key suffixes used to group parameters.
     * @param columns           Table columns.
     * @return New properties table.
     */
    public static PropertyTable<Param> createTable(final Project project,
                                                   final List<ParamSet> paramSets,
                                                   final List<String> categoryIds,
                                                   final List<? extends PropertyTableColumn<Param>> columns)
    {
        final Configuration configuration = project.getConfiguration();

        //
        // Generate groups from parameter categories
        //

        final List<PropertyTableNode<Param>> root = new ArrayList<PropertyTableNode<Param>>();
        // With exactly one set, rows go straight into root because rootGroup is null. With several
        // sets, each set gets a group labelled with its name. populate then receives null
        // topLevelGroups, which holds because every node it creates has a parent.
        if (paramSets.size() == 1) {
            populate(configuration, null, root, paramSets.get(0), categoryIds);
            
        } else {
            for (final ParamSet paramSet : paramSets) {
                final PropertyTableNode<Param> group = new PropertyTableNode<Param>(null, true, paramSet.getName());
                populate(configuration, group, null, paramSet, categoryIds);
                root.add(group);
            }
        }

        // The holder lets the listener refer to a model that is built later. Events that arrive
        // before holder.set at 162 are ignored by the null check.
        final Holder<PropertyTableModel<Param>> holder = new Holder<PropertyTableModel<Param>>();
        final PropertyChangeListener configurationListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                if (holder.get() != null) {
                    holder.get().fireChange();
                }
            }
        };
        // The model owns this cleanup. It removes the listener added at 161 and disposes each
        // ValueColumn, because each one registers its own configuration listener.
        final Runnable cleanup = new Runnable() {
            @Override
            public void run() {
                configuration.removePropertyChangeListener(configurationListener);
                //
                // Call cleanup on links.
                for (final PropertyTableColumn<Param> column : columns) {
                    if (column instanceof ValueColumn) {
                        ((ValueColumn)column).dispose();
                    }
                }
            }
        };

        //
        // Filter and search
        //

        final Predicate<Param> filter = new Predicate<Param>() {
            // A row is shown only when its key is both visible and enabled in the configuration at
            // filter time.
            @Override
            public boolean accept(final Param t) {
                return configuration.isParamVisible(t.getKey()) && configuration.isParamEnabled(t.getKey());
            }
        };
        final PropertyTableSearchPredicate<Param> searchPredicate
            = new PropertyTableSearchPredicate<Param>() {
                @Override
                public boolean accept(final Param param, final String searchTerm) {
                    // Case-insensitive substring match on the display name, with both sides
                    // upper-cased in the default locale.
                    final Locale locale = Locale.getDefault();
                    return param.getName().toUpperCase(locale).contains(searchTerm.toUpperCase(locale));
                }
            };

        // Registered before the model exists; the holder null check covers that gap.
        configuration.addPropertyChangeListener(configurationListener);
        holder.set(new PropertyTableModel<Param>(columns, cleanup, filter, searchPredicate, root));
        holder.get().expandAll();

        // Editors depend on the platform: Mac gets its own factory.
        final PropertyTableCellEditorFactory<Param> editorFactory =
            PlatformInfo.isMacintosh() ? new MacSettingsTableCellEditorFactory(configuration) :
                new DefaultSettingsTableCellEditorFactory(configuration);
        final PropertyTable<Param> table = new PropertyTable<Param>(holder.get(), editorFactory, false);
        table.setRowAsExpander(true);
        return table;
    }

    /**
     * Adds search field that filters the given table rows and returns the extended component.
     *
     *
     * @param table         The table to extend
     * @return              The extended component
     */
    public static <T> JComponent bindWithFilter(final PropertyTable<T> table)
    {
        return bindWithFilter(table, null);
    }

    /**
     * Adds search field that filters the given table rows and returns the extended component.
     *
     *
     * @param table             The table to extend
     * @param extraComponent    Optional component placed next to the search field
     * @return                  The extended component
     */
    public static <T> JComponent bindWithFilter(final PropertyTable<T> table,
                                                final Component extraComponent)
    {
        //
        // Set up search
        //
        final String defaultSearchText = table.getModel().getSearchText();

        final SearchTextField searchTextField = new SearchTextField("");
        searchTextField.getComponent().setName("settings.search.field");
        searchTextField.setPromptText(BuiltInResources.getString("settings.search.prompt"));

        final SearchTextField.Listener listener = new SearchTextField.Listener() {
            @Override
            public void search(final String searchTerm) {
            }

            @Override
            public void searchTextChanged(final String searchTerm) {
                // Any active edit is ended before the filter changes which rows are present.
                table.stopEditing(PlatformInfo.isMacintosh());
                // Clearing the field restores the search text the model had when it was bound,
                // which is not necessarily empty.
                if (searchTerm.isEmpty()) {
                    table.setSearchText(defaultSearchText);
                } else {
                    table.setSearchText(searchTerm);
                }

                table.getComponent().revalidate();
                table.getComponent().repaint();
            }

            @Override
            public void searchCleared() { }
        };

        // Columns are gap, growing search field, gap, plus "d, 3dlu" for the extra component. The
        // table spans all of them: 3 columns without the extra component, 5 with it.
        String rightSpec = "";
        int cols = 3;
        if (extraComponent != null) {
            rightSpec = ", d, 3dlu";
            cols = 5;
        }
        
        searchTextField.addSearchTextFieldListener(listener);
        final MJPanel content = new MJPanel(
            new FormLayout("3dlu, fill:d:grow, 3dlu" + rightSpec,
            "3dlu, fill:d, 3dlu, fill:d:grow"));
        content.setOpaque(false);
        final CellConstraints cc = new CellConstraints();

        // Rows are gap, search row, gap and a growing table row. The table sits in row 4, the
        // field at column 2 and the extra component at column 4.
        content.add(table.getComponent(), cc.xyw(1, 4, cols));
        content.add(searchTextField.getComponent(), cc.xy(2, 2));
        
        if (extraComponent != null) {
            content.add(extraComponent, cc.xy(4, 2));
        }
        return content;
    }
    

    //
    // Helpers
    //

    /**
     * Populate a group node with children taken from all parameters defined for the set using the given
     * category ID list.
     *
     * @param configuration     Build configuration.
     * @param rootGroup         Specified parameter set, or {@code null} if there are multiple parameter sets.
     * @param topLevelGroups    List of top-level groups being populated, or {@code null} if there is a specified
     *                          parameter set.
     * @param param             Parameter set.
     * @param categoryIds       Category IDs to populate group with.
     */
    private static void populate(final Configuration configuration,
                                 final PropertyTableNode<Param> rootGroup,
                                 final List<PropertyTableNode<Param>> topLevelGroups,
                                 final ParamSet param,
                                 final List<String> categoryIds)
    {
        // The stack holds the current nesting: rootGroup at the bottom (possibly null), then an
        // open instance group, then an open category group. A node whose parent is null is added
        // to topLevelGroups, so that list must be non-null whenever rootGroup is null.
        final Stack<PropertyTableNode<Param>> groupStack = new Stack<PropertyTableNode<Param>>();
        PropertyTableNode<Param> instanceGroup = null;
        PropertyTableNode<Param> categoryGroup = null;
        
        groupStack.push(rootGroup);
        for (final List<Param> groupedParams : groupByVisibleBaseParams(configuration,
                                                                        configuration.getActiveProfile(),
                                                                        param,
                                                                        param.getParams(),
                                                                        categoryIds)) {
            //
            // See if we need to create a new instance group
            //
            final Param firstParam = firstNonNull(groupedParams);
            final String categoryId = param.getCategoryName(firstParam);
            final String instanceId = firstParam.getInstanceName();

            // The row is marked as a leaf when the first present parameter's type reports finite.
            final boolean isLeaf = firstParam.getType().isFinite();

            //
            // Manage instance and other groups
            //

            if (categoryIds.isEmpty() && instanceId != null && (instanceGroup == null ||
                                                                     !instanceId.equals(instanceGroup.getGroupLabel()))) {

                if (instanceGroup != null) {
                    if (categoryGroup != null && groupStack.peek() == categoryGroup) {
                        categoryGroup = null;
                        groupStack.pop();
                    }
                    groupStack.pop();
                }
                // NEW group
                instanceGroup = new PropertyTableNode<Param>(groupStack.peek(), false, instanceId);

                if (instanceGroup.getParent() == null) {
                    topLevelGroups.add(instanceGroup);
                }

                groupStack.push(instanceGroup);

            } else if (categoryIds.isEmpty() && instanceId == null && instanceGroup != null) {

                // EXIT group
                instanceGroup = null;
                if (categoryGroup != null && groupStack.peek() == categoryGroup) {
                    categoryGroup = null;
                    groupStack.pop();
                }
                groupStack.pop();
            }

            // Category groups follow the same open, switch and close pattern, driven by the set's
            // category name for the first parameter.
            if (categoryId != null && (categoryGroup == null ||
                                       !categoryId.equals(categoryGroup.getGroupLabel()))) {

                if (categoryGroup != null) {
                    groupStack.pop();
                }

                // NEW category group

                categoryGroup = new PropertyTableNode<Param>(groupStack.peek(), false, categoryId);

                if (categoryGroup.getParent() == null) {
                    topLevelGroups.add(categoryGroup);
                }

                groupStack.push(categoryGroup);

            } else if (categoryId == null && categoryGroup != null) {

                // EXIT category

                categoryGroup = null;
                groupStack.pop();
            }


            //
            // Add a node for the grouped parameters under the current group.
            //

            final PropertyTableNode<Param> node =
                new PropertyTableNode<Param>(groupStack.peek(), isLeaf, groupedParams);

            // The parent is null only when there is no rootGroup and no group is open, so the row
            // becomes top-level.
            if (node.getParent() == null) {
                topLevelGroups.add(node);
            }
        }
    }

    private static Param firstNonNull(final List<Param> params) {
        for (final Param p : params) {
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * A parameter is hidden if it is always invisible for this set and profile, or if it is
     * experimental and not currently visible. Other visibility is left to the table filter.
     */
    private static boolean isInvisible(final Configuration configuration,
                                       final Profile profile,
                                       final ParamSet paramSet,
                                       final Param param) {
        return Configuration.isAlwaysInvisible(paramSet, param, profile)
            || (param.isExperimental() && !configuration.isParamVisible(param.getKey()));
    }
    
    /**
     * With no suffixes, each visible parameter becomes its own one-element row, in input order.
     * With suffixes, visible parameters whose key ends with suffix i are collected by key prefix
     * into slot i, and unfilled slots stay null. Example: suffixes [Min, Max] and keys rangeMin,
     * rangeMax, sizeMax give [rangeMin, rangeMax] and [null, sizeMax]. Keys that match no suffix
     * are dropped.
     */
    private static List<List<Param>> groupByVisibleBaseParams(final Configuration configuration,
                                                              final Profile profile,
                                                              final ParamSet paramSet,
                                                              final List<Param> params,
                                                              final List<String> suffixes)
    {
        if (suffixes.isEmpty()) {
            final List<List<Param>> result = new ArrayList<List<Param>>();
            for (final Param param : params) {
                if (!isInvisible(configuration, profile, paramSet, param)) {
                    result.add(Arrays.asList(param));
                }
            }
            return result;
        }
        
        // Template for new rows, so that set(i) can fill any slot.
        final List<Param> nulls = Collections.nCopies(suffixes.size(), (Param)null);
        final Map<String,List<Param>> groupedMap = new LinkedHashMap<String,List<Param>>();
        for (final Param param : params) {
            if (!isInvisible(configuration, profile, paramSet, param)) {
                for (int i = 0; i < suffixes.size(); i++) {
                    final String suffix = suffixes.get(i);
                    if (param.getKey().endsWith(suffix)) {
                        // The prefix is the key without its trailing suffix. For example, key
                        // aMaxbMax with suffix Max gives prefix aMaxb.
                        final String prefix = param.getKey().substring(0, param.getKey().length() - suffix.length());
                        List<Param> group = groupedMap.get(prefix);
                        if (group == null) {
                            group = new ArrayList<Param>(suffixes.size());
                            group.addAll(nulls);
                            groupedMap.put(prefix, group);
                        }
                        // A later parameter with the same prefix and suffix replaces the earlier
                        // one.
                        group.set(i, param);
                    }
                }
            }
        }
        
        // Rows follow the order in which each prefix was first seen, because the map is a
        // LinkedHashMap.
        return new ArrayList<List<Param>>(groupedMap.values());
    }
    
    /**
     * Return the "usable" screen bounds corresponding to the screen containing the given component
     * or the primary screen, if no component was given.
     */
    public static Rectangle getUsableScreenBounds(final Component component)
    {
        // Uses the component's screen configuration, or the default screen when no component or
        // configuration is given.
        final GraphicsConfiguration componentConfig = (component != null) ? component.getGraphicsConfiguration() : null;
        final GraphicsConfiguration config = (componentConfig != null) ? componentConfig
            : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

        final Rectangle size = config.getBounds();
        final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);

        // The bounds are the screen size less the insets. Example: 1920x1080 with a 40-pixel
        // bottom inset gives (0, 0, 1920, 1040).
        return new Rectangle(size.x + insets.left, size.y + insets.top, size.width - insets.left - insets.right,
            size.height - insets.top - insets.bottom);
    }
}
