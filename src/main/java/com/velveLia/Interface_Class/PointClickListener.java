/*
 * Callback that hands a selected point value to its listener as a string.
 */
package com.velveLia.Interface_Class;

public interface PointClickListener {
    void onclick(String point);
}
