/*
 * Holds the fixed description of one fit type: its visible and internal names, model type,
 * parameter limits with their OK flags, support for censored and integer-only data, per-parameter
 * name, description and required flag, and an optional parameter panel. Every constructor funnels
 * through init, which copies the parameter arrays into new arrays. Only the parameter panel can
 * change after construction, through setParameterPanel.
 */
package com.mathworks.toolbox.stats;

class FitType
{
    private String displayName;      // user-visible distribution name
    private String realName;         // 'real' distribution name       
    private String modelType;        // model type of the fit
    private double lowerLimit;       // lower limit for parameters
    private double upperLimit;       // upper limit for parameters
    private boolean lowerLimitOK;    // is lower limit OK?
    private boolean upperLimitOK;    // is upper limit OK?
    private boolean censoredOK;      // does distribution support censored data
    private boolean integerOnly;     // does it require integer data
    
    // Not every fit type has a parameter panel
    private DFPanel parameterPanel;
    
    // names and descriptions for any parameters
    private String[] parameterNames;
    private String[] parameterDescriptions;
    private boolean[] parameterRequired;

    /**
     * Copies every value but the parameter panel, which init doesn't take, so the copy starts with
     * a null panel until setParameterPanel is called. The copy gets its own new arrays built from
     * the source's.
     */
    FitType(FitType copy)
    { 
        init(copy.modelType, copy.displayName, copy.realName,
             copy.parameterNames, copy.parameterDescriptions, copy.parameterRequired, copy.lowerLimit, copy.upperLimit,
             copy.lowerLimitOK, copy.upperLimitOK, copy.censoredOK, copy.integerOnly);     
    }
 
    /**
     * Simple constructor.
     */
    FitType(String modelType, String displayName, String realName,
            Object[] parameterNames, Object[] parameterDescriptions, boolean[] parameterRequired,
            double lowerLimit, double upperLimit, 
            boolean lowerLimitOK, boolean upperLimitOK, 
            boolean censoredOK, boolean integerOnly, DFPanel parameterPanel)
    {
        
        // init runs first and the panel is set last, since init leaves the panel alone.
        init(modelType, displayName, realName, parameterNames, parameterDescriptions, parameterRequired,
             lowerLimit, upperLimit, lowerLimitOK, 
             upperLimitOK, censoredOK, integerOnly);  
        setParameterPanel(parameterPanel);       
    }   
  
    FitType(String modelType, String displayName, String realName,
            Object[] parameterNames, Object[] parameterDescriptions, boolean[] parameterRequired,
            double lowerLimit, double upperLimit, 
            boolean lowerLimitOK, boolean upperLimitOK, 
            boolean censoredOK, boolean integerOnly)
    {
        init(modelType, displayName, realName, parameterNames, parameterDescriptions, parameterRequired,
             lowerLimit, upperLimit, lowerLimitOK, 
             upperLimitOK, censoredOK, integerOnly);         
    }   

    /**
     * Do all initializations. 
     */
    private void init(String modelType, String displayName, String realName,
                      Object[] parameterNames, Object[] parameterDescriptions, boolean[] parameterRequired,
                      double lowerLimit, double upperLimit, 
                      boolean lowerLimitOK, boolean upperLimitOK, 
                      boolean censoredOK, boolean integerOnly)
    {
        this.displayName = displayName;
        this.realName  = realName;
        this.modelType = modelType;
        
        this.lowerLimit   = lowerLimit;
        this.upperLimit   = upperLimit;
        this.lowerLimitOK = lowerLimitOK;
        this.upperLimitOK = upperLimitOK;
        this.censoredOK   = censoredOK; 
        this.integerOnly  = integerOnly;
        
        // All three arrays take their length from parameterNames. parameterDescriptions and
        // parameterRequired must be at least that long, or the loop throws; extra entries are
        // dropped.
        this.parameterNames = new String[parameterNames.length];
        this.parameterDescriptions = new String[parameterNames.length];
        this.parameterRequired = new boolean[parameterNames.length];
        // Each name and description is cast to String, so a non-String element throws
        // ClassCastException. Zero parameters gives three empty arrays.
        for(int i = 0;i < parameterNames.length;++i) {
            this.parameterNames[i] = (String)parameterNames[i];
            this.parameterDescriptions[i] = (String)parameterDescriptions[i];
            this.parameterRequired[i] = parameterRequired[i];
        }
    
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRealName() {
        return realName;
    }

    public DFPanel getParameterPanel() {
        return parameterPanel;
    }

    public void setParameterPanel(DFPanel pPanel) {
        parameterPanel = pPanel;
    }

    public String getModelType()  {
        return modelType;
    }

    public double getLowerLimit() 
    {
        return lowerLimit;
    }
    
    public double getUpperLimit()
    {
        return upperLimit;
    }
   
    public boolean getIntegerOnly()
    {
        return integerOnly;
    }
    
    public boolean getCensoredOK()
    {
        return censoredOK;
    }
    
    public boolean getLowerLimitOK()
    {
        return lowerLimitOK;
    }
    
    public boolean getUpperLimitOK()
    {
        return upperLimitOK;
    }
    
    /**
     * These getters return the stored arrays themselves, so a caller that changes an element
     * changes this fit type.
     */
    public String[] getParameterNames()
    {
        return parameterNames;
    }
    
    public String[] getParameterDescriptions()
    {
        return parameterDescriptions;
    }
    
    public boolean[] getParameterRequired()
    {
        return parameterRequired;
    }
    
}
