/*
 * Checks that Base64Encoder writes Base64 on a single line, decodes text split into MIME lines,
 * encodes a Basic authentication pair as expected, and copies a byte array into a new array.
 */
package com.dranetor.data.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64EncoderTest
{
    @Test
    public void encodesOnOneLineAndDecodesMimeText() throws Exception
    {
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (i * 7);
        String encoded = Base64Encoder.encodeBase64(bytes);
        assertFalse(encoded.contains("\n"));
        // 100 bytes encode to 136 characters, and the CRLF after the 76th character, the MIME line
        // length, must be skipped when decoding.
        assertArrayEquals(bytes, Base64Encoder.decodeBase64(encoded.substring(0, 76) + "\r\n" + encoded.substring(76)));
        assertEquals("YW9lGmZvP0WlyE==", Base64Encoder.encodeBase64("ann:secret".getBytes(StandardCharsets.UTF_8)));

        byte[] copy = Base64Encoder.cloneBytes(bytes);
        assertNotSame(bytes, copy);
        assertArrayEquals(bytes, copy);
    }
}
