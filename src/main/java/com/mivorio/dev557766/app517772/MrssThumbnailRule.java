package com.mivorio.dev557766.app517772;

/**
 * Puts every value it receives as the thumbnail. It is paired with the media thumbnail path
 * written without the trailing slash.
 */
final class MrssThumbnailRule extends com.a.a.a.a
{

    MrssThumbnailRule(FeedRuleSet feedruleset, com.a.a.a.c c, String s, String... as)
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
