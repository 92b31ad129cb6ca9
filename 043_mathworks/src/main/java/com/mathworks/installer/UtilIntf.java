package com.mathworks.installer;

/**
 * The pages' view of the run's settings ({@link util}).
 */
public interface UtilIntf {

    void setTypical(boolean typical);

    boolean isTypical();
}
