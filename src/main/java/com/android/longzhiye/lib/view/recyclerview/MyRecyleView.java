/*
 * Empty class in the recyclerview package that declares no members.
 */
package com.android.longzhiye.lib.view.recyclerview;

public class MyRecyleView {
}
