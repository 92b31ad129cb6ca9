/*
 * Marks the activation key step's view type; it adds nothing beyond PanelInterface.
 */
package com.mathworks.activationclient.view.key;

import com.mathworks.activationclient.view.PanelInterface;

public interface ActivationKeyPanel extends PanelInterface {

}
