package com.mathworks.toolbox.comm;

import java.util.List;

/**
 * Abstract holder for saved GUI state, with no behavior of its own. Setters keep the given
 * reference, so later changes to a passed list or object show through. Getters return null until
 * set.
 */
public abstract class Session {
    
    //store the editability for comboboxes in ConfLevel editor
    private List confLevelEditabilities;
    
    //store the editability of the comboboxes in FitPanel
    private List fitEditabilities;
    
    //store info as to what tabs can be exported
    private List exportFlags;
    
    //store the Simulation state
    private Simulation simulation;
    
    //store semianalytic state
    private SemiAnalytic semiAnalytic;
    
    //store theoretical state
    private Theoretical theoretical;

    /**
     * Raw List; element types are not checked here.
     */
    public void setConfLevelEditabilities(List confLevelEditabilities) {
        this.confLevelEditabilities = confLevelEditabilities;
    }
    
    public List getConfLevelEditabilities() {
        return confLevelEditabilities;
    }

    public void setFitEditabilities(List fitEditabilities) {
        this.fitEditabilities = fitEditabilities;
    }
    
    public List getFitEditabilities() {
        return fitEditabilities;
    }
    
    public void setExportFlags(List exportFlags) {
        this.exportFlags = exportFlags;
    }
    
    public List getExportFlags() {
        return exportFlags;
    }
    
    public void setSimulation(Simulation simulation) {
        this.simulation = simulation;
    }
    
    public Simulation getSimulation() {
        return simulation;
    }
    
    public void setSemiAnalytic(SemiAnalytic semiAnalytic) {
        this.semiAnalytic = semiAnalytic;
    }
    
    public SemiAnalytic getSemiAnalytic() {
        return semiAnalytic;
    }
    
    public void setTheoretical(Theoretical theoretical) {
        this.theoretical = theoretical;
    }
    
    public Theoretical getTheoretical() {
        return theoretical;
    }
    
}
