/*
 * Supplies a collection of IconProducer objects through an argument-free provide method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;

import java.util.Collection;

public interface SearchResultsIconProducerProvider {

    Collection<IconProducer> provide();
}
