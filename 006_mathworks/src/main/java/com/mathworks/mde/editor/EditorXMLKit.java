package com.mathworks.mde.editor;

import com.mathworks.widgets.text.xml.XMLKit;

import javax.swing.text.JTextComponent;

/**
 * MATLAB-specific XMLKit class.
 */
class EditorXMLKit extends XMLKit {

    /**
     * Return a string with the syntax descriptor identifier of the XML Kit.
     * MATLAB-specific value is "text/xml-MATLAB".
     *
     * @return the content type.
     */
    public String getContentType() {
        // This string is the kit's syntax descriptor identifier and is separate from the plain XML
        // kit's.
        return "text/xml-MATLAB";
    }

    /**
     * Enables jump navigation.
     * 
     * @return true if the jump navigation is supported or false otherwise.
     */
    protected boolean supportsJumpNavigation() {
        return true;
    }

    /**
     * Method called when the text component is activated. This method first
     * tries to activate the component through the EditorApplication. If this
     * fails, it is propagated down the class hierarchy.
     * 
     * @param component
     *            Text component to be activated.
     * @return true if the component was activated or false otherwise.
     */
    @Override
    public boolean activateComponent(JTextComponent component) {
        // EditorApplication gets the first chance to activate the component. The superclass runs
        // only when EditorApplication returns false.
        return EditorApplication.activateComponent(component)
                ? true
                : super.activateComponent(component);
    }
}
