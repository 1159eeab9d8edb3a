package com.brinedex.appdroid.model.teacherdetail;

/**
 * The coordinate of DetailMaps. No code reads its fields, so none are declared.
 */
public class Coordinate {
}
