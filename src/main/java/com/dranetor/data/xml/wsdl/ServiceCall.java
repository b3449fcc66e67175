/*
 * Holds the WSDL parts chosen for one operation call, together with the caller's settings. The
 * setters fill it in. Within this class, only the port, the binding operation, the operation and
 * the timeout have getters. getAddress finds the endpoint URL from the port's extensibility
 * elements.
 */
package com.dranetor.data.xml.wsdl;

import java.util.List;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;

/**
 * What one call of a web service operation needs: the port and operation to call, and the caller's settings.
 */
public class ServiceCall
{
    private String outputName;
    private String sourceName;
    private String sqlQuery;
    private String sqlTable;
    private Service service;
    private Port port;
    private BindingOperation bindingOperation;
    private Operation operation;
    private Definition definition;
    /**
     * Being an Integer, the timeout can be null, which is kept apart from 0.
     */
    private Integer timeout;

    public void setOutputName(String outputName) { this.outputName = outputName; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
    public void setSqlQuery(String sqlQuery) { this.sqlQuery = sqlQuery; }
    public void setSqlTable(String sqlTable) { this.sqlTable = sqlTable; }
    public void setService(Service service) { this.service = service; }
    public void setPort(Port port) { this.port = port; }
    public void setBindingOperation(BindingOperation bindingOperation) { this.bindingOperation = bindingOperation; }
    public void setOperation(Operation operation) { this.operation = operation; }
    public void setDefinition(Definition definition) { this.definition = definition; }
    public void setTimeout(Integer timeout) { this.timeout = timeout; }

    public Port getPort() { return port; }
    public BindingOperation getBindingOperation() { return bindingOperation; }
    public Operation getOperation() { return operation; }
    public Integer getTimeout() { return timeout; }

    /**
     * @return The location of the port's soap:address, or null.
     */
    public String getAddress()
    {
        List elements = port.getExtensibilityElements();
        for (int i = 0; i < elements.size(); i++)
        {
            if (elements.get(i) instanceof SOAPAddress)
                return ((SOAPAddress) elements.get(i)).getLocationURI();
        }
        return null;
    }
}
