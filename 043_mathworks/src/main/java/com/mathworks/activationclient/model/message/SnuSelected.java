/*
 * Marker message type that carries no data at all.
 */
package com.mathworks.activationclient.model.message;

public class SnuSelected implements ActivationMessage {
}
