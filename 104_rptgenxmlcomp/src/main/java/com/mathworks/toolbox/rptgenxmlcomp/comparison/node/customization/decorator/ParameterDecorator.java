package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.UUID;

/**
 * Decorator over a LightweightParameter. Each decorator wraps the next inner one through
 * fBaseParameter, and every decorator in a chain points to the same outermost decorator. Data
 * calls pass straight through to the base parameter.
 */
public abstract class ParameterDecorator implements LightweightParameter {

    private final LightweightParameter fBaseParameter;
    private final LightweightParameter fInnerParameter;
    private volatile ParameterDecorator fOuterDecorator;

    /**
     * Creates a new {@code ParameterDecorator}.  The {@code ParameterDecorator} provides
     * {@code basicParameter} its data and decorators can extend functionality.
     *
     * @param basicParameter
     *            The parameter providing the underlying data.
     */
    protected ParameterDecorator(LightweightParameter basicParameter) {
        // Must be assigned before the outer-decorator updates and getInnerParameter below, since
        // both walk the chain from fBaseParameter.
        fBaseParameter = basicParameter;

        // Wrapping an existing decorator makes this the new outermost. The call pushes this down
        // to every decorator already in the chain, so lookups from any of them start here.
        if(basicParameter instanceof ParameterDecorator) {
            ((ParameterDecorator)basicParameter).setOuterDecorator(this);
            fOuterDecorator = this;
        } else {
            // The base is undecorated, so this only points this decorator at itself.
            setOuterDecorator(this);
        }

        // Cached once, because the chain beneath this decorator is fixed by the final base field.
        // equals and hashCode rely on it.
        fInnerParameter = getInnerParameter();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #copy()
     */
    @Override
    public abstract ParameterDecorator copy();

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #getDisplayString()
     */
    @Override
    public String getDisplayString() {
        return fBaseParameter.getDisplayString();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #getName()
     */
    @Override
    public String getName() {
        return fBaseParameter.getName();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #getValue()
     */
    @Override
    public String getValue() {
        return fBaseParameter.getValue();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #isEdited()
     */
    @Override
    public boolean isEdited() {
        return fBaseParameter.isEdited();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #isVisible()
     */
    @Override
    public boolean isVisible() {
        return fBaseParameter.isVisible();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #setEdited(boolean)
     */
    @Override
    public void setEdited(boolean edited) {
        fBaseParameter.setEdited(edited);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #setValue(String)
     */
    @Override
    public void setValue(String value) {
        fBaseParameter.setValue(value);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        fBaseParameter.setVisible(visible);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #getID()
     */
    @Override
    public UUID getID() {
        return fBaseParameter.getID();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter
     * #setID(java.util.UUID)
     */
    @Override
    public void setID(UUID id) {
        fBaseParameter.setID(id);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality ignores decorators. Two chains, or a chain and a bare parameter, are equal when
        // their undecorated parameters are equal.
        if((o != null) && (o instanceof LightweightParameter)) {

            LightweightParameter parameter = (LightweightParameter)o;

            // Unwraps the other side too, so two different decorators over the same inner
            // parameter compare equal.
            if(o instanceof ParameterDecorator)
                parameter = ((ParameterDecorator)o).getInnerParameter();

            // The inner parameter's equals decides, so symmetry with undecorated parameters
            // depends on that class.
            return fInnerParameter.equals(parameter);
        }

        return false;
    }

    /**
     * Gets the underlying parameter, the next inner parameter.
     *
     * @return The underlying LightweightParameter.
     */
    public LightweightParameter getBaseParameter() {
        return fBaseParameter;
    }

    /**
     * Finds the specified {@link ParameterDecorator} in the decorator chain.
     * In the case where there are mulitple instances of the same type of
     * {@code ParameterDecorator}, only the outermost instance of that is
     * returned.
     *
     * @param clazz
     *            The type being searched for.
     * @return The outermost instance of the specified type.
     */
    public <T extends ParameterDecorator> T getDecoratorByClass(Class<T> clazz) {
        return getDecorator(this, clazz);
    }

    /**
     * Gets the undecorated instance of {@link LightweightParameter}.
     *
     * @return A non-decorated instance.
     */
    public LightweightParameter getInnerParameter() {
        // Follows base links until it reaches a parameter that is not a decorator. Each step
        // returns the already-unwrapped parameter, so the loop runs at most once.
        LightweightParameter innerParameter = fBaseParameter;
        while(innerParameter instanceof ParameterDecorator) {
            innerParameter = ((ParameterDecorator)innerParameter).getInnerParameter();
        }

        return innerParameter;
    }

    /**
     * Gets the outermost decorator.
     *
     * @return The outermost decorator.
     */
    public ParameterDecorator getOuterDecorator() {
        return fOuterDecorator;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the undecorated parameter to match equals. Chains over the same parameter hash
        // alike.
        return fInnerParameter.hashCode();
    }

    /**
     * Sets the outermost decorator.
     *
     * @param decorator
     *            The outermost decorator.
     */
    public void setOuterDecorator(ParameterDecorator decorator) {
        // Recurses inward first, so every decorator below this one ends up sharing the same
        // outermost decorator.
        if(fBaseParameter instanceof ParameterDecorator) {
            ((ParameterDecorator)fBaseParameter).setOuterDecorator(decorator);
        }

        fOuterDecorator = decorator;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.getName() + ": " + this.getValue();
    }

    /**
     * Find the decorator of type <code>clazz</code>.  If this parameter isn't
     * an instance of a ParameterDecorator, then it can't contain another
     * decorator.  If this ParameterDecorator is decorated with the specified
     * type, then that decorator is returned.  If there isn't a decorator of
     * the specified type, then <code>null</code> is returned.
     *
     * @param parameter The parameter to inspect.
     * @param clazz The class of the target decorator.
     * @return The decorator of type <code>clazz</code>, or <code>null</code>.
     */
    public static <T extends ParameterDecorator> T getDecoratedParameter(
            LightweightParameter parameter, Class<T> clazz) {
        return getDecorator(parameter, clazz);
    }

    /**
     * Tests whether the given parameter is decorated by parameter decorator
     * <code>clazz</code>.
     *
     * @param parameter The parameter to inspect.
     * @param clazz The class of the target decorator.
     * @return Whether <code>parameter</code> is decorated by <code>clazz</code>.
     */
    public static <T extends ParameterDecorator> boolean isDecoratedBy(LightweightParameter parameter, Class<T> clazz) {
        return getDecorator(parameter, clazz) != null;
    }

    /**
     * Returns the decorator of type <code>clazz</code> if
     * <code>decoredParameter</code> is decorated by <code>clazz</code>.
     * Otherwise, this returns <code>null</code>.
     *
     * @param decoredParameter The parameter to inspect.
     * @param clazz The class of the target decorator.
     * @return The decorator of type <code>clazz</code> if
     * <code>decoredParameter</code> is decorated by <code>clazz</code>
     * or <code>null</code> otherwise.
     */
    private static <T extends ParameterDecorator> T getDecorator(LightweightParameter decoredParameter,
        Class<T> clazz) {

        // An undecorated parameter cannot carry decorators, so the lookup finds nothing.
        if(!(decoredParameter instanceof ParameterDecorator)) {
            return null;
        }

        // Starts from the outermost decorator, not from the given one. A match may therefore lie
        // outside the parameter passed in, and the first hit is the outermost instance.
        LightweightParameter traversingParameter = ((ParameterDecorator)decoredParameter).getOuterDecorator();

        while(traversingParameter instanceof ParameterDecorator) {
            // isAssignableFrom means subclasses of clazz match as well.
            if(clazz.isAssignableFrom(traversingParameter.getClass())) {
                return clazz.cast(traversingParameter);
            }

            // Walks inward one layer at a time and stops at the undecorated parameter, returning
            // null if nothing matched.
            traversingParameter = ((ParameterDecorator)traversingParameter).getBaseParameter();
        }

        return null;
    }
}
