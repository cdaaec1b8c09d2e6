package com.borland.bms.common.exception;

/**
 * Thrown when the program cannot start up, for example when its database cannot be reached.
 */
public class InitializationException extends RuntimeException {

	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
