package com.dranetor.data.xml;

import org.apache.log4j.Logger;

/**
 * The logger of the web-service mapping and the field attribute bits it hands to the data layer.
 */
public class WsdlHelper
{
    public static final Logger logger = DriverResources.logger;

    public static final int defaultAttributes = 0;

    public static final int stringAttributes = 1;
}
