package com.mathworks.toolbox.distcomp.auth.credentials.consumer.model;

import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

/**
 * Concrete class providing an implementation of
 * {@code ResourceBundleMessenger} interface. This class is responsible to set
 * and get parameters used in the creation of messages from a resource bundle.
 * It is the responsibility of the creator of this class to check that the
 * parameters match those in the resource bundle.
 */
public class AuthModelResourceMessenger implements ResourceBundleUtilities.ResourceBundleMessenger {

  private final Object fKey;
  private final Object[] fParams;

  /**
   * Standard constructor.
   * 
   * @param key
   *          identifies the key to the resource bundle.
   * @param params
   *          contains the parameters to be used in the message.
   */
  public AuthModelResourceMessenger(final Object key, final Object... params) {
    fKey = key;
    // The varargs array is kept, not copied, so a caller passing its own array shares it. With no
    // params it is an empty array.
    fParams = params;
  }

  @Override
  public Object getResourceKey() {
    return fKey;
  }

  @Override
  public Object[] getParams() {
    return fParams;
  }

  @Override
  public String getDefaultMessage() {
    // No fallback text is offered, so the key must be present in the resource bundle.
    return null;
  }

}
