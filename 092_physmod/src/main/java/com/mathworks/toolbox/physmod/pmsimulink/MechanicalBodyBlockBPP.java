package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.toolbox.physmod.pmdialog.DefaultBlockParamPanel;

/**
 * Parameter panel of the body block: one editor per block parameter (mass, inertia, working
 * frames...), as the default panel builds them.
 */
public class MechanicalBodyBlockBPP extends DefaultBlockParamPanel {

    public MechanicalBodyBlockBPP(BlockDialogData pClientBlock) {
        super(pClientBlock);
    }
}
