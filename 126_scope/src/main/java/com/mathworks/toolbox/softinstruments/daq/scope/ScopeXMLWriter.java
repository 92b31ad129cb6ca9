package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;
import com.mathworks.xml.XMLUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * ScopeXMLWriter is a class used to write an scope XML file.  Once the 
 * ScopeXMLWriter object is created, createXMLFile() is needed to create
 * the file.
 */
public class ScopeXMLWriter implements Runnable {

    /**
     * scope to read from
     */
    private Scope scope;
    /**
     * Xml document that will contain the scope information
     */
    private Document document;
    /**
     * rootElement of the xml tree
     */
    private Element rootElement;
    /**
     * name of the file to create
     */
    private String filename;
    /**
     * Contains the arguments needed to construct a matlab analogiput object.
     */
    private volatile Object[] constructorArgs;

    /**
     * Constructor that takes a scope and a filename
     */
    public ScopeXMLWriter(Scope scope, String filename) {
        this.scope = scope;
        this.filename = filename;
    }

    /**
     * Create a xml file describing the scope
     */
    protected void createXMLFile() {

        // If the document cannot be created, nothing is written and MATLAB is never queried.
        try {
            // create document, add rootElement
            document = XMLUtils.createDocument("Data_Acquisition_Oscilloscope");
        } catch(Exception e) {
            TMStringUtil.error("Save Error",
                               "An error occurred while saving. The file could not be created.");
            return;
        }

        rootElement = document.getDocumentElement();

        // Cleared before run() is queued so the polling loop below only sees a result from this
        // save. run() fills it in later on the MATLAB thread through Matlab.whenMatlabReady(this),
        // while the save* calls that follow build the rest of the tree on this thread.
        this.constructorArgs = null;

        // Want to get constructor info for analoginput object before writing xml file
        Matlab.whenMatlabReady(this);

        // save information
        saveDisplays();
        saveChannels();
        saveTriggers();
        saveMeasurements();
        saveMeasurementTypes();
        saveLocation();
        saveSelectedChannels();
        savePanelOrder();
        savePanelProperties();

        // wait for max of 5 seconds
        long startTime = System.currentTimeMillis();
        long endTime = startTime + (long)5000;

        // Polls every 100 ms for at most 5000 ms. It stops early once run() has stored the
        // constructor arguments. An interrupt is swallowed and polling goes on until the deadline.
        // If run() failed, constructorArgs stays null and the loop always runs the full 5 seconds.
        while (System.currentTimeMillis() < endTime && this.constructorArgs == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {}
        }

        // Don't save analoginput object if an error occurred
        if (this.constructorArgs == null) {
            // The file is still written without the AnalogInput element, so a saved scope can lack
            // it.
            TMStringUtil.error("Save Error", 
                               "An error occurred while saving the softscope." + 
                               TMStringUtil.LINESEP + "The analoginput object could not be saved.");
        } else {
            // Appended last, after the wait, so AnalogInput is always the final child of the root
            // element when present.
            saveAnalogInputObject();
        }

        // write file
        try {
            // Element order in the file follows the append order of the steps above: Display,
            // DataChannel, MathChannel, ReferenceChannel, Trigger, Measurement, MeasurementType,
            // Location, SelectedChannels, PanelOrder, pane elements, AnalogInput.
            XMLUtils.serializeXML(document, filename);
        } catch(Exception e) {
            TMStringUtil.error("Save Error",
                               "An error occurred while saving the softscope." + 
                               TMStringUtil.LINESEP + e.getMessage());
        }
    }

    /**
     * Set the attribute as name-value pair for a Color object.
     * @param  e       element to set attribute on
     * @param  name    name of attribute
     * @param  color   color object
     */
    private void setColorAttribute(Element e, String name, Color color) {
        // Color.getRGB() packs alpha, red, green and blue into one signed int, written in decimal.
        // Opaque red (0xFFFF0000) is stored as "-65536", so opaque colors always come out
        // negative. A null color throws here, so callers must check first where a color may be
        // unset.
        e.setAttribute(name, String.valueOf(color.getRGB()));
    }

