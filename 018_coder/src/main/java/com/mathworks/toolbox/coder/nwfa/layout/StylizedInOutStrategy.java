package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * {@code StylizedInOutStrategy} specifies the entrance and exit rectangles for components from off
 * the edges of a container.
 * 
 * <p>{@code StylizedInOutStrategy} controls the in/out behavior for many different components
 * individually. Components that do not have individual overrides use the default entrance and
 * exit effects.
 * 
 */
public class StylizedInOutStrategy implements InOutStrategy {
  /**
   * Per-component overrides are checked before the defaults. An override replaces any earlier one
   * for the same component.
   */
  private final Map<Component, EffectContext> fEntrances;
  private final Map<Component, EffectContext> fExits;
  private final EffectContext fEntranceDefault;
  private final EffectContext fExitDefault;

  /**
   * Construct a new {@code StylizedInOutStrategy} with no entrance and exit effect defaults.
   * Individual entrance/exit defaults may be specified for each component before try have animated
   * into or out of the associated container. If an entrance or exit effect is not specified, the
   * corresponding entrance {@code Rectangle} will be equal to the original bounds of the component,
   * and the exit {@code Rectangle} will be equivalent to the starting {@code Rectangle} in the
   * {@code ChangeType.REMOVE} context.
   */
  public StylizedInOutStrategy() {
    this(null, null);
  }

  /**
   * Construct a new {@code StylizedInOutStrategy} that uses the same entrance and exit effect.
   *
   * @param effect an optional {@code InOutEffect} that specified the {@link InOutEffect#getEntranceRect
   * effect} of components coming into the associated container, and the effect of components
   * leaving the associated container. May be {@code null}
   * @param anchor an optional {@code Anchor}, written used same as {@code effect}.
   */
  public StylizedInOutStrategy(InOutEffect effect, Anchor anchor) {
    this(effect, anchor, effect, anchor);
  }

  /**
   * Construct a new {@code StylizedInOutStrategy} with optional entrance and exit effect defaults.
   * Individual entrance/exit defaults may be specified for each component before try have animated
   * into or out of the associated container. If an entrance or exit effect is not specified, the
   * corresponding entrance {@code Rectangle} will be equal to the original bounds of the component,
   * and the exit {@code Rectangle} will be equivalent to the starting {@code Rectangle} in the
   * {@code ChangeType.REMOVE} context.
   *
   * @param entranceEffect an optional {@code InOutEffect} that specified the {@link InOutEffect#getEntranceRect
   * effect} of components coming into the associated container. May be {@code null}
   * @param entranceAnchor an optional {@code Anchor}, written used same as {@code entranceEffect}.
   * @param exitEffect an optional {@code InOutEffect} that specified the effect of components
   * leaving the associated container. May be {@code null}
   * @param exitAnchor an optional {@code Anchor}, written used same as {@code exitEffect}.
   */
  public StylizedInOutStrategy(InOutEffect entranceEffect, Anchor entranceAnchor,
                               InOutEffect exitEffect, Anchor exitAnchor) {
    // A default needs both an effect and an anchor. If either is null, there is no default and
    // bounds pass through unchanged.
    fEntranceDefault = entranceEffect == null || entranceAnchor == null ? null :
      new EffectContext(entranceEffect, entranceAnchor);
    fExitDefault = exitEffect == null || exitAnchor == null ? null :
      new EffectContext(exitEffect, exitAnchor);
    fEntrances = new HashMap<>();
    fExits = new HashMap<>();
  }

  public void setComponentEntrance(Component component, InOutEffect effect, Anchor anchor) {
    fEntrances.put(component, new EffectContext(effect, anchor));
  }

  public void setComponentExit(Component component, InOutEffect effect, Anchor anchor) {
    fExits.put(component, new EffectContext(effect, anchor));
  }

  public void setComponentEffect(Component component, InOutEffect effect, Anchor anchor) {
    setComponentEntrance(component, effect, anchor);
    setComponentExit(component, effect, anchor);
  }

  public void setComponentEffect(Component component, InOutEffect entranceEffect,
                                 InOutEffect exitEffect, Anchor sharedAnchor) {
    setComponentEntrance(component, entranceEffect, sharedAnchor);
    setComponentExit(component, exitEffect, sharedAnchor);
  }

  /**
   * After removal, the component falls back to the entrance and exit defaults.
   */
  public void remove(Component component) {
    fEntrances.remove(component);
    fExits.remove(component);
  }
  
  //----------------------------------------------------------------------------------------------
  // InOutStrategy
  //----------------------------------------------------------------------------------------------

  @Override
  public Rectangle getEntranceBounds(Component component, Container container, Rectangle end) {
    return determineBounds(component, container, end, true);
  }

  @Override
  public Rectangle getExitBounds(Component component, Container container) {
    return determineBounds(component, container, null, false);
  }
  
  protected Rectangle determineBounds(Component component, Container container, Rectangle end, boolean isEntrance) {
    // Entrance calls pass the target bounds; exit calls pass null.
    assert isEntrance == (end != null);
    EffectContext eContext = getEffect(component, isEntrance);
    // An exit starts from the component's current bounds at the moment the request is built.
    Rectangle componentBounds = isEntrance ? end : component.getBounds();
    
    if (eContext != null) {
      InOutEffect effect = eContext.getEffect();
      // Exits also go through getEntranceRect. The direction is expressed only by which
      // EffectContext was chosen.
      return effect.getEntranceRect(componentBounds, container.getBounds(), eContext.getAnchor());
    }
    
    // With no effect, an entrance equals the end bounds and an exit equals the current bounds, so
    // the component appears or vanishes in place.
    return componentBounds;
  }
  
  protected EffectContext getEffect(Component component, boolean entrance) {
    Map<Component, EffectContext> tLookup = entrance ? fEntrances : fExits;
    // Lookup order is the component override first, then the default for that direction, which may
    // be null.
    return tLookup.containsKey(component) ? tLookup.get(component) : entrance ?
            fEntranceDefault : fExitDefault;
  }
  
  //----------------------------------------------------------------------------------------------
  // Utility class
  //----------------------------------------------------------------------------------------------
  
  protected static final class EffectContext {
    private final InOutEffect fEffect;
    private final Anchor fAnchor;
    
    public EffectContext(InOutEffect effect, Anchor anchor) {
      fEffect = effect;
      fAnchor = anchor;
    }
    
    InOutEffect getEffect() {
      return fEffect;
    }
    
    Anchor getAnchor() {
      return fAnchor;
    }
  }
}
