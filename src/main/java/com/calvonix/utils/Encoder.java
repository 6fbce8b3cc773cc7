/*
 * Declares a codec that writes bytes decoded from a string, or bytes encoded from a slice of an
 * array, to a stream and returns an int from each call.
 */
package com.calvonix.utils;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder
{

    int decode(String data, OutputStream out) throws IOException;

    int encode(byte data[], int off, int length, OutputStream out) throws IOException;

}
