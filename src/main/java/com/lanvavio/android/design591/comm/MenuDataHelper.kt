package com.lanvavio.android.design591.comm

import android.content.Context
import com.lanvavio.android.design591.entry.PageMenuCur
import com.lanvavio.android.design591.entry.PageMenuSub

/**
 * The filter menus (坪數, 屋況, 風格, 預算, 空間 …) as PageMenuCur groups, built from the menus the home
 * screen loaded into HomeMenuUtils.filterList. The list lives in the companion object, so a selection
 * made on one screen is seen by the next one that asks for the menus.
 */
class MenuDataHelper {
    companion object {
        val menuList = ArrayList<PageMenuCur>()
        var type: String = ""

        /**
         * Built once, when the home menus are there; later calls return the same objects.
         */
        fun getMenuList(context: Context): ArrayList<PageMenuCur> {
            if (menuList.isEmpty()) {
                HomeMenuUtils.filterList.forEach { filter ->
                    menuList.add(PageMenuCur().apply {
                        curName = filter.cate_cn ?: ""
                        curId = filter.key_name ?: ""
                        subObj = ArrayList()
                        filter.child_cate?.forEach { child ->
                            subObj.add(PageMenuSub().apply {
                                parentName = curName
                                subName = child.cate_cn ?: ""
                                subId = child.value ?: ""
                            })
                        }
                    })
                }
            }
            return menuList
        }

        /**
         * Drops every chosen option: the groups' stored choice and each option's select flag.
         */
        fun clearSelections() {
            menuList.forEach { cur ->
                cur.subSelectId = ""
                cur.subSelectName = ""
                cur.subObj.forEach { it.select = false }
            }
        }

        /**
         * The content type the menus were last used for (e.g. 整屋).
         */
        fun saveType(type: String) {
            this.type = type
        }
    }
}
