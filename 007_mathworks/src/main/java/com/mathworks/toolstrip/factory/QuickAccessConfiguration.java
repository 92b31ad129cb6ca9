package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
*
* Data model class for the Quick Access Toolbar. This class is serializable to XML.
* It may refer to multiple tools (including separators) in order.
*
 */
public class QuickAccessConfiguration implements TSToolSetContents.Listener {
    /**
     *
     * Under what circumstances a tool shall be displayed.
     *
     */
    public static enum DisplayCondition {
        /**
         * Always present.
         */
        ALWAYS,
        /**
         * Displayed only when its tab is present.
         */
        WHEN_TAB_PRESENT,
        /**
         * Displayed only when its parent toolstrip is in the minimized state.
         */
        WHEN_TOOLSTRIP_MINIMIZED
    }

    /**
     *
     * May be used with {@linkplain QuickAccessConfiguration#moveTool(TSToolPath, Movement)} 
     * to move a tool in the list.
     *
     */
    public static enum Movement {
        /**
         * Moves the tool to the beginning of the list.
         */
        TO_BEGINNING,
        /**
         * Moves the tool one place toward the beginning of the list (to the left).
         */
        TOWARD_BEGINNING,
        /**
         * Moves the tool one place toward the end of the list (to the right).
         */
        TOWARD_END,
        /**
         * Moves the tool to the end of the list.
         */
        TO_END
    }

    /**
     *
     * Types of configuration changes. May be used by {@link ChangeListener} 
     * implementations to filter events.
     *
     */
    public static enum ChangeType {
        /**
         * A tool or separator was added.
         */
        ADD,
        /**
         * A tool or separator was removed.
         */
        REMOVE,
        /**
         * A tool or separator was moved to a different index in the list.
         */
        MOVE,
        /**
         * A label's visibility changed.
         */
        LABEL_VISIBILITY,
        /**
         * Configuration was loaded programatically or changed in some way other than adding,
         * removing or moving a tool or separator.
         */
        OTHER
    }

    /**
     * This is the single shared separator instance. Every separator entry in every configuration
     * refers to it.
     */
    private static Tool SEPARATOR = new Tool(new TSToolPath("no_tab", "no_section").appendTool("separator", "no_section"), DisplayCondition.ALWAYS);

    /**
     *
     * Instruction to display one tool at the given path under the given condition.
     *
     * @see TSToolPath
     *
     */
    public static class Tool {
        private final TSToolPath iPath;
        private final DisplayCondition iCondition;
        private boolean iIsLabelVisible;

        /**
         *
         * {@linkplain TSToolPath} for this reference.
         *
         * @return tool path
         */
        public TSToolPath getPath() {
            return iPath;
        }
        
        /**
         *
         * Condition under which the referenced tool should be displayed.
         *
         * @return {@linkplain DisplayCondition}
         */
        public DisplayCondition getDisplayCondition() {
            return iCondition;
        }
        
        /**
         *
         * Label visibility.
         *
         * @return label visibility
         */
        public boolean isLabelVisible() {
            return iIsLabelVisible;
        }

        /**
         *
         * Whether this tool reference represents a separator.
         *
         * @return whether this tool reference represents a separator
         */
        public boolean isSeparator() {
            // A separator is recognised only by being this one shared instance. Any copy made with
            // the copy constructor is treated as an ordinary tool, so code that copies entries
            // must reuse SEPARATOR for separators.
            return this == SEPARATOR;
        }

        private Tool(TSToolPath path, DisplayCondition condition) {
            iPath = path;
            iCondition = condition;
        }

        private Tool(Tool tool) {
            iPath = tool.iPath;
            iCondition = tool.iCondition;
            iIsLabelVisible = tool.iIsLabelVisible;
        }

        private void setLabelVisible(boolean b) {
            iIsLabelVisible = b;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hash use only the path, so display condition and label visibility are
            // ignored. indexOfTool therefore finds a tool whatever its condition, and all
            // separators are equal to each other because they share one path.
            return obj instanceof Tool && iPath.equals(((Tool)obj).iPath);
        }

        @Override
        public int hashCode() {
            return iPath.hashCode();
        }
    }

