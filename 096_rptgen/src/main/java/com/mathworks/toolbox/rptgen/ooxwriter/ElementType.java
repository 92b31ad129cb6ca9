package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * The WordprocessingML element names this package reads and writes: the same names as the report
 * writer of rptgencore, with the type test this package's points ask for.
 */
public interface ElementType extends com.mathworks.toolbox.rptgencore.ooxwriter.ElementType
{
    /**
     * True when <code>node</code> is an element with the qualified name <code>name</code>.
     */
    static boolean isElementOfType(Node node, QName name)
    {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE
            && ((Element)node).getQName().equals(name);
    }
}
