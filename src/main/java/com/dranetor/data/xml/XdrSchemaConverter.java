/*
 * Detects whether an XML stream carries a rowset schema in XDR form, and converts XDR schemas to
 * XSD by running a bundled XSLT stylesheet. detectRowsetSchema scans the input with a pull parser
 * and returns a KIND_ constant. convertXdrToXsd loads the stylesheet through openResource and
 * buffers the transformed output in memory. Neither method calls the other.
 */
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import org.apache.xml.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.gjt.xpp.XmlPullParser;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.gjt.xpp.XmlStartTag;
import org.gjt.xpp.impl.tokenizer.TokenizerException;
import org.w3c.dom.Document;

/**
 * XdrSchemaConverter - contains functionality to detect and convert if needed schemas in
 * the xdr format to the w3c xsd schema.
 */
public class XdrSchemaConverter
{
    /**
     * creates a converter.
     */
	public XdrSchemaConverter()
	{
        super();
	}

    /**
     * the schema tag.
     */
	private final static String schemaTagName = "Schema";
    
    /**
     * the rowset namespace.
     */
	private final static String rowsetNamespace = "urn:schemas-microsoft-com:rowset";
 
 	/**
 	 * Result codes; detectRowsetSchema returns only KIND_ROWSET or KIND_OTHER.
 	 */
 	public static final int KIND_NONE 		= 0;
 	public static final int KIND_ROWSET 		= 1;		
  	public static final int KIND_OTHER 		= 2;		
  
	/**
	 * The whole transformation runs before this returns, so the result is an in-memory copy of the
	 * XSD output. Configuration, transformation and stylesheet I/O failures all surface as
	 * MappingException with "XSLTScriptProcess".
	 */
	public InputStream convertXdrToXsd(InputStream xdr_stream)
		throws MappingException
	{
		ByteArrayOutputStream xsd_stream = new ByteArrayOutputStream();	
		TransformerFactory tfactory = TransformerFactory.newInstance();

		// keep the transformation from fetching external DTDs and entities
		try
		{
			// Support for this attribute varies by factory; an unsupported attribute throws
			// IllegalArgumentException, which is ignored below so that conversion still proceeds.
			tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		}
		catch(IllegalArgumentException iaex)
		{
			// the factory does not support the attribute
		}

		// open xsl stream, closed once the transformation is done
		try(InputStream converter_stream = openResource("com/dranetor/data/xml/xdr-xsd-converter.xslt"))
		{
			tfactory.newTransformer(new StreamSource(converter_stream)).transform(
				new StreamSource(xdr_stream), new StreamResult(xsd_stream));
		}
		catch(TransformerConfigurationException tex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"XSLTScriptProcess", tex);
		}
		catch(TransformerException tex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"XSLTScriptProcess", tex);
		}
		catch(IOException ioex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"XSLTScriptProcess", ioex);
		}

		byte[] xsdBytes = xsd_stream.toByteArray();

		return new ByteArrayInputStream(xsdBytes);
	}

    /**
     * detects a rowset schema in a stream of data we are reading.
     * 
     * Returns KIND_ROWSET if it contains an xdr rowset schema, else KIND_OTHER.
     * 
     * @throws com.dranetor.data.xml.MappingException
     */
    public int detectRowsetSchema(Reader inputStream) throws MappingException
    {
        XmlStartTag stag;
        XmlPullParser parser;

        try
        {
            stag = XmlPullParserFactory.newInstance().newStartTag();
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setNamespaceAware(true);
            parser.setNamespaceAttributesReporting(true);
            parser.setAllowedMixedContent(false);
            parser.setInput(inputStream);
        }
        catch (XmlPullParserException xppex)
        {
            throw new MappingException(DbError.DbErr_InvalidArgument,"SetParserFailed", xppex);
        }
        
        // Stays KIND_OTHER unless a match is found, which includes input that is not XML at all.
        int result = KIND_OTHER;
        
        try
        {
            byte event;

            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT)
            {
                switch (event)
                {
                case XmlPullParser.START_TAG:
                    parser.readStartTag(stag);

                    // Only a Schema tag that is a direct child of the root counts, and its
                    // namespace is not checked. A match returns at once without reading the rest
                    // of the input. For example, a root with a child Schema id="RowsetSchema"
                    // yields KIND_ROWSET, while the same tag nested one level deeper yields
                    // KIND_OTHER.
                    if (parser.getDepth() == 2 && stag.getLocalName().equals(schemaTagName) )
                    {
                        int count = stag.getAttributeCount();

                        for (int i = 0; i < count; i++)
                        {
                            String attr = stag.getAttributeLocalName(i);

                            if (!attr.equals("id"))
    							continue;

							if (stag.getAttributeValue(i).equals("RowsetSchema"))
                            {
                                return KIND_ROWSET;
                            }
                        }
                    }
                    break;
                }
            }
        }
        catch(TokenizerException tex)
        {
        	// case where accidentally returned something that was not XML
        }        
        catch (XmlPullParserException xppex)
        {
            throw new MappingException(DbError.DbErr_InvalidArgument,"ParseFileFailed", xppex);
        }
        catch (java.io.IOException ioex)
        {
            throw new MappingException(DbError.DbErr_InvalidArgument,"ParseFileFailed", ioex);
        }

        return result;
    }
        	
	/**
	 * serializes a document.
	 * 
	 * @param doc the document to serialize
	 * @throws com.dranetor.data.xml.MappingException
	 */
	private byte[] serializeToBytes(org.w3c.dom.Document doc) 
		throws MappingException
    {

        // Serializes the document into memory and returns its bytes; a write failure becomes
        // MappingException with "ParseFileFailed".
        XMLSerializer serializer = new XMLSerializer();

        //create a memory stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //serialize DOM
        serializer.setOutputByteStream(baos);
        try
        {
            serializer.serialize(doc);
        }
        catch (java.io.IOException ioex)
        {
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"ParseFileFailed", ioex);
        }

        return baos.toByteArray();
    }

    /**
     * opens a resource through the context class loader.
     */
    public static InputStream openResource(String location) throws MappingException
    {
        // Looks the path up through the current thread's context class loader, relative to the
        // classpath root. A missing resource throws "FileNotFound" naming the path, and a failure
        // to open rethrows with the same code. The caller owns the returned stream and must close
        // it.
        URL url = Thread.currentThread().getContextClassLoader().getResource(location);
        
        try
		{
        	if(url == null) 		
            	throw new MappingException(DbError.DbErr_InvalidArgument, "FileNotFound", 
            			"Cannot open file in driver's jar package: " + location);
        
			return url.openStream();
		}
		catch(IOException ioex)
		{
            throw new MappingException(DbError.DbErr_InvalidArgument, "FileNotFound", ioex);	
		}
    }    
}