    /**
     *
     * Passed to {@link ChangeListener#configurationChanged(QuickAccessConfiguration.ChangeEvent)}.
     *
     */
    public static class ChangeEvent {
        private final QuickAccessConfiguration fSource;
        private final ChangeType fType;
        private final Tool fTool;
        private final int fFromIndex;
        private final int fToIndex;

        private ChangeEvent(QuickAccessConfiguration source, ChangeType type, Tool tool, int from, int to) {
            fSource = source;
            fType = type;
            fTool = tool;
            fFromIndex = from;
            fToIndex = to;
        }

        /**
         *
         * Data model where the change occurred.
         *
         * @return {@linkplain QuickAccessConfiguration}
         */
        public QuickAccessConfiguration getSource() {
            return fSource;
        }

        /**
         *
         * Type of change.
         *
         * @return {@linkplain ChangeType}
         */
        public ChangeType getType() {
            return fType;
        }

        /**
         *
         * Tool that changed.
         *
         * @return {@linkplain Tool}
         */
        public Tool getTool() {
            return fTool;
        }

        /**
         *
         * The previous index of the tool, or -1 if it was added.
         *
         * @return previous index of the tool
         */
        public int getFromIndex() {
            return fFromIndex;
        }

        /**
         *
         * The current index of the tool, or -1 if it was removed.
         *
         * @return current index of the tool
         */
        public int getToIndex() {
            return fToIndex;
        }
    }

    /**
     *
     * Callback invoked when the configuration changes.
     *
     * @see ChangeEvent
     *
     */
    public static interface ChangeListener {
        /**
         *
         * Called when configuration changes.
         *
         * @param event {@linkplain ChangeEvent}
         */
        public void configurationChanged(ChangeEvent event);
    }

    private final List<Tool> fToolList = new ArrayList<Tool>();
    private List<ChangeListener> fListenerList;
    private QuickAccessConfiguration fParent;

    /**
     *
     * Constructs an empty data model.
     *
     */
    public QuickAccessConfiguration() {
    }

    /**
     *
     * Make a copy of the given configuration.
     *
     * @param configuration other configuration
     */
    public QuickAccessConfiguration(QuickAccessConfiguration configuration) {
        for(Tool tool : configuration.fToolList) {
            if(tool.isSeparator()) {
                addSeparator();
            } else {
                // Only the tool list is copied; the parent and the listeners are not.
                addTool(tool.iPath, tool.iCondition, tool.isLabelVisible());
            }
        }
    }

    /**
     *
     * Make a child configuration.
     *
     * Children only contain the tools of their parent that are accepted by the filter. Separators are
     * kept only between accepted tools. Removing a tool by path from the child also removes it from the
     * parent.
     *
     * @param parent parent configuration
     * @param filter tool set filter that determines which tools are present in this child configuration
     */
    public QuickAccessConfiguration(QuickAccessConfiguration parent, Predicate<TSToolPath> filter) {
        // True while nothing has been kept yet or the last kept entry is a separator. This drops
        // leading separators and collapses runs of them. Example: parent [|, A, |, B, |, |, C]
        // with B rejected gives [A, |, C].
        boolean nullItem = true;
        for(Tool tool : parent.fToolList) {
            if(tool.isSeparator()) {
                if(!nullItem) {
                    // Separators are appended through addSeparator so the shared SEPARATOR
                    // instance is reused.
                    addSeparator();
                    nullItem = true;
                }
            } else if(filter.accept(tool.getPath())) {
                addTool(tool.iPath, tool.iCondition, tool.iIsLabelVisible);
                nullItem = false;
            }
        }
        // drop a trailing separator
        if(nullItem && !fToolList.isEmpty()) {
            fToolList.remove(fToolList.size()-1);
        }
        
        // The child is filled once, here. Later changes to the parent are not mirrored by this
        // class; only removeTool(TSToolPath) reaches from child to parent.
        fParent = parent;
    }

    /**
     *
     * Parent of this configuration, if any.
     *
     * @return parent
     */
    public QuickAccessConfiguration getParent() {
        return fParent;
    }

    /**
     *
     * Ordered list of {@linkplain Tool} references. See {@link Tool} for the meaning of referenced paths and
     * display conditions.
     *
     * @return list of tools
     */
    public List<Tool> getTools() {
        // This is a read-only view that reflects later changes. Callers cannot alter the Tool
        // entries because the label setter is private.
        return Collections.unmodifiableList(fToolList);
    }

