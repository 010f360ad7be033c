// Stand-in for the xUtils 2 class of this name, written for this project (not the library).
package com.lidroid.xutils;

/** Image loader placeholder: the app only declares fields of this type and never uses them. */
public class BitmapUtils {
}
