package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a feed rule set into the parse rules RssService hands the parser.
 */
final class ParserFactory
{
    /**
     * The key of a rule set's field map that names the item element rather than a field.
     */
    static final String ITEM = "ITEM";

    /**
     * Adds the rule set's field rules, an item rule and its extra rules; with thumbnails its
     * thumbnail and link rules too (media:content ones with mediaSync, media group ones with
     * youTube); with youTube its media group rules.
     */
    void addRules(ArrayList rules, FeedRuleSet ruleSet, boolean mediaSync, boolean youTube, boolean thumbnails)
    {
        Iterator iterator = ruleSet.getFieldMap().entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            if (ITEM.equals(entry.getKey()))
            {
                rules.add(new ItemRule((String)entry.getValue()));
            }
            else
            {
                RuleHelper.addRule(rules, (String)entry.getKey(), (String)entry.getValue());
            }
        }
        ruleSet.addExtraRules(rules);
        if (thumbnails)
        {
            ruleSet.addThumbnailRules(rules, youTube, mediaSync);
        }
        if (youTube)
        {
            ruleSet.addGroupRules(rules);
        }
    }

    /**
     * Starts and ends an item of the sink with the item element.
     */
    private static final class ItemRule extends ParseRule
    {
        ItemRule(String path)
        {
            super(RuleType.TAG, path);
        }

        @Override
        public void handleParsedTag(boolean isStart, Object userObject)
        {
            FeedItemSink sink = (FeedItemSink)userObject;
            if (isStart)
            {
                sink.startItem();
            }
            else
            {
                sink.endItem();
            }
        }
    }
}