    /**
     *
     * Append a tool to the end of the list with {@linkplain DisplayCondition#ALWAYS}.
     *
     * @param path {@linkplain TSToolPath}
     */
    public void addTool(TSToolPath path) {
        addTool(path, DisplayCondition.ALWAYS);
    }

    /**
     *
     * Append a tool to the end of the list with the given condition.
     *
     * @param path {@linkplain TSToolPath}
     * @param condition {@linkplain DisplayCondition}
     */
    public void addTool(TSToolPath path, DisplayCondition condition) {
        addTool(path, condition, false);
    }

    /**
     * 
     * Append a tool to the end of the list with the given condition and label visibility.
     *
     * @param path {@linkplain TSToolPath}
     * @param condition {@linkplain DisplayCondition}
     * @param labelVisible label visibility
     */
    public void addTool(TSToolPath path, DisplayCondition condition, boolean labelVisible) {
        Tool tool = new Tool(path, condition);
        tool.setLabelVisible(labelVisible);
        addTool(tool);
    }

    /**
     *
     * Append a separator to the end of the list.
     *
     */
    public void addSeparator() {
        addTool(SEPARATOR);
    }

    private void addTool(Tool tool) {
        fToolList.add(tool);
        // The new entry sits at size-1 after the add, and -1 marks it as having no previous index.
        notifyListeners(ChangeType.ADD, tool, -1, fToolList.size()-1);
    }

    /**
     *
     * Insert a tool at the given index with {@linkplain DisplayCondition#ALWAYS}.
     *
     * @param index position in the tool list
     * @param path {@linkplain TSToolPath}
     */
    public void insertTool(int index, TSToolPath path) {
        insertTool(index, path, DisplayCondition.ALWAYS);
    }

    /**
     *
     * Insert a tool at the given index with the given condition.
     *
     * @param index position in the tool list
     * @param path {@linkplain TSToolPath}
     * @param condition {@linkplain DisplayCondition}
     */
    public void insertTool(int index, TSToolPath path, DisplayCondition condition) {
        insertTool(index, path, condition, false);
    }

    /**
     *
     * Insert a tool at the given index with the given condition and label visibility.
     *
     * @param index position in the tool list
     * @param path {@linkplain TSToolPath}
     * @param condition {@linkplain DisplayCondition}
     * @param labelVisible label visibility
     */
    public void insertTool(int index, TSToolPath path, DisplayCondition condition, boolean labelVisible) {
        Tool tool = new Tool(path, condition);
        tool.setLabelVisible(labelVisible);
        insertTool(index, tool);
    }

    /**
     *
     * Insert a separator at the given index.
     *
     * @param index position in the tool list
     */
    public void insertSeparator(int index) {
        insertTool(index, SEPARATOR);
    }

    private void insertTool(int index, Tool tool) {
        fToolList.add(index, tool);
        // The list throws for an index outside 0 to size, before any event is sent.
        notifyListeners(ChangeType.ADD, tool, -1, index);
    }

    /**
     *
     * Remove the first element referencing the given path. If this configuration has a parent, the path is
     * removed from the parent as well.
     *
     * @param path {@linkplain TSToolPath} to remove
     * @see QuickAccessConfiguration.Tool
     */
    public void removeTool(TSToolPath path) {
        // This removes the first local occurrence, or nothing if absent, then repeats up the whole
        // parent chain. The parent is still asked to remove the path even when this configuration
        // does not contain it.
        removeTool(indexOfTool(path));
        if(fParent != null) {
            fParent.removeTool(path);
        }
    }

    /**
     *
     * Remove a single tool or separator.
     *
     * @param index tool list index
     */
    public void removeTool(int index) {
        // -1 is the not-found value from indexOfTool and is ignored; any other out-of-range index
        // throws from the list.
        if(index != -1) {
            Tool tool = fToolList.remove(index);
            notifyListeners(ChangeType.REMOVE, tool, index, -1);
        }
    }

