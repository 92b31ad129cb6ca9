package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.IndentingStyle;
import com.mathworks.widgets.text.SmartFormatter;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.modules.xml.text.indent.XMLFormatter;

/**
 * Base xml formatter. 
 */

public class MWXMLFormatter extends XMLFormatter implements SmartFormatter
{

	/**
	 * Null until initFormatLayers runs; NONE turns off row reindenting.
	 */
	private
        IndentingStyle fFormattingType; // type of formatting 
    
    public MWXMLFormatter(Class kitClass)
    {
        super(kitClass);
    }

    /**
     * A missing "indenting-type" setting falls back to SMART; an existing value goes through
     * IndentingStyle.lookup.
     */
    protected void initFormatLayers()
    {
        super.initFormatLayers();
        String type = SettingsUtil.getString(getKitClass(),
                                             "indenting-type",
                                             null);
        if (type != null)
        {
            setFormattingType(IndentingStyle.lookup(type));
        }
        else
        {
            setFormattingType(IndentingStyle.SMART);
        }
    }

	/**
	 * True only for NONE; every other style counts as not simple.
	 */
	public boolean isSimple()
	{
		return fFormattingType == IndentingStyle.NONE;
	}
    
    public void settingsChange(SettingsChangeEvent evt) 
    {
        super.settingsChange(evt);
        // A null event or null name is ignored after the superclass has handled it.
        String settingName = (evt != null) ? evt.getSettingName() : null;
        
        if (settingName != null) 
        {
            if(settingName.equals("indenting-type"))
            {
                String type = SettingsUtil.getString(getKitClass(), settingName, null);
                // If the setting was removed, the current style is kept rather than reset to
                // SMART.
                if(type != null)
                {
                    setFormattingType(IndentingStyle.lookup(type));
                }
            }
        }
    }
	
    /** 
     * Changes the indent for given row by delta size, unless the formatting
     * type is NONE, in which case the row is left untouched.
     * 
     * @param doc
     *            Document to operate on.
     * @param rowStartOffset
     *            Offset of the beginning of the row to modify.
     * @param delta
     *            Delta value to indent the row about.
     * 
     * @exception BadLocationException
     *                If offset is not valid.
     */
    @Override
    public void changeRowIndent(BaseDocument doc, int rowStartOffset, int delta) throws BadLocationException {
    	// With NONE the row keeps its indent and delta is ignored.
    	if (!isSimple()) {
    		super.changeRowIndent(doc, rowStartOffset, delta);
    	}
    }
    
    
    
    public void setFormattingType(IndentingStyle formattingType)
    {
		fFormattingType = formattingType;
	}
    
    
    public IndentingStyle getFormattingType()
    {
		return fFormattingType;
	}

}
