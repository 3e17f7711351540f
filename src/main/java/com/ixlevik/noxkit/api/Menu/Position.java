package com.ixlevik.noxkit.api.Menu;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate a Button field with {@code @Position} to declare its slot.
 * <p>
 * Supports all valid slot indices for the menu size:
 * <ul>
 *   <li>0-8: Row 1</li>
 *   <li>9-17: Row 2</li>
 *   <li>18-26: Row 3</li>
 *   <li>27-35: Row 4</li>
 *   <li>36-44: Row 5</li>
 *   <li>45-53: Row 6</li>
 * </ul>
 * <p>
 * Example:
 * <pre>{@code
 * @Position(4)
 * private Button top;
 * 
 * @Position(22)
 * private Button middle;  // Row 3, col 4 (assuming 27-size menu)
 * }</pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Position {
    /**
     * Slot index within the menu; it must be below the menu's size.
     */
    int value();
}
