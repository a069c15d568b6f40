/*
 * An interface that adds no members to ClassNamesProvider.
 */
package com.mivorio.dev557766.app517772;

public interface PlayableItem extends ClassNamesProvider
{

}
