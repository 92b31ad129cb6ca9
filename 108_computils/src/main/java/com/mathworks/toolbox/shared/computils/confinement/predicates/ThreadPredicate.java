package com.mathworks.toolbox.shared.computils.confinement.predicates;

import org.apache.commons.collections15.Predicate;

/**
 * A condition that prescribes some limitation on the current thread. This is to be used with
 * {@link com.mathworks.toolbox.shared.computils.confinement.ThreadCheck} to define the behavior of
 * the current method. It is recommended that, if this is going to be used, it should be guaranteed
 * that {@link Predicate#evaluate(Object)} has an O(1) complexity.
 * 
 */
public interface ThreadPredicate extends Predicate<Thread>
{

}
