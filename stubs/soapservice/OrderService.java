// Stand-in for the web service a user points the library at: a small SOAP 1.1 service on loopback,
// built on the JDK's HTTP server. It serves its WSDL on GET .../orders?wsdl (the types in a second
// WSDL, orders-types.wsdl, that the first imports) and computes each answer from the request:
//   Order    (document/literal, element part with a soap:header part) prices an order line;
//   Discount (rpc/literal, type parts) takes a percentage off a price.
// An unknown operation or bad input answers a SOAP Fault. Built with a user and password, it answers
// 401 to any request without those Basic credentials. Run: java soapservice.OrderService PORT [USER PASSWORD]
package soapservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OrderService
{
    public static final String NAMESPACE = "urn:example:orders";
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String TYPES_WSDL =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"\n"
        + "    xmlns:tns=\"urn:example:orders\" targetNamespace=\"urn:example:orders\">\n"
        + "  <types>\n"
        + "    <xs:schema targetNamespace=\"urn:example:orders\" elementFormDefault=\"qualified\">\n"
        + "      <xs:element name=\"OrderRequest\">\n"
        + "        <xs:complexType>\n"
        + "          <xs:sequence>\n"
        + "            <xs:element name=\"item\" type=\"xs:string\"/>\n"
        + "            <xs:element name=\"quantity\" type=\"xs:int\"/>\n"
        + "            <xs:element name=\"unitPrice\" type=\"xs:decimal\"/>\n"
        + "            <xs:element name=\"currency\" type=\"tns:Currency\" minOccurs=\"0\" default=\"EUR\"/>\n"
        + "            <xs:element name=\"delivery\">\n"
        + "              <xs:complexType>\n"
        + "                <xs:sequence>\n"
        + "                  <xs:element name=\"city\" type=\"xs:string\"/>\n"
        + "                  <xs:element name=\"days\" type=\"xs:int\"/>\n"
        + "                </xs:sequence>\n"
        + "              </xs:complexType>\n"
        + "            </xs:element>\n"
        + "          </xs:sequence>\n"
        + "          <xs:attribute name=\"reference\" type=\"xs:string\"/>\n"
        + "        </xs:complexType>\n"
        + "      </xs:element>\n"
        + "      <xs:element name=\"Customer\" type=\"xs:string\"/>\n"
        + "      <xs:element name=\"OrderResponse\">\n"
        + "        <xs:complexType>\n"
        + "          <xs:sequence>\n"
        + "            <xs:element name=\"line\" type=\"tns:Line\"/>\n"
        + "          </xs:sequence>\n"
        + "        </xs:complexType>\n"
        + "      </xs:element>\n"
        + "      <xs:complexType name=\"Line\">\n"
        + "        <xs:sequence>\n"
        + "          <xs:element name=\"customer\" type=\"xs:string\"/>\n"
        + "          <xs:element name=\"item\" type=\"xs:string\"/>\n"
        + "          <xs:element name=\"total\" type=\"xs:decimal\"/>\n"
        + "          <xs:element name=\"currency\" type=\"tns:Currency\"/>\n"
        + "          <xs:element name=\"arrival\" type=\"xs:string\"/>\n"
        + "        </xs:sequence>\n"
        + "        <xs:attribute name=\"reference\" type=\"xs:string\"/>\n"
        + "      </xs:complexType>\n"
        + "      <xs:simpleType name=\"Currency\">\n"
        + "        <xs:restriction base=\"xs:string\"><xs:length value=\"3\"/></xs:restriction>\n"
        + "      </xs:simpleType>\n"
        + "      <xs:simpleType name=\"Percent\">\n"
        + "        <xs:restriction base=\"xs:int\"><xs:minInclusive value=\"0\"/><xs:maxInclusive value=\"100\"/></xs:restriction>\n"
        + "      </xs:simpleType>\n"
        + "    </xs:schema>\n"
        + "  </types>\n"
        + "</definitions>\n";

    private static final String SERVICE_WSDL =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"\n"
        + "    xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:http=\"http://schemas.xmlsoap.org/wsdl/http/\"\n"
        + "    xmlns:tns=\"urn:example:orders\" targetNamespace=\"urn:example:orders\">\n"
        + "  <import namespace=\"urn:example:orders\" location=\"orders-types.wsdl\"/>\n"
        + "  <message name=\"OrderIn\"><part name=\"parameters\" element=\"tns:OrderRequest\"/></message>\n"
        + "  <message name=\"OrderHeader\"><part name=\"customer\" element=\"tns:Customer\"/></message>\n"
        + "  <message name=\"OrderOut\"><part name=\"parameters\" element=\"tns:OrderResponse\"/></message>\n"
        + "  <message name=\"DiscountIn\">\n"
        + "    <part name=\"price\" type=\"xs:decimal\"/>\n"
        + "    <part name=\"percent\" type=\"tns:Percent\"/>\n"
        + "  </message>\n"
        + "  <message name=\"DiscountOut\"><part name=\"result\" type=\"xs:decimal\"/></message>\n"
        + "  <portType name=\"OrderPortType\">\n"
        + "    <operation name=\"Order\"><input message=\"tns:OrderIn\"/><output message=\"tns:OrderOut\"/></operation>\n"
        + "    <operation name=\"Discount\"><input message=\"tns:DiscountIn\"/><output message=\"tns:DiscountOut\"/></operation>\n"
        + "  </portType>\n"
        + "  <binding name=\"OrderSoapBinding\" type=\"tns:OrderPortType\">\n"
        + "    <soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n"
        + "    <operation name=\"Order\">\n"
        + "      <soap:operation soapAction=\"urn:example:orders#Order\"/>\n"
        + "      <input>\n"
        + "        <soap:body use=\"literal\"/>\n"
        + "        <soap:header message=\"tns:OrderHeader\" part=\"customer\" use=\"literal\"/>\n"
        + "      </input>\n"
        + "      <output><soap:body use=\"literal\"/></output>\n"
        + "    </operation>\n"
        + "    <operation name=\"Discount\">\n"
        + "      <soap:operation soapAction=\"urn:example:orders#Discount\" style=\"rpc\"/>\n"
        + "      <input><soap:body use=\"literal\" namespace=\"urn:example:orders\"/></input>\n"
        + "      <output><soap:body use=\"literal\" namespace=\"urn:example:orders\"/></output>\n"
        + "    </operation>\n"
        + "  </binding>\n"
        + "  <binding name=\"OrderHttpBinding\" type=\"tns:OrderPortType\">\n"
        + "    <http:binding verb=\"GET\"/>\n"
        + "  </binding>\n"
        + "  <service name=\"OrderService\">\n"
        + "    <port name=\"OrderSoapPort\" binding=\"tns:OrderSoapBinding\"><soap:address location=\"%1$s\"/></port>\n"
        + "    <port name=\"OrderHttpPort\" binding=\"tns:OrderHttpBinding\"><http:address location=\"%1$s\"/></port>\n"
        + "  </service>\n"
        + "</definitions>\n";

    private final String user;
    private final String password;
    private HttpServer server;

    /**
     * @param user The user every request must authenticate as, or null for none.
     * @param password The password of the user.
     */
    public OrderService(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    /**
     * Start listening on the loopback address.
     * @param port The port, 0 for a free one.
     */
    public void start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * @return The address of the SOAP port; the WSDL is at this address followed by ?wsdl.
     */
    public String getAddress()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/orders";
    }

    /**
     * @return The text of the WSDL document, or of the imported one.
     */
    public String getWsdl(boolean types)
    {
        return types ? TYPES_WSDL : String.format(SERVICE_WSDL, getAddress());
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String expected = (user == null ? null
            : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        if (expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
        {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"orders\"");
            reply(exchange, 401, "text/plain", "authentication required");
        }
        else if (exchange.getRequestMethod().equals("GET"))
        {
            // Every GET is answered with a WSDL, so the HTTP GET binding that the service WSDL
            // declares is never served; any path that does not end in orders-types.wsdl gets the
            // main WSDL.
            boolean types = exchange.getRequestURI().getPath().endsWith("orders-types.wsdl");
            reply(exchange, 200, "text/xml; charset=UTF-8", getWsdl(types));
        }
        else
        {
            String answer;
            int status = 200;
            try
            {
                answer = answer(exchange);
            }
            catch (Exception e)
            {
                status = 500;
                answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soapenv:Fault>";
            }
            reply(exchange, status, "text/xml; charset=UTF-8", "<soapenv:Envelope xmlns:soapenv=\"" + ENVELOPE_NS + "\"><soapenv:Body>"
                + answer + "</soapenv:Body></soapenv:Envelope>");
        }
    }

    private String answer(HttpExchange exchange) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Element request = firstChild(child(envelope, "Body"));
        if (request == null)
            throw new IllegalArgumentException("The body is empty");
        // Requests are routed only by the first element of the body; the SOAPAction header, which
        // the WSDL sets for each operation, is never read.
        if (request.getLocalName().equals("OrderRequest") && NAMESPACE.equals(request.getNamespaceURI()))
        {
            String customer = text(firstChild(child(envelope, "Header")), "Customer header");
            String item = text(child(request, "item"), "item");
            BigDecimal total = new BigDecimal(text(child(request, "unitPrice"), "unitPrice"))
                .multiply(new BigDecimal(Integer.parseInt(text(child(request, "quantity"), "quantity"))));
            // The currency is echoed back as it was sent, without the three-character length that
            // the Currency type of the WSDL requires.
            Element currency = child(request, "currency");
            Element delivery = child(request, "delivery");
            String arrival = text(child(delivery, "city"), "city") + " in "
                + Integer.parseInt(text(child(delivery, "days"), "days")) + " days";
            return "<OrderResponse xmlns=\"" + NAMESPACE + "\"><line reference=\"" + escape(request.getAttribute("reference"))
                + "\"><customer>" + escape(customer) + "</customer><item>" + escape(item) + "</item><total>" + total
                + "</total><currency>" + (currency == null ? "EUR" : escape(currency.getTextContent().trim()))
                + "</currency><arrival>" + escape(arrival) + "</arrival></line></OrderResponse>";
        }
        if (request.getLocalName().equals("Discount") && NAMESPACE.equals(request.getNamespaceURI()))
        {
            BigDecimal price = new BigDecimal(text(child(request, "price"), "price"));
            int percent = Integer.parseInt(text(child(request, "percent"), "percent"));
            if (percent < 0 || percent > 100)
                throw new IllegalArgumentException("percent must be from 0 to 100");
            BigDecimal result = price.multiply(new BigDecimal(100 - percent)).divide(new BigDecimal(100));
            return "<ns:DiscountResponse xmlns:ns=\"" + NAMESPACE + "\"><result>" + result + "</result></ns:DiscountResponse>";
        }
        throw new IllegalArgumentException("Unknown operation " + request.getLocalName());
    }

    private static Element firstChild(Element parent)
    {
        for (Node n = (parent == null ? null : parent.getFirstChild()); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
                return (Element) n;
        }
        return null;
    }

    private static Element child(Element parent, String localName)
    {
        for (Node n = (parent == null ? null : parent.getFirstChild()); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && localName.equals(n.getLocalName()))
                return (Element) n;
        }
        return null;
    }

    private static String text(Element element, String what)
    {
        if (element == null)
            throw new IllegalArgumentException("Missing " + what);
        return element.getTextContent().trim();
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        OrderService service = new OrderService(args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        service.start(Integer.parseInt(args[0]));
        System.out.println("WSDL at " + service.getAddress() + "?wsdl");
    }
}
