package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.Color;
import java.util.Vector;

/** 
 * Creates the panel that allows the user to select the channel
 * to be exported.
 */
public class TraceExporter extends Exporter{

    private ChannelPane channelPane;
    private ChannelSet  channelSet;

    // keep track of top level children of ChannelPane
    private Vector allChannelPanes;
        
    /** 
     * Creates the panel and prompts the user to select the channels to export.
     * @param parentScope is the scope parent of this panel.
     * @param allChannelPanes are the top level channel panes.
     */
    public TraceExporter(Scope parentScope, Vector allChannelPanes) {

        super(parentScope,"softscope_channel_exporter",11);

        //init menu values
        values = new String[4];
        values[0] = "Workspace (array)";
        values[1] = "Workspace (scaling structure)";
        values[2] = "Figure"; 
	values[3] = "MAT-File";

        //identify the index to each item in combo box - must start at 1
        STRUCT   = 1;
        FIGURE   = 2;
        MATFILE  = 3;

        //set Panel title
        title = "Channel Exporter";

        this.allChannelPanes = allChannelPanes;

        channelSet = scope.getChannelSet();
        
        // define column names
        columnNames = new String[5];	
        columnNames[0] = " "; 
        columnNames[1] = "Type";
        columnNames[2] = "Name";        
        columnNames[3] = "Data Source";
        columnNames[4] = "Variable Name";

        // define editable columns
        editableColumnIndices = new int[2];
        // Only the selection checkbox and the variable name can be edited. The other columns
        // mirror channel properties.
        editableColumnIndices[0] = 0;
        editableColumnIndices[1] = 4;
        
        // Each allChannelPane has a channel pane that is specific to scopeDisplay
        // and yScale.  The ones with regular trace will have the same scale.  To
        // keep things simple and consistent, have the regular trace be the
        // source of channel labels.
        if (this.allChannelPanes != null) {
            // A non-null vector must hold at least one pane. Element 0 supplies the channel labels
            // for every row.
            channelPane = (ChannelPane)this.allChannelPanes.elementAt(0);
        } else {
            TMStringUtil.error("No Channels", "There are no channels.");         
            isvalid = false;
            // Returns before defineTableData, so the table data is never built and the panel is
            // never laid out.
            return;
        }

        // define table data
        defineTableData();

        if (valid()){
            layoutPanel();            
        } 

    }

    /**
     * Defines table data.
     */
    protected void defineTableData() {

        Object[] channels = channelPane.getChildren();          
        
        // no channels to export
        if (channels.length == 0) {
            TMStringUtil.error("No Channels", "There are no channels.");            
            isvalid = false;
            // Leaves the table data unset. The constructor then sees valid() as false and skips
            // layoutPanel.
            return;
        }

        data = new Object[channels.length][columnNames.length];
        
        for (int i=0; i<channels.length; i++){

            Channel    channel    = (Channel)channels[i];
            
            // Every row starts selected. Column 0 must stay a Boolean because getSelectedInfo
            // casts it.
            data[i][0] = new Boolean(true); 
            data[i][1] = channel.getType();
            data[i][2] = channel.getName();        
            data[i][3] = channel.getDescription();
            // Default variable names follow the row index: c0, c1, c2 and so on.
            data[i][4] = "c"+i; 
        }

    }

    /**
     * Builds the panel.
     */
    private void layoutPanel() {

        //create main selection panel
        createSelectionComponents(true);   

        //create table with corresponding widths
        createTable("Select the channels to export:",columnNames.length,10,90);

        //create button panel
        createButtonPanel();

    }

    /**
     * Returns vector with required information to be exported.
     * First element is use definable variable name, second element is a Channel Object
     *
     * @return a Vector with variable names stored in even numbered elements
     * (0,2,..) and corresponding Channel objects stored in odd numbered elements (1,3,..).
     */
    public Vector getSelectedInfo(){

        // Each selected row adds exactly two elements, keeping the name/Channel pairing that every
        // export method walks in steps of two.
        int numEntries = data.length;
        Vector selected = new Vector();
	
        //based on selection column, determine what channels to export
        for (int i=0;i<numEntries;i++){
            if (((Boolean)data[i][0]).booleanValue()){
                selected.addElement(data[i][4]);
                // The channel is looked up by the name in column 2, so the first matching name in
                // the channel set wins.
                selected.addElement(channelSet.getChannel((String)data[i][2]));
            }
        }

        return selected;
    }

