package com.mathworks.activationclient.view.type;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The kind of activation of a licence that can be either: for one named user, or for this
 * computer.
 */
public interface ActivationTypePanel extends PanelInterface {
}
