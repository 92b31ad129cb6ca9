/*
 * Turns the preference_panel elements under a root SimpleElement into a flat, depth-first list of
 * Tool records. getTools handles the top-level elements and hands each one's nested
 * preference_panel children to serialChild. serialChild and recursiveChild call each other, one
 * level at a time, until a node has no nested panels. Each Tool stores its parent's id, so callers
 * can rebuild the tree from the list. For A containing B containing C, the list is A (parent ""),
 * B (parent A), C (parent B).
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

public class PreferencePanel {
    private static final String PREFERENCE_PANEL_TAG = "preference_panel";
    private static final String PREFERENCE_PANEL_LABEL = "id";
    private static final String PREFERENCE_PANEL_SOURCE = "source";
    private static final String PREFERENCE_PANEL_CODE_TYPE = "code_type";

    private static final String PREFERENCE_PANEL_I18N_PATH = "message_catalog";
    /**
     * Nested panels use the same tag name as top-level ones, so one element name serves every
     * depth.
     */
    private static final String SUB_PREFERENCE_PANEL = "preference_panel";
    private static final String PREFERENCE_PANEL_HELP = "help";

    /**
     * All members are static, so the class is never instantiated.
     */
    private PreferencePanel() {
    }

    /**
     * Immutable record of one panel's attributes and tree position; every value, including the
     * flags, is a String.
     */
    public static class Tool {

        private final String iId;
        private final String iType;
        private final String iSource;
        private final String iI18nPath;
        /**
         * "true" when the node has nested panels, "false" for nested leaves, and "" for top-level
         * leaves.
         */
        private final String iHasChildren;
        /**
         * The id attribute of the enclosing panel, or "" for top-level panels.
         */
        private final String iParentLabel;
        /**
         * "true" for top-level panels and "" for all nested ones.
         */
        private final String iShowByDefault;
        private final String iCodeType;
        private final String iHelp;

        public String getiShowByDefault() {
            return iShowByDefault;
        }

        public String getiParentLabel() {
            return iParentLabel;
        }

        public String getiHasChildren() {
            return iHasChildren;
        }

        public String getiId() {
            return iId;
        }

        public String getiType() {
            return iType;
        }

        public String getiSource() {
            return iSource;
        }

        public String getiI18nPath() {
            return iI18nPath;
        }

        public String getiHelp() {
            return iHelp;
        }

        public String getiCodeType() {
            return iCodeType;
        }

        /**
         * Parameter order differs from the field order: id, source, i18nPath, codeType, type,
         * hasChildren, parentLabel, showByDefault, help. Callers must pass values in this order.
         */
        Tool(String aId, String aSource, String aI18nPath, String aCodeType, String aType, String aHasChildren,
                String aParentLabel, String aShowByDefault, String aHelp) {
            iId = aId;
            iSource = aSource;
            iI18nPath = aI18nPath;
            iCodeType = aCodeType;
            iType = aType;
            iHasChildren = aHasChildren;
            iParentLabel = aParentLabel;
            iShowByDefault = aShowByDefault;
            iHelp = aHelp;
        }
    }

    public static String getValue(SimpleElement aRoot, String atribute) {

        String value = aRoot.getAttribute(atribute);
        return value;
    }

    /**
     * Only direct preference_panel children of aRoot are treated as top level. Each one is added
     * before its descendants, which keeps the result in depth-first pre-order.
     */
    public static List<Tool> getTools(SimpleElement aRoot) throws DataFormatException {
        final List<Tool> tools = new ArrayList<Tool>();

        final SimpleNodeList preferencePanelNodes = aRoot.getChildrenByTagName(PREFERENCE_PANEL_TAG);
        String id = "";
        String source = "";
        String i18npath = "";
        String help = "";
        String codetype = "";
        int length = preferencePanelNodes.getLength();
        for (int i = 0; i < length; i++) {
            // Top-level panels are always typed "parent", even when they have no nested panels.
            String type = "parent";
            SimpleElement preferencePanelNode = (SimpleElement) preferencePanelNodes.item(i);
            id = getValue(preferencePanelNode, PREFERENCE_PANEL_LABEL);
            source = getValue(preferencePanelNode, PREFERENCE_PANEL_SOURCE);
            i18npath = getValue(preferencePanelNode, PREFERENCE_PANEL_I18N_PATH);
            help = getValue(preferencePanelNode, PREFERENCE_PANEL_HELP);
            codetype = getValue(preferencePanelNode, PREFERENCE_PANEL_CODE_TYPE);
            String showbydefault = "true";
            String hasChild = "";
            String parent = "";

            SimpleNodeList tmp = preferencePanelNode.getChildrenByTagName(SUB_PREFERENCE_PANEL);

            // A top-level panel without nested panels keeps hasChild as "".
            if (!tmp.isEmpty()) {
                hasChild = "true";

            }
            Tool tool = new Tool(id, source, i18npath, codetype, type, hasChild, parent, showbydefault, help);
            tools.add(tool);
            // When tmp is empty, serialChild loops zero times and adds nothing.
            serialChild(id, tmp, tools);
        }
        return tools;
    }

    /**
     * Adds one Tool per node in parents, each with parentId as its parent. A node without nested
     * panels becomes type "child" with hasChildren "false". Each node's own children are added
     * right after it, through recursiveChild.
     */
    public static void serialChild(String parentId, SimpleNodeList parents, List<Tool> tools) {
        String parent = parentId;
        int length = parents.getLength();
        for (int i = 0; i < length; i++) {
            SimpleElement pnode = (SimpleElement) parents.item(i);
            String pid = getValue(pnode, PREFERENCE_PANEL_LABEL);
            String psource = getValue(pnode, PREFERENCE_PANEL_SOURCE);
            String pi18npath = getValue(pnode, PREFERENCE_PANEL_I18N_PATH);
            String phelp = getValue(pnode, PREFERENCE_PANEL_HELP);
            String pcodetype = getValue(pnode, PREFERENCE_PANEL_CODE_TYPE);
            String ptype = "parent";
            String phasChild = "true";
            SimpleNodeList pNodeList = pnode.getChildrenByTagName(SUB_PREFERENCE_PANEL);
            if (pNodeList.isEmpty()) {
                phasChild = "false";
                ptype = "child";
            }
            // Nested panels get "" for showByDefault.
            Tool tool = new Tool(pid, psource, pi18npath, pcodetype, ptype, phasChild, parent, "", phelp);
            tools.add(tool);
            if (!pNodeList.isEmpty()) {
                for (int j = 0; j < pNodeList.getLength(); j++) {
                    recursiveChild(pid, pNodeList, tools, j);
                }
            }
        }
    }

    /**
     * Handles only item i of pNodeList, so callers loop over the indexes. Its children are passed
     * back to serialChild, which continues the recursion one level deeper.
     */
    public static void recursiveChild(String parentId, SimpleNodeList pNodeList, List<Tool> tools, int i) {
        if (!pNodeList.isEmpty()) {
            SimpleElement pnode = (SimpleElement) pNodeList.item(i);
            String parent = parentId;
            String pid = getValue(pnode, PREFERENCE_PANEL_LABEL);
            String psource = getValue(pnode, PREFERENCE_PANEL_SOURCE);
            String pi18npath = getValue(pnode, PREFERENCE_PANEL_I18N_PATH);
            String phelp = getValue(pnode, PREFERENCE_PANEL_HELP);
            String pcodetype = getValue(pnode, PREFERENCE_PANEL_CODE_TYPE);
            String ptype = "parent";
            String phasChild = "true";
            SimpleNodeList pNodes = pnode.getChildrenByTagName(SUB_PREFERENCE_PANEL);
            if (pNodes.isEmpty()) {
                phasChild = "false";
                ptype = "child";
            }
            Tool tool = new Tool(pid, psource, pi18npath, pcodetype, ptype, phasChild, parent, "", phelp);
            tools.add(tool);
            if (!pNodes.isEmpty()) {
                serialChild(pid, pNodes, tools);
            }
        }
    }
}