    /** 
     * Verifies that the selected channels have data to export. Reports an
     * error if none of them has data and a warning if only some lack data.
     *
     * Override the method in superclass.
     *
     * @return true if the export is valid.
     */	
    protected boolean verifyExport() {

        Vector selectedInfo = getSelectedInfo();

        // verify all channels have data
        Vector dataToExport = verifyDataToExport(selectedInfo);

        // if no data to export, warn or error user
        if (dataToExport.size() > 0) {

            // error if all channels have no data
            if (selectedInfo.size() == dataToExport.size()) {
                String errMsg = getErrorMessage(dataToExport);
                TMStringUtil.error("Export Error", errMsg);
                return false;

            // warn (send export anyway) if subset of channels with no data
            } else {
                String warnMsg = getErrorMessage(dataToExport);                
                TMStringUtil.warn("Export Warning", warnMsg);
            }
            
        }
                
        return true;
        
    }

    /**
     * Checks for requested data, returns empty vector if all channels have data,
     * otherwise returns vector with names of channels that have no data to export.
     * 
     * @param selectedInfo	contains desired channels to export
     * @return vector containing requested channels without data to export.
     */
    protected Vector verifyDataToExport(Vector selectedInfo) {

        Vector requestedChannelsToExport = new Vector();
	
        // what are the requested range?
        for (int j = 0; j < selectedInfo.size(); j = j+2) {
    
            String variableName = (String) selectedInfo.elementAt(j);
            Channel channel = (Channel) selectedInfo.elementAt(j+1);
            
            // stop at the first missing channel
            if (channel == null) {
                // getSelectedInfo stores null when a name in column 2 is not found in the channel
                // set. Every pair after the first such null is left unchecked.
                break;
            }
            
            // is there data to export?
            double count = getCount();
            
            // no data to export
            if (count == 0) {
                requestedChannelsToExport.addElement(variableName);
                requestedChannelsToExport.addElement(channel.getName());

            // entire data source requested
            } else if (count == -1){
                double[] data = channel.getYData(count);
                if (data == null || data.length == 0) {
                    requestedChannelsToExport.addElement(variableName);
                    requestedChannelsToExport.addElement(channel.getName());
                }
                
            }
                
        }

        return requestedChannelsToExport;
    }

    /**
     * Creates an error message as string for given Vector.
     *
     * @param values	Vector containg values in an even/odd manner where
     *			the even numbered elements are variable names
     *			and odd numbered elements are channel names
     * @return a string of the channel names
     */
    protected String getErrorMessage(Vector values) {
        
        // Only called with a non-empty vector. The trailing ", " of the last name is cut and
        // replaced with a full stop.
        String msg = "There is no data to export for channels: ";                
        for (int i = 0; i < values.size(); i = i+2) {
            String name = (String) values.elementAt(i+1);
            msg += name + ", ";
        }
        
        msg = msg.substring(0,msg.length() - 2) + ".";
        
        return msg;
        
    }

    /**
     * Updates the the selected channel value vector by removing channels with 
     * no data.
     *
     * @return a vector of selected variable names with no data removed
     */
    protected Vector getValidChannelsToExport(Vector allChannels){
	
        // verify all channels have data
        Vector dataToExport = verifyDataToExport(allChannels);

        // remove the selected channel names without data
        for (int i = 0; i < dataToExport.size(); i = i+2) {
            String channelToRemove = (String) dataToExport.elementAt(i);

            for (int j = 0; j < allChannels.size(); j = j+2) {
                String channelName = (String) allChannels.elementAt(j);
                if (channelName.equals(channelToRemove)) {
                    allChannels.removeElementAt(j);
                    // The second removal at the same index takes the Channel, because the first
                    // removal shifts it down into slot j. Matching is by variable name, and the
                    // caller's vector is changed in place and also returned.
                    allChannels.removeElementAt(j);
                }
            }            
        }

        return allChannels;
        
    }

    /** 
     * Gets the total count (number) of the currently selected
     * data source to export.
     *
     * @return the total number of data points stored in the first selected channel,
     * or -1 if there is none
     */
    public int numberAvailableToExport()  {
        Vector selectedInfo = getSelectedInfo();
        for (int i = 0; i < selectedInfo.size(); i = i+2) {
            Channel channel = (Channel) selectedInfo.elementAt(i+1);
            if (channel != null)
                return channel.getDataStore().getNumberAvailable();
        }
        // Returns -1 when nothing is selected or no selected name resolves to a channel. Otherwise
        // the count comes from the first resolved channel only.
        return -1;	
    }
    
