package com.pellelix.mall;

import static com.pellelix.mall.MoneyJobsTest.addCard;
import static com.pellelix.mall.MoneyJobsTest.as;
import static com.pellelix.mall.MoneyJobsTest.giveBack;
import static com.pellelix.mall.MoneyJobsTest.text;
import static com.pellelix.mall.MoneyJobsTest.toastAfterClick;
import static com.pellelix.mall.MoneyJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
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

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BankCardJobsTest extends AppTestCase {

    private Intent request;

    /** Clicks the view and opens the screen it started, remembering the request for giveBack. */
    private <T extends Activity> T open(Activity from, View click, Class<T> cls) {
        click.performClick();
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        request = shadowOf(from).peekNextStartedActivity();
        return next(from, cls);
    }

    private static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_card_list)).getAdapter()).getWrappedAdapter();
    }

    private static Dialog tipsDialog(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_dialog_tips) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the region table written at start-up can be read. */
    private static void regionDbReady() {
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

    private static String cardNo(String prefix) {
        return prefix + MoneyJobsTest.mobile.substring(1);
    }

    @Test
    public void cardListShowsEmptyStateThenTheCardsWithTheDefaultMarked() throws Exception {
        MoneyJobsTest.newUser(true);
        BankCardListActivity empty = start(BankCardListActivity.class);
        ListView lv = (ListView) empty.findViewById(R.id.lv_card_list);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows(empty).getCount());
        assertEquals(1, lv.getAdapter().getCount());

        addCard("622202", "1");
        addCard("621700", "2");
        BankCardListActivity a = start(BankCardListActivity.class);
        waitFor(() -> rows(a).getCount() == 2);
        ListView list = (ListView) a.findViewById(R.id.lv_card_list);
        String end = MoneyJobsTest.mobile.substring(7);
        for (int i = 0; i < 2; i++) {
            View row = rows(a).getView(i, null, list);
            assertEquals(i == 0 ? "中国工商银行" : "中国建设银行", ((android.widget.TextView) row.findViewById(R.id.tv_bankitem_bank_name)).getText().toString());
            assertEquals("尾号" + end + "储蓄卡", ((android.widget.TextView) row.findViewById(R.id.tv_bankitem_cardnum)).getText().toString());
            int icon = shadowOf(((ImageView) row.findViewById(R.id.iv_bankitem_more)).getDrawable()).getCreatedFromResId();
            assertEquals(i == 0, icon == R.drawable.icon_default_card);
        }
    }

    @Test
    public void addCardFromTheListWithRegionPickers() throws Exception {
        MoneyJobsTest.newUser(true);
        regionDbReady();
        BankCardListActivity list = start(BankCardListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lv_card_list);
        View footer = lv.getAdapter().getView(0, null, lv);
        AddCardNumActivity num = open(list, footer, AddCardNumActivity.class);
        Intent listRequest = request;
        waitFor(() -> text(num, R.id.et_certification_name).equals("张三") && !text(num, R.id.tv_addcard_tips).isEmpty());
        assertEquals("目前支持的银行：中国工商银行、中国建设银行、中国农业银行、招商银行", text(num, R.id.tv_addcard_tips));
        type(num, R.id.et_certification_num, cardNo("622588"));
        AddCardDetailInfoActivity detail = open(num, num.findViewById(R.id.tv_certification_complete_btn), AddCardDetailInfoActivity.class);
        Intent numRequest = request;
        assertEquals("招商银行 储蓄卡", text(detail, R.id.tv_addcard_type));

        ChooseCityActivity city = open(detail, detail.findViewById(R.id.tv_addcard_province_city), ChooseCityActivity.class);
        ((WheelView) city.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) city.findViewById(R.id.id_city)).setCurrentItem(1);
        city.findViewById(R.id.btn_confirm).performClick();
        giveBack(detail, request, city);
        assertEquals("广东省 深圳市", text(detail, R.id.tv_addcard_province_city));

        ChooseCountyActivity county = open(detail, detail.findViewById(R.id.tv_addcard_county), ChooseCountyActivity.class);
        ((WheelView) county.findViewById(R.id.id_province)).setCurrentItem(2);
        county.findViewById(R.id.btn_confirm).performClick();
        giveBack(detail, request, county);
        assertEquals("南山区", text(detail, R.id.tv_addcard_county));

        type(detail, R.id.et_addcard_phone, "13912345678");
        type(detail, R.id.tv_addcard_applybank, "南山支行");
        ((CheckBox) detail.findViewById(R.id.tv_addcard_agreement)).setChecked(true);
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.tv_addcard_next).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_btn).performClick();
        giveBack(num, numRequest, detail);
        giveBack(list, listRequest, num);
        waitFor(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, lv);
        assertEquals("招商银行", ((android.widget.TextView) row.findViewById(R.id.tv_bankitem_bank_name)).getText().toString());
        JSONArray cards = as("Bank.Index").getJSONObject("data").getJSONArray("content");
        assertEquals(1, cards.getJSONObject(0).getInt("is_default"));
    }

    @Test
    public void unverifiedUserIsSentToCertificationAndComesBackNamed() throws Exception {
        MoneyJobsTest.newUser(false);
        AddCardNumActivity num = start(AddCardNumActivity.class);
        Dialog d = tipsDialog(null);
        assertEquals(num.getString(R.string.is_not_real_name), text(d, R.id.tv_tips_dialog_tips));
        CertificationActivity cert = open(num, d.findViewById(R.id.tv_tips_dialog_confirm), CertificationActivity.class);
        type(cert, R.id.et_certification_name, "王五");
        type(cert, R.id.et_certification_num, "110101199003072340");
        cert.findViewById(R.id.tv_certification_complete_btn).performClick();
        waitFor(cert::isFinishing);
        giveBack(num, request, cert);
        assertEquals("王五", text(num, R.id.et_certification_name));
        assertEquals("王五", as("UserCenter.CheckRealname").getJSONObject("data").getJSONObject("content").getString("real_name"));

        type(num, R.id.et_certification_num, "62220200");
        ShadowToast.reset();
        num.findViewById(R.id.tv_certification_complete_btn).performClick();
        assertEquals(num.getString(R.string.please_input_bank_card_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCardKindIsChosenByHandAndTheDetailsAreChecked() throws Exception {
        MoneyJobsTest.newUser(true);
        regionDbReady();
        AddCardNumActivity num = start(AddCardNumActivity.class);
        waitFor(() -> text(num, R.id.et_certification_name).equals("张三"));
        type(num, R.id.et_certification_num, cardNo("600000"));
        AddCardDetailInfoActivity detail = open(num, num.findViewById(R.id.tv_certification_complete_btn), AddCardDetailInfoActivity.class);
        assertEquals("", text(detail, R.id.tv_addcard_type));
        View next = detail.findViewById(R.id.tv_addcard_next);
        String[] refusals = {detail.getString(R.string.please_accept_bankcard_add_rules), detail.getString(R.string.please_choose_bank_type)};
        for (String refusal : refusals) {
            ShadowToast.reset();
            next.performClick();
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
            ((CheckBox) detail.findViewById(R.id.tv_addcard_agreement)).setChecked(true);
        }

        ChooseApplyBankActivity banks = open(detail, detail.findViewById(R.id.tv_addcard_type), ChooseApplyBankActivity.class);
        ListView lv = (ListView) banks.findViewById(R.id.lv_card_list);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        lv.performItemClick(null, 2, 2);
        giveBack(detail, request, banks);
        assertEquals("中国农业银行 储蓄卡", text(detail, R.id.tv_addcard_type));

        ShadowToast.reset();
        detail.findViewById(R.id.tv_addcard_county).performClick();
        assertEquals(detail.getString(R.string.please_select_province_first), ShadowToast.getTextOfLatestToast());
        type(detail, R.id.et_addcard_phone, "1391234");
        for (int step = 0; step < 4; step++) {
            String expected = new String[]{detail.getString(R.string.please_input_phone_in_bank), detail.getString(R.string.please_select_province_first),
                    detail.getString(R.string.please_select_county), detail.getString(R.string.please_input_your_card_bank)}[step];
            ShadowToast.reset();
            next.performClick();
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
            if (step == 0)
                type(detail, R.id.et_addcard_phone, "13912345678");
            if (step == 1) {
                ChooseCityActivity city = open(detail, detail.findViewById(R.id.tv_addcard_province_city), ChooseCityActivity.class);
                city.findViewById(R.id.btn_confirm).performClick();
                giveBack(detail, request, city);
                assertEquals("北京市", text(detail, R.id.tv_addcard_province_city));
            }
            if (step == 2) {
                ChooseCountyActivity county = open(detail, detail.findViewById(R.id.tv_addcard_county), ChooseCountyActivity.class);
                county.findViewById(R.id.btn_confirm).performClick();
                giveBack(detail, request, county);
                assertEquals("东城区", text(detail, R.id.tv_addcard_county));
            }
        }
        type(detail, R.id.tv_addcard_applybank, "东城支行");
        assertEquals("绑定成功", as("Bank.Add", "bank_type", "3", "card_code", cardNo("600000"), "mobile", "13912345678",
                "bank_address", "北京-北京-东城区-东城支行", "bank_name", "东城支行").getJSONObject("data").getString("content"));
        assertEquals("该银行卡已绑定", toastAfterClick(next));
        assertNotEquals(true, detail.isFinishing());
    }
}
