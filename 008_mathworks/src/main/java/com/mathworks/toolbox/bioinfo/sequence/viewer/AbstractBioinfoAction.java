package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.mwswing.MJAbstractAction;

/** An action of the sequence viewer's desktop, named by the text of its resource key. */
abstract class AbstractBioinfoAction extends MJAbstractAction {

    AbstractBioinfoAction(String resourceKey) {
        super(BioinfoDesktop.getResourceString(resourceKey));
    }
}
