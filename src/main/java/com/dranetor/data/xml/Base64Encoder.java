package com.dranetor.data.xml;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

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
        BASE64Decoder dec = new BASE64Decoder();
        DriverResources.logger.debug("Exiting Base64Binary.decode()");
        return dec.decodeBuffer(str);
    }

    /**
     * Encode a bytes array into a Base64 string.
     * @param bytes
     * @return
     */
    public static String encodeBase64(byte[] bytes)
    {
        DriverResources.logger.debug("Entering Base64Binary.encode()");
        BASE64Encoder tmpEnc = new BASE64Encoder();
        DriverResources.logger.debug("Exiting Base64Binary.encode()");
        return tmpEnc.encode(bytes);
    }
}
