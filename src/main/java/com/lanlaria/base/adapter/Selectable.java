package com.lanlaria.base.adapter;

import com.lanlaria.base.common.Constants;
import com.lanlaria.base.collections.ThreadSafeList;

import java.util.List;

/**
 * A selection model that also keeps a list of selection listeners and is itself one.
 */
public interface Selectable<T> extends SelectionListener, ThreadSafeList<SelectionListener> {

    void addItem2(T item);
    void setSelected(T value, boolean selected);
    void clearSelection(boolean update);

    boolean isSelected(T value);
    Constants.SelectionType getSelectionType();
    void notifyListeners();
    List<T> getSelectedItems();

    @Override
    void onChanged();
}
