/*
 * Presents an array of enum constants as a read-only list in index order, whose lookups use each
 * constant's ordinal instead of scanning. contains, indexOf and lastIndexOf reject non-enum
 * arguments, then check whether the array slot at the element's ordinal holds that same constant.
 * Mutators are inherited from AbstractList, which throws UnsupportedOperationException for them.
 */
package enums;

import java.io.Serializable;

import java.util.AbstractList;
import java.util.Objects;

import kotlin.collections.ArraysKt;

public final class EnumEntryList<T extends Enum<T>> extends AbstractList<T> implements EnumEntries<T>, Serializable {
    /**
     * Lookups find a constant only when entries[i].ordinal() == i, so the array must be in ordinal
     * order.
     */
    public final T[] entries;

    public EnumEntryList(T[] entries) {
        this.entries = entries;
    }

    @Override
    public int size() {
        return entries.length;
    }

    // an element belongs to the list when the entry stored at its ordinal is the element itself
    public boolean containsEntry(T element) {
        return ArraysKt.getOrNull(entries, element.ordinal()) == element;
    }

    public int indexOfElement(T element) {
        int ordinal = element.ordinal();
        // For example, a constant with ordinal 2 gives 2 when entries[2] is that constant, and -1
        // when the array is shorter than 3 or holds a different object there.
        return ArraysKt.getOrNull(entries, ordinal) == element ? ordinal : -1;
    }

    public int indexOfElementChecked(T element) {
        // Ordinals are unique, so the first and last index of an element are the same and indexOf
        // serves for both.
        return indexOf(element);
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) return false;
        // An enum of another type passes the instanceof test, but it is reported present only if
        // that same object sits at its ordinal.
        return containsEntry((T) element);
    }

    @Override
    public T get(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to size minus 1.
        Objects.checkIndex(index, entries.length);
        return entries[index];
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) return -1;
        return indexOfElement((T) element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) return -1;
        return indexOfElementChecked((T) element);
    }
}
