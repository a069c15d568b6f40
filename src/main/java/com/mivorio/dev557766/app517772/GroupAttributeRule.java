package com.mivorio.dev557766.app517772;

/**
 * Puts every value it receives as the thumbnail. It is registered by addGroupRules for the group
 * thumbnail.
 */
final class GroupAttributeRule extends com.a.a.a.a
{

    GroupAttributeRule(FeedRuleSet feedruleset, com.a.a.a.c c, String s, String... as)
    {
        super(c, s, as);
        owner = feedruleset;
    }

    @Override
    public final void a(int i, String s, Object obj)
    {
        FeedItemSink feeditemsink = (FeedItemSink)obj;
        feeditemsink.put("thumb", s);
    }

    final FeedRuleSet owner;
}