    /**
     * save the displays created for the scope
     */
    private void saveDisplays() {
        // use the vector, otherwise displays that are not being used will not be saved
        Vector displays = scope.getDisplays();

        // Every display in the vector is written, including ones with no channels on them, so they
        // can be restored.
        for ( int i = 0; i < displays.size(); ++i) {

            Element displayElement = document.createElement("Display");
            // append node to rootElement
            rootElement.appendChild(displayElement);

            ScopeDisplay currDisplay = (ScopeDisplay)displays.elementAt(i);

            // write attributes of displayElement
            displayElement.setAttribute("Name", currDisplay.getName());
            setColorAttribute(displayElement, "Color", currDisplay.getColor());
            displayElement.setAttribute("DataTipHitRange", String.valueOf(currDisplay.getDataTipHitRange()));
            displayElement.setAttribute("HorizontalOffset", String.valueOf(currDisplay.getHorizontalOffset()));
            displayElement.setAttribute("HorizontalScale", String.valueOf(currDisplay.getHorizontalScale()));
            displayElement.setAttribute("HorizontalUnits", currDisplay.getHorizontalUnits());
            displayElement.setAttribute("Layer", String.valueOf(currDisplay.getLayer()));
            displayElement.setAttribute("PixelsPerDivision", String.valueOf(currDisplay.getPixelsPerDivision()));
            displayElement.setAttribute("ShowAsScientific", String.valueOf(currDisplay.getShowAsScientific()));
            displayElement.setAttribute("ShowDataTip", String.valueOf(currDisplay.getShowDataTip()));
            displayElement.setAttribute("ShowName", String.valueOf(currDisplay.getShowName()));
            displayElement.setAttribute("ShowHorizontalValue", String.valueOf(currDisplay.getShowHorizontalValue()));
            displayElement.setAttribute("XGrid", String.valueOf(currDisplay.getXGrid()));
            setColorAttribute(displayElement, "XGridColor", currDisplay.getXGridColor());
            displayElement.setAttribute("XMinorGrid", String.valueOf(currDisplay.getXMinorGrid()));
            setColorAttribute(displayElement, "XTickColor", currDisplay.getXTickColor());
            displayElement.setAttribute("YGrid", String.valueOf(currDisplay.getYGrid()));
            setColorAttribute(displayElement, "YGridColor", currDisplay.getYGridColor());
            displayElement.setAttribute("YMinorGrid", String.valueOf(currDisplay.getYMinorGrid()));
            setColorAttribute(displayElement, "YTickColor", currDisplay.getYTickColor());
        }
    }

    /**
     * save the channels created for the scope
     */
    private void saveChannels() {
        ChannelSet channelSet = scope.getChannelSet();
        // use vecotr of all channels so unused channels will also be saved
        Vector allChannels = channelSet.getAllAddedChannels();
        Vector loadedChannels = channelSet.getChannels();
        Channel currChannel = null;
        Element channelElement = null;

        // write out data channels

        for ( int i = 0; i < allChannels.size(); ++i) {
            currChannel = (Channel)allChannels.elementAt(i);
            if (currChannel instanceof DataChannel) {
                // "Added" records whether the channel is currently loaded in the scope. Channels
                // that were added and later removed are still saved, with "false".
                channelElement = writeDataChannelNode((DataChannel)currChannel, loadedChannels.contains(currChannel));
                writeChannelProperties(channelElement, currChannel);
            }
        }

        // write out math channels
        for ( int i = 0; i < allChannels.size(); ++i) {
            currChannel = (Channel)allChannels.elementAt(i);
            if (currChannel instanceof MathChannel) {
                channelElement = writeMathChannelNode((MathChannel)currChannel, loadedChannels.contains(currChannel));
                writeChannelProperties(channelElement, currChannel);
            }
        }

        // write out reference channels
        for ( int i = 0; i < allChannels.size(); ++i) {
            currChannel = (Channel)allChannels.elementAt(i);
            if (currChannel instanceof ReferenceChannel) {
                channelElement = writeReferenceChannelNode((ReferenceChannel)currChannel, loadedChannels.contains(currChannel));
                writeChannelProperties(channelElement, currChannel);
            }
        }
    }

