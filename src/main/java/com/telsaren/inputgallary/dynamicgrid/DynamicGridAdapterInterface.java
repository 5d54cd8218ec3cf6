/*
 * Adapter contract for a reorderable grid: move an item, report column count.
 */
package com.telsaren.inputgallary.dynamicgrid;

public interface DynamicGridAdapterInterface {

	public void reorderItems(int originalPosition, int newPosition);


	public int getColumnCount();

}
