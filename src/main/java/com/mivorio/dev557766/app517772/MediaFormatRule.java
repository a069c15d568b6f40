package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Reads media:content inside a group. Case 0 stores the url and case 1 is the format.
 */
final class MediaFormatRule extends ParseRule
{

    MediaFormatRule(FeedRuleSet feedruleset, RuleType c, String s, String... as)
    {
        super(c, s, as);
        url = "";
        type = "";
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int i, String s, Object obj)
    {
        FeedItemSink feeditemsink = (FeedItemSink)obj;
        switch(i)
        {
        default:
            return;

        case 0:
            url = s;
            return;

        case 1:
            break;
        }
        type = s;
        // Format "5" marks the playable video stream
        if(type != null && type.equals("5"))
        {
            // Puts the url last stored by case 0. If none was stored, the empty string from the
            // constructor is put.
            feeditemsink.put("media_link", url);
        }
    }

    final FeedRuleSet owner;
    private String type;
    private String url;
}
