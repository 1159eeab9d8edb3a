/*
 * One callback taking the tapped cell's position and returning nothing.
 */
package com.brinedex.appdroid.tools.custom.gallery;

/**
 * A cell of the gallery grid was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
