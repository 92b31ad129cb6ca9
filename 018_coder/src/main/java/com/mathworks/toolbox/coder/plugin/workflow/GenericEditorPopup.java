/*
 * Builds a Swing form panel from an XML description of fields. The constructor finds a
 * configuration file and a resource bundle under a fixed menus folder, parses the file to its root
 * element, and adds one label and editor row for each "Field" child. Each editor widget is chosen
 * by the field's type and enabled attributes. It is prefilled from the caller's property map, or
 * else from the XML default. findResourceBundle reads localized strings straight from files in the
 * resources folder, parseXML produces the DOM root, and getRootComponent hands out the finished
 * panel.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.project.impl.util.Matlab;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class for an easy generation of  "PopupReplacement" panels for propose types.
 */

public class GenericEditorPopup implements IdentifierPopupInterface{

	/**
	 * Panel returned by getRootComponent; every constructor path that does not throw assigns it,
	 * and it stays empty when the XML could not be parsed.
	 */
	private JPanel fPanel1;
	/**
	 * Model that addAnnotation forwards to; the constructor only stores it.
	 */
	private ProposedTypesModel fProposedTypesModel;

	/**
	 * argFileName is the configuration name without ".xml", argTest is appended to the header
	 * text, and argExtraProperties holds current field values by key and may be null.
	 */
	public GenericEditorPopup(String argFileName, ProposedTypesModel argProposedTypesModel,
			String argCaption, String argTest, Map<String, Object> argExtraProperties) {

		fProposedTypesModel = argProposedTypesModel;

		CellConstraints cc = new CellConstraints();

		// parse the xml
		File xmlFile = new File(Matlab.matlabRoot(), "toolbox/hdlcoder/menus");
		// For example, argFileName "foo" resolves to toolbox/hdlcoder/menus/foo.xml under the root
		// directory returned by matlabRoot().
		File configFile =  new File(xmlFile, argFileName + ".xml");
		File resFolder = new File(xmlFile, "resources");

		// verify resource bundle
		ResourceBundle resources = findResourceBundle(resFolder, Locale.getDefault(), "RES_menus");
		// The bundle is tried in the default locale, then in the root locale; only if both fail
		// does construction throw, before any XML is read.
		if (resources == null) {
			resources = findResourceBundle(resFolder, Locale.ROOT, "RES_menus");
			if (resources == null) {
				throw new MissingResourceException("Unable to find resource file for processing!", configFile.getAbsolutePath(),"");
			}
		}

		Node panelDef = null;

		// Parse failures are only printed, so panelDef stays null and the check below produces an
		// empty panel instead of throwing.
		try {
			panelDef = GenericEditorPopup.parseXML(configFile, null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		if (panelDef == null) {
			fPanel1 = new JPanel();
			return;
		}

		// build layout
		fPanel1 = new JPanel();
		NodeList panelChildren = panelDef.getChildNodes();
		String cstr = "";
		// count relevant nodes
		for(int i = 0; i < panelChildren.getLength(); i++ ) {
			Node child = panelChildren.item(i);

			// Each Field adds two rows, a zero-height spacer and an 11dlu content row, so three
			// fields give 1 + 6 = 7 rows in total.
			if (child.getNodeName().equals("Field")) {
				cstr += ",top:0dlu:noGrow,center:11dlu:noGrow";
			}
		}	
		// Column 1 holds the labels and grows, column 2 holds the editors at a fixed 80px, and row
		// 1 is the header.
		fPanel1.setLayout(new FormLayout("fill:p:grow,fill:80px:noGrow","center:17px:noGrow"+cstr));

		// header 
		JLabel titleLabel = new JLabel();
		JPanel panel3 = new JPanel();
		panel3.setLayout(new FormLayout("fill:d:noGrow","center:d:noGrow"));
		panel3.setBackground(new Color(-7864440));
		fPanel1.add(panel3, cc.xyw(1,1,2));

		// The root element must carry a title attribute whose value is a bundle key; otherwise
		// getNodeValue throws NullPointerException or getString throws MissingResourceException.
		Node titleAttr = panelDef.getAttributes().getNamedItem("title");
		String titleId = titleAttr.getNodeValue();
		titleLabel.setText(resources.getString(titleId) + ": " + argTest);
		panel3.add(titleLabel, cc.xy(1,1));		
		

		// actual rows
		int nodeCount = 0;
		for(int i = 0; i < panelChildren.getLength(); i++ ) {
			Node child = panelChildren.item(i);
			if (child.getNodeName().equals("Field")) {

				nodeCount = nodeCount + 1;

				// build the label			
				JLabel label = new JLabel();				
				// Places field n in row 2n+1 of the layout above, so the first field lands in row
				// 3 and the second in row 5, leaving the even spacer rows empty.
				int ccnt = nodeCount * 2 + 1;
				label.setBackground(new Color(-1644801));
				label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
				label.setHorizontalAlignment(SwingConstants.LEFT);
				label.setOpaque(true);
				// The text and type attributes are required in the same way as title; a missing
				// one throws NullPointerException.
				Node textAttr = child.getAttributes().getNamedItem("text");
				String textStr = textAttr.getNodeValue();
				label.setText(resources.getString(textStr));

				Dimension pref = label.getPreferredSize();
				// Widens the preferred width by 5 pixels so the bold text keeps a small margin.
				pref.width = pref.width + 5;
				label.setPreferredSize(pref);

				fPanel1.add(label, cc.xy(1, ccnt, CellConstraints.DEFAULT, CellConstraints.FILL));

				// data type
				Node typeAttr = child.getAttributes().getNamedItem("type");
				String type = typeAttr.getNodeValue();

				Node defaultNode = child.getAttributes().getNamedItem("default");
				
				Node mapping = child.getAttributes().getNamedItem("mapping");
				Object value = null;
				String key = null;

				// The mapping key is tried first; if it yields no value, the part of the text id
				// after its last dot is used, e.g. "menu.Width" gives "Width", and an id without a
				// dot is used whole because lastIndexOf returns -1.
				if (mapping != null) {
					// get key
					key = mapping.getNodeValue();
					if (argExtraProperties != null) {
						value = argExtraProperties.get(key);
					}
				}
				if (value == null) {
					// bad luck, rely on default mapping
					key = textStr.substring(textStr.lastIndexOf(".")+1);
					if (argExtraProperties != null) {
						value = argExtraProperties.get(key);
					}
				}
				

				
				// Holds the key tried last, which is the fallback key whenever the mapping lookup
				// found nothing.
				final String fname = key; 
				
				
				// Fields are editable unless enabled is given, and any value other than "true"
				// (ignoring case) disables them.
				boolean enabledBool = true;
				Node enabledAttr = child.getAttributes().getNamedItem("enabled");
				if (enabledAttr != null) {
					enabledBool = Boolean.parseBoolean(enabledAttr.getNodeValue());
				}
				
				JComponent dataField = null;
				// A bool type always gets a checkbox, which is disabled if needed. Any other
				// disabled field gets a text area showing its value. Enabled fields get a text
				// field, spinner or combo box by type, and an unknown type leaves dataField null.
				if (type.equals("bool")) {
					// bool
					dataField = new JCheckBox();					
					((JCheckBox)dataField).setBorderPainted(true);
					((JCheckBox)dataField).setBorderPaintedFlat(true);
					((JCheckBox)dataField).setFocusPainted(false);
					((JCheckBox)dataField).setHorizontalAlignment(SwingConstants.CENTER);
					// Only Boolean.TRUE checks the box, so a String value "true" leaves it
					// unchecked.
					if (value != null) {
						((JCheckBox)dataField).setSelected(Boolean.TRUE.equals(value));
					} else {
						// chexk default
						boolean defaultBool = false;
						if (defaultNode!= null) {
							defaultBool = Boolean.parseBoolean(defaultNode.getNodeValue());
						}
						((JCheckBox)dataField).setSelected(defaultBool);				
					}               	
					((JCheckBox)dataField).setText("");
										
					dataField.setBackground(new Color(-986881));
					dataField.setEnabled(enabledBool);
				} else if (!enabledBool) {
					// if the widget is turned off, crate something that looks like a label
					dataField = new JTextArea();					
					if (value != null) {
						((JTextArea)dataField).setText(value.toString());
					} else {
						if (defaultNode != null) {
							((JTextArea)dataField).setText(defaultNode.getNodeValue());
						}
					}
					dataField.setBackground(new Color(-986881));
				} else {
					if (type.equals("double")) {
						// double
						dataField = new JTextField();
						if (value != null) {
							((JTextField)dataField).setText(value.toString());
						} else {
							// chexk default
							if (defaultNode != null) {
								((JTextField)dataField).setText(defaultNode.getNodeValue());
							}
						}       	
					} else if (type.equals("int")) {
						// int
						dataField = new JSpinner();
						double defValue = 0.0;
						if (defaultNode != null) {
							// A malformed default throws NumberFormatException, which aborts the
							// whole constructor.
							defValue = Double.parseDouble(defaultNode.getNodeValue());
						}
						// Bounds default to the full int range unless lower or upper attributes
						// narrow them.
						double lower =  -2147483648;
						double upper = 2147483647;
						
						Node lowerNode = child.getAttributes().getNamedItem("lower");
						if (lowerNode != null) {
							lower = Double.parseDouble(lowerNode.getNodeValue());
						}
						
						Node upperNode = child.getAttributes().getNamedItem("upper");
						if (upperNode != null) {
							upper = Double.parseDouble(upperNode.getNodeValue());
						}		
						// SpinnerNumberModel throws IllegalArgumentException when this value lies
						// outside lower..upper, so both the default and a supplied value must fit
						// the bounds.
						double currValue = defValue;
						
						// overwrite with the provided value if available
		               	if (value != null) {
		               		// Numbers are used directly and other values are parsed from their
		               		// text; an unparseable value keeps the default.
		               		if (value instanceof Number) {
		               			currValue = ((Number)value).doubleValue();
		               		} else {
		               			String vStr = value.toString();
		               			try {
		               				currValue = Double.parseDouble(vStr);
		               			} catch (Exception e) {
		               				// do nothing
		               			}
		               		}
		               	}
		               	
						((JSpinner)dataField).setModel(new SpinnerNumberModel(currValue, lower, upper,1));
						dataField.setBackground(new Color(-986881));
					} else if (type.equals("string")) {
						// string
						dataField = new JTextField();
						if (value != null) {
							((JTextField)dataField).setText(value.toString());
						} else {
							// chexk default
							if (defaultNode != null) {
								((JTextField)dataField).setText(defaultNode.getNodeValue());
							}
						}
					} else if (type.equals("enum")) {
						// enum
						DefaultComboBoxModel cb = new DefaultComboBoxModel();
						Node optionItems = child.getAttributes().getNamedItem("options");
						// Without an options attribute no combo box is created, and the row shows
						// only its label.
						if (optionItems != null) {
							String optStrings = optionItems.getNodeValue();
							// Splits on commas and whitespace, so "a, b c" gives three entries.
							// Each entry shows its bundle string, or the raw token if the key is
							// missing.
							StringTokenizer fields = new StringTokenizer(optStrings, ", \t\n\r\f");
							while(fields.hasMoreTokens()) {
								String key1 = fields.nextToken();               	

								String label1 = key1;
								try {
									String newval = resources.getString(key1);
									label1 = newval;
								} catch (MissingResourceException e) {
									// silently ignore - fallback to key itself
								}

								cb.addElement(label1); 
							}

							dataField = new JComboBox();
							((JComboBox)dataField).setModel(cb);
							// The value is translated the same way as the entries so that it
							// matches a displayed item. A non-editable JComboBox ignores an item
							// that is not in its list.
							if (value != null) {
								//translate namevalue
								String v = value.toString();
								String val = v;
								try {
									String newval = resources.getString(v);
									val = newval;
								} catch (MissingResourceException e) {
									// silently ignore - fallback to v itself
								}
								((JComboBox)dataField).setSelectedItem(val);

							} else {
								// chexk default
								if (defaultNode != null) {
									String v = defaultNode.getNodeValue();
									String val = v;
									try {
										String newval = resources.getString(v);
										val = newval;
									} catch (MissingResourceException e) {
										// silently ignore - fallback to v itself
									}
									((JComboBox)dataField).setSelectedItem(val);
								}
							}							
						}            	           	
					}	
				}

				// Editors go in column 2 of the field's row and are named by the field's text
				// resource id.
				if (dataField != null) {
					dataField.setFocusable(true);
					dataField.setName(textStr);
					fPanel1.add(dataField, cc.xy(2,ccnt));	                
				}
			}
		}
	}

	/**
	 * Passes the annotation data unchanged to the model given at construction.
	 */
	private void addAnnotation(String argID, String argTID, String argState, Object e) {
		fProposedTypesModel.setAnnotationData(argID, argTID, argState, e);
	}


	/**
	 * Returns null instead of throwing when no bundle is found, so the constructor can retry with
	 * another locale.
	 */
	private static ResourceBundle findResourceBundle(final File argFolder,
			final Locale argLocale, final String argBundleName) {
		try {
			return ResourceBundle.getBundle(
					argBundleName,
					argLocale,
					new ClassLoader() {
						@Override
						protected URL findResource(String argName) {
							try {
								// Replacing '/' with '.' maps a requested path to a flat file name
								// in the folder, e.g. "a/b.properties" becomes "a.b.properties".
								File file = new File(argFolder, argName.replace('/', '.'));
								if (file.exists()) {
									String abs = file.getAbsolutePath().replace(File.separatorChar, '/');
									// A missing file returns null, so getBundle moves on to its
									// next candidate locale.
									return new URL("file", "localhost", abs);
								}
								return null;
							} catch (IOException e) {
								// MalformedURLException is an IOException; it is logged and
								// treated as not found.
								Log.logException(e);
								return null;
							}
						}
					}
					);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * argSchemaFile may be null, as the constructor passes, and then no validation is done; the
	 * result is the document's root element.
	 */
	private static Node parseXML(File argXMLFile, File argSchemaFile) throws IOException, SAXException, ParserConfigurationException {
		// A missing file is reported as an IOException, which the constructor turns into an empty
		// panel.
		if (!argXMLFile.exists()) {
			throw new IOException("ERROR: Configuration file not found!");
		}		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// Schema validation and namespace awareness are enabled only when a schema file is given
		// and exists.
		if (argSchemaFile != null && argSchemaFile.exists()) {

			factory.setSchema(sf.newSchema(argSchemaFile));

			factory.setNamespaceAware(true);
		}
		DocumentBuilder db = factory.newDocumentBuilder();		
		FileInputStream fs = new FileInputStream(argXMLFile);
		Document doc;
		// The stream is closed in finally, even when parsing throws.
		try {
			doc = db.parse(fs);
		} finally {
			fs.close();
		}
		return doc.getDocumentElement();
	}


	/**
	 * Returns the same panel on every call; it is never null once construction has completed.
	 */
	public JPanel getRootComponent() {
		return fPanel1;
	}


}
