/*
 * Unchecked exception with a message and optional cause, so throwing methods need no throws
 * clause.
 */
package com.quavilor.designer.common;

public class QuavilorException extends RuntimeException {
	private static final long serialVersionUID = -7817033391879703182L;

	public QuavilorException(String message) {
		this(message, null);		
	}
	
	public QuavilorException(String message, Throwable cause) {
		super(message, cause);
	}
}
