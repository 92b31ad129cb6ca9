/*
 * Builds a new Scope from a DOM document by reading attributes of the root element's direct
 * children, one configure step per element kind. createScope runs the steps in a fixed order:
 * displays before channels, which look displays up by name, measurement types and their pane
 * before measurements, and panel order before pane attributes. Numbers and colors are parsed with
 * Integer or Double, so a missing or malformed attribute throws NumberFormatException, while a
 * missing boolean reads as false. The scope field is shared by all steps and replaced on each
 * createScope call.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScopeXMLReader
{
   private Scope scope;

   private NodeList childNodes;

   public ScopeXMLReader(Document document)
   {
      // The document's first child node must be the root element, and only its direct children are
      // scanned by the configure methods; nested elements are reached only where a method reads
      // them explicitly.
      Node n = document.getFirstChild();
      childNodes = ((Element)n).getChildNodes();
   }

   public Scope createScope()
   {
      // Each call starts from a fresh Scope, so calling createScope twice yields two independent
      // scopes from the same nodes.
      scope = new Scope();
      // Displays must exist first because the channel steps pass DisplayName to findScopeDisplay.
      configureDisplays();
      configureChannels();
      configureTriggering();
      configureMeasurementTypes();// must be before configure measurements
      configureMeasurements();
      configureSelectedChannels();
      configurePanelOrder();
      configurePanes();
      return scope;
   }

   protected void configureDisplays()
   {
      ScopeDisplay scopeDisplay;
      Element displayElement;
      for (int i = 0; i < childNodes.getLength(); i++) {
         // Each Display child defines one display under its Name attribute and then gets every
         // listed attribute; any absent numeric or color attribute aborts the whole build.
         if (childNodes.item(i).getNodeName().equals("Display")) {
            displayElement = (Element) childNodes.item(i);
            scopeDisplay = scope.defineDisplay(
               displayElement.getAttribute("Name"));
            // Colors are stored as a decimal packed RGB integer, so "16711680" (0xFF0000) reads as
            // pure red; any alpha bits are ignored by Color(int).
            scopeDisplay.setColor(getColor(displayElement, "Color"));
            scopeDisplay.setDataTipHitRange(getInt(displayElement,
               "DataTipHitRange"));
            scopeDisplay.setHorizontalOffset(getDouble(displayElement,
               "HorizontalOffset"));
            scopeDisplay.setHorizontalScale(getDouble(displayElement,
               "HorizontalScale"));
            scopeDisplay.setHorizontalUnits(displayElement.
               getAttribute("HorizontalUnits"));
            scopeDisplay.setLayer(getInt(displayElement, "Layer"));
            scopeDisplay.setPixelsPerDivision(getInt(displayElement,
               "PixelsPerDivision"));
            scopeDisplay.setShowAsScientific(getBoolean(displayElement,
               "ShowAsScientific"));
            scopeDisplay.setShowDataTip(getBoolean(displayElement,
               "ShowDataTip"));
            scopeDisplay.setShowName(getBoolean(displayElement, "ShowName"));
            scopeDisplay.setShowHorizontalValue(getBoolean(displayElement,
               "ShowHorizontalValue"));
            scopeDisplay.setXGrid(getBoolean(displayElement, "XGrid"));
            scopeDisplay.setXGridColor(getColor(displayElement, "XGridColor"));
            scopeDisplay.setXMinorGrid(getBoolean(displayElement, "XMinorGrid"));
            scopeDisplay.setXTickColor(getColor(displayElement, "XTickColor"));
            scopeDisplay.setYGrid(getBoolean(displayElement, "YGrid"));
            scopeDisplay.setYGridColor(getColor(displayElement, "YGridColor"));
            scopeDisplay.setYMinorGrid(getBoolean(displayElement, "YMinorGrid"));
            scopeDisplay.setYTickColor(getColor(displayElement, "YTickColor"));
         }
      }
   }

   /**
    * Three separate passes create all data channels, then all reference channels, then all math
    * channels, regardless of how these elements are interleaved in the document.
    */
   protected void configureChannels()
   {
      ChannelSet channelSet = scope.getChannelSet();
      Element element;
      String name;

      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("DataChannel")) {
            element = (Element) childNodes.item(i);
            name = element.getAttribute("Name");
            scope.createHardwareChannel(
               name,
               element.getAttribute("Description"),
               getInt(element, "HardwareID"),
               getInt(element, "ChannelIndex"),
               getDouble(element, "SampleRate"));
            // The channel is always created, but it is added to a display only when Added reads
            // "true"; any other text leaves it unadded.
            if (getBoolean(element, "Added"))
               scope.addChannel(name,
                  scope.findScopeDisplay(element.getAttribute("DisplayName")));
            // Shared properties are applied through getFromAllChannel by name, so added and
            // unadded channels are configured alike.
            configureCommonChannelProperties(element,
               channelSet.getFromAllChannel(name));
         }
      }

      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("ReferenceChannel")) {
            element = (Element) childNodes.item(i);
            name = element.getAttribute("Name");
            channelSet.createReferenceChannel(name,
               element.getAttribute("Expression"));
            if (getBoolean(element, "Added"))
               channelSet.addReferenceChannel(name,
                  scope.findScopeDisplay(element.getAttribute("DisplayName")));
            configureCommonChannelProperties(element,
               channelSet.getFromAllChannel(name));
         }
      }

      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("MathChannel")) {
            element = (Element) childNodes.item(i);
            name = element.getAttribute("Name");
            // The cast relies on getFromAllChannel returning the math channel created just above
            // under the same name.
            channelSet.createMathChannel(name, element.getAttribute("Expression"));
            ((MathChannel)channelSet.getFromAllChannel(name)).
               setEnabled(getBoolean(element, "Enabled"));
            if (getBoolean(element, "Added"))
               channelSet.addMathChannel(name,
                  scope.findScopeDisplay(element.getAttribute("DisplayName")));
            configureCommonChannelProperties(element,
               channelSet.getFromAllChannel(name));
         }
      }
   }

   protected void configureCommonChannelProperties(Element element,
      Channel channel)
   {
      channel.setBufferSize(getInt(element, "BufferSize"));
      channel.setColor(getColor(element, "Color"));
      channel.setMarker(getInt(element, "Marker"));
      String s = element.getAttribute("MarkerEdgeColor");
      // An absent or empty marker color is stored as null instead of being parsed, since parsing
      // "" would throw NumberFormatException.
      if (s == null || s.equals(""))
         channel.setMarkerEdgeColor(null);
      else
         channel.setMarkerEdgeColor(getColor(element, "MarkerEdgeColor"));
      s = element.getAttribute("MarkerFaceColor");
      if (s == null || s.equals(""))
         channel.setMarkerFaceColor(null);
      else
         channel.setMarkerFaceColor(getColor(element, "MarkerFaceColor"));
      channel.setMarkerInterval(getInt(element, "MarkerInterval"));
      channel.setMarkerSize(getInt(element, "MarkerSize"));
      channel.setShowAsScientific(getBoolean(element, "ShowAsScientific"));
      channel.setShowIndicator(getBoolean(element, "ShowIndicator"));
      channel.setShowSequenceTriggers(getBoolean(element, "ShowSequenceTriggers"));
      channel.setShowVerticalValue(getBoolean(element, "ShowVerticalValue"));
      channel.setStyle(getInt(element, "Style"));
      channel.setVerticalUnits(element.getAttribute("VerticalUnits"));
      channel.setVerticalOffset(getDouble(element, "VerticalOffset"));
      channel.setVerticalScale(getDouble(element, "VerticalScale"));
   }

   protected void configureTriggering()
   {
      // A trigger pane is added before reading, so the attributes below have a pane to land on
      // whenever a Trigger element exists.
      scope.addTriggerPane("Triggers");
      TriggerPane triggerPane = getTriggerPane();
      if (triggerPane == null) return;
      Element element;
      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("Trigger")) {
            element = (Element) childNodes.item(i);
            triggerPane.setAcquire(element.getAttribute("Acquisition"));
            triggerPane.setFillDisplay(getBoolean(element, "FillDisplay"));
            triggerPane.setCount(getBoolean(element, "Count"));
            triggerPane.setCountValue(element.getAttribute("CountValue"));
            triggerPane.setTriggerChannel(element.getAttribute("TriggerChannel"));
            triggerPane.setTriggerCondition(element.getAttribute("TriggerCondition"));
            triggerPane.setTriggerValue1(element.getAttribute("TriggerValue1"));
            triggerPane.setTriggerValue2(element.getAttribute("TriggerValue2"));
            triggerPane.setTriggerType(element.getAttribute("TriggerType"));
            triggerPane.setTriggerIndicatorColor(getColor(element,
               "TriggerIndicatorColor"));
            triggerPane.setTriggerIndicatorSelectedColor(getColor(element,
               "TriggerIndicatorSelectedColor"));
            // Only the first Trigger element is applied; later ones are ignored.
            break;
         }
      }
   }

   protected void configureMeasurements()
   {
      ChannelSet channelSet = scope.getChannelSet();
      Element element;
      // The measurement pane is only created by configureMeasurementTypes when a Measurement child
      // exists, and the loop below uses it once for each such child.
      MeasurementPane pane = getMeasurementPane();

      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("Measurement")) {
            element = (Element) childNodes.item(i);
            MeasurementChannel measurementChannel =
               channelSet.createMeasurement(element.getAttribute("Channel"),
                  element.getAttribute("Type"));
            measurementChannel.setColor(getColor(element, "Color"));
            measurementChannel.setDrawValueAlways(getBoolean(element,
               "DrawValueAlways"));
            measurementChannel.setHorizontalAlignment(getInt(element,
               "HorizontalAlignment"));
            measurementChannel.setLabel(element.getAttribute("Label"));
            measurementChannel.setSelectedColor(getColor(element,
               "SelectedColor"));
            measurementChannel.setBufferSize(getInt(element,
               "BufferSize"));
            measurementChannel.setVerticalAlignment(getInt(element,
               "VerticalAlignment"));
            // The measurement is created either way but added to the channel set only when Added
            // reads "true".
            if (getBoolean(element, "Added"))
               channelSet.addMeasurement(measurementChannel);
            MeasurementUI measurementUI =
               pane.findMeasurementUI(measurementChannel);
            // ShowInDisplay is applied only when the pane has a UI entry for this measurement;
            // otherwise the attribute is ignored.
            if (measurementUI != null)
               measurementUI.showMeasurementInDisplay(getBoolean(element,
               "ShowInDisplay"));
         }
      }
   }

   /**
    * Brings the pane's measurement types in line with the document: listed types not yet present
    * are added, present ones are updated, and present ones not listed are removed. Example: pane
    * has A and B, document lists B and C, so C is added, B is updated and A is removed.
    */
   private void configureMeasurementTypes()
   {
      if (containsMeasurements())
         scope.createMeasurementPane();
      MeasurementPane pane = getMeasurementPane();
      // Without a measurement pane the MeasurementType elements are not read at all.
      if (pane == null) return;
      Vector vOld = pane.getMeasurementTypes();
      Vector vNew = new Vector();
      MeasurementType type;
      Element element;
      String s;
      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("MeasurementType")) {
            element = (Element) childNodes.item(i);
            s = element.getAttribute("Type");
            vNew.addElement(s);
            // A new type takes its expression and orientation at creation and only needs Enabled
            // set; an existing type gets all three attributes overwritten.
            if (!vOld.contains(s)) {
               pane.addMeasurementType(s, element.getAttribute("Expression"),
                  getInt(element, "Orientation"));
               type = pane.getMeasurementType(s);
               type.setEnabled(getBoolean(element, "Enabled"));
            } else {
               type = pane.getMeasurementType(s);
               type.setEnabled(getBoolean(element, "Enabled"));
               type.setOrientation(getInt(element, "Orientation"));
               type.setMATLABExpression(element.getAttribute("Expression"));
            }
         }
      }
      // Removal runs after all additions, checking each old type name against the full list of
      // names read from the document.
      for (int i = 0; i < vOld.size(); i++) {
         if (!vNew.contains(vOld.elementAt(i)))
            pane.removeMeasurementType((String) vOld.elementAt(i));
      }
   }

   /**
    * Returns true as soon as any direct child is named Measurement, without reading its
    * attributes.
    */
   private boolean containsMeasurements()
   {
      for (int i = 0; i < childNodes.getLength(); i++)
          if (childNodes.item(i).getNodeName().equals("Measurement"))
             return true;
      return false;
   }

   /**
    * Reads only the first SelectedChannels element and hands its Index values, in document order,
    * to the channel pane; nothing happens without a channel pane.
    */
   private void configureSelectedChannels()
   {
      ChannelPane pane = getChannelPane();
      if (pane == null) return;
      NodeList channelsNode;
      Element channels;
      int[] indices;
      int indexPosition = 0;
      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("SelectedChannels")) {
            channels = (Element) childNodes.item(i);
            channelsNode = channels.getChildNodes();
            // One slot is allocated per Index element, whatever other nodes lie between them.
            int indexCount = 0;
            for (int j = 0; j < channelsNode.getLength(); j++) {
               if (channelsNode.item(j).getNodeName().equals("Index"))
                  indexCount++;
            }
            indices = new int[indexCount];
            // Each Index must hold integer text, so <Index>3</Index> yields 3; an empty Index has
            // no first child and fails here.
            for (int j = 0; j < channelsNode.getLength(); j++) {
               if (channelsNode.item(j).getNodeName().equals("Index"))
                  indices[indexPosition++] = new Integer(channelsNode.item(j).getFirstChild().getNodeValue()).intValue();
            }
            pane.setSelectedChannelIndices(indices);
            break;
         }
      }
   }

   /**
    * Rebuilds the panel components from the first PanelOrder element: ChannelPane, MeasurementPane
    * and TriggerPane names add that pane in listed order, and any other Panel text is skipped.
    */
   private void configurePanelOrder()
   {
      NodeList nodeList;
      Element element;
      String s;
      for (int i = 0; i < childNodes.getLength(); i++) {
         if (childNodes.item(i).getNodeName().equals("PanelOrder")) {
            element = (Element) childNodes.item(i);
            nodeList = element.getChildNodes();
            // The removal happens before any Panel is read, so a PanelOrder listing no known names
            // ends with none of these panes re-added; without a PanelOrder element the panes from
            // earlier steps stay.
            scope.removeAllChannelPanelComponents();
            for (int j = 0; j < nodeList.getLength(); j++) {
               if (nodeList.item(j).getNodeName().equals("Panel")) {
                  s = nodeList.item(j).getFirstChild().getNodeValue();
                  if (s.equals("ChannelPane"))
                     scope.addChannelPane("Channel Scaling");
                  else if (s.equals("MeasurementPane"))
                     scope.addMeasurementPane("Measurements");
                  else if (s.equals("TriggerPane"))
                     scope.addTriggerPane("Triggers");
               }
            }
            break;
         }
      }
   }

   /**
    * Applies pane names and ShowName flags to the first pane of each kind; a pane element whose
    * kind has no pane is skipped, and a repeated element of the same kind overwrites the earlier
    * values.
    */
   private void configurePanes()
   {
      Element element;
      String s;
      ChannelPane channelPane;
      MeasurementPane measurementPane;
      TriggerPane triggerPane;
      for (int i = 0; i < childNodes.getLength(); i++) {
         s = childNodes.item(i).getNodeName();
         if (s.equals("ChannelPane")) {
            element = (Element) childNodes.item(i);
            channelPane = getChannelPane();
            if (channelPane != null) {
               channelPane.setName(element.getAttribute("Name"));
               channelPane.setShowName(getBoolean(element, "ShowName"));
               channelPane.setHorizontalOffsetSensitivity(getDouble(element,
                  "HorizontalOffsetSensitivity"));
               channelPane.setHorizontalScaleSensitivity(getDouble(element,
                  "HorizontalScaleSensitivity"));
               channelPane.setVerticalOffsetSensitivity(getDouble(element,
                  "VerticalOffsetSensitivity"));
               channelPane.setVerticalScaleSensitivity(getDouble(element,
                  "VerticalScaleSensitivity"));
               // selected channels configured elsewhere
            }
         } else if (s.equals("MeasurementPane")) {
            element = (Element) childNodes.item(i);
            measurementPane = getMeasurementPane();
            if (measurementPane != null) {
               measurementPane.setName(element.getAttribute("Name"));
               measurementPane.setShowName(getBoolean(element, "ShowName"));
            }
         } else if (s.equals("TriggerPane")) {
            element = (Element) childNodes.item(i);
            triggerPane = getTriggerPane();
            if (triggerPane != null) {
               triggerPane.setName(element.getAttribute("Name"));
               triggerPane.setShowName(getBoolean(element, "ShowName"));
            }
         }
      }
   }

   private Color getColor(Element statement, String fieldName)
   {
      return new Color(new Integer(statement.getAttribute(fieldName)).intValue());
   }

   private double getDouble(Element statement, String fieldName)
   {
      return new Double(statement.getAttribute(fieldName)).doubleValue();
   }

   private int getInt(Element statement, String fieldName)
   {
      // DOM returns "" for an absent attribute, which Integer rejects with NumberFormatException,
      // so every attribute read through this helper is required.
      return new Integer(statement.getAttribute(fieldName)).intValue();
   }

   private boolean getBoolean(Element statement, String fieldName)
   {
      // Yields true only for "true" in any letter case; an absent attribute, empty text or any
      // other word is false.
      return new Boolean(statement.getAttribute(fieldName)).booleanValue();
   }

   /**
    * Returns the first channel pane found, or null when the scope has none; the other two pane
    * helpers work the same way for their kinds.
    */
   private ChannelPane getChannelPane()
   {
      Vector v = scope.findChannelPanes();
      if (v == null || v.size() == 0) return null;
      return (ChannelPane)v.elementAt(0);
   }

   private MeasurementPane  getMeasurementPane()
   {
      Vector v = scope.findMeasurementPanes();
      if (v == null || v.size() == 0) return null;
      return (MeasurementPane)v.elementAt(0);
   }

   private TriggerPane getTriggerPane()
   {
      Vector v = scope.findTriggerPanes();
      if (v == null || v.size() == 0) return null;
      return (TriggerPane)v.elementAt(0);
   }
}
