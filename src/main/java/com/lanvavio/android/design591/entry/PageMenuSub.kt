/*
 * Serializable menu child holding its parent's name, its own name and id, and a selected flag.
 */
package com.lanvavio.android.design591.entry

import java.io.Serializable

class PageMenuSub : Serializable
{
    var parentName: String = ""
    var subName: String = ""
    var subId: String = ""
    var select = false
}
