/*
 * Serializable menu entry with a name, an id, PageMenuSub children and the selected child's id and
 * name.
 */
package com.lanvavio.android.design591.entry

import java.io.Serializable
import java.util.ArrayList

class PageMenuCur : Serializable
{
    var curName: String = ""
    var curId: String = ""
    lateinit var subObj: ArrayList<PageMenuSub>

    var subSelectId = ""
    var subSelectName = ""
}
