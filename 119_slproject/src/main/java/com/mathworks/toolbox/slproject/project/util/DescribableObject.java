/*
 * Declares one method through which an object supplies a text description of itself.
 */
package com.mathworks.toolbox.slproject.project.util;

public interface DescribableObject {
    String getDescription();
}
