package com.mathworks.toolbox.coder.app;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Structure binding app UI extensions to an underlying artifact.</p>
 */
public abstract class CoderAppFacet {
    private final Map<FacetAttribute, Object> fAttributes;
    private final GenericArtifact fBoundArtifact;
    private CoderAppModel fAppModel;
    private CoderApp fApp;

    protected CoderAppFacet(GenericArtifact boundArtifact,
                            @Nullable Map<FacetAttribute, Object> attributes) {
        // EnumMap's copy constructor rejects an empty map that is not an EnumMap, so null or empty
        // input gets an immutable empty map instead.
        fAttributes = attributes == null || attributes.isEmpty() ?
            Collections.<FacetAttribute, Object>emptyMap() :
            new EnumMap<>(attributes);
        fBoundArtifact = boundArtifact;
    }

    /**
     * <p>Initialize this facet after construction.</p>
     *
     * @param app Application managing this facet.
     */
    protected void init(CoderApp app) {
        // getApp and getAppModel return null until init has been called.
        fAppModel = app.getModel();
        fApp = app;
    }

    /**
     * <p>Enables this facet.</p>
     */
    protected void enable() {
        // No-op
    }

    /**
     * <p>Disables this facet.</p>
     */
    protected void disable() {
        // No-op
    }

    /**
     * <p>Validates the configuration of this facet.</p>
     */
    protected void validateConfiguration() {
        // No-op
    }

    /**
     * <p>Clean up this facet before destroying objects.</p>
     */
    protected void dispose() {
        // No-op
    }

    protected CoderApp getApp() {
        return fApp;
    }

    protected CoderAppModel getAppModel() {
        return fAppModel;
    }

    public final Map<FacetAttribute, Object> getAttributes() {
        return fAttributes.isEmpty() ?
            new EnumMap<FacetAttribute, Object>(FacetAttribute.class) :
            new EnumMap<FacetAttribute, Object>(fAttributes);
    }

    public Object getAttributeValue(FacetAttribute attribute) {
        return fAttributes.get(attribute);
    }

    /**
     * Final and identity based, so a facet is equal only to itself, whatever its attributes.
     */
    @Override
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }
}