    /**
     * Write out the data channel to file
     * @param channel  data channel to output settings for
     * @param added    flag to store if channel is added to scope
     * @return Element the created channel element
     */
    private Element writeDataChannelNode(DataChannel channel, boolean added) {
        Element e = document.createElement("DataChannel");

        // append node to rootElement
        rootElement.appendChild(e);

        e.setAttribute("Name", channel.getName());
        e.setAttribute("Added", String.valueOf(added));
        ScopeDisplay display = channel.getScopeDisplay();
        // A channel not shown on any display gets an empty DisplayName rather than no attribute.
        String displayName = "";
        if (display != null) {
            displayName = display.getName();
        }
        e.setAttribute("DisplayName", displayName);
        e.setAttribute("SampleRate", String.valueOf(channel.getSampleRate()));
        e.setAttribute("Description", channel.getDescription());
        e.setAttribute("HardwareID", String.valueOf(channel.getHwChannel()));
        e.setAttribute("ChannelIndex", String.valueOf(channel.getChannelIndex()));
        return e;
    }

    /**
     * Write out the math channel to file
     * @param channel  math channel to output settings for
     * @param added    flag to store if channel is added to scope
     * @return Element the created channel element
     */
    private Element writeMathChannelNode(MathChannel channel, boolean added) {
        Element e = document.createElement("MathChannel");

        // append node to rootElement
        rootElement.appendChild(e);

        e.setAttribute("Name", channel.getName());
        e.setAttribute("Added", String.valueOf(added));
        ScopeDisplay display = channel.getScopeDisplay();
        String displayName = "";
        if (display != null) {
            displayName = display.getName();
        }
        e.setAttribute("DisplayName", displayName);
        e.setAttribute("Expression", channel.getExpression());
        e.setAttribute("Enabled", String.valueOf(channel.getEnabled()));
        return e;
    }

    /**
     * Write out the reference channel to file
     * @param channel  reference channel to output settings for
     * @param added    flag to store if channel is added to scope
     * @return Element the created channel element
     */
    private Element writeReferenceChannelNode(ReferenceChannel channel, boolean added) {
        Element e = document.createElement("ReferenceChannel");

        // append node to rootElement
        rootElement.appendChild(e);

        e.setAttribute("Name", channel.getName());
        e.setAttribute("Added", String.valueOf(added));
        ScopeDisplay display = channel.getScopeDisplay();
        String displayName = "";
        if (display != null) {
            displayName = display.getName();
        }
        e.setAttribute("DisplayName", displayName);
        e.setAttribute("Expression", channel.getExpression());
        return e;
    }

    /**
     * Write out properties common to all channels
     * @param e       element to add attributes to
     * @param channel channel to output settings for
     */
    private void writeChannelProperties(Element e, Channel channel) {
        e.setAttribute("BufferSize", String.valueOf(channel.getBufferSize()));
        setColorAttribute(e, "Color", channel.getColor());
        e.setAttribute("Marker", String.valueOf(channel.getMarker()));

        Color currColor = channel.getMarkerEdgeColor();
        // Marker colors may be unset. In that case the attribute is left out, since
        // setColorAttribute cannot take null.
        if (currColor != null) {
            setColorAttribute(e, "MarkerEdgeColor", currColor);
        }

        currColor = channel.getMarkerFaceColor();
        if (currColor != null) {
            setColorAttribute(e, "MarkerFaceColor", currColor);
        }

        e.setAttribute("MarkerInterval", String.valueOf(channel.getMarkerInterval()));
        e.setAttribute("MarkerSize", String.valueOf(channel.getMarkerSize()));
        e.setAttribute("ShowAsScientific", String.valueOf(channel.getShowAsScientific()));
        e.setAttribute("ShowIndicator", String.valueOf(channel.getShowIndicator()));
        e.setAttribute("ShowSequenceTriggers", String.valueOf(channel.getShowSequenceTriggers()));
        e.setAttribute("ShowVerticalValue", String.valueOf(channel.getShowVerticalValue()));
        e.setAttribute("Style", String.valueOf(channel.getStyle()));
        e.setAttribute("VerticalUnits", channel.getVerticalUnits());
        e.setAttribute("VerticalOffset", String.valueOf(channel.getVerticalOffset()));
        e.setAttribute("VerticalScale", String.valueOf(channel.getVerticalScale()));
    }

