/*
 * Marks a List that holds the constants of one enum type.
 */
package enums;

import java.util.List;

public interface EnumEntries<E extends Enum<E>> extends List<E> {
}
