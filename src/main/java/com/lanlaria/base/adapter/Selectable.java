package com.lanlaria.base.adapter;

import com.lanlaria.base.common.Constants;
import com.lanlaria.base.collections.ThreadSafeList;
import com.lanlaria.base.collections.ThreadSafeListUtil;

import java.util.List;

/**
 * A selection model that also keeps a list of selection listeners and is itself one.
 * Callers name the same operations differently (select, selectItem and addItem2; setSelected and
 * setItemSelected; isSelected and isItemSelected; canSelect, isValid and isSelectable); each name
 * is declared here and reaches the implementer's own select, setSelected, isSelected or canSelect.
 */
public interface Selectable<T> extends SelectionListener, ThreadSafeList<SelectionListener> {

    /**
     * Toggles the selection of the item.
     */
    default void select(T item) {
        SelectionUtils.toggleSelected(this, item);
    }

    default void selectItem(T item) {
        select(item);
    }

    default void addItem2(T item) {
        select(item);
    }

    default void setSelected(T value, boolean selected) {
        SelectionUtils.setSelected(this, value, selected);
    }

    default void setItemSelected(T value, boolean selected) {
        setSelected(value, selected);
    }

    void clearSelection(boolean update);

    default boolean isSelected(T value) {
        return SelectionUtils.isSelected(this, value);
    }

    default boolean isItemSelected(T value) {
        return isSelected(value);
    }

    /**
     * Registers the given selection listener once, as ThreadSafeList.addItem does.
     */
    default boolean canSelect(T listener) {
        return ThreadSafeListUtil.addIfAbsent(this, listener);
    }

    default boolean isValid(T listener) {
        return canSelect(listener);
    }

    default boolean isSelectable(T listener) {
        return canSelect(listener);
    }

    Constants.SelectionType getSelectionType();
    void notifyListeners();
    List<T> getSelectedItems();

    @Override
    void onChanged();
}
