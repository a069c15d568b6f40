package com.mivorio.dev557766.app517772;

/**
 * The list a WeightedResolveInfo belongs to. Nothing in the app builds one; WeightedResolveInfo
 * only keeps it.
 */
final class TargetList
{
}
