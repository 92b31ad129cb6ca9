package com.mathworks.beans.editors;

/**
 * Interface can be implemented by all types of PropertyEditors and
 * indicates a PropertyEditor can brought up in a modeless state.
 */
public interface ModelessPropertyEditor
{
  /**
   * Returns nothing, so any edited value must flow back through the editor itself.
   */
  public void invokeModelessEdit();
}
