package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeUtils;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * MLintPrefsHelper defines the logic for the MCode Analyzer preferences panel.
 *
 * We define interfaces that MessageSorter and MLintMessageDefinitions implementations
 * must perform. The real implementations are used in production. There the
 * MLintMessageDefinitions uses real MLint calls. Mocks can be provided for testing.
 */
public class MLintPrefsHelper {
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private static final String PREFIX = "mlint.";
    /**
     * ENABLED and DISABLED are the parent objects of BY_ENABLED_STATE. Its getChildren compares by
     * identity, so parents must be these exact instances.
     */
    private static final String ENABLED = intlString("tree.enabled");
    private static final String DISABLED =  intlString("tree.disabled");
    /**
     * Default-locale collator, so category and message order follows the user's locale.
     */
    private static final Collator COLLATOR = Collator.getInstance();

    private static final Comparator MESSAGE_DEFINITION_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            MLint.MessageDefinition md1 = (MLint.MessageDefinition) o1;
            MLint.MessageDefinition md2 = (MLint.MessageDefinition) o2;
            return COLLATOR.compare(md1.getMessage(), md2.getMessage());
        }
    };

    private static final Comparator CATEGORY_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            MLint.Category c1 = (MLint.Category) o1;
            MLint.Category c2 = (MLint.Category) o2;
            return COLLATOR.compare(c1.getName(), c2.getName());
        }
    };

    /**
     * Keys get the "mlint." prefix. For example, "tree.enabled" reads "mlint.tree.enabled".
     */
    static String intlString(String key) {
        return sRes.getString(PREFIX + key);
    }

    //
    // Determines whether or not the compiler license is available.
    // The result is cached after the first check.
    //
    private static Boolean sHasCompiler;
    /**
     * Computed once per JVM. A false result, including one caused by MATLAB being unavailable on
     * the first call, is kept for later calls.
     */
    static synchronized boolean hasCompilerLicense() {
        if (sHasCompiler == null) {
            sHasCompiler = Matlab.isMatlabAvailable()  &&
                    MLLicenseChecker.hasLicense("compiler");
        }
        return sHasCompiler;
    }

    private final MLintMessageDefinitions fDefinitions;
    private final DefaultTreeModel fTreeModel;
    // Current MLintConfiguration, which represents what would be saved if the user
    // clicks the save button.
    private MLintConfiguration fConfig;
    // Configuration string when the editor was constructed - if the current string
    // is different, then it means the user has modified the configuration.
    private String fOriginalConfigString;
    private MessageSorter fSortBy;
    /**
     * True when the default settings file on disk has entries. It is recomputed on every baseline
     * reset and cleared by restoreDefaults.
     */
    private boolean fDefaultsModified;

    public static MessageSorter[] getSortByList() {
        return new MessageSorter[] {BY_MLINT_CATEGORY, BY_ENABLED_STATE};
    }

    //////////////////////////////////////////////////////////////////////
    // Nested Classes
    ////

    /*
     * MLintMessageDefinitions is responsible for providing the available
     * message definitions for the editor.
     */
    public interface MLintMessageDefinitions {
        List getCategories();
        List getMessageDefinitions();
    }

    private static class RealMLintMessageDefinitions implements MLintMessageDefinitions {
        public List getCategories() {
            return MLint.getCategories();
        }

        public List getMessageDefinitions() {
            return MLint.getMessageDefinitions();
        }
    }

    /**
     * MessageSorter defines how messages will be displayed in the editor.
     * This class is responsible for pulling out the parent nodes and for
     * computing the children beneath those nodes.
     */
    public interface MessageSorter {
        /**
         * Return true if this sorter uses a checkbox to represent parent
         * categories/parent nodes, false to use a default rendering.
         */
        boolean shouldCategoriesBeCheckboxes();

        /**
         * Return all the root-level parent objects to display in the tree.
         */
        List getParentNodes(MLintMessageDefinitions definitions);

        /**
         * Based on the specified parent node, find all the children that should render
         * under it. Each sorter implementation may use a different object to represent
         * the parent node.
         *
         * A MessageSorter must be able to map the parent object back to its nodes
         * returned by {@link #getParentNodes}. For example, testing equality if
         * getParentNodes returns User objects, this method may only be called with User
         * objects returned by getParentNodes.
         *
         * @param parent
         * @param messages a list of {@link MLint.MessageDefinition} instances that could
         * be children. The MessageSorter implementation is responsible for pulling out
         * the valid subset.
         */
        List getChildren(MLintConfiguration config, Object parent, List messages);

        /**
         * Most implementations should override this to return an internationalized
         * string to represent this sorter.
         */
        String toString();
    }

    public static final MessageSorter BY_MLINT_CATEGORY = new MessageSorter() {
        public boolean shouldCategoriesBeCheckboxes() {
            return true;
        }

        public List getParentNodes(MLintMessageDefinitions definitions) {
            // Copies the list before sorting so the list returned by the definitions is not
            // reordered.
            ArrayList result = new ArrayList(definitions.getCategories());
            Collections.sort(result, CATEGORY_COMPARATOR);
            return result;
        }

        public List getChildren(MLintConfiguration config, Object parent, List messages) {
            List children = new ArrayList();
            // parent is of class MLint.Category
            MLint.Category category = (MLint.Category) parent;
            for (Iterator iter = messages.iterator(); iter.hasNext(); ) {
                MLint.MessageDefinition message = (MLint.MessageDefinition) iter.next();
                if (message.getCategoryTag().equals(category.getTag())) {
                    children.add(message);
                    }
            }
            return children;
        }

        public String toString() {
            return intlString("groupBy.category");
        }
    };

    public static final MessageSorter BY_ENABLED_STATE = new MessageSorter() {
        public boolean shouldCategoriesBeCheckboxes() {
            return false;
        }

        public List getParentNodes(MLintMessageDefinitions definitions) {
            // Disabled is listed first, then Enabled.
            return Arrays.asList(new String[] { DISABLED, ENABLED });
        }

        public List getChildren(MLintConfiguration config, Object parent, List messages) {
            List children = new ArrayList();
            // Identity comparison. An equal string that is not the ENABLED instance is treated as
            // the disabled parent.
            boolean wantEnabled = (parent == ENABLED);
            for (Iterator iter = messages.iterator(); iter.hasNext(); ) {
                MLint.MessageDefinition message = (MLint.MessageDefinition) iter.next();
                // Grouping uses the current configuration, so toggling a message moves it only
                // when the tree is rebuilt.
                boolean currentEnabled = config.isEnabled(message.getTag(),
                                                          MLintUtils.defaultSelectionValue(message));
                if (currentEnabled == wantEnabled) {
                    children.add(message);
                }
            }
            return children;
        }

        public String toString() {
            return intlString("groupBy.enabled");
        }
    };

    ///////////////////////////////////////////////////////////////////////
    // MLint Preferences Editor Implementation Below
    ///

    public MLintPrefsHelper() {
        this(new RealMLintMessageDefinitions());
    }

    public MLintPrefsHelper(MLintMessageDefinitions definitions) {
        if (definitions == null)
            throw new IllegalArgumentException("'definitions' cannot be null");
        
        fDefinitions = definitions;
        // fConfig must be set before rebuildTreeModel, because the sorters and checked states read
        // it. The baseline is taken after loading, so a new helper reports no modification.
        fSortBy = BY_MLINT_CATEGORY;

        fConfig = MLintPrefsUtils.getActiveConfiguration();
        fTreeModel = new DefaultTreeModel(null);
        rebuildTreeModel();
        resetConfigurationString();
    }

    public boolean isEmlCategoryEnabled() {
        // A missing entry for the category counts as disabled.
        return fConfig.isCategoryEnabled("EML", false);
    }

    public void setEmlCategoryEnabled(boolean enabled) {
        fConfig.setCategoryEnabled("EML", enabled, false);
    }

    public boolean isDeploymentCategoryEnabled() {
        return fConfig.isCategoryEnabled("MCC", false);
    }

    public void setDeploymentCategoryEnabled(boolean enabled) {
        fConfig.setCategoryEnabled("MCC", enabled, false);
    }

    /**
     * Reset the in-memory settings model to the implied MLint defaults,
     * even if that doesn't match the last-saved version.
     */
    public void restoreDefaults() {
        // An empty configuration bound to the default settings file. The baseline string is not
        // reset, so isModified can turn true.
        fConfig = MLintConfiguration.createEmpty(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
        fDefaultsModified = false;
        rebuildTreeModel();
    }

    /**
     * Returns if the defaults have been changed, so should get reset when users click restore
     * defaults. This will handle the case of default having non empty file and restore defaults
     * being clicked.
     */
    public boolean areDefaultsChanged() {
        // && binds tighter than ||. Defaults count as changed if the flag is set, or if the
        // current config is the default file and has entries.
        return fDefaultsModified || MLintPrefsUtils.DEFAULT_SETTINGS_FILE.equals(fConfig.getFile()) &&
                !fConfig.isEmpty();
    }

    /**
     * Commit the current in-memory settings to the default MLint settings file
     * that will represent default MLint behavior for all files not configured
     * in a per-directory MLint configuration file.
     */
    public void commitDefault() throws IOException {
        commitFile(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
    }

    /**
     * Commit the current in-memory settings to disk at the specified location.
     * The file will simultaneously become the active MLint configuration file.
     */
    public void commitFile(File targetFile) throws IOException {
        assert targetFile != null;
        // The write is skipped when the message string matches the baseline and the target is the
        // configuration's own file. The target still becomes the active configuration and the new baseline.
        if (isModified() || !targetFile.equals(fConfig.getFile())) {
            doSaveAs(targetFile);
        }
        MLintPrefsUtils.useConfiguration(targetFile);
        resetConfigurationString();
    }

    public boolean isModified() {
        // Change is detected by comparing the serialized message set, not by object state.
        return !fConfig.getMessagesAsString().equals(fOriginalConfigString);
    }

    public MLintConfiguration getConfiguration() {
        return fConfig;
    }

    public void setConfiguration(MLintConfiguration config) {
        if (config == null)
            throw new IllegalArgumentException("'config' cannot be null");
        fConfig = config;
        rebuildTreeModel();
        resetConfigurationString();
    }

    public MessageSorter getSortBy() {
        return fSortBy;
    }

    public void setSortBy(MessageSorter sortBy) {
        assert sortBy != null;
        // Sorters are compared with equals, which for these anonymous instances is identity.
        // Setting the same sorter does not rebuild.
        if (!fSortBy.equals(sortBy)) {
            fSortBy = sortBy;
            rebuildTreeModel();
        }
    }

    public TreeModel getMessageTreeModel() {
        return fTreeModel;
    }

    /**
     * Rebuild the message tree from the current list of MLint messages. Note
     * that child nodes will only be created for messages in the current message
     * list. Parent nodes that end up with no children are left out of the tree.
     * Leaf nodes will exist even for messages that are disabled and have been
     * excluded from the MLint configuration file - these nodes will just be
     * displayed as unchecked. Note also that the checked status of the nodes
     * is preserved if the configuration file already contains entries for the
     * various messages.
     */
    private void rebuildTreeModel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        List messages = fDefinitions.getMessageDefinitions();

        for (Iterator p = fSortBy.getParentNodes(fDefinitions).iterator(); p.hasNext(); ) {
            Object userObject = p.next();
            DefaultMutableTreeNode parentNode =
                    fSortBy.shouldCategoriesBeCheckboxes() ? new DefaultCheckBoxNode(userObject) :
                    new DefaultMutableTreeNode(userObject);

            // add the children for this node
            List children = fSortBy.getChildren(fConfig, userObject, messages);
            // Sorts the list returned by getChildren in place. Both sorters return a fresh
            // ArrayList.
            Collections.sort(children, MESSAGE_DEFINITION_COMPARATOR);
            for (Iterator c = children.iterator(); c.hasNext(); ) {
                MLint.MessageDefinition md = (MLint.MessageDefinition) c.next();

                // Deployment (MCC) messages are hidden without a compiler license, and EML
                // messages are hidden unless EML visibility is on. && binds before ||.
                if (md.getCategoryTag().equals("MCC") && !hasCompilerLicense() ||
                    md.getCategoryTag().equals("EML") && !MLintPrefsUtils.areEmlMessagesVisible()) {
                    continue;
                }
                boolean checked = fConfig.isEnabled(md.getTag(),
                                                    MLintUtils.defaultSelectionValue(md));
                parentNode.add(new DefaultCheckBoxNode(md, checked));
            }

            // finally add the parent node to the tree if it has any children
            if (parentNode.getChildCount() > 0) {
                root.add(parentNode);
            }
        }

        fTreeModel.setRoot(root);

        // ensure parent nodes are selected if every child is
        CheckBoxTreeUtils.synchronizeNodes(fTreeModel);
    }


    public void doSave() throws IOException {
        // Throws IllegalArgumentException when the configuration has no file.
        doSaveAs(fConfig.getFile());
    }

    public void doSaveAs(File target) throws IOException {
        if (target == null)
            throw new IllegalArgumentException("'file' cannot be null");
        fConfig.saveTo(target);
    }


    /**
     * Searches top-level nodes only. Under BY_ENABLED_STATE the parents are strings, so this
     * returns null.
     */
    public TreePath getPathTo(String catTag) {
        TreePath path = null;
        for (int index = 0; index < fTreeModel.getChildCount(fTreeModel.getRoot()); ++index) {
            DefaultMutableTreeNode tmp =
                    (DefaultMutableTreeNode) fTreeModel.getChild(fTreeModel.getRoot(), index);
            if (tmp.getUserObject() instanceof MLint.Category) {
                MLint.Category category = (MLint.Category) tmp.getUserObject();
                if (category.getTag().equals(catTag)) {
                    path = new TreePath(fTreeModel.getPathToRoot(tmp));
                    break;
                }
            }
        }
        return path;
    }


    private void resetConfigurationString() {
        // New baseline for isModified. The defaults flag is also recomputed.
        fOriginalConfigString = fConfig.getMessagesAsString();
        computeDefaultSettingsModifiedFlag();
    }

    private void computeDefaultSettingsModifiedFlag() {
        try {
            MLintPrefsUtils.ensureDefaultSettingsFileExists();
            // The flag is true when the default file has any entries. On a read or format error it
            // keeps its previous value and the error is only logged.
            fDefaultsModified = !MLintConfiguration.read(MLintPrefsUtils.DEFAULT_SETTINGS_FILE, true).isEmpty();

        } catch (IOException e) {
            Log.logException(e);
        } catch (MLintConfiguration.FormatException e) {
            Log.logException(e);
        }
    }
}
