package com.beltevan.yikouguo_m.base64;

import java.io.IOException;

/**
 * This exception indicates that no more characters can be read from the
 * underlying input stream.
 */
public class CEStreamExhausted extends IOException {
	/**
	 * Has no message, so callers can tell end of input by the type alone.
	 */
	private static final long serialVersionUID = 1L;
}
