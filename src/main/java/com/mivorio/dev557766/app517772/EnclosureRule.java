package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Reads enclosure attributes. Case 0 stores the type and case 1 stores the url. Every other index
 * is ignored.
 */
final class EnclosureRule extends ParseRule
{

    EnclosureRule(FeedRuleSet feedruleset, RuleType c, String s, String... as)
    {
        super(c, s, as);
        type = "";
        url = "";
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int i, String s, Object obj)
    {
        FeedItemSink feeditemsink = (FeedItemSink)obj;
        String s1 = (new StringBuilder("handleParsedAttribute: ")).append(i).toString();
        switch(i)
        {
        case 0:
            type = s;
            String s3 = (new StringBuilder("link type: ")).append(type).toString();
            break;

        case 1:
            url = s;
            String s4 = (new StringBuilder("image enclosure url: ")).append(url).toString();
            String s5 = (new StringBuilder("image enclosure type: ")).append(type).toString();
            // Only image enclosures are used as thumbnails
            if(type != null && type.indexOf("image") != -1)
                feeditemsink.put("thumb", s);
            break;

        default:
            String s2 = (new StringBuilder("link value: ")).append(s).toString();
            break;
        }
    }

    private String type;
    private String url;
    final FeedRuleSet owner;
}
