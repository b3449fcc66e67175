/*
 * Runs WsdlParser end to end against two OrderService instances started once for the whole class:
 * one open, and one built with a user and password. It also runs against WSDL copies saved to a
 * temporary folder. A parser is built from a location, a user, a password and a location type.
 * Before the tests list parameters, they compile the parser's schema streams and hand the result
 * back with setSchemaTypeSystem. They call accessService before reading a response with
 * getResultStream. Errors are checked by the first sentence of the MappingException message.
 */
package com.dranetor.data.xml.wsdl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import OCA.OCAdbdll.DbParameterInfo;
import OCA.OCAdbdll.DbValueType;

import com.dranetor.data.xml.DataMapping;
import com.dranetor.data.xml.MappingException;
import com.dranetor.data.xml.SchemaCompiler;
import com.dranetor.data.xml.XmlParameter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlBeans;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import soapservice.OrderService;

public class WsdlParserTest
{
    /**
     * A class rule shares one folder across all tests, so each test writes into its own subfolder
     * or under a distinct file name.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by every test. Both services are started in startServices before any test runs and
     * stopped in stopServices after the last one.
     */
    private static OrderService service;
    private static OrderService securedService;

    @BeforeClass
    public static void startServices() throws Exception
    {
        // The open service is built with a null user and password. The secured one gets a pair,
        // which detectsAndChecksAuthentication depends on.
        service = new OrderService(null, null);
        service.start(0);
        securedService = new OrderService("ann", "secret");
        securedService.start(0);
    }

    @AfterClass
    public static void stopServices()
    {
        service.stop();
        securedService.stop();
    }

    private static WsdlParser open(OrderService from) throws Exception
    {
        // Fetches the WSDL from the service address with ?wsdl appended, then compiles the schemas
        // it yields and hands them back to the parser, ready for parameter listing and calls.
        WsdlParser parser = new WsdlParser(from.getAddress() + "?wsdl", null, null, "FromHttp");
        parser.setSchemaTypeSystem(SchemaCompiler.compile(parser.getSchemaStreams()));
        return parser;
    }

    /** Writes the service's WSDL and the one it imports into a folder; returns the path of the first. */
    private static String saveWsdl(OrderService from, String serviceWsdl) throws Exception
    {
        // A new subfolder per call keeps the fixed file names from clashing. The types file is
        // saved under the name the service WSDL imports, so the relative import resolves beside
        // it.
        File dir = folder.newFolder();
        Files.write(new File(dir, "orders-types.wsdl").toPath(), from.getWsdl(true).getBytes(StandardCharsets.UTF_8));
        File wsdl = new File(dir, "orders.wsdl");
        Files.write(wsdl.toPath(), serviceWsdl.getBytes(StandardCharsets.UTF_8));
        return wsdl.getAbsolutePath();
    }

    private static String message(MappingException e)
    {
        return e.toDbErrorInfo().message;
    }

    @Test
    public void browsesAWsdlOverHttpWithItsImport() throws Exception
    {
        // One service with one SOAP port and two operations; the test expects Order to be listed
        // before Discount.
        WsdlParser parser = open(service);
        assertArrayEquals(new String[] {"OrderService"}, parser.getServiceNames());
        assertEquals("OrderService", parser.getService("OrderService").getQName().getLocalPart());
        assertArrayEquals(new String[] {"OrderSoapPort"}, parser.getPortNames("OrderService"));
        assertEquals(1, parser.getPorts("OrderService").length);
        assertEquals(2, parser.getPortOperations("OrderService", "OrderSoapPort").size());
        assertArrayEquals(new String[] {"Order", "Discount"}, parser.getMethods("OrderService", "OrderSoapPort"));
        assertArrayEquals(new String[] {"OrderResponse"}, parser.getOutputElements("OrderService", "OrderSoapPort", "Order"));
        assertEquals("Discount", parser.findOperation("OrderService", "OrderSoapPort", "Discount").getName());
        // The tns prefix resolves to the orders namespace. The raw WSDL stream still names the
        // imported types file.
        assertEquals("urn:example:orders", parser.getNamespaces().get("tns"));
        assertTrue(new String(parser.getWsdlStream().readAllBytes(), StandardCharsets.UTF_8).contains("orders-types.wsdl"));
    }

    @Test
    public void opensAWsdlFileWithARelativeImport() throws Exception
    {
        // The service WSDL, which imports the types file, is opened as a local path, and the
        // relative import must be followed to reach the same methods as over HTTP.
        WsdlParser parser = new WsdlParser(saveWsdl(service, service.getWsdl(false)), null, null, "FromLocal");
        assertArrayEquals(new String[] {"Order", "Discount"}, parser.getMethods("OrderService", "OrderSoapPort"));
        // Loading from a file yields the same three schema streams as loading over HTTP.
        assertEquals(3, parser.getSchemaStreams().length);
    }

