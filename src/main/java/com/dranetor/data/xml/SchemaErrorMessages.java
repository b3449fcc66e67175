/*
 * Replaces an XmlException message from schema compilation with a more specific explanation.
 * explainError finds the first entry in the PATTERNS table that matches the message, and
 * describeError dispatches on that entry's kind. For import errors, the quoted URL is cut out of
 * the message and findPosition streams the schema to find the include or import element that names
 * it. For prolog errors, describeRootTag reads the document's first start tag and reports its name
 * and namespace. The parser-based helpers read the Reader from its current position and each
 * consumes it once; whenever no pattern matches or no description can be built, the original
 * message is returned.
 */
package com.dranetor.data.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.xmlbeans.XmlException;
import org.gjt.xpp.XmlEndTag;
import org.gjt.xpp.XmlPullParser;
import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.gjt.xpp.XmlStartTag;

class SchemaErrorMessages
{
    /**
     * Removes kUnknownEventSuffix only when it ends the message; null and all other messages come
     * back unchanged.
     */
    static public String stripUnknownEventSuffix(String origMessage)
    {
        String strippedMessage = origMessage;
        if (null != origMessage)
        {
            if (origMessage.endsWith(kUnknownEventSuffix))
            {
                strippedMessage = origMessage.substring(0, origMessage.length() - kUnknownEventSuffix.length());
            }
        }
        return strippedMessage;
    }
    
    /**
     * Returns the parser's text for its current position, which findPosition reads right after the
     * matching start tag, with the START_TAG state suffix cut off so only the location remains.
     */
    static public String getPositionDescription(XmlPullParser parser)
    {
        String discoveredPos = parser.getPosDesc();
    
        // strip the parser state suffix from the position description
        if ((null != discoveredPos)&&(discoveredPos.endsWith(kStartTagSuffix)))
        {
            discoveredPos = discoveredPos.substring(0,discoveredPos.length() - kStartTagSuffix.length()); 
        }
        
        return discoveredPos;
    }

    /**
     * Drops the leading quote and the last character, whatever that is: "\"abc\"" gives "abc";
     * strings not starting with a quote are returned as is.
     */
    static private String unquote(String quoted)
    {
        String unquoted = quoted;
        if (quoted.startsWith("\""))
        {
            unquoted = quoted.substring(1);
            return unquoted.substring(0, unquoted.length() - 1);
        }
        return quoted;
    }

