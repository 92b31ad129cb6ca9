package com.mathworks.widgets.desk;

import com.google.common.base.Preconditions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.XMLUtils;
import com.mathworks.util.ClassLoaderBridge;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;

import org.apache.commons.io.FilenameUtils;

/**
 * Class to support Recently Opened Files functionality common across many 
 * tools.
 */
public class RecentFiles {
    /**
     * This also bounds the cleanup of stored preference keys in save.
     */
    public static final int PER_TOOL_LIMIT = 12;
    public static final String RECENT_FILE_PREFIX = "recent_files";
    
    /**
     * Object to record information for each Recent Files widget managed by
     * the RecentFiles class
     */
    public static class Tool {
        private final String iName;
        private final String iLabel;
        private final Opener iOpener;
        private final IconSupplier iIconSupplier;
        private final String iPrefKey;
        private int iLimit;
        /**
         * The most recent path comes first. addFile keeps the list free of duplicates and no
         * longer than iLimit.
         */
        private final Deque<String> iPathNameList = new LinkedList<String>();
        
        Tool(String name, String label, Opener opener, IconSupplier iconSupplier, String prefKey, int limit) {
            iName = name;
            iLabel = label;
            iOpener = opener;
            iIconSupplier = iconSupplier;
            iPrefKey = prefKey;
            iLimit = limit;
        }
    }
    
    private final Map<String, Tool> fToolMap = new HashMap<String, Tool>();
    private final List<String> fToolNames = new ArrayList<String>();
    
    /**
     * Add a named client to this Recent Files instance
     * 
     * The tools and their locations to be reopened will be restored from preferences.
     * 
     * @param name the unique name to identify the client
     * @param label the localized label shown to the end user
     * @param opener called to reopen a file
     * @param iconSupplier called to obtain an icon for a file (may be null)
     * @param prefKey used to save and restore list of files
     * @param limit the maximum number of files to manage
     */
    public void addTool(String name, String label, Opener opener, IconSupplier iconSupplier, String prefKey, int limit) {
        addTool(new Tool(name, label, opener, iconSupplier, prefKey, limit));
    }
    
    /**
     * Add a named client to this Recent Files instance
     * 
     * The tools and their locations to be reopened will be restored from preferences.
     * 
     * @param tool details of the tool to be managed
     */
    public void addTool(Tool tool) {
        // A repeated name appears twice in getToolNames, while the map keeps only the later Tool.
        fToolNames.add(tool.iName);
        fToolMap.put(tool.iName, tool);
        // Stored paths are loaded right away. Reading stops after limit entries.
        recall(tool.iPrefKey, tool.iPathNameList, tool.iLimit);
    }

    /**
     * Changes the number of files to manage
     *
     * Lowering the limit discards entries beyond the limit, also from the stored preferences.
     * @param toolName specifies the tool
     * @param limit the maximum number of files to manage
     */
    public void setLimit(String toolName, int limit) {
        Preconditions.checkNotNull(toolName, "toolName must not be null");
        Tool tool = fToolMap.get(toolName);
        Preconditions.checkState(tool != null, "Can't set limit for %s before calling addTool", toolName);
        // Raising the limit does not reload entries from preferences. Only lowering trims from the
        // oldest end and rewrites the stored keys.
        if (limit < tool.iLimit) {
            Deque<String> deque = tool.iPathNameList;
            while (deque.size() > limit)
                deque.removeLast();
            save(tool.iPrefKey, tool.iPathNameList);
        }
        tool.iLimit = limit;
    }
    
