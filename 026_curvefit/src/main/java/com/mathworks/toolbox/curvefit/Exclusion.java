package com.mathworks.toolbox.curvefit;

/**
 * The window of the exclusion rules; the outliers' dialogs open over it. One shared instance,
 * made on first use.
 */
class Exclusion extends CFFrame {

    private static Exclusion sExclusion = null;

    private Exclusion() {
        setName("Exclusion");
    }

    static Exclusion getExclusion() {
        if (sExclusion == null)
            sExclusion = new Exclusion();
        return sExclusion;
    }

    public void dispose() {
        super.dispose();
        sExclusion = null;
    }
}
