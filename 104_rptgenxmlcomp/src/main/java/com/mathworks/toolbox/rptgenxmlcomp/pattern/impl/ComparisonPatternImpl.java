/*
 * Holds the node types and processing steps of a comparison pattern and classifies nodes into
 * them. It is filled through addComparisonNodeType, setDefaultComparisonNodeType and
 * addProcessingStep. setComparisonNodeType then picks a type for each node and stamps the node
 * with a subtype ID derived from that type's restrict string. The lookup methods read the maps
 * that registration filled, and the default type must be set before any node is classified or
 * looked up, because both paths dereference it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.impl;

import com.mathworks.comparisons.util.CheckNullArgument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.MainTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.ProcessingStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComparisonPatternImpl implements ComparisonPattern {
    /**
     * Types registered for each tag name, kept in registration order; these candidates are tried
     * first for nodes with that tag.
     */
    private final Map<String, List<ComparisonNodeType>> fTagNameToNodeTypes = new HashMap<String, List<ComparisonNodeType>>();
    /**
     * Types registered without tag names; they are tried for every node after the tag-specific
     * candidates.
     */
    private final Collection<ComparisonNodeType> fNoTagNameNodeTypes = new ArrayList<ComparisonNodeType>();

    /**
     * Fallback type, tried last; it is compared directly in getComparisonNodeType(node) rather
     * than stored in the ID map.
     */
    private ComparisonNodeType fDefaultType = null;

    /**
     * A later registration with the same main type ID or name replaces the earlier entry in these
     * maps, while the tag lists keep both.
     */
    private final Map<MainTypeID, ComparisonNodeType> fNodeTypesByID = new HashMap<MainTypeID, ComparisonNodeType>();
    private final Map<String, ComparisonNodeType> fNodeTypesByName= new HashMap<String, ComparisonNodeType>();


    private final List<ProcessingStep> fProcessingSequence = new ArrayList<ProcessingStep>();

    @Override
    public List<ProcessingStep> getProcessingSequence() {
        // Returns a copy, so callers cannot alter the stored sequence.
        return new ArrayList<ProcessingStep>(fProcessingSequence);
    }

    @Override
    public ComparisonNodeType getComparisonNodeType(String nodeTypeName){
        return fNodeTypesByName.get(nodeTypeName);
    }

    @Override
    public ComparisonNodeType getComparisonNodeType(SubTypeID id){
        // Any subtype resolves to the node type registered for its main type.
        return fNodeTypesByID.get(id.getMainTypeID());
    }

    @Override
    public ComparisonNodeType getComparisonNodeType(ComparisonNode node) {
        // The default type is checked first because it is found only through this field, not
        // through fNodeTypesByID.
        if(node.getMainTypeID().equals(fDefaultType.getMainTypeID())){
            return fDefaultType;
        }
        return fNodeTypesByID.get(node.getMainTypeID());
    }

    @Override
    public void setComparisonNodeType(ComparisonNode node) {
        ComparisonNodeType type = determineNodeType(node);
        String subTypeID = type.getRestrict(node);
        // Registers the restrict string as a subtype of the chosen main type and gives the node
        // that subtype ID.
        node.setTypeID(type.getMainTypeID().registerSubTypeID(subTypeID));

    }

    public void addComparisonNodeType(ComparisonNodeType nodeType, Collection<String> tagNames) {
        CheckNullArgument.check(nodeType, "nodeType");
        CheckNullArgument.check(tagNames, "tagNames");
        MainTypeID id = nodeType.getMainTypeID();

        fNodeTypesByID.put(id, nodeType);
        fNodeTypesByName.put(id.getName(), nodeType);

        // With no tag names, the type becomes a candidate for nodes of every tag.
        if (tagNames.isEmpty()) {
            fNoTagNameNodeTypes.add(nodeType);
        } else {
            for (String tagName : tagNames) {
                if (!fTagNameToNodeTypes.containsKey(tagName)) {
                    fTagNameToNodeTypes.put(tagName, new ArrayList<ComparisonNodeType>());
                }
                fTagNameToNodeTypes.get(tagName).add(nodeType);
            }
        }
    }

    public void setDefaultComparisonNodeType(ComparisonNodeType nodeType) {
        // May be set only once; the assert checks this only when assertions are enabled.
        assert fDefaultType == null;
        fDefaultType = nodeType;

    }

    public void addProcessingStep(ProcessingStep step){
        fProcessingSequence.add(step);
    }

    /**
     * Returns the first candidate whose testSelect accepts the node: tag-specific types in
     * registration order, then untagged types, then the default. Example: if types A and B are
     * registered for tag "block" and a "block" node is rejected by A but accepted by B, B is
     * returned and the untagged types are never consulted.
     */
    private ComparisonNodeType determineNodeType(ComparisonNode node){
        String tagName = node.getTagName();
        if(fTagNameToNodeTypes.containsKey(tagName)){
            for(ComparisonNodeType compare : fTagNameToNodeTypes.get(tagName)){
              if(compare.testSelect(node)){
                  return compare;
              }
            }
        }

        for(ComparisonNodeType compare : fNoTagNameNodeTypes){
              if(compare.testSelect(node)){
                  return compare;
              }
          }

        if(fDefaultType.testSelect(node)){
            return fDefaultType;
        }

        // Reached when even the default type rejects the node.
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        // Disposes every type registered through addComparisonNodeType; a type stored under
        // several tags appears here once.
        for(ComparisonNodeType type : fNodeTypesByID.values()){
            type.dispose();
        }
    }
}