    /**
     *
     * Replace the tool at the given index with another path, keeping its display condition and label
     * visibility.
     *
     * @param index tool list index
     * @param path {@linkplain TSToolPath} that should replace the path at index.
     */
    public void replaceTool(int index, TSToolPath path) {
        // The removal sends no REMOVE event. Listeners get ADD from insertTool, then OTHER with
        // both indices equal to index. Replacing a separator gives a new tool with ALWAYS and the
        // separator's label flag.
        Tool fromTool = fToolList.remove(index);
        Tool toTool = new Tool(path, fromTool.getDisplayCondition());
        toTool.setLabelVisible(fromTool.isLabelVisible());
        insertTool(index, toTool);
        notifyListeners(ChangeType.OTHER, toTool, index, index);
    }

    /**
     *
     * Label visibility of the tool with the given path.
     *
     * @param path {@linkplain TSToolPath} to look for
     * @return whether the label is visible; false if the path is not present
     */
    public boolean isLabelVisible(TSToolPath path) {
        int index = indexOfTool(path);
        // Only the first entry with this path is consulted; false when the path is absent.
        return index >= 0 && fToolList.get(index).isLabelVisible();
    }

    /**
     *
     * Set the label visibility of the tool with the given path, if present.
     *
     * @param path {@linkplain TSToolPath} of the tool
     * @param labelVisible label visibility
     */
    public void setLabelVisible(TSToolPath path, boolean labelVisible) {
        int index = indexOfTool(path);
        if(index >= 0) {
            Tool tool = fToolList.get(index);
            // Listeners are notified only when the value actually changes.
            if(tool.iIsLabelVisible != labelVisible) {
                tool.setLabelVisible(labelVisible);
                notifyListeners(ChangeType.LABEL_VISIBILITY, tool, index, index);
            }
        }
    }

    /**
     *
     * Whether at least one occurrence of the given path is in this configuration.
     *
     * @param path {@linkplain TSToolPath} to look for
     * @return Whether the path is present in this configuration
     */
    public boolean containsTool(TSToolPath path) {
        return indexOfTool(path) >= 0;
    }

    /**
     *
     * Retrieve a tool instance from the given path.
     *
     * @param path {@linkplain TSToolPath} of the tool to retrieve.
     * @return {@linkplain Tool} that refers to the specified path
     */
    public Tool getTool(TSToolPath path) {
        int index = indexOfTool(path);
        return index >= 0 ? fToolList.get(index) : null;
    }

    /**
     *
     * Retrieve the position of the given path in the list.
     *
     * @param path {@linkplain TSToolPath} to look for
     * @return the first index of the tool that referenced the given path. -1, if not present.
     * 
     */
    public int indexOfTool(TSToolPath path) {
        // The probe Tool carries a null condition. That is harmless only because Tool.equals never
        // reads the condition. Only the first match is returned, so duplicate paths after it are
        // never found by path.
        return fToolList.indexOf(new Tool(path, null));
    }

    /**
     *
     * Move a given tool one place or to either end of the tool list.
     *
     * @param path {@linkplain TSToolPath} to move
     * @param movement {@linkplain Movement}
     */
    public void moveTool(TSToolPath path, Movement movement) {
        int fromIndex = indexOfTool(path);
        if(fromIndex == -1) {
            return;
        }

        int toIndex = fromIndex;
        switch(movement) {
        case TOWARD_BEGINNING:
            // A tool already at index 0 stays there, and moveTool then sends no event.
            if(toIndex > 0) {
                toIndex--;
            }
            break;
        case TOWARD_END:
            // A tool already at the last place stays there. A list with no entries cannot reach
            // this point, because fromIndex was found.
            if(toIndex < fToolList.size()-1) {
                toIndex++;
            }
            break;
        case TO_BEGINNING:
            toIndex = 0;
            break;
        case TO_END:
            toIndex = fToolList.size()-1;
            break;
        default:
            break;
        }

        moveTool(fromIndex, toIndex);
    }

    /**
     *
     * Moves a tool from one position in the list to another. See {@link List#add(int, Object)}.
     *
     * @param fromIndex from index
     * @param toIndex to index
     */
    public void moveTool(int fromIndex, int toIndex) {
        // No MOVE event is sent when the position does not change.
        if(toIndex == fromIndex) {
            return;
        }
        
        // The entry is removed before insertion, so toIndex refers to the shortened list. Example:
        // [A, B, C] moving 0 to 2 gives [B, C, A]. Valid indices are 0 to size-1; anything else
        // throws from the list.
        Tool tool = fToolList.remove(fromIndex);
        fToolList.add(toIndex, tool);
        notifyListeners(ChangeType.MOVE, tool, fromIndex, toIndex);
    }

