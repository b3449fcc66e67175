package com.dranetor.data.xml;

import java.io.IOException;

import java.util.Base64;

public class Base64Encoder
{
    /**
     * Clone a bytes array.
     * @param bytes
     * @return
     */
    public static byte[] cloneBytes(byte bytes[])
    {
        DriverResources.logger.debug("Entering Base64Binary.getClone()");
        byte newBytes[] = new byte[bytes.length];
        System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
        DriverResources.logger.debug("Exiting Base64Binary.getClone()");
        return newBytes;
    }

    /**
     * Decode a Base64 string into a bytes array.
     * @param str
     * @return
     * @throws IOException
     */
    public static byte[] decodeBase64(String str) throws IOException
    {
        DriverResources.logger.debug("Entering Base64Binary.decode()");
        DriverResources.logger.debug("Exiting Base64Binary.decode()");
        return Base64.getMimeDecoder().decode(str);
    }

    /**
     * Encode a bytes array into a Base64 string.
     * @param bytes
     * @return
     */
    public static String encodeBase64(byte[] bytes)
    {
        DriverResources.logger.debug("Entering Base64Binary.encode()");
        DriverResources.logger.debug("Exiting Base64Binary.encode()");
        return Base64.getEncoder().encodeToString(bytes);
    }
}
