/*
 * Checks how MappingException builds an error record: the message of its key, then a newline, then
 * either a detail string or the message of a nested cause. It also checks that SchemaErrorMessages
 * rewrites schema-compiler errors, using the document that failed to compile. Codes are given
 * either as DbError values or as plain integers.
 */
package com.dranetor.data.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbErrorInfo;

import java.io.IOException;
import java.io.StringReader;

import org.apache.xmlbeans.XmlException;
import org.junit.Test;

public class MappingExceptionTest
{
    @Test
    public void reportsTheMessageOfItsKeyWithTheDetail()
    {
        // An integer code comes back as the DbError whose value() equals it. With no detail, the
        // message still ends in the newline that would come before a detail.
        DbErrorInfo info = new MappingException(29, "XML_unknownDataType").toDbErrorInfo();
        assertEquals(29, info.error.value());
        assertEquals("The XML data type is not supported.\n", info.message);

        info = new MappingException(DbError.DbErr_InvalidArgument, "NoOutputTable", "method Order").toDbErrorInfo();
        assertSame(DbError.DbErr_InvalidArgument, info.error);
        assertEquals("The web service method has no output.\nmethod Order", info.message);

        // When a cause is given instead of a detail string, the cause is kept as the nested
        // exception and its message becomes the detail. The two keys checked here show this.
        IOException cause = new IOException("disk gone");
        MappingException e = new MappingException(DbError.DbErr_InvalidArgument, "FileNotFound", cause);
        assertSame(cause, e.getNestedException());
        assertEquals("The file was not found.\ndisk gone", e.toDbErrorInfo().message);
        assertEquals("The file could not be parsed.\ndisk gone", new MappingException(36, "ParseFileFailed", cause).toDbErrorInfo().message);
    }

    @Test
    public void explainsSchemaErrors()
    {
        // A null error with a null reader gives an empty text rather than an exception.
        assertEquals("", SchemaErrorMessages.explainError(null, null));
        assertEquals("This is not a schema doc. The root tag is 'p:doc' with namespace 'urn:p'. Schema should have root tag"
            + " 'schema' with namespace 'http://www.w3.org/2001/XMLSchema'",
            SchemaErrorMessages.explainError(new XmlException("error: Content is not allowed in prolog."),
                new StringReader("<p:doc xmlns:p=\"urn:p\"/>")));
        String include = SchemaErrorMessages.explainError(new XmlException("error: URL \"parts.xsd\" is not well-formed"),
            new StringReader("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n"
                + "<xs:include schemaLocation=\"parts.xsd\"/></xs:schema>"));
        assertTrue(include, include.startsWith("error: The schema import/include local path must start with \"file:///\" - "));
        assertTrue(include, include.contains("at line 2"));
        // An error that matches no known pattern is returned unchanged, and a null reader is
        // accepted in that case.
        assertEquals("error: something else", SchemaErrorMessages.explainError(new XmlException("error: something else"), null));
    }
}
