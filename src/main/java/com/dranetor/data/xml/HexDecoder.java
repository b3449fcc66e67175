package com.dranetor.data.xml;

import java.util.HexFormat;

public class HexDecoder
{
    /**
     * Decode a hexadecimal string into a bytes array.
     * @param str
     * @return
     * @throws IllegalArgumentException if the text is not hexadecimal
     */
    public static byte[] decode(String str)
    {
        DriverResources.logger.debug("Entering HexDecoder.decode()");
        DriverResources.logger.debug("Exiting HexDecoder.decode()");
        return HexFormat.of().parseHex(str);
    }
}
