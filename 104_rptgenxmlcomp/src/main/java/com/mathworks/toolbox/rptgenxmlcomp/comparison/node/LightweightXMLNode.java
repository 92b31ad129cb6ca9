/*
 * Node type for content read from XML input, built with no ID argument, plus a copy operation that
 * gives the copy its own copies of every parameter so edits to one node's parameters don't reach
 * the other.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.memory.ListTransformer;

import java.util.Collection;

/**
 * A node that is generated from an XML input file.
 */
public class LightweightXMLNode extends LightweightAbstractNode {

    public LightweightXMLNode(String nodeName, boolean edited,
            Collection<LightweightParameter> parameters, ComparisonAlgorithm client) {
        super(null, nodeName, edited, parameters, client);
    }

    @Override
    public LightweightXMLNode copy() {
        // The copy keeps name, edited flag and client and gets fresh parameters; its value is set
        // afterwards because the constructor takes none, and parent, children, partner and
        // visibility are not passed here.
        LightweightXMLNode copy = new LightweightXMLNode(this.getName(),this.isEdited(),this.copyParameters(), this.getClient());
        copy.setValue(this.getValue());
        return copy;
    }
    
    private Collection<LightweightParameter> copyParameters(){
        // Maps each parameter through its own copy() into the collection ListTransformer returns.
        return ListTransformer.transform(getParameters(), new SafeTransformer<LightweightParameter, LightweightParameter>() {

            @Override
            public LightweightParameter transform(LightweightParameter input) {
                return input.copy();
            }
        });
    }
}
