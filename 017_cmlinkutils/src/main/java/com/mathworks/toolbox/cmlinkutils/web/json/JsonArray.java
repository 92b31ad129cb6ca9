/*
 * Joins the JSON text of each element into one array literal, in the iterable's order.
 */
package com.mathworks.toolbox.cmlinkutils.web.json;

import java.util.Iterator;

public class JsonArray implements Jsonifable {
    private final Iterable<Jsonifable> fElements;

    public JsonArray(Iterable<Jsonifable> elementsIterable) {
        fElements = elementsIterable;
    }

    @Override
    public String jsonify() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        for (Iterator<Jsonifable> it = fElements.iterator(); it.hasNext();) {
            Jsonifable element = it.next();
            builder.append(element.jsonify());
            // A comma is written only when another element follows, so there is no trailing comma,
            // and an empty iterable gives [].
            if (it.hasNext()) {
                builder.append(",");
            }
        }

        builder.append("]");
        return builder.toString();
    }
}
