package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * This program may be used to test communication between two computers.
 *
 * The user will typically choose to install a listener on one computer,
 * and connect to that listener from a distinct second computer.
 *
 * Thus, the user would run this program twice in two separate JVMs and
 * answer the prompts appropriately.
 */
public class SocketTester {

    /**
     * One charset for both console output and input, so prompts and typed host names agree.
     */
    private static final Charset ENCODING = Charset.forName("UTF-8");

    private static final String ANSWER_YES = "yes";
    private static final String ANSWER_NO = "no";

    private static final String START_SOCKET_LISTENER_QUESTION
            = "Do you want to start a socket listener on this computer? " + "(" + ANSWER_YES + "/" + ANSWER_NO + ")";

    private static final String OPEN_SOCKET_QUESTION
            = "Do you want to connect to a socket listener on another computer? " + "(" + ANSWER_YES + "/" + ANSWER_NO + ")";

    private static final String SOCKET_LISTENER_HOST_PROMPT
            = "Enter the hostname or IP address by which this computer is known on your network.";

    private static final String SOCKET_LISTENER_PORT_PROMPT
            = "Enter the port on which you want to start a socket listener on this computer.";

    private static final String SOCKET_DESTINATION_HOST_PROMPT
            = "Enter the hostname or IP address of the computer to which you want to connect.";

    private static final String SOCKET_DESTINATION_PORT_PROMPT
            = "Enter the port on the computer to which you want to connect.";

    private SocketTester() { /* Main method should be the only means of executing this code */ }

    /**
     * Start a socket listener on the host and port provided.
     * Blocks until something connects.
     *
     * @param hostname The IP or host of the computer where the listener should reside.
     *          This is often either localhost or *.
     * @param port A port on which the listener should be opened.
     */
    public static void startSocketListener(String hostname, int port) {
        try (ServerSocket ss = new ServerSocket()) {
            // Binding after construction lets the user choose the interface. A name that cannot be
            // resolved makes bind fail with an IOException.
            ss.bind(new InetSocketAddress(hostname, port));
            // Accepts exactly one connection, then reports the peer address and returns.
            try (Socket s = ss.accept()) {
                System.out.println("\nSuccessfully received a TCP connection from the computer with IP address " + s.getInetAddress().getHostAddress() + ".\n");
            }
        } catch (IOException e) {
            new ErrorPrinterImpl().printError(e);
        }
    }

    /**
     * Open a socket.
     * Blocks until the connection is made or fails.
     *
     * @param destinationHost The IP or host of the computer to which this
     *          JVM should connect.
     * @param destinationPort A port on the destination where this JVM should connect.
     */
    public static void openSocket(String destinationHost, int destinationPort) {
        try {
            // The constructor connects at once. Refusal, timeout or an unknown host all surface as
            // an IOException.
            new Socket(destinationHost, destinationPort).close();
            System.out.println("\nSuccessfully opened a TCP socket to host " + destinationHost + " at port " + destinationPort + ".\n");
        } catch (IOException e) {
            new ErrorPrinterImpl().printError(e);
        }
    }

