/*
 * Parse rule that addGroupRules registers for Media RSS content inside a group, with the url first
 * and the YouTube format attribute second. The url is stored and becomes MEDIA_LINK only when the
 * format that follows matches exactly.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

final class MediaFormatRule extends ParseRule
{

    MediaFormatRule(FeedRuleSet feedruleset, RuleType ruleType, String path, String... attributeNames)
    {
        super(ruleType, path, attributeNames);
        url = "";
        type = "";
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int index, String value, Object userObject)
    {
        FeedItemSink sink = (FeedItemSink)userObject;
        switch(index)
        {
        default:
            return;

        case 0:
            url = value;
            return;

        case 1:
            break;
        }
        type = value;
        // Format "5" marks the playable video stream
        if(type != null && type.equals("5"))
        {
            sink.put(FeedItemsTable.MEDIA_LINK, url);
        }
    }

    final FeedRuleSet owner;
    private String type;
    private String url;
}
