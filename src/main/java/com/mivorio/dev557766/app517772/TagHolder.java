package com.mivorio.dev557766.app517772;

/**
 * Holds the shared EmptyTag instance.
 */
final class TagHolder {
    /**
     * One shared instance, created when TagHolder is first loaded.
     */
    public static final EmptyTag marker = new EmptyTag((byte) 0);
}
