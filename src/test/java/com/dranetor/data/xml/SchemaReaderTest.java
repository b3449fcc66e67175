/*
 * Drives SchemaReader, InlineSchemaHelper and XdrSchemaConverter against XML written to a
 * temporary folder, and against an in-process HTTP server. Each case reads a data file and checks
 * the schema kind the reader reports. It then compiles the schema stream with SchemaCompiler and
 * looks up the expected global element, so a schema is judged by what compiles from it rather than
 * by its text. Failures are checked by the first sentence of the MappingException message.
 */
package com.dranetor.data.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SchemaReaderTest
{
    /**
     * Has no target namespace, so its root element is looked up under the plain name orders.
     */
    private static final String SCHEMA = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"orders\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"order\" type=\"xs:string\" maxOccurs=\"unbounded\"/>"
        + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    /**
     * An XDR schema with six attribute types, then one data row whose prefix z maps to
     * '#RowsetSchema'. The converted row element is later found under that same namespace.
     */
    private static final String ROWSET = "<xml xmlns:s='uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882'"
        + " xmlns:dt='uuid:C2F41010-65B3-11d1-A29F-00AA00C14882' xmlns:rs='urn:schemas-microsoft-com:rowset'"
        + " xmlns:z='#RowsetSchema'>\n"
        + "<s:Schema id='RowsetSchema'><s:ElementType name='row' content='eltOnly'>"
        + "<s:AttributeType name='id' rs:maybenull='false'><s:datatype dt:type='i4' dt:maxLength='4'/></s:AttributeType>"
        + "<s:AttributeType name='name'><s:datatype dt:type='string' dt:maxLength='40'/></s:AttributeType>"
        + "<s:AttributeType name='price' dt:type='number'/>"
        + "<s:AttributeType name='added'><s:datatype dt:type='dateTime.tz'/></s:AttributeType>"
        + "<s:AttributeType name='code'><s:datatype dt:type='uuid'/></s:AttributeType>"
        + "<s:AttributeType name='photo'><s:datatype dt:type='bin.hex'/></s:AttributeType>"
        + "<s:extends type='rs:rowbase'/></s:ElementType></s:Schema>\n"
        + "<rs:data><z:row id='1' name='Chai' price='18'/></rs:data></xml>";

    /**
     * A fresh folder for each test, removed afterwards, so fixed names such as data.xml can be
     * reused.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws Exception
    {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Compiles a single schema stream. A compile failure surfaces as MappingException.
     */
    private static SchemaTypeSystem compile(InputStream schema) throws MappingException
    {
        return SchemaCompiler.compile(new InputStream[] {schema});
    }

    /**
     * Writes the data under a fixed name. The last SchemaReader argument is 0 here;
     * refusesDataWithoutASchema shows that passing 1 instead makes the reader report kind 1 for
     * schema-less data rather than fail.
     */
    private SchemaReader read(String xml, String locationType) throws Exception
    {
        return new SchemaReader(new WsdlSource(write("data.xml", xml).getPath(), 0), locationType, 0);
    }

    @Test
    public void findsTheSchemaThatXmlDataReferences() throws Exception
    {
        String xsd = write("orders.xsd", SCHEMA).getPath();
        SchemaReader reader = read("<orders xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:noNamespaceSchemaLocation=\"" + xsd + "\"><order>a</order></orders>", "FromLocal");
        // Data that names its schema through noNamespaceSchemaLocation is reported as kind 2, and
        // the metadata URL is exactly the path written in that attribute.
        assertEquals(2, reader.getSchemaType());
        assertEquals(xsd, reader.getSchemaMetadataURL());
        assertNotNull(compile(reader.getSchemaStream()).findElement(new QName("orders")));
        assertTrue(new String(reader.getXMLStream().readAllBytes(), StandardCharsets.UTF_8).contains("<order>a</order>"));

        // "FromStream" tries the location as a URL, then as a local path
        reader = read("<o:orders xmlns:o=\"urn:o\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:schemaLocation=\"urn:o  " + xsd + "\"/>", "FromStream");
        // schemaLocation holds a namespace followed by a location, separated here by two spaces.
        // Only the location becomes the metadata URL.
        assertEquals(xsd, reader.getSchemaMetadataURL());
        assertNotNull(compile(reader.getSchemaStream()).findElement(new QName("orders")));

        try
        {
            // The same plain file path under FromHttp cannot be opened, so the constructor throws
            // the location error.
            read("<orders xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:noNamespaceSchemaLocation=\"" + xsd + "\"/>", "FromHttp");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(e.toDbErrorInfo().message.startsWith("The location could not be opened."));
        }
    }

    @Test
    public void loadsAReferencedSchemaOverHttp() throws Exception
    {
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/orders.xsd", exchange -> {
            byte[] body = SCHEMA.getBytes(StandardCharsets.UTF_8);
            // The exact byte count gives a fixed-length response. Closing the body stream
            // completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try
        {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/orders.xsd";
            SchemaReader reader = read("<orders xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:noNamespaceSchemaLocation=\"" + url + "\"/>", "FromHttp");
            assertEquals(2, reader.getSchemaType());
            assertNotNull(compile(reader.getSchemaStream()).findElement(new QName("orders")));
        }
        finally
        {
            // Stopping in finally, with no delay, frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void wrapsAnInlineSchemaForItsRootElement() throws Exception
    {
        // The inline schema declares order and note as global elements, but the data holds only
        // order. The generated root still gets both as children, in declaration order, so note is
        // property 1.
        SchemaReader reader = read("<orders><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"order\" type=\"xs:string\"/><xs:element name=\"note\" type=\"xs:string\"/>"
            + "</xs:schema><order>a</order></orders>", "FromLocal");
        // An inline schema is reported as kind 3, against 2 for a referenced one.
        assertEquals(3, reader.getSchemaType());
        SchemaGlobalElement root = compile(reader.getSchemaStream()).findElement(new QName("orders"));
        assertEquals(2, root.getType().getElementProperties().length);
        assertEquals("note", root.getType().getElementProperties()[1].getName().getLocalPart());

        // a target namespace, declared with a prefix or not; the root's own attributes stay off the schema
        String[] declarations = {"", " xmlns:o=\"urn:o\""};
        // Both passes use the same document, once without and once with a prefix bound to the
        // target namespace. Each time, the generated root must land in urn:o and take order in
        // urn:o as its child.
        for (int i = 0; i < declarations.length; i++)
        {
            InlineSchemaHelper helper = new InlineSchemaHelper(new StringReader("<orders date=\"2024-01-01\">"
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:o\"" + declarations[i] + ">"
                + "<xs:element name=\"order\" type=\"xs:string\"/></xs:schema><order xmlns=\"urn:o\">a</order></orders>"));
            root = compile(helper.getSchemaStream()).findElement(new QName("urn:o", "orders"));
            assertEquals(new QName("urn:o", "order"), root.getType().getElementProperties()[0].getName());
        }
    }

    @Test
    public void keepsADataSetSchemaAsItIs() throws Exception
    {
        // This schema already declares the root NewDataSet itself, so exactly one global element
        // must come out of compiling it.
        InlineSchemaHelper helper = new InlineSchemaHelper(new StringReader("<NewDataSet>"
            + "<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">"
            + "<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"><xs:complexType>"
            + "<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Table\"><xs:complexType><xs:sequence>"
            + "<xs:element name=\"id\" type=\"xs:int\" minOccurs=\"0\"/></xs:sequence></xs:complexType></xs:element>"
            + "</xs:choice></xs:complexType></xs:element></xs:schema><Table><id>1</id></Table></NewDataSet>"));
        assertTrue(helper.isInlineSchema());
        SchemaTypeSystem types = compile(helper.getSchemaStream());
        assertEquals(1, types.globalElements().length);
        assertEquals("NewDataSet", types.globalElements()[0].getName().getLocalPart());

        // A document with no xs:schema child is not treated as inline.
        assertFalse(new InlineSchemaHelper(new StringReader("<orders><order/></orders>")).isInlineSchema());
    }

    @Test
    public void convertsTheRowsetSchemaOfAnAdoRecordset() throws Exception
    {
        SchemaReader reader = read(ROWSET, "FromLocal");
        // A rowset schema is reported as kind 4, and its row element is found in the namespace
        // bound to z.
        assertEquals(4, reader.getSchemaType());
        SchemaType row = compile(reader.getSchemaStream()).findElement(new QName("#RowsetSchema", "row")).getType();
        // Each of the six AttributeType entries becomes an attribute of row.
        assertEquals(6, row.getAttributeProperties().length);
        String[][] expected = {{"id", "int"}, {"name", "string"}, {"price", "decimal"}, {"added", "dateTime"},
            {"code", "string"}, {"photo", "hexBinary"}};
        // Each attribute's type is walked up to its first builtin base, because a restricted type
        // such as name's 40-character string is not builtin itself. The expected mapping is: i4 to
        // int, number to decimal, dateTime.tz to dateTime, uuid to string and bin.hex to
        // hexBinary.
        for (int i = 0; i < expected.length; i++)
        {
            SchemaType type = row.getAttributeProperty(new QName(expected[i][0])).getType();
            while (!type.isBuiltinType())
                type = type.getBaseType();
            assertEquals(expected[i][0], expected[i][1], type.getName().getLocalPart());
        }
        // rs:maybenull='false' makes id required (minOccurs 1); name, which lacks it, is optional
        // (minOccurs 0).
        assertEquals(1, row.getAttributeProperty(new QName("id")).getMinOccurs().intValue());
        assertEquals(0, row.getAttributeProperty(new QName("name")).getMinOccurs().intValue());
        // dt:maxLength='40' survives conversion as a maxLength facet on the type of name.
        assertEquals("40", row.getAttributeProperty(new QName("name")).getType().getFacet(SchemaType.FACET_MAX_LENGTH).getStringValue());
    }

    @Test
    public void detectsRowsetSchemasOnly() throws Exception
    {
        XdrSchemaConverter converter = new XdrSchemaConverter();
        // An element named Schema with an id, outside the XDR namespace, is classed as other
        // rather than as a rowset.
        assertEquals(XdrSchemaConverter.KIND_ROWSET, converter.detectRowsetSchema(new StringReader(ROWSET)));
        assertEquals(XdrSchemaConverter.KIND_OTHER, converter.detectRowsetSchema(new StringReader("<a><Schema id=\"x\"/></a>")));
        // The conversion stylesheet must be reachable under this resource path.
        assertNotNull(XdrSchemaConverter.openResource("com/dranetor/data/xml/xdr-xsd-converter.xslt"));
        try
        {
            // An unclosed root element cannot be transformed, and the failure arrives as a
            // MappingException carrying the XSLT key.
            converter.convertXdrToXsd(new ByteArrayInputStream("<a>".getBytes(StandardCharsets.UTF_8)));
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(e.toDbErrorInfo().message.startsWith("The XSLT script could not be applied."));
        }
    }

    @Test
    public void refusesDataWithoutASchema() throws Exception
    {
        try
        {
            // Data that has neither a schema reference nor an inline schema fails with a message
            // that has nothing after its newline.
            read("<orders><order>a</order></orders>", "FromLocal");
            fail();
        }
        catch (MappingException e)
        {
            assertEquals("The XML data neither references nor contains a schema.\n", e.toDbErrorInfo().message);
        }
        // The same kind of schema-less document is accepted when 1 is passed last, and is reported
        // as kind 1.
        SchemaReader skipped = new SchemaReader(new WsdlSource(write("other.xml", "<orders/>").getPath(), 0), "FromLocal", 1);
        assertEquals(1, skipped.getSchemaType());
    }
}
