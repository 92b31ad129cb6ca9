package com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.impl;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.control.RunCommandSender;
import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.sysadmin.clusterstatus.shared.PortsFromPhoenix;

import java.util.ArrayList;
import java.util.Arrays;

import net.jini.config.ConfigurationException;

/**
 * See {@link PortsFromPhoenix}.
 */
public class PortsFromPhoenixImpl implements PortsFromPhoenix {

    /**
     * Phoenix and remote command ports.
     */
    final ArrayList<Integer> fPhoenixPorts = new ArrayList<Integer>();

    /**
     * Lookup ports.
     */
    final ArrayList<Integer> fLookupPorts = new ArrayList<Integer>();

    /**
     * JobManager ports.
     */
    final ArrayList<Integer> fJobManagerPorts = new ArrayList<Integer>();

    /**
     * Worker ports.
     */
    final ArrayList<Integer> fWorkerPorts = new ArrayList<Integer>();

    @Override
    public synchronized void readFromPhoenix(String phoenixHost) {
        // Uses the fixed base port 27350, the same default as the jobmanager reader.
        readFromPhoenix(phoenixHost, 27350);
    }

    @Override
    public synchronized void readFromPhoenix(String phoenixHost, int harcodedBasePort) {
        // first clear out any existing data in the object.
        fPhoenixPorts.clear();
        fLookupPorts.clear();
        fJobManagerPorts.clear();
        fWorkerPorts.clear();

        // grab status results from the phoenix host
        StatusResults statusResults = RunCommandSender.getStatusResults(phoenixHost, harcodedBasePort);
        // The lists are cleared before the host is contacted, so a null reply makes every getter
        // return null.
        if (statusResults == null) {
            return;
        }

        // store the ports of the cluster daemons
        String port = "" + harcodedBasePort;
        // PortConfig takes the base port as a string. Phoenix and remote command ports are
        // recorded whenever a reply arrived, but lookup ports only when the reply says lookup is
        // running. With assertions disabled, an IllegalArgumentException is swallowed and the lists
        // keep whatever was added before it.
        try {
            fPhoenixPorts.add(PortConfig.getPhoenixPort(port));
            fPhoenixPorts.add(PortConfig.getRemoteCommandPort(port));
            if (statusResults.isLookupRunning()) {
                fLookupPorts.add(PortConfig.getLookupUnicastPort(port));
                fLookupPorts.add(PortConfig.getLookupExportPort(port));
            }
        } catch (IllegalArgumentException configurationException) {
            // No errors should be encountered here
            assert false : "Failed to get phoenix ports or lookup ports when we had already contacted phoenix using that same base port.";
        }

        // store the ports of the jobmanagers and their workers
        addPorts(fJobManagerPorts, statusResults.getJobManagerNodeInfo());
        // Jobmanager and worker ports come from each node the reply lists. Null arrays and null
        // entries are skipped in addPorts.
        addPorts(fWorkerPorts, statusResults.getWorkerNodeInfo());
    }
    
    @Override
    public synchronized int[] getAllPorts() {
        // Duplicates are kept, and convertToInt sorts the combined list, so the result is not
        // grouped by kind. For example, phoenix [10, 11] and workers [5] give [5, 10, 11].
        ArrayList<Integer> all = new ArrayList<Integer>();
        all.addAll(fPhoenixPorts);
        all.addAll(fLookupPorts);
        all.addAll(fJobManagerPorts);
        all.addAll(fWorkerPorts);
        return convertToInt(all);
    }

    @Override
    public synchronized int[] getPhoenixPorts() {
        return convertToInt(fPhoenixPorts);
    }

    @Override
    public synchronized int[] getLookupPorts() {
        return convertToInt(fLookupPorts);
    }
    
    @Override
    public synchronized int[] getJobManagerPorts() {
        return convertToInt(fJobManagerPorts);
    }
    
    @Override
    public synchronized int[] getWorkerPorts() {
        return convertToInt(fWorkerPorts);
    }

    
    /**
     * Add the nodeInfo's ports to the toList.
     * 
     * @param toList
     * @param nodeInfo
     */
    private void addPorts(ArrayList<Integer> toList, NodeInfo[] nodeInfo) {
        // A null or empty array adds nothing.
        if (nodeInfo == null || nodeInfo.length <= 0) {
            return;
        }

        for (NodeInfo info : nodeInfo) {
            if (info == null) {
                continue;
            }
            toList.add(info.getPort());
        }
    }

    /**
     * Private utility function to convert an {@link ArrayList} of {@link Integer}s to an array of 
     * primitive ints. This method will also sort all of the values.
     * @param list ArrayList of Integers.
     * @return Array of primitive ints, or null if the list is empty.
     */
    private int[] convertToInt(ArrayList<Integer> list) {
        // An empty list yields null rather than an empty array, so callers must null-check every
        // getter, including getAllPorts after a failed read.
        if (list.isEmpty()) {
            return null;
        }
        
        int[] retval = new int[list.size()];
        int i = 0;
        for (Integer value : list) {
            retval[i++] = value;
        }
        // Only the new array is sorted; the stored list keeps insertion order.
        Arrays.sort(retval);
        return retval;
    }
}
