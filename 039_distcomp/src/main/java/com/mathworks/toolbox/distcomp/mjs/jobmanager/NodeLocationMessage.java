package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility class for generating log messages describing the system a process
 * is running on.
 *
 */
public final class NodeLocationMessage {

    /**
     * Interface for a facility that can provide network information.
     */
    public interface NetworkInformationProvider {
        /**
         * Get the name of the local host.
         *
         * @return not-null; a valid host name
         * @throws NetworkConfigException If the local host name could not be obtained.
         */
        String findHostName() throws NetworkConfigException;

        /**
         * Given a host name, determine the fully-qualified host name.
         *
         * @param name not-null; an unqualified host name
         * @return not-null; the fully qualified host name
         * @throws UnknownHostException If the host name cannot be resolved
         */
        String fullyQualifiedHostName(final String name) throws UnknownHostException;

        /**
         * Determine all IP addresses, as strings, for the local host.
         *
         * @return not-null; the IP addresses (possibly empty)
         */
        String[] findHostAddresses();
    }

    /**
     * The source of network information.  Typically this is the
     * local information.
     */
    private final NetworkInformationProvider fNetworkInformationProvider;

    /**
     * Create a message object that gets network information about
     * the local host.
     */
    public NodeLocationMessage() {
        fNetworkInformationProvider = new LocalNetworkInformationProvider();
    }

    /**
     * Create a message object that gets network information from the
     * given information provider.
     *
     * @param provider not-null; the source of the network information.
     */
    public NodeLocationMessage(final NetworkInformationProvider provider) {
        // The provider is not checked here. A null provider only shows up once a message is first
        // built.
        fNetworkInformationProvider = provider;
    }

    /**
     * Create a message containing client location information.
     *
     * @return a multi-line information string
     */
     public String clientLocationMessage() {

        // Stays null when the local host name cannot be found, and that null is what skips the
        // fully qualified lookup below.
        String unqualifiedLocalHostName = null;
        String unqualifiedLocalHost;
        try {
            unqualifiedLocalHostName = fNetworkInformationProvider.findHostName();
            unqualifiedLocalHost = new NodeLocationI18nMessage(NodeLocationMessageCode.LocalHostNameMessage, unqualifiedLocalHostName).getLocalizedMessage();
        } catch (NetworkConfigException e) {
            unqualifiedLocalHost = new NodeLocationI18nMessage(NodeLocationMessageCode.LocalHostNameUnknown, e.getLocalizedMessage()).getLocalizedMessage();
        }


        String fullyQualifiedLocalHost;

        // A fully qualified name can only be resolved from a host name. Without one, this part is
        // left empty, but its line break is still appended, so the message keeps three parts.
        if (unqualifiedLocalHostName != null) {
            try {
                final String fqdn = fNetworkInformationProvider.fullyQualifiedHostName(unqualifiedLocalHostName);
                fullyQualifiedLocalHost = new NodeLocationI18nMessage(NodeLocationMessageCode.FullyQualifiedHostNameMessage, fqdn).getLocalizedMessage();
            } catch (UnknownHostException e) {
                fullyQualifiedLocalHost = new NodeLocationI18nMessage(NodeLocationMessageCode.FullyQualifiedHostNameUnknown, e.getLocalizedMessage()).getLocalizedMessage();
            }
        } else {
            fullyQualifiedLocalHost = "";
        }

        final String[] addressList = fNetworkInformationProvider.findHostAddresses();

        final String localAddresses;
        // An empty address list gets its own "unknown" message instead of an empty indented list.
        if (addressList.length > 0) {
            localAddresses = new NodeLocationI18nMessage(NodeLocationMessageCode.IPAddressMessage, createAddressListString(addressList)).getLocalizedMessage();
        } else {
            localAddresses = new NodeLocationI18nMessage(NodeLocationMessageCode.IPAddressUnknown).getLocalizedMessage();
        }

        final StringBuilder messageBuilder = new StringBuilder();
        // The result is host name, fully qualified name and addresses joined by "\n". Addresses
        // come from createAddressListString and already end in a newline, so the text ends with
        // one when any address is present.
        messageBuilder.append(unqualifiedLocalHost).append("\n").append(fullyQualifiedLocalHost).append("\n").append(localAddresses);

        return messageBuilder.toString();
     }


