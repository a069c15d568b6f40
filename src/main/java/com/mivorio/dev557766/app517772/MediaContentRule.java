package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Reads media:content attributes. Case 0 stores the url and case 1 checks the type.
 */
final class MediaContentRule extends ParseRule
{

    MediaContentRule(Rss20RuleSet rss20ruleset, RuleType c, String s, String... as)
    {
        super(c, s, as);
        mediaLink = "";
        type = "";
        owner = rss20ruleset;
    }

    @Override
    public final void handleParsedAttribute(int i, String s, Object obj)
    {
        FeedItemSink feeditemsink = (FeedItemSink)obj;
        switch(i)
        {
        case 0:
            mediaLink = s;
            String s1 = (new StringBuilder("Media Content link: MEDIA_LINK ")).append(mediaLink).toString();
            break;

        case 1:
            type = s;
            String s2 = (new StringBuilder("Media Content link: MEDIA_LINK type ")).append(type).toString();
            // Uses the url stored by case 0. It is never cleared, so if the type comes first, an
            // empty or earlier url is put.
            if(type != null && type.indexOf("image") != -1)
                feeditemsink.put("media_link", mediaLink);
            break;

        default:
            break;
        }
    }

    private String mediaLink;
    private String type;
    final Rss20RuleSet owner;
}
