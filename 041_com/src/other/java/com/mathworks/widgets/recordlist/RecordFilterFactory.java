package com.mathworks.widgets.recordlist;

/**
 * Static class for easily constructing record filters by combining individual
 * filters.
 * <p>
 * The filters returned by this class are stateless, so they can be shared among
 * multiple threads without causing concurrency problems.
 */
public class RecordFilterFactory {

    /**
     * This constant is used internally to identify the distinct logical or
     * arithmetic operations that are supported by this class.
     */
    private static final int AND = 0, OR = -1, NOT = -2, CONSTANT = -3;

    /**
     * InternalImpl is an inner class, so every filter needs this one enclosing instance.
     */
    private static final RecordFilterFactory sThis = new RecordFilterFactory();

    /**
     * Built on the first getConstantFilter call. Both constants are assigned together, so testing
     * sTrueFilter alone decides whether they exist.
     */
    private static IRecordFilter sTrueFilter;

    private static IRecordFilter sFalseFilter;

    private RecordFilterFactory() {

        // This default constructor is hidden, because this
        // class is just a container for static utility methods.
    }

    /**
     * Returns an {@link IRecordFilter} that will either accept or reject
     * everything, depending on the argument value.
     */
    public static synchronized IRecordFilter getConstantFilter(boolean constant) {

        if (sTrueFilter == null) {
            sTrueFilter = getConstantFilterBootstrap(true);
            sFalseFilter = getConstantFilterBootstrap(false);
        }

        return constant ? sTrueFilter : sFalseFilter;
    }

    /**
     * Returns an {@link IRecordFilter} that will accept a record only when both
     * of the arguments accept it. If one argument accepts the record and the
     * other rejects it, the result will be rejection. The argument values must
     * not be null.
     */
    public static IRecordFilter getAndFilter(IRecordFilter filter1, IRecordFilter filter2) {

        validateArguments(filter1, filter2, AND);

        // The constant flag matters only for CONSTANT sense. For AND, OR and NOT it is ignored.
        return sThis.new InternalImpl(filter1, filter2, true, AND);
    }

    /**
     * Returns an {@link IRecordFilter} that will accept a record if either of
     * the arguments accept it. If one argument accepts the record and the other
     * rejects it, the result will be acceptance. The argument values must not
     * be null.
     */
    public static IRecordFilter getOrFilter(IRecordFilter filter1, IRecordFilter filter2) {

        validateArguments(filter1, filter2, OR);

        return sThis.new InternalImpl(filter1, filter2, true, OR);
    }

    /**
     * Returns an {@link IRecordFilter} that will interpret the acceptance state
     * of a record as a Boolean True or False, and then perform a logical "not"
     * on it. This means that the result will be True when the argument rejects
     * the record, and False when the argument accepts the record. The argument
     * value must not be null.
     */
    public static IRecordFilter getNotFilter(IRecordFilter filter) {

        validateArguments(filter, null, NOT);

        return sThis.new InternalImpl(filter, null, true, NOT);
    }

    private static void validateArguments(IRecordFilter filter1, IRecordFilter filter2, int operator) {

        // AND and OR need both filters. NOT checks only the first filter, and its second argument
        // is always null.
        boolean combiner = ((operator == AND) | (operator == OR));

        if (combiner) {
            if (filter1 == null | filter2 == null) {
                throw new IllegalArgumentException(RecordlistResources.getContribFilterError());
            }
        }
        else if (filter1 == null) {
            throw new IllegalArgumentException(RecordlistResources.getNegatedFilterError());
        }

    }

    private static IRecordFilter getConstantFilterBootstrap(boolean constant) {

        return sThis.new InternalImpl(null, null, constant, CONSTANT);
    }

    /**
     * fSense picks the operation. AND and OR use both filters, NOT uses only fFilter1, and
     * CONSTANT uses neither and returns fConstant.
     */
    class InternalImpl implements IRecordFilter {

        private IRecordFilter fFilter1;

        private IRecordFilter fFilter2;

        private boolean fConstant;

        private int fSense;

        private InternalImpl(IRecordFilter filter1, IRecordFilter filter2, boolean constant, int sense) {

            fFilter1 = filter1;
            fFilter2 = filter2;
            fConstant = constant;
            fSense = sense;
        }

        @Override
        public boolean accept(Object unitedRecord) {

            // A sense outside the four constants would yield false, but the private constructor is
            // reached only with those four.
            boolean passed = false;

            switch (fSense) {
                case AND: {
                    // The non-short-circuit & and | call both sub-filters for every record, even
                    // when the first result already decides the answer.
                    passed = (fFilter1.accept(unitedRecord) & fFilter2.accept(unitedRecord));
                    break;
                }
                case OR: {
                    passed = (fFilter1.accept(unitedRecord) | fFilter2.accept(unitedRecord));
                    break;
                }
                case NOT: {
                    passed = (!fFilter1.accept(unitedRecord));
                    break;
                }
                case CONSTANT: {
                    passed = fConstant;
                    break;
                }
            }

            return passed;
        }

    }
}