    /**
     * Exports to workspace.
     *
     * @param channels is the vector of channels to be exported
     * @param count is the number of points required
     */
    public void exportToWorkspace(Vector channels, int count) {

        // verify data to export
        Vector channelVector = getValidChannelsToExport(channels);

        // who are the requested channels?			
        for (int j = 0; j < channelVector.size(); j = j+2) {
     
            String variableName = (String) channelVector.elementAt(j);
            Channel channel = (Channel) channelVector.elementAt(j+1);
            double[] yData = channel.getYData(count);
            String cmd = "assignin";            
            Object args[] = new Object[3];
            args[0] = "base";
            args[1] = variableName;
            args[2] =  yData;

            try {
                // A failure is reported for that channel only, and the loop continues with the
                // rest. The array goes into the base workspace under the given variable name.
                Matlab.mtFeval(cmd, args, 0);
            } catch (Exception e) {
                TMStringUtil.error("Export Error", "An error occurred while saving the data to the MATLAB workspace." + TMStringUtil.LINESEP + e.getMessage());	
            }
        }

    }

    /**
     * Exports to MATLAB structure
     *
     * @param channels is the vector of channels to be exported
     * @param count is the number of points required
     */
    protected void exportAsStructure(Vector channels, int count) {

        // verify data to export
        Vector channelVector = getValidChannelsToExport(channels);
                
        // who are the requested channels?			
        for (int j = 0; j < channelVector.size(); j = j+2) {
     
            Channel channel = (Channel) channelVector.elementAt(j+1);

            // determine sample index where start time begins
            int sampleStartIndex = 0;
            if (count != -1) {
                // Takes the last count samples. For example, a data end of 1000 with count 200
                // starts at 800, and a count of 1500 is clamped to 0. A count of -1 keeps index 0
                // so the whole source is used.
                sampleStartIndex =  channel.getDataStore().getDataEnd() - count;
                if (sampleStartIndex < 0)
                    sampleStartIndex = 0;
            }
            
            // pass the channel infomation and data
            TraceExportStructure cInfo = new TraceExportStructure(channel.getScopeDisplay().getHorizontalScale(),
                                                                  channel.getScopeDisplay().getHorizontalOffset(),
                                                                  1.0/channel.getTrace().getYScale(),
                                                                  channel.getTrace().getYOffset(),
                                                                  channel.getYData(count),
                                                                  channel.getDataStore().getTimeAtSample(sampleStartIndex),
                                                                  channel.getSampleRate());

            // call MATLAB command to save channel info to a structure
            String cmd = "daqguisgate";
            Object args[] = new Object[3];
            args[0] = "privateExportChannelInfo";
            args[1] = (String) channelVector.elementAt(j);
            args[2] =  cInfo;
                        
            try {
                // Each channel is sent separately, so one failed call does not stop the others.
                Matlab.mtFeval(cmd, args, 0);
            } catch (Exception e) {
                TMStringUtil.error("Export Error", "An error occurred while saving the data to the MATLAB workspace." + TMStringUtil.LINESEP + e.getMessage());	
            }
        }

    }