    /**
     * save the trigger's information created for the scope
     */
    private void saveTriggers() {
        Vector triggerPanes = scope.findTriggerPanes();

        // trigger panel may have been removed
        if (triggerPanes == null ||
            triggerPanes.size() == 0) {
            return;
        }

        // Only the first trigger pane is saved. Without one, no Trigger element is written at all.
        TriggerPane tp = (TriggerPane)triggerPanes.elementAt(0);

        Element currElement = document.createElement("Trigger");
        rootElement.appendChild(currElement);
        currElement.setAttribute("Acquisition", tp.getAcquire());
        currElement.setAttribute("FillDisplay", tp.getFillDisplay());
        currElement.setAttribute("Count", tp.getCount());
        currElement.setAttribute("CountValue", tp.getCountValue());

        currElement.setAttribute("TriggerType", tp.getTriggerType());
        currElement.setAttribute("TriggerChannel", tp.getTriggerChannel());
        currElement.setAttribute("TriggerCondition", tp.getTriggerCondition());
        currElement.setAttribute("TriggerValue1", tp.getTriggerValue1());
        currElement.setAttribute("TriggerValue2", tp.getTriggerValue2());
        setColorAttribute(currElement, "TriggerIndicatorColor", tp.getTriggerIndicatorColor());
        setColorAttribute(currElement, "TriggerIndicatorSelectedColor", tp.getTriggerIndicatorSelectedColor());
    }

    /**
     * save the measurements's information created for the scope
     */
    private void saveMeasurements() {
        ChannelSet channelSet = scope.getChannelSet();
        // use all channels in case measurements have been removed/re-added, still want to save them
        Vector allChannelMeasurement = channelSet.getAllAddedMeasurements();
        Vector currChannelMeasurement = channelSet.getMeasurements();
        MeasurementChannel currMeasurement;
        Element measurementElement;

        for (int i = 0; i < allChannelMeasurement.size(); ++i) {
            measurementElement = document.createElement("Measurement");
            rootElement.appendChild(measurementElement);

            currMeasurement = (MeasurementChannel)allChannelMeasurement.elementAt(i);
            measurementElement.setAttribute("Channel", currMeasurement.getChannelName());
            measurementElement.setAttribute("Type", currMeasurement.getMeasurementType());
            measurementElement.setAttribute("Added", String.valueOf(currChannelMeasurement.contains(currMeasurement)));

            // SCOPE PROPERTIES
            measurementElement.setAttribute("ShowInDisplay", String.valueOf(currMeasurement.getShownInDisplay()));;
            setColorAttribute(measurementElement, "Color", currMeasurement.getColor());
            measurementElement.setAttribute("DrawValueAlways", String.valueOf(currMeasurement.getDrawValueAlways()));
            measurementElement.setAttribute("HorizontalAlignment", String.valueOf(currMeasurement.getHorizontalAlignment()));
            measurementElement.setAttribute("Label", currMeasurement.getLabel());
            setColorAttribute(measurementElement, "SelectedColor", currMeasurement.getSelectedColor());
            measurementElement.setAttribute("BufferSize", String.valueOf(currMeasurement.getBufferSize()));
            measurementElement.setAttribute("VerticalAlignment", String.valueOf(currMeasurement.getVerticalAlignment()));
        }
    }

