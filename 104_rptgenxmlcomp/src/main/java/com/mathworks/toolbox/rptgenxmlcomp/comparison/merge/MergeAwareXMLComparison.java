package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.Undoable;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Extends {@link XMLComparison} functionality to support merge hooks so that 
 * classes that care about merge actions being executed can respond.
 */
public class MergeAwareXMLComparison extends XMLComparisonDecorator {
    
    /**
     * Listeners are notified in registration order. A listener added twice is notified twice.
     */
    private final Collection<MergeActionListener> fMergeActionListeners = 
        new ArrayList<MergeActionListener>();
    
    /**
     * Taken from the wrapped comparison at construction. Every merge action executes through it.
     */
    private final Undoable fUndoable;
    
    private final Pair<File, File> fFilesToUseForMerge;
    
    public MergeAwareXMLComparison(XMLComparison xmlComparison) {
        // Null files mean the comparison's own left and right files are used for merge.
        this(xmlComparison, new Pair<File, File>(null, null));
    }
    
    public MergeAwareXMLComparison(
            XMLComparison xmlComparison,
            Pair<File, File> filesToUseForMergePair) {
        super(xmlComparison);
        fUndoable = xmlComparison.getUndoable();
        // Needs super(...) to have run, because the fallback reads getLeftFile and getRightFile
        // from this decorator.
        fFilesToUseForMerge = getFilesToUseForMerge(filesToUseForMergePair);
    }
    
    /**
     * Adds a listener for {@link MergeAction} events.
     */
    public void addMergeActionListener(MergeActionListener listener) {
        fMergeActionListeners.add(listener);
    }
    
    public File getLeftMergeableFile() {
        return fFilesToUseForMerge.getFirst();
    }
    
    public File getRightMergeableFile() {
        return fFilesToUseForMerge.getSecond();
    }
    
    /**
     * <p>Queries whether two nodes can be merged consistent with the {@link MergeAction} 
     * configured on the node(s) represented in the given difference.  The left side
     * is the merge source and the right side is the target.
     * 
     * @param leftNode can be null, representing a node in the left file that is not represented
     *     in the right file
     * @param rightNode can be null, representing a node in the right file that is not represented
     *     in the left file
     * @return true if nodes can be merged, false otherwise
     */
    public boolean canMerge(LightweightNode leftNode, LightweightNode rightNode) {
        // Left is the merge source and right the target. No difference for the nodes means they
        // cannot be merged.
        TwoSourceDifference<LightweightNode> difference = getDifferenceForNodes(leftNode, rightNode);
        if (difference == null) {
            return false;
        }
        CustomizationHandler customizationHandler = getCustomizationHandler();
        MergeActionGenerator<TwoSourceDifference<LightweightNode>> handler = 
            customizationHandler.getMergeActionGenerator(difference);
        return handler.canMerge(createMergeActionData(difference));
    }
    
    /**
     * <p>Merges the nodes represented by the given node pair according to the 
     * configured {@link MergeAction} for the node(s).  The left side is the merge
     * source and the right side is the target.
     * 
     * @param nodes the nodes that represent the difference that will be merged
     * @throws XMLComparisonException 
     */
    public void mergeNodes(Pair<LightweightNode, LightweightNode> nodes) throws XMLComparisonException {
        // Returns quietly when the nodes have no difference.
        TwoSourceDifference<LightweightNode> difference = getDifferenceForNodes(
                nodes.getFirst(), nodes.getSecond());
        //no difference for these nodes, nothing to merge
        if (difference == null) {
            return;
        }
        final CustomizationHandler customizationHandler = getCustomizationHandler();
        final MergeActionGenerator<TwoSourceDifference<LightweightNode>> mergeActionGenerator = 
            customizationHandler.getMergeActionGenerator(difference);
        DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> diffResult = getDiffResult();
        MergeActionData<TwoSourceDifference<LightweightNode>> mergeActionData =
            createMergeActionData(difference);
        MergeAction action = mergeActionGenerator.generateMergeNodeAction(mergeActionData, diffResult);
        executeMergeAction(action);
    }
    
    private DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> getDiffResult() {
        // The result is fetched again on each call, so lookups always use the current comparison
        // result.
        return ComparisonUtils.getResultOrEmpty(this);
    }
    
