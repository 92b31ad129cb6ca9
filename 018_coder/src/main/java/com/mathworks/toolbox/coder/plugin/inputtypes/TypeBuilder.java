package com.mathworks.toolbox.coder.plugin.inputtypes;

/**
 * API for a builder of {@link Type}s with potentially multiple children (e.g., LIST
 * types). Implementations of this interface may <em>NPE</em> if a method argument is
 * <code>null</code> unless otherwise specified.
 * <p/>
 * The expected fluent use of this interface is as follows in order of descending use:
 * <ol>
 * <li>Call {@link #initTo(Type)} to pre-populate the builder from the supplied
 * <code>Type</code> instance,
 * <li>Call zero or more <code>setAttr(AttrVal)</code> methods to override specific
 * attributes,
 * <li>Call {@link #buildType()} to get a new <code>Type</code> representing the
 * instance's internal state.
 * </ol>
 * <p/>
 * It is also possible for an instance to cycle through various
 * <em>init&rarr;set&rarr;set&rarr;...&rarr;build</em> cycles.
 *
 */
public interface TypeBuilder {
    /**
     * Loads every attribute from the given type. Call it first in a cycle, because setters only
     * override what it loaded.
     */
    TypeBuilder initTo(final Type type);
    /**
     * Every setter returns this builder so calls can be chained, as in the fluent use above.
     */
    TypeBuilder setClassName(final String val);
    TypeBuilder setComplex(final boolean val);
    TypeBuilder setConstant(final boolean val);
    /**
     * Size is passed as text, while modes and enum-like settings below are passed as strings too.
     */
    TypeBuilder setSize(final String val);

    TypeBuilder setCStructNameTypeName(final String val);
    TypeBuilder setCStructNameExtern(final boolean val);
    TypeBuilder setCStructNameHeaderFile(final String val);
    TypeBuilder setCStructNameAlignment(final int val);

    TypeBuilder setHomogeneous(final boolean val);
    TypeBuilder setDataTypeMode(final String val);
    TypeBuilder setSignedness(final String val);
    TypeBuilder setWordLength(final int val);
    TypeBuilder setFractionLength(final int val);
    TypeBuilder setSlope(final String val);
    TypeBuilder setBias(final String val);

    TypeBuilder setRoundingMethod(final String val);
    TypeBuilder setOverflowAction(final String val);
    TypeBuilder setProductMode(final String val);
    TypeBuilder setSumMode(final String val);
    TypeBuilder setCastBeforeSum(final boolean val);
    TypeBuilder setProductWordLength(final int val);
    TypeBuilder setMaxProductWordLength(final int val);
    TypeBuilder setProductFractionLength(final int val);
    TypeBuilder setSumWordLength(final int val);
    TypeBuilder setMaxSumWordLength(final int val);
    TypeBuilder setSumFractionLength(final int val);

    /**
     * Among these setters only the ones supported by the built Type's kind end up in buildType's
     * result, as its contract states.
     */
    TypeBuilder setFimathIsLocal(final boolean val);

    /**
     * Returns a newly buildType <code>Type</code> of the sub-classed type with all
     * attributes supported by the sub-classed <code>Type</code> retrieved from the
     * instance's internal state.
     * <p/>
     * This method returns the same internal field instance each time it is invoked. If
     * this method is called multiple times, the <code>equals()</code> method will return
     * <code>true</code> for each pair of <code>Type</code> instances that is retrieved.
     *
     * @return the corresponding <code>Type</code> instance, may not be <code>null</code>.
     */
    Type buildType();
}
