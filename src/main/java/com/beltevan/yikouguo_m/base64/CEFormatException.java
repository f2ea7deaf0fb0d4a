package com.beltevan.yikouguo_m.base64;

import java.io.IOException;

/**
 * This exception indicates an invalid string to be decoded.
 */
public class CEFormatException extends IOException {
	/**
	 * Fixed serial version. A serialized instance only deserializes against the same value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new instance of this class for the specific error message
	 * 
	 * @param reason
	 *            the detail error message
	 */
	public CEFormatException(String reason) {
		super(reason);
	}
}
