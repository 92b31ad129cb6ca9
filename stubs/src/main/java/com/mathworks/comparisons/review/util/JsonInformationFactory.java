/*
 * Stand-in for the host review view's factory of snippet descriptions
 * (com.mathworks.comparisons.review.util.JsonInformationFactory).
 */
package com.mathworks.comparisons.review.util;

public interface JsonInformationFactory<S> {
    JsonInformation createJsonInformation(ImageTable<S> imageTable);
}
