/*
 * Checks that KindHelper, after init, builds its parent, child, area, language and year lists from
 * the kinds saved through VodTagDBMgr, and that the lists it hands out are copies. Each kind is
 * compared as one "uiName:field=value" string, so a wrong UI name, query field or value shows up
 * in the same assertion.
 */
package com.prinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodKind;
import com.prinolix.helpers.KindHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KindHelperTest {
    /**
     * Every kind gets the areaTrans "Mainland"; the area assertion shows it becomes the UI name of
     * the first area only, while the second area keeps its own name.
     */
    private static VodKind kind(String typeId, String name, String classes, String areas) {
        VodKind kind = new VodKind();
        kind.setTypeId(typeId);
        kind.setName(name);
        kind.setClasses(classes);
        kind.setAreas(areas);
        kind.setAreaTrans("Mainland");
        return kind;
    }

    private static List<String> fields(List<VodKind> kinds) {
        List<String> out = new ArrayList<>();
        for (VodKind k : kinds) {
            out.add(k.getUiName() + ":" + k.getJsonFieldName() + "=" + k.getJsonFieldValue());
        }
        return out;
    }

    @Test
    public void kindsAreLookedUpByName() {
        VodTagDBMgr.Ins().saveKinds(List.of(kind("1", "电影", "动作,纪录片,综艺,MV,戏曲", "大陆,香港"),
                kind("5", "粤语", null, null), kind("6", "纪录片", "纪录 自然,历史", null)));
        KindHelper helper = KindHelper.Ins();
        helper.init(RuntimeEnvironment.getApplication());

        List<VodKind> pKinds = helper.getPKinds();
        // The field a kind filters on differs per kind: type 1 by type_id, the language kind by
        // vod_language with its own name, the third by type_class.
        assertEquals(List.of("Movies:type_id=1", "Cantonese:vod_language=粤语", "Documentary:type_class=纪录"),
                fields(pKinds));
        // Most child kinds filter by type_class with their own name, but some switch to type_id
        // with a number, such as 3 and 12 here.
        assertEquals(List.of("动作:type_class=动作", "纪录片:type_class=纪录", "综艺:type_id=3", "MV:type_class=MV",
                "戏曲:type_id=12"), fields(helper.getCKinds("电影")));
        // A class holding a space keeps the whole string as its value but only the part after the
        // space as its UI name.
        assertEquals(List.of("自然:type_class=纪录 自然", "历史:type_class=历史"), fields(helper.getCKinds("纪录片")));
        assertEquals(List.of("Mainland:area=大陆", "香港:area=香港"), fields(helper.getAreaCache("电影")));
        assertTrue(helper.getLangCache("电影").isEmpty());
        assertTrue(helper.getCKinds("unknown").isEmpty());

        // With the current year Y, the list has ten entries, starting with Y:year=Y and ending
        // with "Earlier", whose earlier_year value is Y-8.
        List<VodKind> years = helper.getYearsCache();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(10, years.size());
        assertEquals(year + ":year=" + year, fields(years).get(0));
        assertEquals("Earlier:earlier_year=" + (year - 8), fields(years).get(9));

        // Copies: a caller's change does not reach the cache, and a copy is still a server kind.
        pKinds.get(0).setStatus(0);
        // Status 2 survives the change made to the handed-out kind, so getPKinds returns copies;
        // kindFromSer still recognises such a copy and rejects a child kind.
        assertEquals(2, helper.getPKinds().get(0).getStatus());
        assertTrue(helper.kindFromSer(pKinds.get(0)));
        assertFalse(helper.kindFromSer(helper.getCKinds("电影").get(0)));
    }
}
