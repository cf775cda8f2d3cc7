package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.pellelix.mall.library.viewpagerindicator.CirclePageIndicator;
import com.pellelix.mall.util.UtilFunction;
import com.pellelix.mall.view.PinnedSectionListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoneyJobsTest extends AppTestCase {

    static final String PAY = "246810";
    static String mobile;
    static JSONObject user;

    // ---------------------------------------------------------------- setup through the backend

    /** Calls a service as the logged-in user. */
    static JSONObject as(String service, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "user_id";
        all[params.length + 1] = user.getString("user_id");
        all[params.length + 2] = "sessionkey";
        all[params.length + 3] = user.getString("sessionkey");
        return call(service, all);
    }

    /** A logged-in user; verified: real name and pay password set. */
    static void newUser(boolean verified) throws Exception {
        mobile = newMobile();
        user = loggedInUser(mobile, "secret1");
        if (verified) {
            as("Bank.RealNameAuth", "name", "张三", "card_number", "110101199001011237");
            call("User.MCode", "mobile_phone", mobile);
            as("Setting.SetPaypasswd", "passwd", UtilFunction.getInstance().getMD5String(PAY), "sms_code", backend.lastCode(mobile));
        }
    }

    /** Binds a card whose number starts with the BIN prefix; returns its id. */
    static String addCard(String prefix, String bank) throws Exception {
        as("Bank.Add", "bank_type", bank, "card_code", prefix + mobile.substring(1), "mobile", mobile,
                "bank_address", "北京-北京市-东城区-东城支行", "bank_name", "东城支行");
        JSONArray cards = as("Bank.Index").getJSONObject("data").getJSONArray("content");
        return cards.getJSONObject(cards.length() - 1).getString("bank_id");
    }

    /** Money the way the app gets it: a recharge that the bank confirms. */
    static void recharge(String card, String yuan) throws Exception {
        String log = as("Takecash.Recharge", "card_id", card, "number", yuan).getJSONObject("data").getJSONObject("content").getString("log_id");
        PaymentGateway.paid = true;
        try {
            as("Takecash.payment", "log_id", log, "card_id", card, "sms_code", backend.lastCode(mobile));
        } finally {
            PaymentGateway.paid = false;
        }
    }

    static JSONObject money() throws Exception {
        return as("Money.Index").getJSONObject("data").getJSONObject("content");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void type(Object root, int id, String s) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        ((EditText) v).setText(s);
    }

    static String toastAfterClick(View v) {
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands the result of a finished child screen back to the screen that started it. */
    static void giveBack(Activity parent, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static Intent withdrawIntent(int mode, String available) {
        return new Intent().putExtra("Mode", mode).putExtra("available", available);
    }

    static <T extends Activity> T started(Class<T> cls, Intent intent, int viewToWait) {
        T a = start(cls, intent);
        waitFor(() -> !((TextView) a.findViewById(viewToWait)).getText().toString().isEmpty());
        return a;
    }

    // ---------------------------------------------------------------- my money

    @Test
    public void myMoneyShowsBalancesAndPeriodTotalsInBothFragments() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "100");
        as("Takecash.Transfer", "money_type", "money", "number", "12");
        MyMoneyActivity a = start(MyMoneyActivity.class);
        waitFor(() -> !text(a, R.id.tv_money_can_check_data).isEmpty());
        assertEquals("88.00", text(a, R.id.tv_money_can_check_data));
        assertEquals("0.00", text(a, R.id.tv_money_guarantee_data));
        assertEquals("88.00", text(a, R.id.tv_money_main_data));
        View remains = a.findViewById(R.id.fl_my_money_fragment_container);
        assertTrue(shadowOf(remains).innerText().contains("88.00"));

        a.findViewById(R.id.rb_my_money_virtual).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1,200.00", text(a, R.id.tv_money_main_data));
        assertEquals(a.getString(R.string.virtual_to_money), text(a, R.id.tv_to_exchange));
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_my_money_remains);
        assertEquals(4, pager.getAdapter().getCount());
        CirclePageIndicator indicator = (CirclePageIndicator) a.findViewById(R.id.cvpi_my_money_remains);
        waitFor(() -> indicator.isShown() && indicator.getMeasuredWidth() > 0);
        String[] titles = a.getResources().getStringArray(R.array.my_virtual_money_items);
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            assertEquals(i, pager.getCurrentItem());
            View page = null;
            for (int c = 0; c < pager.getChildCount(); c++)
                if (titles[i].equals(((TextView) pager.getChildAt(c).findViewById(R.id.my_virtual_money_item_title)).getText().toString()))
                    page = pager.getChildAt(c);
            assertEquals("1,200.00", ((TextView) page.findViewById(R.id.my_virtual_money_item_count)).getText().toString());
        }
    }

    private static AlertDialog exchangeDialog(MyMoneyActivity a) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.tv_to_exchange).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exchangeMoneyToPointsAndBackChangesBothBalances() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "50");
        MyMoneyActivity a = start(MyMoneyActivity.class);
        waitFor(() -> !text(a, R.id.tv_money_can_check_data).isEmpty());

        AlertDialog d = exchangeDialog(a);
        assertEquals(a.getString(R.string.transfer_rules, "1"), text(d, R.id.tv_exchange_dialog_tips));
        type(d, R.id.et_exchange_dialog_money_count, "20");
        assertEquals(a.getString(R.string.can_exchange_money, "2,000.00") + a.getString(R.string.my_virtual_money),
                text(d, R.id.tv_exchange_dialog_real_value));
        assertEquals("兑换成功", toastAfterClick(d.findViewById(R.id.tv_exchange_dialog_confirm)));
        waitFor(() -> text(a, R.id.tv_money_can_check_data).equals("30.00"));
        assertTrue(!d.isShowing());

        a.findViewById(R.id.rb_my_money_virtual).performClick();
        assertEquals("2,000.00", text(a, R.id.tv_money_can_check_data));
        d = exchangeDialog(a);
        assertEquals(a.getString(R.string.transfer_rules, "100") + a.getString(R.string.transfer_fei, "1%"), text(d, R.id.tv_exchange_dialog_tips));
        type(d, R.id.et_exchange_dialog_money_count, "1000");
        assertEquals("兑换成功", toastAfterClick(d.findViewById(R.id.tv_exchange_dialog_confirm)));
        waitFor(() -> text(a, R.id.tv_money_can_check_data).equals("1,000.00"));
        JSONObject m = money();
        assertEquals("39.90", m.getString("user_money"));
        assertEquals("1000", m.getString("pay_points"));
    }

    @Test
    public void exchangeRefusesEmptyUnderMinimumAndOverBalance() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "5");
        MyMoneyActivity a = start(MyMoneyActivity.class);
        waitFor(() -> !text(a, R.id.tv_money_can_check_data).isEmpty());
        AlertDialog d = exchangeDialog(a);
        View confirm = d.findViewById(R.id.tv_exchange_dialog_confirm);
        ShadowToast.reset();
        confirm.performClick();
        assertEquals(a.getString(R.string.please_input_exchange_account), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_exchange_dialog_money_count, "6");
        assertEquals("余额不足", toastAfterClick(confirm));
        assertTrue(d.isShowing());

        a.findViewById(R.id.rb_my_money_virtual).performClick();
        d = exchangeDialog(a);
        type(d, R.id.et_exchange_dialog_money_count, "99");
        assertEquals("最少兑换100红金宝", toastAfterClick(d.findViewById(R.id.tv_exchange_dialog_confirm)));
        assertEquals("5.00", money().getString("user_money"));
    }

    @Test
    public void withdrawAndChargeNeedRealNameAndPayPassword() throws Exception {
        newUser(false);
        MyMoneyActivity a = start(MyMoneyActivity.class);
        waitFor(() -> !text(a, R.id.tv_money_can_check_data).isEmpty());
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.tv_to_check_money).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_tips) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.is_not_real_name), text(d, R.id.tv_tips_dialog_tips));
        d.findViewById(R.id.tv_tips_dialog_confirm).performClick();
        assertEquals(CertificationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        shadowOf(a).receiveResult(new Intent(a, CertificationActivity.class), 200, null);
        a.findViewById(R.id.tv_to_charge_money).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dont_has_a_pay_pw), text(d, R.id.tv_tips_dialog_tips));
        d.findViewById(R.id.tv_tips_dialog_confirm).performClick();
        assertEquals(ChangePayPasswdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- money detail

    @Test
    public void moneyDetailListsByTypeUnderMonthSectionsAndPagesAtTheEnd() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "100");
        for (int i = 0; i < 11; i++)
            as("Takecash.Transfer", "money_type", "money", "number", "1");
        MyMoneyActivity my = start(MyMoneyActivity.class);
        my.findViewById(R.id.tv_money_main_data_detial).performClick();
        MyMoneyDetailActivity a = next(my, MyMoneyDetailActivity.class);
        PinnedSectionListView list = (PinnedSectionListView) a.findViewById(R.id.pslv_money_detail);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 1);
        // one month header, then the first page of 10 entries, newest first
        assertEquals(11, rows.getCount());
        MoneyDetailBean.MoneyDetailContent header = (MoneyDetailBean.MoneyDetailContent) rows.getItem(0);
        assertEquals(1, rows.getItemViewType(0));
        assertTrue(header.getChange_time().matches("\\d{4}年\\d{2}月"));
        assertEquals("-1.00", ((MoneyDetailBean.MoneyDetailContent) rows.getItem(1)).getUser_money());

        // the sort grid: 充值 shows the recharge alone, 提现 nothing
        a.findViewById(R.id.rb_my_money_detail_sorts).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(a.getString(R.string.text_charge), grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, 0);
        waitFor(() -> rows.getCount() == 2);
        assertEquals(0, ((MoneyDetailBean.MoneyDetailContent) rows.getItem(1)).getChange_type());
        assertTrue(!popup.isShowing());
        a.findViewById(R.id.rb_my_money_detail_sorts).performClick();
        grid.performItemClick(null, 2, 2);
        waitFor(() -> rows.getCount() == 0);

        // back to all, scrolled to the end: the next page of all entries is added
        a.findViewById(R.id.rb_my_money_detail_all).performClick();
        waitFor(() -> rows.getCount() == 11);
        list.setSelection(10);
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        a.onScroll(list, list.getFirstVisiblePosition(), list.getCount() - list.getFirstVisiblePosition(), list.getCount());
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows.getCount() > 11);
        assertEquals(13, rows.getCount());
        assertEquals("+100.00", ((MoneyDetailBean.MoneyDetailContent) rows.getItem(12)).getUser_money());
    }

    // ---------------------------------------------------------------- withdraw

    @Test
    public void withdrawMoneyToDefaultCardShowsReceiptAndBalanceDrops() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "100");
        MyMoneyActivity my = start(MyMoneyActivity.class);
        waitFor(() -> !text(my, R.id.tv_money_can_check_data).isEmpty());
        my.findViewById(R.id.tv_to_check_money).performClick();
        waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
        Intent request = shadowOf(my).peekNextStartedActivity();
        WithdrawMoneyActivity w = next(my, WithdrawMoneyActivity.class);
        waitFor(() -> !text(w, R.id.tv_withdraw_rules).isEmpty() && !text(w, R.id.tv_bank_end_num).isEmpty());
        assertEquals(w.getString(R.string.withdraw_rules, "10", "5000", "1%"), text(w, R.id.tv_withdraw_rules));
        assertEquals("中国工商银行", text(w, R.id.tv_withdraw_bank_name));
        String end = mobile.substring(mobile.length() - 4);
        assertEquals("尾号" + end + "储蓄卡", text(w, R.id.tv_bank_end_num));
        type(w, R.id.et_withdraw_money_count, "20");
        type(w, R.id.et_withdraw_paypasswd, PAY);
        assertEquals("提现申请已提交，预计1-3个工作日到账", toastAfterClick(w.findViewById(R.id.tv_withdraw_commit)));
        assertTrue(w.isFinishing());
        WithdrawDetailActivity r = next(w, WithdrawDetailActivity.class);
        assertEquals("20（含手续费0.20元）", text(r, R.id.tv_withdraw_money));
        assertEquals("中国工商银行 尾号" + end, text(r, R.id.tv_bank_info));
        assertEquals(View.GONE, r.findViewById(R.id.ll_virtual_layout).getVisibility());
        assertEquals("79.80", money().getString("user_money"));
        giveBack(my, request, w);
        waitFor(() -> text(my, R.id.tv_money_can_check_data).equals("79.80"));
    }

    @Test
    public void withdrawPointsToChosenCard() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "20");
        addCard("621700", "2");
        as("Takecash.Transfer", "money_type", "money", "number", "20");
        WithdrawMoneyActivity w = started(WithdrawMoneyActivity.class, withdrawIntent(1, "2000"), R.id.tv_bank_end_num);
        waitFor(() -> !text(w, R.id.tv_withdraw_rules).isEmpty());
        assertEquals(w.getString(R.string.withdraw_rules, "1000", "100000", "1%"), text(w, R.id.tv_withdraw_rules));
        w.findViewById(R.id.ll_withdraw_change_card).performClick();
        Intent request = shadowOf(w).peekNextStartedActivity();
        BankCardListActivity cards = next(w, BankCardListActivity.class);
        ListView lv = (ListView) cards.findViewById(R.id.lv_card_list);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(null, 1, 1);
        giveBack(w, request, cards);
        assertEquals("中国建设银行", text(w, R.id.tv_withdraw_bank_name));

        type(w, R.id.et_withdraw_money_count, "1000");
        type(w, R.id.et_withdraw_paypasswd, PAY);
        toastAfterClick(w.findViewById(R.id.tv_withdraw_commit));
        WithdrawDetailActivity r = next(w, WithdrawDetailActivity.class);
        assertEquals("10.00", text(r, R.id.tv_withdraw_money));
        assertEquals("1000（含手续费10.00红金宝）", text(r, R.id.tv_withdraw_virtual));
        assertTrue(text(r, R.id.tv_bank_info).startsWith("中国建设银行"));
        assertEquals("990", money().getString("pay_points"));
        assertTrue(as("Money.Detail", "money_type", "points", "log_type", "1").getJSONObject("data")
                .getJSONArray("content").getJSONObject(0).getString("change_desc").contains("中国建设银行"));
    }

    @Test
    public void withdrawRefusesAmountsOutsideBalanceAndLimitsAndAWrongPayPassword() throws Exception {
        newUser(true);
        recharge(addCard("622202", "1"), "60");
        WithdrawMoneyActivity w = started(WithdrawMoneyActivity.class, withdrawIntent(0, "60.00"), R.id.tv_bank_end_num);
        waitFor(() -> !text(w, R.id.tv_withdraw_rules).isEmpty());
        View commit = w.findViewById(R.id.tv_withdraw_commit);
        String rules = w.getString(R.string.withdraw_rules, "10", "5000", "1%");
        for (String[] c : new String[][]{{"", rules}, {"15", rules}, {"5010", rules}, {"70", "余额不足"}, {"20", w.getString(R.string.please_input_pay_pw)}}) {
            type(w, R.id.et_withdraw_money_count, c[0]);
            ShadowToast.reset();
            commit.performClick();
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        type(w, R.id.et_withdraw_paypasswd, "000000");
        assertEquals("支付密码错误", toastAfterClick(commit));
        // the whole balance leaves nothing for the fee: the backend refuses
        type(w, R.id.et_withdraw_money_count, "60");
        type(w, R.id.et_withdraw_paypasswd, PAY);
        assertEquals("余额不足（需另付手续费0.60元）", toastAfterClick(commit));
        assertTrue(!w.isFinishing());
        assertEquals("60.00", money().getString("user_money"));
    }

    @Test
    public void withdrawAndChargeWithoutACardAskToChooseOne() throws Exception {
        newUser(true);
        for (Class<? extends Activity> cls : java.util.List.of(WithdrawMoneyActivity.class, ChargeActivity.class)) {
            Dialog before = ShadowDialog.getLatestDialog();
            Activity a = start(cls, withdrawIntent(0, "0.00"));
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_tips) != null);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.tips_no_default_bank_card), text(d, R.id.tv_tips_dialog_tips));
            type(a, R.id.et_withdraw_money_count, "10");
            ShadowToast.reset();
            a.findViewById(R.id.tv_withdraw_commit).performClick();
            assertEquals(a.getString(R.string.no_bank_card_selected), ShadowToast.getTextOfLatestToast());
            d.findViewById(R.id.tv_tips_dialog_confirm).performClick();
            Intent list = shadowOf(a).getNextStartedActivity();
            assertEquals(BankCardListActivity.class.getName(), list.getComponent().getClassName());
            assertTrue(list.getBooleanExtra("chooseCard", false));
            assertEquals(cls == ChargeActivity.class, list.getBooleanExtra("isCharge", false));
        }
    }

    // ---------------------------------------------------------------- charge

    private static AlertDialog codeDialog(ChargeActivity c, String amount) {
        type(c, R.id.et_withdraw_money_count, amount);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        c.findViewById(R.id.tv_withdraw_commit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void chargeGetsTheBanksCodeAndIsDeclinedUnlessTheBankConfirms() throws Exception {
        newUser(true);
        addCard("622202", "1");
        MyMoneyActivity my = start(MyMoneyActivity.class);
        my.findViewById(R.id.tv_to_charge_money).performClick();
        waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
        Intent request = shadowOf(my).peekNextStartedActivity();
        ChargeActivity c = next(my, ChargeActivity.class);
        waitFor(() -> !text(c, R.id.tv_bank_end_num).isEmpty());
        AlertDialog d = codeDialog(c, "88.5");
        type(d, R.id.et_exchange_dialog_money_count, backend.lastCode(mobile));
        View confirm = d.findViewById(R.id.tv_exchange_dialog_confirm);
        assertEquals("银行未确认扣款，订单未支付", toastAfterClick(confirm));
        assertTrue(!c.isFinishing());
        assertEquals("0.00", money().getString("user_money"));

        PaymentGateway.paid = true;
        try {
            assertEquals("充值成功", toastAfterClick(confirm));
        } finally {
            PaymentGateway.paid = false;
        }
        assertTrue(c.isFinishing());
        assertEquals(200, shadowOf(c).getResultCode());
        giveBack(my, request, c);
        waitFor(() -> text(my, R.id.tv_money_can_check_data).equals("88.50"));
    }

    @Test
    public void chargeRefusesBadAmountsAWrongCodeAndACardWithoutMobileCharge() throws Exception {
        newUser(true);
        addCard("622202", "1");
        addCard("427020", "1");
        ChargeActivity c = started(ChargeActivity.class, new Intent(), R.id.tv_bank_end_num);
        View commit = c.findViewById(R.id.tv_withdraw_commit);
        for (String[] k : new String[][]{{"", c.getString(R.string.please_input_charge_count)}, {"0", c.getString(R.string.charge_amount_error)}}) {
            type(c, R.id.et_withdraw_money_count, k[0]);
            ShadowToast.reset();
            commit.performClick();
            assertEquals(k[1], ShadowToast.getTextOfLatestToast());
        }
        AlertDialog d = codeDialog(c, "10");
        View confirm = d.findViewById(R.id.tv_exchange_dialog_confirm);
        ShadowToast.reset();
        confirm.performClick();
        assertEquals(c.getString(R.string.please_input_security_code), ShadowToast.getTextOfLatestToast());
        String code = backend.lastCode(mobile);
        type(d, R.id.et_exchange_dialog_money_count, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", toastAfterClick(confirm));
        d.findViewById(R.id.tv_exchange_dialog_cancel).performClick();

        c.findViewById(R.id.ll_withdraw_change_card).performClick();
        Intent request = shadowOf(c).peekNextStartedActivity();
        BankCardListActivity cards = next(c, BankCardListActivity.class);
        ListView lv = (ListView) cards.findViewById(R.id.lv_card_list);
        waitFor(() -> lv.getAdapter().getCount() == 3);
        lv.performItemClick(null, 1, 1);
        giveBack(c, request, cards);
        assertEquals("尾号" + mobile.substring(7) + "信用卡", text(c, R.id.tv_bank_end_num));
        type(c, R.id.et_withdraw_money_count, "10");
        assertEquals("该银行卡不支持手机端充值", toastAfterClick(commit));
        assertEquals("0.00", money().getString("user_money"));
    }
}
