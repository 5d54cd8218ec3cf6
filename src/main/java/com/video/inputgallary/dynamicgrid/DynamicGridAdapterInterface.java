/*
 * Declares moving an item from one position to another and reporting the column count.
 */
package com.video.inputgallary.dynamicgrid;

public interface DynamicGridAdapterInterface {

    void reorderItems(int draggedPosition, int targetPosition);

    int getColumnCount();

}
