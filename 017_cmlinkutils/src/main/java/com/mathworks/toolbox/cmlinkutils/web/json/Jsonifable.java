/*
 * Anything that can render itself as a JSON text string.
 */
package com.mathworks.toolbox.cmlinkutils.web.json;

public interface Jsonifable {
    String jsonify();
}
