/*
 * Empty marker type whose only outside entry point is the package-visible byte overload, which
 * delegates to the private constructor.
 */
package com.mivorio.dev557766.app517772;

public final class EmptyTag {
    private EmptyTag(){}

    EmptyTag(byte unused) {
        this();
    }
}
