package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

/**
 * A parameter decorator that allows a parameter to know if it is mergeable and if it has been merged.
 *
 */
public class MergeAwareLightweightParameter extends EventBroadcastingLightweightParameter {

    private volatile boolean fMerged;
    private volatile boolean fMergeable;

    /**
     * Instantiates a new merge aware parameter around the specified base parameter.
     * 
     * @param baseParameter the parameter to be decorated
     */
    public MergeAwareLightweightParameter(LightweightParameter baseParameter) {
        this(baseParameter, false);
    }

    /**
     * Instantiates a new merge aware parameter around the specified base parameter with specified merge properties.
     * 
     * @param baseParameter the parameter to be decorated
     * @param mergeable whether this parameter is mergeable
     */
    public MergeAwareLightweightParameter(LightweightParameter baseParameter, boolean mergeable) {
        super(baseParameter);
        fMergeable = mergeable;
    }

    @Override
    public MergeAwareLightweightParameter copy() {
        return new MergeAwareLightweightParameter(getBaseParameter().copy(), fMergeable);
    }
    
    /**
     * Whether the parameter can be merged or not.
     *
     * @return {@code true} if the parameter is mergeable, {@code false} otherwise.
     */
    public boolean isMergeable() { return fMergeable; }

    /**
     * Whether the parameter is merged - {@code false} by default.
     *
     * @return {@code true} if the parameter is merged, {@code false} otherwise.
     */
    public boolean isMerged() { return fMerged; }

    /**
     * Sets whether the parameter is merged.
     * 
     * @param merged whether parameter is merged
     * @see MergeAwareLightweightParameter#isMerged()
     */
    public void setMerged(boolean merged) {
        fMerged = merged;
        fireParameterModified();
    }

    /**
     * Sets whether the parameter is mergeable.
     * 
     * @param mergeable whether parameter is mergeable
     * @see MergeAwareLightweightParameter#isMergeable()
     */
    public void setMergeable(boolean mergeable) {
        fMergeable = mergeable;
    }
}
