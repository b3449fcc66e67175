package com.dranetor.data.xml;

public class Constants
{
    /**
     * The source type of a WSDL document.
     */
    public static final int WSDL_SOURCE_TYPE = 1;
}
