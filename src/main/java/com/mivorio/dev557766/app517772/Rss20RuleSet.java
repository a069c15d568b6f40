/*
 * Rule set for RSS 2.0 feeds, whose items live at "/rss/channel/item". The field map ties field
 * names to child elements of each item. The extra rules add the channel image url and, when
 * enabled, Media RSS content handling. FeedRuleSet builds its group and thumbnail paths from
 * getItemPath.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20RuleSet extends FeedRuleSet
{

    /**
     * mediaSync decides whether media:content elements under an item add a media link.
     */
    public Rss20RuleSet(boolean mediaSync)
    {
        mediaContentEnabled = false;
        mediaContentEnabled = mediaSync;
    }

    @Override
    public final void addExtraRules(ArrayList arraylist)
    {
        RuleHelper.addRule(arraylist, "channel_image", "/rss/channel/image/url");
        if(mediaContentEnabled)
        {
            // MediaContentThumbRule uses this same element path when addThumbnailRules runs with
            // mediaSync, so with both options on, both rules are registered for it.
            arraylist.add(new MediaContentRule(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[] {
                "url", "type"
            }));
        }
    }

    @Override
    public final Map getFieldMap()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("title", "/rss/channel/item/title");
        hashmap.put("link", "/rss/channel/item/link");
        hashmap.put("guid", "/rss/channel/item/guid");
        hashmap.put("description", "/rss/channel/item/description");
        hashmap.put("pubdate", "/rss/channel/item/pubDate");
        hashmap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        // The ParserFactory.ITEM entry maps to the item element itself, not to one of its
        // children.
        hashmap.put(ParserFactory.ITEM, "/rss/channel/item");
        return hashmap;
    }

    @Override
    public final String getItemPath()
    {
        return "/rss/channel/item";
    }

    private boolean mediaContentEnabled;
}
