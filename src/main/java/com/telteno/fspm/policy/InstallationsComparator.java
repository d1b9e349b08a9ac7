/*
 * Orders string lists by their first element parsed as a long, so "9" sorts before "10"; later
 * elements are never read. If either first element fails to parse, the two lists compare as equal.
 */
package com.telteno.fspm.policy;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.LongUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class InstallationsComparator implements Comparator<List<String>>, Serializable {

    private static final long serialVersionUID = 9098719195524484525L;

    @Override
    public int compare(List<String> list1, List<String> list2) {
        try {
            final long diff = LongUtils.parseLong(list1.get(0)) - LongUtils.parseLong(list2.get(0));
            return diff < 0 ? -1 :
                    diff > 0 ? 1 :
                            0;
        } catch (FNumberFormatException e) {
            return 0;
        }
    }

}
