package com.ibm.designer.domino.ide.resources;

/**
 * Stand-in for the Designer resources layer: the design of a database cannot be read.
 */
public class NsfException extends Exception {
	private static final long serialVersionUID = 1L;

	public NsfException(String message) {
		super(message);
	}
}
