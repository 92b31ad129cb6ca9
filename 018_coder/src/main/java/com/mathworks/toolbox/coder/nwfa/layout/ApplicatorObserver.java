package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Component;

/**
 * Interface for tracking notable events in the processing of requests
 * by an <code>{@link LayoutApplicator}</code>. Observer implementations
 * may implement any number of handlers as needed to react to state
 * changes and progress.
 *
 * @see LayoutApplicator
 * @see LayoutRequest
 */
public interface ApplicatorObserver {

    /**
     * Called when processing of a given request begins.
     *
     * @param request The request begun.
     */
    public void layoutRequestBegan(LayoutRequest request);

    /**
     * Called after processing of a given request has finished.
     *
     * @param request  The request finished.
     * @param canceled Whether the request was canceled.
     * @param dirty    Whether the parent container was marked dirty.
     */
    public void layoutRequestFinished(LayoutRequest request, boolean canceled, boolean dirty);

    /**
     * Called when request processing for a single component begins.
     *
     * @param component The component affected by the layout change.
     * @param type      The performed operation on the component.
     */
    public void layoutBegun(Component component, LayoutRequest.ChangeType type);

    /**
     * Called when request processing for a single component progresses.
     *
     * @param component The component affected by the layout change.
     * @param type      The performed operation on the component.
     * @param percent   The current progress in the range {@code [0.0, 1.0]}.
     */
    public void layoutProgressed(Component component, LayoutRequest.ChangeType type, double percent);

    /**
     * Called when request processing for a single component finishes.
     *
     * @param component The component affected by the layout change.
     * @param type      The performed operation on the component.
     * @param canceled  Whether the corresponding request was canceled.
     */
    public void layoutFinished(Component component, LayoutRequest.ChangeType type, boolean canceled);

    /**
     * Called when the idle state of an applicator changes.
     *
     * @param idle {@code true} if the applicator became idle; {@code false} otherwise.
     */
    public void applicatorIdleStateChanged(boolean idle);

    /**
     * Convenience base implementation of the <code>{@link ApplicatorObserver}</code>
     * interface, yielding no-op implementations.
     *
     * @see ApplicatorObserver
     */
    abstract class ApplicatorObserverAdapter implements ApplicatorObserver {

        /**
         * All handlers are empty, so subclasses override only the events they need.
         */
        @Override
        public void layoutRequestBegan(final LayoutRequest request) {
        }

        @Override
        public void layoutRequestFinished(final LayoutRequest request, final boolean canceled, final boolean dirty) {
        }

        @Override
        public void layoutBegun(final Component component, final LayoutRequest.ChangeType type) {
        }

        /**
         * AnimationPanel stores this value as the wrapper's enter/exit ratio for ADD and REMOVE
         * changes.
         */
        @Override
        public void layoutProgressed(final Component component, final LayoutRequest.ChangeType type, final double percent) {
        }

        /**
         * AnimationPanel resets wrappers to IDLE here whether or not the request was canceled.
         */
        @Override
        public void layoutFinished(final Component component, final LayoutRequest.ChangeType type, final boolean canceled) {
        }

        /**
         * AnimationPanel revalidates and repaints only on the transition to idle.
         */
        @Override
        public void applicatorIdleStateChanged(final boolean idle) {
        }
    }
}
