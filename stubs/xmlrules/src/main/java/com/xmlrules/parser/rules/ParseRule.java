/*
 * Stand-in for the xmlrules parser library (com.xmlrules.parser), which no package registry
 * serves: the base of the rules XmlParser applies.
 */
package com.xmlrules.parser.rules;

/**
 * A rule for the elements at one path. A path is the element names from the root, each after a
 * '/'; a name in a namespace is written with the namespace URI in brackets before it, e.g.
 * "/rss/channel/item/[http://search.yahoo.com/mrss/]content". Attribute names are written the
 * same way. The user object is the one handed to XmlParser.parse.
 */
public abstract class ParseRule
{
    private final RuleType type;
    private final String path;
    private final String[] attributeNames;

    public ParseRule(RuleType type, String path, String... attributeNames)
    {
        this.type = type;
        this.path = path;
        this.attributeNames = attributeNames;
    }

    public RuleType getType()
    {
        return type;
    }

    public String getPath()
    {
        return path;
    }

    public String[] getAttributeNames()
    {
        return attributeNames;
    }

    /**
     * An ATTRIBUTE rule gets, in the order the rule names them, the value of each named attribute
     * of its element, or null for one the element lacks.
     */
    public void handleParsedAttribute(int index, String value, Object userObject)
    {
    }

    /**
     * A TAG rule gets its element's start (isStart true) and end.
     */
    public void handleParsedTag(boolean isStart, Object userObject)
    {
    }

    /**
     * A TEXT rule gets its element's own text, trimmed, when the element ends; an element without
     * text gives none.
     */
    public void handleParsedText(String text, Object userObject)
    {
    }
}
