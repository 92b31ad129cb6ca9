package com.mathworks.toolbox.coder.app;

import org.jetbrains.annotations.NotNull;

/**
 * Enumerates attributes of a {@link CoderAppFacet} as well as their resolution behavior when aggregated
 * to determine the effective aggregate value for a feature.
 */
public enum FacetAttribute {

    /**
     * Whether or not global variables are supported
     */
    SUPPORTS_GLOBALS(false, new AttributeResolver() {
        @Override
        public Object resolveValue(@NotNull Object attributeValue, @NotNull Object newValue, CoderAppModel model) {
            // OR: one facet that supports globals is enough. The casts throw ClassCastException
            // for non-Boolean values.
            return (Boolean) attributeValue || (Boolean) newValue;
        }
    }),

    /**
     * Whether or not multiple entry-points are supported
     */
    SUPPORTS_MULTIPLE_ENTRYPOINTS(true, new AttributeResolver() {
        @Override
        @NotNull
        public Object resolveValue(@NotNull Object attributeValue, @NotNull Object newValue, CoderAppModel model) {
            // && binds tighter than ||, so this is (a && b) || !fixedPointStep. Example: a=true,
            // b=false with fixed-point enabled gives false; with it disabled, the result is always
            // true.
            return (Boolean) attributeValue && (Boolean) newValue || !model.isFixedPointStepEnabled();
        }
    });

    private final Object fDefaultValue;
    private final AttributeResolver fResolver;

    FacetAttribute(Object defaultValue, AttributeResolver resolver) {
        fDefaultValue = defaultValue;
        fResolver = resolver;
    }

    Object getDefaultValue() {
        return fDefaultValue;
    }

    AttributeResolver getResolver() { return fResolver; }

    public String getKey() {
        // The key is the constant name, so renaming a constant changes the key.
        return toString();
    }

    /**
     * @return an attribute resolver that OR's boolean attributes, treating non-boolean values as false
     */
    private static AttributeResolver createOrResolver() {
        // Non-Boolean values count as false here rather than throwing, unlike the inline resolvers
        // above.
        return new AttributeResolver() {
            @Override
            public Object resolveValue(@NotNull Object attributeValue, @NotNull Object newValue, CoderAppModel model) {
                Boolean facetAttrBool = (attributeValue instanceof Boolean && (Boolean) attributeValue);
                Boolean newBool = (newValue instanceof Boolean && (Boolean) newValue);
                return (facetAttrBool || newBool);
            }
        };
    }

    /**
     * Interface for resolving attribute values from multiple facet attributes into one aggregate value.
     */
    interface AttributeResolver {
        /**
         * Combines the aggregate so far with one more facet's value; the result must be non-null.
         */
        @NotNull
        Object resolveValue(@NotNull Object attrValue, @NotNull Object newAttrValue, CoderAppModel model);
    }

}
