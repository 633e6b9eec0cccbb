/*
 * Checks the call-history tab and the model that feeds it. user builds a UserModel from a JSON
 * user with a fixed Malaysian country, and createUserCallHistory records it as a past call. The UI
 * test goes from the empty state to Discover, adds two calls, and then checks the tab names, the
 * shown page, opening a chat and a confirmed delete. The model test checks one row per receiver
 * and newest-first order. The UI test accepts either page order for the two calls, so page and
 * tabNames read the pager and the tab layout directly.
 */
package braretro.com.pipi;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import braretro.com.pipi.Controllers.ChatActivity;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Models.Json.User;
import braretro.com.pipi.Models.UserCallHistoryModel;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppHarness {

    static UserModel user(long id, String name) {
        // The name is spliced into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        return UserModel.processUser(new Gson().fromJson("{\"id\":" + id + ",\"displayName\":\"" + name
                + "\",\"loginIDs\":[],\"country\":{\"countryID\":1,\"countryName\":\"Malaysia\",\"countryCode\":\"MY\"}}", User.class));
    }

    /** The page the history pager shows. */
    static View page(MainTabActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.history_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset; for
            // example, with 1080-px pages, scrollX 1080 picks the child at left 1080.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no history page shown");
    }

    static String tabNames(MainTabActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.history_tab_layout);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Names come from each tab's custom view and are joined with commas, e.g. "B**
            // P***,C** K**"; a tab without a custom view would throw here.
            names.append(i == 0 ? "" : ",").append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_tab_name)).getText());
        }
        return names.toString();
    }

    /** Job 9: empty state leads to Discover; one page per past call with tabs; chat and delete (confirmed). */
    @Test
    public void historyTabShowsCallsOpensChatAndDeletes() throws Exception {
        signIn("Ann", "Lee");
        MainTabActivity main = openMain();
        // Tab 2 is History, and the tab titles are awaited before it is selected.
        await("tabs built", () -> findText(main.findViewById(R.id.tab), main.getString(R.string.history)) != null);
        tab(main, 2);
        await("empty history", () -> main.findViewById(R.id.ll_no_history) != null && main.findViewById(R.id.ll_no_history).isShown());
        main.findViewById(R.id.btn_discover).performClick();
        await("Discover opened", () -> main.findViewById(R.id.pager) != null && main.findViewById(R.id.pager).isShown());

        UserCallHistoryModel.createUserCallHistory(user(2001, "Bob Park"));
        UserCallHistoryModel.createUserCallHistory(user(2002, "Cat Kim"));
        // Selecting the tab again after adding the calls is what brings up the history pages.
        tab(main, 2);
        await("history pages", () -> main.findViewById(R.id.ll_history) != null && main.findViewById(R.id.ll_history).isShown());
        // Compared as sets, since the order of the two pages is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("B** P***", "C** K**")), new HashSet<>(Arrays.asList(tabNames(main).split(","))));
        View shown = page(main);
        String name = ((TextView) shown.findViewById(R.id.item_history_txt_user_name)).getText().toString();
        assertEquals("Malaysia", ((TextView) shown.findViewById(R.id.item_history_txt_match_country_name)).getText().toString());

        shown.findViewById(R.id.ll_send_message).performClick();
        android.content.Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Whichever call's page is shown, the chat must open with that receiver's id.
        assertEquals(name.startsWith("B") ? 2001 : 2002, chat.getLongExtra("user_id", 0));

        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        shown.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the call with " + name + "?", shadowOf(confirm).getMessage().toString());
        // Confirming the dialog deletes the call.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the next frame lays the pages out
        String other = name.startsWith("B") ? "C** K**" : "B** P***";
        // Only the other call's tab and page remain.
        assertEquals(other, tabNames(main));
        assertEquals(other, ((TextView) page(main).findViewById(R.id.item_history_txt_user_name)).getText().toString());
        assertEquals(1, UserCallHistoryModel.getAll().size());
    }

    /** createUserCallHistory keeps one row per receiver: a repeat call moves its callDate, newest first. */
    @Test
    public void repeatCallMovesTheOneRowOfThatUser() throws Exception {
        UserModel bob = user(2001, "Bob Park");
        UserCallHistoryModel first = UserCallHistoryModel.createUserCallHistory(bob);
        // The dates are forced to 0 and 1000 ms so the order is known before the repeat call.
        first.callDate = new Date(0);
        first.save();
        UserCallHistoryModel cat = UserCallHistoryModel.createUserCallHistory(user(2002, "Cat Kim"));
        cat.callDate = new Date(1000);
        cat.save();

        // A repeat for the same receiver returns the same row with a new callDate later than 1000
        // ms, so it sorts first among the two rows.
        UserCallHistoryModel again = UserCallHistoryModel.createUserCallHistory(bob);
        assertEquals(first.getId(), again.getId());
        List<UserCallHistoryModel> all = UserCallHistoryModel.getAll();
        assertEquals(2, all.size());
        assertEquals(bob.userID, all.get(0).receiver.userID);
        assertTrue(all.get(0).callDate.getTime() > 1000);
        // A null receiver creates nothing and returns null.
        assertNull(UserCallHistoryModel.createUserCallHistory(null));
        assertEquals(2, UserCallHistoryModel.getAll().size());
    }
}
