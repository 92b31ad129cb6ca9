/*
 * Supplies predicates over File, built with access to the given FileStatusCache so they can
 * consult cached file status.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.FileStatusCache;

import java.io.File;
import java.util.Collection;

import org.apache.commons.collections15.Predicate;

public interface FileDroolPredicateProvider {
    Collection<Predicate<File>> provide(FileStatusCache cache);
}
