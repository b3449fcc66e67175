package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.gjt.xpp.XmlPullParser;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.gjt.xpp.XmlStartTag;

/**
 * The in-memory copy of a WSDL or of XML data: its bytes are read once and served as often as asked.
 */
public class WsdlSource
{
    private byte[] content;

    /**
     * Read a local file.
     * @param location The path of the file.
     * @param sourceType The kind of document (Constants.WSDL_SOURCE_TYPE for a WSDL).
     * @throws MappingException
     */
    public WsdlSource(String location, int sourceType) throws MappingException
    {
        DriverResources.logger.debug("Entering WsdlSource(String location, int sourceType)");
        content = readAll(SchemaLoader.loadLocal(location), "FileNotFound");
        DriverResources.logger.debug("Exiting WsdlSource(String location, int sourceType)");
    }

    /**
     * Read an http or https URL.
     * @param location The URL.
     * @param user The user for Basic authentication, or null.
     * @param password The password of the user.
     * @param sourceType The kind of document (Constants.WSDL_SOURCE_TYPE for a WSDL).
     * @param timeout The timeout in milliseconds, 0 for none.
     * @throws MappingException
     */
    public WsdlSource(String location, String user, String password, int sourceType, long timeout) throws MappingException
    {
        DriverResources.logger.debug("Entering WsdlSource(String location, String user, String password, int sourceType, long timeout)");
        content = readAll(SchemaLoader.load(location, user, password, timeout), "OpenStreamFailed");
        DriverResources.logger.debug("Exiting WsdlSource(String location, String user, String password, int sourceType, long timeout)");
    }

    private static byte[] readAll(InputStream stream, String errorKey) throws MappingException
    {
        try
        {
            try
            {
                return stream.readAllBytes();
            }
            finally
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            throw new MappingException(DbError.DbErr_InvalidArgument, errorKey, e);
        }
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(content);
    }

    public InputStream getXmlStream()
    {
        return getInputStream();
    }

    public Reader getDocument()
    {
        return new InputStreamReader(getInputStream(), StandardCharsets.UTF_8);
    }

    public Reader getContent()
    {
        return getDocument();
    }

    /**
     * Get the value of an attribute of the root element.
     * @param localName The local name of the attribute.
     * @return The value, or null when the root element has no such attribute. For schemaLocation,
     * which holds namespace and location pairs, the location of the first pair.
     * @throws MappingException
     */
    public String getAttributeValue(String localName) throws MappingException
    {
        DriverResources.logger.debug("Entering WsdlSource.getAttributeValue()");
        String value = null;
        try
        {
            XmlStartTag stag = XmlPullParserFactory.newInstance().newStartTag();
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setNamespaceAware(true);
            parser.setInput(getDocument());
            byte event;
            while ((event = parser.next()) != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT)
                ;
            if (event == XmlPullParser.START_TAG)
                parser.readStartTag(stag);
            for (int i = 0; i < stag.getAttributeCount(); i++)
            {
                if (stag.getAttributeLocalName(i).equals(localName))
                    value = stag.getAttributeValue(i).trim();
            }
        }
        catch (XmlPullParserException e)
        {
            DriverResources.logger.debug("Exiting WsdlSource.getAttributeValue()");
            throw new MappingException(DbError.DbErr_InvalidArgument, "ParseFileFailed", e);
        }
        catch (IOException e)
        {
            DriverResources.logger.debug("Exiting WsdlSource.getAttributeValue()");
            throw new MappingException(DbError.DbErr_InvalidArgument, "ParseFileFailed", e);
        }
        if (value != null && localName.equals("schemaLocation"))
        {
            String[] pairs = value.split("\\s+");
            value = pairs[pairs.length > 1 ? 1 : 0];
        }
        DriverResources.logger.debug("Exiting WsdlSource.getAttributeValue()");
        return value;
    }
}
