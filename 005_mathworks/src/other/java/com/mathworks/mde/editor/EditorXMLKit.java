/*
 * An XML editor kit bound to the text/xml-MATLAB content type that enables jump navigation and
 * lets the editor application claim component activation before the XML kit's own handling.
 */
package com.mathworks.mde.editor;

import com.mathworks.widgets.text.xml.XMLKit;

import javax.swing.text.JTextComponent;

class EditorXMLKit extends XMLKit {

         public String getContentType() {
            return "text/xml-MATLAB";
         }

         protected boolean supportsJumpNavigation() {
             return true;
         }

         public boolean activateComponent(JTextComponent c) {
             return EditorApplication.activateComponent(c) || super.activateComponent(c);
         }
         
    }
