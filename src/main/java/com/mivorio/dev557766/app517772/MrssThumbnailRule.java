package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Puts every value it receives as the thumbnail. It is paired with the media thumbnail path
 * written without the trailing slash.
 */
final class MrssThumbnailRule extends ParseRule
{

    MrssThumbnailRule(FeedRuleSet feedruleset, RuleType c, String s, String... as)
    {
        super(c, s, as);
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int i, String s, Object obj)
    {
        FeedItemSink feeditemsink = (FeedItemSink)obj;
        feeditemsink.put("thumb", s);
    }

    final FeedRuleSet owner;
}
