package com.mathworks.toolbox.coder.nwfa.layout;

import com.mathworks.toolbox.coder.nwfa.layout.LayoutRequest.ChangeType;
import com.mathworks.toolbox.coder.nwfa.layout.LayoutRequest.ComponentContext;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An {@link LayoutApplicator} that leverages the framework to produce stylized automatic layout
 * animations.
 */
public class AnimatedLayoutApplicator implements LayoutApplicator {

    private static final InOutStrategy CENTERED_BOX_STRATEGY
        = new StylizedInOutStrategy(InOutEffect.BOX, Anchor.CENTER);

    private final Animator fAnimator;
    private final ProxyEventDispatcher<ApplicatorObserver> fDispatcher;
    private final Container fContainer;
    private final LayoutRequestBuilder fRequestBuilder;

    /**
     * Maps each component to its pending animations; the head is the one playing or next to play,
     * and lists are never left empty in the map.
     */
    private final Map<Component, List<LayoutAnimation>> fComponentQueues;
    private final Set<RequestContext> fRequestContexts;

    private AnimationTrackProvider fTrackProvider;
    private RequestContext fLastAccepted;

    /**
     * Creates a new {@code AnimatedLayoutApplicator} using {@link AnimationTrack#HILL hill}
     * acceleration/deceleration.
     *
     * @param  track  The {@link AnimationTrack}; not used, the default track provider is installed.
     */
    public AnimatedLayoutApplicator(AnimationTrack track) {
        this(new Animator(), track);
    }

    /**
     * Creates a new {@code AnimatedLayoutApplicator} with the default track provider.
     *
     * @param  animator  The {@link Animator}.
     * @param  track     The {@link AnimationTrack}; not used.
     */
    public AnimatedLayoutApplicator(Animator animator,
                                    AnimationTrack track) {
        this(animator, track, null);
    }

    /**
     * Creates a new {@code AnimatedLayoutApplicator} with the default track provider and without
     * a request builder.
     *
     * @param  animator  The {@link Animator}.
     * @param  track     The {@link AnimationTrack}; not used.
     * @param  container The {@link Container}; not used.
     */
    public AnimatedLayoutApplicator(Animator animator,
                                    AnimationTrack track,
                                    Container container) {
        this(animator, (AnimationTrackProvider)null);
    }

    /**
     * Creates a new {@code AnimatedLayoutApplicator}.
     *
     * @param  animator  The {@link Animator}.
     * @param  provider  The {@link AnimationTrackProvider}.
     */
    public AnimatedLayoutApplicator(Animator animator,
                                    AnimationTrackProvider provider) {
        this(animator, provider, null);
    }

    /**
     * Creates a new {@code AnimatedLayoutApplicator}.
     *
     * @param  animator  The {@link Animator}.
     * @param  provider  The {@link AnimationTrackProvider}.
     * @param  container The {@link Container} used for request builders.
     */
    public AnimatedLayoutApplicator(Animator animator,
                                    AnimationTrackProvider provider,
                                    Container container) {
        fAnimator = animator;
        fComponentQueues = new HashMap<Component, List<LayoutAnimation>>();
        fRequestContexts = new HashSet<RequestContext>();
        fDispatcher = new ProxyEventDispatcher<ApplicatorObserver>(ApplicatorObserver.class, true);
        setTrackProvider(provider);
        fContainer = container;
        // A request builder exists only when a container is given; committing it applies the
        // request built for that container.
        fRequestBuilder = (container != null) ? new LayoutRequestBuilder() {
            @Override public void commit() {
                AnimatedLayoutApplicator.this.applyLayout(getAndReset(fContainer));
            }
        } : null;
    }

    /** {@inheritDoc} */
    public final boolean applyLayout(LayoutRequest request) {
        if (shouldAcceptRequest(request)) {
            // Remember this request as the most recently accepted one.
            fLastAccepted = new RequestContext(request);
            // An instantaneous request first drops all queued animations and stops the running
            // ones, then sets the final bounds directly.
            if (!request.isInstantaneous()) { // Animated request:
                // Put these changes into the animation queue.
                enqueueRequestChanges(fLastAccepted);
                // Add to the running list
                fRequestContexts.add(fLastAccepted);
            } else { // Non-animated request: instantly clear component queues
                // Clear animation queues
                cancel();
                // Complete the request
                commitInstantly(fLastAccepted);
            }
            // The busy notice fires only when the set of running requests goes from empty to one
            // entry.
            if (fRequestContexts.size() == 1) {
                fDispatcher.getProxyDispatcher().applicatorIdleStateChanged(false);
            }
            serviceRequests();
            return true;
        }
        return false;
    }

