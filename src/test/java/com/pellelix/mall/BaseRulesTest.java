/*
 * Robolectric tests of three app-wide rules: the certification screen's ID-number check, the login
 * redirect that a stale session causes, the money formatter's separators and rounding, and the
 * toast that the shared Volley error listener shows for each error class. Each test drives the
 * real screen or utility, reads what the user was told through ShadowToast and reads which screen
 * started through the application shadow.
 */
package com.pellelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pellelix.mall.activity.CertificationActivity;
import com.pellelix.mall.activity.UserActivity;
import com.pellelix.mall.base.BaseErrorListener;
import com.pellelix.mall.fragments.UserLoginFragment;
import com.pellelix.mall.util.SharedPreferenceUtil;
import com.pellelix.mall.util.UtilFunction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BaseRulesTest extends AppTestCase {

    private static final UtilFunction UTIL = UtilFunction.getInstance();

    /** Bad ID numbers stop at the screen's own message; good ones go to the backend, whose 401 for a stale session opens the login. */
    @Test
    public void idNumberRulesGateCertificationAndExpiredSessionOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        CertificationActivity screen = start(CertificationActivity.class);
        ((EditText) screen.findViewById(R.id.et_certification_name)).setText("张三");
        EditText number = (EditText) screen.findViewById(R.id.et_certification_num);
        // The message every bad number must produce, read from resources so the check follows the
        // app's own wording.
        String refused = screen.getString(R.string.please_input_correct_id_card_num);
        // wrong check digit, 30 February, a birth date in 2099, 17 digits, the 15-digit form with month 13
        for (String bad : new String[]{"110105194912310021", "11010519900230001X", "110105209901010012",
                "11010519491231002", "110105491331002"}) {
            // Cleared before each press so that the assertion sees this number's toast and not a
            // toast left from the previous number.
            ShadowToast.reset();
            number.setText(bad);
            screen.findViewById(R.id.tv_certification_complete_btn).performClick();
            assertEquals(bad, refused, ShadowToast.getTextOfLatestToast());
        }
        // valid: 18 digits with X (either case), 18 digits, the old 15-digit form
        for (String good : new String[]{"11010519491231002x", "440304198503121235", "110105491231002"}) {
            // Login state is written again on every pass because the previous pass's 401 handling
            // set isLogin to false, as the last assertion checks.
            SharedPreferenceUtil.setSharedBooleanData(app, "isLogin", true);
            SharedPreferenceUtil.setSharedStringData(app, "User_id", "1");
            SharedPreferenceUtil.setSharedStringData(app, "Sessionkey", "expired");
            number.setText(good);
            screen.findViewById(R.id.tv_certification_complete_btn).performClick();
            Intent[] login = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled, because
            // getNextStartedActivity removes each intent it returns.
            waitFor(() -> (login[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(good, UserActivity.class.getName(), login[0].getComponent().getClassName());
            assertEquals(UserLoginFragment.class.getName(), login[0].getStringExtra("fragmentName"));
            // With a default of true, this would fail if the key were missing, so it proves that
            // the flag was written as false.
            assertFalse(SharedPreferenceUtil.getSharedBooleanData(app, "isLogin", true));
        }
    }

    @Test
    public void moneyIsShownWithSeparatorsAndTwoRoundedDecimals() {
        // 1234567.891 rounds to .89 and gets a separator every three digits; 0.005 rounds half up
        // to 0.01, and -12 is padded to two decimals.
        assertEquals("1,234,567.89", UTIL.formatMoneyAccount("1234567.891"));
        assertEquals("0.01", UTIL.formatMoneyAccount("0.005"));
        assertEquals("-12.00", UTIL.formatMoneyAccount("-12"));
        assertEquals("1,234.50", UTIL.formatMoneyAccount(1234.5));
        // The double nearest 2.675 is slightly below it, yet 2.68 is expected, so the double
        // overload must round as though from the decimal value.
        assertEquals("2.68", UTIL.formatMoneyAccount(2.675));
    }

    @Test
    public void errorListenerToastsByErrorClass() {
        Application app = RuntimeEnvironment.getApplication();
        // The expected string resource for each error class; null marks the classes that must show
        // no toast at all.
        Object[][] cases = {{new NetworkError(), R.string.network_not_available},
                {new ServerError(), R.string.server_error}, {new TimeoutError(), R.string.connect_time_out},
                {new AuthFailureError(), null}, {new ParseError(), null}};
        for (Object[] c : cases) {
            ShadowToast.reset();
            new BaseErrorListener().onErrorResponse((VolleyError) c[0]);
            if (c[1] == null)
                assertNull(c[0].toString(), ShadowToast.getTextOfLatestToast());
            else
                assertEquals(c[0].toString(), app.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
        }
    }
}
