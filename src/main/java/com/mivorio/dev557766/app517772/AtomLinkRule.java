package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Reads Atom link attributes. The type and rel from cases 0 and 1 decide what happens to the href
 * in case 2.
 */
final class AtomLinkRule extends ParseRule
{

    AtomLinkRule(FeedRuleSet feedruleset, RuleType c, String s, String... as)
    {
        super(c, s, as);
        type = "";
        rel = "";
        href = "";
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int i, String s, Object obj)
    {
        FeedItemSink feeditemsink = (FeedItemSink)obj;
        switch(i)
        {
        case 0:
            type = s;
            break;

        case 1:
            rel = s;
            break;

        case 2:
            href = s;
            String s1 = (new StringBuilder(" Thumbnail link href: ")).append(href).toString();
            // An image enclosure sets both the media link and the thumbnail. Its type is not
            // "text/html", so the same href never also becomes the item link.
            if(type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
            {
                String s2 = (new StringBuilder("Media: ")).append(href).toString();
                feeditemsink.put("media_link", href);
                feeditemsink.put("thumb", href);
            }
            // Only HTML links (or untyped ones) with a self/alternate rel become the item link
            if(type != null && !type.equals("text/html"))
                break;
            String s3 = (new StringBuilder("href time rel: ")).append(rel).append(" Value is: ").append(s).toString();
            if(rel != null && !rel.equals("self") && !rel.equals("alternate"))
                break;
            // s is the href stored just above.
            feeditemsink.put("link", s);
            break;

        default:
            break;
        }
    }

    private String type;
    private String rel;
    private String href;
    final FeedRuleSet owner;
}
