/*
 * Base for the feed rule sets. A subclass names the item path and the field map, and the shared
 * methods append ParseRule objects to a caller's list: rules for Media RSS groups, and rules for
 * the many places under an item where a thumbnail or media link can sit. Each path is a series of
 * element steps from the root, with a namespace URI in square brackets before a local name. The
 * rule classes created here keep this set as owner and write their results into the FeedItemSink
 * passed to them as the user object.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRuleSet
{

    FeedRuleSet()
    {
    }

    /**
     * Maps field names to the element paths read for each item; Rss20RuleSet builds a new HashMap
     * on every call.
     */
    public abstract Map getFieldMap();

    /**
     * Does nothing here. Subclasses override it to append format-specific rules, as Rss20RuleSet
     * does for the channel image.
     */
    public void addExtraRules(ArrayList arraylist)
    {
    }

    public void addGroupRules(ArrayList arraylist)
    {
        arraylist.add(new GroupAttributeRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        // Media RSS content gets both its url and the YouTube format attribute, in that order,
        // because MediaFormatRule only keeps the url when the format that follows matches.
        arraylist.add(new MediaFormatRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
            "url", "[http://gdata.youtube.com/schemas/2007]format"
        }));
        RuleHelper.addRule(arraylist, "updated", (new StringBuilder()).append(getGroupPath()).append("/[http://gdata.youtube.com/schemas/2007]uploaded").toString());
        RuleHelper.addRule(arraylist, "description", (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]description").toString());
    }

    public abstract String getItemPath();

    public String getGroupPath()
    {
        return (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]group").toString();
    }

    /**
     * youTube adds the group thumbnail rule. mediaSync adds the media:content thumbnail rule. Several
     * rules here write "thumb", so one item can receive more than one thumbnail value.
     */
    public void addThumbnailRules(ArrayList arraylist, boolean youTube, boolean mediaSync)
    {
        arraylist.add(new ThumbnailRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        // Same thumbnail element as the rule above, but with the Media RSS namespace URI written
        // without its trailing slash.
        arraylist.add(new MrssThumbnailRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss]thumbnail").toString(), new String[] {
            "url"
        }));
        arraylist.add(new MrssContentThumbRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
            "url"
        }));
        arraylist.add(new EnclosureRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/enclosure").toString(), new String[] {
            "type", "url", "length"
        }));
        if(mediaSync)
            arraylist.add(new MediaContentThumbRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://search.yahoo.com/mrss/]content").toString(), new String[] {
                "url", "type"
            }));
        arraylist.add(new AtomLinkRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getItemPath()).append("/[http://www.w3.org/2005/Atom]link").toString(), new String[] {
            "type", "rel", "href"
        }));
        RuleHelper.addRule(arraylist, "thumb", (new StringBuilder()).append(getItemPath()).append("/image/url").toString());
        RuleHelper.addRule(arraylist, "thumb", (new StringBuilder()).append(getItemPath()).append("/image").toString());
        if(youTube)
            arraylist.add(new GroupThumbnailRule(this, RuleType.ATTRIBUTE, (new StringBuilder()).append(getGroupPath()).append("/[http://search.yahoo.com/mrss/]thumbnail").toString(), new String[] {
                "url"
            }));
    }
}
