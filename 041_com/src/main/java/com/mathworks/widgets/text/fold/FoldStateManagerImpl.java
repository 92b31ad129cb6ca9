/*
 * Keeps fold states in memory per unique key, builds them from an XML node in loadState, hands
 * them out through getFoldStates for a hierarchy whose component is an STPInterface, and writes
 * collapsed folds back as XML in saveState. The saved layout is FoldType elements, each with a
 * name attribute, holding Fold elements with startOffset, endOffset and state attributes;
 * createFoldStates reads the same layout, so a saved node can be loaded again. getFoldStates also
 * attaches one shared listener that marks the file as most recently used on fold changes, and
 * cleanup detaches it and drops the key's states.
 */
package com.mathworks.widgets.text.fold;

import com.mathworks.widgets.StateMRUFiles;
import com.mathworks.widgets.text.STPInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldHierarchyEvent;
import org.netbeans.api.editor.fold.FoldHierarchyListener;
import org.netbeans.api.editor.fold.FoldUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Single shared instance that keeps fold states per unique key and
 * saves the collapsed folds of a text component.
 */
public class FoldStateManagerImpl implements FoldStateManager {

    /**
     * Created once when the class loads; getInstance always returns this object.
     */
    private static FoldStateManager sFoldStateManager = new FoldStateManagerImpl();

    /**
     * Keyed by the STPInterface unique key; a later loadState for the same key replaces the list.
     */
    private Map<String, List<FoldState>> fUniqueKeyToFoldState = new HashMap<String, List<FoldState>>();
    /**
     * One listener object shared by every hierarchy it is attached to.
     */
    private HierarchyUpdateListener fHierarchyListener = new HierarchyUpdateListener();

    // Private constructor so only getInstance() can be used to create an instance of this.
    // It is like a singleton
    private FoldStateManagerImpl() {
    }

    public static FoldStateManager getInstance() {
        return sFoldStateManager;
    }

    /** {@inheritDoc} */
    public void loadState(String key, Node root) {
        // Checked only when assertions are enabled.
        assert (key != null && root != null);

        List<FoldState> states = createFoldStates(root);
        fUniqueKeyToFoldState.put(key, states);
    }

    /**
     * For example, a FoldType named function holding a Fold with startOffset 10, endOffset 42 and
     * state collapsed yields one FoldState of type function spanning 10 to 42, collapsed; an empty
     * root yields an empty list.
     */
    private static List<FoldState> createFoldStates(Node root) {
        List<FoldState> states = new ArrayList<FoldState>();
        NodeList nl = root.getChildNodes();
        if (nl != null) {
            for (int i = 0; i < nl.getLength(); i++) {
                Node foldTypeNode = nl.item(i);
                NamedNodeMap attributes = foldTypeNode.getAttributes();
                // Text nodes between elements have null attributes, so they get a null name and
                // are skipped.
                Node foldTypeNameNode = attributes != null ? attributes.getNamedItem("name") : null;
                String foldTypeName = foldTypeNameNode != null ? foldTypeNameNode.getNodeValue() : null;

                NodeList list = foldTypeNode.getChildNodes();
                if (list != null && foldTypeName != null) {
                    for (int j = 0; j < list.getLength(); j++) {
                        Node foldNode = list.item(j);
                        // Only element children named Fold are read; whitespace and other nodes
                        // are ignored.
                        if (foldNode.getNodeType() == Node.ELEMENT_NODE && foldNode.getNodeName().equals("Fold")) {
                            FoldState state = new FoldState();
                            state.setTypeName(foldTypeName);
                            NamedNodeMap map = foldNode.getAttributes();

                            // A missing offset attribute makes getNamedItem return null and the
                            // parse throw NullPointerException, and a non-numeric value throws
                            // NumberFormatException, so nothing is stored for the key.
                            Node start = map.getNamedItem("startOffset");
                            int startOffset = Integer.parseInt(start.getNodeValue());
                            Node end = map.getNamedItem("endOffset");
                            int endOffset = Integer.parseInt(end.getNodeValue());
                            state.setStartOffset(startOffset);
                            state.setEndOffset(endOffset);

                            Node collapsedState = map.getNamedItem("state");
                            // Any state value other than exactly collapsed is read as expanded.
                            state.setCollapsed(collapsedState.getNodeValue().equals("collapsed"));
                            states.add(state);
                        }
                    }
                }
            }
        }

        return states;
    }

    /** {@inheritDoc} */
    public List<FoldState> getFoldStates(FoldHierarchy folds) {
        // Stays null when there is no component, no key, or no list loaded for the key.
        List<FoldState> states = null;
        if (folds != null && folds.getComponent() != null) {
            String key = getUniqueKeyFromHierarchy(folds);
            if (key != null) {
                states = fUniqueKeyToFoldState.get(key);
                // Track fold changes so the file can be marked as most recently used
                folds.addFoldHierarchyListener(fHierarchyListener);
            }
        }
        return states;
    }

