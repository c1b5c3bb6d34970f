/*
 * Sorts string arrays in place using a list of key extractors. Each extractor's key comparison is
 * combined into one score, ordering from highest key to lowest.
 */
package com.zy16163.cloudphone.core;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class CompositeSorter {
    private final List<KeyExtractor> comparators;

    CompositeSorter(KeyExtractor... sorters) {
        this.comparators = Arrays.asList(sorters);
    }

    /**
     * Each extractor's comparison is added up, with o2's key compared against o1's, so the order
     * is descending. Example: extractors giving 1 and -1 for a pair sum to 0, so that pair falls
     * through to the string tie-break.
     */
    void sortByComparators(String[] assets) {
        Arrays.sort(assets, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int ret =0;
                for(KeyExtractor eachCompare:comparators){
                    Comparable cur =eachCompare.extractKey(o2);
                    Comparable old=eachCompare.extractKey(o1);
                    // An extractor is ignored for a pair when either key is null.
                    if(cur!=null&&old!=null){
                        ret+=cur.compareTo(old);
                    }
                }
                // Ties end in reverse natural string order, so "b" sorts before "a".
                if(ret==0){
                    ret=o2.compareTo(o1);
                }
                return ret;
            }
        });
    }
}
