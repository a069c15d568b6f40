/*
 * Supplies the rule set's element paths: each field name maps to a namespace-qualified path under
 * the item element, and getItemPath returns the item path itself.
 */
package com.mivorio.dev557766.app517772;

import java.util.HashMap;
import java.util.Map;

/**
 * Rule set for RDF feeds (RSS 1.0). Items live under /rdf:RDF/item in the RSS 1.0 namespace;
 * their date is dc:date.
 */
public final class RdfRules extends FeedRuleSet
{
    /**
     * Each step is written as a bracketed namespace URI followed by the element's local name.
     */
    private static final String ITEM = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item";

    @Override
    public final Map getFieldMap()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("title", ITEM + "/[http://purl.org/rss/1.0/]title");
        hashmap.put("link", ITEM + "/[http://purl.org/rss/1.0/]link");
        hashmap.put("description", ITEM + "/[http://purl.org/rss/1.0/]description");
        hashmap.put("pubdate", ITEM + "/[http://purl.org/dc/elements/1.1/]date");
        hashmap.put("encoded", ITEM + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        // The item path is also listed under ParserFactory.ITEM, next to the field paths.
        hashmap.put(ParserFactory.ITEM, ITEM);
        return hashmap;
    }

    @Override
    public final String getItemPath()
    {
        return ITEM;
    }
}
