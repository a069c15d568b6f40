/*
 * Parse rule for RSS enclosure elements that makes image enclosures the item thumbnail.
 * FeedRuleSet registers it with the attributes type, url, length, so index 0 stores the type and
 * index 1 checks it. The length at index 2 falls to the default branch.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

final class EnclosureRule extends ParseRule
{

    EnclosureRule(FeedRuleSet feedruleset, RuleType ruleType, String path, String... attributeNames)
    {
        super(ruleType, path, attributeNames);
        type = "";
        url = "";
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
            // Example: type "image/png" writes this url as THUMB, while "audio/mpeg" writes
            // nothing.
            url = value;
            // Only image enclosures are used as thumbnails
            if(type != null && type.indexOf("image") != -1)
                sink.put(FeedItemsTable.THUMB, value);
            break;

        default:
            break;
        }
    }

    private String type;
    private String url;
    final FeedRuleSet owner;
}
