/*
 * Orders table rows, each a Vector of cells, by the Comparable cell at one fixed column.
 * Descending order negates the natural comparison, so equal cells still compare as zero either
 * way.
 */
package com.EvdaDor.Pro;

import java.util.Comparator;
import java.util.Vector;

/**
 * Compares two row Vectors by the Comparable value at one column, ascending or descending.
 */
public class ColumnComparator implements Comparator {
	private int column;
	private boolean ascending;

	public ColumnComparator(int column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	@Override
	public int compare(Object object1, Object object2) {
		int result = ((Comparable) ((Vector) object1).get(column)).compareTo(((Vector) object2).get(column));
		return ascending ? result : -result;
	}
}
