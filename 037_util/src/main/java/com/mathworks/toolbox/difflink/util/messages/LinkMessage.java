package com.mathworks.toolbox.difflink.util.messages;

/**
 * All messages sent to diff programs using the given 
 * communications protocol should be sub-interfaces of LinkMessage, which specify 
 * the arguments for the behaviour required.
 * 
 * To create a message, define an interface extending LinkMessage in this package
 * containing an accessor and mutator of any state that you wish to pass in 
 * the message. Implementations of your interface only need to have a public 
 * default constructor/factory and should have getters and setters for all state,  
 * define equals and hashcode based with reflection, and implement Serializable. 
 * Where a type is used that implements JavaBeans, your getters and setters for
 * that type should use String. For example, getFile (String path) for a type 
 * containing File. For dates, use long instead of date. Where a type is an 
 * enumerator, use String instead of enum.
 * 
 * When pairing with an XMLEncoder and XMLDecoder respectively, they must be parameterized
 * with an implementation or sub-type of the interface defined as a message. They
 * can only successfully decode messages created by an XMLEncoder with the same
 * parameter to a message with the same parameter.
 */
public interface LinkMessage {
}