    private boolean checkQueues() {
        for (Collection<LayoutAnimation> coll : fComponentQueues.values()) {
            if (coll.isEmpty()) return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    public LayoutRequestBuilder getLayoutRequestBuilder() {
        // Without a container there is no builder to hand out.
        if (fContainer == null || fRequestBuilder == null) {
            throw new UnsupportedOperationException();
        }
        return fRequestBuilder;
    }

    /**
     * Used during the request processing step to determine if the given {@code request} should
     * be accepted.
     *
     * Specifically, don't accept requests that clearly duplicate an existing, active one with the
     * exact same changes. The logic used for this is based on only examining the
     * <i>most recently</i> accepted request.
     *
     * @return  {@code true} if the request should be accepted.
     */
    private boolean shouldAcceptRequest(LayoutRequest request) {
        // Only the most recently accepted request is compared, using LayoutRequest.equals; the
        // first request is always accepted, and a repeat of an older request passes once another
        // has been accepted in between.
        return fLastAccepted == null || !fLastAccepted.getRequest().equals(request);
    }

    /**
     * Enqueues bounds change animations for each of the affected components in the given
     * {@code context}.
     *
     * Coalescing behavior:
     * <ul>
     * <li>For each component-change in the request:
     *   <ul>
     *   <li>If a queue exists for the component, the request {@link LayoutRequest#isCoalesce()}
     *       and the last queued animation has the same change type, that animation takes this
     *       request as an additional owner.</li>
     *   <li>Otherwise a new animation is appended onto the component's queue.</li>
     *   </ul>
     * </li>
     * </ul>
     */
    private void enqueueRequestChanges(RequestContext context) {
        Collection<LayoutAnimation> specifiedAnimations = new LinkedList<LayoutAnimation>();
        for (ComponentContext comp : context.getRequest()) {
            // Coalesce to previous queue:
            List<LayoutAnimation> coalesceList = fComponentQueues.get(comp.getComponent());
            boolean coalesced = false;
            // If the request does not coalesce but a queue exists, the new animation is appended
            // behind the existing ones and plays only after those ahead of it finish.
            if (coalesceList != null && context.getRequest().isCoalesce()) {
                assert !coalesceList.isEmpty() : "Queue map should not have empty lists";
                // Get last item in list
                LayoutAnimation coalesceAnimation = coalesceList.get(coalesceList.size()-1);
                // Coalescing only looks at the tail of the queue and needs the same change type,
                // so an animation's change type, taken from its first owner, stays valid for every
                // owner appended later.
                if (coalesceAnimation.getChangeType() == comp.getChangeType()) {
                    coalesceAnimation.appendOwner(context);
                    // Retarget the playing animation to the new end bounds.
                    if (coalesceAnimation.isPlaying()) {
                        coalesceAnimation.resubmit(getTrackProvider().getAnimationTrack(comp));
                    }
                    coalesced = true;
                }
            } else if (coalesceList == null) {
                coalesceList = new ArrayList<LayoutAnimation>();
                fComponentQueues.put(comp.getComponent(), coalesceList);
            }
            // Do not queue a new animation if we coalesced
            if (!coalesced) {
                LayoutAnimation animation = new LayoutAnimation(context,
                                                                comp.getComponent(),
                                                                getTrackProvider().getAnimationTrack(comp));
                coalesceList.add(animation);
                specifiedAnimations.add(animation);
            }
        }
        // Coalesced changes are not listed here; the context only learns of them through
        // startNotify when the shared animation starts or is already playing.
        context.setAnimations(specifiedAnimations);
    }

    /** {@inheritDoc} */
    public final void cancel() {
        fComponentQueues.clear();
        // A copy is iterated because stopping an animation can end it, and finishNotify then
        // removes contexts from fRequestContexts.
        for (RequestContext context : new HashSet<RequestContext>(fRequestContexts)) {
            context.stop();
        }
    }

    /** {@inheritDoc} */
    public final boolean isActive() {
        // If there are any requests processing, we aren't idle:
        return !fRequestContexts.isEmpty();
    }

    /** {@inheritDoc} */
    public void dispose() {
        // Nothing to do at the moment.
    }

    /** {@inheritDoc} */
    public void addApplicatorClient(ApplicatorObserver listener) {
        fDispatcher.addObserver(listener);
    }

    /** {@inheritDoc} */
    public void removeApplicatorClient(ApplicatorObserver listener) {
        fDispatcher.removeObserver(listener);
    }

    /**
     * Hands the animation at the head of each component queue to the animator unless it is
     * already playing.
     *
     * Called after each accepted request in applyLayout and when a request context finishes.
     */
    private void serviceRequests()
    {
        fComponentQueues.size();
        // Examine the head of each queue
        for (List<LayoutAnimation> animationQueue : new LinkedList<List<LayoutAnimation>>(fComponentQueues.values())) {
            if (!animationQueue.isEmpty()) {
                LayoutAnimation nextAnimation = animationQueue.iterator().next();
                // Try to animate queue items that aren't already one playing.
                if (!nextAnimation.isPlaying()) {
                    fAnimator.animate(nextAnimation.getTrack(), nextAnimation);
                }
            }
        }
    }

    /** Helper method that sets component positions directly */
    private void commitInstantly(RequestContext context)
    {
        fDispatcher.startBatch();
        fDispatcher.getProxyDispatcher().layoutRequestBegan(context.getRequest());
        // Clear request contexts, old ones are invalid.
        fRequestContexts.clear();
        // Apply each change
        for (ComponentContext ctx : context.getRequest()) {
            fDispatcher.getProxyDispatcher().layoutBegun(ctx.getComponent(),
                                                         ctx.getChangeType());
            Rectangle endBounds = ctx.getEndBounds();
            // A change without end bounds collapses the component to an empty rectangle at the
            // origin.
            ctx.getComponent().setBounds(endBounds != null ? endBounds : new Rectangle());
            fDispatcher.getProxyDispatcher().layoutFinished(ctx.getComponent(),
                                                            ctx.getChangeType(),
                                                            false);
        }
        // Fire request finished:
        fireRequestFinished(context.getRequest(), false, true);
        fDispatcher.quietlyEndBatch();
    }

    private void fireRequestFinished(LayoutRequest request, boolean aborted, boolean idle) {
        fDispatcher.getProxyDispatcher().layoutRequestFinished(request, aborted, idle);
        if (fRequestContexts.isEmpty()) {
            fDispatcher.getProxyDispatcher().applicatorIdleStateChanged(true);
        }
    }

    /** Helper method to remove a layout animation from the queue map */
    private void removeFromQueueMap(LayoutAnimation completedComponent)
    {
        List<LayoutAnimation> coalesceBlock = fComponentQueues.get(completedComponent.getComponent());
        // Every owner of a finished animation calls this, so the contains check turns the second
        // and later calls into no-ops.
        if (coalesceBlock != null && coalesceBlock.contains(completedComponent)) {
            coalesceBlock.remove(completedComponent);
            // Emptied lists are dropped so the map never holds an empty queue, which the assertion
            // in enqueueRequestChanges relies on.
            if (coalesceBlock.isEmpty()) {
                fComponentQueues.remove(completedComponent.getComponent());
            }
        }
    }

    /**
     * Wraps the given {@code animation} in a reversing wrapper if the {@code type} is
     * {@link ChangeType#REMOVE}. Otherwise, returns {@code animation} unchanged.
     *
     * @param  animation  The {@link ReversibleAnimation}.
     * @param  type       The {@link ChangeType}.
     *
     * @return  The animation to use.
     */
    private static ReversibleAnimation reverseAnimationIfNeeded(final ReversibleAnimation animation,
                                                                ChangeType type) {
        if (type != ChangeType.REMOVE) {
            return animation;
        }
        return new ReversibleAnimation() {
            /** {@inheritDoc} */
            public void animationStarting(boolean forward) {
                animation.animationStarting(!forward);
            }
            /** {@inheritDoc} */
            public void animationEnding(boolean forward) {
                animation.animationEnding(!forward);
            }
            /** {@inheritDoc} */
            public void step(double progress) {
                animation.step(1-progress);
            }
        };
    }

    /**
     * Returns the {@link AnimationTrack} mapping for change types used by this layout applicator.
     *
     * @return  The {@link AnimationTrackProvider}.
     */
    public AnimationTrackProvider getTrackProvider() {
        return fTrackProvider;
    }

    /**
     * Sets the {@link AnimationTrack} mapping for change types used by this layout applicator.
     *
     * @param  trackProvider  The {@link AnimationTrackProvider}; {@code null} installs a provider
     *                        that always returns {@link AnimationTrack#HILL}.
     */
    public void setTrackProvider(AnimationTrackProvider trackProvider) {
        fTrackProvider = trackProvider != null ? trackProvider
            : new AnimationTrackProvider() {
                public AnimationTrack getAnimationTrack(ComponentContext context) {
                    return AnimationTrack.HILL;
                }
            };
    }

    /**
     * Provides {@link AnimationTrack animation tracks} for specific request contexts.
     *
     */
    public interface AnimationTrackProvider {

        /**
         * Maps a given {@code context} to an {@link AnimationTrack}.
         *
         * @param  context  The {@link ComponentContext}.
         *
         * @return  The {@link AnimationTrack}.
         */
        public AnimationTrack getAnimationTrack(ComponentContext context);

    }

    /// Internal helper types follow ///

    /**
     * Wraps {@link LayoutAnimation}s for a {@link LayoutApplicator}.
     */
    private class RequestContext {

        private final Set<LayoutAnimation> fAnimations;
        private final Set<LayoutAnimation> fActive;
        private final LayoutRequest fRequest;
        private boolean fAborted;
        private boolean fStarted;

        // State
        RequestContext(LayoutRequest request) {
            fRequest = request;
            fAnimations = new HashSet<LayoutAnimation>();
            fActive = new HashSet<LayoutAnimation>();
        }

        // Utility methods
        LayoutRequest getRequest() {
            return fRequest;
        }
        boolean isCoalescable() {
            return fRequest.isCoalesce();
        }
        boolean isInstantaneous() {
            return fRequest.isInstantaneous();
        }

        boolean isPlaying() {
            return !fActive.isEmpty();
        }

        void startNotify(LayoutAnimation animation) {
            fAnimations.add(animation);
            fActive.add(animation);
            // fStarted makes layoutRequestBegan fire at most once per request, however many of its
            // animations start.
            if (fStarted) return;
            fStarted = true;
            fDispatcher.startBatch();
            fDispatcher.getProxyDispatcher().layoutRequestBegan(fRequest);
            fDispatcher.quietlyEndBatch();
        }

        void stop() {
            // Animations not yet started are dropped; a request with none playing finishes here.
            fAnimations.retainAll(fActive);
            if (isPlaying()) {
                for (LayoutAnimation animation : new LinkedList<LayoutAnimation>(fAnimations)) {
                    fAnimator.stop(animation);
                }
            } else {
                fRequestContexts.remove(this);
                fDispatcher.startBatch();
                fireRequestFinished(fRequest, true, fRequestContexts.isEmpty());
                fDispatcher.quietlyEndBatch();
            }
        }
        void setAnimations(Collection<LayoutAnimation> animations) {
            // The previous animation set is replaced, not merged.
            fAnimations.clear();
            fAnimations.addAll(animations);
        }
        ComponentContext resolveToContext(Component component) {
            return fRequest.getComponentContext(component);
        }

        void finishNotify(LayoutAnimation animation, boolean aborted) {
            fActive.remove(animation);
            fAnimations.remove(animation);
            // Remove from queue
            removeFromQueueMap(animation);
            // Keep track of aborted state
            fAborted = fAborted || aborted;
            // If everything is finished, fire finished:
            if (fActive.isEmpty() && fAnimations.isEmpty()) {
                // Remove from context list
                fRequestContexts.remove(this);
                fDispatcher.startBatch();
                fireRequestFinished(fRequest, fAborted, fRequestContexts.isEmpty());
                fDispatcher.quietlyEndBatch();
                serviceRequests();
            }
        }
    }

    /**
     * Animates a layout change for a single component. Multiple layout changes may be appended
     * to a playing animation.
     */
    private class LayoutAnimation implements ReversibleAnimation {

        private final Component fComponent;
        private final ChangeType fChangeType;
        private final List<RequestContext> fOwners;
        private AnimationTrack fTrack;

        private Rectangle fStart;
        private Rectangle fCurrent;
        private Rectangle fEnd;

        private double fResubmitProgress;
        private double fCurrenRatio;
        private boolean fMarkedForResubmit;
        private boolean fPlaying;

        // Animation for a single component, part of one or more request contexts
        LayoutAnimation(RequestContext originator,
                        Component component,
                        AnimationTrack track) {
            fComponent = component;
            fOwners = new ArrayList<RequestContext>();
            // A negative value means no resubmit has happened, so step() uses the track ratio
            // unchanged; resubmit() replaces it with the last ratio seen, which is 0 or more.
            fResubmitProgress = -1;

            // Add the initial reference to our request (originator):
            fOwners.add(originator);
            setTrack(track);

            // Capture the change type
            fChangeType = getOriginalOwner().resolveToContext(component).getChangeType();
        }

        // Updates the end bounds and remaps the remaining progress of the playing animation.
        void resubmit(AnimationTrack track) {
            // The end position may have changed:
            determineEnd();
            // Get the most recent progress, that's our new start
            fResubmitProgress = fCurrenRatio;
            if (fCurrent != null) {
                fStart = fCurrent;
            }
        }

        RequestContext getOriginalOwner() {
            // The first owner is the request that created this animation; appended owners never
            // replace it.
            return fOwners.iterator().next();
        }

        void appendOwner(RequestContext context) {
            fOwners.add(context);
            // A request that joins an animation already playing would otherwise never get its
            // start notice, and its finishNotify would not find it active.
            if (fPlaying) {
                // Catch this request up by sending the start:
                context.startNotify(this);
            }
            // The newest owner's end bounds win, so a coalesced request retargets where the
            // component ends up.
            determineEnd();
        }

        private void determineEnd() {
            // Every owner must hold a ComponentContext for this component; resolveToContext is not
            // checked for null.
            fEnd = fOwners.get(fOwners.size()-1).resolveToContext(fComponent).getEndBounds();
        }

        /** {@inheritDoc} */
        public void animationStarting(boolean forward) {
            fPlaying = true;
            // Notify listeners of started component
            //   (notifications must be suppressed for resubmits)
            ComponentContext mostRecent = getOriginalOwner().resolveToContext(fComponent);

            // Encode starting bounds if we didn't resubmit.
            if (fStart == null) {
                fStart = mostRecent.getStartBounds();
                // Missing start bounds become an empty rectangle at the origin, so the component
                // grows out of that point.
                if (fStart == null) {
                    // Empty starting bounds when none are given
                    fStart = new Rectangle();
                }
            }
            // Ending recomputed in resubmit()
            determineEnd();
            // Notify listeners we are starting:
            if (!fMarkedForResubmit) {
                for (RequestContext rc : fOwners) {
                    rc.startNotify(this);
                }
                fDispatcher.getProxyForSingleDispatch().layoutBegun(fComponent, fChangeType);
            }
            fMarkedForResubmit = false;
        }

        /** {@inheritDoc} */
        public void animationEnding(boolean forward) {
            fPlaying = false;
            // Notify listeners of finished components
            fDispatcher.getProxyForSingleDispatch().layoutFinished(fComponent,
                                                                   fChangeType,
                                                                   !forward);
            for (RequestContext context : fOwners) {
                // Running backwards is passed on as an aborted finish to every owner.
                context.finishNotify(this, !forward);
            }
            // Leave a final repaint in place:
            fComponent.repaint();
        }

        /** {@inheritDoc} */
        public void step(double ratio) {
            fCurrenRatio = ratio;
            // Set the current interpolated bounds (don't for animation resubmits):
            if (!fMarkedForResubmit) {
                double trueRatio = ratio;
                if (fResubmitProgress >= 0) {
                    // After a resubmit the remaining part of the track is stretched back onto
                    // 0..1, so the move to the new end still finishes when the track does. With
                    // fResubmitProgress 0.4, a ratio of 0.4 maps to 0, 0.7 maps to (0.7-0.4)/0.6 =
                    // 0.5, and 1.0 maps to 1.
                    trueRatio = (ratio - fResubmitProgress)/(1.0 - fResubmitProgress);
                }
                fComponent.setBounds(fCurrent = Tweens.interpolateRect(fStart,
                                                                       fEnd,
                                                                       trueRatio));
                // Per-component notification:
                fDispatcher.getProxyForSingleDispatch().layoutProgressed(fComponent,
                                                                         fChangeType,
                                                                         ratio);
            }
            fComponent.repaint();
        }

        Component getComponent() {
            return fComponent;
        }

        boolean isPlaying() {
            return fPlaying;
        }

        ChangeType getChangeType() {
            return fChangeType;
        }
        AnimationTrack getTrack() {
            return fTrack;
        }

        void setTrack(AnimationTrack track) {
            fTrack = track;
        }
    }

    /**
     * Encapsulates an animation currently in progress using the enclosing
     * {@link LayoutApplicator}.
     *
     */
    private static class LayoutAnimationContext {

        private final LayoutAnimation fAnimation;
        private final AnimationTrack fAnimationTrack;

        LayoutAnimationContext(LayoutAnimation animation,
                               AnimationTrack animationTrack) {
            fAnimation = animation;
            fAnimationTrack = animationTrack;
        }

        LayoutAnimation getAnimation() {
            return fAnimation;
        }

        AnimationTrack getAnimationTrack() {
            return fAnimationTrack;
        }

    }

}
