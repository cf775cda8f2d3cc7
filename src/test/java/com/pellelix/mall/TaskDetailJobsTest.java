/*
 * Opens the task detail screen for a goods id and checks what it shows: its two info tabs,
 * sharing, claiming through the claim screen, the ways a claim is refused, and the comment tab
 * with writing and paging. detail() waits until both the cumulative-limit text and the lv_show
 * view are present, which marks the detail's answer as shown; claim() and commentTab() build on
 * it. Tests that act as a user log in first with loggedInUser, and the rest run logged out. The
 * unreachable case points the HTTP proxy port elsewhere for one request and restores it in a
 * finally block.
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellelix.mall.activity.GainTaskActivity;
import com.pellelix.mall.activity.TaskCommentActivity;
import com.pellelix.mall.activity.TaskDetailActivity;
import com.pellelix.mall.activity.ToCommentActivity;
import com.pellelix.mall.activity.UserActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

public class TaskDetailJobsTest extends AppTestCase {

    private static TaskDetailActivity detail(String goodsId) {
        TaskDetailActivity d = start(TaskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("good_id", goodsId));
        // Both conditions must hold: the limit text takes its prefix only after the answer, and
        // tests read lv_show right after this returns.
        waitFor(() -> text(d, R.id.tv_td_totalnumoeny).startsWith("累计领取上限") && d.findViewById(R.id.lv_show) != null);
        return d;
    }

    /** Claims through the detail's button and the claim screen; returns the toast. */
    private static String claim(TaskDetailActivity d) {
        // The claim screen finishes itself on confirm, and the claim's result shows only as a
        // toast, which is returned for the caller to compare.
        d.findViewById(R.id.btn_gaintask).performClick();
        GainTaskActivity gain = next(d, GainTaskActivity.class);
        gain.findViewById(R.id.btn_sure).performClick();
        assertTrue(gain.isFinishing());
        return waitForToast();
    }

    /** Opens the comment tab and waits for its count text. */
    private static void commentTab(TaskDetailActivity d, String count) {
        d.findViewById(R.id.ll_taskcomment).performClick();
        // The count view exists only after the comment tab is shown, so it is checked for null
        // before its text is read.
        waitFor(() -> d.findViewById(R.id.tv_ts_commentnumber) != null && text(d, R.id.tv_ts_commentnumber).equals(count)
                && comments(d).getAdapter() != null);
    }

    private static ListView comments(TaskDetailActivity d) {
        return (ListView) d.findViewById(R.id.lv_max);
    }

    private static String commentText(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(R.id.tv_task_comment_content)).getText().toString();
    }

    @Test
    public void detailShowsTheTaskWithItsInstructionRulesTabsAndSharesThroughQQ() {
        TaskDetailActivity d = detail("2");
        assertEquals("邀请任务", text(d, R.id.tv_td_title));
        assertEquals("通过邀请来获取任务奖励", text(d, R.id.tv_td_instruction));
        assertEquals("80", text(d, R.id.tv_td_money));
        // Goods 2 runs three times, once a day, with a 10.00 deposit and a 2.00 penalty for giving
        // up.
        assertEquals("共3次 每天1次 （共3天）", text(d, R.id.tv_td_finishActivity));
        assertEquals("10.00", text(d, R.id.tv_td_enmoney));
        assertEquals("2.00", text(d, R.id.tv_td_numoeny));
        assertEquals("累计领取上限50", text(d, R.id.tv_td_totalnumoeny));
        assertEquals("分享邀请链接，邀请好友注册。", text(d, R.id.lv_show));

        // The user-info tab replaces the content and moves the chosen marker away from the
        // task-info tab.
        d.findViewById(R.id.ll_taskuserinfo).performClick();
        waitFor(() -> d.findViewById(R.id.tv_us) != null);
        assertEquals("每天1次，共3次；放弃任务扣除2元保证金。", text(d, R.id.tv_us));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_userinfo_chosen).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_taskinfo_chosen).getVisibility());
        d.findViewById(R.id.ll_taskinfo).performClick();
        waitFor(() -> d.findViewById(R.id.lv_show) != null);
        assertEquals(View.GONE, d.findViewById(R.id.tv_userinfo_chosen).getVisibility());

        // Item 3 of the share dialog's grid is chosen; the params read back under QQ.NAME show the
        // share went to that platform.
        d.findViewById(R.id.iv_task_share).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView)).performItemClick(null, 3, 3);
        assertEquals("分享成功", waitForToast());
        Platform.ShareParams sp = ShareSDK.getPlatform(QQ.NAME).getLastShareParams();
        assertEquals("示例店铺邀请任务", sp.getTitle());
        assertEquals("通过完成邀请好友获取任务奖励", sp.getText());
        // The share links are built on the backend's base url.
        assertEquals(backend.baseUrl() + "/share/2.html", sp.getTitleUrl());
        assertEquals(backend.baseUrl() + "/img/goods_2.png", sp.getImageUrl());
    }

    @Test
    public void claimingOpensTheClaimScreenClaimsIntoMyTasksAndClosesTheDetail() throws Exception {
        JSONObject user = loggedInUser(newMobile(), "secret1");
        TaskDetailActivity d = detail("4");
        d.findViewById(R.id.btn_gaintask).performClick();
        GainTaskActivity gain = next(d, GainTaskActivity.class);
        assertEquals("看图片任务", text(gain, R.id.tv_td_title));
        assertEquals("通过完成观看图片获取任务奖励", text(gain, R.id.tv_td_instruction));
        assertEquals("20", text(gain, R.id.tv_task_getmoney));
        assertEquals("单个任务每天限领1次", text(gain, R.id.tv_task_getonly));
        gain.findViewById(R.id.img_task_reduce).performClick(); // at 1 it stays 1, and adding stays open
        assertEquals("1", text(gain, R.id.tv_task_shownumber));
        // Add stays clickable at a count of 1.
        assertTrue(gain.findViewById(R.id.img_task_add).isClickable());

        gain.findViewById(R.id.btn_sure).performClick();
        assertTrue(gain.isFinishing());
        assertEquals("领取成功", waitForToast());
        // A successful claim also closes the detail.
        assertTrue(d.isFinishing());
        // The claim is checked on the backend with the user's own id and key: exactly one running
        // task, goods 4's.
        JSONArray mine = call("Usertask.Index", "user_id", user.getString("user_id"), "sessionkey", user.getString("sessionkey"),
                "type", "0", "today_success", "2", "page_num", "0").getJSONObject("data").getJSONArray("content");
        assertEquals(1, mine.length());
        assertEquals("看图片任务-看图片 新品海报", mine.getJSONObject(0).getString("name"));
    }

    @Test
    public void claimIsRefusedTwiceWhileRunningWhenSoldOutOrWithoutTheDeposit() throws Exception {
        loggedInUser(newMobile(), "secret1");
        // Goods 3 is claimed twice and the second claim is refused while the first still runs;
        // goods 7 is sold out; goods 2 needs a 10.00 deposit that the new user does not have.
        assertEquals("领取成功", claim(detail("3")));
        assertEquals("您已领取此任务，请先完成", claim(detail("3")));
        assertEquals("此任务已经领完", claim(detail("7")));
        assertEquals("余额不足，领取此任务需要10.00元保证金", claim(detail("2")));
    }

    @Test
    public void aTaskThatIsGoneOrUnreachableClosesTheLoadingDialogAndItsTabsStillOpen() {
        TaskDetailActivity gone = start(TaskDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("good_id", "999"));
        // Goods 999 does not exist, yet the user-info tab still opens afterwards.
        assertEquals("任务不存在", waitForToast());
        gone.findViewById(R.id.ll_taskuserinfo).performClick();
        waitFor(() -> gone.findViewById(R.id.tv_us) != null);

        // The old proxy port is kept so the finally block can put it back, letting later tests
        // reach the backend.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there: the request fails
        try {
            start(TaskDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("good_id", "2"));
            // The loading dialog must close even though the request fails.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void commentTabShowsTheTasksCommentsAndTheirCountAndWritingOpensLoginWhenLoggedOut() {
        TaskDetailActivity d = detail("1");
        commentTab(d, "共 2 条评论");
        // Goods 1 has two comments, fewer than a page, so the get-more button stays hidden.
        assertEquals(2, comments(d).getAdapter().getCount());
        assertEquals("T恤质量不错。", commentText(comments(d), 0)); // newest first
        assertEquals(View.GONE, d.findViewById(R.id.btn_tc_getmore).getVisibility());
        d.findViewById(R.id.img_ts_commentwrite).performClick(); // logged out: login, not the write screen
        next(d, UserActivity.class);
    }

    @Test
    public void writingACommentRefusesEmptyTextAddsItAndMoreLoadsUntilTheLast() throws Exception {
        JSONObject user = loggedInUser(newMobile(), "secret1");
        // Ten comments added for goods 5 through the backend fill exactly one page.
        for (int i = 0; i < 10; i++)
            call("TaskComment.Add", "user_id", user.getString("user_id"), "sessionkey", user.getString("sessionkey"),
                    "goods_id", "5", "content", "评论" + i);
        TaskDetailActivity d = detail("5");
        commentTab(d, "共 10 条评论");
        d.findViewById(R.id.img_ts_commentwrite).performClick();
        TaskCommentActivity write = next(d, TaskCommentActivity.class);
        // Submitting empty text only toasts and keeps the screen open.
        write.findViewById(R.id.iv_ts_comment_submit).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ((EditText) write.findViewById(R.id.et_ts_connent)).setText("团购很划算");
        write.findViewById(R.id.iv_ts_comment_submit).performClick();
        assertEquals("感谢您提交，我们会尽快审核~", waitForToast());
        assertTrue(write.isFinishing());

        // A fresh detail counts 11 comments but loads only the first ten, with the new comment on
        // top.
        TaskDetailActivity again = detail("5");
        commentTab(again, "共 11 条评论");
        assertEquals(10, comments(again).getAdapter().getCount());
        assertEquals("团购很划算", commentText(comments(again), 0));
        View more = again.findViewById(R.id.btn_tc_getmore);
        assertEquals(View.VISIBLE, more.getVisibility());
        // More loads the eleventh comment; a second click finds none left and toasts.
        more.performClick();
        waitFor(() -> comments(again).getAdapter().getCount() == 11);
        more.performClick();
        assertEquals("亲，数据已经加载完毕~", waitForToast());
    }

    @Test
    public void toCommentOpensWithItsForm() {
        ToCommentActivity c = start(ToCommentActivity.class);
        assertEquals("评论", text(c, R.id.tv_comment_title));
        // The submit text sits in the title bar's menu slot; clicking it toasts a fixed English
        // message.
        TextView submit = (TextView) c.findViewById(R.id.iv_common_menu);
        assertEquals(View.VISIBLE, submit.getVisibility());
        assertEquals("提交", submit.getText().toString());
        assertEquals(View.VISIBLE, c.findViewById(R.id.et_comment_content).getVisibility());
        submit.performClick();
        assertEquals("To commit Comment", ShadowToast.getTextOfLatestToast());
    }
}
