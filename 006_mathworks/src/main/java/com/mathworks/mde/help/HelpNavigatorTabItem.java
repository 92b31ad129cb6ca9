/*
 * Callbacks a navigator tab receives on gaining or losing selection.
 */
package com.mathworks.mde.help;

interface HelpNavigatorTabItem {

    void tabSelected();
    void tabUnselected();
}
