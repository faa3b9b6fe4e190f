/*
 * Feeds hand-built JSON replies to the three movie parsers and compares each result as
 * "title@queryKey" strings, so both the items kept and the key each parser assigns are checked.
 * The replies mix valid movies with a null name or non-object entries to show which items get
 * dropped.
 */
package com.prinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinolix.db.datas.VodMovie;
import com.prinolix.parsers.MovieTagParser;
import com.prinolix.parsers.RecommendMovieTagParser;
import com.prinolix.parsers.TopicMovieTagParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import requests.MovieScanRequest;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * The name is padded with a space on each side, so the expected bare titles show that the
     * parsers trim; a null name is written as JSON null.
     */
    private static String movie(String name, int typeId, String lang, String vClass) {
        return "{\"name\":" + (name == null ? "null" : "\" " + name + " \"") + ",\"type_id_1\":" + typeId
                + ",\"vod_id\":7,\"vod_lang\":\"" + lang + "\",\"vod_class\":\"" + vClass
                + "\",\"vod_pic\":\"p.jpg\",\"vod_serial\":\"3\",\"vod_total\":12}";
    }

    private static List<String> titlesAndKeys(List<VodMovie> movies) {
        List<String> out = new ArrayList<>();
        for (VodMovie m : movies) {
            out.add(m.getTitle() + "@" + m.getQueryKey());
        }
        return out;
    }

    @Test
    public void movieTagParserReadsListAndDropsBadItems() {
        MovieScanRequest req = new MovieScanRequest();
        req.queryKey = "k";
        MovieTagParser parser = new MovieTagParser();
        // Of the four entries only A and B are kept: the one with a null name and the bare number
        // 5 are dropped.
        String reply = "{\"data\":{\"total_quantity\":42,\"data_list\":[" + movie("A", 1, "国语", "动作")
                + "," + movie(null, 1, "", "") + ",5," + movie("B", 2, "", "") + "]}}";
        List<VodMovie> movies = parser.parse(reply, req);
        assertEquals(List.of("A@k", "B@k"), titlesAndKeys(movies));
        assertEquals(42, parser.getTotalCount());
        // type_id_1 arrives as a JSON number and is read into the string type id.
        assertEquals("1", movies.get(0).getTypeId());
        assertEquals("国语", movies.get(0).getLang());

        // A reply without data yields an empty list and resets the total count to 0, while an
        // empty string yields null.
        assertTrue(parser.parse("{\"code\":1}", req).isEmpty());
        assertEquals(0, parser.getTotalCount());
        assertNull(parser.parse("", req));
    }

    @Test
    public void recommendParserFansOutPerCategory() {
        MovieScanRequest req = new MovieScanRequest();
        String reply = "{\"data\":{\"data_list\":[" + movie("A", 1, "粤语,国语", "动作") + ",\"x\","
                + movie("B", 99, "", "纪录,历史") + "," + movie("C", 99, "", "") + "]}}";
        List<VodMovie> movies = RecommendMovieTagParser.parse(RuntimeEnvironment.getApplication(), reply, req);
        // A is listed once under the language 粤语 and once under its kind, B once under the kind
        // its classes map to, and C, with type 99 and no class, not at all; each key is the
        // category followed by "|recommend".
        assertEquals(List.of("A@粤语|recommend", "A@电影|recommend", "B@纪录片|recommend"), titlesAndKeys(movies));
        assertNull(RecommendMovieTagParser.parse(RuntimeEnvironment.getApplication(), null, req));
    }

    @Test
    public void topicParserKeysMoviesByTopic() {
        MovieScanRequest req = new MovieScanRequest();
        String reply = "{\"data\":[{\"topic_id\":\"t1\",\"topic_name\":\"Hits\",\"data_list\":[" + movie("A", 1, "", "")
                + "," + movie("B", 1, "", "") + "]},{\"topic_id\":\"t2\",\"topic_name\":\"New\",\"data_list\":[]}"
                + ",{\"topic_id\":\"t3\",\"topic_name\":\"Old\",\"data_list\":[" + movie("C", 2, "", "") + "]}]}";
        // Each movie is keyed "topic_id|topic_name", and the empty topic t2 adds nothing; "{}" and
        // null both give an empty list, where the recommend parser gives null for null.
        assertEquals(List.of("A@t1|Hits", "B@t1|Hits", "C@t3|Old"),
                titlesAndKeys(TopicMovieTagParser.parse(reply, req)));
        assertTrue(TopicMovieTagParser.parse("{}", req).isEmpty());
        assertTrue(TopicMovieTagParser.parse(null, req).isEmpty());
    }
}