    /**
     * Adds a file to be managed for a tool for which addTool has been called.
     *
     * @param toolName referencing a tool previously added using addTool
     * @param pathName the path of the file
     */
    public void addFile(String toolName, String pathName) {
        // The list is not synchronized, so updates belong on the event thread. The assert checks
        // this only when assertions are enabled.
        assert(EventQueue.isDispatchThread());
        Preconditions.checkNotNull(toolName, "toolName must not be null");
        Preconditions.checkArgument(pathName != null && pathName.length() > 0, "pathName cannot be null or empty");
        Tool tool = fToolMap.get(toolName); 
        Preconditions.checkState(tool != null, "Can't add file for %s before calling addTool", toolName);
        
        // remove any existing occurrence of pathName from list
        for (Iterator<String> it = tool.iPathNameList.iterator(); it.hasNext(); ) {
            String p = it.next();
            // TODO: the following is not really right; file canonicalization should be used, including symlinks
            //       on platforms which support such.  Also, the pathName should be canonicalized on insertion 
            //       into the list and comparisons made thereafter on canonicalized paths.
            final boolean equal;
            // Paths compare case-sensitively on Unix and case-insensitively elsewhere, so "/a/B.m"
            // and "/a/b.m" are distinct only on Unix.
            if (PlatformInfo.isUnix()) {
                equal = p.equals(pathName);
            } else {
                equal = p.equalsIgnoreCase(pathName);
            }
            if (equal)
                it.remove();
        }
        
        // add the new entry to the front of the list
        Deque<String> deque = tool.iPathNameList;
        // A path that is already listed is moved to the front rather than duplicated.
        deque.addFirst(pathName);

        // keep list no longer than the limit
        if (deque.size() > tool.iLimit)
            deque.removeLast();
        
        // Every call rewrites all stored keys for the tool.
        save(tool.iPrefKey, deque);
    }

    /**
     * Returns a list of the tool names added in {@link #addTool(String, String, Opener, IconSupplier, String, int)}
     * @return a list of the tool names added in {@link #addTool(String, String, Opener, IconSupplier, String, int)}
     */
    public List<String> getToolNames() {
        return Collections.unmodifiableList(fToolNames);
    }
    
    /**
     * Get the label corresponding to a tool name
     * @param toolName
     * @return the label or null if not found
     */
    public String getToolLabel(String toolName) {
        Tool tool = fToolMap.get(toolName); 
        return tool == null ? null : tool.iLabel;
    }
    
    /**
     * Returns a list of Actions associated with a given toolName
     * @param toolName passed to {@link #addTool(String, String, Opener, IconSupplier, String, int)}
     * @return a list of Actions associated with a given toolName
     */
    public List<Action> getReopenActions(String toolName) {
        Preconditions.checkNotNull(toolName, "toolName must not be null");
        Tool tool = fToolMap.get(toolName); 
        Preconditions.checkState(tool != null, "Can't set limit for %s before calling addTool", toolName);
        // Actions are built fresh on each call, newest first. Later changes to the list do not
        // update them.
        List<Action> actionList = new ArrayList<Action>(tool.iPathNameList.size());
        for (String pathName : tool.iPathNameList) {
            actionList.add(new ReopenAction(pathName, tool.iIconSupplier, tool.iOpener));
        }
        return actionList;
    }
    
    private static final String RECENT_FILES_TAG = "recent_files";
    private static final String OPENER_ATTRIBUTE = "opener";
    private static final String ICON_SUPPLIER_ATTRIBUTE = "icon_supplier";
    private static final String PREF_KEY_ATTRIBUTE = "pref_key";
    private static final String LIMIT_ATTRIBUTE = "limit";
    
    
    /**
     * Loads a list of tools from the recent_files children of a SimpleElement.
     * @param root element whose recent_files children describe the tools
     * @return a list filled with {@code Tool} objects representing all recent_files tool specifications found in {@code root}
     * @throws DataFormatException if a recent_files element lacks the id or pref_key attribute
     * 
     * The id attribute is required and is used for localization.  When a ResourceBundle is
     * given, the label is looked up with the key parts "RecentFiles", id and "Label";
     * otherwise the label is the same as id. 
     * 
     * The opener and icon_supplier attributes name the classes to instantiate.
     * 
     * The pref_key attribute is the preference used to save and restore the path names. 
     * 
     * The limit attribute is the maximum number of pathnames to display
     * and defaults to RecentFiles.PER_TOOL_LIMIT if missing
    */
    public static List<Tool> getTools(SimpleElement root) throws DataFormatException
    {
        final List<Tool> tools = new ArrayList<Tool>();
        ResourceBundle bundle = XMLUtils.readResourceBundleAttribute(root);
        final SimpleNodeList actionNodes = root.getChildrenByTagName(RECENT_FILES_TAG);
        final int length = actionNodes.getLength();
        for (int i = 0; i < length; i++) {
            SimpleElement actionNode = (SimpleElement) actionNodes.item(i);
            String name = XMLUtils.readIdAttribute(actionNode, RECENT_FILES_TAG);
            if (name == null)
                throw new DataFormatException(RECENT_FILES_TAG + " missing id attribute");
            // With a bundle, the label comes from the key parts "RecentFiles", the id and "Label".
            // Without one, the id is the label.
            String label = bundle == null ? name : XMLUtils.getString(bundle, new String[]{"RecentFiles", name, "Label"});
            // A class that cannot be found, created or matched to the interface yields null here,
            // not an error.
            Opener opener = (Opener) createFromClassName(actionNode.getAttribute(OPENER_ATTRIBUTE), name, Opener.class);
            IconSupplier iconSupplier = (IconSupplier) createFromClassName(actionNode.getAttribute(ICON_SUPPLIER_ATTRIBUTE), name, IconSupplier.class);
            // Only pref_key is required here. opener and icon_supplier are not checked.
            String prefKey = actionNode.getAttribute(PREF_KEY_ATTRIBUTE);
            if (prefKey == null) 
                throw new DataFormatException(RECENT_FILES_TAG + " for " + name 
                        + " missing " + PREF_KEY_ATTRIBUTE + " attribute");
            int limit = XMLUtils.readIntegerAttribute(actionNode, LIMIT_ATTRIBUTE, PER_TOOL_LIMIT);
            tools.add(new Tool(name, label, opener, iconSupplier, prefKey, limit));
        }
        
        return tools;
    }

