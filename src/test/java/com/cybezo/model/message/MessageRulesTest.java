/*
 * Checks three model-layer rules under Robolectric. A Message parsed from JSON must survive a
 * round trip through Storage with its most_recent_message bundle typed by the message's "type"
 * field. TimeUtils must pick a list-time format by how far back a timestamp lies. SpannableHelper
 * must turn matchedKeywords tags into coloured spans. Each test builds its input inline and needs
 * no server; the only shared state is the "user_sync_config" storage, written and read back within
 * one test.
 */
package com.cybezo.model.message;

import android.content.res.Resources;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cybezo.base.baseutils.SpannableHelper;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.model.json.JSON;
import com.cybezo.storage.Storage;
import com.cybezo.storage.StorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    @Test
    public void aStoredMessageKeepsItsMostRecentMessageInItsTypesShape() {
        // The type "behavior_review" is what lets the bundle come back as the BehaviorReviewBundle
        // cast below; modified_at is given in seconds and must read back unchanged as a long.
        Message pushed = JSON.parseObject("{\"id\":7,\"type\":\"behavior_review\",\"modified_at\":1500000000,\"unread_count\":3,\"message_content\":\"hi\","
                + "\"most_recent_message\":{\"review_name\":\"Move\",\"source\":5,\"behavior_type\":2,\"is_voice\":true,\"reviewer_full_name\":\"Eve\"}}", Message.class);
        Storage storage = StorageProvider.getStorage("user_sync_config");
        // Writing with putSerializable and reading with get checks the copy that comes back from
        // storage, not the parsed object itself.
        storage.putSerializable("push_message", pushed);
        Message message = storage.get("push_message", Message.class);
        assertEquals(1500000000L, message.getModified_at());
        assertEquals(3, message.getUnread_count());
        Message.BehaviorReviewBundle bundle = (Message.BehaviorReviewBundle) message.getMost_recent_message();
        assertEquals("Move", bundle.review_name);
        assertEquals(5, bundle.source);
        assertEquals(2, bundle.behavior_type);
        assertTrue(bundle.is_voice);

        // "poll" is a type with no bundle class, and the test expects getMost_recent_message to
        // throw IllegalArgumentException rather than return null.
        Message unknown = JSON.parseObject("{\"type\":\"poll\",\"most_recent_message\":{}}", Message.class);
        try {
            unknown.getMost_recent_message();
            fail("a type the app doesn't know has no bundle");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void listTimesShowTheTimeOfDayForTodayYesterdayForYesterdayAndTheDateBefore() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Minute 5 of today's first hour stays inside today; ten minutes back lands at 23:55 the
        // day before, and one more day falls outside the yesterday window. The resource-taking
        // formatTime takes seconds, hence the division by 1000, while formatDate and the
        // one-argument formatTime take milliseconds.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 5);
        assertEquals("00:05", TimeUtils.formatTime(resources, time.getTimeInMillis() / 1000));
        time.add(Calendar.MINUTE, -10);
        assertEquals("昨天 23:55", TimeUtils.formatTime(resources, time.getTimeInMillis() / 1000));
        time.add(Calendar.DAY_OF_MONTH, -1);
        String date = TimeUtils.formatDate(time.getTimeInMillis());
        assertEquals(date, TimeUtils.formatTime(resources, time.getTimeInMillis() / 1000));
        assertEquals(date + " 23:55", TimeUtils.formatTime(time.getTimeInMillis()));
        assertTrue(date.matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void keywordTextDropsTheTagsAndColoursEachMatch() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // The last opening tag has no closing tag, so it must stay in the text verbatim; only
        // complete pairs become spans, one per pair, in text order.
        SpannableHelper.setKeywordText(view, "<matchedKeywords>Apo</matchedKeywords>llo and <matchedKeywords>apo</matchedKeywords> <matchedKeywords>x");
        Spanned text = (Spanned) view.getText();
        assertEquals("Apollo and apo <matchedKeywords>x", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals("Apo", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("apo", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());

        // A null text must leave the view empty rather than fail.
        SpannableHelper.setKeywordText(view, null);
        assertEquals("", view.getText().toString());
    }
}