    /**
     * Exports to new MATLAB figure.
     *
     * @param channels is the vector of channels to be exported
     * @param count is the number of points required
     */
    public void plot(Vector channels, int count) {

        // verify data to export

        Vector channelVector = getValidChannelsToExport(channels);

        // plot parameters to determine color
        Object plotXYAPIArgs[] = new Object[2];
        // These argument arrays are reused across channels. The handle and property values are
        // refilled each pass, and the edge-colour pair is only refilled and sent when a marker is
        // shown.
        Object setAPIArgs[] = new Object[3];
        setAPIArgs[1] = "Color";
        Object setMarkerAPIArgs[] = new Object[3];
        setMarkerAPIArgs[1] = "Marker";
        Object setEdgeColorAPIArgs[] = new Object[5];
        setEdgeColorAPIArgs[1] = "MarkerEdgeColor";
        setEdgeColorAPIArgs[3] = "MarkerFaceColor";
        Object deleteAPIArgs[] = new Object[1];

        boolean firstPlot = true;
        String markerValue = "";
        
        // who are the requested channels?			
        for (int j = 0; j < channelVector.size(); j = j+2) {
     
            Channel channel = (Channel) channelVector.elementAt(j+1);

            // update plot parameters
            if (channel != null) {
                plotXYAPIArgs[0] = channel.getYData(count);
                markerValue = Channel.markerTypes[channel.getMarker()];

                plotXYAPIArgs[1] = Channel.lineStyle[channel.getStyle()];
                setMarkerAPIArgs[2] = markerValue;
                setAPIArgs[2] = getMATLABColor(channel.getColor());
                if (!markerValue.equals("none")) {
                    setEdgeColorAPIArgs[2] = getMATLABColor(channel.getMarkerEdgeColor());
                    if (channel.getMarkerFaceColor() == null) {
                        setEdgeColorAPIArgs[4] = "none";
                    } else {
                        setEdgeColorAPIArgs[4] = getMATLABColor(channel.getMarkerFaceColor());
                    }
                }                                  
            }

            try {
                String graphCommand = Channel.styleTypes[channel.getStyle()];
                    
                setAPIArgs[0] = Matlab.mtFeval(graphCommand, plotXYAPIArgs, 1);

                Matlab.mtFeval("set", setAPIArgs, 0);
                setMarkerAPIArgs[0] = setAPIArgs[0];
                Matlab.mtFeval("set", setMarkerAPIArgs, 0);
                if (!markerValue.equals("none")) {
                    setEdgeColorAPIArgs[0] = setAPIArgs[0];
                    Matlab.mtFeval("set", setEdgeColorAPIArgs, 0);
                }
                    
                if (graphCommand.equals("stem")) {
                    double[] stemSmark = (double[])setAPIArgs[0];
                    // Deletes the third handle returned by the stem call, so for stem traces the
                    // result must be a double array with at least three entries.
                    deleteAPIArgs[0] = new Double(stemSmark[2]);
                    Matlab.mtFeval("delete",deleteAPIArgs,0);
                }
                
                // issue hold after first plot
                if (firstPlot) {

                    // issue hold on for additional plots
                    Matlab.mtFeval("hold", null, 0);              
                    firstPlot = false;  
                    
                }
                    
            } catch (Exception e) {
                TMStringUtil.error("Export Error","An error occurred while plotting the data."+ TMStringUtil.LINESEP + e.getMessage());
            }
        }

        // Only toggles hold back when it was toggled on. With no successful plot, the figure's
        // hold state is left alone.
        if (firstPlot != true) {

            try {
        
                // issue hold off to complete figure
                Matlab.mtFeval("hold", null, 0);
                    
            } catch (Exception e) {
                
                TMStringUtil.error("Export Error","An error occurred while plotting the data."+ TMStringUtil.LINESEP + e.getMessage());
                
            }
        
        }

    }

    /**
     * Saves data to a MAT-file.
     *
     * @param channels is the selected channels to export
     * @param fileName is the full filename to store the data to
     * @param count is the number of points to export
     */
    public void save(Vector channels, String fileName, int count) {

        // get the channel metadata and validate channels
        Vector channelVector = getValidChannelsToExport(channels);
                
        // build the argument list: command, file name, then name/data pairs
        Object args[] = new Object[channelVector.size() + 2];
        args[0] = "privateExportToMatFile";
        args[1] = fileName;
        
        int idx = 2;
        for (int j = 0; j < channelVector.size(); j = j+2) {	
         
            Channel channel = (Channel) channelVector.elementAt(j+1);
            args[idx++] = (String) channelVector.elementAt(j);	 
            args[idx++] =  channel.getYData(count);

        }
        
        String cmd = "daqguisgate";
            
        // call MATLAB command to save channels to disk
        try {
            // All channels go to the file in one call, so a single failure saves none of them.
            Matlab.mtFeval(cmd, args, 0);                
        } catch (Exception e) {
            TMStringUtil.error("Export Error", "An error occurred while saving the data to a MAT-file."+ TMStringUtil.LINESEP+e.getMessage());
        }

    }

    /**
     * Helper method to convert a Java Color object to three double values from
     * 0-1.  Needed for MATLAB API.
     *
     * @param jcolor is a Color object
     * @return is the three double values passed to MATLAB API
     */
    private double[] getMATLABColor(Color jcolor) {
        double[] mcolor = new double[3];
        // Scales the 0-255 components to 0-1 for MATLAB. For example, 128 becomes about 0.502.
        mcolor[0] = (double)jcolor.getRed() / 255.0;
        mcolor[1] = (double)jcolor.getGreen() / 255.0;
        mcolor[2] = (double)jcolor.getBlue() / 255.0;
        return mcolor;
    }

}
