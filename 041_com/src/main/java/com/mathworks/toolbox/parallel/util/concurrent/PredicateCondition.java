package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.concurrent.locks.Condition;

/**
 * @see Condition and Predicate for additional documentation.
 */
public interface PredicateCondition extends Condition {
}
