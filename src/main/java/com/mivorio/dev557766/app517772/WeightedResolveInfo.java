/*
 * Pairs a ResolveInfo with a float weight so candidates can be ranked with the highest weight
 * first. compareTo, equals and hashCode look only at the weight, so two entries for different
 * activities with the same weight are equal.
 */
package com.mivorio.dev557766.app517772;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
    implements Comparable
{

    public WeightedResolveInfo(TargetList targetlist, ResolveInfo resolveinfo)
    {
        super();
        targetList = targetlist;
        resolveInfo = resolveinfo;
    }

    @Override
    public final int compareTo(Object obj)
    {
        // For non-negative weights the raw bits rise with the value, so this sorts in descending
        // order. With this 1.0f and other 2.0f it returns 0x40000000 - 0x3F800000, which is
        // positive, so 1.0f sorts after 2.0f.
        return Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
        {
            return false;
        } else
        {
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)obj;
            return Float.floatToIntBits(weight) == Float.floatToIntBits(weightedresolveinfo.weight);
        }
    }

    @Override
    public final int hashCode()
    {
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        stringbuilder.append("; weight:").append(new BigDecimal(weight));
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    final TargetList targetList;
    public final ResolveInfo resolveInfo;
    /**
     * Public and mutable but used by hashCode, so change it only while the object is outside any
     * hash-based collection.
     */
    public float weight;
}
