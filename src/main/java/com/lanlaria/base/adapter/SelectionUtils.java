/*
 * Static helpers that implement a Selectable's defaults on top of its own selected-item list and
 * its onChanged callback.
 */
package com.lanlaria.base.adapter;

import com.lanlaria.base.common.Constants;

import io.reactivex.Flowable;

public abstract class SelectionUtils {

    public static <T> boolean isSelected(Selectable<T> selectable, T value){
        return selectable.getSelectedItems().contains(value);
    }

    /**
     * Adding checks membership first, so an item is never added twice through this path; removal
     * drops one equal entry; onChanged runs even when nothing changed.
     */
    public static <T> void setSelected(Selectable<T> selectable, T value, boolean isSelected){
        if (isSelected){
            if (!selectable.isSelected(value)) {
                selectable.getSelectedItems().add(value);
            }
        }else{
            selectable.getSelectedItems().remove(value);
        }
        selectable.onChanged();
    }

    public static <T> void toggleSelected(Selectable<T> selectable, T value){
        // Goes through selectable.setSelected rather than the static helper, so an implementer's
        // override takes part in toggling.
        boolean isSelected = ! selectable.isSelected(value);
        selectable.setSelected(value, isSelected);
    }

    public static <T> void clearSelection(Selectable<T> selectable){
        selectable.clearSelection(true);
    }

    public static <T> void resetSelection(Selectable<T> selectable, boolean update){
        if (update) selectable.onChanged();
        selectable.getSelectedItems().clear();
    }

    public static <T> void notifyAllListeners(Selectable<T> selectable){
        // Each registered listener is called in turn on the calling thread; a null list means
        // nobody is notified.
        if (selectable.getList() != null) {
            Flowable.fromIterable(selectable.getList()).forEach(SelectionListener::onChanged);
        }
    }

    public static <T> Constants.SelectionType defaultSelectionType(Selectable<T> selectable){
        return Constants.SelectionType.Normal;
    }
}
