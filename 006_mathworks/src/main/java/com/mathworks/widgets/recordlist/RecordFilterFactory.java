package com.mathworks.widgets.recordlist;

/**
 * This class provides a set of constructors for
 * internally-implemented <code>IRecordFilter</code>s,
 * allowing the following boolean-involving operations:
 * two-element AND/OR and unary NOT, as well as creation of
 * a trivial filter that always evaluates to a given constant.
 */
public class RecordFilterFactory {
  
  /** The filter sense values */
  private static final int AND = 0, OR = -1, NOT = -2, CONSTANT = -3;
  /**
   * InternalImpl is an inner class, so each filter needs an enclosing instance; this one serves
   * for all of them.
   */
  private static final RecordFilterFactory sThis = new RecordFilterFactory();
  /**
   * Both constant filters are created together, so checking sTrueFilter alone covers sFalseFilter.
   * Every call then returns the same two instances.
   */
  private static IRecordFilter sTrueFilter = null, sFalseFilter;
  
  /**
   * RecordFilterFactory is a singleton-like class
   */
  private RecordFilterFactory() { }
  
  /**
   * Construct and return an <code>IRecordFilter</code> whose accept method always returns "true"
   * iff <code>alwaysTrue</code> is true.
   * @param alwaysTrue the return value of the accept method of the IRecordFilter to be returned
   * @return the desired <code>IRecordFilter</code>
   */
  public static synchronized IRecordFilter getConstantFilter(boolean alwaysTrue) {
    if (sTrueFilter == null) {
      sTrueFilter = getConstantFilterBootstrap(true);
      sFalseFilter = getConstantFilterBootstrap(false);
    }
    return (alwaysTrue ? sTrueFilter : sFalseFilter);
  }
  
  /**
   * Construct and return an <code>IRecordFilter</code> that applies the conventional AND to
   * the results of<code>f1</code>'s and <code>f2</code>'s respective accept methods.
   * @param f1 the first component filter.
   * @param f2 the second component filter.
   * @throws <code>IllegalArgumentException</code> if either <code>f1</code> or <code>f2</code> is
   *         null.
   * @return the desired <code>IRecordFilter</code>
   */
  public static IRecordFilter getAndFilter(IRecordFilter f1, IRecordFilter f2) {
    validateArguments(f1,f2,AND);
    // For AND, OR and NOT the constant flag is stored but never read by accept.
    return sThis.new InternalImpl(f1,f2,true,AND);
  }
  
  /**
   * Construct and return an <code>IRecordFilter</code> that applies the conventional logical OR to
   * the results of<code>f1</code>'s and <code>f2</code>'s respective accept methods.
   * @param f1 the first component filter.
   * @param f2 the second component filter.
   * @throws <code>IllegalArgumentException</code> if either <code>f1</code> or <code>f2</code> is
   *         null.
   * @return the desired <code>IRecordFilter</code>
   */
  public static IRecordFilter getOrFilter(IRecordFilter f1, IRecordFilter f2) {
    validateArguments(f1,f2,OR);
    return sThis.new InternalImpl(f1,f2,true,OR);
  }
  
  /**
   * Construct and return an <code>IRecordFilter</code> whose accept method negates the return value
   * of <code>f</code>'s.
   * @param f the filter to be negated.
   * @throws <code>IllegalArgumentException</code> if <code>f</code> is null.
   * @return the desired <code>IRecordFilter</code>
   */
  public static IRecordFilter getNotFilter(IRecordFilter f) {
    validateArguments(f,null,NOT);
    return sThis.new InternalImpl(f,null,true,NOT);
  }
  
  private static void validateArguments(IRecordFilter f1, IRecordFilter f2, int sense)
                     throws IllegalArgumentException {
    // For AND and OR both filters must be non-null. For NOT only f1 is checked, and the second
    // argument is ignored.
    if ((sense==AND)|(sense==OR)) {
      if ((f1==null)|(f2==null)) throw new IllegalArgumentException(RecordlistResources.getContribFilterError());
    }
    else {
      if (f1==null) throw new IllegalArgumentException(RecordlistResources.getNegatedFilterError());
    }
  }
  
  private static IRecordFilter getConstantFilterBootstrap(boolean alwaysTrue) {
    // Both component filters are null; accept never touches them for CONSTANT.
    return sThis.new InternalImpl(null,null,alwaysTrue,CONSTANT);
  }
  
  class InternalImpl implements IRecordFilter {
    private IRecordFilter fFilter1, fFilter2;
    private boolean fConstant;
    private int fSense;
    
    /**
     * negFlag holds one of the sense values, not only negation.
     */
    private InternalImpl(IRecordFilter f1, IRecordFilter f2, boolean cst, int negFlag) {
      fFilter1 = f1;
      fFilter2 = f2;
      fConstant = cst;
      fSense = negFlag;
    }
    
    public boolean accept(Object record) {
      boolean res = false;
      switch (fSense) {
        // The non-short-circuit & and | call both component filters on every record, even when the
        // first result already decides the outcome.
        case AND: res = fFilter1.accept(record) & fFilter2.accept(record); break;
        case OR: res = fFilter1.accept(record) | fFilter2.accept(record); break;
        case NOT: res = !fFilter1.accept(record); break;
        case CONSTANT: res = fConstant; break;
      }
      // res stays false only for a sense outside the four values, which the factory methods never
      // pass.
      return res;
    }
  }
}
