/*
 * Describers report whether they handle an entity, then produce its description text.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface EntityDescriber<T> {
    boolean canDescribe(T entity);
    String getDescriptionFor(T entity) throws ProjectException;
}
