/*
 * Fills the editor settings map for one XML kit class with token colorings, an abbreviation table,
 * the XML token context and two character acceptors. updateSettingsMap is the entry point: it runs
 * the private coloring initializer into the same map and then stores what the static helpers
 * build. A map for any other kit class is left unchanged.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.MWTokenColoringInitializer;

import java.util.Map;
import java.util.TreeMap;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsNames;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContext;
import org.netbeans.modules.xml.text.api.XMLDefaultTokenContext;

/**
 * Code template settings Initializer for xml.
 */

public class MWXMLSettingsInitializer 
    extends Settings.AbstractInitializer
{
    public static final String NAME = "xml-settings-initializer";

    /**
     * Kit class whose settings this initializer fills; it is compared by identity, so a subclass
     * of it is not matched.
     */
    private final Class<?> fXmlKitClass;
    
    public MWXMLSettingsInitializer(Class<?> baseKitClass)
    {
        super(NAME);
        fXmlKitClass = baseKitClass;
    }
    
    public void updateSettingsMap(Class kitClass, Map settingsMap)
    {
        if(kitClass == fXmlKitClass)
        {
            //needed for Token coloring.
            new XMLTokenColoringInitializer().updateSettingsMap(kitClass, settingsMap);

            settingsMap.put(SettingsNames.ABBREV_MAP, getXMLAbbrevMap());
            // Goes through updateListSetting rather than a plain put, which combines the XML
            // context with any context list already in the map.
            SettingsUtil.updateListSetting(settingsMap, SettingsNames.TOKEN_CONTEXT_LIST,
                new TokenContext[] { XMLDefaultTokenContext.context });
            settingsMap.put(SettingsNames.IDENTIFIER_ACCEPTOR,getXMLIdentifierAcceptor());
            settingsMap.put(SettingsNames.ABBREV_RESET_ACCEPTOR, getXMLAbbreviationAcceptor());
        }
    }

    /**
     * Builds a fresh sorted map on each call, keyed by the typed abbreviation; several keys start
     * with '?' or '!', which the abbreviation acceptor below keeps as part of the word.
     */
    static Map<String, String> getXMLAbbrevMap(){
        Map<String, String> map = new TreeMap<String, String>();
        
            
        map.put( "?xm"   , "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
            
        map.put( "!do"   , "<!DOCTYPE "                                 );
        // In NetBeans abbreviation expansion a '|' marks where the caret lands, here between the
        // CDATA brackets.
        map.put( "!cd"   , "<![CDATA[|]]>"                              );                
        map.put( "!at"   , "<!ATTLIST |>"                               );
        map.put( "!el"   , "<!ELEMENT |>"                               );
        map.put( "!en"   , "<!ENTITY |>"                                );

            
        map.put( "pu"    , "PUBLIC \"|\""                               );
        map.put( "sy"    , "SYSTEM \"|\""                               );
        
        return map;
    }
    
    /**
     * Maps the numeric token ids reported by the XML token context to colorings, each with only a
     * foreground taken from XMLSyntaxHighlighting.
     */
    private static class XMLTokenColoringInitializer extends MWTokenColoringInitializer
    {
        XMLTokenColoringInitializer()
        {
            super(XMLSyntaxHighlighting.INSTANCE);
        }

    	public Coloring doGetTokenColoring(TokenCategory tokenCategory)
        {
            Coloring ret;
    		
            switch (tokenCategory.getNumericID())
            {
    			case 4:
    				ret = new Coloring(null, XMLSyntaxHighlighting.TAG.getCurrentColor(), null);
                    break;
    			case 5:
    				ret = new Coloring(null, XMLSyntaxHighlighting.ARGUMENT.getCurrentColor(), null);
                    break;
    			case 6:
    				ret = new Coloring(null, XMLSyntaxHighlighting.OPERATOR.getCurrentColor(), null);
                    break;
    			case 7:
    				ret = new Coloring(null, XMLSyntaxHighlighting.VALUE.getCurrentColor(), null);
                    break;
    			case 8:
    				ret = new Coloring(null, XMLSyntaxHighlighting.BLOCK_COMMENT.getCurrentColor(), null);
                    break;
    			case 10:
    				ret = new Coloring(null, XMLSyntaxHighlighting.DECLARATION.getCurrentColor(), null);
                    break;
    			case 13:
    			case 14:
    			case 15:
    			case 16:
    				ret = new Coloring(null, XMLSyntaxHighlighting.PROCESSING_INSTRUCTION.getCurrentColor(), null);
                    break;
    			case 17:
    				ret = new Coloring(null, XMLSyntaxHighlighting.CDATA.getCurrentColor(), null);
                    break;
    			case 11:
    				ret = new Coloring(null, XMLSyntaxHighlighting.CHARACTER.getCurrentColor(), null);
                    break;
    			case 3:
    				ret = new Coloring(null, XMLSyntaxHighlighting.ERROR.getCurrentColor(), null);
                    break;

                // Ids 1 and 2 and every id not listed get the empty coloring, so unknown tokens
                // show as plain text, unlike the VHDL initializer, which gives them the errors
                // coloring.
                case 1:
                case 2:
                default:
                    ret = SettingsDefaults.emptyColoring;
                    break;
    		}
            return ret;
    	}
    }

    /**
     * A character for which this returns false ends an identifier: > < / ' " &, the backslash, a
     * space, newline, carriage return or tab. Any other character, including '-' and ':', counts
     * as part of an identifier.
     */
    static Acceptor getXMLIdentifierAcceptor() {
    	return new Acceptor() {
        	
        	public boolean accept( char ch ) {
        		
        		switch( ch ) {
        		case '>':
        		case '<':
        		case '\\':
        		case '/':
        		case ' ':
        		case '\'':
        		case '"':
        		case '&':
				case '\n':
					case '\r':
					case '\t':
        			return false;
        		default :
        			return true;
        		}
        	}
        };
    }

    static Acceptor getXMLAbbreviationAcceptor(){
   		return new Acceptor(){

   			public boolean accept(char ch){
   				
				// Accepts what AcceptorFactory.NON_JAVA_IDENTIFIER accepts except '!' and '?', so
				// typing those two does not reset the abbreviation in progress and keys such as
				// "?xm" or "!do" can match.
				return AcceptorFactory.NON_JAVA_IDENTIFIER.accept( ch ) && ch != '!' && ch != '?';
   			}
   		};

    }
}
