/*
 * Builds a CircuitGraphModel from an XML file. Each Network element becomes a Network, filled with
 * its ports, then its signals, then its components. Ports record signal ids as inputs or outputs
 * on their owner. Network-level ports also become PORT components wired the opposite way round.
 * Black-box components are skipped.
 */
package com.mathworks.toolbox.coder.graph;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.plugin.PluginManager;

import java.io.File;
import java.io.IOException;

public class CircuitGraphReader {
    private static final String REF_NUM = "RefNum";
    private static final String USER_NAME = "UserName";

    public static CircuitGraphModel read(File file) throws IOException {
        PluginManager.init();
        
        CircuitGraphModel model = new CircuitGraphModel();

        XmlReader root = XmlApi.getInstance().read(file);
        // Walks the sibling Network elements until none is present; a file with none yields an
        // empty model.
        for (XmlReader node = root.getChild("Network"); node.isPresent(); node = node.next()) {
            Network network = readNetwork(node);
            model.add(network);
        }

        return model;
    }

    private static Network readNetwork(XmlReader node) {
        String id = node.readAttribute(REF_NUM);
        String name = node.readAttribute(USER_NAME);

        Network network = new Network(id, name);

        // The unnamed getChild takes children of any name, so every element under NetworkPorts is
        // read as a port.
        for (XmlReader portNode = node.getChild("NetworkPorts").getChild(); portNode.isPresent(); portNode = portNode.next()) {
            readPort(network, portNode);
        }

        for (XmlReader signalNode = node.getChild("Signals").getChild(); signalNode.isPresent(); signalNode = signalNode.next()) {
            readSignal(network, signalNode);
        }

        for (XmlReader componentNode = node.getChild("Components").getChild(); componentNode.isPresent(); componentNode = componentNode.next()) {
            readComponent(network, componentNode);
        }

        return network;
    }

    private static void readPort(PortedObject object, XmlReader node) {
        String signalId = node.readAttribute("Signal");
        String portName = node.readAttribute("Name");

        // Any element not named InPort is treated as an output.
        if (node.getCurrentElementName().equals("InPort"))
            object.addInput(signalId);
        else
            object.addOutput(signalId);

        // For example, a network InPort on signal s1 makes s1 a network input. It also adds a PORT
        // component with s1 as its output, so inside the network the port acts as a source of s1.
        if (object instanceof Network) {
            // Create a CircuitComponent representing the given port
            CircuitComponent port = new CircuitComponent(portName, portName, ComponentKind.PORT);
            if (node.getCurrentElementName().equals("InPort"))
                port.addOutput(signalId);
            else
                port.addInput(signalId);

            ((Network)object).add(port);
        }
    }

    private static void readSignal(Network network, XmlReader node) {
        String id = node.readAttribute(REF_NUM);
        String name = node.readAttribute(USER_NAME);

        Signal signal = new Signal(id, name);
        network.add(signal);
    }

    private static void readComponent(Network network, XmlReader node) {
        // The element name decides the kind. A black box returns before its attributes or ports
        // are read, so its signals get no component endpoint.
        ComponentKind type = ComponentKind.fromString(node.getCurrentElementName());
        if (type == ComponentKind.BLACK_BOX)
            return;

        String id = node.readAttribute(REF_NUM);
        String name = node.readAttribute(USER_NAME);
        CircuitComponent component = new CircuitComponent(id, name, type);

        // Because the owner is a component, readPort records the signals on the component itself
        // and adds no extra port component.
        for (XmlReader portNode = node.getChild("CompPorts").getChild(); portNode.isPresent(); portNode = portNode.next()) {
            readPort(component, portNode);
        }

        network.add(component);
    }
}
