package com.mathworks.toolbox.cmlinkutils.widgets.apply;

/**
 * Type representing an entity that has some sort of user-made changes which can be applied.
 *
 *
 * @param <E> The type of exception thrown when applying changes.
 */
public interface Applyable<E extends Exception>
{
  /**
   * Determine whether this Applyable has changes pending which need to be applied.
   *
   * @return true if this Applyable has changes pending, false otherwise.
   */
  public boolean hasChanges();

  /**
   * Apply the pending changes.
   *
   * @throws E if the changes cannot be applied successfully.
   */
  public void apply() throws E;

  /**
   * Add a listener to this Applyable.
   *
   * @param listener The listener to be added.
   */
  public void add(Listener listener);

  /**
   * Listener that wishes to be notified when an Applyable object has changed.
   */
  public interface Listener
  {
    /**
     * Notify the listener that the Applyable has changed.
     */
    public void changed();
  }
}
