/*
 * Parse rule for link elements, owned by an AtomRules set, with the attributes in the order rel,
 * type, href. The first two are stored, and the href decides what goes into the FeedItemSink. The
 * item-link case needs a null or "text/html" type and the image case needs a type containing
 * "image", so one href never sets both.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

final class FeedLinkRule extends ParseRule
{
  private String value;
  private String rel;
  private String type;
  final AtomRules owner;

  FeedLinkRule(AtomRules atomRules, RuleType ruleType, String path, String... attributeNames)
  {
    super(ruleType, path, attributeNames);
    value = "";
    rel = "";
    type = "";
    owner = atomRules;
  }

  @Override
  public final void handleParsedAttribute(int index, String value, Object userObject)
  {
    FeedItemSink sink = (FeedItemSink)userObject;
    switch (index)
    {
      default:
        return;

      case 0:
        rel = value;
        return;

      case 1:
        type = value;
        return;

      // Only index 2 leaves the switch. Every other index returns early, so the sink checks below
      // run once for each href.
      case 2:
        break;
    }
    this.value = value;
    // Only HTML links (or untyped ones) with a self/alternate rel become the item link
    if (type == null || type.equals("text/html"))
    {
      if (rel == null || rel.equals("self") || rel.equals("alternate"))
      {
        sink.put(FeedItemsTable.LINK, value);
      }
    }
    // Example: rel "enclosure" with type "image/gif" stores the href as MEDIA_LINK and THUMB.
    if (type != null && type.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
    {
      sink.put(FeedItemsTable.MEDIA_LINK, value);
      sink.put(FeedItemsTable.THUMB, value);
    }
  }
}
