<?xml version="1.0" encoding="UTF-8"?>
<!-- Converts an ADO persisted recordset (its XDR rowset schema) into an XSD: one element for the row
     of each s:ElementType, with one attribute for each s:AttributeType, typed from its dt:type. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema"
    xmlns:s="uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882"
    xmlns:dt="uuid:C2F41010-65B3-11d1-A29F-00AA00C14882"
    xmlns:rs="urn:schemas-microsoft-com:rowset"
    exclude-result-prefixes="s dt rs">
  <xsl:output method="xml" indent="yes"/>

  <xsl:template match="/">
    <xs:schema targetNamespace="#RowsetSchema" elementFormDefault="qualified">
      <xsl:apply-templates select="//s:Schema[@id='RowsetSchema']/s:ElementType"/>
    </xs:schema>
  </xsl:template>

  <xsl:template match="s:ElementType">
    <xs:element name="{@name}">
      <xs:complexType>
        <xsl:apply-templates select="s:AttributeType"/>
      </xs:complexType>
    </xs:element>
  </xsl:template>

  <xsl:template match="s:AttributeType">
    <xsl:variable name="type" select="string((@dt:type | s:datatype/@dt:type)[1])"/>
    <xsl:variable name="maxLength" select="(@dt:maxLength | s:datatype/@dt:maxLength)[1]"/>
    <xs:attribute name="{@name}">
      <xsl:if test="@rs:maybenull='false'">
        <xsl:attribute name="use">required</xsl:attribute>
      </xsl:if>
      <xsl:choose>
        <xsl:when test="$type='i1'"><xsl:attribute name="type">xs:byte</xsl:attribute></xsl:when>
        <xsl:when test="$type='i2'"><xsl:attribute name="type">xs:short</xsl:attribute></xsl:when>
        <xsl:when test="$type='i4'"><xsl:attribute name="type">xs:int</xsl:attribute></xsl:when>
        <xsl:when test="$type='int'"><xsl:attribute name="type">xs:int</xsl:attribute></xsl:when>
        <xsl:when test="$type='i8'"><xsl:attribute name="type">xs:long</xsl:attribute></xsl:when>
        <xsl:when test="$type='ui1'"><xsl:attribute name="type">xs:unsignedByte</xsl:attribute></xsl:when>
        <xsl:when test="$type='ui2'"><xsl:attribute name="type">xs:unsignedShort</xsl:attribute></xsl:when>
        <xsl:when test="$type='ui4'"><xsl:attribute name="type">xs:unsignedInt</xsl:attribute></xsl:when>
        <xsl:when test="$type='ui8'"><xsl:attribute name="type">xs:unsignedLong</xsl:attribute></xsl:when>
        <xsl:when test="$type='r4'"><xsl:attribute name="type">xs:float</xsl:attribute></xsl:when>
        <xsl:when test="$type='r8'"><xsl:attribute name="type">xs:double</xsl:attribute></xsl:when>
        <xsl:when test="$type='float'"><xsl:attribute name="type">xs:double</xsl:attribute></xsl:when>
        <xsl:when test="$type='number'"><xsl:attribute name="type">xs:decimal</xsl:attribute></xsl:when>
        <xsl:when test="$type='fixed.14.4'"><xsl:attribute name="type">xs:decimal</xsl:attribute></xsl:when>
        <xsl:when test="$type='boolean'"><xsl:attribute name="type">xs:boolean</xsl:attribute></xsl:when>
        <xsl:when test="$type='dateTime'"><xsl:attribute name="type">xs:dateTime</xsl:attribute></xsl:when>
        <xsl:when test="$type='dateTime.tz'"><xsl:attribute name="type">xs:dateTime</xsl:attribute></xsl:when>
        <xsl:when test="$type='date'"><xsl:attribute name="type">xs:date</xsl:attribute></xsl:when>
        <xsl:when test="$type='time'"><xsl:attribute name="type">xs:time</xsl:attribute></xsl:when>
        <xsl:when test="$type='time.tz'"><xsl:attribute name="type">xs:time</xsl:attribute></xsl:when>
        <xsl:when test="$type='bin.base64'"><xsl:attribute name="type">xs:base64Binary</xsl:attribute></xsl:when>
        <xsl:when test="$type='bin.hex'"><xsl:attribute name="type">xs:hexBinary</xsl:attribute></xsl:when>
        <xsl:when test="$maxLength">
          <xs:simpleType>
            <xs:restriction base="xs:string">
              <xs:maxLength value="{$maxLength}"/>
            </xs:restriction>
          </xs:simpleType>
        </xsl:when>
        <xsl:otherwise><xsl:attribute name="type">xs:string</xsl:attribute></xsl:otherwise>
      </xsl:choose>
    </xs:attribute>
  </xsl:template>
</xsl:stylesheet>
