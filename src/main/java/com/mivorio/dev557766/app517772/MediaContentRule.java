/*
 * Parse rule that Rss20RuleSet adds for Media RSS content elements under an RSS item when media
 * content is enabled, with the attributes url then type. The url is stored first and is written as
 * MEDIA_LINK only when the type that follows contains "image".
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

final class MediaContentRule extends ParseRule
{

    MediaContentRule(Rss20RuleSet rss20ruleset, RuleType ruleType, String path, String... attributeNames)
    {
        super(ruleType, path, attributeNames);
        mediaLink = "";
        type = "";
        owner = rss20ruleset;
    }

    @Override
    public final void handleParsedAttribute(int index, String value, Object userObject)
    {
        FeedItemSink sink = (FeedItemSink)userObject;
        switch(index)
        {
        case 0:
            mediaLink = value;
            break;

        case 1:
            type = value;
            // Example: url "a.jpg" then type "image/jpeg" gives MEDIA_LINK "a.jpg", while type
            // "video/mp4" writes nothing.
            if(type != null && type.indexOf("image") != -1)
                sink.put(FeedItemsTable.MEDIA_LINK, mediaLink);
            break;

        default:
            break;
        }
    }

    private String mediaLink;
    private String type;
    final Rss20RuleSet owner;
}
