package com.mathworks.toolbox.distcomp.ui.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A profile property's value checks: the unbounded and the finite positive integer kinds. */
class ConstraintTest {

    @Test
    void infinityIsAValidUnboundedPositiveIntegerButNotAFiniteOne() {
        final Constraint unbounded = new Constraint(Constraint.PCTConstraint.POSITIVEINTSCALAR, null);
        final Constraint finite = new Constraint(Constraint.PCTConstraint.POSITIVENONZEROFINITEINTSCALAR, null);
        assertTrue(unbounded.checkConstraint(4.0));
        assertTrue(unbounded.checkConstraint(Double.POSITIVE_INFINITY));
        assertFalse(unbounded.checkConstraint(2.5));
        assertFalse(finite.checkConstraint(Double.POSITIVE_INFINITY));
    }
}
