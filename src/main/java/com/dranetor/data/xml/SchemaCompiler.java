/*
 * Compiles schema documents together with XmlBeans, over the built-in type system. Each non-null
 * stream is read fully into bytes and parsed as an XmlObject. The bytes are kept in texts, in the
 * same order as the parsed documents in schemas, so that failure() can explain an error against
 * the text of the right document. A read error becomes a MappingException that carries the
 * IOException. A parse or compile error becomes a MappingException whose detail comes from
 * SchemaErrorMessages.
 */
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Compiles a set of schema documents into one type system.
 */
public class SchemaCompiler
{
    /**
     * Compile schemas together over the built-in type system.
     * @param streams The schema documents; null entries are skipped.
     * @return The compiled type system.
     * @throws MappingException
     */
    public static SchemaTypeSystem compile(InputStream[] streams) throws MappingException
    {
        DriverResources.logger.debug("Entering SchemaCompiler.compile()");
        // texts and schemas are filled together, so index i of one matches index i of the other; a
        // skipped null stream is in neither list.
        List texts = new ArrayList();
        List schemas = new ArrayList();
        for (int i = 0; i < streams.length; i++)
        {
            if (streams[i] == null)
                continue;
            byte[] text;
            try
            {
                // The bytes are read once, so the same text can be parsed here and read again
                // later to explain an error.
                text = streams[i].readAllBytes();
            }
            catch (IOException e)
            {
                DriverResources.logger.debug("Exiting SchemaCompiler.compile()");
                throw new MappingException(DbError.DbErr_InvalidArgument, "ParseFileFailed", e);
            }
            texts.add(text);
            try
            {
                // The catch takes any Exception, not only XmlException; failure() wraps any other
                // exception into an XmlException.
                schemas.add(XmlObject.Factory.parse(new ByteArrayInputStream(text)));
            }
            catch (Exception e)
            {
                DriverResources.logger.debug("Exiting SchemaCompiler.compile()");
                throw failure(e, text);
            }
        }
        try
        {
            XmlObject[] schemaArray = (XmlObject[]) schemas.toArray(new XmlObject[schemas.size()]);
            SchemaTypeSystem sts = XmlBeans.compileXsd(schemaArray, XmlBeans.getBuiltinTypeSystem(), new XmlOptions());
            DriverResources.logger.debug("Exiting SchemaCompiler.compile()");
            return sts;
        }
        catch (XmlException e)
        {
            // explain the error over the document it was found in, else over the first one
            int index = 0;
            // The error, or its cursor location, may be missing; the index then stays 0.
            XmlCursor cursor = (e.getError() == null ? null : e.getError().getCursorLocation());
            if (cursor != null)
            {
                // Moving to the start of the document makes getObject return the parsed document,
                // which can then be looked up in schemas; a lookup that finds nothing gives -1,
                // which Math.max turns into 0.
                cursor.toStartDoc();
                index = Math.max(0, schemas.indexOf(cursor.getObject()));
            }
            DriverResources.logger.debug("Exiting SchemaCompiler.compile()");
            throw failure(e, (byte[]) texts.get(index));
        }
    }

    private static MappingException failure(Exception e, byte[] text)
    {
        // Wrapping keeps the message and sets the original exception as the cause, so
        // SchemaErrorMessages always receives an XmlException.
        XmlException failure = (e instanceof XmlException) ? (XmlException) e : new XmlException(e.getMessage(), e);
        // The document text is decoded as UTF-8 here, whatever encoding it declares.
        String detail = SchemaErrorMessages.explainError(failure,
            new InputStreamReader(new ByteArrayInputStream(text), StandardCharsets.UTF_8));
        return new MappingException(DbError.DbErr_InvalidArgument, "ParseFileFailed", detail);
    }
}
