/*
 * Handlers a panel calls for its back, next and help buttons.
 */
package com.mathworks.activationclient.view;

public interface PanelControllerInterface
{
    public void backButton();
    public void nextButton();
    public void helpButton();
   
}
