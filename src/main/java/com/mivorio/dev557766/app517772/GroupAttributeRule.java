/*
 * Writes every attribute value it receives into the FeedItemSink as THUMB, whatever the index;
 * addGroupRules registers it for the url attribute of a Media RSS thumbnail inside a media group.
 */
package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

final class GroupAttributeRule extends ParseRule
{

    GroupAttributeRule(FeedRuleSet feedruleset, RuleType ruleType, String path, String... attributeNames)
    {
        super(ruleType, path, attributeNames);
        owner = feedruleset;
    }

    @Override
    public final void handleParsedAttribute(int index, String value, Object userObject)
    {
        FeedItemSink sink = (FeedItemSink)userObject;
        sink.put(FeedItemsTable.THUMB, value);
    }

    final FeedRuleSet owner;
}