    /**
     *
     * Set the contents of this configuration to match the contents of the given configuration.
     *
     * @param configuration source configuration
     */
    public void updateFrom(QuickAccessConfiguration configuration) {
        fToolList.clear();
        for(Tool tool : configuration.fToolList) {
            if(tool.isSeparator()) {
                fToolList.add(QuickAccessConfiguration.SEPARATOR);
            } else {
                // Separators must not go through the copy constructor or they would lose their
                // identity; tools are copied so that label changes in one configuration do not
                // reach the other.
                fToolList.add(new Tool(tool));
            }
        }
        // The whole rebuild is reported as a single OTHER event with no tool and indices -1, not
        // one event per entry. The parent and the listeners of this configuration are kept.
        notifyListeners(ChangeType.OTHER, null, -1, -1);
    }

    /**
     *
     * Add a configuration change listener.
     *
     * @param listener {@linkplain ChangeListener}
     */
    public void addListener(ChangeListener listener) {
        // The listener list is created on first use; until then notifyListeners does nothing,
        // which includes all the ADD events sent during construction.
        if (fListenerList == null) {
            fListenerList = new ArrayList<ChangeListener>();
        }
        fListenerList.add(listener);
    }

    /**
     *
     * Remove a configuration change listener. No error is thrown if the listener is not registered.
     *
     * @param listener {@linkplain ChangeListener}
     */
    public void removeListener(ChangeListener listener) {
        if (fListenerList != null) {
            fListenerList.remove(listener);
        }
    }
    
    private void notifyListeners(ChangeType type, Tool tool, int index0, int index1) {
        if(fListenerList == null) {
            return;
        }

        ChangeEvent event = new QuickAccessConfiguration.ChangeEvent(this, type, tool, index0, index1);
        // The live listener list is iterated. A listener that adds or removes listeners inside its
        // callback makes the ArrayList iterator throw ConcurrentModificationException.
        for(ChangeListener listener : fListenerList) {
            listener.configurationChanged(event);
        }
    }

    /**
     *
     * Called whenever a tool is added to a tool set. Nothing is done here.
     *
     * @param toolSet unused
     * @param toolName unused
     */
    @Override
    public void toolAdded(TSToolSetContents toolSet, String toolName) {
    }

    /**
     *
     * Called whenever a tool is removed from a tool set.
     * A reference to the removed tool is automatically removed from the QAT.
     *
     * @param toolSet {@linkplain TSToolSetContents} the tool was removed from
     * @param toolName name of the removed tool
     */
    @Override
    public void toolRemoved(TSToolSetContents toolSet, String toolName) {
        Tool foundTool = null;
        for(Tool tool : fToolList) {
            // Matching uses only the tool set name and tool name, not tab, section or context, and
            // stops at the first match. Removal goes through the path, so parents lose that entry
            // as well.
            if(tool.iPath.getToolSetName().equals(toolSet.getName()) &&
                tool.iPath.getToolName().equals(toolName)) {
                foundTool = tool;
                break;
            }
        }
        if(foundTool != null) {
            removeTool(foundTool.iPath);
        }
    }

    /**
     *
     * Compares entire tool list with another configuration for equality.
     *
     * @param object object to compare
     * @return whether this configuration is equal to the given object
     */
    @Override
    public boolean equals(Object object) {
        if(!(object instanceof QuickAccessConfiguration)) {
            return false;
        }

        QuickAccessConfiguration that = (QuickAccessConfiguration)object;

        // This is stricter than Tool.equals: condition and label visibility must match position by
        // position as well as the path.
        if(this.fToolList.size() != that.fToolList.size()) {
            return false;
        }

        for(int i = 0; i < this.fToolList.size(); i++) {
            Tool thisTool = this.fToolList.get(i);
            Tool thatTool = that.fToolList.get(i);
            if(thisTool.iCondition != thatTool.iCondition ||
               thisTool.iIsLabelVisible != thatTool.iIsLabelVisible ||
               !thisTool.iPath.equals(thatTool.iPath)) {
                return false;
            }
        }

        return true;
    }

