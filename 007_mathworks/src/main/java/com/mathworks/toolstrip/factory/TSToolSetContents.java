/*
 * Holds the tool declarations of one toolset: a map of named Tool objects, each with display
 * properties and an ordered child list of Dependency entries, plus contributions aimed at parents
 * in other toolsets. Contents are built either through addTool calls or by the XML constructor,
 * which creates every tool in one pass and links children and parent references in a second; toXML
 * writes the same structure back. Cross-toolset links wait in fDependencyList until
 * resolveDependencies, addDependent or contributeTo attaches them. Templates keep per-toolset
 * copies in fContributingToolSetMap, which matchTemplate uses to reorder a live tool's children.
 * Changes are announced to weakly held Listener and ToolPropertyListener objects.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.SVGBasedIcon;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyBindingManagerListener;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TSToolSetContents
{
    /**
     * Exposing description as a key for configuring actions.
     */
    public static final String SHORTCUT_FREE_DESCRIPTION = "shortcut-free-description";

    /**
     * Types of tools
     */
    public enum ToolType {
        /**
         * The first four constants and CUSTOM use the no-argument constructor, so each has a
         * description, takes no children and needs an icon to be quick-access eligible; the other
         * constants pass those three flags explicitly, in that order.
         */
        BUTTON,
        TOGGLE_BUTTON,
        RADIO_BUTTON,
        CHECK_BOX,
        DROP_DOWN(true, true, true),
        SPLIT_BUTTON(true, true, true),
        COMBO_BOX(true, true, false),
        SPINNER(true, false, false),
        TEXT_FIELD(true, false, false),
        FORMATTED_TEXT(true, false, false),
        TEXT_AREA(true, false, false),
        LABEL(false, false, false),
        GALLERY(true, true, false),
        GROUP(true, true, true),
        SEPARATOR(false, false, false),
        CUSTOM;

        /**
         * Decides only whether getDescription may look the description up in the resource bundle;
         * false for LABEL and SEPARATOR, whose action data can still supply one.
         */
        private final boolean iHasDescription;
        /**
         * addChild does not consult this flag, so it only informs callers of canHaveChildren.
         */
        private final boolean iCanHaveChildren;
        /**
         * Used by Tool.isQuickAccessEligible: when true, the tool needs its own explicit icon, not
         * one borrowed from its action, to be eligible.
         */
        private final boolean iRequiresIconForQuickAccess;

        /**
         * Defaults to having a description, no children and a required icon.
         */
        private ToolType()
        {
            this(true, false, true);
        }

        private ToolType(final boolean iHasDescription,
                      final boolean iCanHaveChildren,
                      final boolean iRequiresIconForQuickAccess)
        {
            this.iHasDescription = iHasDescription;
            this.iCanHaveChildren = iCanHaveChildren;
            this.iRequiresIconForQuickAccess = iRequiresIconForQuickAccess;
        }

        boolean hasDescription()
        {
            return iHasDescription;
        }

        boolean canHaveChildren()
        {
            return iCanHaveChildren;
        }

        boolean requiresIconForQuickAccess()
        {
            return iRequiresIconForQuickAccess;
        }
    }

    /**
     * Relative position of a sibling child tool.
     */
    public enum Position {
        /**
         * BEFORE and AFTER place a child next to the sibling named by the dependency's reference
         * tool; BEGINNING and END count from the ends of the child list; every case adds the
         * dependency's reference offset.
         */
        BEFORE,
        AFTER,
        BEGINNING,
        END
    }

    /**
     * Language for tool code
     */
    public enum CodeType {
        /**
         * readCallInfo falls back to MATLAB for tool callbacks and to JAVA_METHOD for the init
         * call when the element has no type attribute.
         */
        JAVA_ACTION,
        JAVA_METHOD,
        MATLAB
    }

    /**
     * Tool heading
     */
    public enum HeaderType {
        /**
         * Read case-insensitively from the header attribute; TITLE is the default and toXML does
         * not write it.
         */
        TITLE,
        SEPARATOR,
        NONE
    }

    /**
     * Represents a tool declared in toolset contents.
     */
    public class Tool
    {
        /**
         * Tool identity is this name plus iToolSetName, as equals shows; a null name marks a
         * separator, which addToMap never stores in the map.
         */
        private final String iName;
        private final String iToolSetName;
        /**
         * Not final because gatherContributions copies the type from a template tool when it
         * merges that tool's children.
         */
        private ToolType iType;
        private final ListStyle iStyle;
        private final HeaderType iHeaderType;
        private final GalleryOptions iGalleryOptions;
        /**
         * Explicit icon only; getIcon falls back to the action's icon when this is null, but
         * isQuickAccessEligible looks only at this field.
         */
        private Icon iIcon;
        /**
         * Explicit label; when null, getLabel tries the resource bundle and then the action data.
         */
        private String iLabel;
        private String iDescription;
        /**
         * When non-null it replaces the keywords that would otherwise be read from the resource
         * bundle.
         */
        private final List<String> iKeywordList;
        /**
         * Key into fKeyBindingManager for the action data that backs the label, icon and
         * description, and the command key set by configure.
         */
        private final String iActionId;
        private final Object iExtension;
        private final String iContextId;
        /**
         * Raw flag from ToolParameters; isQuickAccessEligible also demands an icon for types that
         * require one.
         */
        private final boolean iIsQuickAccessEligible;
        private final boolean iIsCommon;
        private final boolean iKeepPopupsOpen;
        private final boolean iAlphabetizeChildren;
        private final CodeType iCodeType;
        private String iCode;
        /**
         * Ordered children, null until the first child is added; matchTemplate sets it back to
         * null when it ends empty, so hasChildren reads false in both states.
         */
        private DependentList iChildList;
        /**
         * Set by addDependents when a contextual contribution names this tool as parent; the
         * contributed children are added only to clones made by contributeTo.
         */
        private boolean iHasContextContributors;  // can get contributions during install based on user context
        /**
         * Index of the last child placed at an explicit position; later children without a
         * position go right after it, and -1 means fall back to priority order. Clones start again
         * at -1 because the copy constructor leaves it out.
         */
        private int iLastContributionIndex = -1;
        /**
         * Created lazily by addListener; held weakly so registration does not keep a listener
         * reachable.
         */
        private List<WeakReference<ToolPropertyListener>> iListeners;

        public String getName()
        {
            return iName;
        }

        public String getToolSetName()
        {
            return iToolSetName;
        }

        public ToolType getType()
        {
            return iType;
        }

        public ListStyle getStyle()
        {
            return iStyle;
        }

        public HeaderType getHeaderType()
        {
            return iHeaderType;
        }

        public GalleryOptions getGalleryOptions()
        {
            return iGalleryOptions;
        }

        public Object getExtension()
        {
            return iExtension;
        }

        /**
         * Prefers the explicit icon; the action's icon is looked up on every call and never stored
         * in iIcon.
         */
        public Icon getIcon()
        {
            if (iIcon == null) {
                ActionData action = getActionData();
                if (action != null) {
                    return action.getIcon();
                }
            }
            return iIcon;
        }

        /**
         * Validating form: with assertions enabled, a tool that has no label from any source fails
         * the assertion in getLabel(boolean).
         */
        public String getLabel()
        {
            return getLabel(true);
        }

        /**
         * Non-validating form that may return null without tripping the assertion.
         */
        public String getLabelIfAvailable()
        {
            return getLabel(false);
        }

        /**
         * Chooses a label or description to represent the tool when a label is needed.  A tool
         * always needs a label, but only some need a description.  In either case one of the two
         * values will be set.
         */
        public String getLabelOrDescription()
        {
            // Uses the non-validating lookup so a tool that has only a description does not trip
            // the label assertion.
            final String label = getLabelIfAvailable();
            return label == null ? getDescription() : label;
        }

        public String getLabel(boolean validate)
        {
            String label = iLabel;
            // A missing bundle entry is not an error; the exception is swallowed and the lookup
            // moves on to the action data.
            if (label == null && fResourceBundle != null) {
                try {
                    label = XMLUtils.getString(fResourceBundle, "Tool", iName, "Label");
                }
                catch (MissingResourceException failure) {
                }
            }
            // The action's label is the last fallback; it applies only when the tool has an action
            // id and the contents have a key binding manager.
            if (label == null) {
                ActionData action = getActionData();
                if (action != null) {
                    label = action.getLabel();
                }
            }
            // The check runs only with assertions enabled; otherwise a null label is returned as
            // is.
            if (validate) {
                assert label != null : "Missing label for tool " + iName + ", toolset " + iToolSetName;
            }
            return label;
        }

        public String getDescription()
        {
            String desc = iDescription;
            // Bundle lookup is skipped for types whose hasDescription flag is false, but the
            // action description can still fill in afterwards.
            if (desc == null && iType.hasDescription() && fResourceBundle != null) {
                try {
                    desc = XMLUtils.getString(fResourceBundle, "Tool", iName, "Description");
                }
                catch (MissingResourceException failure) {
                }
            }
            if (desc == null) {
                ActionData action = getActionData();
                if (action != null) {
                    desc = action.getDescription();
                }
            }
            return desc;
        }

        public List<String> getKeywords()
        {
            // An explicit list is handed out as a read-only view, so callers cannot change the
            // tool's keywords through it.
            if (iKeywordList != null) {
                return Collections.unmodifiableList(iKeywordList);
            }
            else {
                // Without an explicit list a new list is built on every call from the bundle entry
                // split on whitespace, e.g. "plot  graph chart" gives [plot, graph, chart]; a
                // missing bundle or entry yields an empty list.
                final List<String> keywordList = new ArrayList<String>();
                if (fResourceBundle != null) {
                    try {
                        addKeywordsToList(keywordList, XMLUtils.getString(fResourceBundle, "Tool", iName, "Keywords"));
                    }
                    catch (MissingResourceException failure) {
                    }
                }
                return keywordList;
            }
        }

        public boolean isQuickAccessEligible()
        {
            // Example: a DROP_DOWN flagged eligible but lacking an explicit icon is not eligible,
            // because its type requires one; a TEXT_FIELD needs no icon, so its flag alone
            // decides.
            return iIsQuickAccessEligible && (!iType.requiresIconForQuickAccess() || iIcon != null);
        }

        public boolean isCommon()
        {
            return iIsCommon;
        }

        public boolean keepPopupsOpen()
        {
            return iKeepPopupsOpen;
        }

        /**
         * When true, addChild inserts children in label order and matchTemplate sorts the merged
         * child list by label.
         */
        public boolean alphagetizeChildren()
        {
            return iAlphabetizeChildren;
        }

        public CodeType getCodeType()
        {
            return iCodeType;
        }

        public String getCode()
        {
            return iCode;
        }

        /**
         * True once addDependents has seen a contextual contribution aimed at this tool, meaning
         * contributeTo can add children to a clone of it.
         */
        boolean hasContextContributors()
        {
            return iHasContextContributors;
        }

        public boolean hasChildren()
        {
            // An empty list counts as no children, the same as a null list.
            return iChildList != null && !iChildList.isEmpty();
        }

        public List<Tool> getChildren()
        {
            // Returns a new list of the child tools in order, so callers can change it without
            // touching the tool; separators appear as tools with a null name.
            List<Tool> copy = new ArrayList<Tool>(iChildList == null ? 0 : iChildList.size());
            if (iChildList != null) {
                for (Dependency dependency : iChildList) {
                    copy.add(dependency.iChildTool);
                }
            }
            return copy;
        }

        public void addListener(ToolPropertyListener listener)
        {
            if (iListeners == null) {
                iListeners = new ArrayList<WeakReference<ToolPropertyListener>>();
            }
            boolean found = false;
            // Duplicates are found by identity against the live referents; cleared references are
            // pruned later, in notifyPropertyListeners.
            for (int n = 0 ; n < iListeners.size() && !found ; n++) {
                found = listener == iListeners.get(n).get();
            }
            if (!found) {
                iListeners.add(new WeakReference<ToolPropertyListener>(listener));
            }
        }

        public void setLabel(String label)
        {
            // Notifies only on a real change: an equal string, or null replacing null, leaves the
            // label and listeners untouched.
            if (label != iLabel && (label == null || !label.equals(iLabel))) {
                iLabel = label;
                notifyPropertyListeners("label");
            }
        }

        public void setDescription(String description)
        {
            if (description != iDescription || description != null && !description.equals(iDescription)) {
                iDescription = description;
                notifyPropertyListeners("description");
            }
        }

        public void setIcon(Icon icon)
        {
            // Compared by identity, so a different but equivalent icon object still counts as a
            // change and notifies.
            if (icon != iIcon) {
                iIcon = icon;
                notifyPropertyListeners("icon");
            }
        }

        public void setCode(String code)
        {
            // Unlike the label, description and icon setters, changing the code sends no property
            // notification.
            iCode = code;
        }
        
        /**
         * Full constructor used by addTool(ToolParameters); the tool starts with no children and
         * no listeners.
         */
        private Tool(final String name,
                     final String toolSetName,
                     final ToolType type,
                     final ListStyle style,
                     final HeaderType headerType,
                     final GalleryOptions galleryOptions,
                     Icon icon,
                     final String label,
                     final String description,
                     final List<String> keywordList,
                     final String actionId,
                     final String contextId,
                     final boolean isQuickAccessEligible,
                     final boolean isCommon,
                     final boolean keepPopupsOpen,
                     final boolean alphabetizeChildren,
                     final CodeType codeType,
                     String code,
                     final Object extension)
        {
            iName = name;
            iToolSetName = toolSetName;
            iType = type;
            iStyle = style;
            iHeaderType = headerType;
            iGalleryOptions = galleryOptions;
            iIcon = icon;
            iLabel = label;
            iDescription = description;
            iKeywordList = keywordList;
            iActionId = actionId;
            iContextId = contextId;
            iIsQuickAccessEligible = isQuickAccessEligible;
            iIsCommon = isCommon;
            iKeepPopupsOpen = keepPopupsOpen;
            iAlphabetizeChildren = alphabetizeChildren;
            iCodeType = codeType;
            iCode = code;
            iExtension = extension;
        }

        /**
         * Bare tool: a null name gives a SEPARATOR and any other name a BUTTON with no other
         * properties. The XML constructor builds these for separators and for child references to
         * tools of other toolsets, which copyDependentReferences later replaces with the real
         * tools.
         */
        private Tool(final String name,
                     final String toolSetName)
        {
            iName = name;
            iToolSetName = toolSetName;
            iType = name == null ? ToolType.SEPARATOR : ToolType.BUTTON;
            iStyle = null;
            iHeaderType = null;
            iGalleryOptions = null;
            iIcon = null;
            iLabel = null;
            iDescription = null;
            iKeywordList = null;
            iActionId = null;
            iContextId = null;
            iIsQuickAccessEligible = false;
            iAlphabetizeChildren = false;
            iIsCommon = false;
            iKeepPopupsOpen = false;
            iCodeType = null;
            iCode = null;
            iExtension = null;
        }

        @Override
        public Tool clone()
        {
            // Used by contributeTo so contextual children go into a copy while the shared tool
            // keeps its own child list.
            return new Tool(this);
        }

        /**
         * Copies every field except the listeners and iLastContributionIndex, so the clone has no
         * listeners and positions contributions afresh from -1.
         */
        private Tool(final Tool tool)
        {
            iName = tool.iName;
            iToolSetName = tool.iToolSetName;
            iType = tool.iType;
            iStyle = tool.iStyle;
            iHeaderType = tool.iHeaderType;
            iGalleryOptions = tool.iGalleryOptions;
            iIcon = tool.iIcon;
            iLabel = tool.iLabel;
            iDescription = tool.iDescription;
            iKeywordList = tool.iKeywordList;
            iActionId = tool.iActionId;
            iContextId = tool.iContextId;
            iIsQuickAccessEligible = tool.iIsQuickAccessEligible;
            iIsCommon = tool.iIsCommon;
            iKeepPopupsOpen = tool.iKeepPopupsOpen;
            iAlphabetizeChildren = tool.iAlphabetizeChildren;
            iCodeType = tool.iCodeType;
            iCode = tool.iCode;
            // The clone gets a new DependentList over the same Dependency objects, so adding or
            // removing children on it leaves the original's list alone, while the child tools
            // themselves are shared.
            iChildList = tool.iChildList == null ? null : new DependentList(tool.iChildList);
            iHasContextContributors = tool.iHasContextContributors;
            iExtension = tool.iExtension;
        }

        /**
         * Simple Tool equality test by name and toolset name.
         */
        @Override
        public boolean equals(final Object obj)
        {
            // Only name and toolset count, so two separators of the same toolset are equal, and a
            // bare tool built for a child reference equals the real tool with the same name and
            // toolset.
            if (!(obj instanceof Tool)) {
                return false;
            }

            final Tool other = (Tool)obj;
            return (iName == other.iName || (iName != null && iName.equals(other.iName))) &&
                   (iToolSetName == other.iToolSetName || (iToolSetName != null && iToolSetName.equals(other.iToolSetName)));
        }

        @Override
        public int hashCode()
        {
            // Matches equals: e.g. a name hash of 10 and a toolset hash of 3 give 10*31 + 3 = 313;
            // a null part contributes 0.
            return (iName == null ? 0 : iName.hashCode() * 31) + (iToolSetName == null ? 0 : iToolSetName.hashCode());
        }

        /**
         * Detailed Tool equality test
         */
        private boolean deepEquals(final Tool obj)
        {
            // Starts from name-and-toolset equality, then checks type and style only when both
            // tools hold the very same toolset-name object, and finally compares children pairwise
            // in order, recursing into each.
            if (!equals(obj)) {
                return false;
            }
            if (iToolSetName == obj.iToolSetName) {
                if (iType != obj.iType) {
                    return false;
                }
                if (iStyle != obj.iStyle) {
                    return false;
                }
            }
            if (hasChildren() != obj.hasChildren()) {
                return false;
            }
            if (hasChildren()) {
                // Both lists are non-null here because the hasChildren results matched, so their
                // sizes can be compared directly.
                if (iChildList.size() != obj.iChildList.size()) {
                    return false;
                }
                for (int n = 0 ; n < iChildList.size() ; n++) {
                    final Dependency child = iChildList.get(n);
                    final Dependency otherChild = obj.iChildList.get(n);
                    if (!child.iChildTool.deepEquals(otherChild.iChildTool)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Configure the action with the choice of label, icon, description, and key binding listener.
         */
        public void configure(final Action action)
        {
            // The label uses the non-validating lookup, so a tool without a label puts a null name
            // into the action instead of failing an assertion.
            action.putValue(Action.NAME, getLabelIfAvailable());
            action.putValue("buttonIcon", getIcon());
            action.putValue(Action.SMALL_ICON, getIcon());
            action.putValue(Action.SHORT_DESCRIPTION, getDescription());
            action.putValue(SHORTCUT_FREE_DESCRIPTION, getDescription());
            // Key binding wiring needs an action id, a manager and an ExtendedAction; the action
            // becomes a listener for its id and context in the manager, and the id becomes its
            // command key.
            if (iActionId != null && fKeyBindingManager != null && action instanceof ExtendedAction) {
                action.putValue(Action.ACTION_COMMAND_KEY, iActionId);
                action.putValue("ActionContext", iContextId);
                fKeyBindingManager.addListener(iActionId, iContextId, (KeyBindingManagerListener)action);
            }
        }

        private ActionData getActionData()
        {
            // No manager or no action id means no action data, which switches off every action
            // fallback in the getters.
            return (fKeyBindingManager == null || iActionId == null) ? null : fKeyBindingManager.getActionData(iActionId);
        }

        private void addChild(final Dependency child)
        {
            // The duplicate scan runs only on an existing list, since a list created here is
            // empty.
            if (iChildList == null) {
                iChildList = new DependentList();
            }
            else {
                // Separators all compare equal to one another, so null-named children skip the
                // check and a parent can hold several; a named child already present by name and
                // toolset is ignored, with no notification.
                for (Dependency dependency : iChildList) {
                    // Only dedupe non-separator children
                    if (child.iChildTool.getName() != null && child.iChildTool.equals(dependency.iChildTool)) {
                        return;  // no duplicate children
                    }
                }
            }

            // A child from another toolset marks these contents as having downward dependencies,
            // which lets copyDependentReferences replace such children with the other toolset's
            // real tools.
            if (!fName.equals(child.iChildTool.iToolSetName)) {
                fHasDownwardDependencies = true;
            }
            // Alphabetized parents ignore position, offset and priority: the child goes after the
            // last sibling whose lowercased label is not greater. Example: siblings apple and
            // cherry plus a new banana; banana is less than cherry, so step back, then not less
            // than apple, so it lands at index 1. An equal label lands after its twin.
            if (iAlphabetizeChildren) {
                final String childToolText = child.iChildTool.getLabel().toLowerCase(Locale.getDefault());
                int index = iChildList.size();
                while (index > 0) {
                    String preText = iChildList.get(index-1).iChildTool.getLabel().toLowerCase(Locale.getDefault()).toLowerCase(Locale.getDefault());
                    if (childToolText.compareTo(preText) >= 0) {
                        break;
                    }
                    index--;
                }
                iChildList.add(index, child);
            }
            else {
                // -1 means no explicit position was found.
                int index = -1;
                final Position position = child.iReferencePosition;
                // BEGINNING and END count from the ends plus the offset: BEGINNING with offset 1
                // gives index 1; END with offset -1 on four children gives index 3, just before
                // the last one.
                if (position == Position.BEGINNING) {
                    index = child.iReferenceOffset;
                }
                else if (position == Position.END) {
                    index = iChildList.size()+child.iReferenceOffset;
                }
                else if (child.iReferenceToolName != null && child.iReferenceToolSetName != null) {
                    int childIndex = 0;
                    Tool childTool = null;
                    for ( ; childIndex < iChildList.size() ; childIndex++) {
                        childTool = iChildList.get(childIndex).iChildTool;
                        if (child.iReferenceToolName.equals(childTool.getName()) &&
                            child.iReferenceToolSetName.equals(childTool.getToolSetName())) {
                            break;
                        }
                        childTool = null;
                    }
                    if (childTool != null) {
                        // Example: a reference at index 2 with offset 0 gives 2 for BEFORE and 3
                        // otherwise, so a null position with a reference behaves like AFTER.
                        final int referenceIndex = childIndex+child.iReferenceOffset;
                        if (position == Position.BEFORE) {
                            index = referenceIndex;
                        }
                        else {
                            index = referenceIndex+1;
                        }
                    }
                }
                
                if (index != -1) {
                    // An index outside 0 to size makes ArrayList.add throw
                    // IndexOutOfBoundsException, so offsets must keep the index within the sibling
                    // count. The index is remembered so later children without a position follow
                    // it.
                    iChildList.add(index, child);
                    iLastContributionIndex = index;
                }
                else if (iLastContributionIndex == -1 || iLastContributionIndex >= iChildList.size()) {
                    iChildList.addWithPriority(child);
                }
                else {
                    iChildList.add(++iLastContributionIndex, child);
                }
            }
            // Every insertion is announced; a rejected duplicate returned earlier without
            // notifying.
            notifyPropertyListeners("children");
        }

        /**
         * Add a child programmatically
         */
        public void addChild(final int index,
                             final Tool child)
        {
            // Unlike the private addChild, this performs no duplicate check, alphabetizing or
            // priority placement and never sets fHasDownwardDependencies; a negative index
            // appends.
            if (iChildList == null) {
                iChildList = new DependentList();
            }
            // The new dependency names this tool as parent, with default priority and no position.
            final Dependency dependency = new Dependency(getName(), getToolSetName());
            dependency.iChildTool = child;
            if (index < 0) {
                iChildList.add(dependency);
            }
            else {
                iChildList.add(index, dependency);
            }
            notifyPropertyListeners("children");
        }

        /**
         * Removes a child previously added.
         */
        public void removeChild(final Tool child)
        {
            // Removes only the first child equal by name and toolset; listeners are notified even
            // when nothing matched or the tool has no children.
            if (iChildList != null) {
                final Iterator<Dependency> iterator = iChildList.iterator();
                while (iterator.hasNext()) {
                    final Dependency otherChild = iterator.next();
                    if (otherChild.iChildTool.equals(child)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            notifyPropertyListeners("children");
        }

        /**
         * Rebuilds this tool's child list in the order the template gives for the same tool,
         * recursing into children, and keeps children the template lacks near their old
         * neighbours. template.getTool(iName, iToolSetName) also searches the template's
         * contributing toolsets, and templateMap supplies tools that the template lists but this
         * tool lacks. Listeners get a children event only when the final sequence of names
         * differs.
         */
        public void matchTemplate(final TSToolSetContents template,
                                  final Map<String,TSToolSetContents> templateMap)
        {
            // Built fresh and assigned at the end; the old list is copied first so the neighbour
            // placement and the change check can see the original order.
            final DependentList newDependencies = new DependentList();

            final DependentList previousChildList = iChildList == null ? null : new DependentList(iChildList);
            final Tool templateTool = template.getTool(iName, iToolSetName);
            if (templateTool != null && templateTool.hasChildren()) {
                if (iChildList == null) {
                    iChildList = new DependentList();
                }

                // verify that source and template are consistent
                for (Dependency templateDependency : templateTool.iChildList) {
                    final Tool templateChildTool = templateDependency.iChildTool;
                    boolean foundChild = false;
                    for (Iterator<Dependency> iterator = iChildList.iterator() ; iterator.hasNext() ;) {
                        Dependency dependency = iterator.next();
                        final Tool sourceChildTool = dependency.iChildTool;
                        if (templateChildTool.equals(sourceChildTool)) {
                            // we have a match on a tool that is in the template
                            iterator.remove();   // remove so we don't find duplicate
                            if (sourceChildTool.hasChildren() || templateChildTool.hasChildren()) {
                                sourceChildTool.matchTemplate(template, templateMap);
                            }
                            newDependencies.add(dependency);
                            foundChild = true;
                        }
                    }
                    // A template child with no source match is taken from templateMap: the tool of
                    // the same name in that child's toolset, attached with the template
                    // dependency's parent names. If the toolset or the tool is missing, the child
                    // is left out.
                    if (!foundChild) {
                        // template tool isn't present in source, try source's sibling toolset
                        final TSToolSetContents templateToolSetContents = templateMap.get(templateChildTool.iToolSetName);
                        if (templateToolSetContents != null) {
                            final Tool siblingSourceTool = templateToolSetContents.getTool(templateChildTool.iName);
                            if (siblingSourceTool != null) {
                                final Dependency d = new Dependency(templateDependency.iParentToolName, templateDependency.iParentToolSetName);
                                d.iChildTool = siblingSourceTool;
                                newDependencies.add(d);
                            }
                        }
                    }
                }
            }

            // keep the remaining source children that the template doesn't provide
            if (iChildList != null) {
                // Leftovers are kept when the template does not know the tool at all, or when it
                // is a GROUP whose template copy has no children; any other leftover that the
                // template declares is dropped.
                for (Dependency dependency : iChildList) {
                    final Tool childTool = dependency.iChildTool;
                    final Tool otherChildTool = template.getTool(childTool.iName, childTool.iToolSetName);
                    if (otherChildTool == null || (childTool.getType() == ToolType.GROUP && !otherChildTool.hasChildren())) {
                        boolean inserted = false;
                        // Unless alphabetized, a leftover goes back right after the child that
                        // preceded it in the original list, if that child is already in the new
                        // list, or to the front if it was first. Example: original A, X, B and
                        // template order B, A give B, A, then X after A: B, A, X.
                        if ((templateTool == null || !templateTool.iAlphabetizeChildren) && previousChildList != null) {
                            final int index = previousChildList.indexOf(dependency);
                            if (index == 0) {
                                newDependencies.add(0, dependency);
                                inserted = true;
                            }
                            else if (index > 0) {
                                int idx = newDependencies.indexOf(previousChildList.get(index-1));
                                if (idx >= 0) {
                                    newDependencies.add(idx+1, dependency);
                                    inserted = true;
                                }
                            }
                        }
                        // A leftover that could not be placed beside a neighbour goes to the end.
                        if (!inserted) {
                            newDependencies.add(dependency);  // missing tools are not a problem
                        }
                    }
                }
            }
            
            // Sorting applies when either the template tool or this tool asks for it and uses the
            // validating label lookup; a single child needs no sort.
            if (templateTool != null && (templateTool.iAlphabetizeChildren || iAlphabetizeChildren) && newDependencies.size() > 1) {
                // sort case-insensitively by label
                Collections.sort(newDependencies, new Comparator<Dependency>() {
                    @Override
                    public int compare(Dependency o1, Dependency o2) {
                        return o1.iChildTool.getLabel().toLowerCase(Locale.getDefault()).compareTo(o2.iChildTool.getLabel().toLowerCase(Locale.getDefault()));
                    }
                });
            }

            // A size difference already means a change; otherwise names and toolsets are compared
            // position by position. When previousChildList is null the sizes differ unless the new
            // list is also empty, so the loop never reads from a null list.
            boolean notify = (previousChildList == null ? 0 : previousChildList.size()) != newDependencies.size();  // early termination check
            for (int n = 0 ; n < newDependencies.size() && !notify ; n++) {
                final Tool tool1 = previousChildList.get(n).iChildTool;
                final Tool tool2 = newDependencies.get(n).iChildTool;
                notify = !tool1.getToolSetName().equals(tool2.getToolSetName()) ||
                         !tool1.getName().equals(tool2.getName());
            }
            // An empty result is stored as null, the same state as before any child was added.
            iChildList = newDependencies.isEmpty() ? null : newDependencies;

            if (notify) {
                notifyPropertyListeners("children");
            }
        }

        private void notifyPropertyListeners(final String property)
        {
            if (iListeners  == null) {
                return;
            }
            // Cleared weak references are removed while iterating; each live listener gets the
            // owning contents, this tool and the property name: label, description, icon or
            // children.
            for (ListIterator<WeakReference<ToolPropertyListener>> iterator = iListeners.listIterator() ; iterator.hasNext() ;) {
                final WeakReference<ToolPropertyListener> listenerRef = iterator.next();
                if (listenerRef.get() == null) {
                    iterator.remove();
                }
                else {
                    listenerRef.get().toolPropertyChanged(TSToolSetContents.this, this, property);
                }
            }
        }
    }

    /**
     * Parameter class for adding tools
     */
    public static class ToolParameters
    {
        /**
         * Null for separators; the no-argument constructor leaves it null.
         */
        private final String iName;
        /**
         * Null means addTool uses the contents' own name.
         */
        private String iToolSetName;
        /**
         * Defaults to BUTTON for named tools and SEPARATOR for the no-argument constructor.
         */
        private ToolType iType;
        private ListStyle iStyle;
        private HeaderType iHeaderType;
        private GalleryOptions iGalleryOptions;
        private Icon iIcon;
        private String iLabel;
        private String iDescription;
        private List<String> iKeywordList;
        private String iActionId;
        private String iContextId;
        /**
         * Defaults to true for named tools and false for separators; setType clears it for some
         * types.
         */
        private boolean iIsQuickAccessEligible;
        private boolean iIsCommon;
        private boolean iKeepPopupsOpen;
        private boolean iAlphabetizeChildren;
        private CodeType iCodeType;
        private String iCode;
        private Object iExtension;

        /**
         * Creates and returns a parameter class for declaring a separator
         */
        public ToolParameters()
        {
            // A separator gets no name, the TITLE header and no quick-access eligibility.
            iName = null;
            iType = ToolType.SEPARATOR;
            iHeaderType = HeaderType.TITLE;
            iIsQuickAccessEligible = false;
        }

        /**
         * Creates and returns a parameter bundle for a tool.
         */
        public ToolParameters(final String name)
        {
            iType = ToolType.BUTTON;
            iHeaderType = HeaderType.TITLE;
            iIsQuickAccessEligible = true;
            iName = name;
        }

        public ToolParameters setToolSetName(final String toolSetName)
        {
            iToolSetName = toolSetName;
            return this;
        }

        public ToolParameters setType(final ToolType type)
        {
            iType = type;
            // Clearing happens only here, so call order matters: setType(GALLERY) followed by
            // setIsQuickAcccessEligible(true) leaves the tool flagged eligible, while the reverse
            // order leaves it not eligible.
            if (type == ToolType.LABEL || type == ToolType.SEPARATOR || type == ToolType.TEXT_AREA || type == ToolType.GALLERY) {
                iIsQuickAccessEligible = false;
            }
            return this;
        }

        public ToolParameters setStyle(final ListStyle style)
        {
            iStyle = style;
            return this;
        }

        public ToolParameters setHeaderType(final HeaderType headerType)
        {
            iHeaderType = headerType;
            return this;
        }

        public ToolParameters setGalleryOptions(final GalleryOptions galleryOptions)
        {
            iGalleryOptions = galleryOptions;
            return this;
        }

        public ToolParameters setIcon(final Icon icon)
        {
            iIcon = icon;
            return this;
        }

        public ToolParameters setLabel(final String label)
        {
            iLabel = label;
            return this;
        }

        public ToolParameters setDescription(final String description)
        {
            iDescription = description;
            return this;
        }

        public ToolParameters setKeywords(final List<String> keywordList)
        {
            // Stored as given; Tool.getKeywords later hands it out through a read-only view.
            iKeywordList = keywordList;
            return this;
        }

        public ToolParameters setActionId(final String actionId)
        {
            iActionId = actionId;
            return this;
        }

        public ToolParameters setExtension(Object extension)
        {
            iExtension = extension;
            return this;
        }

        public ToolParameters setContextId(final String contextId)
        {
            iContextId = contextId;
            return this;
        }

        /**
         * Marks this tool as a possible addition to the quick access toolbar.  Toolbar designers
         * might choose to only deploy a small subset of all toolbar-eligible tools to end users.
         * Default is true.
         */
        public ToolParameters setIsQuickAcccessEligible(final boolean isEligible)
        {
            iIsQuickAccessEligible = isEligible;
            return this;
        }

        /**
         * Marks this tool as one the toolstrip request to be presented on the toolstrip instead
         * of within a gallery.  Default is false.
         */
        public ToolParameters setIsCommon(final boolean isCommon)
        {
            iIsCommon = isCommon;
            return this;
        }

        /**
         * Marks this parent of a popup as wanting to keep the popup open after clicking on
         * a descendant.  Default is false.
         */
        public ToolParameters setKeepPopupsOpen(final boolean keepPopupsOpen)
        {
            iKeepPopupsOpen = keepPopupsOpen;
            return this;
        }

        /**
         * Declares that this tool's child tools should be sorted in a popup alphabetically.  Default is false.
         */
        public ToolParameters setAlphabetizeChildrein(final boolean alphabetizeChildren)
        {
            iAlphabetizeChildren = alphabetizeChildren;
            return this;
        }

        /**
         * Declares the language of the callback code attached to this tool.
         */
        public ToolParameters setCodeType(final CodeType codeType)
        {
            iCodeType = codeType;
            return this;
        }

        /**
         * Sets the callback code to be executed via this tool.
         */
        public ToolParameters setCode(final String code)
        {
            iCode = code;
            return this;
        }

        /**
         * Returns the label
         */
        public String getLabel()
        {
            return iLabel;
        }

        /**
         * Returns the callback code
         */
        public String getCode()
        {
            return iCode;
        }

        /**
         * Returns the tool type
         */
        public ToolType getType()
        {
            return iType;
        }
    }

    /**
     * Represents a parent-child relationship between toolset tools.  Position information is supplied
     * when the parent tool needs to relocate a child tool with respect to the specified reference tool.
     */
    public static class Dependency
    {
        /**
         * Name of the parent tool; getParentFor looks it up by name in whichever contents handles
         * the dependency.
         */
        private final String iParentToolName;
        /**
         * Null means the toolset that receives the dependency; addTool and removeTool fill in
         * their own name in that case.
         */
        private String iParentToolSetName;
        /**
         * Contextual contributions are never attached by addDependents; they only flag the parent,
         * and contributeTo adds them to a clone.
         */
        private boolean iIsContextualContribution;
        /**
         * Optional sibling that Tool.addChild positions against for BEFORE, AFTER and null
         * positions.
         */
        private String iReferenceToolName;
        /**
         * addTool and the XML reader default this to the parent's toolset when a reference name is
         * given; addChild ignores the reference unless both names are set.
         */
        private String iReferenceToolSetName;
        /**
         * Null gives no explicit position unless a reference tool is named, in which case addChild
         * treats it like AFTER.
         */
        private Position iReferencePosition;
        /**
         * Added to the computed index; the sum must stay within 0 to the sibling count.
         */
        private int iReferenceOffset;
        /**
         * Higher priority is placed earlier when no position applies; defaults to 0.
         */
        private int iPriority;
        /**
         * Set by addTool or the XML reader; from then on the setters' assertions reject further
         * changes.
         */
        private Tool iChildTool;
        
        /**
         * Create and return a parent-child relationship that assumes the parent resides in the
         * same tool set as the child.
         */
        public Dependency(final String parentToolName)
        {
            this(parentToolName, null);
        }

        /**
         * Create and return a parent-child relationship that assumes the parent resides in the
         * toolset identified by parentToolSetName.
         */
        public Dependency(final String parentToolName, String parentToolSetName)
        {
            iParentToolName = parentToolName;
            iParentToolSetName = parentToolSetName;
        }

        /**
         * Identifies a dependency as being submitted based on a particular context.  The child
         * tool will only be added to the parent if the context succeeds.
         */
        public Dependency setIsContextualContribution(final boolean isContextualContribution)
        {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iIsContextualContribution = isContextualContribution;
            return this;
        }

        /**
         * Sets the name of a matching tool in the parent which the new tool should
         * be positioned relative to.
         */
        public Dependency setReferenceToolName(final String toolName)
        {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iReferenceToolName = toolName;
            return this;
        }

        /**
         * Set the name of a reference toolset against which the child tool is positioned.  Only
         * tools in this toolset will be searched for a matching reference tool.  If the object of
         * a setReferenceToolName() call is a tool in the same toolset, setting the reference toolset
         * is optional.
         */
        public Dependency setReferenceToolSetName(final String toolSetName)
        {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iReferenceToolSetName = toolSetName;
            return this;
        }

        /**
         * Identifies the relative position of a new tool with respect to a matching sibling.  BEGINNING
         * and END occupy the first and last positions among their sibling tools, respectively.
         */
        public Dependency setReferencePosition(final Position position)
        {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iReferencePosition = position;
            return this;
        }

        /**
         * A numeric modifier for the relative position of an added tool with respect to its
         * referenced sibling tool.  Positive values move the tool later, negative values earlier.
         */
        public Dependency setReferenceOffset(final int offset)
        {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iReferenceOffset = offset;
            return this;
        }

        /**
         * Used in conjunction with other dependencies for the same tool.  When no position applies,
         * tools with higher priority are placed before tools with lower priority.
         */
        public Dependency setPriority(final int priority)
        {
            assert iChildTool == null : "Can't change Dependency fields once the Tool has been created";
            iPriority = priority;
            return this;
        }

        /**
         * Equality by parent tool name, parent toolset name and child tool.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (!(obj instanceof Dependency)) {
                return false;
            }
            final Dependency other = (Dependency)obj;
            // Parent toolset and child tool compare null-safely, and the child counts as equal by
            // name and toolset; matchTemplate's indexOf calls on DependentList rely on this.
            return iParentToolName.equals(other.iParentToolName) &&
                   (iParentToolSetName == other.iParentToolSetName || (iParentToolSetName != null && iParentToolSetName.equals(other.iParentToolSetName))) &&
                   (iChildTool == other.iChildTool || (iChildTool != null && iChildTool.equals(other.iChildTool)));
        }

        @Override
        public int hashCode()
        {
            // Example: parent name hash 2, toolset hash 5 and child hash 1 give 2*31 + 5 + 1*71 =
            // 138.
            return (iParentToolName == null ? 0 : iParentToolName.hashCode() * 31) +
                   (iParentToolSetName == null ? 0 : iParentToolSetName.hashCode()) +
                   (iChildTool == null ? 0 : iChildTool.hashCode() * 71);
        }
    }

    /**
     * Interface for monitoring changes to the tool list.
     */
    public interface Listener
    {
        /**
         * toolAdded follows every addTool, with a null name for separators; toolRemoved follows
         * removeTool only when a tool was actually in the map.
         */
        public void toolAdded(TSToolSetContents source, String toolName);
        public void toolRemoved(TSToolSetContents source, String toolName);
    }

    /**
     * Interface for monitoring changes to an individual tool.
     */
    public interface ToolPropertyListener
    {
        /**
         * property is one of label, description, icon or children.
         */
        public void toolPropertyChanged(TSToolSetContents source, Tool tool, String property);
    }
    
    // underlying data for contents
    private final String fName;
    /**
     * Source of labels, descriptions and keywords for tools that do not set them; null switches
     * those lookups off.
     */
    private final ResourceBundle fResourceBundle;
    /**
     * Supplies action data fallbacks and key binding registration; null disables both.
     */
    private final KeyBindingManager fKeyBindingManager;
    /**
     * Named tools keyed by name alone, separators excluded. Ordinary contents also map tools of
     * other toolsets here; templates file those under fContributingToolSetMap instead.
     */
    private final Map<String, Tool> fToolMap = new HashMap<String, Tool>();
    /**
     * Contributions whose parent lives in another toolset; each entry, as added by addTool or the
     * XML constructor, has a non-null parent toolset different from fName. Read by getDependents,
     * addDependents, addDependent and contributeTo, and written by toXML as parent_tool elements.
     */
    private final List<Dependency> fDependencyList = new ArrayList<Dependency>();
    /**
     * Init call read from the toolset's init_call element; type and code are both null when the
     * element is absent.
     */
    private CodeType fInitCodeType;
    private String fInitCode;
    /**
     * Set by Tool.addChild when a child from another toolset is added; copyDependentReferences
     * does nothing while it is false.
     */
    private boolean fHasDownwardDependencies;
    private boolean fIsTemplate;
    /**
     * Template contents per contributing toolset, keyed by toolset name; addToMap creates entries
     * on demand and addTool routes parents from other toolsets into them.
     */
    private Map<String, TSToolSetContents> fContributingToolSetMap;  // only for templates
    /**
     * Reads and writes each tool's extension object; a handler_class attribute on a toolset or
     * tool element replaces it.
     */
    private TSToolSetExtensionHandler fExtensionHandler;
    /**
     * Weak references, created on the first addListener and pruned in notifyListeners.
     */
    private List<WeakReference<Listener>> fListeners;

    // constants for reading and writing tool set XML
    private final static String TOOLSET_TAG = "toolset";
    /**
     * XML vocabulary shared by the XML constructor and toXML; the same type attribute name serves
     * both tool types and callback code types.
     */
    private final static String TOOL_TAG = "tool";
    public  final static String ICON_TAG = "icon";
    private final static String CHILD_TOOL_TAG = "child_tool";
    private final static String PARENT_TOOL_TAG = "parent_tool";
    private final static String SEPARATOR_TAG = "separator";
    private final static String INIT_CALL_TAG = "init_call";
    private final static String CALLBACK_TAG = "callback";
    private final static String TOOL_SET_ID_ATTRIBUTE = "toolset_id";
    public final static String HANDLER_CLASS = "handler_class";
    private final static String TEMPLATE_ATTRIBUTE = "template";
    private final static String ACTION_ID_ATTRIBUTE = "action_id";
    private final static String CONTEXT_ID_ATTRIBUTE = "context_id";
    private final static String TYPE_ATTRIBUTE = "type";
    private final static String LABEL_ATTRIBUTE = "label";
    private final static String STYLE_ATTRIBUTE = "style";
    private final static String HEADER_TYPE_ATTRIBUTE = "header";
    private final static String ELIGIBILITY_ATTRIBUTE = "quick_access_eligible";
    private final static String COMMON_ATTRIBUTE = "common";
    private final static String KEEP_POPUPS_OPEN_ATTRIBUTE = "keep_popups_open";
    private final static String ALPHABETIZE_ATTRIBUTE = "alphabetize";
    private final static String PATH_ATTRIBUTE = "path";
    public final static String FILENAME_ATTRIBUTE = "filename";
    private final static String CONTEXTUAL_ATTRIBUTE = "contextual";
    private final static String REFERENCE_ID_ATTRIBUTE = "reference_id";
    private final static String REFERENCE_TOOLSET_ID_ATTRIBUTE = "reference_toolset_id";
    private final static String POSITION_ATTRIBUTE = "position";
    private final static String PRIORITY_ATTRIBUTE = "priority";
    /**
     * Accepted by readTypeAttribute as another name for GROUP; toXML writes group instead.
     */
    private final static String CATEGORY_VALUE = "category";
    private final static String MENU_STYLE_VALUE = "menu";
    private final static String TEXT_ONLY_STYLE_VALUE = "text_only";
    private final static String WITH_ICON_STYLE_VALUE = "with_icon";
    private final static String WITH_LARGE_ICON_STYLE_VALUE = "with_large_icon";
    private final static String WITH_ONE_LINE_STYLE_VALUE = "with_one_line";
    private final static String WITH_DESCRIPTION_STYLE_VALUE = "with_description";
    /**
     * The three aliases are accepted on read only; writeStyleAttribute always writes the canonical
     * value.
     */
    private final static String TEXT_ONLY_ALIAS = "text_list";
    private final static String WITH_ICON_ALIAS = "text_icon_list";
    private final static String WITH_DESCRIPTION_ALIAS = "rich_list";
    private final static String CODE_TYPE_ATTRIBUTE = "type";
    private final static String ROWS_ATTRIBUTE = "rows";
    private final static String MIN_COLUMNS_ATTRIBUTE = "min_columns";
    private final static String MAX_COLUMNS_ATTRIBUTE = "max_columns";
    private final static String LABEL_LINE_COUNT_ATTRIBUTE = "label_line_count";
    private final static String COLUMN_WIDTH_ATTRIBUTE = "column_width";
    private final static String POPUP_VIEWS_ATTRIBUTE = "popup_views";
    private final static String INITIAL_POPUP_ATTRIBUTE = "initial_popup";
    private final static String ENABLE_SEARCH_ATTRIBUTE = "enable_search";
    private final static String MULTI_SELECT_POPUP_ATTRIBUTE = "multi_select_popup";
    private final static String ONLY_FAVORITES_ATTRIBUTE = "show_only_favorites";
    private final static String SHOW_SELECTION_ATTRIBUTE = "show_selection";
    private final static String ENABLE_ICON_SCALING_ATTRIBUTE = "enable_icon_scaling";
    private final static String MOVE_OPTION_ATTRIBUTE = "move";
    private final static String SUPPORT_FAVORITES_ATTRIBUTE = "support_favorites";
    private final static String SHOW_FAVORITES_CATEGORY_ATTRIBUTE = "show_favorites_category";
    private final static String SHOW_CLOSE_ATTRIBUTE = "show_close";

    // local constants
    private enum ChangeType { ADD, REMOVE };

    /**
     * Creates and returns a new instance of TSToolSetContents.
     * @param name - the name of the toolset
     */
    public TSToolSetContents(final String name)
    {
        // No resource bundle, key binding manager or extension handler.
        this(name, null);
    }

    /**
     * Creates and returns a new instance of TSToolSetContents.
     * @param name - the name of the toolset
     * @param isTemplate true if a template, false if contained by a toolset
     */
    public TSToolSetContents(final String name, final boolean isTemplate)
    {
        // Only templates get a contributing-toolset map, which addToMap and addTool need for tools
        // and parents from other toolsets.
        this(name, null);
        fIsTemplate = isTemplate;
        if (isTemplate) {
            fContributingToolSetMap = new HashMap<String, TSToolSetContents>();
        }
    }

    /**
     * Creates and returns a new instance of TSToolSetContents.  Tools or their properties
     * may be derived from the specified resource bundle.
     * @param name - the name of the toolset
     * @param resourceBundle - resources bundle for locale-dependent resources
     */
    public TSToolSetContents(final String name, final ResourceBundle resourceBundle)
    {
        this(name, resourceBundle, null);
    }

    /**
     * Creates and returns a new instance of TSToolSetContents.  Tools or their properties
     * may be derived from the specified resource bundle.
     * @param name - the name of the toolset
     * @param resourceBundle - resources bundle for locale-dependent resources
     * @param keyBindingManager - a non-default key binding manager for the toolset, which
     * may be null
     */
    public TSToolSetContents(final String name,
                             final ResourceBundle resourceBundle,
                             final KeyBindingManager keyBindingManager)
    {
        this(name, resourceBundle, keyBindingManager, null);
    }


    /**
     * Creates and returns a new instance of TSToolSetContents.  Tools or their properties
     * may be derived from the specified resource bundle.
     * @param name - the name of the toolset
     * @param resourceBundle - resources bundle for locale-dependent resources
     */
    public TSToolSetContents(final String name,
                             final ResourceBundle resourceBundle,
                             final KeyBindingManager keyBindingManager,
                             final TSToolSetExtensionHandler extensionHandler)
    {
        // Programmatic contents start as a non-template with an empty tool map and no init code.
        fName = name;
        fResourceBundle = resourceBundle;
        fKeyBindingManager = keyBindingManager;
        fExtensionHandler = extensionHandler;
    }

    /**
     * Returns the toolset name
     */
    public String getName()
    {
        return fName;
    }

    /**
     * Returns the ResourceBundle associated with the instance
     */
    public ResourceBundle getResourceBundle()
    {
        return fResourceBundle;
    }

    /**
     * Returns the code type
     */
    public CodeType getInitCodeType()
    {
        return fInitCodeType;
    }

    /**
     * Return the code
     */
    public String getInitCode()
    {
        return fInitCode;
    }

    /**
     * Returns the number of tools declared in the toolset
     */
    public int getToolCount()
    {
        // Counts named tools only, since separators are never mapped.
        return fToolMap.size();
    }

    /**
     * Returns a tool by name
     * @param name - the name of the desired tool
     */
    public Tool getTool(final String name)
    {
        // Looks up by name alone, without checking the toolset.
        return fToolMap.get(name);
    }

    /**
     * Returns all of the tools defined in the toolset.
     */
    public Collection<Tool> getTools()
    {
        // A live view of the map's values: later additions and removals show through it, in no
        // fixed order.
        return fToolMap.values();
    }

    /**
     * Add a Listener to receive update notification of toolset changes.  Additional listeners
     * may be registered for individual tools.
     */
    public void addListener(final Listener listener)
    {
        if (fListeners == null) {
            fListeners = new ArrayList<WeakReference<Listener>>();
        }
        boolean found = false;
        for (int n = 0 ; n < fListeners.size() && !found ; n++) {
            // Identity dedupe against live referents; the caller must keep its own strong
            // reference, or the listener is dropped at the first notification after it is
            // collected.
            found = listener == fListeners.get(n).get();
        }
        if (!found) {
            fListeners.add(new WeakReference<Listener>(listener));
        }
    }

    /**
     * Return a list of tools that are dependent on this toolset's toolName
     */
    public Collection<Tool> getDependents(final String toolName,
                                                      final String toolSetId)
    {
        final List<Tool> dependents = new ArrayList<Tool>();
        // Scans the cross-toolset contributions for those aimed at toolSetId, which must not be
        // null; a null toolName matches every parent. Children are deduplicated by name and
        // toolset, so a tool contributed to two parents appears once.
        for (Dependency dependency : fDependencyList) {
            if (toolSetId.equals(dependency.iParentToolSetName)) {
                if (toolName == null || toolName.equals(dependency.iParentToolName)) {
                    if (!dependents.contains(dependency.iChildTool)) {
                        dependents.add(dependency.iChildTool);
                    }
                }
            }
        }
        return dependents;
    }

    /**
     * Add a tool to the toolset contents.
     * @param params - the tool parameters
     * @param dependencies - the dependency or dependencies which associate this tool
     * with other tools in the toolset.
     * @return the instance of the tool
     */
    public Tool addTool(final ToolParameters params,
                        final Dependency ... dependencies)
    {
        // A null toolset name in the parameters means this toolset.
        final Tool tool = new Tool(params.iName,
                                   params.iToolSetName == null ? fName : params.iToolSetName,
                                   params.iType,
                                   params.iStyle,
                                   params.iHeaderType,
                                   params.iGalleryOptions,
                                   params.iIcon,
                                   params.iLabel,
                                   params.iDescription,
                                   params.iKeywordList,
                                   params.iActionId,
                                   params.iContextId,
                                   params.iIsQuickAccessEligible,
                                   params.iIsCommon,
                                   params.iKeepPopupsOpen,
                                   params.iAlphabetizeChildren,
                                   params.iCodeType,
                                   params.iCode,
                                   params.iExtension);
        return addTool(tool, dependencies);
    }

    /**
     * Add a Tool object to the toolset contents.  This is particularly valuable for templates.
     */
    public Tool addTool(final Tool tool,
                        final Dependency ... dependencies)
    {
        // The tool is mapped before its dependencies are processed; separators are skipped by
        // addToMap.
        addToMap(tool);

        // Each dependency gets this tool as its child; a null or matching parent toolset is
        // resolved now against this contents' tools, with the reference toolset defaulting to this
        // one as well.
        for (Dependency dependency : dependencies) {
            dependency.iChildTool = tool;
            if (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName)) {
                dependency.iParentToolSetName = fName;
                if (dependency.iReferenceToolName != null && dependency.iReferenceToolSetName == null) {
                    dependency.iReferenceToolSetName = fName;
                }
                addToParent(dependency);
            }
            else {
                // A parent in another toolset waits in fDependencyList in ordinary contents; a
                // template attaches it at once inside the contributing contents for that toolset,
                // whose map entry must already exist, as addToMap creates it when a tool of that
                // toolset is added.
                if (!fIsTemplate) {
                    fDependencyList.add(dependency);
                }
                else {
                    fContributingToolSetMap.get(dependency.iParentToolSetName).addToParent(dependency);
                }
            }
        }
        // Listeners hear of the tool only after all its dependencies have been processed.
        notifyListeners(ChangeType.ADD, tool.getName());
        return tool;
    }

    /**
     * Remove a tool from the toolset.  Parent-child dependencies on the tool are also removed.
     * @param toolName - the name of the tool to remove
     * @param reparent - the parents to remove the tool from; if none are given, the tool is
     * removed from every parent in this toolset.
     * @return the instance of the tool that was removed.
     */
    public Tool removeTool(final String toolName,
                           final Dependency ... reparent)
    {
        // The tool leaves the map first; a name not in the map still clears child entries and
        // contributions with that name and returns null.
        final Tool result = fToolMap.remove(toolName);
        // With explicit parents, only those naming this toolset are searched, and each loses its
        // first child with this name; the passed dependencies also get their parent and reference
        // toolset names filled in.
        if (reparent.length > 0) {
            for (Dependency dependency : reparent) {
                if (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName)) {
                    dependency.iParentToolSetName = fName;
                    if (dependency.iReferenceToolName != null && dependency.iReferenceToolSetName == null) {
                        dependency.iReferenceToolSetName = fName;
                    }
                    // find the parent and then find the child entry to remove
                    final Tool parent = getTool(dependency.iParentToolName);
                    if (parent != null && parent.hasChildren()) {
                        for (Iterator<Dependency> iterator = parent.iChildList.iterator() ; iterator.hasNext() ;) {
                            if (toolName.equals(iterator.next().iChildTool.iName)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
        else {
            // we don't know exactly who the parent is, so look for it everywhere
            for (Tool tool : getTools()) {
                if (tool.hasChildren()) {
                    for (Iterator<Dependency> iterator = tool.iChildList.iterator() ; iterator.hasNext() ;) {
                        if (toolName.equals(iterator.next().iChildTool.iName)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        // fixup the parent-child dependency list... remove any occurrence of this tool as a child
        for (Iterator<Dependency> iterator = fDependencyList.iterator() ; iterator.hasNext() ;) {
            final Dependency dependency = iterator.next();
            if (dependency.iChildTool != null && toolName.equals(dependency.iChildTool.getName())) {
                iterator.remove();
            }
        }

        // Only a tool that was really in the map is announced.
        if (result != null) {
            notifyListeners(ChangeType.REMOVE, result.getName());
        }
        return result;
    }

    /**
     * Adds a separator to the toolset instance.
     * @param dependency - a dependency that explains where in the parent the separator is to go.
     */
    public void addSeparator(final Dependency ... dependency)
    {
        // The no-argument ToolParameters yields a null-named SEPARATOR, which lives only in
        // parents' child lists.
        addTool(new ToolParameters(), dependency);
    }

    /**
     * Apply the tool's label, icon, description and key binding to the specified action.
     * @param toolName - the name of the tool
     * @param action - the action to configure
     * @return true if the tool was found, false otherwise
     */
    public boolean configure(final String toolName,
                          final Action action)
    {
        // Unknown names return false without touching the action.
        final Tool tool = getTool(toolName);
        if (tool == null) {
            return false;
        }
        tool.configure(action);
        return true;
    }

    /**
     * Resolve dependencies between two toolsets
     * @param contents1 - the first toolset to resolve
     * @param contents2 - the second toolset to resolve
     */
    public static void resolveDependencies(final TSToolSetContents contents1,
                                           final TSToolSetContents contents2)
    {
        // Both sides first replace child references to the other side's tools with its real Tool
        // objects, and only then does each attach the contributions the other aimed at it.
        contents1.copyDependentReferences(contents2);
        contents2.copyDependentReferences(contents1);
        contents1.addDependents(contents2);
        contents2.addDependents(contents1);
    }

    /**
     * Adds top-level children from contents to this toolset instance.  The
     * two toolsets do not have to mutually resolve.
     */
    public void addDependent(final TSToolSetContents contents,
                             final String toolName)
    {
        // Attaches every contribution from contents that targets this toolset and whose child has
        // toolName, contextual ones included; parent toolset names in fDependencyList are never
        // null, so equals is called on them directly.
        for (Dependency dependency : contents.fDependencyList) {
            if (dependency.iParentToolSetName.equals(fName) && toolName.equals(dependency.iChildTool.iName)) {
                addToParent(dependency);
            }
        }
    }

    /**
     * Returns a clone of the tool with this toolset's contextual contributions added,
     * or the tool itself if there are none.
     */
    public Tool contributeTo(final Tool templateTool)
    {
        // Only contextual contributions aimed at this exact parent name and toolset count; the
        // first one triggers a clone so the given tool is never changed, and later ones go into
        // the same clone. With no match the argument itself comes back.
        Tool result = templateTool;
        for (Dependency dependency : fDependencyList) {
            if (dependency.iIsContextualContribution && templateTool.getName().equals(dependency.iParentToolName) && templateTool.getToolSetName().equals(dependency.iParentToolSetName)) {
                if (result == templateTool) {
                    result = templateTool.clone();
                }
                result.addChild(dependency);
            }
        }
        return result;
    }

    /**
     * Recursively add tool and all descendants to the tool map
     */
    void addDescendants(final Tool tool)
    {
        // Walks the child tree depth first, mapping each named tool; separators are skipped by
        // addToMap, and a tool reached twice is simply mapped again.
        addToMap(tool);
        if (tool.hasChildren()) {
            for (Iterator<Dependency> iterator = tool.iChildList.iterator() ; iterator.hasNext() ;) {
                final Dependency dependency = iterator.next();
                addDescendants(dependency.iChildTool);
            }
        }
    }

    /**
     * Create and return a template toolset that contains a copy of this
     * tool.
     * @param tool to be used with the template
     * @return the template toolset
     */
    static TSToolSetContents createTemplate(final Tool tool)
    {
        // The template takes the tool's toolset name; addCopy rebuilds the tree from bare copies
        // without labels, icons or code.
        final TSToolSetContents template = new TSToolSetContents(tool.getToolSetName(), true);
        template.addCopy(tool, null);
        return template;
    }

    /**
     * Recursive copy algorithm that copies entire tree relative to this
     * toolset.
     */
    private void addCopy(final Tool tool,
                         final Tool parent)
    {
        // Each copy carries only the original's name and toolset with default parameters; a parent
        // from another toolset is reached through fContributingToolSetMap, which already has its
        // entry because the parent copy was added first.
        final ToolParameters params = new ToolParameters(tool.getName()).setToolSetName(tool.getToolSetName());
        if (parent == null) {
            addTool(params);
        }
        else {
            addTool(params, new Dependency(parent.getName(), parent.getToolSetName()));
        }

        if (tool.hasChildren()) {
            for (Iterator<Dependency> iterator = tool.iChildList.iterator() ; iterator.hasNext() ;) {
                final Dependency dependency = iterator.next();
                addCopy(dependency.iChildTool, tool);
            }
        }
    }

    /**
     * Reads toolset contents from the specified resource.  This resource
     * represents only the contents file for the representation, and does not
     * include any actual code to be executed or anything to be displayed via
     * the toolstrip service.
     * @param clazz the class used to reference the resource
     * @param resourcePath the path to the resource (relative to clazz)
     * @return the toolset contents
     */
    public static TSToolSetContents readToolSetContents(final Class<?> clazz,
                                                        final String resourcePath)
    {
        try {
            // The resource is resolved relative to clazz and parsed by the XML constructor; a
            // parse or read failure is logged and yields null, so callers must check the result.
            return new TSToolSetContents(SimpleDOMUtils.read(clazz.getResource(resourcePath)));
        }
        catch (DataFormatException failure) {
            Log.logException(failure);
        }
        catch (IOException failure) {
            Log.logException(failure);
        }
        return null;
    }

    private void addToMap(final Tool tool)
    {
        if (tool.iName == null) {
            return;  // don't keep separators in the map
        }
        // Tools of this toolset go in the map by name, replacing any earlier tool with that name.
        if (fName.equals(tool.getToolSetName())) {
            fToolMap.put(tool.iName, tool);
        }
        else {
            // A template files each tool of another toolset inside a template contents for that
            // toolset, created on first use; ordinary contents map such tools by name next to
            // their own.
            if (fIsTemplate) {
                TSToolSetContents contribution = fContributingToolSetMap.get(tool.iToolSetName);
                if (contribution == null) {
                    contribution = new TSToolSetContents(tool.iToolSetName, true);
                    fContributingToolSetMap.put(tool.iToolSetName, contribution);
                }
                contribution.fToolMap.put(tool.iName, tool);
            }
            else if (!fName.equals(tool.getToolSetName())) {
                fToolMap.put(tool.iName, tool);
            }
        }
    }

    /**
     * Deep equals comparison of toolsets vs simply comparing toolset names
     * @param obj toolset to compare against
     * @return true if the toolset has deep equality
     */
    public boolean deepEquals(final TSToolSetContents obj)
    {
        // Names, tool counts and every tool by name must match; map order does not matter, and
        // each pair is compared with Tool.deepEquals.
        if (!fName.equals(obj.fName)) {
            return false;
        }
        if (getToolCount() != obj.getToolCount()) {
            return false;
        }
        for (Tool tool : fToolMap.values()) {
            final Tool objTool = obj.getTool(tool.getName());
            if (objTool == null || !tool.deepEquals(objTool)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retrieves an existing tool by name and toolset name.  Used mostly for internal
     * resolution operations.
     */
    private Tool getTool(final String toolName,
                         final String toolSetName)
    {
        // A null or own toolset name means a plain lookup; other names are searched only in a
        // template's contributing map, and otherwise null is returned.
        if (toolSetName == null || toolSetName.equals(fName)) {
            return getTool(toolName);
        }
        if (fContributingToolSetMap != null) {
            final TSToolSetContents contents = fContributingToolSetMap.get(toolSetName);
            if (contents != null) {
                return contents.fToolMap.get(toolName);
            }
        }
        return null;
    }

    /**
     * For this toolset, resolve current children of contributingTool
     */
    private void addDependents(final TSToolSetContents contributingToolset)
    {
        for (Dependency dependency : contributingToolset.fDependencyList) {
            // Only contributions aimed at this toolset by name, or with no toolset, are taken.
            if (dependency != null && (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName))) {
                // A contextual contribution is not attached; it only flags its parent so that
                // contributeTo can add it to clones. The others are attached now through
                // addToParent.
                if (dependency.iIsContextualContribution) {
                    final Tool parentTool = getParentFor(dependency);
                    if (parentTool != null) {
                        parentTool.iHasContextContributors = true;
                    }
                }
                else {
                    addToParent(dependency);
                }
            }
        }
    }

    /**
     * Parent toolsets will use this method to resolve children from an existing
     * toolset.  This method doesn't create any new tools, it just replaces child
     * references so that parent references exist in contributing toolsets.
     */
    private void copyDependentReferences(final TSToolSetContents parentToolSet)
    {
        // Without a child from another toolset nothing needs replacing.
        if (!fHasDownwardDependencies) {
            return;
        }
        for (Tool tool : fToolMap.values()) {
            if (tool.hasChildren()) {
                for (Dependency dependency : tool.iChildList) {
                    final Tool dependent = dependency.iChildTool;
                    // Named children that belong to the other toolset are re-pointed at that
                    // toolset's Tool of the same name, so both contents share one object per tool.
                    if (dependent.iName != null && parentToolSet.fName.equals(dependent.iToolSetName)) {
                        dependency.iChildTool = parentToolSet.getTool(dependent.iName);
                    }
                }
            }
        }
    }

    /**
     * Add a dependency to the parent associated with the dependency
     * @param dependency - the dependency whose child tool is added to its parent
     */
    private void addToParent(final Dependency dependency)
    {
        // determine parent
        final Tool parent = getParentFor(dependency);
        // A missing parent is logged and the dependency is dropped.
        if (parent == null) {
            Log.log("Unable to find parent " + dependency.iParentToolName + " for " + dependency.iChildTool.getName() + "\n");
        }
        else {
            parent.addChild(dependency);
        }
    }

    /**
     * Retrieve the parent for the specified dependency
     * @param dependency - the dependency naming the parent tool
     * @return the parent tool in this toolset, or null if there is none
     */
    private Tool getParentFor(final Dependency dependency)
    {
        // Searches this toolset's map by name only, ignoring iParentToolSetName; a null parent
        // name finds nothing.
        return dependency.iParentToolName != null ? fToolMap.get(dependency.iParentToolName) : null;
    }

    /**
     * Utility method for parsing a list of keywords
     * @param keywordList - list of keyword strings
     * @param keywords - delimited keyword string
     */
    private static void addKeywordsToList(final List<String> keywordList,
                                          final String keywords)
    {
        // StringTokenizer's default delimiters split on spaces, tabs, newlines, carriage returns
        // and form feeds; runs of them produce no empty tokens.
        final StringTokenizer tokenizer = new StringTokenizer(keywords);
        while (tokenizer.hasMoreTokens()) {
            keywordList.add(tokenizer.nextToken());
        }
    }

    private void notifyListeners(final ChangeType type,
                                 final String toolName)
    {
        // Stale weak references are pruned in the same pass that notifies the live listeners.
        if (fListeners == null) {
            return;
        }
        for (ListIterator<WeakReference<Listener>> iterator = fListeners.listIterator() ; iterator.hasNext() ;) {
            final WeakReference<Listener> listenerRef = iterator.next();
            if (listenerRef.get() == null) {
                iterator.remove();
            }
            else {
                switch (type) {
                case ADD:
                    listenerRef.get().toolAdded(this, toolName);
                    break;

                case REMOVE:
                    listenerRef.get().toolRemoved(this, toolName);
                    break;
                }
            }
        }
    }

    /**
     * Class used to track dependent tools in a toolset.  Priority insertion is
     * performed as tools are added.
     */
    private class DependentList extends ArrayList<Dependency> {
        /**
         * Used for every child list so that addWithPriority is available.
         */
        DependentList()
        {
            super();
        }

        DependentList(final DependentList list)
        {
            // A new list over the same Dependency objects, so later insertions into either list
            // stay apart.
            super(list);
        }
        /**
         * Walks back from the end past every child of strictly lower priority. Example: priorities
         * 5, 3, 0 and a new 4 passes 0 and 3 and stops at 5, giving 5, 4, 3, 0; a new 3 stops at
         * the existing 3 and goes after it, so equal priorities keep arrival order.
         */
        void addWithPriority(final Dependency child)
        {
            int index = size();
            final int priority = child.iPriority;
            while (index > 0 && priority > get(index-1).iPriority) {
                index--;
            }
            add(index, child);
        }
    }

    /**
     * Gathers template children based on contributed tools
     */
    private void gatherContributions()
    {
        // For each child from another toolset, if the contributing template for that toolset
        // declares a tool of the same name with children, the child takes that tool's type and
        // gains its children; the Dependency objects are shared with the template, not copied.
        for (TSToolSetContents.Tool tool : fToolMap.values()) {
            if (tool.hasChildren()) {
                for (Iterator<TSToolSetContents.Dependency> iterator = tool.iChildList.iterator() ; iterator.hasNext() ;) {
                    final TSToolSetContents.Dependency dependency = iterator.next();
                    final TSToolSetContents.Tool contributingTool = dependency.iChildTool;
                    if (!fName.equals(contributingTool.iToolSetName)) {
                        final TSToolSetContents templateContents = fContributingToolSetMap.get(contributingTool.iToolSetName);
                        if (templateContents != null) {
                            final Tool templateTool = templateContents.getTool(contributingTool.iName);
                            if (templateTool != null && templateTool.hasChildren()) {
                                contributingTool.iType = templateTool.iType;
                                if (contributingTool.iChildList == null) {
                                    contributingTool.iChildList = new DependentList(templateTool.iChildList);
                                }
                                else {
                                    // Appended after any children the tool already had, with no
                                    // duplicate check.
                                    contributingTool.iChildList.addAll(templateTool.iChildList);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates and returns a new instance of TSToolSetContents from an XML document.
     */
    public TSToolSetContents(final SimpleElement contentsElement)
            throws DataFormatException
    {
        this(contentsElement, null, null);
    }

    /**
     * Creates and returns a new instance of TSToolSetContents from an XML document.
     * @param basePath - the path to a directory containing all locally-defined icons
     */
    public TSToolSetContents(final SimpleElement contentsElement,
                             final String basePath)
            throws DataFormatException
    {
        this(contentsElement, basePath, null);
    }

    /**
     * Creates and returns a new instance of TSToolSetContents from an XML document.
     * @param keyBindingManager - a non-default key binding manager for the toolset, which
     * may be null
     */
    public TSToolSetContents(final SimpleElement contentsElement,
                             final KeyBindingManager keyBindingManager)
            throws DataFormatException
    {
        this(contentsElement, null, keyBindingManager);
    }

    /**
     * Creates and returns a new instance of TSToolSetContents from an XML document.
     * @param basePath - the path to a directory containing all locally-defined icons
     * @param keyBindingManager - a non-default key binding manager for the toolset, which
     * may be null
     */
    public TSToolSetContents(final SimpleElement contentsElement,
                             final String basePath,
                             final KeyBindingManager keyBindingManager)
            throws DataFormatException
    {
        this(contentsElement, basePath, keyBindingManager, null);
    }

    /**
     * Creates and returns a new instance of TSToolSetContents from an XML document.
     * @param basePath - the path to a directory containing all locally-defined icons
     * @param keyBindingManager - a non-default key binding manager for the toolset, which
     * may be null
     */
    public TSToolSetContents(final SimpleElement contentsElement,
                             final String basePath,
                             final KeyBindingManager keyBindingManager,
                             final TSToolSetExtensionHandler extensionHandler)
            throws DataFormatException
    {
        // The element must be a toolset element; this is checked only with assertions enabled.
        assert TOOLSET_TAG.equals(contentsElement.getTagName());

        // the toolset ID
        fName = XMLUtils.readIdAttribute(contentsElement, TOOLSET_TAG);

        // key binding manager, resource bundle, extensions
        fKeyBindingManager = keyBindingManager;
        // A handler_class attribute on the toolset element replaces the handler passed in.
        fExtensionHandler = readExtensionHandler(contentsElement, extensionHandler);
        fResourceBundle = XMLUtils.readResourceBundleAttribute(contentsElement);
        // Every tool read from this element belongs to this toolset, so the passes below never
        // need the contributing map, which is created only after them.
        fIsTemplate = XMLUtils.readBooleanAttribute(contentsElement, TEMPLATE_ATTRIBUTE, false);

        // read contents-level init code, if present
        final Pair<CodeType,String> initData = readCallInfo(contentsElement, CodeType.JAVA_METHOD, INIT_CALL_TAG);
        // Without an init_call element both values are null; with one but no type attribute the
        // type is JAVA_METHOD.
        fInitCodeType = initData.getFirst();
        fInitCode = initData.getSecond();

        // read the tool declarations
        final SimpleNodeList toolList = contentsElement.getChildrenByTagName(TOOL_TAG);
        // First pass: create every tool so that the second pass can find children and parents by
        // name whatever their order in the document.
        for (int n = 0, nn = toolList.getLength() ; n < nn ; n++) {
            final SimpleElement tool = (SimpleElement)toolList.item(n);
            final String name = XMLUtils.readIdAttribute(tool, TOOL_TAG);
            final ToolParameters params = new ToolParameters(name);
            params.setToolSetName(fName);
            if (tool.hasAttribute(ACTION_ID_ATTRIBUTE)) {
                params.setActionId(tool.getAttribute(ACTION_ID_ATTRIBUTE));
            }
            if (tool.hasAttribute(CONTEXT_ID_ATTRIBUTE)) {
                params.setContextId(tool.getAttribute(CONTEXT_ID_ATTRIBUTE));
            }
            // setType runs before the eligibility attribute is read, so an explicit
            // quick_access_eligible value wins over the type-based clearing.
            if (tool.hasAttribute(TYPE_ATTRIBUTE)) {
                params.setType(readTypeAttribute(tool));
            }
            if (tool.hasAttribute(LABEL_ATTRIBUTE)) {
                params.setLabel(tool.getAttribute(LABEL_ATTRIBUTE));
            }
            if (tool.hasAttribute(STYLE_ATTRIBUTE)) {
                params.setStyle(readStyleAttribute(tool));
            }
            if (tool.hasAttribute(HEADER_TYPE_ATTRIBUTE)) {
                params.setHeaderType(readHeaderTypeAttribute(tool));
            }
            if (tool.hasAttribute(ELIGIBILITY_ATTRIBUTE)) {
                params.setIsQuickAcccessEligible(readEligibilityAttribute(tool));
            }
            if (tool.hasAttribute(COMMON_ATTRIBUTE)) {
                params.setIsCommon(readCommonAttribute(tool));
            }
            if (tool.hasAttribute(KEEP_POPUPS_OPEN_ATTRIBUTE)) {
                params.setKeepPopupsOpen(readKeepPopupsOpenAttribute(tool));
            }
            if (tool.hasAttribute(ALPHABETIZE_ATTRIBUTE)) {
                params.setAlphabetizeChildrein(readAlphabetizeAttribute(tool));
            }
            final Pair<CodeType,String> callInfo = readCallInfo(tool, CodeType.MATLAB, CALLBACK_TAG);
            params.setCodeType(callInfo.getFirst());
            params.setCode(callInfo.getSecond());
            // A tool-level handler_class overrides the toolset's handler; the extension is read
            // with the parameters built so far.
            final TSToolSetExtensionHandler toolExtensionHandler = readExtensionHandler(tool, fExtensionHandler);
            if (toolExtensionHandler != null) {
                params.setExtension(toolExtensionHandler.readExtension(tool, fResourceBundle, params));
            }
            // The extension handler receives params and may already have set an icon; only
            // otherwise are icon elements read.
            if (params.iIcon == null) {
                params.setIcon(readIcons(tool, basePath));
            }
            // Gallery options are read only for tools whose final type is GALLERY.
            if (params.iType == ToolType.GALLERY) {
                params.setGalleryOptions(readGalleryOptions(tool));
            }
            addTool(params);
        }

        // read the tool children and parent references
        for (int n = 0, nn = toolList.getLength() ; n < nn ; n++) {
            final SimpleElement tool = (SimpleElement)toolList.item(n);
            final String parentName = tool.getAttribute("id");
            // The same id the first pass read, so this finds the tool created there.
            final Tool parent = getTool(parentName);
            final SimpleNodeList children = tool.getChildElements();
            // Only child_tool and separator elements become children; other child elements are
            // passed over here.
            for (int aa = 0, aaa = children.getLength() ; aa < aaa ; aa++) {
                final SimpleElement childElement = (SimpleElement)children.item(aa);
                Tool child = null;
                int priority = 0;
                if (CHILD_TOOL_TAG.equals(childElement.getTagName())) {
                    final String childName = XMLUtils.readIdAttribute(childElement, CHILD_TOOL_TAG);
                    final String childToolSetName = childElement.getAttribute(TOOL_SET_ID_ATTRIBUTE);
                    // A child from another toolset becomes a bare Tool that
                    // copyDependentReferences later replaces; a local child must exist from the
                    // first pass, or it is logged and skipped.
                    if (childToolSetName != null && !childToolSetName.equals(fName)) {
                        child = new Tool(childName, childToolSetName);
                    }
                    else {
                        child = getTool(childName);
                        if (child == null) {
                            Log.log("Unable to find child " + childName + " parented to " + parentName + "\n");
                        }
                    }
                    // Priority defaults to 0; separators always get 0.
                    priority = XMLUtils.readIntegerAttribute(childElement, PRIORITY_ATTRIBUTE, priority);
                }
                else if (SEPARATOR_TAG.equals(childElement.getTagName())) {
                    child = new Tool(null, fName);
                }
                if (child != null) {
                    final Dependency dependency = new Dependency(parentName, fName);
                    dependency.iPriority = priority;
                    dependency.iChildTool = child;
                    // Goes through Tool.addChild, so duplicates are ignored and alphabetizing or
                    // priority placement applies.
                    parent.addChild(dependency);
                }
            }
            // Each parent_tool element makes the current tool a child of the named parent; the
            // parent's toolset defaults to this one.
            final SimpleNodeList conditionalChildren = tool.getChildrenByTagName(PARENT_TOOL_TAG);
            for (int aa = 0, aaa = conditionalChildren.getLength() ; aa < aaa ; aa++) {
                final SimpleElement childElement = (SimpleElement)conditionalChildren.item(aa);
                final Dependency dependency = new Dependency(XMLUtils.readIdAttribute(childElement, PARENT_TOOL_TAG),
                                                             childElement.hasAttribute(TOOL_SET_ID_ATTRIBUTE) ? childElement.getAttribute(TOOL_SET_ID_ATTRIBUTE) : fName);
                dependency.iChildTool = parent;
                dependency.iReferenceToolName = childElement.getAttribute(REFERENCE_ID_ATTRIBUTE);
                // A reference toolset not given on the element defaults to the parent's toolset.
                if (dependency.iReferenceToolName != null) {
                    dependency.iReferenceToolSetName = childElement.hasAttribute(REFERENCE_TOOLSET_ID_ATTRIBUTE) ?
                                                       childElement.getAttribute(REFERENCE_TOOLSET_ID_ATTRIBUTE) :
                                                       dependency.iParentToolSetName;
                }
                dependency.iIsContextualContribution = XMLUtils.readBooleanAttribute(childElement, CONTEXTUAL_ATTRIBUTE, false);
                dependency.iReferencePosition = readPositionAttribute(childElement);
                dependency.iPriority = XMLUtils.readIntegerAttribute(childElement, PRIORITY_ATTRIBUTE, dependency.iPriority);
                // Local parents are linked at once; parents in other toolsets wait in
                // fDependencyList for resolveDependencies or addDependent.
                if (dependency.iParentToolSetName == null || dependency.iParentToolSetName.equals(fName)) {
                    addToParent(dependency);
                }
                else {
                    fDependencyList.add(dependency);
                }
            }
        }

        // A template's nested toolset elements are read as full contents, with no base path, key
        // binding manager or extension handler, keyed by toolset name, and then merged by
        // gatherContributions.
        if (fIsTemplate) {
            fContributingToolSetMap = new HashMap<String, TSToolSetContents>();
            final SimpleNodeList contributingDocuments = contentsElement.getChildrenByTagName(TOOLSET_TAG);
            for (int n = 0, nn = contributingDocuments.getLength() ; n < nn ; n++) {
                final SimpleElement node = (SimpleElement)contributingDocuments.item(n);
                final TSToolSetContents contributionContents = new TSToolSetContents(node);
                fContributingToolSetMap.put(contributionContents.fName, contributionContents);
            }
            if (!fContributingToolSetMap.isEmpty()) {
                gatherContributions();
            }
        }
    }

    private static ToolType readTypeAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        final String typeName = tool.getAttribute(TYPE_ATTRIBUTE);
        // The value must be the lowercase constant name, e.g. split_button for SPLIT_BUTTON;
        // Split_Button fails, while category is taken as GROUP and anything else is a format
        // error.
        for (ToolType type : ToolType.values()) {
            if (type.name().toLowerCase(Locale.ENGLISH).equals(typeName)) {
                return type;
            }
        }
        if (CATEGORY_VALUE.toLowerCase(Locale.ENGLISH).equals(typeName)) {
            return ToolType.GROUP;
        }
        throw new DataFormatException("Invalid attribute tool:type=" + typeName);
    }

    private static ListStyle readStyleAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        final String styleName = tool.getAttribute(STYLE_ATTRIBUTE);
        ListStyle style;
        // menu means no list style, which toXML expresses by leaving the attribute out; an unknown
        // value is a format error.
        if (MENU_STYLE_VALUE.equals(styleName)) {
            style = null;
        }
        else if (TEXT_ONLY_STYLE_VALUE.equals(styleName) || TEXT_ONLY_ALIAS.equals(styleName)) {
            style = ListStyle.TEXT_ONLY;
        }
        else if (WITH_ICON_STYLE_VALUE.equals(styleName) || WITH_ICON_ALIAS.equals(styleName)) {
            style = ListStyle.ICON_TEXT;
        }
        else if (WITH_ONE_LINE_STYLE_VALUE.equals(styleName)) {
            style = ListStyle.SINGLE_LINE_DESCRIPTION;
        }
        else if (WITH_DESCRIPTION_STYLE_VALUE.equals(styleName) || WITH_DESCRIPTION_ALIAS.equals(styleName)) {
            style = ListStyle.ICON_TEXT_DESCRIPTION;
        }
        else if (WITH_LARGE_ICON_STYLE_VALUE.equals(styleName)) {
            style = ListStyle.LARGE_ICON_TEXT;
        }
        else {
            throw new DataFormatException("Invalid attribute tool:style=" + styleName);
        }
        return style;
    }

    private static HeaderType readHeaderTypeAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        final String headerType = tool.getAttribute(HEADER_TYPE_ATTRIBUTE);
        if (headerType != null) {
            try {
                // Case-insensitive: none, NONE and None all give NONE; unknown values are format
                // errors.
                return HeaderType.valueOf(headerType.toUpperCase(Locale.ENGLISH));
            }
            catch (IllegalArgumentException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + HEADER_TYPE_ATTRIBUTE + "=" + headerType);
            }
        }
        return HeaderType.TITLE;
    }

    private static boolean readEligibilityAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        // Passes true as the default, unlike the common, keep_popups_open and alphabetize readers
        // below, which pass false.
        return XMLUtils.readBooleanAttribute(tool, ELIGIBILITY_ATTRIBUTE, true);
    }

    private static boolean readCommonAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        return XMLUtils.readBooleanAttribute(tool, COMMON_ATTRIBUTE, false);
    }

    private static boolean readKeepPopupsOpenAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        return XMLUtils.readBooleanAttribute(tool, KEEP_POPUPS_OPEN_ATTRIBUTE, false);
    }

    private static boolean readAlphabetizeAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        return XMLUtils.readBooleanAttribute(tool, ALPHABETIZE_ATTRIBUTE, false);
    }

    private static Pair<CodeType,String> readCallInfo(final SimpleElement parent,
                                                      final CodeType baseline,
                                                      final String tagName)
            throws DataFormatException
    {
        final SimpleNodeList callbackElements = parent.getChildrenByTagName(tagName);
        CodeType codeType = null;
        String code = null;
        // Only the first matching element counts, and its text is the code; with no element both
        // parts stay null, so callers get a null type and code.
        if (!callbackElements.isEmpty()) {
            final SimpleElement callback = (SimpleElement)callbackElements.firstElement();
            code = callback.getText();
            codeType = null;
            final String codeTypeText = callback.getAttribute(CODE_TYPE_ATTRIBUTE);
            // Type names are case-insensitive, e.g. java_action gives JAVA_ACTION; an unknown name
            // is a format error.
            if (codeTypeText != null) {
                try {
                    codeType = CodeType.valueOf(codeTypeText.toUpperCase(Locale.ENGLISH));
                }
                catch (IllegalArgumentException failure) {
                    throw new DataFormatException("Invalid attribute " + tagName + ":" + CODE_TYPE_ATTRIBUTE + "=" + codeTypeText);
                }
            }
            if (codeType == null) {
                codeType = baseline;
            }
        }
        return new Pair<CodeType,String>(codeType, code);
    }

    private static Icon readIcons(final SimpleElement parent,
                                  final String basePath)
            throws DataFormatException
    {
        // Every icon element needs a filename. Raster and SVG icons are collected apart, and any
        // raster icon wins: the SVG sources are used only when no raster icon was found.
        final SimpleNodeList iconNodes = parent.getChildrenByTagName(ICON_TAG);
        final List<Icon> iconList = new ArrayList<Icon>(iconNodes.size());  // for non-SVG images
        final List<SVGBasedIcon.Source> svgList = new ArrayList<SVGBasedIcon.Source>(iconNodes.size());  // for SVG
        for (int n = 0, nn = iconNodes.getLength() ; n < nn ; n++) {
            final SimpleElement icon = (SimpleElement)iconNodes.item(n);
            if (!icon.hasAttribute(FILENAME_ATTRIBUTE)) {
                throw new DataFormatException("Missing required attribute " + ICON_TAG + ":" + FILENAME_ATTRIBUTE);
            }
            ImageIcon imageIcon = null;
            URL svgIconURL = null;
            int size = 16;
            final String iconFileName = icon.getAttribute(FILENAME_ATTRIBUTE);
            final boolean isSVGIcon = iconFileName.endsWith(".svg");
            if (isSVGIcon) {
                // The two characters before .svg are read as the pixel size: open_24.svg has
                // length 11, so offset 5 gives 24; icon.svg gives on, which fails to parse, so the
                // size stays 16.
                final int offset = iconFileName.length() - 6;  // as in, foo_16.svg
                try {
                    size = Integer.parseInt(iconFileName.substring(offset, offset+2));
                }
                catch (NumberFormatException e) {
                    // just fall back on 16x16 resource size
                }
            }
            // Without a path the icon is found by filename alone through IconEnumerationUtils.
            if (!icon.hasAttribute(PATH_ATTRIBUTE)) {
                if (isSVGIcon) {
                    svgIconURL = IconEnumerationUtils.getIconURL(iconFileName);
                } else {
                    imageIcon = IconEnumerationUtils.getIcon(iconFileName);
                }
            }
            else {
                String path = icon.getAttribute(PATH_ATTRIBUTE);
                // A path starting with a slash, or any path when no base path is given, is used as
                // a resource path: the leading slash is dropped and a trailing one added, e.g.
                // /icons/tools becomes icons/tools/.
                final boolean isClasspathAnchored = path.startsWith("/");
                if (basePath == null || isClasspathAnchored) {
                    final String adjustedPath = isClasspathAnchored ? path.substring(1) : path;
                    final String processedPath = adjustedPath.endsWith("/") ? adjustedPath : adjustedPath + "/";
                    if (isSVGIcon) {
                        svgIconURL = IconEnumerationUtils.getIconURL(processedPath, iconFileName);
                    } else {
                        imageIcon = IconEnumerationUtils.getIcon(processedPath, iconFileName);
                    }
                } else {
                    // Otherwise the path is resolved against basePath and the icon is read from
                    // the file system.
                    path = FileUtils.resolveRelativePath(basePath, path);
                    final File file = new File(path, iconFileName);
                    if (isSVGIcon) {
                        try {
                            svgIconURL = file.toURI().toURL();
                        } catch (MalformedURLException e) {
                            // the icon is reported as missing below
                        }
                    } else {
                        imageIcon = new ImageIcon(file.getPath());
                    }
                }
            }
            // An icon found by no route is logged and skipped, so a tool can end up with no icon.
            if (imageIcon != null) {
                iconList.add(imageIcon);
            } else if (svgIconURL != null) {
                svgList.add(new SVGBasedIcon.Source(svgIconURL, size, size));
            } else {
                Log.log("Unable to find icon with filename: " + iconFileName + "\n");
            }
        }
        if (!iconList.isEmpty()) {
            // One raster icon and several raster icons use different IconSet constructors; with
            // nothing found the result is null.
            return iconList.size() == 1 ? new IconSet(iconList.get(0)) : new IconSet(iconList);
        } else if (!svgList.isEmpty()) {
            return new SVGBasedIcon(svgList);
        } else {
            return null;
        }
    }

    private static Position readPositionAttribute(final SimpleElement tool)
            throws DataFormatException
    {
        final String typeName = tool.getAttribute(POSITION_ATTRIBUTE);
        // Case-insensitive; an absent attribute gives null, which Tool.addChild treats as no
        // position unless a reference tool is named.
        if (typeName != null) {
            try {
                return Position.valueOf(typeName.toUpperCase(Locale.ENGLISH));
            }
            catch (IllegalArgumentException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + POSITION_ATTRIBUTE + "=" + typeName);
            }
        }
        return null;
    }

    private static GalleryOptions readGalleryOptions(final SimpleElement tool)
            throws DataFormatException
    {
        // Starts from a default GalleryOptions and overrides only what the element gives, passing
        // each current value as the default; since writeGalleryOptions writes only values that
        // differ from a fresh GalleryOptions, a round trip leaves the rest at their defaults.
        final GalleryOptions options = new GalleryOptions();
        options.setRowCount(XMLUtils.readIntegerAttribute(tool, ROWS_ATTRIBUTE, options.getRowCount()));
        options.setMinColumnCount(XMLUtils.readIntegerAttribute(tool, MIN_COLUMNS_ATTRIBUTE, options.getMinColumnCount()));
        options.setMaxColumnCount(XMLUtils.readIntegerAttribute(tool, MAX_COLUMNS_ATTRIBUTE, options.getMaxColumnCount()));
        options.setLabelLineCount(XMLUtils.readIntegerAttribute(tool, LABEL_LINE_COUNT_ATTRIBUTE, options.getLabelLineCount()));
        options.setColumnWidth(XMLUtils.readFloatAttribute(tool, COLUMN_WIDTH_ATTRIBUTE, options.getColumnWidth()));
        options.setPopupViews(readPopupViewsAttribute(tool, options.getPopupViews()));
        options.setInitialPopupView(readInitialPopupAttribute(tool, options.getInitialPopupView()));
        options.setEnableSearch(XMLUtils.readBooleanAttribute(tool, ENABLE_SEARCH_ATTRIBUTE, options.getEnableSearch()));
        options.setMultiSelectPopup(XMLUtils.readBooleanAttribute(tool, MULTI_SELECT_POPUP_ATTRIBUTE, options.getMultiSelectPopup()));
        options.setShowOnlyFavoritesOnToolstrip(XMLUtils.readBooleanAttribute(tool, ONLY_FAVORITES_ATTRIBUTE, options.showOnlyFavoritesOnToolstrip()));
        options.setShowSelection(XMLUtils.readBooleanAttribute(tool, SHOW_SELECTION_ATTRIBUTE, options.showSelection()));
        options.setIconScalingEnabled(XMLUtils.readBooleanAttribute(tool, ENABLE_ICON_SCALING_ATTRIBUTE, options.iconScalingEnabled()));
        options.setSupportFavorites(XMLUtils.readBooleanAttribute(tool, SUPPORT_FAVORITES_ATTRIBUTE, options.supportFavorites()));
        options.setShowFavoritesCategory(XMLUtils.readBooleanAttribute(tool, SHOW_FAVORITES_CATEGORY_ATTRIBUTE,  options.showFavoritesCategory()));
        options.setShowCloseButton(XMLUtils.readBooleanAttribute(tool, SHOW_CLOSE_ATTRIBUTE, options.showCloseButton()));
        options.setMoveOption(readMoveOptionAttribute(tool, options.getMoveOption()));
        return options;
    }
    
    private static GalleryOptions.PopupViewType readInitialPopupAttribute(final SimpleElement tool, 
                                                                          final GalleryOptions.PopupViewType defaultName)
            throws DataFormatException
    {
        final String typeName = tool.getAttribute(INITIAL_POPUP_ATTRIBUTE);
        if (typeName != null) {
            try {
                // Case-insensitive; unknown values are format errors and an absent attribute keeps
                // the default.
                return GalleryOptions.PopupViewType.valueOf(typeName.toUpperCase(Locale.ENGLISH));
            }
            catch (IllegalArgumentException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + INITIAL_POPUP_ATTRIBUTE + "=" + typeName);
            }
        }
        return defaultName;
    }

    private static EnumSet<GalleryOptions.PopupViewType> readPopupViewsAttribute(final SimpleElement tool, 
                                                                                 final EnumSet<GalleryOptions.PopupViewType> defaultValue)
            throws DataFormatException
    {
        final String typeNames = tool.getAttribute(POPUP_VIEWS_ATTRIBUTE);
        if (typeNames != null) {
            try {
                final EnumSet<GalleryOptions.PopupViewType> views = EnumSet.noneOf(GalleryOptions.PopupViewType.class);
                // The delimiters accept the bracketed, comma-separated form that EnumSet.toString
                // produces in writeGalleryOptions, and names are case-insensitive; one unknown
                // name rejects the whole attribute.
                final StringTokenizer tokenizer = new StringTokenizer(typeNames, "[]{}() ,");
                while (tokenizer.hasMoreTokens()) {
                    final GalleryOptions.PopupViewType view = GalleryOptions.PopupViewType.valueOf(tokenizer.nextToken().toUpperCase(Locale.ENGLISH));
                    views.add(view);
                }
                return views;
            }
            catch (IllegalArgumentException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + POPUP_VIEWS_ATTRIBUTE + "=" + typeNames);
            }
        }
        return defaultValue;
    }

    private static GalleryOptions.MoveOption readMoveOptionAttribute(final SimpleElement tool, 
                                                                     final GalleryOptions.MoveOption defaultValue)
       throws DataFormatException
    {
       final String typeName = tool.getAttribute(MOVE_OPTION_ATTRIBUTE);
       if (typeName != null) {
            try {
                // Case-insensitive; unknown values are format errors and an absent attribute keeps
                // the default.
                return GalleryOptions.MoveOption.valueOf(typeName.toUpperCase(Locale.ENGLISH));
            }
            catch (IllegalArgumentException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + MOVE_OPTION_ATTRIBUTE + "=" + typeName);
            }
        }
       return defaultValue;
    }

    private static TSToolSetExtensionHandler readExtensionHandler(final SimpleElement tool,
                                                                  final TSToolSetExtensionHandler parentHandler)
            throws DataFormatException
    {
        // The class is loaded by name and created through its no-argument constructor; a class
        // that cannot be found or created, or does not implement TSToolSetExtensionHandler,
        // becomes a DataFormatException. Without the attribute the parent's handler is inherited.
        if (tool.hasAttribute(HANDLER_CLASS)) {
            final String className = tool.getAttribute(HANDLER_CLASS);
            try {
                final Object handlerObject = Class.forName(className).newInstance();
                if (!(handlerObject instanceof TSToolSetExtensionHandler)) {
                    throw new DataFormatException(className + " doesn't implement TSToolSetExtensionHandler");
                }
                return (TSToolSetExtensionHandler)handlerObject;
            }
            catch (ClassNotFoundException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + HANDLER_CLASS + "=" + className);
            }
            catch (InstantiationException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + HANDLER_CLASS + "=" + className);
            }
            catch (IllegalAccessException failure) {
                throw new DataFormatException("Invalid attribute parent_tool:" + HANDLER_CLASS + "=" + className);
            }
        }
        return parentHandler;
    }

    /**
     * Export the toolset contents to a DOM element.
     * @param document - the document used to create the elements
     * @return the toolset element
     */
    public Element toXML(final Document document)
    {
        // Tools are written in the hash map's iteration order, so tool order in the output is not
        // fixed; child order within each tool is kept.
        final Element contentsElement = document.createElement(TOOLSET_TAG);
        contentsElement.setAttribute("id", fName);
        contentsElement.setAttribute(TEMPLATE_ATTRIBUTE, fIsTemplate ? "true" : "false");
        for (Tool tool : fToolMap.values()) {
            final Element toolElement = document.createElement(TOOL_TAG);
            toolElement.setAttribute("id", tool.iName);
            toolElement.setAttribute(TOOL_SET_ID_ATTRIBUTE, tool.iToolSetName);
            // BUTTON type and TITLE header are left out, matching the reader's defaults.
            if (tool.iType != ToolType.BUTTON) {
                toolElement.setAttribute(TYPE_ATTRIBUTE, tool.iType.name().toLowerCase(Locale.ENGLISH));
            }
            // Templates write no labels or callbacks; empty labels are skipped as well.
            if (tool.iLabel != null && !tool.iLabel.isEmpty() && !fIsTemplate) {
                toolElement.setAttribute(LABEL_ATTRIBUTE, tool.iLabel);
            }
            // A null style, the menu style, is written by omission.
            if (tool.iStyle != null) {
                writeStyleAttribute(toolElement, tool.iStyle);
            }
            if (tool.iHeaderType != HeaderType.TITLE) {
                toolElement.setAttribute(HEADER_TYPE_ATTRIBUTE, tool.iHeaderType.name().toLowerCase(Locale.ENGLISH));
            }
            if (tool.iGalleryOptions != null) {
                writeGalleryOptions(toolElement, tool.iGalleryOptions); 
            }
            if (tool.iActionId != null) {
                toolElement.setAttribute(ACTION_ID_ATTRIBUTE, tool.iActionId);
            }
            if (tool.iContextId != null) {
                toolElement.setAttribute(CONTEXT_ID_ATTRIBUTE, tool.iContextId);
            }
            // Uses the derived eligibility, so a tool whose type needs an icon and has none is
            // written as not eligible even when its flag was set.
            if (!tool.isQuickAccessEligible()) {
                toolElement.setAttribute(ELIGIBILITY_ATTRIBUTE, "false");
            }
            if (tool.iIsCommon) {
                toolElement.setAttribute(COMMON_ATTRIBUTE, "true");
            }
            if (tool.iKeepPopupsOpen) {
                toolElement.setAttribute(KEEP_POPUPS_OPEN_ATTRIBUTE, "true");
            }
            if (tool.iAlphabetizeChildren) {
                toolElement.setAttribute(ALPHABETIZE_ATTRIBUTE, "true");
            }
            if (tool.iCodeType != null && tool.iCode != null && !fIsTemplate) {
                writeCallback(document, toolElement, tool.iCodeType, tool.iCode);
            }
            // The handler is called for every tool, including those whose extension is null.
            if (fExtensionHandler != null) {
                fExtensionHandler.writeExtension(document, toolElement, tool, tool.iExtension);
            }
            // Children are written in list order as separator or child_tool elements; their
            // priority and position are not written.
            if (tool.hasChildren()) {
                for (Dependency dependency : tool.iChildList) {
                    if (dependency.iChildTool != null) {
                        if (dependency.iChildTool.iName == null) {
                            toolElement.appendChild(document.createElement(SEPARATOR_TAG));
                        }
                        else {
                            final Element childToolElement = document.createElement(CHILD_TOOL_TAG);
                            childToolElement.setAttribute("id", dependency.iChildTool.iName);
                            childToolElement.setAttribute(TOOL_SET_ID_ATTRIBUTE, dependency.iChildTool.iToolSetName);
                            toolElement.appendChild(childToolElement);
                        }
                    }
                }
            }

            // Ordinary contents also write each cross-toolset contribution under its child tool as
            // a parent_tool element, which the reader puts back into fDependencyList.
            if (!fIsTemplate) {
                // output contributed dependencies from other toolsets.  Local toolset dependencies are reported inline.
                for (Dependency dependency : fDependencyList) {
                    if (dependency.iChildTool == tool && !fName.equals(dependency.iParentToolSetName)) {
                        final Element parentElement = document.createElement(PARENT_TOOL_TAG);
                        parentElement.setAttribute("id", dependency.iParentToolName);
                        parentElement.setAttribute(TOOL_SET_ID_ATTRIBUTE, dependency.iParentToolSetName);
                        toolElement.appendChild(parentElement);
                    }
                }
            }
            contentsElement.appendChild(toolElement);
        }

        // A template's contributing contents are nested as toolset elements, which the reader
        // parses back into fContributingToolSetMap.
        if (fContributingToolSetMap != null) {
            for (TSToolSetContents contribution : fContributingToolSetMap.values()) {
                contentsElement.appendChild(contribution.toXML(document));
            }
        }
        return contentsElement;
    }

    private static void writeStyleAttribute(final Element toolElement,
                                            final ListStyle style)
    {
        String styleString;
        // Always writes the canonical value; ICON_TEXT_DESCRIPTION reaches the default branch and
        // is written as with_description.
        switch (style) {
        case TEXT_ONLY:
            styleString = TEXT_ONLY_STYLE_VALUE;
            break;

        case ICON_TEXT:
            styleString = WITH_ICON_STYLE_VALUE;
            break;

        case SINGLE_LINE_DESCRIPTION:
            styleString = WITH_ONE_LINE_STYLE_VALUE;
            break;

        case LARGE_ICON_TEXT:
            styleString = WITH_LARGE_ICON_STYLE_VALUE;
            break;

        default:
            styleString = WITH_DESCRIPTION_STYLE_VALUE;
            break;
        }
        toolElement.setAttribute(STYLE_ATTRIBUTE, styleString);
    }

    private static void writeGalleryOptions(final Element toolElement,
                                        final GalleryOptions options)
    {
        // A fresh GalleryOptions supplies the defaults to compare against; only differing values
        // are written.
        GalleryOptions defaults = new GalleryOptions();
        if (options.getRowCount() != defaults.getRowCount()) {
            toolElement.setAttribute(ROWS_ATTRIBUTE, Integer.toString(options.getRowCount()));
        }
        if (options.getMinColumnCount() != defaults.getMinColumnCount()) {
            toolElement.setAttribute(MIN_COLUMNS_ATTRIBUTE, Integer.toString(options.getMinColumnCount()));
        }
        if (options.getMaxColumnCount() != defaults.getMaxColumnCount()) {
            toolElement.setAttribute(MAX_COLUMNS_ATTRIBUTE, Integer.toString(options.getMaxColumnCount()));
        }
        if (options.getLabelLineCount() != defaults.getLabelLineCount()) {
            toolElement.setAttribute(LABEL_LINE_COUNT_ATTRIBUTE, Integer.toString(options.getLabelLineCount()));
        }
        if (options.getColumnWidth() != defaults.getColumnWidth()) {
            toolElement.setAttribute(COLUMN_WIDTH_ATTRIBUTE, Float.toString(options.getColumnWidth()));
        }
        if (!options.getPopupViews().equals(defaults.getPopupViews())) {
            // The views are written with EnumSet.toString, which readPopupViewsAttribute splits on
            // brackets, commas and spaces.
            toolElement.setAttribute(POPUP_VIEWS_ATTRIBUTE, options.getPopupViews().toString());
        }
        if (options.getInitialPopupView() != defaults.getInitialPopupView()) {
            toolElement.setAttribute(INITIAL_POPUP_ATTRIBUTE, options.getInitialPopupView().name().toLowerCase(Locale.ENGLISH));
        }
        if (options.getInitialPopupView() != defaults.getInitialPopupView()) {
            toolElement.setAttribute(INITIAL_POPUP_ATTRIBUTE, options.getInitialPopupView().name().toLowerCase(Locale.ENGLISH));
        }
        if (options.getEnableSearch() != defaults.getEnableSearch()) {
            toolElement.setAttribute(ENABLE_SEARCH_ATTRIBUTE, options.getEnableSearch() ? "true" : "false");
        }
        if (options.getMultiSelectPopup() != defaults.getMultiSelectPopup()) {
            toolElement.setAttribute(MULTI_SELECT_POPUP_ATTRIBUTE, options.getMultiSelectPopup() ? "true" : "false");
        }
        if (options.showOnlyFavoritesOnToolstrip() != defaults.showOnlyFavoritesOnToolstrip()) {
            toolElement.setAttribute(ONLY_FAVORITES_ATTRIBUTE, options.showOnlyFavoritesOnToolstrip() ? "true" : "false");
        }
        if (options.showSelection() != defaults.showSelection()) {
            toolElement.setAttribute(SHOW_SELECTION_ATTRIBUTE, options.showSelection() ? "true" : "false");
        }
        if (options.iconScalingEnabled() != defaults.iconScalingEnabled()) {
            toolElement.setAttribute(ENABLE_ICON_SCALING_ATTRIBUTE, options.iconScalingEnabled() ? "true" : "false");
        }
        if (options.supportFavorites() != defaults.supportFavorites()) {
            toolElement.setAttribute(SUPPORT_FAVORITES_ATTRIBUTE, options.supportFavorites() ? "true" : "false");
        }
        if (options.showFavoritesCategory() !=  defaults.showFavoritesCategory()) {
            toolElement.setAttribute(SHOW_FAVORITES_CATEGORY_ATTRIBUTE, options.showFavoritesCategory() ? "true" : "false");
        }
        if (options.showCloseButton() != defaults.showCloseButton()) {
            toolElement.setAttribute(SHOW_CLOSE_ATTRIBUTE, options.showCloseButton() ? "true" : "false");
        }
        if (options.getMoveOption() !=  defaults.getMoveOption()) {
            toolElement.setAttribute(MOVE_OPTION_ATTRIBUTE,  options.getMoveOption().name().toLowerCase(Locale.ENGLISH));
        }
    }

    private static void writeCallback(final Document document,
                                      final Element toolElement,
                                      final CodeType codeType,
                                      final String code)
    {
        final Element callbackElement = document.createElement(CALLBACK_TAG);
        // The type attribute is omitted for MATLAB, which is what readCallInfo assumes for a tool
        // callback without one.
        if (codeType != CodeType.MATLAB) {
            callbackElement.setAttribute(CODE_TYPE_ATTRIBUTE, codeType.name().toLowerCase(Locale.ENGLISH));
        }
        callbackElement.setTextContent(code);
        toolElement.appendChild(callbackElement);
    }
}
