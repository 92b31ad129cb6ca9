/*
 * Data-free message, one of the StartState kinds.
 */
package com.mathworks.activationclient.model.message;

public class StartStateId implements StartState {
}
