package com.mathworks.widgets.text;

/**
 * This interface combines the functionality of the STPBaseModelInterface
 * and STPViewInterface.
 */
public interface STPBaseInterface extends STPBaseModelInterface, STPViewInterface {
}