    /**
     * save measurement types
     */
    private void saveMeasurementTypes() {
        MeasurementPane measurementPane = getMeasurementPane();
        Element e;

        // if there is no measurement pane in the scope
        // do not write anything about measurements 
        if (measurementPane == null) {
            return;
        }

        Vector measurementTypes = measurementPane.getMeasurementTypes();
        MeasurementType currType;

        for (int i = 0; i < measurementTypes.size(); ++i){
            // Each type is looked up by the same name that is written as its "Type" attribute.
            currType = measurementPane.getMeasurementType((String)measurementTypes.elementAt(i));
            e = document.createElement("MeasurementType");
            rootElement.appendChild(e);
            e.setAttribute("Type", (String)measurementTypes.elementAt(i));
            e.setAttribute("Enabled", String.valueOf(currType.getEnabled()));
            e.setAttribute("Expression", currType.getMATLABExpression());
            e.setAttribute("Orientation", String.valueOf(currType.getOrientation()));
        }
    }

    /**
     * Gets the MeasurementPane of the scope if it exists
     * @return MeasurementPane if it exists, otherwise null
     */
    private MeasurementPane getMeasurementPane() {
        Vector measurementPanes = scope.findMeasurementPanes();

        if (measurementPanes == null ||
            measurementPanes.size() == 0) {
            return null;
        } else {
            // Only the first pane is used when several exist.
            return (MeasurementPane)measurementPanes.elementAt(0);
        }
    }

    /**
     * save the location and the size of the scope
     */
    private void saveLocation() {
        Element locationElement = document.createElement("Location");
        rootElement.appendChild(locationElement);

        Dimension scopeDimension = scope.getScopeSize();
        locationElement.setAttribute("Width", String.valueOf(scopeDimension.width));
        locationElement.setAttribute("Height", String.valueOf(scopeDimension.height));

        Point scopeLocation = scope.getScopeLocation();
        locationElement.setAttribute("X", String.valueOf(scopeLocation.x));
        locationElement.setAttribute("Y", String.valueOf(scopeLocation.y));
    }

    /**
     * save the selected channels
     */
    private void saveSelectedChannels() {
        Vector channelPanes = scope.findChannelPanes();

        // channelpane may have been removed
        if (channelPanes != null &&
            channelPanes.size() != 0) {
            Element selectedChannelsElement = document.createElement("SelectedChannels");
            rootElement.appendChild(selectedChannelsElement);

            Element currNode;
            int[] currIndices = ((ChannelPane)channelPanes.elementAt(0)).getSelectedChannelIndices();
            Text textNode;

            for (int i = 0; i < currIndices.length; ++i) {
                currNode = document.createElement("Index");
                textNode = document.createTextNode(String.valueOf(currIndices[i]));
                currNode.appendChild(textNode);
                selectedChannelsElement.appendChild(currNode);
            }
        }
    }

    /**
     * save the panel order
     */
    private void savePanelOrder() {
        Component[] panelComponents = scope.getChannelPanelComponents();
        ScopePane currPane;
        Text textNode;
        Element currElement;
        // The element is filled before it is appended, but its place in the file still comes after
        // SelectedChannels. An empty component array yields an empty PanelOrder element.
        Element panelOrderElement = document.createElement("PanelOrder");

        for (int i = 0; i < panelComponents.length; ++i) {
            // Every panel component must be a ScopePane, or the cast throws.
            currPane = (ScopePane)panelComponents[i];
            currElement = document.createElement("Panel");
            // Only the pane type is stored, one Panel element per component in display order.
            textNode = document.createTextNode(currPane.getType());
            currElement.appendChild(textNode);
            panelOrderElement.appendChild(currElement);
        }

        rootElement.appendChild(panelOrderElement);
    }

