package com.mathworks.toolbox.distcomp.ui.discover;

/**
 * A page of the discover cluster wizard: the wizard's Next, Cancel and Finish actions hand on to the
 * current page through these.
 */
interface PageActionProvider {

    void doNext();

    void doCancel();

    void doFinish();
}
