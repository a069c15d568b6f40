/*
 * Describes Atom feeds to the rule parser as path strings in which each element name is preceded
 * by its namespace in brackets, and every field path starts from the entry path. getFieldMap pairs
 * item field names with element paths, addExtraRules adds one attribute rule for entry links, and
 * getItemPath gives the entry path alone.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rule set for Atom feeds. Entries live under /feed/entry in the Atom namespace; their link
 * attributes go through FeedLinkRule.
 */
public final class AtomRules extends FeedRuleSet
{
    private static final String ENTRY = "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry";

    @Override
    public final void addExtraRules(ArrayList arraylist)
    {
        // Reads the rel, type and href attributes of each link element inside an entry.
        arraylist.add(new FeedLinkRule(this, RuleType.ATTRIBUTE, ENTRY + "/[http://www.w3.org/2005/Atom]link", new String[] {
            "rel", "type", "href"
        }));
    }

    @Override
    public final Map getFieldMap()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("title", ENTRY + "/[http://www.w3.org/2005/Atom]title");
        hashmap.put("guid", ENTRY + "/[http://www.w3.org/2005/Atom]id");
        hashmap.put("description", ENTRY + "/[http://www.w3.org/2005/Atom]summary");
        hashmap.put("pubdate", ENTRY + "/[http://www.w3.org/2005/Atom]updated");
        hashmap.put("encoded", ENTRY + "/[http://www.w3.org/2005/Atom]content");
        // The ITEM key maps to the entry path itself, the same value getItemPath returns.
        hashmap.put(ParserFactory.ITEM, ENTRY);
        return hashmap;
    }

    @Override
    public final String getItemPath()
    {
        return ENTRY;
    }
}
