/*
 * Reads a WSDL document from the local file system or over HTTP(S) and answers questions about it:
 * its services, ports, operations, input parameters and output element names. The constructor
 * keeps the parsed definition and serializes every schema embedded in the WSDL or its imports into
 * in-memory buffers. getSchemaStreams later replays those buffers, followed by any custom schema
 * files and the default WSDL schemas, so a schema type system can be compiled from them.
 * getMethodParameters needs setSchemaTypeSystem to have been called first, and it caches its
 * result in the parameters field. accessService and findOperation only call getMethodParameters
 * while that cache is empty. accessService stores the response element, and getResultStream then
 * extracts text from it and caches that text until the next invocation.
 */
package com.dranetor.data.xml.wsdl;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbParameterDirection;

import com.dranetor.data.xml.MappingException;
import com.dranetor.data.xml.XmlParameter;
import org.apache.xml.serialize.XMLSerializer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.log4j.Level;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlAnySimpleType;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class WsdlParser
{
  private java.lang.String wsdlLocation = null;
  /**
   * Extra schema files joined by the platform path separator; set only through setSchemaPaths and
   * read by getSchemaStreams each time that method is called.
   */
  private java.lang.String schemaPaths = null;
  private java.lang.String userName;
  private java.lang.String password;
  private com.dranetor.data.xml.WsdlSource wsdlSource;
  /**
   * Cached result of the last getMethodParameters call that found parameters. It is not keyed by
   * service, port or method, so once it is set, accessService and findOperation no longer call
   * getMethodParameters.
   */
  private XmlParameter[] parameters = null;
  /**
   * Response element from the last accessService call; findResultXml searches it by local name.
   */
  private org.apache.axiom.om.OMElement resultElement = null;
  /**
   * Result text extracted by getResultStream and reused by later calls; accessService resets it to
   * null before each invocation.
   */
  private java.lang.String resultXml = null;
  /**
   * Used only by addPartParameters to resolve part types and elements, so it must be set before
   * getMethodParameters reaches an input or header part.
   */
  private org.apache.xmlbeans.SchemaTypeSystem schemaTypeSystem;
  private javax.wsdl.Definition wsdlDefinition;
  /**
   * One buffer per embedded schema: buffers from definitions that declare only the default
   * namespace come first, then those with namespaces injected. The field stays null when the WSDL
   * and its imports carry no schemas.
   */
  private java.io.ByteArrayOutputStream[] schemaStreams;
  /**
   * Passed unchanged to every ServiceCall built by accessService; the constructor sets the default
   * and setTimeout replaces it.
   */
  private java.lang.Integer timeout;
  
  private static final String ENCODING = "UTF-8";
  
  /**
   * Parses the WSDL and prepares the schema buffers in three phases: load the definition, walk the
   * imports breadth-first to sort their schemas into two groups, then serialize each schema into
   * schemaStreams. Any failure is rethrown as a MappingException with the argument name
   * WebServiceLocation, except a MappingException, which passes through unchanged.
   */
  public WsdlParser(java.lang.String wsdlLocation, java.lang.String userName, java.lang.String password, java.lang.String localOrHttp)throws com.dranetor.data.xml.MappingException{
	  
	  // 60 * 1000 gives 60000, the value later handed to ServiceCall.setTimeout.
	  timeout = new Integer(60*1000);
	  
      com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.ParseWSDL(String wsdlLocation, String userName, String password, String localOrHttp)");
      this.wsdlLocation = wsdlLocation;
      this.userName = userName;
      this.password = password;
      Types types = null;
      try
      {
          com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Begin to parse wsdl...");
          
          // A single serializer is reused for every schema; setOutputByteStream is called before
          // each serialize so that each schema lands in its own buffer.
          XMLSerializer serializer = new XMLSerializer();
          
         // Only the exact, case-sensitive string "FromLocal" selects the file source. Any other
         // value builds an HTTP(S) source that carries the user name and password.
         if (localOrHttp.equals("FromLocal"))
          {
             com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Save wsdl from local file system to memory.");
             wsdlSource = new com.dranetor.data.xml.WsdlSource(wsdlLocation, com.dranetor.data.xml.Constants.WSDL_SOURCE_TYPE);
          }
         else
         {
        	 com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Save wsdl from http/s to memory.");
            wsdlSource = new com.dranetor.data.xml.WsdlSource(wsdlLocation, userName, password, com.dranetor.data.xml.Constants.WSDL_SOURCE_TYPE, 0L);
         }
          
        WSDLFactory wsdlFactory = WSDLFactory.newInstance();
        WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
        
        // With this feature on, the reader also loads the imported WSDL documents, which is what
        // lets Import.getDefinition below return a definition.
        wsdlReader.setFeature("javax.wsdl.importDocuments", true);
        
        // The content comes from the in-memory source, while wsdlLocation serves as the base URI
        // against which relative imports are resolved.
        wsdlDefinition = wsdlReader.readWSDL(wsdlLocation, new InputSource(wsdlSource.getInputStream()));
          types = wsdlDefinition.getTypes();
          
          java.util.Map importDefinition;
          importDefinition = wsdlDefinition.getImports();
          
          java.util.Hashtable imports = new java.util.Hashtable();
          java.util.List requiredSchema = new java.util.ArrayList();
          // The top-level schemas are keyed by their definition so that its prefix declarations
          // can be copied onto those schemas' start tags later.
          if(types != null)imports.put(wsdlDefinition, types.getExtensibilityElements());
          
          java.util.List importDefinitionLst = new java.util.ArrayList();
          // Breadth-first walk over import maps. The current map is processed, nested import maps
          // are queued in importDefinitionLst, and the next map is taken from the front of that
          // queue. The loop ends when the queue is empty.
          while(importDefinition != null)
          {
            Object[] imptDefObj; 
            imptDefObj = importDefinition.values().toArray();
            // An empty import map holds nothing to process, but the loop still has to move on to
            // the next queued map instead of stopping early.
            if(imptDefObj.length == 0){
	            if(importDefinitionLst.size() > 0){
	            	importDefinition = (java.util.Map) importDefinitionLst.get(0);
	            	importDefinitionLst.remove(0);
	            } else{
	            	importDefinition = null;
	                break;
	            }
            }
            else if(imptDefObj.length>0)
              {
                java.util.Vector imptObjVect;
                javax.wsdl.Definition importDefObj;
                for(int i = 0; i < imptDefObj.length; i++)
                {
                    // Each value of the import map is cast to a Vector of Import entries, all for
                    // one namespace.
                    imptObjVect = (java.util.Vector)imptDefObj[i];
                    for(int j = 0; j < imptObjVect.size(); j++)
                    {
                      importDefObj = ((javax.wsdl.Import)imptObjVect.elementAt(j)).getDefinition();
                      if(importDefObj != null)
                      {
                         types = importDefObj.getTypes();
                        if(types != null)
                        {
		                        // An imported definition whose only declaration is the default
		                        // namespace (empty prefix) needs no prefixes merged, so its
		                        // schemas are serialized as they are. Every other definition's
		                        // schemas go into the imports table for namespace injection.
		                        if(importDefObj.getNamespaces().size() == 1 && importDefObj.getNamespaces().get("") != null){
                             requiredSchema.addAll(types.getExtensibilityElements());
		                        }
	                        else{
	                          // The table is keyed by the Definition object, so a definition
	                          // reached twice replaces its earlier list rather than adding a
	                          // second copy.
	                          imports.put(importDefObj, types.getExtensibilityElements());	
	                        }
                        }

						//Check nested import namespace
                        if(importDefObj.getImports() != null && importDefObj.getImports().size() > 0)
                            importDefinitionLst.add(importDefObj.getImports());
                      }
                   }

                 }
                  
                 // After a non-empty map is fully processed, the next level's map is taken from
                 // the queue; an empty queue ends the walk.
                 if(importDefinitionLst.size() > 0){
                    importDefinition = (java.util.Map) importDefinitionLst.get(0);
                    importDefinitionLst.remove(0);
                 }  
                 else{
                    importDefinition = null;
                    break;
                  }
             }

          }
        
          // length counts the schemas in the imports table only; requiredSchema is added
          // afterwards. Example: 1 required schema plus two definitions holding 2 and 1 schemas
          // gives length 3 and xsdFileSize 4.
          int length = 0;
          int xsdFileSize = 0;
          boolean isRequiredSchema = false;
          if(requiredSchema.size() > 0){
        	  isRequiredSchema = true;
          }
          
          if(imports.size() > 0)
          {
            Object[] imptObj = imports.values().toArray();
            for(int i=0; i<imptObj.length; i++){
                java.util.List e = (java.util.List)imptObj[i];
                if(e.size() > 0){
                	isRequiredSchema =true;
                    length = length + e.size();
                }
            }
          }
          // With no schemas anywhere, schemaStreams stays null, and getSchemaStreams then counts
          // zero embedded streams.
          if (isRequiredSchema == false)
          {
        	com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.ParseWSDL(String wsdlLocation, String userName, String password, String localOrHttp)");
            return;
          }  
          xsdFileSize = length+requiredSchema.size();
          int filePos = 0;
          // Slots 0 to requiredSchema.size()-1 take the required schemas. The imported ones follow
          // in the order of the Hashtable's keys, which need not match document order.
          schemaStreams = new java.io.ByteArrayOutputStream[xsdFileSize];
		  //Load required schema into scheme stream 
          for(int i=0; i<requiredSchema.size(); i++){
            // Every extensibility element under types is cast to a schema; any other kind throws
            // here and is wrapped into a MappingException by the catch-all handler.
            Element schemaElem = ((javax.wsdl.extensions.schema.Schema)requiredSchema.get(i)).getElement();
            
            schemaStreams[filePos] = new java.io.ByteArrayOutputStream();
            serializer.setOutputByteStream(schemaStreams[filePos]);
          	serializer.serialize(schemaElem);

            filePos++;
          }
		  
    	  //Load schema structure into scheme streams that element may add some namepspace
          Object[] defKeyObjs = imports.keySet().toArray();
          for (int i=0; i<imports.size(); i++){
             javax.wsdl.Definition defKey = (javax.wsdl.Definition) defKeyObjs[i];
             java.util.List schemas = (java.util.List)imports.get(defKey);
             
             for(int j=0; j<schemas.size(); j++){
                Element schemaElem = ((javax.wsdl.extensions.schema.Schema)schemas.get(j)).getElement();
				
                // Turns the definition's prefix map into attribute text for injection. For
                // example, prefix "tns" with URI "urn:a" becomes key xmlns:tns with value "urn:a"
                // in quotes, and the empty prefix becomes plain xmlns.
                java.util.Map wsdlNS = defKey.getNamespaces();
                Object[] wsdlNameSpace = wsdlNS.keySet().toArray();
                java.util.Hashtable nameSpaces = new java.util.Hashtable();
                for(int k=0; k<wsdlNameSpace.length; k++){
                    if (((java.lang.String)wsdlNameSpace[k]).equals("") == true) 
                        wsdlNameSpace[k] = "xmlns";
                    else 
                        wsdlNameSpace[k] = "xmlns:" + wsdlNameSpace[k];
                		// Both the if branch and the else branch fall through to this put, and it
                		// pairs the k-th key with the k-th entry of values().toArray().
                		nameSpaces.put(wsdlNameSpace[k], "\""+wsdlNS.values().toArray()[k].toString()+"\"");
                }
                com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Save schema structure to memory.");

                 java.io.ByteArrayOutputStream byteArrayOutput = new java.io.ByteArrayOutputStream();
                 serializer.setOutputByteStream(byteArrayOutput);
                 serializer.serialize(schemaElem);
            
                 // The serialized schema is read back line by line so that its opening schema tag
                 // can be rewritten with the collected namespace declarations.
                 java.io.ByteArrayInputStream byteArrayInput = new java.io.ByteArrayInputStream(byteArrayOutput.toByteArray());
                  
                 schemaStreams[filePos] = new java.io.ByteArrayOutputStream();
                 
                 // The bytes are decoded as ENCODING and every rewritten line is re-encoded with
                 // it. readLine strips line terminators and none are written back, so the stored
                 // schema becomes one continuous line.
                 java.io.BufferedReader schemaBuffer = new java.io.BufferedReader(new java.io.InputStreamReader(byteArrayInput, ENCODING));
                 java.lang.String oneline = null;

                 // oneFlag stays false until the start tag has been augmented; every line after
                 // that is copied verbatim.
                 boolean oneFlag = false;
                 java.lang.StringBuffer newline = new StringBuffer();
                 lines:
                 while((oneline = schemaBuffer.readLine()) != null){
                    if (oneFlag == false){
						java.lang.String temp_oneline =oneline;
						// Index of the first '>' on the line; it bounds the attribute scan so that
						// only attributes inside the opening tag are checked.
						int schemaTagPos = oneline.indexOf(">");
						int schemaPos = -1;
						
						// Per-line search for the schema start tag. Comments mentioning "schema"
						// are stripped first. A line without "schema" is written unchanged and the
						// search moves on to the next line. A line whose tag closes here breaks
						// out to the injection step.
						while(true)
						{
						    schemaPos = oneline.indexOf("schema");
						    int start = oneline.indexOf("<!--");
						    int end = oneline.indexOf("-->");
						    
						    // drop a comment that contains the word "schema"
						    if(schemaPos>=0 && start >= 0 && end>=0	&& schemaPos>=start && schemaPos<=end)
						    {
						        // The comment is replaced by one space, and the loop re-scans
						        // because the line may hold another comment or the real tag.
						        oneline = oneline.substring(0,start) + " " + oneline.substring(end+"-->".length());
						        continue;
						    } 
						    
						    if(schemaPos>=0)
						    {
						        temp_oneline = oneline;
						        schemaPos+= "schema".length();
						        int equalPos = -1;
		                    	
						        // namespaces already declared on the schema tag are not added again
						        while( (equalPos=temp_oneline.indexOf("=")) > 0 && ( schemaTagPos<0 || equalPos<schemaTagPos) )
		                        {    
								    java.lang.String prevEqual = temp_oneline.substring(0, equalPos);
								    
								    temp_oneline = temp_oneline.substring(equalPos+1);
								    // prevEqual has length equalPos, so this takes the text after
								    // the last space up to the '='. If there is no space,
								    // lastIndexOf gives -1 and the whole prefix is used.
								    java.lang.String nameSpaceName = prevEqual.substring(prevEqual.lastIndexOf(" ")+1, equalPos);
								    if(null != nameSpaces.get(nameSpaceName))
								        nameSpaces.remove(nameSpaceName);
								    schemaTagPos = temp_oneline.indexOf(">");
		                        }
						        // If the start tag runs on past this line, the line is written
						        // unchanged and the search continues on the following lines.
						        if(oneline.indexOf(">")>=0)
		                           break;
						    }
		                    schemaStreams[filePos].write(oneline.getBytes(ENCODING));
		                    continue lines;
						} 
						// Hashtable.toString yields {k=v, k2=v2}. Dropping the braces and commas
						// turns this into attribute text, for example {xmlns:tns="urn:a"} becomes
						// xmlns:tns="urn:a".
						java.lang.String nameSpaceRef=nameSpaces.toString().substring(1, nameSpaces.toString().length()-1).replaceAll("[,]", "");

                        // The declarations go in before whichever comes first on the line: "/>"
                        // for a self-closing tag, or ">".
                        int end = oneline.indexOf(">");
						int emptyEnd = oneline.indexOf("/>");
						if(emptyEnd >= 0 && emptyEnd<end) 
							end = emptyEnd;
						// Splices the line as head, space, declarations, space, then the closing
						// bracket and the rest of the line, so both ">" and "/>" are kept.
						java.lang.String behindline = oneline.substring(end);
						newline.append(oneline.substring(0,end));
						newline.append(" ");
						newline.append(nameSpaceRef);
						newline.append(" ");
						newline.append(behindline);

                        schemaStreams[filePos].write(newline.toString().getBytes(ENCODING));
                        oneFlag = true;
                    }else{
                    schemaStreams[filePos].write(oneline.getBytes(ENCODING));}
                 }
            
              filePos++;
              }
          }
        }catch(com.dranetor.data.xml.MappingException e){
        	// MappingException from WsdlSource is passed on unchanged; the handlers below wrap
        	// every other failure under the same WebServiceLocation argument.
        	throw e;
        }catch(WSDLException w){
      	  com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.ParseWSDL(String wsdlLocation, String userName, String password, String localOrHttp)");
      	  
          throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument, "WebServiceLocation", w);
        }catch(java.io.IOException io){
        	com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.ParseWSDL(String wsdlLocation, String userName, String password, String localOrHttp)");
        	 
            throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument, "WebServiceLocation", io);
        }catch(java.lang.Exception e){
        	com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.ParseWSDL(String wsdlLocation, String userName, String password, String localOrHttp)");
        
        	throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument, "WebServiceLocation", e);
        }

        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.ParseWSDL(String wsdlLocation, String userName, String password, String localOrHttp)");

  }
    
    public java.lang.String getWsdlLocation() {return wsdlLocation;}
    public java.lang.String getUserName() {return userName;}
    public java.lang.String getPassword() {return password;}
    
    /**
     * Builds a fresh array of schema streams in a fixed order: embedded schemas, then custom
     * schema files, then the default wsdl.xsd and wsdl_encoding.xsd resources for any the custom
     * list lacks. Example: 3 embedded buffers and paths "a.xsd" and "x/wsdl.xsd" give 6 slots: 0-2
     * embedded, 3-4 files, 5 wsdl_encoding.xsd. Each call wraps the buffers in new streams, so it
     * can be called repeatedly.
     */
    public InputStream[] getSchemaStreams() throws MappingException{
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering ParseWSDL.getSchemaStream()");
        com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Get schema stream from memory.");

        java.lang.String[] path = null;
        
        int addStreams = 0;
        
        boolean wsdlXsdFound = false;
        boolean wsdlEncodingXsdFound = false;
        
        // With no custom list, both default schemas are appended. Otherwise the list is split on
        // the platform path separator (':' on Unix, ';' on Windows).
        if(schemaPaths == null || schemaPaths.length() == 0) { // if we don't have any custom schemas
          addStreams = 2; // we need to add wsdl.xsd and wsdl_encoding.xsd from default location
        }
        else {
          // parse custom schemas list
          path = schemaPaths.split(java.lang.System.getProperty("path.separator"));
          
          // check for wsdl.xsd and wsdl_encoding.xsd in the list
          for(int i = 0; i < path.length; ++i)
          {
            // A default schema counts as supplied when a path ends with its file name after either
            // slash style; the directory part does not matter.
            if(path[i].endsWith("/wsdl.xsd") || path[i].endsWith("\\wsdl.xsd"))
            {
              wsdlXsdFound = true;
            }
            else if(path[i].endsWith("/wsdl_encoding.xsd") || path[i].endsWith("\\wsdl_encoding.xsd"))
            {
              wsdlEncodingXsdFound = true;
            }
          }
          
          // if not found any add them from default location
          if(!wsdlXsdFound) addStreams++;
          if(!wsdlEncodingXsdFound) addStreams++;
        }
     
        // A WSDL without embedded schemas leaves schemaStreams null, so it contributes zero slots.
        int streamsLen = (schemaStreams == null ? 0 : schemaStreams.length);
        int pathsLen = (path == null ? 0 : path.length);
        java.io.InputStream[] streams = new java.io.InputStream[streamsLen+pathsLen+addStreams];
        
        int i;
   		     for(i = 0; i < streamsLen; ++i)
        {
            streams[i] = new java.io.ByteArrayInputStream(schemaStreams[i].toByteArray());
        }
        
        if(path != null) // append other schemas from custom schema list
        {
          for(i = 0; i < path.length; ++i) 
          {
            // Entries are trimmed before opening; an entry that is empty after trimming leaves a
            // null slot, because openSchemaFile returns null for it.
            streams[streamsLen+i] = com.dranetor.data.xml.wsdl.WsdlParser.openSchemaFile(path[i].trim());  
          }
        }
       
        // load missing schemas
        if(addStreams > 0 && !wsdlXsdFound)
        {
          // When both defaults are missing, addStreams is 2, so wsdl.xsd goes to length-2 and,
          // after the decrement, wsdl_encoding.xsd goes to length-1. When only one is missing, it
          // takes the last slot.
          streams[streams.length-addStreams] = com.dranetor.data.xml.XdrSchemaConverter.openResource("xsd/wsdl.xsd");
          addStreams--;
        }
        
        if(addStreams > 0 && !wsdlEncodingXsdFound)
        {
          streams[streams.length-addStreams] = com.dranetor.data.xml.XdrSchemaConverter.openResource("xsd/wsdl_encoding.xsd");
        }
          
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.getSchemaStream()");
        return streams;
    }

    /**
     * Returns the WSDL content straight from the source built by the constructor, or null when
     * there is no source.
     */
    public InputStream getWsdlStream() throws MappingException 
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering ParseWSDL.getWsdlStream()");
        com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Get wsdl stream from memory.");
        InputStream wsdlStream = null;
        
         if(wsdlSource == null) {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.getWsdlStream()");
            return null;
        }else{
        
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.getWsdlStream()");
        wsdlStream = wsdlSource.getInputStream();
        }
        return wsdlStream; 
    }
 
    /**
     * Gathers the main definition's services first, then those of every imported definition level
     * by level, using the same queue-of-import-maps walk as the constructor. Example: main defines
     * S1 and imports a document defining S2, which gives [S1, S2].
     */
    public javax.wsdl.Service[] getServices()
    {
      com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getServices()");
      
      if(wsdlDefinition == null) {
          com.dranetor.data.xml.WsdlHelper.logger.log(Level.WARN, "WSDL must be parse first.");
          com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getServices()");
          return null;  
      }
        com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Begin to get service");
        Object[] obj = wsdlDefinition.getServices().values().toArray();
        
        java.util.List list = new java.util.ArrayList();
        java.util.List loadImports = new java.util.ArrayList();

        if(null != obj)
          list.addAll(java.util.Arrays.asList(obj));          

        java.util.Map importNS = wsdlDefinition.getImports();
        // Unlike the constructor's loop, this one also stops at the top on an empty map, so a
        // definition without imports returns only its own services.
        while(importNS != null  && importNS.size()>0){
            java.util.Vector importNSVal;
            obj = importNS.values().toArray();
            if(obj.length<1){
              if(loadImports.size()>0){
                 importNS= (java.util.Map)loadImports.get(0);
                 loadImports.remove(0);
                 continue;
              }else{
              break;
              }
            }
            for(int i = 0; i<obj.length; i++)
               {
                  importNSVal = (java.util.Vector)obj[i];
                  for(int j=0; j<importNSVal.size(); j++)
                     {
                       javax.wsdl.Definition importDef = ((javax.wsdl.Import)importNSVal.elementAt(j)).getDefinition();
                         if(importDef != null)
                         {
                           Object[] imptsObj = importDef.getServices().values().toArray();
						   if(null != imptsObj)
                           	list.addAll(java.util.Arrays.asList(imptsObj));
                           if((importDef.getImports() != null) && (importDef.getImports().size() > 0))
                               loadImports.add(importDef.getImports());
                        }
                      }
                  }
                  if(loadImports.size()>0){
                     importNS = (java.util.Map)loadImports.get(0);
                     loadImports.remove(0);
                  }else{
                    importNS=null;
                    break;
                  }
        }

        // The list is copied into a typed array; any element that is not a Service would throw
        // ClassCastException here.
        javax.wsdl.Service[] service = new javax.wsdl.Service[list.size()];
        for(int i=0; i<service.length; i++){
         service[i] = (javax.wsdl.Service)list.get(i);
        }
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getServices()");
        return service;
    }

    /**
     * Matches on local name only and returns the first hit in getServices order, so a service with
     * the same local name in another namespace is never reached.
     */
    public javax.wsdl.Service getService(java.lang.String service)
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getService(String service)");
        
        javax.wsdl.Service[] services = getServices();
        if(services == null) {
           com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "No servce found.");
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getService(String service)");
            return null;
        }
        for(int i=0; i<services.length; i++)
        {
            if(services[i].getQName().getLocalPart().equals(service)) 
            {
                com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getService(String service)");
                return services[i];
            }
        }
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getService(String service)");
        return null;
    }

    

  /**
   * Local names in getServices order, one entry per service, so duplicates can appear.
   */
  public java.lang.String[] getServiceNames()
  {
    com.dranetor.data.xml.WsdlHelper.logger.debug("Entring  ParseWSDL.getServicesName()");
    if(wsdlDefinition == null) 
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entring  ParseWSDL.getServicesName()");
  	return null;
    }

      javax.wsdl.Service[] objs = getServices();
      java.lang.String[] serviceNames = new java.lang.String[objs.length];
      for(int i=0; i<objs.length; i++){
        serviceNames[i] = objs[i].getQName().getLocalPart();
      }
    com.dranetor.data.xml.WsdlHelper.logger.debug("Entring  ParseWSDL.getServicesName()");
    return serviceNames;
  }


    /**
     * Returns only the ports for which PortInspector.bindingKind is 1. It returns null when no
     * service has this local name, and an empty array when the service exists but no port
     * qualifies.
     */
    public javax.wsdl.Port[] getPorts(java.lang.String serviceName)
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getPorts(String serviceName)");
        if(wsdlDefinition == null) {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPorts(String serviceName)");
            return null;
        }
        javax.wsdl.Service[] services = getServices();
        for(int i=0; i<services.length; i++){
            if(services[i].getQName().getLocalPart().equals(serviceName))
            {
                // ports is sized for every port; cnt counts the accepted ones, and the arraycopy
                // below trims to exactly cnt entries.
                Object[] obj = services[i].getPorts().values().toArray();
                javax.wsdl.Port[] ports = new javax.wsdl.Port[obj.length];
                int cnt = 0;
                for(int j=0; j<obj.length; j++){
                    if(PortInspector.bindingKind((javax.wsdl.Port)obj[j]) == 1)
                    ports[cnt++] = (javax.wsdl.Port)obj[j];
                }
                com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPorts(String serviceName)");
                
                javax.wsdl.Port[] ports1 = new javax.wsdl.Port[cnt];
                java.lang.System.arraycopy(ports, 0, ports1, 0, cnt);
                
                return ports1;
            }
          
        }
        com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Not found port in the specified service.");
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPorts(String serviceName)");
        return null;
    }

    /**
     * Searches only the filtered ports from getPorts, so a port rejected there cannot be found by
     * name either.
     */
    public javax.wsdl.Port getPort(java.lang.String serviceName, java.lang.String portName)
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getPort(String serviceName, String portName)");
        javax.wsdl.Port[] ports = getPorts(serviceName);
        if(ports == null) {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPort(String serviceName, String portName)");
            return null;
        }
        for(int i=0; i<ports.length; i++)
        {
            if(ports[i].getName().equals(portName)) 
            {
                com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPort(String serviceName, String portName)");
                return ports[i];
            }
        }
        
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPort(String serviceName, String portName)");
        return null;
    }
    
    /**
     * Unlike the other lookups, an unknown service raises a MappingException ("NotFoundPort")
     * rather than returning null; a service with no qualifying port gives an empty array.
     */
    public java.lang.String[] getPortNames(java.lang.String serviceName) throws com.dranetor.data.xml.MappingException{
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getPortsName()");
        
        if(wsdlDefinition == null) {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPortsName()");
            return null;
        }
        
        javax.wsdl.Port[] ports = this.getPorts(serviceName);
        if(ports == null) {
          com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPortsName()");
          
          throw new com.dranetor.data.xml.MappingException(
                DbError.DbErr_InvalidArgument,
                "NotFoundPort");
        }

        java.lang.String[] portNames = new java.lang.String[ports.length];
        if(ports == null) {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPortsName()");
            return null;
        }
         
         for(int i=0; i<ports.length; i++) {
                   portNames[i] = ports[i].getName();
        }
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getPortsName()");
        return portNames;
    }

    public java.util.List getPortOperations(java.lang.String serviceName, java.lang.String portName)
    {
        
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL. getPortOperationes(()");
        if(wsdlDefinition == null)
        {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL. getPortOperationes()");
            return null;
        }

        javax.wsdl.Port port = this.getPort(serviceName, portName);
        if(port == null) {
           com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL. getPortOperationes()");
           return null;
        }
        else{
          com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL. getPortOperationes()");
          // The binding's own operation list is returned directly, not a copy.
          return port.getBinding().getBindingOperations();
        }
    }
  
   /**
    * Names of the binding operations in binding order; an overloaded name appears once per
    * overload.
    */
   public java.lang.String[] getMethods(java.lang.String serviceName, java.lang.String portName)
   {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL. getMethods()");
        if(wsdlDefinition == null)
        {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL. getMethods()");
            return null;
        }

        java.util.List bindingOperations = this.getPortOperations(serviceName, portName);
        if(bindingOperations == null) {
           com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL. getMethods()");
           return null;
        }
        
        java.lang.String[] methods = new java.lang.String[bindingOperations.size()];
        for(int i=0; i<methods.length; i++){
             methods[i] = ((javax.wsdl.BindingOperation)bindingOperations.get(i)).getName();
        }
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL. getMethods()");
        return methods;
    }

    /**
     * Collects the input parameters of an operation: SOAP header parts first, then the body parts
     * of the first operation named methodName that has input parts. A non-empty result is also
     * stored in the parameters field. It returns null when nothing is collected.
     */
    public XmlParameter[] getMethodParameters(java.lang.String serviceName, java.lang.String portName,java.lang.String methodName) throws com.dranetor.data.xml.MappingException
    {
        
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getMethodParameters()"); 
        
        if(wsdlDefinition == null) {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getMethodParameters()");
            return null;
        }

        javax.wsdl.Port servicePort = this.getPort(serviceName, portName);
        if(servicePort == null) {
          com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getMethodParameters()");
          return null;
        }
            
        java.util.List argumentSets = new java.util.ArrayList();
        PortType portType = servicePort.getBinding().getPortType();
        
        // Headers are added before the operation is searched, so header parameters always precede
        // body parameters in the result.
        collectInputHeaders(argumentSets, servicePort, methodName);
        java.util.List operations = portType.getOperations();
        if(operations == null) {
          com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getMethodParameters()");
          return null;
        }
            
        for(int j=0; j<operations.size(); j++)
       {
            javax.wsdl.Operation o = (javax.wsdl.Operation)operations.get(j);
            if(o.getName().equals(methodName))
            {
                javax.wsdl.Input inp = o.getInput();
                // A same-named operation without an input message is skipped, and the search goes
                // on to later operations.
                if(inp == null || inp.getMessage() == null || inp.getMessage().getParts() == null) 
                  continue;
                Object[] objs = inp.getMessage().getParts().values().toArray();
                
                for(int k=0; k<objs.length; k++){
                  addPartParameters(argumentSets, (javax.wsdl.Part)objs[k]); 
                }
              // Reached only for a matching operation; if its parts produced nothing, the method
              // returns null even though later overloads might have produced parameters.
              if(argumentSets.size() == 0){
                com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getMethodParameters()");   
                return null;
	        }else {
                parameters = new XmlParameter[argumentSets.size()];
                for (int z=0; z<argumentSets.size(); z++)
                   parameters[z] = ((XmlParameter) argumentSets.get(z));

                com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getMethodParameters()");
                return parameters;
           }
        }
      }
    com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getMethodParameters()");
    return null;
         
    }
 
    /**
     * Expands each SOAP header of the operation's binding input into parameters. The header's
     * message is looked up by QName on the main definition, and its named part is then flattened
     * through addPartParameters.
     */
    private void collectInputHeaders(List argumentSets,Port servicePort,String methodName) throws MappingException
    {
        List headers = this.findSoapHeaders(servicePort, methodName);
    
        for (int i = 0; i < headers.size(); i++) {
          SOAPHeader soapHeader = (SOAPHeader) headers.get(i);
          QName message = soapHeader.getMessage();
          Message soapHeaderMessage = wsdlDefinition.getMessage(message);
          Part headerPart = soapHeaderMessage.getPart(soapHeader.getPart());

          addPartParameters(argumentSets, headerPart);
        }
    }
    
    /**
     * Returns the soap:header elements of the named operation's binding input, or an empty list
     * when the binding has no such operation.
     */
    private List findSoapHeaders(Port servicePort,String methodName)
    {
        List headers = new ArrayList();
        
        // Null input and output names make the lookup match on the operation name alone.
        javax.wsdl.BindingOperation bindingOperation = servicePort.getBinding().getBindingOperation(methodName, null, null);
        if (bindingOperation == null)
            return headers;
        List bindingOperationExtensions = bindingOperation.getBindingInput().getExtensibilityElements();
        
        for(int i=0; i < bindingOperationExtensions.size(); i++)
        {
            ExtensibilityElement e = (ExtensibilityElement)(bindingOperationExtensions.get(i));
            // Only the SOAP 1.1 binding namespace is recognized; the local name "Header" is
            // compared case-insensitively.
            if (e.getElementType().getNamespaceURI().equals("http://schemas.xmlsoap.org/wsdl/soap/") && 
                e.getElementType().getLocalPart().equalsIgnoreCase("Header")){
                
                headers.add((SOAPHeader) e);
            }
        }
        
        return headers;
    }
    
    /**
     * Dispatches one message part: a part with an element attribute goes through
     * procElementParameters, and a part with a type attribute goes through procTypeParameters.
     * Both resolve names against schemaTypeSystem.
     */
    private void addPartParameters(List argumentSets,Part part) throws MappingException
    {
       
      XmlParameter addParam = new XmlParameter();
      QName qname = null;
      String partName = part.getName();
      addParam.appendName(new QName(partName));
            
      qname = part.getElementName();
      if(qname==null){ //part uses type attribute
        qname = part.getTypeName();
        SchemaType ty = schemaTypeSystem.findType(qname);
        procTypeParameters(ty, argumentSets, qname, partName);
        
      }
      else{   //part uses element attribute
        SchemaGlobalElement elem = schemaTypeSystem.findElement(qname);
        procElementParameters(elem, argumentSets, partName);
      }
      
    }
    
    /**
     * Prefix-to-URI declarations of the top-level definition only; imported documents'
     * declarations are not merged.
     */
    public java.util.Map getNamespaces()
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getNamespace()");
       com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getNamespace()");
        return this.wsdlDefinition.getNamespaces();
    }

    /**
     * Lists output part names as "prefix:local", or just "local" when the prefix is empty, for
     * every output of the selected operations. A null serviceName, portName or methodName matches
     * everything at that level. Example: element QName tns:Resp gives "tns:Resp". An empty result
     * raises "NoOutputTable".
     */
    public java.lang.String[] getOutputElements(java.lang.String serviceName, java.lang.String portName, java.lang.String methodName)
    throws com.dranetor.data.xml.MappingException
    {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getOutputElement()");
        QName qname = null;
        javax.wsdl.Service[] service = this.getServices();
        java.util.List outputTables = new ArrayList();
        if(service == null) {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getOutputElement()");
            return null;
        }

        for(int i=0; i<service.length; i++)
        {
            if(serviceName == null || service[i].getQName().getLocalPart().equals(serviceName))  
                                 //process the port and operation we are interested
            {
                java.util.Map portMap = service[i].getPorts();/*get port for service*/
                if(portMap == null) 
                                   continue;
                    
                Object[] objs = portMap.values().toArray();
                for(int j=0; j<objs.length; j++) 
                {    
                        // All ports of the service are considered here, including those that
                        // getPorts leaves out.
                        if(portName == null || ((javax.wsdl.Port)objs[j]).getName().equals(portName)) 
                                            //process the operation we are interested
                        {
                            java.util.List operations = ((javax.wsdl.Port)objs[j]).getBinding().getPortType().getOperations();
                            if(operations == null) 
                                    break;
                            for(int k=0; k<operations.size(); k++  ){
                               javax.wsdl.Operation o = (javax.wsdl.Operation)operations.get(k);
                               if(methodName != null && !o.getName().equals(methodName)) continue;
                               javax.wsdl.Output opt = o.getOutput();
                               if(opt != null){
                                    Object[] obj = opt.getMessage().getParts().values().toArray();
                                    for(int m=0; m<obj.length; m++) {
                                        // The element name is preferred; a part declared by type
                                        // reports its type name instead.
                                        qname = ((javax.wsdl.Part)obj[m]).getElementName();
                                                if(qname==null) {        //Part uses type attribute
                                                        qname = ((javax.wsdl.Part)obj[m]).getTypeName();
                                                }
                                                if(qname!=null) {
                                                        
                                                        java.lang.String nameSpace = qname.getPrefix();
                                                    
                                                        if(!nameSpace.equals("")) nameSpace+= ":";
                                                        outputTables.add(nameSpace+qname.getLocalPart());
                                                }
                                    }
                                }
                                    
                          }
                    }
               }
            }else continue;
        }
            
        if(outputTables.size() == 0)//we can not find any matchs,warn user
              {
                   com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getOutputElement()");
                  throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument,
                                    "NoOutputTable");
              }
        java.lang.String[] outputTableNames = new java.lang.String[outputTables.size()];
        for(int i=0; i<outputTableNames.length; i++)
        {
                    outputTableNames[i] = (java.lang.String)outputTables.get(i);
        }
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getOutputElement()");
        return outputTableNames;
    }

    /**
     * Invokes one operation. It assembles a ServiceCall from the service, the named port, the
     * header and body parts, a freshly compiled schema type system, the definition and the
     * timeout, then hands it to ServiceInvoker together with the parameter values. The response
     * element is stored for getResultStream. It returns silently, with resultElement unchanged,
     * when the service, its ports or the operation list cannot be found.
     */
    public void accessService(
    java.lang.String serviceName, 
       	java.lang.String portName, 
       	java.lang.String methodName, 
       	java.lang.String sqlQuery,
    java.lang.String sqlTable, 
    java.util.List parAndValues,
    java.lang.String outputName, 
    java.lang.String sourceName
   )throws com.dranetor.data.xml.MappingException
   {
      
       com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
       
       // getMethodParameters is called only while the cache is empty; its return value is ignored
       // and only its side effects and exceptions matter here.
       if(this.parameters == null)  
       {
           this.getMethodParameters(serviceName, portName, methodName);
       }

	   ServiceCall call = new ServiceCall();
           
	   call.setOutputName(outputName);
       call.setSourceName(sourceName);
       
       // The SQL query and table are set on the call only as a pair; if either is null, neither is
       // set.
       if(sqlQuery != null && sqlTable != null) {
           call.setSqlQuery(sqlQuery);
           call.setSqlTable(sqlTable);
       }
       
       javax.wsdl.Service targetService = this.getService(serviceName); 
       if(targetService == null)	
       {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
          return;
       }
       call.setService(targetService);
       
       javax.wsdl.Port servicePorts[] = this.getPorts(serviceName);
       if(servicePorts == null)	
       {
          com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
         return;
       }	
       else 
       {
                java.util.List bodyParts = new java.util.ArrayList();
                java.util.List headers = new java.util.ArrayList();
          for(int i=0; i<servicePorts.length; i++)
                {
                    if(servicePorts[i].getName().equals(portName)){
           call.setPort(servicePorts[i]);
                       this.addHeaders(headers, servicePorts[i], methodName);
                       
                       javax.wsdl.Binding binding = servicePorts[i].getBinding();
           java.util.List operations = binding.getPortType().getOperations();
           if(operations == null) 
                           {
             com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
               return;
           }
                     for(int   j=0;j<operations.size();j++){
                        javax.wsdl.Operation thisO = (javax.wsdl.Operation)operations.get(j);
                        //find the specified operation 
                        if(thisO.getName().equals(methodName)){
				                            // Passing the input and output names picks the binding
				                            // operation that matches this overload; a one-way
				                            // operation has no output, so null is passed for its
				                            // name.
				                            call.setBindingOperation(binding.getBindingOperation(thisO.getName(),thisO.getInput().getName(),thisO.getOutput() == null ? null : thisO.getOutput().getName())); 
                            call.setOperation(thisO);		
                            if(thisO.getInput() != null && thisO.getInput().getMessage() != null 
                                          && thisO.getInput().getMessage().getParts() != null) 
                            {
                                Object[] objs = thisO.getInput().getMessage().getParts().values().toArray();
                                for(int k=0; k<objs.length; k++){
                                     bodyParts.add(
                                      (javax.wsdl.Part)objs[k]
                                                   );         
                                 }
                            }	
                            }	
            		}
            	}
            }

           // The schema type system is compiled anew from getSchemaStreams on every call,
           // independently of the schemaTypeSystem field.
           SchemaTypeSystem stp = com.dranetor.data.xml.SchemaCompiler.compile(this.getSchemaStreams());
           call.setDefinition(wsdlDefinition);
           call.setTimeout(timeout);
           
           // Clearing the cached text makes the next getResultStream extract from the new response
           // instead of returning the previous result.
           resultXml = null;
           
           resultElement = ServiceInvoker.invoke(call, headers,bodyParts, stp, parAndValues);
      }
    com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
    }
     
    
    /**
     * Like collectInputHeaders, but it keeps the raw header Part objects, which the invoker needs
     * for building the request, instead of flattening them into parameters.
     */
    private void addHeaders(List headers,Port servicePort,String methodName)
    {
        List soapHeaders = this.findSoapHeaders(servicePort, methodName);
        
        for(int i=0; i < soapHeaders.size(); i++)
        {
            SOAPHeader soapHeader = (SOAPHeader)soapHeaders.get(i);
        
            QName message = soapHeader.getMessage();
            Message soapHeaderMessage = wsdlDefinition.getMessage(message);
            Part headerPart = soapHeaderMessage.getPart(soapHeader.getPart()); 
            headers.add(headerPart);
        }
        
    }
    
   

    /**
     * Returns the response fragment whose local name matches qualifier, as UTF-8 bytes. The text
     * is cached: after the first call, later calls return the same fragment whatever qualifier
     * they pass, until accessService clears it. Any exception along the way becomes a
     * MappingException ("InValidQualifier").
     */
    public java.io.InputStream getResultStream(javax.xml.namespace.QName qualifier)  
    throws com.dranetor.data.xml.MappingException
    {
       com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getResultStream(QName qualifier)");
       com.dranetor.data.xml.WsdlHelper.logger.log(Level.INFO, "Got matched root element name from web service result.");
       com.dranetor.data.xml.WsdlHelper.logger.debug("Leaving  getResultStream(QName qualifier)");
       java.io.InputStream inputData = null;
       
       try {
           if(null == resultXml) {
                resultXml = findResultXml(qualifier);      
           }
           if(resultXml == null || resultXml.length() == 0) {
                inputData = new java.io.ByteArrayInputStream(null);
            } else {
                inputData = new java.io.ByteArrayInputStream(resultXml.getBytes(ENCODING));
            }
      
       } catch (java.lang.Exception ex){
           com.dranetor.data.xml.WsdlHelper.logger.debug("Leaving  getResultStream(QName qualifier)");
           
            throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument,
                             "InValidQualifier");
       }
        
        return inputData;
    }

  
 
     /**
      * Flattens a global element into parameters using a newly compiled schema set. A simple-typed
      * element yields one input parameter named by the argument's path plus the element name. For
      * a complex type, the element name is appended to the caller's argument in place, and the
      * leaves are collected by getParameterFromType.
      */
     private com.dranetor.data.xml.XmlParameter[] getChildrenElements(com.dranetor.data.xml.XmlParameter argument, 
                                                        javax.xml.namespace.QName rootElement) throws com.dranetor.data.xml.MappingException
     {
        
         com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getChildrenElement()");
         
         org.apache.xmlbeans.SchemaTypeSystem stp = com.dranetor.data.xml.SchemaCompiler.compile(this.getSchemaStreams());
         org.apache.xmlbeans.SchemaGlobalElement elem = stp.findElement(rootElement);
         org.apache.xmlbeans.SchemaType st = elem.getType();
          if(st.isSimpleType()) {
           com.dranetor.data.xml.XmlParameter oneArgument = new com.dranetor.data.xml.XmlParameter();
           org.apache.xmlbeans.XmlAnySimpleType defaultValue = elem.getDefaultValue();
           java.math.BigInteger maxOccur = elem.getMaxOccurs(); 
           oneArgument.appendName(argument.getQNames());
           oneArgument.appendName(elem.getName());
           oneArgument.schemaType = st;
           if(defaultValue != null)
               oneArgument.defaultValue = defaultValue.getStringValue();
           oneArgument.nullable = elem.isNillable();
           
           if(maxOccur != null && maxOccur.intValue() > 1) 
               oneArgument.isArray = true;
           else
               oneArgument.isArray = true;
           
           oneArgument.direction = DbParameterDirection.InputParameter;
            
           com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getChildrenElement()");
           
           return new com.dranetor.data.xml.XmlParameter[]{oneArgument};
         }    
   
        argument.appendName(elem.getName());
        java.util.List arguments = this.getParameterFromType(argument, st, null);
        
        if(arguments.size() == 0) {
           com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getChildrenElement()");
           return null;
        }
        
        com.dranetor.data.xml.XmlParameter[] xmlArguments = new com.dranetor.data.xml.XmlParameter[arguments.size()];
        
        for(int m=0; m<xmlArguments.length; m++){
            xmlArguments[m] = (com.dranetor.data.xml.XmlParameter)arguments.get(m);
        }

        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getChildrenElement()");
        
        return xmlArguments;
    }

    /**
     * Recursively flattens a schema type into leaf parameters, all gathered into one list that is
     * passed down the recursion. Each leaf's name path is its parent's path plus the property
     * name, with elements before attributes. Example: root [Order] with element id:int and complex
     * child addr holding city gives [Order,id] and [Order,addr,city].
     */
    private java.util.List getParameterFromType(com.dranetor.data.xml.XmlParameter rootArg, org.apache.xmlbeans.SchemaType elementType, java.util.List arguments)
    {
        
        
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getParameterFromType()");
        // The top-level call passes null and gets a new list; recursive calls pass the shared list
        // so every leaf lands in it.
        java.util.List argumentSets = (arguments == null ? new java.util.ArrayList() : arguments);
        if(elementType.isSimpleType()){
            com.dranetor.data.xml.XmlParameter oneArgument = new com.dranetor.data.xml.XmlParameter();
            oneArgument.appendName(rootArg.getQNames());
            
            oneArgument.schemaType = elementType;
            oneArgument.nullable = false;
 
            argumentSets.add(oneArgument);
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getParameterFromType()");
            
            
            return argumentSets;
        }
        else{
            java.util.List props = new java.util.ArrayList();
            org.apache.xmlbeans.SchemaProperty[] elemProps = elementType.getElementProperties();
            org.apache.xmlbeans.SchemaProperty[] attrProps = elementType.getAttributeProperties();

            /*we must add element one to one*/                
            props.addAll(java.util.Arrays.asList(elemProps));
            props.addAll(java.util.Arrays.asList(attrProps));

            Object[] objs = props.toArray();
            for(int k=0; k<props.size(); k++){
                    javax.xml.namespace.QName qname = ((org.apache.xmlbeans.SchemaProperty)objs[k]).getName();
                org.apache.xmlbeans.SchemaType elemType1 = ((org.apache.xmlbeans.SchemaProperty)objs[k]).getType();
                       
                com.dranetor.data.xml.XmlParameter addParam = new com.dranetor.data.xml.XmlParameter();
                addParam.appendName(rootArg.getQNames());
                addParam.appendName(qname);
                // Simple-typed properties become leaves; a complex property becomes the root of a
                // deeper recursion carrying its extended name path.
                if(elemType1.isSimpleType()){
                    org.apache.xmlbeans.XmlAnySimpleType defaultSt = ((org.apache.xmlbeans.SchemaProperty)objs[k]).getDefaultValue();
                    addParam.schemaType = elemType1;
                    // Only CONSISTENTLY counts as nullable; a property that is nillable in only
                    // some of its occurrences is treated as not nullable.
                    if(((org.apache.xmlbeans.SchemaProperty)objs[k]).hasNillable() == SchemaProperty.CONSISTENTLY)
                        addParam.nullable = true;
                    else
                        addParam.nullable = false;
                    if(defaultSt != null)
                        addParam.defaultValue = defaultSt.getStringValue();
                    argumentSets.add(addParam);
                } else {
                      this.getParameterFromType(addParam, elemType1, argumentSets);
                }
            }

            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getParameterFromType()");
            
            
        
            return argumentSets;	
        }
    } 
   
     /**
      * Maps the local name of an XML Schema built-in type to a fresh XMLBeans instance; callers
      * use its schemaType(). Matching is case-sensitive. An empty name gives the generic
      * any-simple-type instance, and an unlisted name such as "NCName" gives null, which callers
      * treat as "no parameter".
      */
     public static org.apache.xmlbeans.XmlAnySimpleType simpleTypeFor(java.lang.String theField)
     {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.getType()");
        org.apache.xmlbeans.XmlAnySimpleType simple = null; 
         if(theField.equals("")){           
               com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getType()");
               return org.apache.xmlbeans.XmlAnySimpleType.Factory.newInstance();
         }
         if(theField.equals("anyURI")) {
               simple = org.apache.xmlbeans.XmlAnyURI.Factory.newInstance();
         } else if(theField.equals("base64Binary")) {
             simple = org.apache.xmlbeans.XmlBase64Binary.Factory.newInstance();
         } else if(theField.equals("boolean")) {
             simple = org.apache.xmlbeans.XmlBoolean.Factory.newInstance();
         } else if(theField.equals("byte")) {
             simple = org.apache.xmlbeans.XmlByte.Factory.newInstance();
         } else if(theField.equals("date")) {
             simple = org.apache.xmlbeans.XmlDate.Factory.newInstance();
         } else if(theField.equals("dateTime")) {
             simple = org.apache.xmlbeans.XmlDateTime.Factory.newInstance();
         }else if(theField.equals("decimal")) {
             simple = org.apache.xmlbeans.XmlDecimal.Factory.newInstance();
         } else if(theField.equals("double")) {
             simple = org.apache.xmlbeans.XmlDouble.Factory.newInstance();
         }else if(theField.equals("duration")) {
             simple = org.apache.xmlbeans.XmlDuration.Factory.newInstance();
         }else if(theField.equals("ENTITIES")) {
             simple = org.apache.xmlbeans.XmlENTITIES.Factory.newInstance();
         }else if(theField.equals("ENTITY")) {
             simple = org.apache.xmlbeans.XmlENTITY.Factory.newInstance();
         } else if(theField.equals("float")) {
             simple = org.apache.xmlbeans.XmlFloat.Factory.newInstance();
         } else if(theField.equals("gDay")) {
             simple = org.apache.xmlbeans.XmlGDay.Factory.newInstance();
         } else if(theField.equals("gMonth")) {
             simple = org.apache.xmlbeans.XmlGMonth.Factory.newInstance();
         } else if(theField.equals("gMonthDay")) {
             simple = org.apache.xmlbeans.XmlGMonthDay.Factory.newInstance();
         } else if(theField.equals("gYear")) {
             simple = org.apache.xmlbeans.XmlGYear.Factory.newInstance();
         } else if(theField.equals("gYearMonth")) {
             simple = org.apache.xmlbeans.XmlGYearMonth.Factory.newInstance();
         } else if(theField.equals("hexBinary")) {
             simple = org.apache.xmlbeans.XmlHexBinary.Factory.newInstance();
         } else if(theField.equals("ID")) {
             simple = org.apache.xmlbeans.XmlID.Factory.newInstance();
         } else if(theField.equals("IDREF")) {
             simple = org.apache.xmlbeans.XmlIDREF.Factory.newInstance();
         } else if(theField.equals("IDREFS")) {
             simple = org.apache.xmlbeans.XmlIDREFS.Factory.newInstance();
         } else if(theField.equals("int")) {
             simple = org.apache.xmlbeans.XmlInt.Factory.newInstance();
         } else if(theField.equals("integer")) {
             simple = org.apache.xmlbeans.XmlInteger.Factory.newInstance();
         } else if(theField.equals("language")) {
             simple = org.apache.xmlbeans.XmlLanguage.Factory.newInstance();
         } else if(theField.equals("long")) {
             simple = org.apache.xmlbeans.XmlLong.Factory.newInstance();
         } else if(theField.equals("Name")) {
             simple = org.apache.xmlbeans.XmlName.Factory.newInstance();
         } else if(theField.equals("negativeInteger")) {
             simple = org.apache.xmlbeans.XmlNegativeInteger.Factory.newInstance();
         } else if(theField.equals("positiveInteger")) {
             simple = org.apache.xmlbeans.XmlPositiveInteger.Factory.newInstance();
         } else if(theField.equals("string")) {
             simple = org.apache.xmlbeans.XmlString.Factory.newInstance();
         } else if(theField.equals("NMTOKEN")) {
             simple = org.apache.xmlbeans.XmlNMTOKEN.Factory.newInstance();
         } else if(theField.equals("NMTOKENS")) {
             simple = org.apache.xmlbeans.XmlNMTOKENS.Factory.newInstance();
         } else if(theField.equals("nonNegativeInteger")) {
             simple = org.apache.xmlbeans.XmlNonNegativeInteger.Factory.newInstance();
         } else if(theField.equals("nonPositiveInteger")) {
             simple = org.apache.xmlbeans.XmlNonPositiveInteger.Factory.newInstance();
         } else if(theField.equals("normalizedString")) {
             simple = org.apache.xmlbeans.XmlNormalizedString.Factory.newInstance();
         } else if(theField.equals("NOTATION")) {
             simple = org.apache.xmlbeans.XmlNOTATION.Factory.newInstance();
         } else if(theField.equals("QName")) {
             simple = org.apache.xmlbeans.XmlQName.Factory.newInstance();
         } else if(theField.equals("short")) {
             simple = org.apache.xmlbeans.XmlShort.Factory.newInstance();
         } else if(theField.equals("time")) {
             simple = org.apache.xmlbeans.XmlTime.Factory.newInstance();
         } else if(theField.equals("token")) {
             simple = org.apache.xmlbeans.XmlToken.Factory.newInstance();
         } else if(theField.equals("unsignedByte")) {
             simple = org.apache.xmlbeans.XmlUnsignedByte.Factory.newInstance();
         } else if(theField.equals("unsignedInt")) {
             simple = org.apache.xmlbeans.XmlUnsignedInt.Factory.newInstance();
         } else if(theField.equals("unsignedLong")) {
             simple = org.apache.xmlbeans.XmlUnsignedLong.Factory.newInstance();
         } else if(theField.equals("unsignedShort")) {
             simple = org.apache.xmlbeans.XmlUnsignedShort.Factory.newInstance();
         }
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting  ParseWSDL.getType()");
         return simple;
    } 
 
   
    /**
     * Returns the first operation named methodName on the filtered port named portName of the
     * named service, or null. It shares accessService's lookup steps; the ServiceCall it fills is
     * only local, and nothing is invoked.
     */
    public javax.wsdl.Operation findOperation(
    java.lang.String serviceName, 
       	java.lang.String portName, 
       	java.lang.String methodName
   )throws java.lang.Exception
   {
      
       com.dranetor.data.xml.WsdlHelper.logger.debug("Entering  ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
       
       // As in accessService, getMethodParameters runs only while the cache is empty, and any
       // exception it raises propagates out of this method.
       if(this.parameters == null) 
       {
           this.getMethodParameters(serviceName, portName, methodName);
       }

	   ServiceCall call = new ServiceCall();

       javax.wsdl.Service targetService = this.getService(serviceName); 
       if(targetService == null)	
       {
            com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
          return null;
       }
       call.setService(targetService);
       
       javax.wsdl.Port servicePorts[] = this.getPorts(serviceName);
       if(servicePorts == null)	
       {
          com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
         return null;
       }	
       else 
       {
                java.util.List bodyParts = new java.util.ArrayList();
                java.util.List headers = new java.util.ArrayList();
          for(int i=0; i<servicePorts.length; i++)
                {
                    if(servicePorts[i].getName().equals(portName)){
           call.setPort(servicePorts[i]);
                       
                       javax.wsdl.Binding binding = servicePorts[i].getBinding();
           java.util.List operations = binding.getPortType().getOperations();
           if(operations == null) 
                           {
             com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.accessService(String service, String port, String method, List parAndValues)");
               return null;
           }
                     for(int   j=0;j<operations.size();j++){
                        javax.wsdl.Operation thisO = (javax.wsdl.Operation)operations.get(j);
                        //find the specified operation 
                        if(thisO.getName().equals(methodName)){
							                            
                  return thisO;
        }
                    }
            }
          }
         }
    return null;
   }
   
  /**
   * Probes the port's endpoint address, sending basic authentication when a user is given. An
   * IOException whose message starts with the HTTP 401 text or mentions a refused connection is
   * reported as wrong credentials. Any other IOException is only logged, and the method returns
   * normally. Other exceptions, such as a malformed URL, are wrapped as "WebServiceAccess".
   */
  public void checkAuthentication(java.lang.String serviceName, java.lang.String portName, java.lang.String user, java.lang.String pwd)
	throws com.dranetor.data.xml.MappingException
  {
    javax.wsdl.Service wsdlService = this.getService(serviceName);
    if(wsdlService == null) {
      com.dranetor.data.xml.WsdlHelper.logger.
       debug("Exiting ParseWSDL.checkAuthentication(String serviceName, String portName), " + 
        "checkAuthentication get service[" + serviceName + "] error!");  
            
      throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument,"WebServiceAccess");
    }
	
    try {
      ServiceCall call = new ServiceCall();
	    javax.wsdl.Port port = this.getPort(serviceName, portName);
      call.setPort(port);
      java.lang.String address = call.getAddress();
      // Spaces in the address are percent-encoded because java.net.URL does not encode them
      // itself.
      java.net.URL url = new java.net.URL(address.replaceAll(" " , "%20"));

	    if(user != null) {
        setBasicAuth(url, user, pwd);
      } else {
        // Opening the input stream is what actually sends the request; the body is discarded by
        // closing it at once.
        url.openConnection().getInputStream().close();
      }
    } catch(java.io.IOException ex) {
      java.lang.String errorMsg = ex.getMessage();
      if(errorMsg.startsWith("Server returned HTTP response code: 401") ||
         errorMsg.indexOf("Connection refused") >= 0) {
        com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.detectAuthentication(String serviceName, String portName)");
      
		    throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument,"WebServiceAccess", "Web service authentication user or password is wrong");
      }
  com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.detectAuthentication(String serviceName, String portName)");
    } catch(Exception ex) {
      com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting ParseWSDL.checkAuthentication(String serviceName, String portName)");
        
      throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument,"WebServiceAccess",ex);
    }
    
  }
 
  /**
   * Returns 0 when the service is unknown, when an empty-credential request succeeds, or when it
   * fails for another reason. After a 401 or a refused connection it returns 1 if a retry with the
   * stored user name and password succeeds, and 2 if there is no stored user or the retry fails.
   * Example: 401 first, then the retry succeeds, gives 1.
   */
  public int detectAuthentication(java.lang.String serviceName, java.lang.String portName)
  {
    javax.wsdl.Service wsdlService = this.getService(serviceName);
    if(wsdlService == null) {
      return 0;
    }
    else {
      java.net.URL url = null;
	    try {
        ServiceCall call = new ServiceCall();
	      javax.wsdl.Port port = this.getPort(serviceName, portName);
        call.setPort(port);
	      java.lang.String address = call.getAddress();
        url = new java.net.URL(address.replaceAll(" " , "%20"));
        java.net.URLConnection conn = url.openConnection();
        // Encodes an empty user name and an empty password, so the first request always carries an
        // Authorization header.
        java.lang.String authEncoded = com.dranetor.data.xml.Base64Encoder.encodeBase64((":").getBytes());
	      conn.setRequestProperty("Authorization", "Basic " + authEncoded);
        conn.getInputStream().close();

      } catch(Exception ex) {
        java.lang.String errorMsg = ex.getMessage();
        if(errorMsg.indexOf("Server returned HTTP response code: 401") >= 0 ||
           errorMsg.indexOf("Connection refused") >= 0) {
          try {
	          // Without a stored user name, authentication is known to be needed but cannot be
	          // tried, so 2 is returned.
	          if(userName == null) {
	            return 2;
	          }
            
            setBasicAuth(url, userName, password);
            return 1;
          } catch(Exception ex2) {
	          return 2;
	        }
        }
      }
    }
	return 0;
  }
  
  /**
   * Sends one request to url with a basic Authorization header built from user and password, where
   * a null password counts as empty. Connection and HTTP errors propagate as exceptions; the
   * response body is discarded.
   */
  private static void setBasicAuth(java.net.URL url, java.lang.String user, java.lang.String pwd) throws Exception
  {       
        java.net.URLConnection conn = null;
        java.lang.String authStr = null;
        conn = url.openConnection();
        java.lang.String authEncoded = null;
        if(pwd == null){
             authStr = user + ":";
         }else{
            authStr = user + ":" + pwd;
        }

        // getBytes uses the platform default charset, so non-ASCII credentials are encoded per
        // platform before Base64.
        byte[] byteAuth = authStr.getBytes();
        authEncoded = com.dranetor.data.xml.Base64Encoder.encodeBase64(byteAuth);

        conn.setRequestProperty("Authorization", "Basic " + authEncoded);
        conn.getInputStream().close();
  }

	public void setSchemaPaths(java.lang.String schemaPaths) {
	  this.schemaPaths = schemaPaths;
	}
	
	
    /**
     * Opens a custom schema file for reading; the caller owns the returned stream. A null or empty
     * name returns null, and a file that cannot be opened raises "FileNotFound".
     */
    public static java.io.InputStream openSchemaFile(java.lang.String filename) throws com.dranetor.data.xml.MappingException
    {
      java.io.InputStream stream = null;
      
      if(filename != null && !filename.equals(""))
      {
        try
        {
          stream = new java.io.FileInputStream(filename);
        }
        catch (java.io.IOException e)
        {
          throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument, 
																   "FileNotFound", e);
        }
      }
      
      return stream;
    }
	
	/**
	 * Searches the stored response by local name only, ignoring namespaces: first the response
	 * element itself, then its direct children in order. It returns "" when nothing matches.
	 * Before any accessService, resultElement is null, and the resulting exception surfaces from
	 * getResultStream as "InValidQualifier".
	 */
	private java.lang.String findResultXml(javax.xml.namespace.QName rootName) throws java.lang.Exception
	{
        java.lang.String resultXml = "";

        if(resultElement.getLocalName().equals(rootName.getLocalPart())) {
            /* we have found root element */
            resultXml = resultElement.toString();
        } else {
            java.util.Iterator it = resultElement.getChildElements();
            while(it.hasNext())
            {
                org.apache.axiom.om.OMElement node = (org.apache.axiom.om.OMElement)it.next();
                if(node.getLocalName().equals(rootName.getLocalPart())) {
                    resultXml = node.toString();
                    break;
                }
            }
        }
        
        return resultXml;
	}
    
    /**
     * Flattens a part declared by type. A name missing from the compiled system is treated as a
     * built-in and looked up through simpleTypeFor; a name that mapping does not know adds
     * nothing. A simple user type adds one parameter, a SOAP-encoded array raises
     * "ArrayParameters", and a complex type is flattened under the part name.
     */
    private void procTypeParameters(org.apache.xmlbeans.SchemaType ty, java.util.List argumentSets, javax.xml.namespace.QName qname, java.lang.String partName) throws com.dranetor.data.xml.MappingException {
           com.dranetor.data.xml.WsdlHelper.logger.debug("Entering WSDLParser.procTypeParameters()");
           if(ty == null) { /* part uses builtin-type */
               XmlParameter basicParam = new XmlParameter();
               XmlAnySimpleType simpleType = this.simpleTypeFor(qname.getLocalPart());
               if(simpleType != null) {
                    basicParam.appendName(new QName(partName));
                basicParam.appendName(qname);
                basicParam.schemaType = simpleType.schemaType();
                basicParam.nullable = false;
                argumentSets.add(basicParam);
               }
           } else if(ty.isSimpleType()) { /* part uses simple type*/
                XmlParameter parameter = new XmlParameter();
                // One level up: the parameter is given the immediate base type rather than the
                // declared simple type.
                SchemaType simpleTy = ty.getBaseType();
                parameter.appendName(new QName(partName));
                parameter.appendName(qname);
                parameter.schemaType = simpleTy ; 
                parameter.nullable = false;
                argumentSets.add(parameter);
           } else if(isArrayType(ty))
               throw new MappingException(DbError.DbErr_InvalidArgument, "ArrayParameters");
           else { /* part uses complex type*/
               // The root path starts with just the part name; procComplexParameter adds property
               // names after it.
               List complexArgSet = new ArrayList();
                   complexArgSet.add(partName);//need to add root element name
            procComplexParameter(ty, argumentSets, complexArgSet);
           }
           com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting WSDLParser.procTypeParameters()");
       }
    
       /**
        * Recognizes SOAP-encoded arrays by their soapenc arrayType attribute property.
        */
       private boolean isArrayType(SchemaType type) {
           if(type.getAttributeProperty(new QName("http://schemas.xmlsoap.org/soap/encoding/","arrayType")) != null)
               return true;
           else
               return false;  
       }
       
       /**
        * Flattens a complex type into parameters, attributes first and then elements, each named
        * by the string path in rootName plus the property name. Example: rootName [p, Order] with
        * element qty:int gives the path p, Order, qty. Repeated elements and SOAP arrays raise
        * "ArrayParameters", and nested complex elements recurse.
        */
       private void procComplexParameter(SchemaType ty, List argumentSets, List rootName) throws com.dranetor.data.xml.MappingException {
           SchemaProperty[] elemProps = ty.getElementProperties();
           SchemaProperty[] attrProps = ty.getAttributeProperties();

           //we must add attribute first  
           if(attrProps != null && attrProps.length > 0) {
               for(int j=0; j<attrProps.length; j++) {
                  SchemaProperty theProp = attrProps[j];
             SchemaType sty = theProp.getType();
                  XmlParameter parameter = new XmlParameter();
                   String baseTypeName = "";
                   // A derived attribute type is mapped through its base type's name; an attribute
                   // whose name does not map via simpleTypeFor is skipped.
                   if(sty.isBuiltinType()){
             baseTypeName = sty.getName().getLocalPart();
                   }else{
             baseTypeName = sty.getBaseType().getName().getLocalPart();
                   }
                   XmlAnySimpleType elemType = this.simpleTypeFor(baseTypeName);
                   if(elemType != null) {
                 for(int k=0; k<rootName.size(); k++ ) {
                                java.lang.String elName = (java.lang.String) rootName.get(k);
                                    parameter.appendName(new QName(elName));
                 }
                     parameter.appendName(theProp.getName());
                     parameter.schemaType = elemType.schemaType(); 
                 parameter.nullable = false;
                 argumentSets.add(parameter);
                   }
           }
            }
            
            //add element one by one
            for(int j=0; j<elemProps.length; j++) {
                SchemaProperty theProp = elemProps[j];
          java.math.BigInteger maxOccurs = theProp.getMaxOccurs();
                // XMLBeans reports an unbounded maxOccurs as null, so both null and any value
                // above 1 are rejected as arrays.
                if(maxOccurs == null || maxOccurs.intValue() > 1) {
                    com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting WSDLParser.procComplexParameter()");
                    throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument, "ArrayParameters");
                }
                SchemaType elemTy = theProp.getType();
                // Built-in element types are mapped through simpleTypeFor by name; a name it does
                // not know is skipped without error.
                if(elemTy.isBuiltinType()) { // part uses complex type which contains builtin-type elements
                  XmlParameter parameter = new XmlParameter();
                  XmlAnySimpleType elemType = this.simpleTypeFor(elemTy.getName().getLocalPart());
                if(elemType != null) {
                   for(int k=0; k<rootName.size(); k++ ) {
                          java.lang.String elName = (java.lang.String) rootName.get(k);
                            parameter.appendName(new QName(elName));
                      }
                      parameter.appendName(theProp.getName());
                      parameter.schemaType = elemType.schemaType(); 
                      if(theProp.hasNillable() == SchemaProperty.CONSISTENTLY)
                          parameter.nullable = true;
                      else
                          parameter.nullable = false;
                      argumentSets.add(parameter);
                  }
              }
              else if(elemTy.isSimpleType())//part uses complex type which contains simple type elements
                {
                   XmlParameter parameter = new XmlParameter();
                    // For a derived simple type, the immediate base type is recorded, and the
                    // property's default value is kept as a string.
                    SchemaType simpleTy = elemTy.getBaseType();
                     for(int k=0; k<rootName.size(); k++ ) {
                           java.lang.String elName = (java.lang.String) rootName.get(k);
                                parameter.appendName(new QName(elName));
                       }
                        parameter.appendName(theProp.getName());
                        parameter.schemaType = simpleTy ;
                  XmlAnySimpleType defaultSt = theProp.getDefaultValue(); 
                      if(theProp.hasNillable() == SchemaProperty.CONSISTENTLY)
                          parameter.nullable = true;
                      else
                          parameter.nullable = false;                        
                      if(defaultSt != null)
                        parameter.defaultValue = defaultSt.getStringValue();
                  argumentSets.add(parameter);
                   
                }      
                else if(this.isArrayType(elemTy)){
                throw new MappingException(DbError.DbErr_InvalidArgument, "ArrayParameters");
                }
                else {//part uses nested complex type
                      // The path is copied so that the nested property name extends only this
                      // branch and not its siblings.
                      List nestedRoot = new ArrayList();
                      nestedRoot.addAll(rootName);
                  nestedRoot.add(theProp.getName().getLocalPart());
                procComplexParameter(elemTy, argumentSets, nestedRoot);
                }
            }
       }
   
   /**
    * Flattens a part declared by element. A missing element raises "BuildWSParameterFailed", and
    * minOccurs above 1 raises "ArrayParameters". A simple element adds one parameter named
    * partName plus the element name; a complex element is flattened under the path partName,
    * element local name.
    */
   private void procElementParameters(SchemaGlobalElement elem, List argumentSets, java.lang.String partName)
    throws com.dranetor.data.xml.MappingException 
  {
    com.dranetor.data.xml.WsdlHelper.logger.debug("Entering WSDLParser.procElementParameters()");
    java.math.BigInteger minOccurs = (elem == null ? null : elem.getMinOccurs());
    if(minOccurs != null && minOccurs.intValue() > 1)
    {
      com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting WSDLParser.procElementParameters()");
      throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument, "ArrayParameters");
    }
    
    if (elem != null) 
        {
           SchemaType elemTy = elem.getType();
         if(elemTy.isSimpleType()) { /* simple type */
             XmlParameter parameter = new XmlParameter();
               SchemaType simpleTy = elemTy.getBaseType();
           parameter.appendName(new QName(partName));
           parameter.appendName(elem.getName());
           // Built-in element types are kept as they are; derived simple types are replaced by
           // their immediate base type.
           if(elemTy.isBuiltinType()) //Builtin Type
             parameter.schemaType = elemTy ;
           else                       //Simple Type
                 parameter.schemaType = simpleTy ; 
           parameter.nullable = elem.isNillable();
             argumentSets.add(parameter);
         } else { /* Complex type*/
              List nestedRoot = new ArrayList();
              nestedRoot.add(partName);
              nestedRoot.add(elem.getName().getLocalPart());
              procComplexParameter(elemTy, argumentSets, nestedRoot);
         }
         com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting WSDLParser.procElementParameters()");
         return;
    }
    com.dranetor.data.xml.WsdlHelper.logger.debug("Exiting WSDLParser.procElementParameters()");
    throw new com.dranetor.data.xml.MappingException(DbError.DbErr_InvalidArgument,
                "BuildWSParameterFailed");
  }
   /**
    * Must be called before getMethodParameters whenever the operation has input or header parts,
    * since those parts are resolved against this type system.
    */
   public void setSchemaTypeSystem(SchemaTypeSystem schemaTypeSystem){
     this.schemaTypeSystem = schemaTypeSystem;
   }

	/**
	 * Replaces the value given to ServiceCall on later accessService calls.
	 */
	public void setTimeout(java.lang.Integer timeout) {
		this.timeout = timeout;
	}
  
}