    private TwoSourceDifference<LightweightNode> getDifferenceForNodes(
            LightweightNode leftNode, LightweightNode rightNode) {
        DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> differences = getDifferences();
        // A non-null left node wins, and rightNode is then ignored. With both null, null is passed
        // to getDifferenceForSnippet.
        return leftNode != null
            ? differences.getDifferenceForSnippet(leftNode)
            : differences.getDifferenceForSnippet(rightNode);
    }
    
    private DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> getDifferences() {
        DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result = 
            ComparisonUtils.getResultOrEmpty(this);
        return result.getDifferences();
    }
    
    private static MergeActionData<TwoSourceDifference<LightweightNode>> createMergeActionData(
            final TwoSourceDifference<LightweightNode> difference) {
        // The left side is always the source and the right side the target, whatever the generator
        // supports.
        return new MergeActionData<TwoSourceDifference<LightweightNode>>() {
            
            @Override
            public ComparisonSide getSourceComparisonSide() {
                return Side.LEFT;
            }
            
            @Override
            public ComparisonSource getSourceComparisonSource() {
                return difference.getSource(Side.LEFT);
            }
            
            @Override
            public ComparisonSource getTargetComparisonSource() {
                return difference.getSource(Side.RIGHT);
            }
            
            @Override
            public TwoSourceDifference<LightweightNode> getDifference() {
                return difference;
            }
        };
    }
    
    /**
     * <p>Merges the parameters represented by the given parameter pair according to the 
     * configured {@link MergeAction} for the node(s).  The left side is the merge
     * source and the right side is the target.
     * 
     * @param nodes the nodes that represent the difference that will be merged
     * @param mergedParameters Pair containing merged parameters
     * @throws XMLComparisonException 
     */
    public void mergeParameter(Pair<LightweightNode, LightweightNode> nodes, 
            Pair<LightweightParameter, LightweightParameter> mergedParameters) 
            throws XMLComparisonException {
        // There is no early return here when no difference is found, unlike in mergeNodes.
        TwoSourceDifference<LightweightNode> difference = getDifferenceForNodes(
                nodes.getFirst(), nodes.getSecond());
        CustomizationHandler customizationHandler = getCustomizationHandler();
        MergeActionGenerator<TwoSourceDifference<LightweightNode>> handler = 
            customizationHandler.getMergeActionGenerator(difference);
        MergeActionData<TwoSourceDifference<LightweightNode>> mergeActionData = 
            createMergeActionData(difference);
        DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result = 
            getDiffResult();
        MergeAction action = 
            handler.generateMergeParameterAction(mergeActionData, mergedParameters, result);
        executeMergeAction(action);
    }
    
    /**
     * Always returns null.
     */
    @Override
    public ComparisonType getType() {
        // This decorator reports no comparison type.
        return null;
    }
    
    /**
     * Executes the supplied merge action.
     * 
     * @param mergeAction the action to execute
     * @throws XMLComparisonException 
     */
    public void executeMergeAction(MergeAction mergeAction) throws XMLComparisonException {
        //indicate that a merge is being attempted
        mergeStartedNotification();
        
        // Listeners are attached on every call, so an action executed twice gets each listener
        // attached twice.
        addListenersToMergeAction(mergeAction);
        //attempt to execute the merge operation
        try {
            // Started is sent before execution and finished in finally. Each started notification
            // is paired with a finished one even when execute throws.
            fUndoable.execute(mergeAction);
        } catch (ComparisonException e) {
            // A ComparisonException is rethrown wrapped as XMLComparisonException.
            throw new XMLComparisonException(e);
        }
        finally {
            mergeFinishedNotification();
        }
    }
    
    /**
     * Each missing file is replaced on its own side. For example, (null, f) becomes
     * (getLeftFile(), f).
     */
    private Pair<File, File> getFilesToUseForMerge(Pair<File, File> filesToUseForMerge) {
        File left = filesToUseForMerge.getFirst();
        File right = filesToUseForMerge.getSecond();
        return new Pair<File, File>(
                left != null ? left : getLeftFile(), 
                right != null ? right : getRightFile());
    }
    
    private void addListenersToMergeAction(MergeAction action) {
        for (MergeActionListener listener : fMergeActionListeners) {
            action.addListener(listener);
        }
    }
    
    private void mergeFinishedNotification() {
        for (MergeActionListener listener : fMergeActionListeners) {
            listener.mergeActionFinished();
        }
    }
    
    private void mergeStartedNotification() {
        for (MergeActionListener listener : fMergeActionListeners) {
            listener.mergeActionStarted();
        }
    }
}
