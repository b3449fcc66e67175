/*
 * Finds the kind of binding a WSDL port uses by scanning the binding's extensibility elements for
 * a binding element in the WSDL SOAP 1.1 namespace. The first such element returns 1, and no match
 * returns 0.
 */
package com.dranetor.data.xml.wsdl;

import java.util.List;

import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;

/**
 * Tells the kind of binding of a WSDL port.
 */
public class PortInspector
{
    /**
     * @param port The port.
     * @return 1 for a SOAP 1.1 binding, 0 otherwise.
     */
    public static int bindingKind(Port port)
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering PortInspector.bindingKind()");
        List elements = port.getBinding().getExtensibilityElements();
        for (int i = 0; i < elements.size(); i++)
        {
            ExtensibilityElement e = (ExtensibilityElement) elements.get(i);
            // Both the namespace and the local part must match. A SOAP 1.2 binding, which has a
            // different namespace, and an http:binding both give 0.
            if (e.getElementType().getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap/") &&
                e.getElementType().getLocalPart().equals("binding"))
            {
                com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting PortInspector.bindingKind()");
                return 1;
            }
        }
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting PortInspector.bindingKind()");
        return 0;
    }
}
