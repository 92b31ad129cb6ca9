/*
 * Wraps a w:num element and resolves its abstract definition through the owning Numbering. Both id
 * getters use Integer.parseInt, so a missing or non-numeric value throws NumberFormatException;
 * getAbstractNumDef returns null when Numbering has no matching id.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public class NumDef extends ReportContainerElement
{
    Numbering fNumDefs = null;
    
    public NumDef(Element def, Numbering definitions) {
        super(def);
        fNumDefs = definitions;
    }
    
    public final int getId() {
        return(Integer.parseInt(getImpl().attributeValue(AttributeType.W_NUMID)));
    }
    
    public final int getAbstractNumId() {
        Element abstractId = getImpl().element(ElementType.W_ABSTRACTNUMID);
        int intVal = Integer.parseInt(abstractId.attributeValue(AttributeType.W_VAL));
        return (intVal);
    }
    
    public final AbstractNumDef getAbstractNumDef() {
        int intVal = this.getAbstractNumId();
        AbstractNumDef adef = fNumDefs.getAbstractNumDef(intVal);
        return(adef);
    }
}
