package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Reads media:content attributes. An image type makes the stored url the media link, and also the
 * thumbnail when none is set yet.
 */
final class MediaContentThumbRule extends ParseRule
{

    MediaContentThumbRule(FeedRuleSet feedruleset, RuleType c, String s, String... as)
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
        case 0:
            url = s;
            break;

        case 1:
            type = s;
            if(type != null && type.indexOf("image") != -1)
            {
                String s1 = (new StringBuilder("Media Content link: THUMB ")).append(url).toString();
                // Use the image as thumbnail only if none was set yet
                if("".equals(feeditemsink.thumbUrl))
                    feeditemsink.put("thumb", url);
                // The media link is set every time, even when an earlier thumbnail is kept.
                feeditemsink.put("media_link", url);
            }
            break;

        default:
            break;
        }
    }

    private String url;
    private String type;
    final FeedRuleSet owner;
}
