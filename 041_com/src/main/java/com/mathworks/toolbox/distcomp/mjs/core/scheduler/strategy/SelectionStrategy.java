/*
 * Lists three named policies for choosing nodes; the enum carries no data or behaviour of its own.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy;

enum SelectionStrategy {
    SMALLEST_NODE_FIRST,
    LARGEST_NODE_FIRST,
    EMPTIEST_NODE_FIRST_DYNAMICALLY
}
