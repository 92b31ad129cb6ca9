package com.mathworks.mwswing.binding;

/**
 * Optional convenience class for all unique IDs that have a name associated with that ID. Undefined behavior will occur if subclasses
 * add modifiable state.
 * 
 */
abstract class AbstractNamedUniqueID implements UniqueID {
    /** The unique ID associated with this object. */
    private final String fID;

    /** The name associated with this object. */
    private final String fName;

    /**
     * Package-private constructor.
     * 
     * @param id
     *            the unique ID associated with this object
     * @param name
     *            the (potentially non-unique) name associated with this object
     */
    AbstractNamedUniqueID(final String id, final String name) {
        // Neither argument is checked. A null is stored as given, and toString then prints it as
        // 'null'.
        fID = id;
        fName = name;
    }

    /** {@inheritDoc} */
    @Override
    public String getID() {
        return fID;
    }

    /**
     * Returns a possibly non-unique object name. It is the responsibility of subclasses to call this method if they intend for this
     * method to be a part of their API.
     * 
     * @return a possibly non-unique name
     */
    public String getName() {
        return fName;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Subclasses that do not override this get it in their exception messages; for example,
        // Context builds its IllegalStateException text from it.
        return "AbstractNamedUniqueID object with unique ID '" + getID() + "' and user-visible name '" + getName() + "'.";
    }
}
