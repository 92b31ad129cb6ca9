package com.mathworks.widgets.text;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.MarkChain;
import org.netbeans.editor.MarkFactory;

/**
 * A chain of draw marks of one draw layer (the lines it paints) that can be emptied at once.
 */
public class ClearableMarkChain extends MarkChain {

    public ClearableMarkChain(BaseDocument doc, String layerName) {
        super(doc, layerName);
    }

    /**
     * Removes every mark of the chain.
     */
    public void clearAll() {
        MarkFactory.ChainDrawMark mark = getChain();
        while (mark != null) {
            MarkFactory.ChainDrawMark next = mark.next;
            removeMark(mark);
            mark = next;
        }
    }
}
