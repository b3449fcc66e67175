import OCA.OCAdbdll.DbParameterInfo;

import com.dranetor.data.xml.MappingException;
import com.dranetor.data.xml.SchemaCompiler;
import com.dranetor.data.xml.SchemaReader;
import com.dranetor.data.xml.WsdlSource;
import com.dranetor.data.xml.XmlParameter;
import com.dranetor.data.xml.wsdl.WsdlParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.namespace.QName;

import soapservice.OrderService;

/**
 * Uses the library as the driver does: starts the SOAP service stand-in on a free loopback port,
 * opens its WSDL over HTTP, sets the parameters of its first method from NAME=VALUE arguments
 * (NAME is the last part of the parameter's name), calls it and prints the answer.
 * With --xml FILE, also prints the schema SchemaReader finds for that XML data.
 */
public class WsdlExample
{
    public static void main(String[] args) throws Exception
    {
        // With a null user the service compares no Authorization header, so every request is
        // answered.
        OrderService service = new OrderService(null, null);
        // Port 0 lets the system pick a free port; getAddress reports the real port, so the WSDL
        // URL can only be built after start.
        service.start(0);
        try
        {
            WsdlParser parser = new WsdlParser(service.getAddress() + "?wsdl", null, null, "FromHttp");
            String serviceName = parser.getServiceNames()[0];
            String portName = parser.getPortNames(serviceName)[0];
            String method = parser.getMethods(serviceName, portName)[0];
            String[] outputs = parser.getOutputElements(serviceName, portName, method);
            System.out.println("Service " + serviceName + ", port " + portName + ", methods "
                + Arrays.asList(parser.getMethods(serviceName, portName)) + ", output elements of " + method + " " + Arrays.asList(outputs));

            parser.setSchemaTypeSystem(SchemaCompiler.compile(parser.getSchemaStreams()));
            XmlParameter[] parameters = parser.getMethodParameters(serviceName, portName, method);
            String xmlFile = null;
            for (int i = 0; i < args.length; i++)
            {
                // After ++i, args[i] is the file name, and the inner loop below still tests that
                // name against the parameter names.
                if (args[i].equals("--xml") && i + 1 < args.length)
                    xmlFile = args[++i];
                for (int j = 0; j < parameters.length; j++)
                {
                    QName[] path = parameters[j].getQNames();
                    // An argument such as quantity=3 sets the value "3" on every parameter whose
                    // path ends in a local part named quantity. The value is the text after the
                    // first '=', so a=b=c gives "b=c", and a later argument for the same name
                    // overwrites an earlier one.
                    if (args[i].startsWith(path[path.length - 1].getLocalPart() + "="))
                        parameters[j].value = args[i].substring(args[i].indexOf('=') + 1);
                }
            }
            System.out.println("Parameters of " + method + ":");
            for (int j = 0; j < parameters.length; j++)
            {
                // The DbParameterInfo is built here only to print the parameter's name and data
                // type.
                DbParameterInfo info = parameters[j].toDbParameterInfo();
                System.out.println("  " + info.name + " (" + info.dataType + ") = " + parameters[j].value);
            }

            // The first output element name is passed here and used again below to pick the result
            // stream, so the two must stay the same.
            parser.accessService(serviceName, portName, method, null, null, Arrays.asList(parameters), outputs[0], serviceName);
            System.out.println("Answer:");
            // The QName is built from the local part alone, with no namespace URI.
            System.out.println(new String(parser.getResultStream(new QName(outputs[0])).readAllBytes(), StandardCharsets.UTF_8));

            if (xmlFile != null)
            {
                // The 0 passed as the source type is not Constants.WSDL_SOURCE_TYPE, which is 1.
                SchemaReader reader = new SchemaReader(new WsdlSource(xmlFile, 0), "FromLocal", 0);
                System.out.println("Schema of " + xmlFile + " (type " + reader.getSchemaType() + "):");
                System.out.println(new String(reader.getSchemaStream().readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        catch (MappingException e)
        {
            // Only MappingException is caught; any other exception leaves main after finally has
            // stopped the service.
            System.out.println("Error: " + e.toDbErrorInfo().message);
        }
        finally
        {
            service.stop();
        }
    }
}
