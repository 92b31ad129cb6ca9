package com.mathworks.toolbox.coder.plugin.inputtypes;

/**
 * API for a builder of {@link TypeDefinition}s. Implementations of this interface may
 * <em>NPE<em> if a method argument is <code>null</code> unless otherwise specified.
 * <p/>
 * The expected fluent use of this interface is as follows in order of descending use:
 * <ol>
 * <li>Call {@link #initTo(TypeDefinition)} to pre-populate the builder from an existing
 * definition.
 * <li>Call zero or more <code>setAttr(AttrVal)</code> methods to override specific
 * attributes,
 * <li>Call {@link #buildDefinition()} to get an immutable definition representing the
 * builder's internal state.
 * </ol>
 * <p/>
 * It is also possible for an instance to cycle through various
 * <em>init&rarr;set&rarr;set&rarr;...&rarr;build</em> cycles.
 *
 */
public interface TypeDefinitionBuilder {
    /**
     * Pre-populates from an existing definition. Start each cycle here so state from the previous
     * build does not carry over.
     */
    TypeDefinitionBuilder initTo(final TypeDefinition definition);
    TypeDefinitionBuilder setName(final String val);
    /**
     * The type set here decides which builder attributes buildDefinition keeps.
     */
    TypeDefinitionBuilder setType(final Type type);

    /**
     * Adds one child per call.
     */
    TypeDefinitionBuilder addChild(final TypeDefinition child);

    /**
     * Returns a newly buildType <code>definition</code> with all attributes of the builder
     * supported by the current <code>Type</code> instance.
     * <p/>
     * This method returns the same internal field instance each time it is invoked. If
     * this method is called multiple times, the <code>equals()</code> method will return
     * <code>true</code> for each pair of <code>TypeDefinition</code> instances that is retrieved.
     *
     * @return the corresponding <code>Type</code> instance; may not be <code>null</code>
     */
    TypeDefinition buildDefinition();
}
