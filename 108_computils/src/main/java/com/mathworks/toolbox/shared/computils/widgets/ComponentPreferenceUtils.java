package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mlwidgets.explorer.util.ExplicitColorAndFontProvider;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.Disposable;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.ComponentTree;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.util.tree.VisitStrategy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * This class represents a series of utilities to make it easier to ensure that components follow user preferences. For
 * example by default textual components that are added to a dialog will be white space with black text.  After using
 * this class they will follow the currently set background and foreground (text) colors
 */
public class ComponentPreferenceUtils
{
    /**
     * Interface for marking components to use the preference utils to manage them. In some situations the parent class
     * may not be enough to distinguish that class from the class of the desired objects (e.g. a tab on a tabbed pane).
     * By implementing this interface all of the child components of this object will be managed by this class
     */
    public interface ManagedComponent
    {
    }

    /**
     * These are the basic types of swing components that know how to manage instances of {@link ManagedComponent} as
     * well as how to interact with color and font preferences
     */
    private static final Collection<Class<?>> MANAGED_COMPONENT_TYPES = new CopyOnWriteArrayList<Class<?>>();
    static
    {
        // Matching uses isAssignableFrom, so subclasses and implementors of these types also count
        // as managed.
        MANAGED_COMPONENT_TYPES.add(JTextComponent.class);
        MANAGED_COMPONENT_TYPES.add(JList.class);
        MANAGED_COMPONENT_TYPES.add(JTable.class);
        MANAGED_COMPONENT_TYPES.add(JTree.class);
        MANAGED_COMPONENT_TYPES.add(ManagedComponent.class);
    }

    /**
     * Adds another class as a managed component type. These are used to indicate that the specified component instances
     * understand {@link ManagedComponent} and will manage their subcomponents as well as colors and fonts
     *
     * @param newType type of {@link Component} which knows how to manage subcomponents and colors/fonts
     */
    public static void addManagedComponentType(Class<? extends Component> newType)
    {
        // Duplicates are not filtered. The copy-on-write list lets types be added while a walk is
        // iterating over it.
        MANAGED_COMPONENT_TYPES.add(newType);
    }

    /**
     * Predicate that can be used to filter a tree of components down to those that are of one of the managed
     * component types
     */
    private static final Predicate<Component> MANAGED = new ManagedPredicate();
    /** Predicate that will match components that are not explicitly excluded */
    private static final Predicate<Component> NOT_EXCLUDED = new NotExcludedPredicate();

    // Utility class
    private ComponentPreferenceUtils()
    {
        super();
    }

    /**
     * Adds a mechanism so the color preferences will be taking into account when drawing all managed components in the
     * provided container. Managed components are those that are one of the 'known' components as well as for instances of {@link ManagedComponent} and any objects which are
     * added to a managed component.
     * <p/>
     * Subclasses of known component implementations are treated as normal instances but may be ignored if descending
     * from a {@link ManagedComponent}.
     *
     * @param container GUI object to manage color preferences for
     * @return disposable which can be used to remove the color preferences association
     * @see #addManagedComponentType
     */
    public static Disposable manage(Container container)
    {
        final ParameterRunnable<Component> code = new ParameterRunnable<Component>()
        {
            // Pull the colors from the preferences

            public void run(Component component)
            {
                // Colors are read on every run, so a preference change reapplies the current
                // values rather than those captured at manage time.
                final Color background = ColorPrefs.getBackgroundColor();
                final Color foreground = ColorPrefs.getTextColor();
                component.setBackground(background);
                component.setForeground(foreground);
                // MJEditorPane also gets the colors through its own setters.
                if(component instanceof MJEditorPane)
                {
                    ((MJEditorPane)component).setBackgroundColor(background);
                    ((MJEditorPane)component).setFontColor(foreground);
                }
            }
        };

        // One listener serves both color keys, and it recolors the whole container tree on each
        // change.
        final PrefListener listener = new PreferenceListener(container, code);
        ColorPrefs.addColorListener("ColorsBackground", listener);
        ColorPrefs.addColorListener("ColorsText", listener);
        manage(container, code);
        // Disposing detaches only the color preference listeners. The container listeners added by
        // manage(container, code) stay on the tree.
        return new Disposable()
        {
            public void dispose()
            {
                ColorPrefs.removeColorListener("ColorsBackground", listener);
                ColorPrefs.removeColorListener("ColorsText", listener);
            }
        };
    }

    /**
     * A single listener goes on every container in the tree, so additions at any depth reach it.
     * Newly added subtrees get the listener as well.
     */
    private static void manage(Container container,
                               final ParameterRunnable<Component> code)
    {
        final ContainerListener listener = new ContainerListener()
        {
            public void componentAdded(ContainerEvent e)
            {
                // Register a listener so subcomponents added to this
                // directly will be handled

                // Note that we can't use TreeUtils to find all descendants
                // and add we aren't sure that we'd see all additions as
                // generated events (e.g. there could be multiple levels
                // added.
                for(Container child : findContainers(e.getChild()))
                {
                    // Look for any occurrences of this container and remove our filter then add it
                    // back on.  We will end up with several of them, but will only run once per event
                    child.removeContainerListener(this);
                    // Removing first means a container in a re-added subtree never holds this
                    // listener twice.
                    child.addContainerListener(this);
                }

                // Add the preferences to this and all of its descendants
                final Component added = e.getChild();
                if(added instanceof Container)
                {
                    runRecursively((Container)added, code);
                }
                else if(NOT_EXCLUDED.accept(added) && (hasManagedAncestor(added) || MANAGED.accept(added)))
                {
                    code.run(added);
                }
            }

            public void componentRemoved(ContainerEvent e)
            {
                // Remove the container handler to any removed containers
                for(final Container child : findContainers(e.getChild()))
                {
                    // This is an important part of this process, otherwise things leak
                    child.removeContainerListener(this);
                }
            }
        };

        // Find all of the containers in this tree
        for(Container container1 : findContainers(container))
        {
            // Add this as a listener on them so we can continue to watch for a plethora of components from being
            // added
            container1.addContainerListener(listener);
        }

        // Add everything in this container the current look
        runRecursively(container, code);
    }

