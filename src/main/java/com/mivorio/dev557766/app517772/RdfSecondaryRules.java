package com.mivorio.dev557766.app517772;

import java.util.HashMap;
import java.util.Map;

/**
 * Rule set for the older RDF feeds (RSS 0.90), whose items live under /rdf:RDF/item in the
 * RSS 0.90 namespace.
 */
public final class RdfSecondaryRules extends FeedRuleSet
{
    private static final String ITEM = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://my.netscape.com/rdf/simple/0.9/]item";

    @Override
    public final Map getFieldMap()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("title", ITEM + "/[http://my.netscape.com/rdf/simple/0.9/]title");
        hashmap.put("link", ITEM + "/[http://my.netscape.com/rdf/simple/0.9/]link");
        hashmap.put("description", ITEM + "/[http://my.netscape.com/rdf/simple/0.9/]description");
        hashmap.put(ParserFactory.ITEM, ITEM);
        return hashmap;
    }

    @Override
    public final String getItemPath()
    {
        return ITEM;
    }
}
