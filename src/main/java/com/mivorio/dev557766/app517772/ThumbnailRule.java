package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Puts every value it receives as the item thumbnail, whatever the index.
 */
final class ThumbnailRule extends ParseRule
{

    ThumbnailRule(FeedRuleSet feedruleset, RuleType c, String s, String... as)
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