    /**
     *
     * Hash code for the configuration.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        int result = 0;
        for(Tool tool : fToolList) {
            // Label visibility is left out of the hash, which stays consistent with equals because
            // equal configurations have equal paths and conditions. Example: a single tool gives
            // 17 * path hash + condition hash. Overflow wraps silently.
            result = 17 * result + tool.iPath.hashCode();
            result = 17 * result + tool.iCondition.hashCode();
        }
        return result;
    }

    private static final String CONFIGURATION_TAG =                 "quick_access_configuration";
    private static final String TOOL_TAG =                          "tool";
    private static final String SEPARATOR_TAG =                     "separator";
    private static final String ANCESTOR_TAG =                      "ancestor";

    private static final String CONTEXT_ID_ATTRIBUTE =              "context_id";
    private static final String TAB_ID_ATTRIBUTE =                  "tab_id";
    private static final String SECTION_ID_ATTRIBUTE =              "section_id";
    private static final String COMMON_ATTRIBUTE =                  "common";
    private static final String TOOL_ID_ATTRIBUTE =                 "tool_id";
    private static final String TOOL_SET_ID_ATTRIBUTE =             "toolset_id";
    private static final String DISPLAY_CONDITION_ATTRIBUTE =       "display_condition";
    private static final String LABEL_VISIBLE_ATTRIBUTE =           "label_visible";

    private static final String ALWAYS_VALUE =                      "always";
    private static final String WHEN_TAB_PRESENT_VALUE =            "when_tab_present";
    private static final String WHEN_TOOLSTRIP_MINIMIZED_VALUE =    "when_toolstrip_minimized";

    /**
     *
     * Deserializes an XML configuration element.
     *
     * @param element {@linkplain SimpleElement}
     * @throws DataFormatException thrown, if there are malformed attributes
     */
    public QuickAccessConfiguration(SimpleElement element) throws DataFormatException {
        // This check only runs with assertions enabled; otherwise an element with any tag is read.
        // Child elements other than tool and separator are skipped.
        assert (CONFIGURATION_TAG.equals(element.getTagName()));

        SimpleNodeList children = element.getChildElements();
        int childCount = children.getLength();
        for(int i = 0; i < childCount; i++) {
            SimpleElement child = (SimpleElement)children.item(i);

            if(TOOL_TAG.equals(child.getTagName())) {
                // The context id is read without the required-attribute check that the tab and
                // section ids get; toXML omits it when the context name is null.
                TSToolPath path = new TSToolPath(child.getAttribute(CONTEXT_ID_ATTRIBUTE),
                                                 readIdAttribute(child, TOOL_TAG, TAB_ID_ATTRIBUTE),
                                                 readIdAttribute(child, TOOL_TAG, SECTION_ID_ATTRIBUTE));

                // Ancestors are applied in document order, each wrapping the path built so far,
                // and the tool itself is appended last with its common flag. This order must match
                // the order toXML writes ancestors, index 0 first.
                SimpleNodeList ancestors = child.getChildrenByTagName(ANCESTOR_TAG);
                int ancestorCount = ancestors.getLength();
                for(int j = 0; j < ancestorCount; j++) {
                    SimpleElement ancestor = (SimpleElement)ancestors.item(j);
                    path = new TSToolPath(path, readIdAttribute(ancestor, ANCESTOR_TAG, TOOL_ID_ATTRIBUTE),
                                                readIdAttribute(ancestor, ANCESTOR_TAG, TOOL_SET_ID_ATTRIBUTE));
                }
                path = new TSToolPath(path, readIdAttribute(child, TOOL_TAG, TOOL_ID_ATTRIBUTE),
                                            readIdAttribute(child, TOOL_TAG, TOOL_SET_ID_ATTRIBUTE),
                                            XMLUtils.readBooleanAttribute(child, COMMON_ATTRIBUTE, false));

                // A missing label_visible attribute reads as false, matching toXML, which writes
                // the attribute only when it is true.
                addTool(path, readConditionAttribute(child), XMLUtils.readBooleanAttribute(child, LABEL_VISIBLE_ATTRIBUTE, false));

            } else if(SEPARATOR_TAG.equals(child.getTagName())) {
                addSeparator();
            }
        }
    }

