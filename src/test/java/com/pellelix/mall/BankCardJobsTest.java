/*
 * Drives the bank-card screens under Robolectric against the test backend: the card list with its
 * empty state and default mark, adding a card from the list through the number screen, the detail
 * screen and its region pickers, sending an unverified user to certification first, and the detail
 * screen's checks, each with its own toast. Screens are opened and their results handed back with
 * the helpers from MoneyJobsTest. After each open the test keeps MoneyJobsTest.request in a local,
 * because giveBack later needs the request of that screen and the field is read again after every
 * later open. The static mobile from the current user ties card numbers to the tail digits the
 * list shows.
 */
package com.pellelix.mall;

import static com.pellelix.mall.MoneyJobsTest.addCard;
import static com.pellelix.mall.MoneyJobsTest.dialog;
import static com.pellelix.mall.MoneyJobsTest.giveBack;
import static com.pellelix.mall.MoneyJobsTest.open;
import static com.pellelix.mall.MoneyJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pellelix.mall.activity.AddCardDetailInfoActivity;
import com.pellelix.mall.activity.AddCardNumActivity;
import com.pellelix.mall.activity.BankCardListActivity;
import com.pellelix.mall.activity.CertificationActivity;
import com.pellelix.mall.activity.ChooseApplyBankActivity;
import com.pellelix.mall.activity.ChooseCityActivity;
import com.pellelix.mall.activity.ChooseCountyActivity;
import com.pellelix.mall.bean.RegionDbBean;
import com.pellelix.mall.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BankCardJobsTest extends AppTestCase {

    /**
     * The list adapter is a HeaderViewListAdapter, so unwrapping it counts only card rows and
     * leaves out the list's extra row.
     */
    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_card_list)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds row i with the list as parent and joins bank name and card text, giving for example
     * "招商银行 尾号5678储蓄卡".
     */
    private static String row(Activity a, int i) {
        View row = rows(a).getView(i, null, (ListView) a.findViewById(R.id.lv_card_list));
        return text(row, R.id.tv_bankitem_bank_name) + " " + text(row, R.id.tv_bankitem_cardnum);
    }

    /** Waits until the region table that the app writes at start-up can be read. */
    private static void regionDbReady() {
        // Opens the app's own region database file in its cache directory and polls it; any
        // exception, such as a table not yet written, counts as not ready.
        Context c = RuntimeEnvironment.getApplication();
        String dir = StorageUtils.getOwnCacheDirectory(c, "/pellelix/mall/db/", true).getAbsolutePath();
        waitFor(() -> {
            try {
                return DbUtils.create(c, dir, "pellelix.db").findAll(Selector.from(RegionDbBean.class)).size() > 20;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * mobile is "138" plus 8 digits, so dropping its first digit leaves 10; with a 6-digit prefix
     * the card has 16 digits and ends in mobile.substring(7), the tail the list shows.
     */
    private static String cardNo(String prefix) {
        return prefix + mobile.substring(1);
    }

    /** Picks the wheel items in the region picker opened by the click, confirms, and hands the result back. */
    private static void pick(Activity detail, int click, Class<? extends Activity> picker, int... items) {
        // Item indices go to the province wheel, then the city wheel, so at most two fit, and the
        // county picker's single index lands on id_province. With no indices the wheels keep their
        // first entries.
        Activity p = open(detail, detail.findViewById(click), picker);
        int[] wheels = {R.id.id_province, R.id.id_city};
        for (int i = 0; i < items.length; i++)
            ((WheelView) p.findViewById(wheels[i])).setCurrentItem(items[i]);
        p.findViewById(R.id.btn_confirm).performClick();
        giveBack(detail, MoneyJobsTest.request, p);
    }

    @Test
    public void cardListShowsEmptyStateThenTheCardsWithTheDefaultMarked() throws Exception {
        MoneyJobsTest.newUser(true);
        BankCardListActivity empty = start(BankCardListActivity.class);
        // Waits for the loading dialog to close before counting, so the empty state is the loaded
        // one.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows(empty).getCount());
        // With no cards the outer adapter still holds exactly one extra row.
        assertEquals(1, ((ListView) empty.findViewById(R.id.lv_card_list)).getAdapter().getCount());

        addCard("622202", "1");
        addCard("621700", "2");
        BankCardListActivity a = start(BankCardListActivity.class);
        waitFor(() -> rows(a).getCount() == 2);
        String end = mobile.substring(7);
        assertEquals("中国工商银行 尾号" + end + "储蓄卡", row(a, 0));
        assertEquals("中国建设银行 尾号" + end + "储蓄卡", row(a, 1));
        // Passing the previous row back as the recycled view checks that the default icon set on
        // row 0 does not stay on row 1.
        View row = null; // the default card's row is recycled for the next card
        for (int i = 0; i < 2; i++) {
            row = rows(a).getView(i, row, null);
            assertEquals(i == 0, R.drawable.icon_default_card == shadowOf(((ImageView) v(row, R.id.iv_bankitem_more)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void addCardFromTheListWithRegionPickers() throws Exception {
        MoneyJobsTest.newUser(true);
        regionDbReady();
        BankCardListActivity list = start(BankCardListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_card_list);
        // Position 0 of the outer adapter is the extra row when no card exists, and clicking it
        // opens the number screen.
        AddCardNumActivity num = open(list, lv.getAdapter().getView(0, null, lv), AddCardNumActivity.class);
        Intent listRequest = MoneyJobsTest.request;
        // Waits for both the prefilled real name and the supported-bank tips to arrive from the
        // backend.
        waitFor(() -> text(num, R.id.et_certification_name).equals("张三") && !text(num, R.id.tv_addcard_tips).isEmpty());
        assertEquals("目前支持的银行：中国工商银行、中国建设银行、中国农业银行、招商银行", text(num, R.id.tv_addcard_tips));
        type(num, R.id.et_certification_num, cardNo("622588"));
        AddCardDetailInfoActivity detail = open(num, num.findViewById(R.id.tv_certification_complete_btn), AddCardDetailInfoActivity.class);
        Intent numRequest = MoneyJobsTest.request;
        // The bank kind comes from the number's prefix, here 622588.
        assertEquals("招商银行 储蓄卡", text(detail, R.id.tv_addcard_type));

        // Indices 2 and 1 pick 广东省 and 深圳市 from the region table.
        pick(detail, R.id.tv_addcard_province_city, ChooseCityActivity.class, 2, 1);
        assertEquals("广东省 深圳市", text(detail, R.id.tv_addcard_province_city));
        pick(detail, R.id.tv_addcard_county, ChooseCountyActivity.class, 2);
        assertEquals("南山区", text(detail, R.id.tv_addcard_county));
        type(detail, R.id.et_addcard_phone, "13912345678");
        type(detail, R.id.tv_addcard_applybank, "南山支行");
        ((CheckBox) detail.findViewById(R.id.tv_addcard_agreement)).setChecked(true);
        Dialog done = dialog(detail.findViewById(R.id.tv_addcard_next)::performClick, R.id.tv_tips_btn);
        v(done, R.id.tv_tips_btn).performClick();
        // Results are handed back in the reverse order of opening: detail to number screen, then
        // number screen to list.
        giveBack(num, numRequest, detail);
        giveBack(list, listRequest, num);
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("招商银行 尾号" + mobile.substring(7) + "储蓄卡", row(list, 0));
        // The only card added becomes the backend's default.
        assertEquals(1, as("Bank.Index").getJSONArray("content").getJSONObject(0).getInt("is_default"));
    }

    @Test
    public void unverifiedUserIsSentToCertificationAndComesBackNamed() throws Exception {
        MoneyJobsTest.newUser(false);
        // The array holds the activity started inside the lambda, since the dialog appears while
        // it starts.
        AddCardNumActivity[] started = new AddCardNumActivity[1];
        Dialog d = dialog(() -> started[0] = start(AddCardNumActivity.class), R.id.tv_tips_dialog_tips);
        AddCardNumActivity num = started[0];
        assertEquals(num.getString(R.string.is_not_real_name), text(d, R.id.tv_tips_dialog_tips));
        CertificationActivity cert = open(num, v(d, R.id.tv_tips_dialog_confirm), CertificationActivity.class);
        type(cert, R.id.et_certification_name, "王五");
        type(cert, R.id.et_certification_num, "110101199003072340");
        cert.findViewById(R.id.tv_certification_complete_btn).performClick();
        // The certification screen finishes only once the backend has accepted the name and ID
        // number.
        waitFor(cert::isFinishing);
        giveBack(num, MoneyJobsTest.request, cert);
        assertEquals("王五", text(num, R.id.et_certification_name));
        assertEquals("王五", as("UserCenter.CheckRealname").getJSONObject("content").getString("real_name"));

        type(num, R.id.et_certification_num, "62220200");
        // An 8-digit number is refused with a toast instead of opening the detail screen.
        assertEquals(num.getString(R.string.please_input_bank_card_no), toast(num.findViewById(R.id.tv_certification_complete_btn)));
    }

    @Test
    public void unknownCardKindIsChosenByHandAndTheDetailsAreChecked() throws Exception {
        MoneyJobsTest.newUser(true);
        regionDbReady();
        AddCardNumActivity num = start(AddCardNumActivity.class);
        waitFor(() -> text(num, R.id.et_certification_name).equals("张三"));
        // Prefix 600000 maps to no known bank, so the kind stays empty.
        type(num, R.id.et_certification_num, cardNo("600000"));
        AddCardDetailInfoActivity detail = open(num, num.findViewById(R.id.tv_certification_complete_btn), AddCardDetailInfoActivity.class);
        assertEquals("", text(detail, R.id.tv_addcard_type));
        View next = detail.findViewById(R.id.tv_addcard_next);
        // The agreement is checked before the bank kind: each toast shows the first check still
        // failing.
        assertEquals(detail.getString(R.string.please_accept_bankcard_add_rules), toast(next));
        ((CheckBox) detail.findViewById(R.id.tv_addcard_agreement)).setChecked(true);
        assertEquals(detail.getString(R.string.please_choose_bank_type), toast(next));

        ChooseApplyBankActivity banks = open(detail, detail.findViewById(R.id.tv_addcard_type), ChooseApplyBankActivity.class);
        ListView lv = (ListView) banks.findViewById(R.id.lv_card_list);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        // Position 2 picks 中国农业银行, third of the four banks.
        lv.performItemClick(null, 2, 2);
        giveBack(detail, MoneyJobsTest.request, banks);
        assertEquals("中国农业银行 储蓄卡", text(detail, R.id.tv_addcard_type));

        assertEquals(detail.getString(R.string.please_select_province_first), toast(detail.findViewById(R.id.tv_addcard_county)));
        type(detail, R.id.et_addcard_phone, "1391234");
        // A 7-digit phone is refused before the region checks run.
        assertEquals(detail.getString(R.string.please_input_phone_in_bank), toast(next));
        type(detail, R.id.et_addcard_phone, "13912345678");
        assertEquals(detail.getString(R.string.please_select_province_first), toast(next));
        // With no indices the pickers keep their first entries, 北京市 and 东城区.
        pick(detail, R.id.tv_addcard_province_city, ChooseCityActivity.class);
        assertEquals("北京市", text(detail, R.id.tv_addcard_province_city));
        assertEquals(detail.getString(R.string.please_select_county), toast(next));
        pick(detail, R.id.tv_addcard_county, ChooseCountyActivity.class);
        assertEquals("东城区", text(detail, R.id.tv_addcard_county));
        // Only the branch name is left blank, so it is the check that fails last.
        assertEquals(detail.getString(R.string.please_input_your_card_bank), toast(next));
    }
}
