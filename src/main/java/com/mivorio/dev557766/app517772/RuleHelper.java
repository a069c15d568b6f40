package com.mivorio.dev557766.app517772;

import com.xmlrules.parser.rules.ParseRule;
import com.xmlrules.parser.rules.RuleType;

import java.util.ArrayList;

/**
 * Makes the text rules of the feed rule sets.
 */
final class RuleHelper
{
    private RuleHelper()
    {
    }

    /**
     * Adds a rule that puts the text of the element at path as the item's field.
     */
    static void addRule(ArrayList rules, String field, String path)
    {
        rules.add(new FieldRule(field, path));
    }

    private static final class FieldRule extends ParseRule
    {
        private final String field;

        FieldRule(String field, String path)
        {
            super(RuleType.TEXT, path);
            this.field = field;
        }

        @Override
        public void handleParsedText(String text, Object userObject)
        {
            ((FeedItemSink)userObject).put(field, text);
        }
    }
}
