package com.dranetor.data.xml;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlAnySimpleType;

/**
 * One field of XML data as DataMapping reads it: its name, its schema type, its text and its default.
 */
public class XmlFieldSource
{
    private String name;
    private SchemaType schemaType;
    private XmlAnySimpleType defaultValue;
    private boolean stringType;
    private String value = "";

    /**
     * @param name The name of the field.
     * @param schemaType The schema type of its element or attribute.
     * @param defaultValue The schema default of its element or attribute, or null.
     * @param stringType true if the field is asked for as text.
     */
    public XmlFieldSource(String name, SchemaType schemaType, XmlAnySimpleType defaultValue, boolean stringType)
    {
        this.name = name;
        this.schemaType = schemaType;
        this.defaultValue = defaultValue;
        this.stringType = stringType;
    }

    public String getName()
    {
        return name;
    }

    public SchemaType getSchemaType()
    {
        return schemaType;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = (value == null ? "" : value);
    }

    public boolean hasDefault()
    {
        return defaultValue != null;
    }

    public XmlAnySimpleType getDefaultValue()
    {
        return defaultValue;
    }

    public boolean isStringType()
    {
        return stringType;
    }

    public boolean isMixed()
    {
        return schemaType.getContentType() == SchemaType.MIXED_CONTENT;
    }

    public boolean isAny()
    {
        return schemaType.isURType() || schemaType.hasElementWildcards();
    }

    public Integer getMaxLength()
    {
        Integer length = getFacet(SchemaType.FACET_LENGTH);
        return length != null ? length : getFacet(SchemaType.FACET_MAX_LENGTH);
    }

    public Integer getMinLength()
    {
        Integer length = getFacet(SchemaType.FACET_LENGTH);
        return length != null ? length : getFacet(SchemaType.FACET_MIN_LENGTH);
    }

    public Integer getPrecision()
    {
        return getFacet(SchemaType.FACET_TOTAL_DIGITS);
    }

    public Integer getScale()
    {
        return getFacet(SchemaType.FACET_FRACTION_DIGITS);
    }

    private Integer getFacet(int facetCode)
    {
        XmlAnySimpleType facet = schemaType.getFacet(facetCode);
        return facet == null ? null : Integer.valueOf(facet.getStringValue());
    }
}