    public static void main(String [] args){

        try {
            System.setOut(new PrintStream(System.out, false, ENCODING.name()));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8.
            throw new IllegalStateException(e); //this should never happen.
        }

        System.out.println("\nThis program allows you to test communication between two computers.\n" +
                "You can either start a socket listener on this computer or connect to\n" +
                "a socket listener running on another computer.\n");
        try {
            // Closing the reader also closes System.in, so stdin cannot be read after this block.
            try (BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, ENCODING))) {
                if (isAnswerYes(stdin, START_SOCKET_LISTENER_QUESTION)){
                    System.out.println();

                    // An unknown local host throws UnknownHostException, which is an IOException
                    // and is printed by the outer catch.
                    String hostname = InetAddress.getLocalHost().getHostName();

                    System.out.print(SOCKET_LISTENER_HOST_PROMPT + "\n" +
                                    "[" + hostname + "]" + "  ");
                    String chosenHost = readHost(stdin);
                    //Use the DNS name if none was provided
                    if (chosenHost.equals("")){
                        chosenHost = hostname;
                    }

                    System.out.println("");

                    System.out.println(SOCKET_LISTENER_PORT_PROMPT);
                    int chosenPort = readPort(stdin);
                    System.out.println("\nWaiting for a TCP connection on host " + chosenHost + " at port " + chosenPort + ".\n");
                    startSocketListener(chosenHost, chosenPort);
                } else {
                    // This is reached only after "no" to the first question. "No" here as well
                    // ends the program without opening anything.
                    if (isAnswerYes(stdin, OPEN_SOCKET_QUESTION)){
                        System.out.println();
                        System.out.println(SOCKET_DESTINATION_HOST_PROMPT);
                        String destinationHost = readHost(stdin);
                        System.out.println();
                        System.out.println(SOCKET_DESTINATION_PORT_PROMPT);
                        int destinationPort = readPort(stdin);
                        System.out.println();
                        openSocket(destinationHost, destinationPort);
                    }
                }
            }
        } catch (IOException e) {
            new ErrorPrinterImpl().printError(e);
        }
    }

    /**
     * Asks the question on the screen and interprets the answer as a boolean
     * @param stdin Where to read the answer from
     * @param question The question to ask
     * @return true if the user answered yes and false otherwise
     * @throws IOException if the read fails
     */
    private static boolean isAnswerYes(BufferedReader stdin, String question) throws IOException {
        boolean isAnswerYes = false;
        boolean answerIsValid = false;
        // Repeats until the answer is yes or no, ignoring case.
        while (!answerIsValid){
            System.out.println(question);
            String answer = stdin.readLine();
            if (answer == null){
                throw new IOException("End of input reached before a yes or no answer.");
            }
            answer = answer.trim();
            if (answer.equalsIgnoreCase(ANSWER_YES)){
                isAnswerYes = true;
                answerIsValid = true;
            } else if (answer.equalsIgnoreCase(ANSWER_NO)){
                isAnswerYes = false;
                answerIsValid = true;
            } else {
                System.out.println("Please answer " + ANSWER_YES + " or " + ANSWER_NO + ".");
                answerIsValid = false;
            }
        }
        return isAnswerYes;
    }

    /**
     * Reads a line from the stdin and interprets it as a host
     * @param stdin The stream to read from
     * @return The line, trimmed
     * @throws IOException if the read fails or the host is invalid
     */
    private static String readHost(BufferedReader stdin) throws IOException {
        String host = readWordFromUser(stdin);

        //if the user chose the default, then avoid the error checking
        if (host.equals("")){
            return host;
        }

        try {
            // The URL is built only to check syntax. It is never used, and the name is not
            // resolved here.
            URL url = new URL("http://"+host);
        } catch (MalformedURLException failure) {
            throw new IOException("Invalid host provided: " + host);
        }
        return host;
    }


    /**
     * Reads a line from the stdin and interprets it as a port
     * @param stdin The stream to read from
     * @return The line, as an int
     * @throws IOException if the read fails or if the number is not
     *          between 1 and 65535
     */
    private static int readPort(BufferedReader stdin) throws IOException {
        int port = readIntFromUser(stdin);
        // Port 0 is rejected, as are values above 65535, even though a socket would accept 0.
        if (port < 1 || port > 65535){
            throw new IOException("Port was not between 1 and 65535.");
        }
        return port;
    }

    /**
     * Reads a line from the user
     * @param stdin The stream to read from
     * @return The line, trimmed
     * @throws IOException if the read fails
     */
    private static String readWordFromUser(BufferedReader stdin) throws IOException {
        String answer = stdin.readLine();
        if (answer == null){
            // End of input reads as an empty answer.
            answer = ""; //end of stream
        }
        answer = answer.trim();
        return answer;
    }

    /**
     * Read a trimmed string and then parse it as an int
     * @param stdin The stream to read from
     * @return the parsed int
     * @throws IOException if the read fails
     */
    private static int readIntFromUser(BufferedReader stdin) throws IOException {
        String answer = readWordFromUser(stdin);
        // Empty or non-numeric input is reported as an IOException.
        try {
            return Integer.parseInt(answer);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid number provided: " + answer);
        }
    }

}
