package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Utility for building layout requests. Objects of this class may be reused as a means of to build
 * multiple layout requests over a period of time. For example, if interactively resizing a panel,
 * the panel may be instructed to use the build to construct a layout request for each resize event.
 * 
 */
public class LayoutRequestBuilder {
  /**
   * Keyed by component, so a later position, appear or disappear call for the same component
   * replaces the earlier one; only the last call made before getAndReset reaches the request.
   */
  private final Map<Component, PartialComponentContext> fCurrentContexts = new HashMap<>();
  /**
   * Marking only changes addContext calls made afterwards. A context recorded before markAdd or
   * markRemove keeps its bounds.
   */
  private final Set<Component> fAdded = new HashSet<>();
  private final Set<Component> fRemoved = new HashSet<>();
  
  private InOutStrategy fInOutStrategy;
  private boolean fCoalesce;
  private boolean fInstantaneous;
  
  /**
   * Create a new {@code LayoutRequestBuilder}. Without an {@link InOutStrategy}, an entrance from
   * and exit to a {@code null} rectangle must be explicitly specified.
   */
  LayoutRequestBuilder() {
    this(null);
  }
  
  /**
   * Create a new {@code LayoutRequestBuilder}. Without an {@link InOutStrategy}, an entrance from
   * and exit to a {@code null} rectangle must be explicitly specified.
   *
   * @param inOutStrategy an optional {@code InOutStrategy} for generating entrance {@code Rectangle}s and
   * exit {@code Rectangle}s for components that animate into or out of a layout. May be {@code null}
   */
  LayoutRequestBuilder(InOutStrategy inOutStrategy) {
    inOutStrategy(inOutStrategy);
  }

  /**
   * Declare the given component as having just been added to the container. As a result of this
   * action, all future requests to {@link #position} or {@link #disappear} the component will
   * explicitly set the entrance {@code Rectangle} to {@code null} until the next layout request
   * is generated, regardless of their values.
   * 
   * @param component a {@code Component} that has just been added to the associated container
   * @return this
   */
  public LayoutRequestBuilder markAdd(Component component) {
    fAdded.add(component); return this;
  }
  
  /**
   * The specified {@code Component} must still be a child of the container when the layout request
   * is committed. Declare the given component as about to be removed from the container. As a result
   * of this action, all future requests to {@link #position} the component will explicitly set the
   * exit {@code Rectangle} to {@code null} until the next layout request is generated, regardless
   * of its value.
   * 
   * @param component a {@code Component} that is about to be removed from the associated container
   * @return this
   */
  public LayoutRequestBuilder markRemove(Component component) {
    fRemoved.add(component); return this;
  }
  
  /**
   * Signal that the specified {@code Component} should resize and/or move to {@code end}, starting
   * from its current position.
   * 
   * @param component the {@code Component} that is repositioning
   * @param end the desired position for the {@code Component}
   * @return this
   */
  public LayoutRequestBuilder position(Component component, Rectangle end) {
    // The start is the component's bounds at the time of this call, not at commit.
    return position(component, component.getBounds(), end);
  }
  
  /**
   * Signal that the specified {@code Component} should resize and/or move to {@code end}, starting
   * from {@code start}.
   * 
   * @param component the {@code Component} that is repositioning
   * @param start the starting position for the {@code Component}. May be {@code null} such that it
   * originates from off the edge the associated container, using an instance of {@code
   * InOutStrategy} provided to this builder; without an {@code InOutStrategy} it stays {@code null}.
   * @param end the desired position for the {@code Component}
   * @return this
   */
  public LayoutRequestBuilder position(Component component, Rectangle start, Rectangle end) {
    return addContext(component, start, end);
  }
  
