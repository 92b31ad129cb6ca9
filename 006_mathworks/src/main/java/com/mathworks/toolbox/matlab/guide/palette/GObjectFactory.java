/*
 * Palette factory that builds a GObjectProxy of the factory type. GObjectProxy decides per type
 * whether the entry is shown.
 */
package com.mathworks.toolbox.matlab.guide.palette;

class GObjectFactory extends ObjectFactory {
  GObjectFactory(int style, String key, String description) {
    initialize(style, key, description);
  }

  Object buildObject() {
    GObjectProxy proxy = new GObjectProxy(getType());
    return proxy;
  }

  boolean isPaletteEntry() {
    return GObjectProxy.isPaletteEntry(getType());
  }
}
