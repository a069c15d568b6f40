/*
 * Stand-in for the xmlrules parser library (com.xmlrules.parser), which no package registry
 * serves: the error XmlParser reports for a document that is not well-formed.
 */
package com.xmlrules.parser;

public class XmlParseException extends Exception
{
    public XmlParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