  /**
   * Signal that the specified {@code Component} should resize and/or move to {@code (x, y)}, with
   * bounds specified by {@code width} and {@code height}.
   * 
   * @param component the {@code Component} that is repositioning
   * @param x the new horizontal location of the {@code component}
   * @param y the new vertical location of the {@code component}
   * @param width the new width of the {@code component}
   * @param height the new height of the {@code component}
   * @return this
   */
  public LayoutRequestBuilder position(Component component, int x, int y, int width, int height) {
    return position(component, new Rectangle(x, y, width, height));
  }
  
  /**
   * Signal that the specified {@code Component} is appearing at {@code end} in the layout.
   * 
   * @param component the {@code Component} that will appear in the layout
   * @param end the desired position for the {@code Component}
   * @return this
   */
  public LayoutRequestBuilder appear(Component component, Rectangle end) {
    return addContext(component, null, end);
  }
  
  /**
   * Signal that the specified {@code Component} is disappearing from its current position in the
   * layout.
   * 
   * @param component the {@code Component} that will disappear from the layout
   * @return this
   */
  public LayoutRequestBuilder disappear(Component component) {
    // The exit starts from the bounds at the time of this call. A later position call for the same
    // component overrides it.
    return addContext(component, component.getBounds(), null);
  }
  
  /**
   * Set whether or not the layout request is considered to be coalescable.
   * 
   * @return this
   */
  public LayoutRequestBuilder coalesce(boolean coalesce) {
    fCoalesce = coalesce; return this;
  }
  
  /**
   * Set whether or not to hint to animation back-ends that the animation for this layout should
   * appear to be 'instantaneous' (typically of zero duration in practice).
   * 
   * @return this
   */
  public LayoutRequestBuilder instantaneous(boolean instantaneous) {
    fInstantaneous = instantaneous; return this;
  }
  
  /**
   * Set the {@code InOutStrategy} used to generate start and end {@code Rectangle}s when they are
   * not explicitly specified for a components that are added to or removed from the layout.
   * 
   * @return this
   */
  public LayoutRequestBuilder inOutStrategy(InOutStrategy inOutStrategy) {
    fInOutStrategy = inOutStrategy; return this;
  }
  
  /**
   * Commit this layout request using the default back-end.
   */
  public void commit() {
    // The base builder cannot commit. Callers need a subclass that overrides this method.
    throw new UnsupportedOperationException("This method should be overriden by a LayoutApplicator");
  }
  
  //----------------------------------------------------------------------------------------------
  // Package-Private
  //----------------------------------------------------------------------------------------------

  /**
   * Generate an {@code LayoutRequest} based on the current contexts and reset the builder.
   * 
   * @param container the container that will be laid out
   */
  LayoutRequest getAndReset(Container container) {
    // A component marked for removal but never given a context still gets a disappear from its
    // current bounds. This must run before the contexts are built, or that component would be left
    // out of the request.
    for (Component c : fRemoved) {
      if (!fCurrentContexts.containsKey(c)) {
        disappear(c);
      }
    }
    
    // The request is built before the reset because ImmutableLayoutRequest reads fCoalesce and
    // fInstantaneous in its constructor.
    ImmutableLayoutRequest req = new ImmutableLayoutRequest(
      container,
      constructComponentContexts(container)
    );
    
    // Reset state.
    fCurrentContexts.clear();
    fAdded.clear();
    fRemoved.clear();
    // The coalesce and instantaneous flags apply to one request only. The InOutStrategy is kept
    // across requests.
    fCoalesce = false;
    fInstantaneous = false;
    
    return req;
  }
  
  //----------------------------------------------------------------------------------------------
  // Utilities
  //----------------------------------------------------------------------------------------------
  
