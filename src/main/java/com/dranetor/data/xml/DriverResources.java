package com.dranetor.data.xml;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The logger and the error messages of the XML driver.
 */
public class DriverResources
{
    public static final Logger logger = Logger.getLogger("com.dranetor.data.xml");

    public static final ResourceBundle messages = ResourceBundle.getBundle("com.dranetor.data.xml.messages");
}
