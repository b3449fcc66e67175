/*
 * Finds an XSD schema embedded as a direct child of an XML document's root element and rebuilds it
 * as a standalone schema document. The constructor runs detectSchema, which pulls events from the
 * shared parser until it has seen the root tag and then a schema tag at depth 2, and stops there.
 * getSchemaStream reads that same tag, copies it and the root's namespace declarations into a
 * fresh DOM, and lets parseContent rebuild the schema subtree recursively. toInputStream then
 * serializes the result. Unless the schema marks the root as a dataset, a wrapper element named
 * after the root is added that references each top-level element.
 */
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;

import org.apache.xml.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.gjt.xpp.XmlEndTag;
import org.gjt.xpp.XmlPullParser;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.gjt.xpp.XmlStartTag;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InlineSchemaHelper
{
	/*
	 * Class Constants
	 */	
	private final String schemaLocalName = "schema";
	private final String xsdNamespace = "http://www.w3.org/2001/XMLSchema";	

	/*
	 * Class Variables
	 */

	private Document		document;
	/**
	 * Single pull parser over the caller's reader, shared by detectSchema, getSchemaStream and
	 * parseContent; its position carries over between them, so each one resumes where the previous
	 * one stopped.
	 */
	private XmlPullParser	parser;
	private boolean			hasSchema;
	/**
	 * Start tag of the document's root element, filled by detectSchema; getSchemaStream reads its
	 * targetNamespace and xmlns attributes, and parseContent compares its name and namespace in
	 * the dataset check.
	 */
	private XmlStartTag		rootTag;
	private String 			elementName;
	/**
	 * Prefix of the schema tag with a trailing colon, such as "xs:", or empty when the schema tag
	 * has no prefix; it is put in front of the generated wrapper element names.
	 */
	private String			prefix;
	/**
	 * Prefix with a trailing colon that is bound to targetNamespace and used in the generated ref
	 * attributes; it starts empty and is set by getSchemaStream.
	 */
	private String			targetPrefix;
	private String			targetNamespace;
	/**
	 * Values of the name attribute of element declarations directly under the schema, in document
	 * order, as collected by parseContent.
	 */
	private List			refNames;
	/**
	 * Parser depth of the schema tag: the root is at depth 1, so 2 means the schema must be a
	 * direct child of the root.
	 */
	private int				schemaDepth;
	/**
	 * Set by parseContent when a top-level element declaration marks the root element as a
	 * dataset; when it is true, no wrapper element is generated.
	 */
	private boolean			isDataSet;

	/*
	 * Class Methods
	 */

	public boolean isInlineSchema()
	{
		return this.hasSchema;
	}

	/**
	 * Returns null when no inline schema was detected. It relies on the constructor's detection,
	 * because it reads the start tag the parser is still positioned on. A later call serializes
	 * the already built document again without touching the parser.
	 */
	public InputStream getSchemaStream()
		throws MappingException
	{
		if(!isInlineSchema())
			return null;

		if(document != null)
			return toInputStream(document);

		XmlStartTag		stag;

		try
		{	
			stag = XmlPullParserFactory.newInstance().newStartTag();		
			this.document = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();
		
 			// read the current pull parser location now as we have recognized the 
			// schema at a previous pull.			
			parser.readStartTag(stag);
		}
		catch(XmlPullParserException xppex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"SetParserFailed", xppex);
		}
		catch(ParserConfigurationException pcex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"SetParserFailed", pcex);
		}
		
		Element schemaElement = this.document.createElementNS(stag.getNamespaceUri(),
																	stag.getRawName());
		// The schema tag's own targetNamespace takes precedence; the root's is read below only
		// when the schema declares none.
		for(int i=0; i<stag.getAttributeCount(); i++)
		{
			if(!stag.getAttributeRawName(i).equals("targetNamespace"))
				continue;

			this.targetNamespace = stag.getAttributeValue(i);
			break;
		}
			
		if(this.targetNamespace == null)
		{
			for(int i=0; i<this.rootTag.getAttributeCount(); i++)
			{
				if(!this.rootTag.getAttributeRawName(i).equals("targetNamespace"))
					continue;

				this.targetNamespace = this.rootTag.getAttributeValue(i);
				break;
			}
		}


		//grab all the attributes of the xsd:schema tag first
		for(int i=0; i<stag.getAttributeCount(); i++)
		{
			//copy attribute from the schema tag to the XmlElement
			String attrname = stag.getAttributeRawName(i);
			String attrvalue = stag.getAttributeValue(i);
			
			schemaElement.setAttribute(attrname, attrvalue);
									
			//while we are here if targetPrefix is not found then search attributes
			if(this.targetPrefix.equals("") && this.targetNamespace != null && 
				(!attrname.equals("targetNamespace")) &&
				this.targetNamespace.equals(attrvalue))
			{
				// An attribute whose value equals the target namespace gives the prefix only when
				// it is an xmlns:name declaration. For example, xmlns:tns="urn:a" with
				// targetNamespace="urn:a" yields "tns:". Any other matching attribute leaves the
				// prefix empty, so later attributes are still searched.
				this.targetPrefix = "xmlns".equals(stag.getAttributePrefix(i)) ? stag.getAttributeLocalName(i) : "";

				if(!this.targetPrefix.equals(""))
					this.targetPrefix += ":";	
			}
		}	
		
		// bind the target namespace to a known prefix used by the generated references
		if(this.targetNamespace != null && this.targetPrefix.equals(""))
		{
			// Reached when no xmlns declaration on the schema tag maps the target namespace, so
			// every generated ref then uses this added prefix.
			schemaElement.setAttribute("xmlns:added_for_target", this.targetNamespace);
			this.targetPrefix = "added_for_target:";
		}	


		// copy the namespace declarations and the target namespace of the root element as well
		for(int i=0; i<this.rootTag.getAttributeCount(); i++)
		{
			//copy attribute from the rootTag to the XmlElement
			String attrname = this.rootTag.getAttributeRawName(i);
			String attrvalue = this.rootTag.getAttributeValue(i);
			
			// the data's own attributes are not allowed on the schema element
			if(!attrname.startsWith("xmlns") && !attrname.equals("targetNamespace"))
				continue;

			// Only xmlns declarations and targetNamespace are copied, so prefixes declared on the
			// root still resolve inside the standalone schema; a root attribute with the same name
			// as a schema attribute replaces it.
			schemaElement.setAttribute(attrname, attrvalue);
		}	
		
		// lastly catch all that may still not find it, we still need a namespace....
		if(this.targetNamespace == null)
			this.targetNamespace = "";

		this.document.appendChild(schemaElement);
	
		// This has to run after targetNamespace has been defaulted, because the dataset check in
		// parseContent compares the root's namespace against it. It consumes events up to the
		// schema's end tag and fills refNames and isDataSet on the way.
		Document doc = parseContent(schemaElement, stag.getRawName());		

		if(!this.isDataSet)
		{
			// Wrapper for the non-dataset case. For example, root Orders with top-level elements
			// Order and Customer gives an element named Orders whose complexType sequence holds
			// refs "tns:Order" and "tns:Customer".
			Element valueNode = doc.createElement(this.prefix + "element");

			valueNode.setAttribute("name", this.elementName);

			Element ctype = doc.createElementNS(this.xsdNamespace, 
											this.prefix + "complexType");
			valueNode.appendChild(ctype);

			Element sequence = doc.createElementNS(this.xsdNamespace, 
											this.prefix + "sequence");
				
			ctype.appendChild(sequence);
		
			// The wrapper is attached only when at least one top-level element was found; with
			// none it is built but left out of the document.
			if(this.refNames.size() > 0)
				schemaElement.appendChild(valueNode);
			
			//add the elements required to sequence
			for(int i=0; i<this.refNames.size(); i++)
			{				
				Element reference = doc.createElementNS(this.xsdNamespace, 
															this.prefix + "element");				

				reference.setAttribute("ref", this.targetPrefix + this.refNames.get(i));
				sequence.appendChild(reference);

			}
		}
		
		return toInputStream(this.document);
	}

	/**
	 * Sets up a namespace-aware pull parser on the reader and scans it at once, so construction
	 * itself throws MappingException on parser setup or read failures.
	 */
	public InlineSchemaHelper(Reader reader)
	throws MappingException
	{
		// init class variables
		document = null;
		parser = null;
		hasSchema = false;
		elementName = "";
		prefix = ""; 				
		targetPrefix = "";
		targetNamespace = null;
		refNames = new ArrayList();
		
		// depth at which an inline schema is expected: a child of the root element
		this.schemaDepth = 2;
	
		// initialize pull parser				

		try
		{
			this.rootTag = XmlPullParserFactory.newInstance().newStartTag();
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setNamespaceAware(true);
			parser.setNamespaceAttributesReporting(true);
			parser.setAllowedMixedContent(false);
			parser.setInput(reader);
		}
		catch(XmlPullParserException ex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"SetParserFailed", ex);
		}

		this.isDataSet = false;
		
		// Leaves the parser on the schema start tag when one is found, or at the end of the input
		// when none is.
		detectSchema();
	}

	/**
	 * Copies the events after the current start tag into parentNode as DOM elements, attributes
	 * and text, recursing for each child start tag. It returns the shared document when it reads
	 * the end tag whose raw name equals endTag. Child end tags are consumed by the recursive
	 * calls, so a nested element of the same name does not end the outer one early.
	 */
	private Document parseContent(Node parentNode, String endTag) 
		throws MappingException
	{		
	  	XmlStartTag		stag;
	  	XmlEndTag		etag;	

		try
		{
			stag = XmlPullParserFactory.newInstance().newStartTag();
			etag = XmlPullParserFactory.newInstance().newEndTag();
			
			byte event;
			
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
					case XmlPullParser.START_TAG :
					{
						parser.readStartTag(stag);
						
						Element node = document.createElementNS(stag.getNamespaceUri(),
																	stag.getRawName());
						//copy attributes						 
						String myname = null;
						for(int i=0; i<stag.getAttributeCount(); i++)
						{
							String attrname = stag.getAttributeRawName(i);
							String attrvalue = stag.getAttributeValue(i);
							
							node.setAttribute(attrname, attrvalue);
							
							if(attrname.equals("name"))
								myname = attrvalue;
								
						}

						// Depth 3 is a direct child of the schema. The dataset flag needs three
						// things: the element's name equals the root's local name, it has an
						// IsDataSet attribute equal to "true" in the namespace checked below, and
						// the root's namespace equals the target namespace.
						if(!this.isDataSet && parser.getDepth() == 3 &&
								stag.getLocalName().equals("element"))
						{
							String attrname = ""; 
							boolean isdataset = false;

							for(int i=0; i<stag.getAttributeCount(); i++)
							{
								String nodename = stag.getAttributeLocalName(i);
								String nodenamespace = stag.getAttributeNamespaceUri(i);
							
								// Only the first name attribute is kept.
								if(attrname.equals(""))
								{
									if(nodename.equals("name"))
										attrname = stag.getAttributeValue(i);
								}
								
								if(!isdataset)	
								{
									if(nodename.equals("IsDataSet") &&
										nodenamespace.
										equals("urn:schemas-microsoft-com:xml-msdata")
										&& stag.getAttributeValue(i).equals("true"))
									{
										isdataset = true;
									}							
								}						
							}
							
							//it is a dataset check if name same as our want
							if(isdataset && attrname.equals(this.rootTag.getLocalName()))
							{
								if(this.rootTag.getNamespaceUri().equals(this.targetNamespace))
									this.isDataSet = true;
							}																	
						}

						//Append it
						parentNode.appendChild(node);
						
						// remember the names of top-level elements
						// for the generated references
						if(((parser.getDepth() - 1) == this.schemaDepth) && 
							myname != null)
						{
							// Only element declarations count, compared case-insensitively, so a
							// top-level complexType or attribute declaration with a name is not
							// referenced.
							if("element".equalsIgnoreCase(node.getLocalName()))
								this.refNames.add(myname);
						}

						// Go forward and down
						parseContent(node, stag.getRawName());
						break;
					}

					case XmlPullParser.END_TAG :
					{
						parser.readEndTag(etag);

						// Exit if its one we were processing
						if(etag.getRawName().equals(endTag))
							return this.document;

						break;
					}

					case XmlPullParser.CONTENT :
						// Text between tags becomes a text node of the current element.
						parentNode.appendChild(document.createTextNode(parser.readContent()));
						break;

					// Skip all uninteresting content
					default :
						break;
				}
			}
		}
		catch(XmlPullParserException xppex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"ParseFileFailed", xppex);
		}
		catch(java.io.IOException ioex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"ParseFileFailed", ioex);
		}

		// Reached only when the input ends before the expected end tag.
		return this.document;
	}

	/**
	 * Serializes the whole DOM into a byte array in memory and returns a stream over it, so the
	 * result no longer depends on the parser or the reader.
	 */
	private InputStream toInputStream(Document document)
		throws MappingException
	{
     	XMLSerializer serializer = new XMLSerializer();

		//create a memory stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
		//serialize DOM
		try
		{	
			serializer.setOutputByteStream(baos);
			serializer.serialize(document);
		}
		catch(java.io.IOException ioex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"ParseFileFailed", ioex);
		}

		return new ByteArrayInputStream(baos.toByteArray());		
	}

	/**
	 * Records the first start tag as the root, setting rootTag and elementName, and checks each
	 * later start tag for the schema local name in the XSD namespace at schemaDepth. On a match it
	 * sets hasSchema and prefix and returns at once. Otherwise it reads to the end of the input
	 * and leaves hasSchema false.
	 */
	private void detectSchema()
		throws MappingException
	{		
  		boolean isFileStart = true;
  		XmlStartTag	stag;

		try
		{
			stag = XmlPullParserFactory.newInstance().newStartTag();	
		}
		catch(XmlPullParserException xppex)
		{
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"SetParserFailed", xppex);
		}
		
		try
		{
			byte event;
			
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT)
			{					
				switch (event)
				{
					case XmlPullParser.START_TAG :
					{
						parser.readStartTag(stag);

						// remember the root element
						if(isFileStart)
						{
							// Reads the current start tag a second time into the rootTag field,
							// which outlives this loop while stag is reused.
							parser.readStartTag(this.rootTag);
							isFileStart = false;
							this.elementName = stag.getLocalName();	
						}
						else
						{
							String namespacename = stag.getNamespaceUri();
							
							if(parser.getDepth() == this.schemaDepth && 
								stag.getLocalName().equals(this.schemaLocalName) &&
								namespacename.equals(xsdNamespace))
							{
								this.hasSchema = true;
								//now we need to detect the prefix
								this.prefix = stag.getPrefix();
							
								// A schema tag without a prefix leaves prefix empty, so the
								// generated names carry no prefix.
								if(this.prefix!= null && !this.prefix.equals(""))
									this.prefix += ":";							
								return;							
							}						
							break;
						}
					
						break;
					}
	
					// Skip all uninteresting content
					case XmlPullParser.END_TAG :
					case XmlPullParser.CONTENT :
					default :
						break;
				}
			}
		}
		catch(XmlPullParserException xppex)
		{
			WsdlHelper.logger.debug("Exiting  InlineSchemaHelper.detect()");
		
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"ParseFileFailed", xppex);
		}
		catch(java.io.IOException ioex)
		{
			WsdlHelper.logger.debug("Exiting  InlineSchemaHelper.detect()");
		
			throw new MappingException(DbError.DbErr_InvalidArgument,
					"OpenStreamFailed", ioex);
		}	
	}

}
