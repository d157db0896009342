package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.schema.report.SortOrderEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import mondrian.olap.Member;

import org.jfree.data.DefaultKeyedValues;
import org.jfree.data.KeyedValues2D;
import org.jfree.data.UnknownKeyException;
import org.jfree.util.PublicCloneable;

/**
 * Values are buffered through putValue and only become visible after freeze(). Before that, every
 * key list is empty. Row and column keys must be SeriesKey instances.
 */
public class SortedKeyedValues2D 
	implements Serializable, Cloneable, KeyedValues2D, PublicCloneable {

	private static final long serialVersionUID = -5514169970951994748L;

    /** The row keys. */
    private List rowKeys;

    /** The column keys. */
    private List columnKeys;

    /** The row data. */
    private List rows;
    
    /**
     * A TreeMap, so row keys come out in SeriesKey natural order.
     */
    private TreeMap<SeriesKey, DefaultKeyedValues> pendingRows;
    
    /**
     * The last non-NONE order passed to putValue wins for the whole dataset.
     */
    private SortOrderEnum sortOrder = SortOrderEnum.NONE;
    
    /**
     * The key set defines the column keys. A value holds the running sum of sorted puts, or null
     * for a column only ever put with NONE.
     */
    private Map<SeriesKey, Double> columnTotals = new HashMap<SeriesKey, Double>();
    
    /**
     * Creates a new <code>SortedKeyedValues2D</code> instance.
     */
    public SortedKeyedValues2D() {
        this.rowKeys = new ArrayList();
        this.columnKeys = new ArrayList();
        this.rows = new ArrayList();
        this.pendingRows = new TreeMap<SeriesKey, DefaultKeyedValues>();
    }

    /**
     * Returns the row count.
     *
     * @return The row count.
     * @see #getColumnCount()
     */
    public int getRowCount() {
        return this.rowKeys.size();
    }

    /**
     * Returns the column count.
     *
     * @return The column count.
     * @see #getRowCount()
     */
    public int getColumnCount() {
        return this.columnKeys.size();
    }
    
    public Number getValue(int row, int column) {
        Number result = null;
        // An out-of-range row throws IndexOutOfBoundsException. A column missing from that row
        // gives null.
        DefaultKeyedValues rowData = (DefaultKeyedValues) this.rows.get(row);
        if (rowData != null) {
            int index = rowData.getIndex((Comparable) this.columnKeys.get(column));
            if (index >= 0) {
                result = rowData.getValue(index);
            }
        }
        return result;
    }
    
    /**
     * Returns a row key.
     *
     * @param row  the row index (in the range <code>0</code> to 
     *     <code>getRowCount() - 1</code>).
     *
     * @return The row key.
     */
    public Comparable getRowKey(int row) {
        return (Comparable) this.rowKeys.get(row);
    }

    /**
     * Returns the row index for a given key.
     *
     * @param key  the row key (<code>null</code> not permitted).
     *
     * @return The row index, or -1.
     *
     * @see #getRowKey(int)
     */
    public int getRowIndex(Comparable key) {
        if (key == null) {
            throw new IllegalArgumentException("Null 'key' argument.");
        }
        return this.rowKeys.indexOf(key);
    }

    /**
     * Returns the row keys.  The returned list is immutable.
     *
     * @return The row keys (never <code>null</code>).
     *
     * @see #getColumnKeys()
     */
    public List getRowKeys() {
        return Collections.unmodifiableList(this.rowKeys);
    }

    /**
     * Returns a column key.
     *
     * @param column  the column index (in the range <code>0</code> to 
     *         <code>getColumnCount() - 1</code>).
     *
     * @return The column key.
     */
    public Comparable getColumnKey(int column) {
        return (Comparable) this.columnKeys.get(column);
    }

    /**
     * Returns the column index for a given key.
     *
     * @param key  the column key (<code>null</code> not permitted).
     *
     * @return The column index, or -1.
     *
     * @see #getColumnKey(int)
     */
    public int getColumnIndex(Comparable key) {
        if (key == null) {
            throw new IllegalArgumentException("Null 'key' argument.");
        }
        return this.columnKeys.indexOf(key);
    }

    /**
     * Returns the column keys.  The returned list is immutable.
     *
     * @return The column keys (never <code>null</code>).
     *
     * @see #getRowKeys()
     */
    public List getColumnKeys() {
        return Collections.unmodifiableList(this.columnKeys);
    }

    /**
     * Returns the value in a cell.
     *
     * @param rowKey  the row key.
     * @param columnKey  the column key.
     *
     * @return The value.
     *
     */
    public Number getValue(Comparable rowKey, Comparable columnKey) {
        if (rowKey == null) {
            throw new IllegalArgumentException("Null 'rowKey' argument.");
        }
        if (columnKey == null) {
            throw new IllegalArgumentException("Null 'columnKey' argument.");
        }
        if (!this.columnKeys.contains(columnKey)) {
            throw new UnknownKeyException(
                    "Unrecognised columnKey: " + columnKey);
        }

        int row = getRowIndex(rowKey);
        if (row >= 0) {
            DefaultKeyedValues rowData 
                = (DefaultKeyedValues) this.rows.get(row);
            int column = rowData.getIndex(columnKey);
            if (column >= 0) {
                return rowData.getValue(column);
            }
            else {
                return null;
            }
        }
        else {
            throw new UnknownKeyException("Unrecognised rowKey: " + rowKey);
        }
    }

    public void addValue(Number value, Comparable rowKey,
            Comparable columnKey, SortOrderEnum sortOrder) {
            putValue(value, rowKey, columnKey, sortOrder);
        }

    public void putValue(Number value, Comparable rowKey, 
            Comparable columnKey, SortOrderEnum sortOrder) {
        if (rowKey == null) {
            throw new IllegalArgumentException();
        }
        
        // Row keys are cast to SeriesKey on insert; any other key type fails here.
        DefaultKeyedValues row = pendingRows.get(rowKey);
        if (row == null) {
            row = new DefaultKeyedValues();
            pendingRows.put((SeriesKey) rowKey, row);
        }
        row.setValue(columnKey, value);
        
        if ( sortOrder != SortOrderEnum.NONE ) {
        	//track column total
        	double rowValue = value == null ? Double.NaN : value.doubleValue();
        	Double total = columnTotals.get((SeriesKey) columnKey);
        	if ( total != null ) {
        		rowValue += total.doubleValue();
        	}
        	columnTotals.put((SeriesKey) columnKey, rowValue);
        } else if ( !columnTotals.containsKey((SeriesKey) columnKey)) {
        	columnTotals.put((SeriesKey) columnKey, null);
        }
        
        if ( sortOrder != SortOrderEnum.NONE ) {
        	this.sortOrder = sortOrder;
        }
    }
    
    public void freeze() {
    	//build actual key/row lists
    	for (Map.Entry<SeriesKey, DefaultKeyedValues> entry : this.pendingRows.entrySet()) {
    		this.rowKeys.add(entry.getKey());
    		this.rows.add(entry.getValue());
    	}
    	
    	// Without a sort order, columns follow SeriesKey natural order. Otherwise
    	// MemberOrderComparator orders them.
    	if ( this.sortOrder == SortOrderEnum.NONE) {
    		TreeSet<SeriesKey> fieldSet2 = new TreeSet<SeriesKey>();
    		fieldSet2.addAll(this.columnTotals.keySet());
    		this.columnKeys.addAll(fieldSet2);
    	} else {
    		this.columnKeys.addAll(this.columnTotals.keySet());
    		Collections.sort(this.columnKeys, new MemberOrderComparator());
    	}
    	
    	//release row map
    	this.pendingRows = null;
    }
    
    /**
     * Compares every member except the last one: by order key when both have one, otherwise by
     * member, and then by parent member on a tie. An attribute marked DESC flips that step. If all
     * of them tie, the column totals decide, ascending for ASC and descending otherwise.
     */
    public class MemberOrderComparator implements Comparator<SeriesKey> {

		public int compare(SeriesKey o1, SeriesKey o2) {
			// Both keys must hold the same number of members, and none of the compared members may
			// be a measure.
			for (int i=0;i<o1.getMembers().length - 1; i++) {

				int value = 0;
				Member m1, m2;
				m1 = o1.getMembers()[i];
				m2 = o2.getMembers()[i];
				if (m1.isMeasure() || m2.isMeasure()) {
					throw new IllegalStateException();
				}
				Comparable key1 = m1.getOrderKey();
				Comparable key2 = m2.getOrderKey();
				if ( key1 != null && key2 != null) {
					value = key1.compareTo(key2);
				} else {
					value = m1.compareTo(m2);
				}
				
				if (value == 0) {
					value = m1.getParentMember().compareTo(m2.getParentMember());
				}
				
				if (value != 0) {
					// The bounds check is needed because a key can have fewer attributes than
					// members.
					if ( i < o1.getAttributes().length && o1.getAttributes()[i].getSortOrderEnum() == SortOrderEnum.DESC) {
						value = -value;
					}
					return value;
				}
			}
			
			// Both totals must be non-null, since unboxing a null total throws. NaN totals sort
			// above every number.
			int value = Double.compare(columnTotals.get(o1), columnTotals.get(o2)); 
			if (sortOrder == SortOrderEnum.ASC) {
				return value;
			} else {
				return -value;
			}
		}
    	
    }

    /**
     * Not supported; always throws an IllegalStateException.
     *
     * @param rowKey  the row key.
     * @param columnKey  the column key.
     *
     */
    public void removeValue(Comparable rowKey, Comparable columnKey) {
    	// The dataset is fill-then-freeze only; every removal throws.
    	throw new IllegalStateException();
    }

    /**
     * Not supported; always throws an IllegalStateException.
     *
     * @param rowIndex  the row index.
     *
     */
    public void removeRow(int rowIndex) {
    	throw new IllegalStateException();
    }

    /**
     * Not supported; always throws an IllegalStateException.
     *
     * @param rowKey  the row key.
     *
     * @see #removeRow(int)
     */
    public void removeRow(Comparable rowKey) {
    	throw new IllegalStateException();
    }

    /**
     * Not supported; always throws an IllegalStateException.
     *
     * @param columnIndex  the column index.
     *
     */
    public void removeColumn(int columnIndex) {
    	throw new IllegalStateException();
    }

    /**
     * Not supported; always throws an IllegalStateException.
     *
     * @param columnKey  the column key.
     *
     */
    public void removeColumn(Comparable columnKey) {
    	throw new IllegalStateException();
    }

    /**
     * Not supported; always throws an IllegalStateException.
     */
    public void clear() {
    	throw new IllegalStateException();
    }
    
    /**
     * Not supported; always throws an IllegalStateException.
     *
     * @param obj  the object.
     *
     * @return never returns normally.
     */
    public boolean equals(Object obj) {
    	
    	// equals and hashCode always throw, so instances cannot be compared or kept in hash-based
    	// collections.
    	throw new IllegalStateException();
    }

    /**
     * Not supported; always throws an IllegalStateException.
     *
     * @return never returns normally.
     */
    public int hashCode() {
    	throw new IllegalStateException();
    }

    /**
     * Not supported; always throws an IllegalStateException.
     *
     */
    public Object clone() throws CloneNotSupportedException {
    	throw new IllegalStateException();
    }

}
