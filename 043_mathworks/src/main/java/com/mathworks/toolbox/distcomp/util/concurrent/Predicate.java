package com.mathworks.toolbox.distcomp.util.concurrent;

/**
 * A predicate is a true-false statement that is distinct from an Exception.
 * Predicates are used by the ReentrantLock to allow waiting upon and signalling
 * of arbitrarily defined conditions.  For example, consider a method that only
 * runs if a predicate is true:
 * <pre>
 * public void foo() {
 *     lock.lock();
 *     try {
 *         while(!somePredicate.test()) {
 *             fCondition.await();
 *         }
 *         // Predicate is true: go do stuff now.
 *         // ...
 *     }
 *     finally {
 *         lock.unlock();
 *     }
 * }
 * </pre>
 * A task therefore calling the <code>foo</code> method will block if
 * the predicate returns false until another task makes the predicate true and
 * calls the <code>signal</code> method on the lock's condition.
 */
public interface Predicate {

    /**
     * Test if a predicate is true.
     *
     * @return <code>true</code> if the predicate is true.
     */
    boolean test();
}
