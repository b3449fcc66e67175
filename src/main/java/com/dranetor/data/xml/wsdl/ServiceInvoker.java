/*
 * Sends one SOAP 1.1 request over HTTP and returns the first element of the answer's body. invoke
 * reads the style, the SOAPAction and the rpc namespace from the WSDL binding, then builds an
 * Axiom envelope. addPart fills the header and body with one element per message part, built from
 * the XmlParameter paths that start with that part's name. findProperty resolves each step of such
 * a path in the compiled schema. post sends the envelope and turns HTTP errors and SOAP faults
 * into MappingException.
 */
package com.dranetor.data.xml.wsdl;

import OCA.OCAdbdll.DbError;

import com.dranetor.data.xml.MappingException;
import com.dranetor.data.xml.XmlParameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.wsdl.Part;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;

/**
 * Calls a SOAP 1.1 operation over HTTP: builds the request from the parameters, posts it and
 * returns the answer.
 */
public class ServiceInvoker
{
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Call the operation of a ServiceCall.
     * @param call The port and operation to call.
     * @param headers The parts of the soap:header elements of the input.
     * @param bodyParts The parts of the input message, which go into the body.
     * @param types The compiled schemas of the WSDL.
     * @param parAndValues The XmlParameter objects of the method, with their values set.
     * @return The first element of the answer's body, or null when a one-way request is accepted without an answer.
     * @throws MappingException
     */
    public static OMElement invoke(ServiceCall call, List headers, List bodyParts, SchemaTypeSystem types, List parAndValues)
        throws MappingException
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering ServiceInvoker.invoke()");
        // Document style is used when neither the binding nor the operation names a style. A
        // soap:operation style, read next, overrides the soap:binding style, and where several
        // elements match, the last one wins.
        String style = "document";
        String action = "";
        String namespace = "";
        List elements = call.getPort().getBinding().getExtensibilityElements();
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.get(i) instanceof SOAPBinding && ((SOAPBinding) elements.get(i)).getStyle() != null)
                style = ((SOAPBinding) elements.get(i)).getStyle();
        }
        elements = call.getBindingOperation().getExtensibilityElements();
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.get(i) instanceof SOAPOperation)
            {
                SOAPOperation operation = (SOAPOperation) elements.get(i);
                if (operation.getStyle() != null)
                    style = operation.getStyle();
                if (operation.getSoapActionURI() != null)
                    action = operation.getSoapActionURI();
            }
        }
        // The soap:body namespace of the input only names the rpc wrapper element below; in
        // document style it is not used.
        elements = call.getBindingOperation().getBindingInput().getExtensibilityElements();
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.get(i) instanceof SOAPBody && ((SOAPBody) elements.get(i)).getNamespaceURI() != null)
                namespace = ((SOAPBody) elements.get(i)).getNamespaceURI();
        }

        // The union with the built-in type system lets parts typed by XML Schema types such as
        // xs:int resolve as well as the WSDL's own types.
        SchemaTypeLoader loader = XmlBeans.typeLoaderUnion(new SchemaTypeLoader[] {types, XmlBeans.getBuiltinTypeSystem()});
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMElement envelope = factory.createOMElement(new QName(ENVELOPE_NS, "Envelope", "soapenv"));
        // A Header element is added only when there are header parts; an empty list leaves the
        // envelope with just a Body.
        if (headers.size() > 0)
        {
            OMElement header = factory.createOMElement(new QName(ENVELOPE_NS, "Header", "soapenv"), envelope);
            for (int i = 0; i < headers.size(); i++)
                addPart(factory, header, (Part) headers.get(i), loader, parAndValues);
        }
        OMElement body = factory.createOMElement(new QName(ENVELOPE_NS, "Body", "soapenv"), envelope);
        // In rpc style the body gets a wrapper named after the operation, and body is repointed to
        // it, so every part goes inside the wrapper instead of directly under Body.
        if (style.equals("rpc"))
            body = factory.createOMElement(new QName(namespace, call.getOperation().getName(), "ns"), body);
        for (int i = 0; i < bodyParts.size(); i++)
            addPart(factory, body, (Part) bodyParts.get(i), loader, parAndValues);

        OMElement result = post(call, action, envelope);
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ServiceInvoker.invoke()");
        return result;
    }

    /**
     * Build one part under its parent: each parameter's path starts with the name of the part and
     * names one element or attribute a step, each resolved in the schema type of its parent.
     */
    private static void addPart(OMFactory factory, OMElement parent, Part part, SchemaTypeLoader loader, List parAndValues)
    {
        // An element part becomes its global element, so path[0] names the part and path[1] that
        // element, and the walk starts at index 2. A type part becomes an unqualified element
        // named after the part, and the walk starts at index 1. rootType stays null when the
        // schema has no such element or type.
        OMElement root;
        SchemaType rootType;
        int firstStep;
        if (part.getElementName() != null)
        {
            root = factory.createOMElement(part.getElementName(), parent);
            SchemaGlobalElement element = loader.findElement(part.getElementName());
            rootType = (element == null ? null : element.getType());
            firstStep = 2;
        }
        else
        {
            root = factory.createOMElement(new QName(part.getName()), parent);
            rootType = loader.findType(part.getTypeName());
            firstStep = 1;
        }

        for (int i = 0; i < parAndValues.size(); i++)
        {
            XmlParameter parameter = (XmlParameter) parAndValues.get(i);
            QName[] path = parameter.getQNames();
            // Empty paths and parameters of other parts are skipped, so each parameter is written
            // only under the part named by its first step.
            if (path.length == 0 || !path[0].getLocalPart().equals(part.getName()))
                continue;
            // A blank value falls back to the parameter's default; with neither, nothing is
            // created for that parameter.
            String value = (parameter.value == null ? "" : parameter.value.trim());
            if (value.length() == 0)
            {
                if (parameter.defaultValue == null)
                    continue;
                value = parameter.defaultValue;
            }

            OMElement node = root;
            SchemaType nodeType = rootType;
            boolean isAttribute = false;
            // The walk stops at a simple type, which cannot have children, so any later steps are
            // dropped and the value goes on that element. Existing children are reused, so the
            // paths order/item/id and order/item/qty share one item element. After a step the
            // schema does not know, nodeType is null and later steps use the path's own names.
            for (int step = firstStep; step < path.length && (nodeType == null || !nodeType.isSimpleType()); step++)
            {
                SchemaProperty property = findProperty(nodeType, path[step].getLocalPart());
                QName name = (property == null ? path[step] : property.getName());
                // A schema attribute ends the walk. The value goes on the current element, with a
                // namespace only when the attribute is qualified, and isAttribute keeps the text
                // from being set as well.
                if (property != null && property.isAttribute())
                {
                    node.addAttribute(name.getLocalPart(), value,
                        name.getNamespaceURI().length() == 0 ? null : factory.createOMNamespace(name.getNamespaceURI(), "ns"));
                    isAttribute = true;
                    break;
                }
                OMElement child = node.getFirstChildWithName(name);
                node = (child == null ? factory.createOMElement(name, node) : child);
                nodeType = (property == null ? null : property.getType());
            }
            if (!isAttribute)
                node.setText(value);
        }
    }

    /**
     * Matches on the local name only and returns the first match, or null when type is null or has
     * no such property.
     */
    private static SchemaProperty findProperty(SchemaType type, String localName)
    {
        SchemaProperty[] properties = (type == null ? new SchemaProperty[0] : type.getProperties());
        for (int i = 0; i < properties.length; i++)
        {
            if (properties[i].getName().getLocalPart().equals(localName))
                return properties[i];
        }
        return null;
    }

    /**
     * Post the envelope and return the first element of the answer's body, or null when the
     * service accepts a one-way request without an answer.
     */
    private static OMElement post(ServiceCall call, String action, OMElement envelope) throws MappingException
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(call.getAddress()).openConnection();
            // A missing timeout becomes 0, which HttpURLConnection treats as waiting without
            // limit.
            int timeout = (call.getTimeout() == null ? 0 : call.getTimeout().intValue());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // The action is sent in quotes, so an empty action gives a header of two quote marks.
            conn.setRequestProperty("SOAPAction", "\"" + action + "\"");
            OutputStream out = conn.getOutputStream();
            envelope.serialize(out);
            out.close();

            int status = conn.getResponseCode();
            // 202 means a one-way request was accepted. A SOAP fault arrives with status 500,
            // whose body is read from the error stream, and any other status is reported with its
            // code and message.
            if (status == 202)
                return null;
            InputStream in = (status == 200 ? conn.getInputStream() : status == 500 ? conn.getErrorStream() : null);
            if (in == null)
            {
                throw new MappingException(DbError.DbErr_InvalidArgument, "WebServiceAccess",
                    "HTTP " + status + " " + conn.getResponseMessage());
            }
            // The whole answer is built before the stream is closed, because Axiom reads the tree
            // from the stream lazily.
            SOAPEnvelope answer = OMXMLBuilderFactory.createSOAPModelBuilder(in, "UTF-8").getSOAPEnvelope();
            answer.build();
            in.close();
            if (answer.getBody().hasFault())
            {
                throw new MappingException(DbError.DbErr_InvalidArgument, "WebServiceAccess",
                    answer.getBody().getFault().getReason().getText());
            }
            return answer.getBody().getFirstElement();
        }
        catch (MappingException e)
        {
            // A MappingException raised above is rethrown unchanged, so only other failures are
            // wrapped as WebServiceAccess errors.
            throw e;
        }
        catch (Exception e)
        {
            throw new MappingException(DbError.DbErr_InvalidArgument, "WebServiceAccess", e);
        }
        finally
        {
            // releases the connection when an error skipped the closing of its streams
            if (conn != null)
                conn.disconnect();
        }
    }
}
