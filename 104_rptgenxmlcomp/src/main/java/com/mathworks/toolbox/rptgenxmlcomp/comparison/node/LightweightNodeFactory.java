/*
 * Creates LightweightNodes from generic nodes linked by UUIDs; attachClient gives it a
 * ComparisonAlgorithm.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

import java.util.UUID;

public interface LightweightNodeFactory extends ComparisonNodeFactory<LightweightGenericNode<UUID>> {

    void attachClient(ComparisonAlgorithm comparisonAlgorithm);

}
