/*
 * One shared instance, from getFontSetter, checks once whether the "Monospaced" family is listed
 * and caches a plain font. It then applies that font to components at the requested size. If the
 * family is absent, components keep their font.
 */
package com.mathworks.toolbox.sl3d.editor.edit;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;

public class FontSetter {
    boolean fontSearchDone = false;
    Font monospaced = null;
    static FontSetter fontSetter = null;
    
    public void setMonospacedFont(JComponent comp, int fontSize){
		if(!fontSearchDone){
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] fontFamNames = env.getAvailableFontFamilyNames();
			
			for(int i = 0; i < fontFamNames.length; i++){
				if(fontFamNames[i].equals("Monospaced")){
					monospaced = new Font("Monospaced", Font.PLAIN, fontSize);
				}
			}
			fontSearchDone = true;
		}
		
		if(monospaced != null){
			// The cached font has the size of the first call, so each call derives its own size.
			comp.setFont(monospaced.deriveFont((float)fontSize));
		}
    }
    
    public static FontSetter getFontSetter(){
    	if(fontSetter == null) fontSetter = new FontSetter();
    	return fontSetter;
    }
}
