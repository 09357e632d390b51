/*
 * Chains comparators: compare asks each in the order added and returns the first non-zero result,
 * and 0 only when every one reports equal. Example: results 0 then -2 give -2, and no later
 * comparator is asked.
 */
package com.EvdaDor.Pro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GroupComparator implements Comparator {
    private List<Comparator> comparators = new ArrayList<Comparator>();
    
    public GroupComparator(Comparator first, Comparator second) {
        comparators.add(first);
        comparators.add(second);
    }
    
    /**
     * Added comparators are asked only after all earlier ones have reported equal.
     */
    public void addComparator(Comparator comparator) {
        this.comparators.add(comparator);
    }
    
    @Override
    public int compare(Object object1, Object object2) {
      for (Comparator comparator : this.comparators) {
        int result = comparator.compare(object1, object2);
        if (result != 0) {
          return result;
        }
      }
      return 0;
    }
}
