package com.mivorio.dev557766.app517772;

/**
 * Puts every value as the thumbnail for a thumbnail nested inside media:content.
 */
final class MrssContentThumbRule extends com.a.a.a.a
{

    MrssContentThumbRule(FeedRuleSet feedruleset, com.a.a.a.c c, String s, String... as)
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
