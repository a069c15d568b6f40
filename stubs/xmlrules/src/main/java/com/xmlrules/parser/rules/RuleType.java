/*
 * Stand-in for the xmlrules parser library (com.xmlrules.parser), which no package registry
 * serves: the kinds of parse rule XmlParser knows.
 */
package com.xmlrules.parser.rules;

public enum RuleType
{
    /** The element's start and end go to handleParsedTag. */
    TAG,
    /** The element's text, trimmed, goes to handleParsedText when the element ends. */
    TEXT,
    /** Each attribute the rule names goes to handleParsedAttribute by its index in the rule. */
    ATTRIBUTE
}
