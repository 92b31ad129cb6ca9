/*
 * Screens a parsed MATLAB file for constructs that GPU code generation does not support and
 * records each one in the file's FileImpactModel. The constructs are while loops, break
 * statements, persistent declarations and global declarations. A persistent declaration is exempt
 * when its variable is assigned, anywhere in the same function, from a call named in
 * PERSISTENT_EXCLUSIONS. findIssuesForScreener computes these exemptions per owning function
 * through analyzeForPersistentExclusions and caches the result, so each function is scanned only
 * once. It then reports the remaining tokens.
 */
package com.mathworks.toolbox.coder.gpucoder;

import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.screener.FileImpactModel;
import com.mathworks.toolbox.coder.screener.MTreeUtils;
import com.mathworks.toolbox.coder.screener.ScreenerProblemType;
import com.mathworks.toolbox.coder.screener.ScreenerTarget;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GpuCoderUtils
{
    /**
     * Callee names whose results may be held in persistent variables without a screener problem.
     * They are matched against either a plain call name or a one-level dotted name such as
     * "coder.loadDeepLearningNetwork".
     */
    private static final Set<String> PERSISTENT_EXCLUSIONS =
        Utilities.constantSet("coder.loadDeepLearningNetwork");
    
    private GpuCoderUtils()
    {
    }
    
    public static void findIssuesForScreener(@NotNull MTree tree,
                                             @NotNull String fileName,
                                             @NotNull FileImpactModel fileImpact)
    {
        // One search covers all four node types; when it finds nothing, the method returns without
        // any persistent analysis.
        List<Node> unsuppportedTokens =
            MTreeUtils.findAsList(ScreenerTarget.GPU, fileName, tree, MTree.NodeType.WHILE,
                                  MTree.NodeType.BREAK, MTree.NodeType.PERSISTENT,
                                  MTree.NodeType.GLOBAL);
        
        if (unsuppportedTokens.isEmpty())
        {
            return;
        }
        
        // Persistent nodes are searched again separately, and these node objects are later checked
        // for membership in ignorePersistents against the tokens from the first search.
        List<Node> persistents =
            MTreeUtils.findAsList(ScreenerTarget.GPU, fileName, tree, MTree.NodeType.PERSISTENT);
        Set<Node> ignorePersistents = new HashSet<Node>();
        
        if (!persistents.isEmpty())
        {
            // Cache keyed by the owning function node, so a function with several persistent
            // declarations is analyzed once.
            Map<Node,Set<String>> functionExclusions = new HashMap<Node,Set<String>>();
            
            for (Node persistent : persistents)
            {
                Node owningFunction =
                    FunctionUtils.getParentOfType(persistent, MTree.NodeType.FUNCTION);
                Set<String> exclusions = functionExclusions.get(owningFunction);
                
                if (exclusions == null)
                {
                    exclusions = analyzeForPersistentExclusions(owningFunction);
                    functionExclusions.put(owningFunction, exclusions);
                }
                
                // Exempts the declaration only when its left child is an identifier named in the
                // function's exclusion set. For example, `persistent net` together with `net =
                // coder.loadDeepLearningNetwork(...)` in the same function is not reported.
                if (persistent.getLeft().getType() == MTree.NodeType.ID &&
                    exclusions.contains(persistent.getLeft().getText()))
                {
                    ignorePersistents.add(persistent);
                }
            }
        }
        
        for (Node token : unsuppportedTokens)
        {
            // Each problem is located at exactly its own token.
            List<Node> locations = Collections.singletonList(token);
            
            if (token.getType() == MTree.NodeType.PERSISTENT)
            {
                if (!ignorePersistents.contains(token))
                {
                    fileImpact.add(ScreenerProblemType.PERSISTENT, locations);
                }
            }
            else if (token.getType() == MTree.NodeType.GLOBAL)
            {
                fileImpact.add(ScreenerProblemType.GLOBAL, locations);
            }
            else
            {
                // WHILE selects the loop message and BREAK the statement message. The text is
                // formatted with the lower-cased node type name, e.g. "while" or "break".
                // Locale.US keeps that lower-casing independent of the default locale.
                String problemText = CoderResources.getString
                    (token.getType() == MTree.NodeType.WHILE ?
                     "screener.problem.unsupportedGpuControlFlow.loop" :
                     "screener.problem.unsupportedGpuControlFlow.statement");
                
                fileImpact.add(ScreenerProblemType.UNSUPPORTED_GPU_CONTROL_FLOW,
                               MessageFormat.format(problemText,
                                                    token.getType().name().toLowerCase(Locale.US)),
                               locations);
            }
        }
    }
    
    /**
     * Walks the whole function subtree for assignments with an identifier on the left and derives
     * the callee name from the right side. A CALL whose left child is an ID gives a plain name
     * such as "f". A SUBSCR over a DOT of an ID and a FIELD gives "a.b". Names of assigned
     * variables whose callee is in PERSISTENT_EXCLUSIONS are collected, regardless of where the
     * assignment sits relative to the persistent declaration.
     */
    @NotNull
    private static Set<String> analyzeForPersistentExclusions(@NotNull Node function)
    {
        Set<String> exclusions = null;
        
        for (Node token : function.getSubtree())
        {
            if (token.getType() == MTree.NodeType.EQUALS &&
                token.getLeft().getType() == MTree.NodeType.ID)
            {
                String rhs = null;
                
                if (token.getRight().getType() == MTree.NodeType.CALL)
                {
                    if (token.getRight().getLeft().getType() == MTree.NodeType.ID)
                    {
                        rhs = token.getRight().getLeft().getText();
                    }
                }
                else if (token.getRight().getType() == MTree.NodeType.SUBSCR)
                {
                    if (token.getRight().getLeft().getType() == MTree.NodeType.DOT)
                    {
                        if (token.getRight().getLeft().getLeft().getType() == MTree.NodeType.ID &&
                            token.getRight().getLeft().getRight().getType() == MTree.NodeType.FIELD)
                        {
                            rhs = token.getRight().getLeft().getLeft().getText() + "." +
                                  token.getRight().getLeft().getRight().getText();
                        }
                    }
                }
                
                if (rhs != null && PERSISTENT_EXCLUSIONS.contains(rhs))
                {
                    if (exclusions == null)
                    {
                        exclusions = new HashSet<String>();
                    }
                    
                    exclusions.add(token.getLeft().getText());
                }
            }
        }
        
        // The set is created lazily, and the shared immutable empty set is returned when nothing
        // matches, so callers must not add to the result.
        return exclusions != null ? exclusions : Collections.<String>emptySet();
    }
}