    /**
     * This returns an instance only if it is assignable to clazz. Every failure is logged and
     * gives null. The class needs an accessible no-argument constructor.
     */
    private static Object createFromClassName(String className, String name, Class clazz) {
        Object object = null;
        try {
            final Class specifiedClazz = ClassLoaderBridge.findClass(className);
            object = specifiedClazz.newInstance();
            if (!clazz.isInstance(object)) {
                Log.log(className + " for " + name + " is not a " + clazz + " instance\n");
                object = null;
            }
        } catch (ClassNotFoundException ce) {
            Log.log("Unable to find class " + className + " for " + name + "\n");
        } catch (InstantiationException ie) {
            Log.log("Unable to instantiate " + className + " for " + name + "\n");
        } catch (IllegalAccessException ae) {
            Log.log("Unable to access " + className + " for " + name + "\n");
        }
        return object;
    }
    
    private static void recall(String key, Deque<String> list, int limit) {
        for (int i = 0; i < limit; i++) {
            // Keys are 1-based, so prefKey "files" reads "files1", "files2" and so on. Reading
            // stops at the first missing or empty entry.
            final String fileName = Prefs.getStringPref(key + (i + 1), "");
            if (fileName == null || fileName.length() <= 0)
                break;
            list.add(fileName);
        }
    }
 
    private static void save(String key, Deque<String> list) {
        int i = 0;
        for (Iterator<String> it = list.iterator(); it.hasNext(); i++) {
            final String fileName = it.next();
            // Entries go to keys 1..n in list order, with the newest at 1.
            Prefs.setStringPref(key + (i + 1), fileName);
        }
        // clean up stale preferences after the saved entries, up to PER_TOOL_LIMIT
        for (int j = i; j < PER_TOOL_LIMIT; j++) {
            String pref = key + (j + 1);
            if (Prefs.exists(pref))
                Prefs.remove(pref);
            else
                break;
        }
    }
    
    private static class ReopenAction extends MJAbstractAction {
        private final String iPathName;
        private final Opener iOpener;
        
        private ReopenAction(String pathName, IconSupplier iconSupplier, Opener opener) {
            iPathName = pathName;
            iOpener = opener;
            if (iconSupplier != null)
                putValue(SMALL_ICON, iconSupplier.getFileIcon(iPathName));
            // The menu text is only the file name, for example "b.m" for "/x/b.m". The full path
            // goes into the tooltip and the component name.
            putValue(NAME, FilenameUtils.getName(pathName));
            putValue(SHORT_DESCRIPTION, iPathName);
            putValue("ComponentName",  "recent_files:" + pathName);
        }
        
        public void actionPerformed(ActionEvent actionEvent) {
            if (iOpener != null)
                iOpener.open(iPathName);
        }
    }
    
    /**
     * The Opener interface is used to open a file specified by pathName
     */
    public interface Opener {
        void open(String pathName);
    }
    
    /**
     * The IconSupplier is used to return the Icon associated with the file specified by pathName
     */
    public interface IconSupplier {
        Icon getFileIcon(String pathName);
    }
    
}