    /**
     * Required id attributes must be present; a missing one throws DataFormatException naming the
     * tag and the attribute.
     */
    private static String readIdAttribute(SimpleElement element, String tag, String attribute) throws DataFormatException {
        if(element.hasAttribute(attribute)) {
            return element.getAttribute(attribute);
        } else {
            throw new DataFormatException("Missing required attibute " + tag + ":" + attribute);
        }
    }

    private static DisplayCondition readConditionAttribute(SimpleElement element) throws DataFormatException {
        DisplayCondition displayCondition;

        // display_condition is required. A missing or unrecognised value throws
        // DataFormatException, which aborts the whole constructor.
        String value = element.getAttribute(DISPLAY_CONDITION_ATTRIBUTE);
        if(ALWAYS_VALUE.equals(value)) {
            displayCondition = DisplayCondition.ALWAYS;
        } else if(WHEN_TAB_PRESENT_VALUE.equals(value)) {
            displayCondition = DisplayCondition.WHEN_TAB_PRESENT;
        } else if(WHEN_TOOLSTRIP_MINIMIZED_VALUE.equals(value)) {
            displayCondition = DisplayCondition.WHEN_TOOLSTRIP_MINIMIZED;
        } else {
            throw new DataFormatException("Invalid attibute " + TOOL_TAG + ":" + DISPLAY_CONDITION_ATTRIBUTE + "=" + value);
        }

        return displayCondition;
    }

    /**
     *
     * Serialize QAT contents as an XML element.
     *
     * @param document owner document to use for creating new elements
     * @return {@linkplain Element}
     */
    public Element toXML(Document document) {
        Element configurationNode = document.createElement(CONFIGURATION_TAG);
        for(Tool tool : fToolList) {
            if(tool.isSeparator()) {
                Element separator = document.createElement(SEPARATOR_TAG);
                configurationNode.appendChild(separator);

            } else {
                Element child = document.createElement(TOOL_TAG);
                TSToolPath path = tool.getPath();

                // The context attribute is omitted for a null context name, and common is written
                // only when true, which matches the false default on reading.
                if(path.getContextName() != null) {
                    child.setAttribute(CONTEXT_ID_ATTRIBUTE, path.getContextName());
                }
                child.setAttribute(TAB_ID_ATTRIBUTE, path.getTabName());
                child.setAttribute(SECTION_ID_ATTRIBUTE, path.getSectionName());
                if(path.isCommon()) {
                    child.setAttribute(COMMON_ATTRIBUTE, "true");
                }
                child.setAttribute(TOOL_ID_ATTRIBUTE, path.getToolName());
                child.setAttribute(TOOL_SET_ID_ATTRIBUTE, path.getToolSetName());
                writeConditionAttribute(child, tool.getDisplayCondition());

                if(tool.isLabelVisible()) {
                    child.setAttribute(LABEL_VISIBLE_ATTRIBUTE, "true");
                }

                int ancestors = path.getAncestorCount();
                for(int i = 0; i < ancestors; i++) {
                    Element ancestor = document.createElement(ANCESTOR_TAG);
                    ancestor.setAttribute(TOOL_ID_ATTRIBUTE, path.getAncestorTool(i));
                    ancestor.setAttribute(TOOL_SET_ID_ATTRIBUTE, path.getAncestorToolSet(i));
                    child.appendChild(ancestor);
                }

                configurationNode.appendChild(child);
            }
        }

        return configurationNode;
    }

    private static void writeConditionAttribute(Element element, DisplayCondition displayCondition) {
        String value = null;
        switch(displayCondition) {
        case ALWAYS:
            value = ALWAYS_VALUE;
            break;
        case WHEN_TAB_PRESENT:
            value = WHEN_TAB_PRESENT_VALUE;
            break;
        case WHEN_TOOLSTRIP_MINIMIZED:
            value = WHEN_TOOLSTRIP_MINIMIZED_VALUE;
            break;
        default:
        }

        element.setAttribute(DISPLAY_CONDITION_ATTRIBUTE, value);
    }
}
