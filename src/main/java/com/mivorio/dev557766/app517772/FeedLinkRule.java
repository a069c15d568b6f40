package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

/**
 * Handles the attributes of a feed link element. Case 0 stores rel, case 1 stores type, and case 2
 * takes the link value and decides where it goes. rel and type are never reset, so case 2 uses
 * whatever was stored last.
 */
final class FeedLinkRule extends ParseRule
{
  private String value;
  private String rel;
  private String type;
  final AtomRules owner;

  FeedLinkRule(AtomRules rssfeedrules, RuleType c, String s, String... s1)
  {
    super(c, s, s1);
    value = "";
    rel = "";
    type = "";
    owner = rssfeedrules;
  }

  @Override
  public final void handleParsedAttribute(int i, String s, Object obj)
  {
    FeedItemSink feeditemsink = (FeedItemSink)obj;
    switch (i)
    {
      default:
        return;

      case 0:
        rel = s;
        return;

      case 1:
        type = s;
        return;

      case 2:
        break;
    }
    value = s;
    // Only HTML links (or untyped ones) with a self/alternate rel become the item link
    if (type == null || type.equals("text/html"))
    {
      if (rel == null || rel.equals("self") || rel.equals("alternate"))
      {
        feeditemsink.put("link", s);
      }
    }
    // An image link with rel "enclosure" is used as both the media link and the thumbnail.
    if (type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
    {
      String s3 = (new StringBuilder("Media: ")).append(value).toString();
      feeditemsink.put("media_link", s);
      feeditemsink.put("thumb", s);
    }
  }
}