    /**
     * save various panel properties that are not stored elsewhere.
     */
    private void savePanelProperties() {
        Component[] panelComponents = scope.getChannelPanelComponents();
        ScopePane currPane;
        Element panelElement;
        String paneType;
        for (int i = 0; i < panelComponents.length; ++i) {
            currPane = (ScopePane)panelComponents[i];
            paneType = currPane.getType();

            // The element name is the pane type itself. Pane types other than these three produce
            // no element.
            if (paneType.equals("ChannelPane")) {
                ChannelPane channelPane = (ChannelPane)currPane;
                panelElement = document.createElement(paneType);
                rootElement.appendChild(panelElement);

                panelElement.setAttribute("Name", channelPane.getName());
                panelElement.setAttribute("ShowName", String.valueOf(channelPane.getShowName()));
                // Channel panes also store their offset and scale sensitivities. Measurement and
                // trigger panes store only Name and ShowName.
                panelElement.setAttribute("HorizontalOffsetSensitivity", String.valueOf(channelPane.getHorizontalOffsetSensitivity()));
                panelElement.setAttribute("HorizontalScaleSensitivity",String.valueOf( channelPane.getHorizontalScaleSensitivity()));
                panelElement.setAttribute("VerticalOffsetSensitivity",String.valueOf(channelPane.getVerticalOffsetSensitivity()));
                panelElement.setAttribute("VerticalScaleSensitivity",String.valueOf(channelPane.getVerticalScaleSensitivity()));
            } else if (paneType.equals("MeasurementPane")) {
                MeasurementPane measurementPane = (MeasurementPane)currPane;
                panelElement = document.createElement(paneType);
                rootElement.appendChild(panelElement);

                panelElement.setAttribute("Name", measurementPane.getName());
                panelElement.setAttribute("ShowName", String.valueOf(measurementPane.getShowName()));
            } else if (paneType.equals("TriggerPane")) {
                TriggerPane triggerPane = (TriggerPane)currPane;
                panelElement = document.createElement(paneType);
                rootElement.appendChild(panelElement);

                panelElement.setAttribute("Name", triggerPane.getName());
                panelElement.setAttribute("ShowName", String.valueOf(triggerPane.getShowName()));
            }
        }
    }

    /**
     * save the attributes of the matlab analoginput object that was created with the scope
     */
    private void saveAnalogInputObject() {

        Element e = document.createElement("AnalogInput");
        rootElement.appendChild(e);

        // Expects constructorArgs to hold Strings in a fixed layout. Index 0 is the vendor, 1 the
        // ID, 2 the sample rate and 3 the input type. Pairs of hardware channel and input range
        // follow from index 4.
        e.setAttribute("Vendor", (String)constructorArgs[0]);
        e.setAttribute("ID", (String)constructorArgs[1]);
        e.setAttribute("SampleRate", (String)constructorArgs[2]);
        e.setAttribute("InputType", (String)constructorArgs[3]);

        Element currNode;

        // Steps two at a time from index 4. An odd number of entries after index 4 would read past
        // the end at i+1. For example, 8 entries give two Channel elements, for pairs (4,5) and
        // (6,7).
        for (int i = 4; i < constructorArgs.length; i += 2) {
            currNode = document.createElement("Channel");
            currNode.setAttribute("HwChannel", (String)constructorArgs[i]);
            currNode.setAttribute("InputRange",(String) constructorArgs[i+1]);
            e.appendChild(currNode);
        }
    }

    /**
     * Interacts with matlab to get the value of constructor args for the 
     * analoginput object.  Needed for the save operation.
     */
    public void run() {
        try {
            // Asks MATLAB for a single output and casts it to Object[], which
            // saveAnalogInputObject reads by position.
            constructorArgs = (Object[])Matlab.mtFeval("daqguisgate", 
                                                       new Object[] {"privateGetObjectInfoForSaving", 
                                                                     scope.getAnalogInputObject()}, 1);

        } catch(Exception ex) {
            // On failure constructorArgs is left null, so createXMLFile times out and skips the
            // AnalogInput element.
            TMStringUtil.error("Save Error",
                               "An error occurred while saving the softscope." + 
                               TMStringUtil.LINESEP + "The analoginput object could not be saved.");
        }
    }
}
