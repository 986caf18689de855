/*
 * Keeps the home-menu filter definitions in two shared, process-wide lists. One list holds the
 * given objects; the other holds separate copies of them. replaceFilters loads both at once.
 * copyFilterValues writes fields from one list into another of the same shape, position by
 * position. clearChildSelections resets child selections in the copy only, leaving the other list
 * untouched. Both lists live in the companion object, so every caller sees and changes the same
 * data.
 */
package com.lanvavio.android.design591.comm

import com.lanvavio.android.design591.entry.MenuNewBean

/**
 * Used only through its companion object. It has no instance state.
 */
public class HomeMenuUtils {
    companion object {
        /**
         * Holds the very FilterBean objects passed to replaceFilters. Changes made through either
         * reference show in both.
         */
        val filterList = ArrayList<MenuNewBean.DataBean.FilterBean>()
        /**
         * Holds new FilterBean and ChildCateBean objects built from the same values. Changing them
         * does not touch filterList.
         */
        val filterCache = ArrayList<MenuNewBean.DataBean.FilterBean>()

        /**
         * 替换
         */
        fun replaceFilters(filter: ArrayList<MenuNewBean.DataBean.FilterBean>) {
            filterList.clear()
            filterList.addAll(filter)
            filterCache.clear()
            // Top-level and child fields are copied one by one into fresh beans. Sharing the
            // child_cate lists would let a change to the copy reach the original.
            filter.forEach { item ->
                var filterBean = MenuNewBean.DataBean.FilterBean()
                filterBean.cate_cn = item.cate_cn
                filterBean.cate_en = item.cate_en
                filterBean.key_name = item.key_name
                filterBean.select = item.select
                filterBean.total = item.total
                filterBean.type = item.type
                var childCateBeans = ArrayList<MenuNewBean.DataBean.FilterBean.ChildCateBean>()
                item.child_cate.forEach { item ->
                    var filterChild = MenuNewBean.DataBean.FilterBean.ChildCateBean()
                    filterChild.select = item.select
                    filterChild.cate_cn = item.cate_cn
                    filterChild.total = item.total
                    filterChild.value = item.value
                    childCateBeans.add(filterChild)
                }
                filterBean.child_cate = childCateBeans
                filterCache.add(filterBean)
            }
        }

        /**
         * 拷贝选择值到缓存
         */
        fun copyFilterValues(list: ArrayList<MenuNewBean.DataBean.FilterBean>, toList: ArrayList<MenuNewBean.DataBean.FilterBean>) {
            // Overwrites the matching entries of toList in place, without replacing any objects.
            // toList must have at least as many entries as list, and each child list must be at
            // least as long as its source, or get throws IndexOutOfBoundsException. For example, a
            // source of 3 filters with 4 children each needs a target of at least 3 filters with
            // at least 4 children each.
            list.forEachIndexed { index, entry ->
                var filterBean = toList.get(index)
                filterBean.cate_cn = entry.cate_cn
                filterBean.cate_en = entry.cate_en
                filterBean.key_name = entry.key_name
                filterBean.select = entry.select
                filterBean.total = entry.total
                filterBean.type = entry.type
                var targetChildren = filterBean.child_cate
                entry.child_cate.forEachIndexed { i, childCateBean ->
                    var filterChild = targetChildren.get(i)
                    filterChild.select = childCateBean.select
                    filterChild.cate_cn = childCateBean.cate_cn
                    filterChild.total = childCateBean.total
                    filterChild.value = childCateBean.value
                }
            }
        }

        /**
         * 把子项置为未选中
         */
        fun clearChildSelections() {
            // Only the child select flags in filterCache are cleared. The top-level select flags
            // and all of filterList stay as they were.
            filterCache.forEach { item ->
                item.child_cate.forEach {
                    it.select = false
                }
            }
        }
    }
}