    /**
     * Applies the code to the container itself or its descendants, widened to everything when a
     * ManagedComponent encloses it.
     */
    private static void runRecursively(Container container, ParameterRunnable<Component> code)
    {
        Collection<Component> components;

        // If the container is or lies inside a ManagedComponent then every child is handled,
        // otherwise only the managed components are
        if(hasManagedAncestor(container))
        {
            components = findAllChildren(container);
        }
        else
        {
            components = findComponents(container);
        }

        for(Component child : components)
        {
            code.run(child);
        }
    }

    /**
     * The component itself counts, so a ManagedComponent root returns true.
     */
    private static boolean hasManagedAncestor(Component component)
    {
        Component parent = component;
        while(parent != null)
        {
            if(parent instanceof ManagedComponent)
            {
                return true;
            }

            parent = parent.getParent();
        }

        return false;
    }

    /**
     * Finds all of the containers that are stored in this tree
     *
     * @param root root of the container search
     * @return the collection of containers found
     */
    private static Collection<Container> findContainers(Component root)
    {
        // The HashSet collapses containers reached more than once.
        return TreeUtils.find(TreeUtils.subtree(ComponentTree.getInstance(root), root),
                              new VisitStrategy(NOT_EXCLUDED,
                                                TreeUtils.instanceOf(Container.class)),
                              new HashSet<Container>());
    }

    /**
     * Finds all of the components that may be contained in this node.  This includes all descendants of all types
     *
     * @param root root of the container search
     * @return the collection of components found
     */
    private static Collection<Component> findAllChildren(Component root)
    {
        return TreeUtils.find(TreeUtils.subtree(ComponentTree.getInstance(root), root),
                              new VisitStrategy(NOT_EXCLUDED, NOT_EXCLUDED),
                              new HashSet<Component>());
    }

    /**
     * Finds all of the components that need to be managed in this container.  This walks the components that are not
     * excluded and collects those of a managed component type.  For any instance of {@link ManagedComponent} all of
     * its descendants are collected instead.
     *
     * @param parent parent to find components in
     * @return collection of all components that are contained
     */
    private static Collection<Component> findComponents(final Container parent)
    {
        // The walk is limited to the subtree rooted at parent, not the whole window.
        final Tree<Component> tree = TreeUtils.subtree(ComponentTree.getInstance(parent), parent);
        final Collection<Component> components = new HashSet<Component>();

        // We can use a complicated and special visit strategy which will advance all the way down the components
        // looking for components when it hits managed children.  If the top of the tree is managed and it is an
        // instance of one of the manageable components then it will be found

        // When it hits a managed component it will be added.  If a component doesn't have a managed ancestor then it
        // won't be visited
        final VisitStrategy strategy = new VisitStrategy(
            new Predicate<Component>()
            {
                public boolean accept(Component component)
                {
                    // A ManagedComponent contributes all its non-excluded descendants directly.
                    // Returning false keeps the walk from also entering it with the narrower
                    // managed filter.
                    if(component instanceof ManagedComponent)
                    {
                        // Special case this since we always want to know the children of this
                        components.addAll(findAllChildren(component));
                        return false;
                    }

                    return NOT_EXCLUDED.accept(component);
                }
            },
            TreeUtils.and(MANAGED, NOT_EXCLUDED));

        // The same set gets both the nested findAllChildren results and the walk's matches, so
        // duplicates merge.
        return TreeUtils.find(tree, strategy, components);
    }

    private static class PreferenceListener implements PrefListener
    {
        private final Container fParent;
        private final ParameterRunnable<Component> fCode;

        private PreferenceListener(Container parent,
                                   ParameterRunnable<Component> code)
        {
            fParent = parent;
            fCode = code;
        }

        public void prefChanged(PrefEvent prefEvent)
        {
            runRecursively(fParent, fCode);
        }
    }

    /**
     * Predicate which will match all {@link #MANAGED_COMPONENT_TYPES managed components}
     */
    private static class ManagedPredicate implements Predicate<Component>
    {
        /**
         * Stops at the first registered type that matches. MJMultilineLabel is rejected even when
         * it matches one.
         */
        public boolean accept(Component component)
        {
            boolean handled = false;
            Class<?> componentCls = component.getClass();
            for(Class<?> cls : MANAGED_COMPONENT_TYPES)
            {
                handled = cls.isAssignableFrom(componentCls);
                if(handled)
                {
                    break;
                }
            }

            return handled && !(component instanceof MJMultilineLabel);
        }
    }

    private static class NotExcludedPredicate implements Predicate<Component>
    {
        /**
         * Checks on the parent exclude direct children of tables and lists. Each check runs on its
         * own, per component.
         */
        public boolean accept(Component component)
        {
            // Leave the colors of these components, and of the children of tables and lists, alone
            return !(component instanceof JButton) &&
                   !(component instanceof JScrollBar) &&
                   !(component.getParent() instanceof JTable) &&
                   !(component instanceof JTableHeader) &&
                   !(component.getParent() instanceof JList) &&
                   !(component instanceof JToolBar) &&
                   !(component instanceof JComboBox) &&
                   !(component instanceof JProgressBar) &&
                   !(component instanceof ExplicitColorAndFontProvider);
        }
    }
}