    /**
     * Create a message containing information about the MJS.
     * @param mjsName       The name of the MJS.
     * @param mjsHost       The unqualified host name of the MJS.
     * @param addresses     The IP addresses of the MJS.
     * @return a message describing the MJS
     */
    public String jobManagerLocationMessage(final String  mjsName,
                                          final String  mjsHost,
                                          final String[] addresses) {
        // Get the name and hostname of the mjs
        final String mjsNameMessage = new NodeLocationI18nMessage(NodeLocationMessageCode.MJSNameMessage, mjsName).getLocalizedMessage();
        final String mjsHostMessage = new NodeLocationI18nMessage(NodeLocationMessageCode.MJSHostNameMessage, mjsHost).getLocalizedMessage();

        String fullyQualifiedMjsHost;
        try {
            // The default provider resolves the MJS host from this process. The fully qualified
            // name is therefore whatever this machine's resolver returns for that name.
            final String fqdn = fNetworkInformationProvider.fullyQualifiedHostName(mjsHost);
            fullyQualifiedMjsHost = new NodeLocationI18nMessage(NodeLocationMessageCode.FullyQualifiedHostNameMessage, fqdn).getLocalizedMessage();
        } catch (UnknownHostException e) {
            fullyQualifiedMjsHost = new NodeLocationI18nMessage(NodeLocationMessageCode.MJSFullyQualifiedHostNameUnknown, e.getLocalizedMessage()).getLocalizedMessage();
        }

        // Unlike clientLocationMessage, there is no check for an empty array here. An empty array
        // is formatted as "" inside the MJS address message.
        final String mjsAddressList = createAddressListString(addresses);

        final String mjsIpAddresses = new NodeLocationI18nMessage(NodeLocationMessageCode.MJSIPAddressMessage, mjsAddressList).getLocalizedMessage();

        final StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(mjsNameMessage).append("\n").append(mjsHostMessage).append("\n").append(fullyQualifiedMjsHost).append("\n").append(mjsIpAddresses);

        return messageBuilder.toString();
    }

	/**
     * Create a message containing information about a worker.
     * @param workerName       The name of the worker.
     * @param workerHost       The unqualified host name of the worker.
     * @param workerAddresses  The IP addresses of the worker.
     * @return a message describing the worker
     */
    public String workerLocationMessage(final String workerName,
                                        final String workerHost,
                                        final String[] workerAddresses) {
        final String workerNameMsg = new NodeLocationI18nMessage(NodeLocationMessageCode.WorkerNameMessage, workerName).getLocalizedMessage();
        final String workerHostMsg = new NodeLocationI18nMessage(NodeLocationMessageCode.WorkerHostNameMessage, workerHost).getLocalizedMessage();

        String fullyQualifiedWorkerHost;
        try {
            final String fqdn = fNetworkInformationProvider.fullyQualifiedHostName(workerHost);
            fullyQualifiedWorkerHost = new NodeLocationI18nMessage(NodeLocationMessageCode.FullyQualifiedHostNameMessage, fqdn).getLocalizedMessage();
        } catch (UnknownHostException e) {
            // This worker message code takes no argument, so the exception text is not included,
            // unlike the client and MJS cases.
            fullyQualifiedWorkerHost = new NodeLocationI18nMessage(NodeLocationMessageCode.WorkerFullyQualifiedHostNameUnknown).getLocalizedMessage();
        }

        final String addresses = createAddressListString(workerAddresses);
        final String workerIpAddresses = new NodeLocationI18nMessage(NodeLocationMessageCode.WorkerIPAddressMessage, addresses).getLocalizedMessage();

        final StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(workerNameMsg).append("\n").append(workerHostMsg).append("\n").append(fullyQualifiedWorkerHost).append("\n").append(workerIpAddresses);

        return messageBuilder.toString();
    }

    private String createAddressListString(final String[] addresses) {
        final StringBuilder addressListBuilder = new StringBuilder();
        for (String currentAddress : addresses) {
            addressListBuilder.append("  ");
            addressListBuilder.append(currentAddress);
            addressListBuilder.append("\n");
        }
        return addressListBuilder.toString();
    }

    /**
     * An information provider that returns information about
     * the localhost.
     */
    private static class LocalNetworkInformationProvider implements NetworkInformationProvider {

        public LocalNetworkInformationProvider() {
        }

        public String findHostName() throws NetworkConfigException {
            return LocalNetworkInfo.findHostName();
        }

        public String fullyQualifiedHostName(final String name) throws UnknownHostException {
            // getByName may do a forward lookup. getCanonicalHostName may do a reverse lookup and
            // returns the textual IP address when it cannot find a name.
            final InetAddress mjsAddress = InetAddress.getByName(name);
            return mjsAddress.getCanonicalHostName();
        }

        public String[] findHostAddresses() {
            return LocalNetworkInfo.findAllHostAddresses();
        }
    }


    /**
     * Pairs a message code with its arguments, so the plain text, the localized text and the
     * message ID all come from the same code.
     */
    private static class NodeLocationI18nMessage implements HasI18nMatlabIdentifiedMessage {
        private final I18nMatlabIdentifiedMessageCreator fMessageCreator;
        private final Object[] fArguments;

        /**
         * The varargs array is kept as passed. With no arguments it is an empty array, which is
         * what the "unknown" codes that take no argument use.
         */
        NodeLocationI18nMessage(final I18nMatlabIdentifiedMessageCreator messageCreator, final Object... arguments) {
            fMessageCreator = messageCreator;
            fArguments = arguments;
        }

        public String getMessage() {
            return fMessageCreator.createMessage(fArguments);
        }

        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fArguments);
        }

        public String getMessageID() {
            return fMessageCreator.getMessageID();
        }
    }
}
