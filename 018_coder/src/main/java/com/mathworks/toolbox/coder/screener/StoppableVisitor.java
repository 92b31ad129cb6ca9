package com.mathworks.toolbox.coder.screener;

/**
 * <p>Visitor callback interface that allows for visiting to be stopped at any point.</p>
 *
 */
public interface StoppableVisitor<T> {
   /**
    * Called with a visited node.
    *
    * @param node must not be {@code null}.
    *
    * @return {@code false} if this visitor no longer needs to be called.
    */
   boolean visit(T node);
}
