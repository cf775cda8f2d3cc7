/*
 * Robolectric tests of the wallet screens against the test backend: the my-money overview with its
 * money and points tabs, exchanges between the two, the money detail list, withdrawals to a bank
 * card and recharges from one. Static helpers create a user, optionally with a real name and pay
 * password, bind cards and add money the way the app does. open records the started intent in the
 * shared request field, and giveBack later feeds a finished child screen's result to its parent
 * with that intent, so the child's effect can be checked on the parent. PaymentGateway.paid
 * decides whether the bank confirms a charge; the tests set it true only inside try blocks that
 * reset it.
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellelix.mall.activity.BankCardListActivity;
import com.pellelix.mall.activity.CertificationActivity;
import com.pellelix.mall.activity.ChangePayPasswdActivity;
import com.pellelix.mall.activity.ChargeActivity;
import com.pellelix.mall.activity.MyMoneyActivity;
import com.pellelix.mall.activity.MyMoneyDetailActivity;
import com.pellelix.mall.activity.WithdrawDetailActivity;
import com.pellelix.mall.activity.WithdrawMoneyActivity;
import com.pellelix.mall.backend.PaymentGateway;
import com.pellelix.mall.bean.MoneyDetailBean;
import com.pellelix.mall.util.UtilFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MoneyJobsTest extends AppTestCase {

    /**
     * Pay password of verified users; the backend receives only its MD5 digest, while the withdraw
     * screens take the plain digits.
     */
    static final String PAY = "246810";

    /** A logged-in user; verified: real name and pay password set. */
    static void newUser(boolean verified) throws Exception {
        newUser();
        if (verified) {
            // Real-name authentication comes first. MCode must send a code to the mobile before
            // lastCode can read it for setting the pay password, so the order of these calls
            // matters.
            as("Bank.RealNameAuth", "name", "张三", "card_number", "110101199001011237");
            call("User.MCode", "mobile_phone", mobile);
            as("Setting.SetPaypasswd", "passwd", UtilFunction.getInstance().getMD5String(PAY), "sms_code", backend.lastCode(mobile));
        }
    }

    /** Binds a card whose number starts with the BIN prefix; returns its id. */
    static String addCard(String prefix, String bank) throws Exception {
        // The card number is the BIN prefix followed by the mobile number without its first digit,
        // so the card ends in the same digits as the mobile.
        as("Bank.Add", "bank_type", bank, "card_code", prefix + mobile.substring(1), "mobile", mobile,
                "bank_address", "北京-北京市-东城区-东城支行", "bank_name", "东城支行");
        JSONArray cards = as("Bank.Index").getJSONArray("content");
        // Relies on the newest card being last in Bank.Index's content.
        return cards.getJSONObject(cards.length() - 1).getString("bank_id");
    }

    /** Money the way the app gets it: a recharge that the bank confirms. */
    static void recharge(String card, String yuan) throws Exception {
        // Recharge only creates a payment log; money arrives once the payment is confirmed with
        // the SMS code.
        String log = as("Takecash.Recharge", "card_id", card, "number", yuan).getJSONObject("content").getString("log_id");
        // A shared static switch; the finally block resets it so that a failing call cannot leave
        // later tests with a bank that confirms every payment.
        PaymentGateway.paid = true;
        try {
            as("Takecash.payment", "log_id", log, "card_id", card, "sms_code", backend.lastCode(mobile));
        } finally {
            PaymentGateway.paid = false;
        }
    }

    static JSONObject money() throws Exception {
        return as("Money.Index").getJSONObject("content");
    }

    static String toast(View click) {
        // Reads the toast right after the click. This fits checks the screen makes before any
        // request; a toast produced later by a backend answer would read as null here.
        ShadowToast.reset();
        click.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static String toastAfterClick(View click) {
        // Resets and clicks through toast, then waits for a toast to appear, which covers messages
        // that come from an asynchronous backend answer.
        toast(click);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The new dialog holding the view that the action (or the backend's answer) showed. */
    static Dialog dialog(Runnable action, int holds) {
        // Remembers the dialog current before the action, so the wait accepts only a newer dialog
        // that contains the view; an older dialog with the same id cannot satisfy it.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(holds) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Shared by all helpers and tests. Each open call overwrites it, so a test copies it to a
     * local before it opens another screen.
     */
    static Intent request;

    /** Opens the screen the click started, keeping the request for giveBack. */
    static <T extends Activity> T open(Activity from, View click, Class<T> cls) {
        click.performClick();
        // The click may start the screen only after a backend answer, so this waits until an
        // intent is queued; peeking leaves that intent for next.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        request = shadowOf(from).peekNextStartedActivity();
        return next(from, cls);
    }

    /** Hands the result of a finished child screen back to the screen that started it. */
    static void giveBack(Activity parent, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        // Forwards whatever code and data the child set, so the parent reacts as it would to a
        // real return.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static <T extends Activity> T shown(T a, int... ids) {
        // A non-empty text in every listed view signals that the screen's data request has
        // answered.
        for (int id : ids)
            waitFor(() -> !text(a, id).isEmpty());
        return a;
    }

    static WithdrawMoneyActivity withdraw(int mode, String available) {
        Intent i = new Intent().putExtra("Mode", mode).putExtra("available", available);
        return shown(start(WithdrawMoneyActivity.class, i), R.id.tv_withdraw_rules, R.id.tv_bank_end_num);
    }

    // ---------------------------------------------------------------- my money

    @Test
    public void myMoneyShowsBalancesAndPeriodTotalsInBothFragments() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "100");
        as("Takecash.Transfer", "money_type", "money", "number", "12");
        MyMoneyActivity a = shown(start(MyMoneyActivity.class), R.id.tv_money_can_check_data);
        // Recharging 100 and moving 12 to points leaves 88.00, shown as 88.00, 0.00 and 88.00 in
        // the withdrawable, guarantee and main fields.
        assertEquals("88.00|0.00|88.00", text(a, R.id.tv_money_can_check_data) + "|" + text(a, R.id.tv_money_guarantee_data) + "|" + text(a, R.id.tv_money_main_data));
        // innerText gathers the text of the whole fragment container, so this only checks that the
        // balance appears somewhere in the money fragment.
        assertTrue(shadowOf((View) a.findViewById(R.id.fl_my_money_fragment_container)).innerText().contains("88.00"));

        a.findViewById(R.id.rb_my_money_virtual).performClick();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_my_money_remains);
        View indicator = a.findViewById(R.id.cvpi_my_money_remains);
        // The indicator gets a width only after layout, so waiting for it makes sure the points
        // tab has been built.
        waitFor(() -> indicator.isShown() && indicator.getMeasuredWidth() > 0);
        // The 12 moved to points became 1,200.00, that is 100 points for each unit of money.
        assertEquals("1,200.00", text(a, R.id.tv_money_main_data));
        assertEquals(a.getString(R.string.virtual_to_money), text(a, R.id.tv_to_exchange));
        String[] titles = a.getResources().getStringArray(R.array.my_virtual_money_items);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // Each of the four pages shows its title from the resource array, followed by the
            // points balance.
            assertTrue(shadowOf((View) pager).innerText().contains(titles[i] + " 1,200.00"));
        }
    }

    @Test
    public void myMoneySwitchedToPointsBeforeItsAnswerShowsThePointsTab() throws Exception {
        newUser(true);
        MyMoneyActivity a;
        synchronized (backend) { // Money.Index answers once the tab is switched
            a = start(MyMoneyActivity.class);
            a.findViewById(R.id.rb_my_money_virtual).performClick();
        }
        // Waits until the late Money.Index answer has filled the main field; the points tab's
        // exchange label must still be in place afterwards.
        shown(a, R.id.tv_money_main_data);
        assertEquals(a.getString(R.string.virtual_to_money), text(a, R.id.tv_to_exchange));
    }

    @Test
    public void myMoneyOpenedOnPointsShowsTheBalanceOnItsMoneyTab() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "100");
        // The extra moneyType 1 opens the screen on the points tab.
        MyMoneyActivity a = shown(start(MyMoneyActivity.class, new Intent().putExtra("moneyType", 1)), R.id.tv_money_can_check_data);
        a.findViewById(R.id.rb_my_money_remains).performClick(); // its fragment is made after the balances came
        // The money fragment, created only now, must still show the 100.00 that the earlier answer
        // carried.
        assertTrue(shadowOf((View) a.findViewById(R.id.fl_my_money_fragment_container)).innerText().contains("100.00"));
    }

    @Test
    public void exchangeMoneyToPointsAndBackChangesBothBalances() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "50");
        MyMoneyActivity a = shown(start(MyMoneyActivity.class), R.id.tv_money_can_check_data);
        Dialog d = dialog(a.findViewById(R.id.tv_to_exchange)::performClick, R.id.et_exchange_dialog_money_count);
        // transfer_rules filled with 1 is the tip shown for turning money into points.
        assertEquals(a.getString(R.string.transfer_rules, "1"), text(d, R.id.tv_exchange_dialog_tips));
        type(d, R.id.et_exchange_dialog_money_count, "20");
        // 20 of money previews as 2,000.00 points at 100 points per unit, before anything is sent.
        assertEquals(a.getString(R.string.can_exchange_money, "2,000.00") + "红金宝", text(d, R.id.tv_exchange_dialog_real_value));
        assertEquals("兑换成功", toastAfterClick(v(d, R.id.tv_exchange_dialog_confirm)));
        // 50 − 20 leaves 30.00, and a successful exchange closes the dialog.
        waitFor(() -> text(a, R.id.tv_money_can_check_data).equals("30.00"));
        assertTrue(!d.isShowing());

        a.findViewById(R.id.rb_my_money_virtual).performClick();
        assertEquals("2,000.00", text(a, R.id.tv_money_can_check_data));
        d = dialog(a.findViewById(R.id.tv_to_exchange)::performClick, R.id.et_exchange_dialog_money_count);
        // Turning points into money needs at least 100 points and costs a 1% fee.
        assertEquals("最低兑换100，手续费1%", text(d, R.id.tv_exchange_dialog_tips));
        type(d, R.id.et_exchange_dialog_money_count, "1000");
        assertEquals("兑换成功", toastAfterClick(v(d, R.id.tv_exchange_dialog_confirm)));
        // 1000 points are worth 10.00, and the 1% fee leaves 9.90, so money goes from 30.00 to
        // 39.90 and 1,000.00 points remain.
        waitFor(() -> text(a, R.id.tv_money_can_check_data).equals("1,000.00"));
        assertEquals("39.90", money().getString("user_money"));
    }

    @Test
    public void exchangeRefusesEmptyUnderMinimumAndOverBalance() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "5");
        MyMoneyActivity a = shown(start(MyMoneyActivity.class), R.id.tv_money_can_check_data);
        Dialog d = dialog(a.findViewById(R.id.tv_to_exchange)::performClick, R.id.et_exchange_dialog_money_count);
        // An empty amount is refused on the screen before any request, so toast can read the
        // message at once.
        assertEquals(a.getString(R.string.please_input_exchange_account), toast(v(d, R.id.tv_exchange_dialog_confirm)));
        type(d, R.id.et_exchange_dialog_money_count, "6");
        // 6 is more than the 5.00 balance; the refusal comes from the backend, and the dialog
        // stays open.
        assertEquals("余额不足", toastAfterClick(v(d, R.id.tv_exchange_dialog_confirm)));
        assertTrue(d.isShowing());

        a.findViewById(R.id.rb_my_money_virtual).performClick();
        d = dialog(a.findViewById(R.id.tv_to_exchange)::performClick, R.id.et_exchange_dialog_money_count);
        type(d, R.id.et_exchange_dialog_money_count, "99");
        // 99 points is below the 100 minimum, and the money balance stays at the recharged 5.00.
        assertEquals("最少兑换100红金宝", toastAfterClick(v(d, R.id.tv_exchange_dialog_confirm)));
        assertEquals("5.00", money().getString("user_money"));
    }

    @Test
    public void withdrawAndChargeNeedRealNameAndPayPassword() throws Exception {
        newUser(false);
        MyMoneyActivity a = start(MyMoneyActivity.class);
        // Without a real name or pay password, the withdraw button first shows the real-name tip.
        Dialog d = dialog(a.findViewById(R.id.tv_to_check_money)::performClick, R.id.tv_tips_dialog_tips);
        assertEquals(a.getString(R.string.is_not_real_name), text(d, R.id.tv_tips_dialog_tips));
        open(a, v(d, R.id.tv_tips_dialog_confirm), CertificationActivity.class);
        shadowOf(a).receiveResult(request, 200, null);
        // After the certification screen reports 200, the charge button asks for the missing pay
        // password instead of the real name.
        d = dialog(a.findViewById(R.id.tv_to_charge_money)::performClick, R.id.tv_tips_dialog_tips);
        assertEquals(a.getString(R.string.dont_has_a_pay_pw), text(d, R.id.tv_tips_dialog_tips));
        open(a, v(d, R.id.tv_tips_dialog_confirm), ChangePayPasswdActivity.class);
    }

    // ---------------------------------------------------------------- money detail

    private static MoneyDetailBean.MoneyDetailContent row(ListAdapter rows, int i) {
        // Items of the wrapped adapter; month header rows use the same bean type, with the month
        // label in change_time.
        return (MoneyDetailBean.MoneyDetailContent) rows.getItem(i);
    }

    @Test
    public void moneyDetailListsByTypeUnderMonthSectionsAndPagesAtTheEnd() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "100");
        for (int i = 0; i < 11; i++)
            as("Takecash.Transfer", "money_type", "money", "number", "1");
        MyMoneyActivity my = start(MyMoneyActivity.class);
        MyMoneyDetailActivity a = open(my, my.findViewById(R.id.tv_money_main_data_detial), MyMoneyDetailActivity.class);
        ListView list = (ListView) a.findViewById(R.id.pslv_money_detail);
        // The list's adapter wraps the real one together with its header and footer views, so rows
        // are counted on the wrapped adapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // a pinned month header, then the first page of 10 entries, newest first
        waitFor(() -> rows.getCount() == 11);
        // View type 1 marks the month header, whose change_time holds a year-month label instead
        // of a full timestamp.
        assertTrue(rows.getItemViewType(0) == 1 && row(rows, 0).getChange_time().matches("\\d{4}年\\d{2}月"));
        // Twelve entries exist (one recharge and eleven transfers of 1), so the first page ends
        // before the oldest; the newest entry is a −1.00 transfer.
        assertEquals("-1.00", row(rows, 1).getUser_money());

        // the sort grid: 充值 shows the recharge alone, 提现 nothing
        View sorts = a.findViewById(R.id.rb_my_money_detail_sorts);
        sorts.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // The grid's first item is the charge filter, whose label comes from resources.
        assertEquals(a.getString(R.string.text_charge), grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, 0);
        waitFor(() -> rows.getCount() == 2);
        // The charge filter leaves the header plus the single recharge, whose change type is 0,
        // and choosing a filter closes the popup.
        assertTrue(row(rows, 1).getChange_type() == 0 && !popup.isShowing());
        sorts.performClick();
        // The same grid is clicked again after the popup reopens; its third item leaves the list
        // empty.
        grid.performItemClick(null, 2, 2);
        waitFor(() -> rows.getCount() == 0);

        // back to all, scrolled to the end: the next page of all entries is added
        a.findViewById(R.id.rb_my_money_detail_all).performClick();
        waitFor(() -> rows.getCount() == 11);
        list.setSelection(10);
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        // The listener methods are called directly with the list's current positions, the values
        // that scrolling to the end and stopping would report.
        a.onScroll(list, list.getFirstVisiblePosition(), list.getCount() - list.getFirstVisiblePosition(), list.getCount());
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows.getCount() == 13);
        // The second page adds the two remaining entries, the last of them the oldest one, the
        // +100.00 recharge.
        assertEquals("+100.00", row(rows, 12).getUser_money());
    }

    // ---------------------------------------------------------------- withdraw

    @Test
    public void withdrawMoneyToDefaultCardShowsReceiptAndBalanceDrops() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "100");
        MyMoneyActivity my = shown(start(MyMoneyActivity.class), R.id.tv_money_can_check_data);
        WithdrawMoneyActivity w = shown(open(my, my.findViewById(R.id.tv_to_check_money), WithdrawMoneyActivity.class),
                R.id.tv_withdraw_rules, R.id.tv_bank_end_num);
        // Kept because later opens would overwrite the shared request field before giveBack needs
        // it.
        Intent back = request;
        // The card number ends in the mobile number's tail, so the digits from index 7 on are the
        // tail the screen shows.
        String end = mobile.substring(7);
        assertEquals("单笔最低10，最高5000，手续费1%", text(w, R.id.tv_withdraw_rules));
        assertEquals("中国工商银行 尾号" + end + "储蓄卡", text(w, R.id.tv_withdraw_bank_name) + " " + text(w, R.id.tv_bank_end_num));
        type(w, R.id.et_withdraw_money_count, "20");
        type(w, R.id.et_withdraw_paypasswd, PAY);
        // 20 plus the 1% fee of 0.20 is taken, and the confirmation text comes from the backend.
        assertEquals("提现申请已提交，预计1-3个工作日到账", toastAfterClick(w.findViewById(R.id.tv_withdraw_commit)));
        WithdrawDetailActivity r = next(w, WithdrawDetailActivity.class);
        assertEquals("20（含手续费0.20元）", text(r, R.id.tv_withdraw_money));
        assertEquals("中国工商银行 尾号" + end, text(r, R.id.tv_bank_info));
        // The receipt's points block stays hidden for a money withdrawal.
        assertEquals(View.GONE, r.findViewById(R.id.ll_virtual_layout).getVisibility());
        giveBack(my, back, w);
        // Once the result reaches my money it reloads: 100 − 20 − 0.20 = 79.80.
        waitFor(() -> text(my, R.id.tv_money_can_check_data).equals("79.80"));
    }

    @Test
    public void withdrawPointsToChosenCard() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "20");
        addCard("621700", "2");
        as("Takecash.Transfer", "money_type", "money", "number", "20");
        // Moving all 20 of money gives 2000 points, the balance passed to the screen in points
        // mode.
        WithdrawMoneyActivity w = withdraw(1, "2000");
        assertEquals("单笔最低1000，最高100000，手续费1%", text(w, R.id.tv_withdraw_rules));
        BankCardListActivity cards = open(w, w.findViewById(R.id.ll_withdraw_change_card), BankCardListActivity.class);
        ListView lv = (ListView) cards.findViewById(R.id.lv_card_list);
        // Three list items are awaited for the two bound cards; position 1 is the card bound
        // second.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(null, 1, 1);
        giveBack(w, request, cards);
        // The chosen card, returned through giveBack, replaces the default card on the withdraw
        // screen.
        assertEquals("中国建设银行", text(w, R.id.tv_withdraw_bank_name));

        type(w, R.id.et_withdraw_money_count, "1000");
        type(w, R.id.et_withdraw_paypasswd, PAY);
        toastAfterClick(w.findViewById(R.id.tv_withdraw_commit));
        WithdrawDetailActivity r = next(w, WithdrawDetailActivity.class);
        // 1000 points pay out 10.00, and the fee of 10 points is taken on top, leaving 2000 − 1000
        // − 10 = 990.
        assertEquals("10.00", text(r, R.id.tv_withdraw_money));
        assertEquals("1000（含手续费10.00红金宝）", text(r, R.id.tv_withdraw_virtual));
        assertTrue(text(r, R.id.tv_bank_info).startsWith("中国建设银行"));
        assertEquals("990", money().getString("pay_points"));
    }

    @Test
    public void withdrawRefusesAmountsOutsideBalanceAndLimitsAndAWrongPayPassword() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "60");
        WithdrawMoneyActivity w = withdraw(0, "60.00");
        View commit = w.findViewById(R.id.tv_withdraw_commit);
        String rules = text(w, R.id.tv_withdraw_rules);
        // Empty, 15 and 5010 each get the rules text back, 70 is more than the 60.00 balance, and
        // 20 without a password asks for one. All are refused before any request, so toast reads
        // them directly.
        for (String[] c : new String[][]{{"", rules}, {"15", rules}, {"5010", rules}, {"70", "余额不足"}, {"20", "请输入支付密码"}}) {
            type(w, R.id.et_withdraw_money_count, c[0]);
            assertEquals(c[0], c[1], toast(commit));
        }
        type(w, R.id.et_withdraw_paypasswd, "000000");
        // A wrong password gets past the screen's checks and is refused by the backend.
        assertEquals("支付密码错误", toastAfterClick(commit));
        // the whole balance leaves nothing for the fee: the backend refuses
        type(w, R.id.et_withdraw_money_count, "60");
        type(w, R.id.et_withdraw_paypasswd, PAY);
        // 60 plus the 0.60 fee needs 60.60, which is more than the 60.00 balance.
        assertEquals("余额不足（需另付手续费0.60元）", toastAfterClick(commit));
        assertEquals("60.00", money().getString("user_money"));
    }

    @Test
    public void withdrawAndChargeWithoutACardAskToChooseOne() throws Exception {
        newUser(true);
        for (Class<? extends Activity> cls : List.of(WithdrawMoneyActivity.class, ChargeActivity.class)) {
            Activity[] a = new Activity[1];
            // start runs inside the action, so the dialog shown while the screen opens counts as
            // new.
            Dialog d = dialog(() -> a[0] = start(cls), R.id.tv_tips_dialog_tips);
            assertEquals("您还没有默认银行卡，是否去选择？", text(d, R.id.tv_tips_dialog_tips));
            // Both screens use the withdraw layout's ids; committing without a card is refused on
            // the screen.
            type(a[0], R.id.et_withdraw_money_count, "10");
            assertEquals("请选择银行卡", toast(v(a[0], R.id.tv_withdraw_commit)));
            open(a[0], v(d, R.id.tv_tips_dialog_confirm), BankCardListActivity.class);
            // The card list opens in choosing mode, and only the charge screen sets the charge
            // flag.
            assertTrue(request.getBooleanExtra("chooseCard", false));
            assertEquals(cls == ChargeActivity.class, request.getBooleanExtra("isCharge", false));
        }
    }

    // ---------------------------------------------------------------- charge

    @Test
    public void chargeGetsTheBanksCodeAndIsDeclinedUnlessTheBankConfirms() throws Exception {
        newUser(true);
        addCard("622202", "1");
        MyMoneyActivity my = start(MyMoneyActivity.class);
        ChargeActivity c = shown(open(my, my.findViewById(R.id.tv_to_charge_money), ChargeActivity.class), R.id.tv_bank_end_num);
        // Kept for the later giveBack, because the shared request field is overwritten by other
        // opens.
        Intent back = request;
        type(c, R.id.et_withdraw_money_count, "88.5");
        // Committing asks the bank for a code and shows the code dialog, which reuses the exchange
        // dialog's ids.
        Dialog d = dialog(c.findViewById(R.id.tv_withdraw_commit)::performClick, R.id.et_exchange_dialog_money_count);
        type(d, R.id.et_exchange_dialog_money_count, backend.lastCode(mobile));
        View confirm = v(d, R.id.tv_exchange_dialog_confirm);
        // With paid false the bank does not confirm, so the order stays unpaid, the screen stays
        // open and the balance stays at 0.00.
        assertEquals("银行未确认扣款，订单未支付", toastAfterClick(confirm));
        assertTrue(!c.isFinishing());
        assertEquals("0.00", money().getString("user_money"));

        PaymentGateway.paid = true;
        try {
            // The same dialog is confirmed again, now with the bank confirming the payment.
            assertEquals("充值成功", toastAfterClick(confirm));
        } finally {
            PaymentGateway.paid = false;
        }
        assertEquals(200, shadowOf(c).getResultCode());
        giveBack(my, back, c);
        // After my money reloads, 88.5 appears with two decimals as 88.50.
        waitFor(() -> text(my, R.id.tv_money_can_check_data).equals("88.50"));
    }

    @Test
    public void chargeRefusesBadAmountsAWrongCodeAndACardWithoutMobileCharge() throws Exception {
        newUser(true);
        addCard("622202", "1");
        // A second card with another prefix; the card list refuses it for mobile charging below.
        addCard("427020", "1");
        ChargeActivity c = shown(start(ChargeActivity.class), R.id.tv_bank_end_num);
        View commit = c.findViewById(R.id.tv_withdraw_commit);
        assertEquals(c.getString(R.string.please_input_charge_count), toast(commit));
        type(c, R.id.et_withdraw_money_count, "0");
        assertEquals(c.getString(R.string.charge_amount_error), toast(commit));
        type(c, R.id.et_withdraw_money_count, "10");
        Dialog d = dialog(commit::performClick, R.id.et_exchange_dialog_money_count);
        View confirm = v(d, R.id.tv_exchange_dialog_confirm);
        assertEquals(c.getString(R.string.please_input_security_code), toast(confirm));
        // Picks a code that surely differs from the one that was sent.
        type(d, R.id.et_exchange_dialog_money_count, backend.lastCode(mobile).equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfterClick(confirm));
        assertEquals("0.00", money().getString("user_money"));

        // the card list that changing the card opens refuses the credit card
        BankCardListActivity cards = open(c, c.findViewById(R.id.ll_withdraw_change_card), BankCardListActivity.class);
        ListView lv = (ListView) cards.findViewById(R.id.lv_card_list);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        ShadowToast.reset();
        // Position 1 is the card bound second, the one with the 427020 prefix.
        lv.performItemClick(null, 1, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您所选择的银行卡不支持手机端充值"));
        // The refusal keeps the card list open instead of returning a choice.
        assertTrue(!cards.isFinishing());
    }
}
