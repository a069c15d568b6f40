/*
 * Parse rule for Atom link elements inside a feed item. It remembers the type and rel attributes
 * and, once the href arrives, writes that href into the item's FeedItemSink as an image media link
 * and thumbnail, as the item link, or not at all. FeedRuleSet registers it with the attributes in
 * the order type, rel, href, and the index switch depends on that order.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

final class AtomLinkRule extends ParseRule
{

    AtomLinkRule(FeedRuleSet feedruleset, RuleType ruleType, String path, String... attributeNames)
    {
        super(ruleType, path, attributeNames);
        type = "";
        rel = "";
        href = "";
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int index, String value, Object userObject)
    {
        FeedItemSink sink = (FeedItemSink)userObject;
        switch(index)
        {
        case 0:
            type = value;
            break;

        case 1:
            rel = value;
            break;

        case 2:
            href = value;
            // Example: type "image/jpeg" and rel "enclosure" store the href as MEDIA_LINK and
            // THUMB. The type check below then breaks out, so no LINK is written.
            if(type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
            {
                sink.put(FeedItemsTable.MEDIA_LINK, href);
                sink.put(FeedItemsTable.THUMB, href);
            }
            // Only HTML links (or untyped ones) with a self/alternate rel become the item link
            if(type != null && !type.equals("text/html"))
                break;
            if(rel != null && !rel.equals("self") && !rel.equals("alternate"))
                break;
            // value is the href stored just above.
            sink.put(FeedItemsTable.LINK, value);
            break;

        default:
            break;
        }
    }

    private String type;
    private String rel;
    private String href;
    final FeedRuleSet owner;
}
