package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Finds the schema for an XML source, checking in order: a referenced location, an inline schema,
 * then an ADO rowset. The result is recorded as schemaType 2, 3 or 4.
 */
public class SchemaReader
{
    private WsdlSource xmlData = null;
    private int schemaType = 0;
    private String schemaMetadataUrl = null;
    private InputStream schemaStream = null;
    private String locationType = null;

    /**
     * The constructor.
     * @param xmlData An object of XMLDataStore.
     * @param locationType The type of schema location.
     * @param schemaType The type of the schema.
     * @throws MappingException
     */
    public SchemaReader(WsdlSource xmlData, String locationType, int schemaType) throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaReader(XmlDataStore xmlData, String locationType, int schemaType)");
        this.xmlData = xmlData;
        this.locationType = locationType;
        this.schemaType = schemaType;
        // All detection happens here. Construction fails when no schema can be found.
        this.processXMLData();
        DriverResources.logger.debug("Exiting SchemaReader(XmlDataStore xmlData, String locationType, int schemaType)");
    }

    /**
     * Get the type of the schema.
     * @return The type of the schema.
     */
    public int getSchemaType()
    {
        DriverResources.logger.debug("Entering SchemaReader.getSchemaType()");
        DriverResources.logger.debug("Exiting SchemaReader.getSchemaType()");
        return this.schemaType;
    }

    /**
     * Get the schema stream.
     * @return The schema stream.
     */
    public InputStream getSchemaStream()
    {
        DriverResources.logger.debug("Entering SchemaReader.getSchemaStream()");
        DriverResources.logger.debug("Exiting SchemaReader.getSchemaStream()");
        return this.schemaStream;
    }

    /**
     * Get the XML stream.
     * @return The XML stream.
     * @throws MappingException
     */
    public InputStream getXMLStream() throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaReader.getXMLStream()");
        DriverResources.logger.debug("Exiting SchemaReader.getXMLStream()");
        return this.xmlData.getXmlStream();
    }

    /**
     * Get the metadata of the schema,it would be the URL or the schema.
     * @return The metadata of the schema,it would be the URL or the schema.
     */
    public String getSchemaMetadataURL()
    {
        DriverResources.logger.debug("Entering SchemaReader.getSchemaMetadataURL()");
        DriverResources.logger.debug("Exiting SchemaReader.getSchemaMetadataURL()");
        return this.schemaMetadataUrl;
    }

    /**
     * Check if the schema referenced by XML is inline.
     * @return true if it is inline,otherwise false.
     * @throws MappingException
     */
    private boolean isInline() throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaReader.isInline()");
        boolean locResult = false;
        InlineSchemaHelper ish = new InlineSchemaHelper(xmlData.getDocument());
        locResult = ish.isInlineSchema();
        // The stream is set only when an inline schema is found, so a miss leaves it untouched.
        if(locResult) schemaStream = ish.getSchemaStream();
        DriverResources.logger.debug("Exiting SchemaReader.isInline()");
        return locResult;
    }

    /**
     * Check if the schema referenced by XML is from ADO.
     * @return true if it is from ADO,otherwise false.
     * @throws MappingException
     */
    private boolean isADO() throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaReader.isADO()");
        boolean locResult = false;
        XdrSchemaConverter xsc = new XdrSchemaConverter();
        if(xsc.detectRowsetSchema(xmlData.getContent()) == XdrSchemaConverter.KIND_ROWSET)
        {
            // The XML stream is read again here to produce the converted schema.
            schemaStream = xsc.convertXdrToXsd(xmlData.getXmlStream());
            locResult = true;
        }
        DriverResources.logger.debug("Exiting SchemaReader.isADO()");
        return locResult;
    }

    /**
     * Read the schema held in memory as text, leaving its stream to be read again.
     * @return The text of the schema.
     */
    private String schemaText()
    {
        DriverResources.logger.debug("Entering SchemaReader.schemaText()");
        // This requires schemaStream to be a ByteArrayInputStream. The bytes are decoded as UTF-8
        // whatever encoding the schema declares.
        ByteArrayInputStream schemaBytes = (ByteArrayInputStream) this.schemaStream;
        String text = new String(schemaBytes.readAllBytes(), StandardCharsets.UTF_8);
        // Rewinds to the mark, which for a fresh ByteArrayInputStream is its start, so
        // getSchemaStream can still be read in full.
        schemaBytes.reset();
        DriverResources.logger.debug("Exiting SchemaReader.schemaText()");
        return text;
    }

    /**
     * Check if the XML references a schema.
     * @return true if a schema is referenced,otherwise false.
     * @throws MappingException
     */
    private boolean isReferenced() throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaReader.isReferenced()");
        boolean locResult = false;
        try
        {
            //First try to get a schema referenced by schemaLocation
            schemaMetadataUrl = xmlData.getAttributeValue("schemaLocation");
            if(null == this.schemaMetadataUrl)
            {
                //then try to get a schema referenced by noNamespaceSchemaLocation
                schemaMetadataUrl = xmlData.getAttributeValue("noNamespaceSchemaLocation");
                if(null == schemaMetadataUrl)
                    locResult = false;
                else
                    locResult = true;
            }
            else
                locResult = true;
        }
        catch (MappingException e)
        {
            DriverResources.logger.debug("Exiting SchemaReader.isReferenced()");
            throw e;
        }
        DriverResources.logger.debug("Exiting SchemaReader.isReferenced()");
        return locResult;
    }

    /**
     * Process the XML data.To get the schema referenced by the XML,it may be in
     * three formats:
     * 1. The XML referenced the schema by schemaLocation and noNamesSpaceSchemaLocation.
     * 2. The XML contains the schema in the XML document.
     * 3. The schema from ADO.
     *
     * @throws MappingException
     */
    private void processXMLData() throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaReader.processXMLData()");
        // With schemaType 1 detection is skipped, and the stream and metadata stay null.
        if(schemaType != 1)
        {
            // Determine whether the schema is referenced by schemaLocation,
            // noNamespaceSchemaLocation, or does not exist at all.
            if(isReferenced())
            {
                //If the schema is referenced, check the schemaLocation
                schemaType = 2;
                try{
                    // locationType must not be null. "FromLocal" loads only locally. Other types
                    // try SchemaLoader.load first, and only "FromStream" falls back to a local
                    // load on failure.
                    if(locationType.equals("FromLocal"))
                        schemaStream = SchemaLoader.loadLocal(schemaMetadataUrl);
                    else
                    {
                        try{
                            schemaStream = SchemaLoader.load(schemaMetadataUrl, null, null);
                        }
                        catch(MappingException mappingException)
                        {
                            if(locationType.equals("FromStream"))
                            {
                                try{
                                    schemaStream = SchemaLoader.loadLocal(schemaMetadataUrl);
                                }
                                catch(MappingException me)
                                {throw me;}
                            }
                            else
                            {throw mappingException;}
                        }
                    }
                }
                catch(MappingException mappingException)
                {
                    DriverResources.logger.debug("Exiting  SchemaReader.processXMLData()");
                    throw mappingException;
                }
                //If the schema is an inline schema
            }else if(isInline())
            {
                schemaType = 3;
                // For inline and ADO schemas the metadata holds the schema text itself rather than
                // a URL.
                schemaMetadataUrl = schemaText();
            }else if(isADO())
            {
                schemaType = 4;
                schemaMetadataUrl = schemaText();
            }else{
                // The fields are cleared before throwing, so no partial result is left behind.
                schemaType = 0;
                schemaMetadataUrl = null;
                schemaStream = null;
                throw new MappingException(DbError.DbErr_InvalidArgument, "NoRefSchema");
            }
        }
        DriverResources.logger.debug("Exiting SchemaReader.processXMLData()");
    }
}
