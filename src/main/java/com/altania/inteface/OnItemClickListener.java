/*
 * Callback interface whose single onClick method takes an int position.
 */
package com.altania.inteface;

public interface OnItemClickListener {
    void onClick(int position);
}