    /**
     * Builds a namespace-aware parser that also reports namespace attributes, reading from reader;
     * on a factory failure it logs at INFO and returns null, which every caller treats as having
     * no description.
     */
    static private XmlPullParser createParser(Reader reader)
    {
        XmlPullParser parser = null;
        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setNamespaceAware(true);
            parser.setNamespaceAttributesReporting(true);
            parser.setAllowedMixedContent(false);
            parser.setInput(reader);
        }
        catch (XmlPullParserException pppe)
        {
            DriverResources.logger.log(Level.INFO, pppe.getMessage());
            return null;
        }
        return parser;
    }
    
    /**
     * Reads a single event; only when it is a start tag does it build a message naming that tag
     * and its namespace, otherwise it returns null.
     */
    static private String describeRootTag(Reader reader)
    {
        if (null == reader)
            return null;

        XmlPullParser parser = null;
        parser = createParser(reader);
        if (null == parser)
        {
            return null;
        }

        try
        {
            // look for root tag
            XmlStartTag tag  = XmlPullParserFactory.newInstance().newStartTag();
            int eventType=0;
            eventType = parser.next();
            // Any other first event gives null, so describeNonSchemaRoot falls back to its generic
            // message.
            if (eventType != XmlPullParser.START_TAG)
            {
                return null;
            }
            parser.readStartTag(tag);

            String localName = tag.getLocalName();
            localName = localName==null ? "" : localName;
            
            String prefix = tag.getPrefix();
            prefix= prefix==null ? "" : prefix;

            String namespace = tag.getNamespaceUri();
            namespace = namespace==null ? "" : namespace;

            // The empty prefix is kept, so an unprefixed <schema> is reported as ":schema".
            String qualifiedName = prefix+":"+localName;
            
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("This is not a schema doc. The root tag is '");
            errorMessage.append(qualifiedName);
            errorMessage.append("' with namespace '");
            errorMessage.append(namespace);
            errorMessage.append("'. Schema should have root tag 'schema' with namespace 'http://www.w3.org/2001/XMLSchema'");
            
            return errorMessage.toString();
        }
        catch (XmlPullParserException pppe)
        {
            DriverResources.logger.log(Level.INFO, pppe.getMessage());
            return null;
        }
        catch (IOException ioe)
        {
            DriverResources.logger.log(Level.INFO, ioe.getMessage());
            return null;
        }
    }

    static private String describeImportError(int patternNum, String message, Reader reader)
    {
        // Cuts the pattern's prefix and suffix off the message: for error: URL "x.xsd" is not
        // well-formed, attributeValue is x.xsd.
        String attributeValue = message.substring(PATTERNS[patternNum].messagePrefix.length(), message.length() - PATTERNS[patternNum].messageSuffix.length());
        String msgPrefix = "";
        
        if (attributeValue.startsWith("http://") ||
            attributeValue.startsWith("https://"))
        {
            msgPrefix = "error: The schema import/include URL is not well-formed" + " - ";
        }
        else
        {
            msgPrefix = "error: The schema import/include local path must start with \"file:///\"" + " - ";
        }
        
        // the URL stands in an include or an import element
        String position = findPosition("include|import", "schemaLocation", attributeValue, null, reader);
        
        String message2 = null;
        // Without a position, for example because no element carries the value, the message names
        // the value itself.
        if (position == null)
        {
            message2 = msgPrefix + attributeValue;
        }
        else
        {
            message2 = msgPrefix + position;
        }
        return message2;
    }
    
    static private String describeNonSchemaRoot(int patternNum, String message, Reader reader)
    {
        String message2 = null;
        
        // Falls back to a fixed message when the root tag cannot be read, such as when the first
        // event is not a start tag or parsing fails.
        message2 = SchemaErrorMessages.describeRootTag(reader);
        if (null == message2)
        {
            message2 = "This is not a schema doc. Schema should have root tag 'schema' with namespace 'http://www.w3.org/2001/XMLSchema'.";
        }
        
        return message2;
    }
        
    /**
     * Only KIND_IMPORT and KIND_PROLOG produce text; KIND_NONE (patternNum -1) and any other kind
     * leave message2 null, which explainError replaces with the raw message.
     */
    static private String describeError(int kind, int patternNum, XmlException failure, Reader reader)
    {
        String message = failure.getMessage();
        String message2 = null;

        switch (kind)
        {
        case KIND_IMPORT:
            message2 = describeImportError(patternNum, message, reader);
            break;
        case KIND_PROLOG:
            message2 = describeNonSchemaRoot(patternNum, message, reader);
            break;
        default:
        }

        return message2;
    }
    

    /**
     * Streams the document until it reaches a start tag whose local or prefix:local name fully
     * matches the subjectElement regular expression. If subjectAttribute is given, that tag must
     * also carry an attribute with that local or qualified name whose value equals subjectValue,
     * or has any value when subjectValue is null. It returns the parser position at that tag, or
     * null when nothing matches, a required argument is null or parsing fails.
     */
    static private String findPosition(String subjectElement, String subjectAttribute, String subjectValue, String constraintElement, Reader reader)
    {
        // required arguments
        if (reader == null) return null;
        if (subjectElement == null) return null;
        
        // build the parser
        XmlPullParser parser = null;
        parser = createParser(reader);
        if (null == parser)
        {
            return null;
        }
        
        // structures to support constraintElement
        boolean checkConstraintElement = constraintElement != null;
        // Parallel stacks of the local and qualified names of open elements, filled only when
        // constraintElement is given; their tops name the parent of the next start tag.
        ArrayList tagStack = new ArrayList();
        ArrayList qualifiedTagStack = new ArrayList();

        // values retrieved from parser
        String prefix=null, localName=null, qualifiedName=null, attributePrefix=null, attributeLocalName=null, attributeQualifiedName=null, attributeValue=null; 

        String resultPos = null;
        
        // parsing state
        boolean parsingInProgress = true;
        
        // local variables reused during parsing
        XmlStartTag startTag = null;
        XmlEndTag endTag = null;
        
        try
        {
            startTag = XmlPullParserFactory.newInstance().newStartTag();
            endTag = XmlPullParserFactory.newInstance().newEndTag();

            while (parsingInProgress) 
            {
                int eventType = parser.next();
                // Reaching the end leaves parsingInProgress true, so no position is returned.
                if (eventType == XmlPullParser.END_DOCUMENT) break;
                
                // subject
                if (eventType==XmlPullParser.START_TAG)  
                {
                    parser.readStartTag(startTag);

                    prefix = startTag.getPrefix();
                    prefix = prefix==null ? "" : prefix;
                    
                    localName = startTag.getLocalName();
                    localName = localName==null ? "" : localName;

                    qualifiedName = prefix+":"+localName;

                    // String.matches needs the whole name to match: "include|import" matches the
                    // local name of <xs:include> but not the qualified "xs:include", and it does
                    // not match "includes".
                    if (localName.matches(subjectElement) || qualifiedName.matches(subjectElement))
                    {
                        if (checkConstraintElement)
                        {
                            // The parent test uses plain equality, not a regular expression,
                            // against either the local or the qualified name on top of the stack.
                            if (!(tagStack.size() == 0) && 
                                ((((String)tagStack.get(tagStack.size()-1)).compareTo(constraintElement)==0) ||
                                (((String)qualifiedTagStack.get(qualifiedTagStack.size()-1)).compareTo(constraintElement)==0)))
                            {
                                tagStack.add(localName);
                                qualifiedTagStack.add(qualifiedName);
                            }
                            else
                            {
                                // A match under the wrong parent is still pushed so that its end
                                // tag pops it, then skipped.
                                tagStack.add(localName);
                                qualifiedTagStack.add(qualifiedName);
                                continue;
                            }
                        }
                        if (subjectAttribute == null)
                        {
                            parsingInProgress = false;
                            // With no attribute to check, the first element match ends parsing
                            // with the parser still on that tag.
                            break;
                        }
    
                        // inspect each attribute for a match
                        for (int i=0, numberOfAttributes = startTag.getAttributeCount(); i<numberOfAttributes; i++)
                        {
                            attributePrefix = startTag.getAttributePrefix(i);
                            attributePrefix = attributePrefix==null ? "" : attributePrefix;
                            
                            attributeLocalName= startTag.getAttributeLocalName(i);
                            attributeLocalName= attributeLocalName==null ? "" : attributeLocalName;
                    
                            attributeQualifiedName=attributePrefix+":"+attributeLocalName;
    
                            attributeValue=startTag.getAttributeValue(i);
                            attributeValue=attributeValue==null ? "" : attributeValue;
                    
                            if ((attributeLocalName.compareTo(subjectAttribute) == 0)||(attributeQualifiedName.compareTo(subjectAttribute) == 0))
                            {
                                if ((subjectValue == null) || (attributeValue.compareTo(subjectValue) == 0))
                                {
                                    parsingInProgress = false;
                                    // This break leaves only the attribute loop; the while test on
                                    // parsingInProgress then stops parsing with the parser still
                                    // on this tag.
                                    break;
                                }
                            }
                        }
                    }
                    else if (checkConstraintElement)
                    {
                        tagStack.add(localName);
                        qualifiedTagStack.add(qualifiedName);
                    }
                }

                // constraint
                if ((checkConstraintElement) && (eventType==XmlPullParser.END_TAG))
                {
                    parser.readEndTag(endTag);

                    prefix = endTag.getPrefix();
                    prefix = prefix==null ? "" : prefix;
                    
                    localName = endTag.getLocalName();
                    localName = localName==null ? "" : localName;

                    qualifiedName = prefix+":"+localName;

                    // pop back the constraintElement stack on a matched stack pair
                    int index = tagStack.size()-1;
                    // Pops only when both names equal the top entry; any other end tag leaves the
                    // stacks unchanged.
                    if ((index >= 0) && 
                        ((((String)tagStack.get(index)).compareTo(localName)==0)) &&
                        ((((String)qualifiedTagStack.get(index)).compareTo(qualifiedName)==0)))
                    {
                        tagStack.remove(tagStack.size()-1);
                        qualifiedTagStack.remove(qualifiedTagStack.size()-1);
                    }
                }
            }
        }
        catch (XmlPullParserException pppe)
        {
            DriverResources.logger.log(Level.INFO, pppe.getMessage());
            return null;
        }
        catch (IOException ioe)
        {
            DriverResources.logger.log(Level.INFO, ioe.getMessage());
            return null;
        }

        // parsingInProgress is false only after a match, so the position is read only then.
        if (!parsingInProgress)
        {
            resultPos = getPositionDescription(parser);
        }
        return resultPos;
    }
    
    /**
     * Returns "" for a null failure or a null or blank message; otherwise it returns either the
     * explanation or the original message.
     */
    static public String explainError(XmlException failure, Reader reader)
    {
        if (null == failure)
        {
            return "";
        }
        
        String xppMessage = failure.getMessage();
        String finalMessage = "";
        
        if ((xppMessage != null)&&(xppMessage.trim().length()>0))
        {
            // lookup a specific pattern
            int patternNum = -1;
            int kind = KIND_NONE;
            // Patterns are tried in table order and the first hit wins.
            for (int i=0;i<PATTERNS.length;i++)
            {
                if (PATTERNS[i].matches(xppMessage))
                {
                    patternNum = i;
                    kind = PATTERNS[i].kind;
                    break;
                }
            }
    
            // provide specific explanation or bare message as last resort
            String explanation = describeError(kind, patternNum, failure, reader);
            finalMessage = (null == explanation) ? xppMessage : explanation;
        }
        
        return finalMessage;
    }

    /**
     * A test on a message where every non-null criterion must hold: exact equality, prefix,
     * suffix, substring and word tokens.
     */
    static private class ErrorPattern
    {
        /**
         * Expects a word at a position in the message: a positive index counts from 1 at the
         * start, a negative index counts from the end (-1 is the last word), and 0 is ignored.
         */
        private class PatternToken
        {
            private int index;
            private String value;
            private PatternToken(int index, String value)
            {
                this.index = index;
                this.value = value;
            }
        }
        private int kind;
        private String messagePrefix;
        private String messageSuffix;
        private String messageContains;
        private String messageExact;
        private PatternToken[] tokens;
        
        public ErrorPattern(int kind, String messagePrefix, String messageSuffix, String messageContains, String messageExact, PatternToken[] tokens)
        {
            this.kind = kind;
            this.messagePrefix = messagePrefix;
            this.messageSuffix = messageSuffix;
            this.messageContains = messageContains;
            this.messageExact = messageExact;
            this.tokens = tokens;
        }

        public boolean matches(String message)
        {
            if (null == message)
            {
                return false;
            }
            else
            {
                if (null != messageExact)
                {
                    if (message.compareTo(messageExact) != 0)
                    {
                        return false;
                    }
                }
                if (null != messagePrefix)
                {
                    if (!message.startsWith(messagePrefix))
                    {
                        return false;
                    }
                }
                if (null != messageSuffix)
                {
                    if (!message.endsWith(messageSuffix))
                    {
                        return false;
                    }
                }
                if (null != messageContains)
                {
                    if (!(message.indexOf(messageContains)>=0))
                    {
                        return false;
                    }
                }
                
                if (null != tokens)
                {
                    // Words come from splitting on single spaces, and each token index must fall
                    // within that count. For "a b c", index 2 checks "b" and index -1 checks "c".
                    String[] messageParts = message.split(" ");
                    for (int i=0;i<tokens.length;i++)
                    {
                        if (tokens[i].index<0)
                        {
                            if (messageParts[messageParts.length+tokens[i].index].compareTo(tokens[i].value)!=0)
                            {
                                return false;
                            }
                        }
                        else if (tokens[i].index>0)
                        {
                            if (messageParts[tokens[i].index-1].compareTo(tokens[i].value)!=0)
                            {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }
    }
    
    /**
     * KIND_NONE marks a message that no pattern matched; describeError handles only the two kinds
     * that follow.
     */
    static private final int KIND_NONE = 0;
    static private final int KIND_IMPORT = 1;

    static private final int KIND_PROLOG = 11;
    
    /**
     * The first entry matches by prefix and suffix and leads to describeImportError, whose value
     * extraction relies on those same two strings; the other three match whole messages exactly
     * and lead to the root-tag description.
     */
    static private final ErrorPattern PATTERNS[] = {
        new ErrorPattern(KIND_IMPORT
                        , "error: URL \""
                        , "\" is not well-formed"
                        , null
                        , null, null)
        ,
        new ErrorPattern(KIND_PROLOG, null, null
                         , null
                         , "Thread ORBacus:ThreadPerRequest:Dispatcher: The 0th supplied input is not a schema or a config document: its type is N=", null)
        ,
        new ErrorPattern(KIND_PROLOG, null, null
                , null
                , "error: The markup in the document following the root element must be well-formed.", null)
        ,
        new ErrorPattern(KIND_PROLOG, null, null
                , null
                , "error: Content is not allowed in prolog.", null)
        };    

    /**
     * Both suffixes are compared literally with endsWith and must match the parser's text exactly
     * to be removed.
     */
    static private final String kUnknownEventSuffix ="(parser state UNKNONW_EVENT (-1))";
    static private final String kStartTagSuffix ="(parser state START_TAG)";
}
