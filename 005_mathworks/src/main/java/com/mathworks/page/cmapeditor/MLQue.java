package com.mathworks.page.cmapeditor;

import com.mathworks.jmi.Matlab;

/**
 * The colormap editor's queue of requests to the engine: each request is an feval of the engine's
 * colormapeditor function with the request's name, the editor's figure and its data, sent in the
 * order they are made.
 */
public class MLQue {
    static final String FUNCTION = "colormapeditor";

    private final Matlab fMatlab = new Matlab();

    private void send(String request, CMEditor editor, Object... data) {
        Object[] args = new Object[data.length + 2];
        args[0] = request;
        args[1] = new Double(editor.getFigure());
        System.arraycopy(data, 0, args, 2, data.length);
        fMatlab.fevalConsoleOutput(FUNCTION, args);
    }

    /** Sets the figure's colormap (one row of r, g, b in 0..1 per colour). */
    public void MATLAB_UpdateCmap(double[][] cmap, CMEditor editor) {
        send("UpdateCmap", editor, (Object) cmap);
    }

    /** Sets the colour limits of the figure's current axes. */
    public void MATLAB_UpdateClim(double[] clim, CMEditor editor) {
        send("UpdateClim", editor, clim);
    }

    /** Asks the engine for a colour for the current marker, starting from rgb. */
    public void MATLAB_ChooseMarkerColor(double[] rgb, CMEditor editor) {
        send("ChooseMarkerColor", editor, rgb);
    }

    /** Sets one of the standard colormaps (by its place in the editor's menu) with size colours. */
    public void MATLAB_setStandardCmap(int which, int size, CMEditor editor) {
        send("SetStandardCmap", editor, new Double(which), new Double(size));
    }

    /** Tells the engine that the editor is closing. */
    public void MATLAB_OffCmapEditor(CMEditor editor) {
        send("OffCmapEditor", editor);
    }
}
