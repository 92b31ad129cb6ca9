package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.comparisons.util.ContainerUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A node decorator that decorates its parameters with merge aware parameters.
 *
 */
public class MergeAwareLightweightNode extends EventBroadcastingLightweightNode {

    private volatile boolean fMerged;
    private final ConcurrentHashMap<LightweightParameter, MergeAwareLightweightParameter> fParameters =
        ContainerUtils.createThreadSafeHashMap(1, ContainerUtils.Concurrency.LOW);
    private final ParameterFactory fParameterFactory;

    /**
     * Instantiates a new merge aware lightweight node around the specified inner node.
     * 
     * @param innerNode the lightweight node that will be wrapped by the decorator
     */
    public MergeAwareLightweightNode(LightweightNode innerNode) {
        this(innerNode, new ParameterFactory() {
            public MergeAwareLightweightParameter createParameter(LightweightParameter parameter) { return new MergeAwareLightweightParameter(parameter); }
        });
    }

    /**
     * Instantiates a new merge aware lightweight node around the specified inner node.
     * <p>
     * This constructor allows you to customize the type of merge aware lightweight parameters
     * by supplying a factory to create them.
     * 
     * @param innerNode the lightweight node that will be wrapped by the decorator
     * @param parameterFactory the factory used when creating merge aware lightweight parameters
     */
    public MergeAwareLightweightNode(LightweightNode innerNode, ParameterFactory parameterFactory) {
        super(innerNode);
        fParameterFactory = parameterFactory;
    }

    @Override
    public void addParameter(LightweightParameter parameter) {
        super.addParameter(getMergeAwareParameter(parameter));
    }

    @Override
    public void removeParameter(LightweightParameter parameter) {
        super.removeParameter(getMergeAwareParameter(parameter));
        fParameters.remove(parameter);
    }
    
    @Override
    public void removeParameter(String parameterName) { 
        fParameters.remove(LightweightNodeUtils.getParameter(this, parameterName));
        super.removeParameter(parameterName); 
    }
    
    @Override
    public MergeAwareLightweightNode copy() {
        return new MergeAwareLightweightNode(getBaseNode().copy(), fParameterFactory);
    }

    /**
     * Whether the node is merged.
     * 
     * @return {@code true} if the node is merged, {@code false} otherwise
     */
    public boolean isMerged() { return fMerged; }

    /**
     * Sets whether the node is merged.
     * 
     * Iterates over all the node's parameters and sets the merged state of each one of the mergeable parameters
     * to the specified merged state.
     *
     * @param merged merged state for this node
     * @see MergeAwareLightweightParameter#isMergeable()
     */
    public void setMerged(boolean merged) {
        fMerged = merged;

        for (LightweightParameter parameter : getOuterDecorator().getParameters()) {
            final MergeAwareLightweightParameter mergeAwareParameter = getMergeAwareParameter(parameter);
            if (mergeAwareParameter.isMergeable()) mergeAwareParameter.setMerged(merged);
        }

        fireNodeModified();
    }

    public MergeAwareLightweightParameter getMergeAwareParameter(int index) {
        return getMergeAwareParameter(getOuterDecorator().getParameters().get(index));
    }

    public MergeAwareLightweightParameter getMergeAwareParameter(String parameterName) {
        return getMergeAwareParameter(LightweightNodeUtils.getParameter(getOuterDecorator(), parameterName));
    }

    private MergeAwareLightweightParameter getMergeAwareParameter(LightweightParameter parameter) {
        if (parameter == null) {
            return null;
        }

        synchronized (fParameters) {
            final MergeAwareLightweightParameter existingParameter = fParameters.get(parameter);
            if (existingParameter != null) {
                return existingParameter;
            }

            final MergeAwareLightweightParameter newParameter;
            if (ParameterDecorator.isDecoratedBy(parameter, MergeAwareLightweightParameter.class)) {
                newParameter = ((ParameterDecorator)parameter).getDecoratorByClass(MergeAwareLightweightParameter.class);
            } else {
                newParameter = fParameterFactory.createParameter(parameter);
            }

            fParameters.put(parameter, newParameter);
            return newParameter;
        }
    }

    /**
     * This interface allows creation of custom merge aware lightweight parameters. 
     */
    public interface ParameterFactory {

        /**
         * Creates a new merge aware lightweight parameter from the specified parameter.
         * 
         * @param parameter lightweight parameter used to create the merge aware lightweight parameter
         * @return merge aware lightweight parameter
         */
        MergeAwareLightweightParameter createParameter(LightweightParameter parameter);
    }
}