  /**
   * Generate a {@code Map} of {@code ComponentContext}s from the current contexts.
   * 
   * @param container the container that will be laid out
   */
  private Map<Component, LayoutRequest.ComponentContext> constructComponentContexts(Container container) {
    // A new map is made for each request, so clearing fCurrentContexts afterwards does not change
    // a request already handed out.
    Map<Component, LayoutRequest.ComponentContext> contexts = new HashMap<>();
    
    // Generate immutable ComponentContexts from current state.
    for (PartialComponentContext pctx : fCurrentContexts.values()) {
      Rectangle start = pctx.fStart;
      // Without an InOutStrategy, a null start stays null in the request. The same holds for a
      // null end below.
      if (start == null && fInOutStrategy != null) {
        assert pctx.fEnd != null; // If start is null, end must be non-null.
        start = fInOutStrategy.getEntranceBounds(pctx.fComponent, container, pctx.fEnd);
      }
      Rectangle end = pctx.fEnd;
      if (end == null && fInOutStrategy != null) {
        assert pctx.fStart != null; // If end is null, start must be non-null.
        end = fInOutStrategy.getExitBounds(pctx.fComponent, container);
      }
      contexts.put(pctx.fComponent,
        new LayoutRequest.ComponentContext(pctx.fComponent, start, end, pctx.fChangeType));
    }

    return contexts;
  }
  
  /**
   * Add a context for the given component in the current layout request.
   * 
   * @param component the {@code Component} that will move
   * @param start the starting {@code Rectangle} for the component
   * @param end the ending {@code Rectangle} for the component
   * @return this
   */
  private LayoutRequestBuilder addContext(Component component, Rectangle start, Rectangle end) {
    // A component in both sets is treated as added: it loses its start and keeps its end.
    if (fAdded.contains(component)) {
      start = null;
    } else if (fRemoved.contains(component)) {
      end = null;
    }
    fCurrentContexts.put(
      component,
      new PartialComponentContext(component, start, end, determineChangeType(start, end))
    );
    return this;
  }
  
  /**
   * Classify a change by which of its bounds are present: both means a transform, a missing end
   * means a removal, and otherwise an addition.
   */
  private static LayoutRequest.ChangeType determineChangeType(Rectangle start, Rectangle end) {
    // If both bounds are null, the change is classified as REMOVE.
    if (start != null && end != null) {
      return LayoutRequest.ChangeType.TRANSFORM;
    }
    if (end == null) {
      return LayoutRequest.ChangeType.REMOVE;
    }
    return LayoutRequest.ChangeType.ADD;
  }
  
  //----------------------------------------------------------------------------------------------
  // Utility Classes
  //----------------------------------------------------------------------------------------------
  
  /**
   * {@code PartialComponentContext} holds the requested bounds of a component before any missing
   * bounds have been filled in by the {@code InOutStrategy}.
   */
  private static class PartialComponentContext {
    final Component fComponent;
    final Rectangle fStart;
    final Rectangle fEnd;
    final LayoutRequest.ChangeType fChangeType;

    PartialComponentContext(Component component, Rectangle start, Rectangle end, LayoutRequest.ChangeType type) {
      fComponent = component;
      fStart = start;
      fEnd = end;
      fChangeType = type;
    }
  }
  
  /**
   * The {@code Map} of contexts is immutable.
   */
  private class ImmutableLayoutRequest extends LayoutRequest {
    private final Map<Component, ComponentContext> fContexts;
    
    ImmutableLayoutRequest(Container container, Map<Component, ComponentContext> contexts) {
      // The outer flags are read here, at construction, so they must still hold this request's
      // values; getAndReset clears them only after this call.
      super(container, LayoutRequestBuilder.this.fCoalesce, LayoutRequestBuilder.this.fInstantaneous);
      // Only this unmodifiable view holds the fresh map from constructComponentContexts, so the
      // contexts cannot change after the request is built.
      fContexts = Collections.unmodifiableMap(contexts);
    }

    @Override
    public ComponentContext getComponentContext(Component component) {
      return fContexts.get(component);
    }

    @Override
    public Set<Component> componentSet() {
      return Collections.unmodifiableSet(fContexts.keySet());
    }

    @Override
    public Iterator<ComponentContext> iterator() {
      // The iterator comes from the unmodifiable view, so calling remove on it throws
      // UnsupportedOperationException.
      return fContexts.values().iterator();
    }
  }
}
