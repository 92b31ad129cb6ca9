package com.mathworks.toolbox.distcomp.local;

// A class to set the token amount of the Token Manager
class TokenChangeCommand extends AbstractLocalCommand {

    private TokenManager fTokenManager;
    
    private int fNewNumberOfTokens;
    
    /**
     * n must be greater than zero, as asserted in setTotalNumberOfTokens.
     */
    public static TokenChangeCommand getNewInstance(TokenManager manager, int n) {
        return (TokenChangeCommand) addCommandToScheduler(new TokenChangeCommand(manager, n));
    }
    
    protected TokenChangeCommand (TokenManager manager, int n) {
        fNewNumberOfTokens = n;
        fTokenManager = manager;
    }
    
    /** {@inheritDoc} */
    @Override
    public Object onRun() throws Exception
    {
        // The change queues for one token in arrival order like any other command, so it takes
        // effect only after earlier requests are granted.
        TokenManager.SemaphoreToken token = getScheduler().acquire(1);
        fStartedRunning = true;
        
        try {
            fTokenManager.setTotalNumberOfTokens(fNewNumberOfTokens);
            // Remove from the scheduler once the change has been applied
            getScheduler().removeCommand(this.getUUID());
        } finally {
            token.release();
        }
        return null;
    }
}
