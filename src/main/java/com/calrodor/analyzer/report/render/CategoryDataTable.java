/*
 * Exposes a two-dimensional keyed store as a chart category dataset, delegating every read to that
 * store. Callers add all values first, each with its row key, column key and sort order, then call
 * finish once before a chart reads the dataset.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.schema.report.SortOrderEnum;

import java.util.List;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.AbstractDataset;

/**
 * Chart dataset over a SortedKeyedValues2D. Keys must be SeriesKey instances; values become
 * visible only after finish().
 */
public class CategoryDataTable extends AbstractDataset implements CategoryDataset {

  private static final long serialVersionUID = 4731201458307342178L;

  private SortedKeyedValues2D data = new SortedKeyedValues2D();

  /**
   * The sort order goes to the store with each value, so the store, not this class, decides where
   * rows and columns end up.
   */
  public void addValue(Number value, Comparable rowKey, Comparable columnKey, SortOrderEnum sortOrder) {
    data.addValue(value, rowKey, columnKey, sortOrder);
  }

  /**
   * Called once, after the last addValue.
   */
  public void finish() {
    data.freeze();
  }

  public Comparable getRowKey(int row) {
    return data.getRowKey(row);
  }

  public int getRowIndex(Comparable key) {
    return data.getRowIndex(key);
  }

  public List getRowKeys() {
    return data.getRowKeys();
  }

  public Comparable getColumnKey(int column) {
    return data.getColumnKey(column);
  }

  public int getColumnIndex(Comparable key) {
    return data.getColumnIndex(key);
  }

  public List getColumnKeys() {
    return data.getColumnKeys();
  }

  public Number getValue(Comparable rowKey, Comparable columnKey) {
    return data.getValue(rowKey, columnKey);
  }

  public int getRowCount() {
    return data.getRowCount();
  }

  public int getColumnCount() {
    return data.getColumnCount();
  }

  /**
   * The indices here follow getRowKey and getColumnKey, so (0, 0) is the value for the first row
   * key and the first column key.
   */
  public Number getValue(int row, int column) {
    return data.getValue(row, column);
  }
}
