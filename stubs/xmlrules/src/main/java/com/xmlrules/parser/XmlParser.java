/*
 * Stand-in for the xmlrules parser library (com.xmlrules.parser), which no package registry
 * serves: a streaming (SAX) parser that applies ParseRules by element path.
 */
package com.xmlrules.parser;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlParser
{
    /**
     * The factory of the SAX parsers every XmlParser uses: namespace aware.
     */
    public static final SAXParserFactory defaults = SAXParserFactory.newInstance();

    static
    {
        defaults.setNamespaceAware(true);
    }

    private final Map<String, List<ParseRule>> rulesByPath = new HashMap<String, List<ParseRule>>();
    private volatile boolean aborted = false;

    public XmlParser(ParseRule[] rules)
    {
        for (ParseRule rule : rules)
        {
            List<ParseRule> pathRules = rulesByPath.get(rule.getPath());
            if (pathRules == null)
            {
                pathRules = new ArrayList<ParseRule>();
                rulesByPath.put(rule.getPath(), pathRules);
            }
            pathRules.add(rule);
        }
    }

    /**
     * Reads the document and hands its parts to the matching rules, in document order. Returns
     * early, without an error, once abort() is called.
     */
    public void parse(InputStream inputStream, Object userObject) throws XmlParseException, IOException
    {
        try
        {
            defaults.newSAXParser().parse(new InputSource(inputStream), new RuleHandler(userObject));
        }
        catch (AbortedException e)
        {
        }
        catch (SAXException e)
        {
            throw new XmlParseException(e.getMessage(), e);
        }
        catch (ParserConfigurationException e)
        {
            throw new XmlParseException(e.getMessage(), e);
        }
    }

    /**
     * Stops a parse in progress, from any thread, at its next element or text.
     */
    public void abort()
    {
        aborted = true;
    }

    private static String nameOf(String uri, String localName)
    {
        return (uri == null || uri.length() == 0) ? localName : "[" + uri + "]" + localName;
    }

    private static final class AbortedException extends SAXException
    {
    }

    private final class RuleHandler extends DefaultHandler
    {
        private final Object userObject;
        private final ArrayDeque<String> paths = new ArrayDeque<String>();
        /** The own text of each open element; FALSE for one no TEXT rule reads. */
        private final ArrayDeque<Object> texts = new ArrayDeque<Object>();

        RuleHandler(Object userObject)
        {
            this.userObject = userObject;
        }

        private void checkAborted() throws AbortedException
        {
            if (aborted)
            {
                throw new AbortedException();
            }
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // External DTDs (as RSS 0.91 names one) are not fetched.
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            checkAborted();
            String path = (paths.isEmpty() ? "" : paths.peek()) + "/" + nameOf(uri, localName);
            paths.push(path);
            Object text = Boolean.FALSE;
            List<ParseRule> rules = rulesByPath.get(path);
            if (rules != null)
            {
                for (ParseRule rule : rules)
                {
                    if (rule.getType() == RuleType.TAG)
                    {
                        rule.handleParsedTag(true, userObject);
                    }
                    else if (rule.getType() == RuleType.TEXT)
                    {
                        text = new StringBuilder();
                    }
                    else
                    {
                        String[] names = rule.getAttributeNames();
                        for (int i = 0; i < names.length; i++)
                        {
                            String name = names[i];
                            String value;
                            if (name.startsWith("["))
                            {
                                int end = name.indexOf(']');
                                value = attributes.getValue(name.substring(1, end), name.substring(end + 1));
                            }
                            else
                            {
                                value = attributes.getValue("", name);
                            }
                            rule.handleParsedAttribute(i, value, userObject);
                        }
                    }
                }
            }
            texts.push(text);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            checkAborted();
            Object text = texts.peek();
            if (text instanceof StringBuilder)
            {
                ((StringBuilder)text).append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            checkAborted();
            String path = paths.pop();
            Object text = texts.pop();
            List<ParseRule> rules = rulesByPath.get(path);
            if (rules == null)
            {
                return;
            }
            String value = (text instanceof StringBuilder) ? text.toString().trim() : "";
            for (ParseRule rule : rules)
            {
                if (rule.getType() == RuleType.TEXT && value.length() > 0)
                {
                    rule.handleParsedText(value, userObject);
                }
                else if (rule.getType() == RuleType.TAG)
                {
                    rule.handleParsedTag(false, userObject);
                }
            }
        }
    }
}