    /**
     * Only a component implementing STPInterface supplies a key; any other component gives null.
     */
    private static String getUniqueKeyFromHierarchy(FoldHierarchy folds) {
        String key = null;
        if (folds != null && folds.getComponent() != null && folds.getComponent() instanceof STPInterface) {
            key = ((STPInterface) folds.getComponent()).getUniqueKey();
        }
        return key;
    }


    /** {@inheritDoc} */
    public void clearState(String key) {
        assert (key != null);
        // Drops only the cached states; any listener attached by getFoldStates stays attached.
        fUniqueKeyToFoldState.remove(key);
    }

    /** {@inheritDoc} */
    public void cleanup(STPInterface stpIf) {
        assert (stpIf != null && stpIf.getUniqueKey() != null);
        // The listener is removed only from the hierarchy of the component active at this moment.
        FoldHierarchy fHier = FoldHierarchy.get(stpIf.getActiveTextComponent());
        if (fHier != null) {
            fHier.removeFoldHierarchyListener(fHierarchyListener);
        }

        fUniqueKeyToFoldState.remove(stpIf.getUniqueKey());
    }

    /** {@inheritDoc} */
    public void updateState(STPInterface stpIf) {
        // Nothing to update
    }

    /** {@inheritDoc} */
    public Node saveState(STPInterface stpIf, Node root) {
        // Create all the collapsed folds of the active text component in the given node
        assert (stpIf != null && root != null);

        // With no active component the root is returned with nothing added.
        JTextComponent comp = stpIf.getActiveTextComponent();
        if (comp != null) {
            FoldHierarchy folds = FoldHierarchy.get(comp);
            root = applyFoldStateChanges(root, folds);
        }
        return root;
    }

    /**
     * Appends to the root and keeps its existing children; only collapsed folds are written, so
     * expanded folds leave no entry, and findRecursive includes nested folds.
     */
    private Node applyFoldStateChanges(Node root, FoldHierarchy hierarchy) {
        if (hierarchy != null && root != null) {
            Document doc = root.getOwnerDocument();

            List<Fold> folds = FoldUtilities.findRecursive(hierarchy.getRootFold());
            if (folds != null) {
                for (Fold fold : folds) {

                    if (fold.isCollapsed()) {

                        // Folds of the same type share one FoldType element, found or made by
                        // getOrCreateFoldTypeNode.
                        String foldName = fold.getType().toString();

                        // Get the fold type Node
                        Node foldType = getOrCreateFoldTypeNode(foldName, root);
                        Element foldNode = doc.createElement("Fold");
                        foldNode.setAttribute("startOffset", String.valueOf(fold.getStartOffset()));
                        foldNode.setAttribute("endOffset", String.valueOf(fold.getEndOffset()));
                        foldNode.setAttribute("state", "collapsed");
                        foldType.appendChild(foldNode);
                    }
                }
            }
        }
        return root;
    }

    /**
     * Scans the root's element children for a matching name attribute and appends a new FoldType
     * element when none matches, so each name gets at most one element made here; an element child
     * with no name attribute makes getNamedItem return null and the comparison throw
     * NullPointerException.
     */
    private static Node getOrCreateFoldTypeNode(String name, Node root) {
        Node typeNode = null;
        if (name != null && root != null) {
            NodeList nl = root.getChildNodes();
            if (nl != null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    // Non-element children such as text nodes get null attributes and are passed
                    // over.
                    NamedNodeMap attributes = (nl.item(i).getNodeType() == Node.ELEMENT_NODE) ? nl.item(i).getAttributes() : null;
                    if (attributes != null && attributes.getNamedItem("name").getNodeValue().equals(name)) {
                        typeNode = nl.item(i);
                        break;
                    }
                }
            }

            if (typeNode == null) {
                Document doc = root.getOwnerDocument();
                Element type = doc.createElement("FoldType");
                type.setAttribute("name", name);
                typeNode = type;
                root.appendChild(typeNode);
            }
        }
        return typeNode;
    }

    private static class HierarchyUpdateListener implements FoldHierarchyListener {

        public void foldHierarchyChanged(FoldHierarchyEvent event) {
            // Only events that neither add nor remove folds count, such as a fold being collapsed
            // or expanded.
            if (event != null &&
                    event.getAddedFoldCount() == 0 && event.getRemovedFoldCount() == 0) {

                // The event source is the hierarchy the listener was added to in getFoldStates.
                FoldHierarchy hier = (FoldHierarchy) event.getSource();
                if (hier.getComponent() instanceof STPInterface) {
                    String key = ((STPInterface) hier.getComponent()).getUniqueKey();
                    if (key != null) {
                        StateMRUFiles.getInstance().updateFileAsMRU(key);
                    }
                }
            }
        }
    }
}
