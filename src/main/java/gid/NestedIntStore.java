/*
 * Stores int counts under a two-level int key, in a SparseArray of SparseIntArrays, with every
 * method synchronized on the store. putAndGetPrevious creates the inner array on first use and
 * returns the prior value or the default. takeValue reads and removes one entry, and totalSize
 * counts entries across all inner arrays.
 */
package gid;

import android.util.SparseArray;
import android.util.SparseIntArray;

public final class NestedIntStore {

    public final SparseArray<SparseIntArray> counts = new SparseArray<>();

    public synchronized int totalSize() {
        SparseArray<SparseIntArray> arr = counts;
        int count = 0;
        int outerSize = arr.size();
        for (int i = 0; i < outerSize; i++) {
            count += arr.valueAt(i).size();
        }
        return count;
    }

    public synchronized int takeValue(int key, int subKey, int defaultValue) {
        SparseArray<SparseIntArray> arr = counts;
        SparseIntArray subArr = arr.get(key);
        if (subArr == null) {
            return defaultValue;
        }
        int count = subArr.get(subKey, defaultValue);
        // Inner arrays are kept even when emptied, so totalSize can fall to 0 while outer keys
        // remain.
        subArr.delete(subKey);
        return count;
    }

    public synchronized int putAndGetPrevious(int key, int subKey, int count, int defaultValue) {
        SparseArray<SparseIntArray> arr = counts;
        SparseIntArray subArr = arr.get(key);
        if (subArr != null) {
            int previous = subArr.get(subKey, defaultValue);
            subArr.put(subKey, count);
            return previous;
        }
        subArr = new SparseIntArray();
        subArr.put(subKey, count);
        arr.put(key, subArr);
        return defaultValue;
    }
}