    @Test
    public void refusesBadLocationsUnknownPortsAndOutputs() throws Exception
    {
        // Binding a socket and closing it at once leaves a loopback port with nothing listening,
        // so the connection fails and the constructor throws the location error.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        try
        {
            new WsdlParser("http://127.0.0.1:" + closed.getLocalPort() + "/orders?wsdl", null, null, "FromHttp");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("The location could not be opened."));
        }
        // A readable file that is not WSDL gets a different message from a missing file.
        File notWsdl = folder.newFile("not.wsdl");
        Files.write(notWsdl.toPath(), "<html/>".getBytes(StandardCharsets.UTF_8));
        try
        {
            new WsdlParser(notWsdl.getAbsolutePath(), null, null, "FromLocal");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("The WSDL could not be read from that location."));
        }
        try
        {
            new WsdlParser(folder.getRoot() + "/missing.wsdl", null, null, "FromLocal");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("The file was not found."));
        }
        // Lookups need no compiled schemas. An unknown service name reports no SOAP port, and an
        // unknown method reports no output.
        WsdlParser parser = new WsdlParser(service.getAddress() + "?wsdl", null, null, "FromHttp");
        try
        {
            parser.getPortNames("NoService");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("The web service has no SOAP port."));
        }
        try
        {
            parser.getOutputElements("OrderService", "OrderSoapPort", "NoMethod");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("The web service method has no output."));
        }
    }

    @Test
    public void compilesTheSchemasOfAWsdl() throws Exception
    {
        WsdlParser parser = new WsdlParser(service.getAddress() + "?wsdl", null, null, "FromHttp");
        InputStream[] streams = parser.getSchemaStreams();
        assertEquals(3, streams.length);
        // The first stream is the schema embedded in the WSDL, and it carries the tns namespace
        // declaration.
        String embedded = new String(streams[0].readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(embedded.contains("xmlns:tns=\"urn:example:orders\""));
        // A second call is made for compiling, because the first stream above has already been
        // read to its end.
        assertNotNull(SchemaCompiler.compile(parser.getSchemaStreams()).findElement(new QName("urn:example:orders", "OrderRequest")));
        // An empty path gives null rather than an exception.
        assertNull(WsdlParser.openSchemaFile(""));
    }

    @Test
    public void takesCustomSchemaPathsInsteadOfTheDefaults() throws Exception
    {
        File wsdlXsd = folder.newFile("wsdl.xsd");
        // An empty xs:schema is enough for the whole set to compile.
        Files.write(wsdlXsd.toPath(), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>".getBytes(StandardCharsets.UTF_8));
        WsdlParser parser = new WsdlParser(service.getAddress() + "?wsdl", null, null, "FromHttp");
        parser.setSchemaPaths(wsdlXsd.getAbsolutePath());
        // the embedded schema, the custom wsdl.xsd and the default wsdl_encoding.xsd
        assertEquals(3, parser.getSchemaStreams().length);
        assertNotNull(SchemaCompiler.compile(parser.getSchemaStreams()));
        // A missing custom path fails only when the streams are requested, not when the path is
        // set.
        parser.setSchemaPaths(folder.getRoot() + "/none.xsd");
        try
        {
            parser.getSchemaStreams();
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("The file was not found."));
        }
    }

    @Test
    public void explainsASchemaThatDoesNotCompile() throws Exception
    {
        File notSchema = folder.newFile("other.xsd");
        // Text that is not XML: the detail is the schema-doc explanation with no root-tag part,
        // since no root element can be read.
        Files.write(notSchema.toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
        WsdlParser parser = new WsdlParser(service.getAddress() + "?wsdl", null, null, "FromHttp");
        parser.setSchemaPaths(notSchema.getAbsolutePath());
        try
        {
            SchemaCompiler.compile(parser.getSchemaStreams());
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e), message(e).endsWith("\nThis is not a schema doc. Schema should have root tag 'schema' with namespace 'http://www.w3.org/2001/XMLSchema'."));
        }
        // A well-formed schema with an unknown builtin type keeps the raw compiler text as its
        // detail, starting with src-resolve.
        Files.write(notSchema.toPath(), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:element name=\"b\" type=\"xs:nope\"/></xs:schema>").getBytes(StandardCharsets.UTF_8));
        try
        {
            SchemaCompiler.compile(parser.getSchemaStreams());
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e), message(e).startsWith("The file could not be parsed.\nerror: src-resolve: type 'nope@"));
        }
    }

    @Test
    public void listsTheParametersOfEachKindOfPart() throws Exception
    {
        WsdlParser parser = open(service);
        // Each name joins the part name with the element path. The customer part is a single
        // element, while parameters wraps OrderRequest, whose nested delivery element is flattened
        // into city and days.
        XmlParameter[] order = parser.getMethodParameters("OrderService", "OrderSoapPort", "Order");
        String[] names = new String[order.length];
        for (int i = 0; i < order.length; i++)
            names[i] = order[i].getName();
        assertArrayEquals(new String[] {"customer.Customer", "parameters.OrderRequest.reference", "parameters.OrderRequest.item",
            "parameters.OrderRequest.quantity", "parameters.OrderRequest.unitPrice", "parameters.OrderRequest.currency",
            "parameters.OrderRequest.delivery.city", "parameters.OrderRequest.delivery.days"}, names);
        // getQNames holds one QName per dotted segment, so days, the fourth segment, sits at index
        // 3.
        assertEquals(new QName("urn:example:orders", "days"), order[7].getQNames()[3]);
        // currency carries the default EUR, which callsADocumentLiteralOperationWithAHeader relies
        // on by leaving its value empty.
        assertEquals("EUR", order[5].defaultValue);

        // The surrounding spaces do not stop conversion: " 12 " becomes the int32 value 12, and
        // the parameter keeps its dotted name.
        order[3].value = " 12 ";
        DbParameterInfo info = order[3].toDbParameterInfo();
        assertEquals(DbValueType.int32sValue, info.dataType);
        assertEquals("parameters.OrderRequest.quantity", info.name);
        assertEquals(12, info.defaultValue.value.extract_long());

        XmlParameter[] discount = parser.getMethodParameters("OrderService", "OrderSoapPort", "Discount");
        // The Discount parts are named part then type or element: price.decimal maps to a number
        // value, and percent.Percent to an int32.
        assertEquals("price.decimal", discount[0].getName());
        assertEquals(DbValueType.numberValue, discount[0].toDbParameterInfo().dataType);
        assertEquals("percent.Percent", discount[1].getName());
        assertEquals(DbValueType.int32sValue, discount[1].toDbParameterInfo().dataType);

        // A hand-built xs:date parameter. Its value must convert to a double equal to
        // yearMonthDayToLong for the same day minus 2415018.
        XmlParameter day = new XmlParameter();
        day.appendName(new QName("day"));
        day.schemaType = XmlBeans.getBuiltinTypeSystem().findType(new QName("http://www.w3.org/2001/XMLSchema", "date"));
        day.value = "2021-07-04";
        assertEquals(DataMapping.yearMonthDayToLong(2021, 7, 4) - 2415018, day.toDbParameterInfo().defaultValue.value.extract_double(), 0);
    }

    @Test
    public void refusesArrayParameters() throws Exception
    {
        // The service WSDL is pointed at a rewritten types file in which item may repeat, which
        // turns the Order request into one holding an array.
        String wsdl = service.getWsdl(false).replace("location=\"orders-types.wsdl\"", "location=\"arrays.wsdl\"");
        String path = saveWsdl(service, wsdl);
        Files.write(new File(new File(path).getParent(), "arrays.wsdl").toPath(), service.getWsdl(true)
            .replace("name=\"item\" type=\"xs:string\"/>", "name=\"item\" type=\"xs:string\" maxOccurs=\"unbounded\"/>")
            .getBytes(StandardCharsets.UTF_8));
        WsdlParser parser = new WsdlParser(path, null, null, "FromLocal");
        parser.setSchemaTypeSystem(SchemaCompiler.compile(parser.getSchemaStreams()));
        try
        {
            // The array is refused when parameters are listed, after the WSDL and its schemas have
            // loaded without error.
            parser.getMethodParameters("OrderService", "OrderSoapPort", "Order");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("Array parameters are not supported."));
        }
    }

    @Test
    public void callsADocumentLiteralOperationWithAHeader() throws Exception
    {
        WsdlParser parser = open(service);
        XmlParameter[] order = parser.getMethodParameters("OrderService", "OrderSoapPort", "Order");
        // One value per parameter, in the listed order. currency is left empty and comes back as
        // EUR, and the total is 3 × 2.50 = 7.50.
        String[] values = {"ACME", "R-7", "widget", "3", "2.50", "", "Lyon", "4"};
        for (int i = 0; i < order.length; i++)
            order[i].value = values[i];
        parser.setTimeout(Integer.valueOf(5000));
        parser.accessService("OrderService", "OrderSoapPort", "Order", null, null, Arrays.asList(order), "out", "source");
        // The result is looked up by local name alone. The response element comes back carrying
        // its own namespace declaration.
        String xml = new String(parser.getResultStream(new QName("OrderResponse")).readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("<OrderResponse xmlns=\"urn:example:orders\"><line reference=\"R-7\"><customer>ACME</customer>"
            + "<item>widget</item><total>7.50</total><currency>EUR</currency><arrival>Lyon in 4 days</arrival></line>"
            + "</OrderResponse>", xml);
    }

    @Test
    public void callsAnRpcOperationAndReportsFaultsAndUnknownQualifiers() throws Exception
    {
        WsdlParser parser = open(service);
        XmlParameter[] discount = parser.getMethodParameters("OrderService", "OrderSoapPort", "Discount");
        // 80 less 25 percent gives the 60 expected in the second response.
        discount[0].value = "80";
        discount[1].value = "25";
        parser.accessService("OrderService", "OrderSoapPort", "Discount", null, null, Arrays.asList(discount), "out", "source");
        try
        {
            // A name that the response lacks is refused, not answered with an empty stream.
            parser.getResultStream(new QName("Other"));
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).startsWith("The web service result holds no element of that name."));
        }
        parser.accessService("OrderService", "OrderSoapPort", "Discount", null, null, Arrays.asList(discount), "out", "source");
        String xml = new String(parser.getResultStream(new QName("DiscountResponse")).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<result>60</result>"));

        // 250 lies outside 0 to 100, so the service replies with a fault, and the fault text
        // becomes the detail after the access key's newline.
        discount[1].value = "250";
        try
        {
            parser.accessService("OrderService", "OrderSoapPort", "Discount", null, null, Arrays.asList(discount), "out", "source");
            fail();
        }
        catch (MappingException e)
        {
            assertEquals("The web service could not be accessed.\npercent must be from 0 to 100", message(e));
        }
    }

    @Test
    public void callsAOneWayOperation() throws Exception
    {
        // A one-element array lets the handler lambda pass the request body back to the test
        // thread.
        String[] request = new String[1];
        HttpServer accepting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        accepting.createContext("/", exchange -> {
            request[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Status 202 with length -1 sends no body, since a one-way call expects no response.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        accepting.start();
        try
        {
            // Removing the output from both the port type and the binding makes Discount one-way.
            // The address is redirected to the accepting server.
            String wsdl = service.getWsdl(false).replace("<output message=\"tns:DiscountOut\"/>", "")
                .replace("<output><soap:body use=\"literal\" namespace=\"urn:example:orders\"/></output>", "")
                .replace(service.getAddress(), "http://127.0.0.1:" + accepting.getAddress().getPort() + "/orders");
            WsdlParser parser = new WsdlParser(saveWsdl(service, wsdl), null, null, "FromLocal");
            parser.setSchemaTypeSystem(SchemaCompiler.compile(parser.getSchemaStreams()));
            XmlParameter[] discount = parser.getMethodParameters("OrderService", "OrderSoapPort", "Discount");
            discount[0].value = "80";
            discount[1].value = "25";
            parser.accessService("OrderService", "OrderSoapPort", "Discount", null, null, Arrays.asList(discount), "out", "source");
            // The request reached the server carrying the price element, and accessService
            // returned without a response body.
            assertTrue(request[0], request[0].contains("<price>80</price>"));
        }
        finally
        {
            accepting.stop(0);
        }
    }

    @Test
    public void detectsAndChecksAuthentication() throws Exception
    {
        WsdlParser open = new WsdlParser(service.getAddress() + "?wsdl", null, null, "FromHttp");
        // The open service is detected as 0.
        assertEquals(0, open.detectAuthentication("OrderService", "OrderSoapPort"));

        String saved = saveWsdl(securedService, securedService.getWsdl(false));
        // Against the secured service, detection gives 1 with the right user and password, and 2
        // with no credentials or a wrong password.
        assertEquals(1, new WsdlParser(saved, "ann", "secret", "FromLocal").detectAuthentication("OrderService", "OrderSoapPort"));
        assertEquals(2, new WsdlParser(saved, null, null, "FromLocal").detectAuthentication("OrderService", "OrderSoapPort"));
        WsdlParser wrong = new WsdlParser(saved, "ann", "guess", "FromLocal");
        assertEquals(2, wrong.detectAuthentication("OrderService", "OrderSoapPort"));

        // checkAuthentication uses the credentials passed to it, not those the parser was built
        // with, so the right pair succeeds even on this parser.
        wrong.checkAuthentication("OrderService", "OrderSoapPort", "ann", "secret");
        try
        {
            wrong.checkAuthentication("OrderService", "OrderSoapPort", "ann", "guess");
            fail();
        }
        catch (MappingException e)
        {
            assertTrue(message(e).endsWith("Web service authentication user or password is wrong"));
        }
    }
}
