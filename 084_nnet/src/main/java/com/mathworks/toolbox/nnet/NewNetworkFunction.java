package com.mathworks.toolbox.nnet;

import java.util.Vector;

public final class NewNetworkFunction {
    /**
     * Registers itself with the dialog on construction, so construction order is the order in
     * dlg.networkFunctions.
     */
    protected final String name;// string name of the matlab function that creates this type of network
    protected final String title;// string title to put in the network type pane
    protected final Vector networkControls;// vector of PropertyControls which get the nn function arguments
    protected final int layerParameterPosition;// position of the number of layers parameter
    protected final PropertyControl numLayersControl;// Control for number of layers
    protected final Vector layerControls;// vector of PropertyControls which get the nn function arguments per layer

    public NewNetworkFunction(NNNewNetworkDialog dlg, String name, String title,
    Vector networkControls) {
        this.name = name;
        this.title = title;
        this.networkControls = networkControls;
        // Without per-layer arguments there is no layer-count control and layerControls is null.
        this.layerParameterPosition = 0;
        this.numLayersControl = null;
        this.layerControls = null;
        dlg.networkFunctions.addElement(this);
    }

    public NewNetworkFunction(NNNewNetworkDialog dlg, String name, String title, Vector networkControls,
    int layerParameterPosition, int commandLineNumLayers, Vector layerControls) {
        this.name = name;
        this.title = title;
        this.networkControls = networkControls;
        this.layerParameterPosition = layerParameterPosition;
        this.numLayersControl
            = new TextFieldControl("Number of layers",
                                    String.valueOf(commandLineNumLayers),
                                    1);
        this.layerControls = layerControls;
        // The caller's vector is changed in place: each entry becomes an ArrayControl, so passing
        // the same vector again would wrap entries twice.
        int len = layerControls.size();
        // wrap each per-layer control so it holds one value per layer
        for (int i=0; i<len; i++) {
            PropertyControl ctrl = (PropertyControl)layerControls.elementAt(i);
            ArrayControl acontrol = new ArrayControl(ctrl);
            // With commandLineNumLayers = 2 the field starts as "2" and each per-layer control
            // holds 2 values.
            acontrol.setLength(commandLineNumLayers);
            layerControls.setElementAt(acontrol,i);
        }
        dlg.networkFunctions.addElement(this);
    }

}
