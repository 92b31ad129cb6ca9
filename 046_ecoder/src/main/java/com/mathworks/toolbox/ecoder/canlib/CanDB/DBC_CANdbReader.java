package com.mathworks.toolbox.ecoder.canlib.CanDB;

import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ASTCANdb;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ASTMessage;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ASTSIGNAL;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.ParseException;
import com.mathworks.toolbox.ecoder.canlib.CanDB.dbcparser.candb_pp;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class to read CAN dbc files
 * 
 */
public class DBC_CANdbReader implements CANdbReader {
    /**
     * Full path name to the CAN dbc file
     */
    private String path;

    /**
     * Abstract syntax tree from parser
     */
    ASTCANdb ast;

    /**
     * Constructs a CAN dbc reader object
     * 
     * @param fileString
     *                Full path name to the CAN dbc file
     * @exception FileNotFoundException
     *                   If the file could not be found for any reason
     * @exception IOException
     *                   If the file could not be read for any reason
     */
    public DBC_CANdbReader(String fileString) throws FileNotFoundException,
            IOException {
        // Stored before parsing because every Message built later records this path as its
        // database file.
        path = fileString;

        // create input stream, parser and parse file
        InputStream inputStream = new FileInputStream(new File(fileString));
        candb_pp parser = new candb_pp(inputStream);
        try {
            // A parse failure is rethrown as an IOException that carries only the exception's
            // text.
            ast = parser.CANdb();
        } catch (ParseException pe) {
            inputStream.close();
            throw new IOException(pe.toString());
        }
        parser.ReInit(inputStream);

        // close inputStream
        inputStream.close();
    }

    /**
     * Converts a parsed message node and its signals into a Message
     * 
     * @return Message The message with its signals
     */
    private Message processASTMessage(ASTMessage astm) {
        // Bit 31 of the parsed id marks an extended id and is stripped from the stored id. For
        // example, 0x80000123 gives EXTENDED with id 0x123 (291), while 0x123 gives STANDARD with
        // id 291. Parsed messages are flagged external so that Message.reload can re-read them
        // from path.
        Message message = new Message();
        // figure out the message id type
        if ((astm.id & ~0x7fffffffL) == 0) {
            // This is a Standard 11 bit id.
            message.setIdType(Message.STANDARD);
        } else {
            // This is a 29 bit extended id.
            message.setIdType(Message.EXTENDED);
        }
        // Get the Id Back together
        message.setId((int) (astm.id & 0x7fffffffL));
        // grab the DLC
        message.setLength(astm.dlc);
        // grab the name
        message.setMessageName(astm.name);
        // remember the path info
        message.setDbFilePath(path);
        // set the isExternal flag
        message.setDataIsExternal(true);

        // Visits the signal children of this message node in parser order, and the Message keeps
        // that order.
        Iterator signalsIter = new candb_pp.NodeIterator(astm);
        while (signalsIter.hasNext()) {
            ASTSIGNAL astSig = (ASTSIGNAL) signalsIter.next();
            Signal newSig = new Signal();
            newSig.setName(astSig.name);
            try {
                newSig.setStartBit(astSig.startBit);
            } catch (PropertyVetoException ex) {
                // A vetoed start bit aborts the whole read with an unchecked exception that
                // carries only the veto text.
                throw new RuntimeException(ex.toString());
            }
            newSig.setLength(astSig.bitLength);
            newSig.setSignalType(astSig.multiplexType);
            newSig.setModeValue(astSig.multiplexValue);
            // the parser's byte order 0 maps to layout 1, anything else to 0
            newSig.setByteLayout(astSig.byteLayout == 0 ? 1 : 0);
            newSig.setFactor(astSig.factor);
            newSig.setOffset(astSig.offset);
            newSig.setPhysicalUnit(astSig.units);
            newSig.setDataType(astSig.dataType);
            message.addElement(newSig);
        }
        return message;
    }

    /**
     * Reads all messages and returns them in a vector
     * 
     * @return Vector An vector of messages containing the messages and signals
     *         from the files
     */
    private Vector readAllMessages() {
        // Messages are rebuilt from the tree on every call. Each call therefore returns new
        // Message objects, and edits to one set do not show up in the next.
        Enumeration msgs = ast.getMessages();
        Message message = null;
        Vector messageVector = new Vector();
        while (msgs.hasMoreElements()) {
            ASTMessage astm = (ASTMessage) msgs.nextElement();
            message = processASTMessage(astm);
            messageVector.add(message);
        }
        return messageVector;
    }

    /**
     * Returns enumeration of messages
     * 
     * @return Enumeration Enumeration of CAN messages
     */
    public Enumeration messages() {
        Vector messages = readAllMessages();
        return messages.elements();
    }

    /**
     * Generates a string representation of all of the messages and signal
     * parameters
     * 
     * @return String A string representation of messages and signal parameters
     */
    public String toString() {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println("-- Messages in file " + path);
        // Goes through messages(), so printing rebuilds every message from the tree.
        Enumeration messages = messages();
        while (messages.hasMoreElements()) {
            Message message = (Message) (messages.nextElement());
            printWriter.println(message);
        }
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * Main method call is used for testing the library
     */
    public static void main(String[] args) throws Exception {
        // run the object
        String fileString = args[0];
        // The dbc path must be the first argument; with no arguments, args[0] throws.
        DBC_CANdbReader canDBReader = new DBC_CANdbReader(fileString);
        System.out.println(canDBReader);
    }
}
