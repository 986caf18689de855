package com.lanvavio.android.design591.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvavio.android.design591.entry.MenuNewBean.DataBean.FilterBean;
import com.lanvavio.android.design591.entry.MenuNewBean.DataBean.FilterBean.ChildCateBean;
import java.util.ArrayList;
import org.junit.Test;

/** The filter drawer edits a copy of the filters and writes it back on confirm. */
public class HomeMenuUtilsTest {
    private static ArrayList<FilterBean> filters() {
        FilterBean color = new FilterBean();
        color.type = "color";
        color.cate_cn = "画面颜色";
        color.child_cate = new ArrayList<>();
        for (String v : new String[]{"1", "2"}) {
            ChildCateBean child = new ChildCateBean();
            child.value = v;
            color.child_cate.add(child);
        }
        ArrayList<FilterBean> list = new ArrayList<>();
        list.add(color);
        return list;
    }

    @Test
    public void drawerEditsTheCacheUntilItIsCopiedBack() {
        HomeMenuUtils.Companion.replaceFilters(filters());
        ArrayList<FilterBean> shown = HomeMenuUtils.Companion.getFilterList();
        ArrayList<FilterBean> cache = HomeMenuUtils.Companion.getFilterCache();
        cache.get(0).child_cate.get(1).select = true;
        assertFalse(shown.get(0).child_cate.get(1).select);

        HomeMenuUtils.Companion.copyFilterValues(cache, shown);
        assertTrue(shown.get(0).child_cate.get(1).select);

        HomeMenuUtils.Companion.clearChildSelections();
        assertFalse(cache.get(0).child_cate.get(1).select);
        assertTrue(shown.get(0).child_cate.get(1).select);
        assertEquals("2", shown.get(0).child_cate.get(1).value);
    }
}
