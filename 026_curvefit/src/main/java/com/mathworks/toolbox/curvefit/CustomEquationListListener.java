/*
 * Callbacks the custom equation list makes after a name is added or deleted.
 */
package com.mathworks.toolbox.curvefit;

interface CustomEquationListListener
{
    void equationAdded(String name);

    void equationDeleted(String name);
}
