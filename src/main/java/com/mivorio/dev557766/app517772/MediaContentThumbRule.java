/*
 * Parse rule that addThumbnailRules adds for Media RSS content elements when mediaSync is true,
 * with the attributes url then type. For an image type it always sets MEDIA_LINK to the stored
 * url. It sets THUMB as well only if the sink's thumbUrl is still the empty string.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

final class MediaContentThumbRule extends ParseRule
{

    MediaContentThumbRule(FeedRuleSet feedruleset, RuleType ruleType, String path, String... attributeNames)
    {
        super(ruleType, path, attributeNames);
        url = "";
        type = "";
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int index, String value, Object userObject)
    {
        FeedItemSink sink = (FeedItemSink)userObject;
        switch(index)
        {
        case 0:
            url = value;
            break;

        case 1:
            type = value;
            if(type != null && type.indexOf("image") != -1)
            {
                // Use the image as thumbnail only if none was set yet
                if("".equals(sink.thumbUrl))
                    sink.put(FeedItemsTable.THUMB, url);
                sink.put(FeedItemsTable.MEDIA_LINK, url);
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
