/*
 * Robolectric tests for the loan screens, fed by StubServer data: borrow records through detail,
 * repay plan and repayment records, the limit centre with paging and an expired session, two
 * dialogs, the home advert adapter, the repay plan in trial mode, and ArithUtils.round2. loggedIn
 * runs before each test: it agrees, logs in as AuthStepsTest.MOBILE and builds a FragmentActivity
 * host. Screens are started from that host, and AuthStepsTest.follow turns each start into a built
 * activity. Rows are rendered straight from adapters, so the checks do not wait on ListView
 * layout.
 */
package com.zenvetia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.app.activity.TTBorrowDetailActivity;
import com.zenvetia.app.activity.TTBorrowRecordActivity;
import com.zenvetia.app.activity.TTH5WebViewActivity;
import com.zenvetia.app.activity.TTLimitCenterActivity;
import com.zenvetia.app.activity.TTRepayPlanActivity;
import com.zenvetia.app.activity.TTRepayRecordActivity;
import com.zenvetia.app.activity.TTSmartRecommendActivity;
import com.zenvetia.app.adapter.TTHomeAdvertAdapter;
import com.zenvetia.app.beans.TTHomeConfigures;
import com.zenvetia.app.beans.TTLimitInfo;
import com.zenvetia.app.beans.XDConfigTwoResponse;
import com.zenvetia.app.beans.XDLoanTralResponse;
import com.zenvetia.app.beans.XDRralPlanResponse;
import com.zenvetia.app.dialog.CreditAuthorizeDialog;
import com.zenvetia.app.dialog.LimitNotEnoughDialog;
import com.zenvetia.app.net.TTRetrofitApiHelper;
import com.zenvetia.app.net.TTRetrofitNetHelper;
import com.zenvetia.app.utils.ArithUtils;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static com.zenvetia.app.AuthStepsTest.follow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Loan records, credit limit centre, limit not enough, parts for callers; ArithUtils.round2. */
public class LoanTest extends AppTestBase {

    /**
     * A FragmentActivity, because the credit dialog needs its support fragment manager.
     */
    private Activity host;

    @Before
    public void loggedIn() {
        agreed();
        logIn(AuthStepsTest.MOBILE);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Row i of a list as its adapter builds it. */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row on each call. Two calls for the
        // same index return different views, each with its own listeners.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void loanRecordsOpenDetailPlanAndRepayments() {
        // the second term of loan L1001 is overdue: its tag says so instead of its status text
        StubServer.data().getAsJsonArray("loans").get(0).getAsJsonObject().getAsJsonArray("plans")
                .get(1).getAsJsonObject().addProperty("overDueDays", "3");
        TTRetrofitApiHelper.getInstance(host).xdToBorrowRecordActivity();
        TTBorrowRecordActivity records = follow(host, TTBorrowRecordActivity.class);
        ListView loans = records.findViewById(R.id.lv_listView);
        waitFor(() -> loans.getAdapter() != null);
        // Three loans with three statuses. Clicking the one under review only shows a toast and
        // starts nothing.
        assertEquals(3, loans.getAdapter().getCount());
        View first = row(loans, 0);
        assertEquals("3000.00元", text(first, R.id.tv_borrowAmount));
        assertEquals("3个月", text(first, R.id.tv_borrowTerm));
        assertEquals("待还款", text(first, R.id.status_iv));
        assertEquals("已结清", text(row(loans, 1), R.id.status_iv));
        assertEquals("审核中", text(row(loans, 2), R.id.status_iv));
        row(loans, 2).findViewById(R.id.rl_content).performClick();
        assertEquals("该笔审核中，无法查询详情！", toast());
        assertNull(shadowOf(records).getNextStartedActivity());

        first.findViewById(R.id.rl_content).performClick();
        ActivityController<TTBorrowDetailActivity> details = Robolectric.buildActivity(TTBorrowDetailActivity.class,
                shadowOf(records).getNextStartedActivity()).setup();
        TTBorrowDetailActivity detail = details.get();
        // The detail content becomes visible only after its load finishes.
        waitFor(() -> detail.findViewById(R.id.sl_content).getVisibility() == View.VISIBLE);
        assertEquals("3000.00元", text(detail.getWindow().getDecorView(), R.id.tv_borrowAmount));
        assertEquals("招商银行(5678)", text(detail.getWindow().getDecorView(), R.id.tv_SKBank));

        detail.findViewById(R.id.tv_HKPlan).performClick();
        TTRepayPlanActivity plan = follow(detail, TTRepayPlanActivity.class);
        ListView terms = plan.findViewById(R.id.lv_listView);
        waitFor(() -> terms.getAdapter().getCount() == 3);
        assertEquals("195.00", text(plan.getWindow().getDecorView(), R.id.tv_SXF));
        assertEquals("已还款", text(row(terms, 0), R.id.tv_repayStatus));
        assertEquals("已逾期", text(row(terms, 1), R.id.tv_repayStatus));
        assertEquals("待还款", text(row(terms, 2), R.id.tv_repayStatus));

        // back from the plan: the detail screen resumes, which lets it start screens again
        plan.finish();
        // Pausing and resuming the detail screen stands in for the return from the plan; without
        // the resume its next click would start nothing.
        details.pause().resume();
        detail.findViewById(R.id.tv_HKRecord).performClick();
        TTRepayRecordActivity repaid = follow(detail, TTRepayRecordActivity.class);
        ListView paid = repaid.findViewById(R.id.lv_listView);
        waitFor(() -> paid.getAdapter() != null);
        // A repayment's time is split across a date view and a time view.
        View r = row(paid, 0);
        assertEquals("1065.00元", text(r, R.id.tv_HKMoney));
        assertEquals("2025-05-01", text(r, R.id.date_tv));
        assertEquals("09:12:30", text(r, R.id.tv_time));
    }

    @Test
    public void limitCentreShowsQuotasAndLoadsMoreHistory() {
        // A one-element array receives the value from the callback.
        TTLimitInfo[] info = new TTLimitInfo[1];
        TTRetrofitNetHelper.getInstance(host).getCredit(i -> info[0] = i);
        waitFor(() -> info[0] != null);
        TTLimitCenterActivity a = Robolectric.buildActivity(TTLimitCenterActivity.class,
                new Intent().putExtra("limitInfo", info[0])).setup().get();
        String shown = texts(a);
        assertTrue(shown, shown.contains("30000\n") && shown.contains("有效期至：2026-12-31"));
        ListView lv = a.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        // The list adapter wraps the entries, so the count is read from the wrapped adapter: 10 on
        // the first page.
        assertEquals(10, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("-5000", text(row(lv, 0), R.id.tv_amount));
        View load = lv.findViewById(R.id.load);
        // One tap on load adds page 2, bringing the total to 11. The footer is then hidden, and
        // exactly one page-2 request reaches the server.
        load.performClick();
        waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 11);
        assertEquals(View.GONE, ((View) load.getParent()).getVisibility());
        long pages = StubServer.requests().stream().filter(h -> h.path.endsWith("creditQuota/detail/query")
                && h.body.contains("\"currentPage\":2")).count();
        assertEquals(1, pages);

        // asked with an expired session, the quota ends it
        TTSPUtils.put(host, TTConstants.USER_INFO, "{\"accessToken\":\"at-expired\",\"mobile\":\"" + AuthStepsTest.MOBILE + "\"}");
        TTRetrofitNetHelper.getInstance(host).getCredit(i -> fail());
        waitFor(() -> "".equals(TTSPUtils.get(host, TTConstants.USER_INFO, "")));
        assertEquals("登录过期，请重新登录", toast());
    }

    @Test
    public void limitNotEnoughShowsAmountAndContinuesToRecommend() {
        // The amount string is put into the dialog title; continue closes the dialog and opens
        // smart recommend.
        LimitNotEnoughDialog d = new LimitNotEnoughDialog(host, R.style.CustomDialog, "500");
        d.show();
        assertEquals("可用额度不足500元", text(d.getWindow().getDecorView(), R.id.title_tv));
        d.findViewById(R.id.continue_btn).performClick();
        assertFalse(d.isShowing());
        assertEquals(TTSmartRecommendActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creditAuthorizeDialogLinksTheAgreementAndAgrees() {
        CreditAuthorizeDialog d = new CreditAuthorizeDialog();
        boolean[] agreed = {false};
        d.setOnAgreeListener(() -> agreed[0] = true);
        d.show(((FragmentActivity) host).getSupportFragmentManager(), "creditAuthorize");
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog cannot be cancelled, so agreeing is the only way shown to close it.
        assertFalse(d.isCancelable());
        TextView content = d.getView().findViewById(R.id.content_tv);
        Spanned text = (Spanned) content.getText();
        // The first clickable span in the content opens the H5 screen with the
        // credit-authorization title.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(TTH5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("个人征信授权书", web.getStringExtra("title"));
        // Agreeing calls the listener and removes the fragment from the manager.
        d.getView().findViewById(R.id.agree_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreed[0]);
        assertNull(((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag("creditAuthorize"));
    }

    @Test
    public void homeAdvertAdapterShowsBannersInTwoColumns() {
        // Banner is an inner class, so it needs an enclosing TTHomeConfigures instance.
        TTHomeConfigures.Banner b = new TTHomeConfigures().new Banner();
        b.imgUrl = "";
        TTHomeAdvertAdapter adapter = new TTHomeAdvertAdapter(host, Arrays.asList(b, b));
        GridView grid = new GridView(host);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
        ImageView image = (ImageView) adapter.getView(0, null, grid);
        int width = host.getResources().getDisplayMetrics().widthPixels;
        // With two columns, each image's width falls between a third and a half of the screen
        // width.
        assertTrue(image.getLayoutParams().width > width / 3 && image.getLayoutParams().width < width / 2);
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void repayPlanTrialModeShowsTheCallersPlan() {
        // Trial data built by hand: from 0 makes the plan screen read INFO, ConfigInfo and
        // useAmount from the intent instead of loading.
        XDLoanTralResponse.Data trial = new XDLoanTralResponse().new Data();
        trial.accountInfo = new XDLoanTralResponse().new AccountInfo();
        trial.accountInfo.fee = "90.00";
        trial.repayPlans = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            XDRralPlanResponse p = new XDRralPlanResponse();
            p.currTerm = "" + i;
            p.expireDate = "2025-0" + (i + 5) + "-01";
            p.shouldRepayAmount = "1545.00";
            trial.repayPlans.add(p);
        }
        XDConfigTwoResponse config = new XDConfigTwoResponse();
        config.config = config.new Data();
        config.config.repayTypeDes = "等额本息";
        Intent intent = new Intent().putExtra("from", 0).putExtra("INFO", trial)
                .putExtra("ConfigInfo", config).putExtra("useAmount", 3000);
        TTRepayPlanActivity a = Robolectric.buildActivity(TTRepayPlanActivity.class, intent).setup().get();
        View root = a.getWindow().getDecorView();
        // useAmount 3000 shows as 3000.00. In trial mode the overdue-fee block and each term's
        // status are hidden.
        assertEquals("3000.00", text(root, R.id.tv_borrowMoney));
        assertEquals("90.00", text(root, R.id.tv_SXF));
        assertEquals("等额本息", text(root, R.id.tv_HKWay));
        assertEquals(View.GONE, root.findViewById(R.id.overdue_fee_layout).getVisibility());
        ListView terms = a.findViewById(R.id.lv_listView);
        assertEquals(2, terms.getAdapter().getCount());
        View second = row(terms, 1);
        assertEquals("2期", text(second, R.id.tv_issue));
        assertEquals(View.GONE, second.findViewById(R.id.ll_status).getVisibility());
    }

    @Test
    public void round2RoundsHalfUpToTwoDigits() {
        // The doubles 1.005 and 2.675 are stored slightly below those values, yet they must round
        // up to 1.01 and 2.68. Halves go away from zero (-1.005 gives -1.01), large values come
        // out without an exponent, and 0.004 gives 0.00.
        assertEquals("1.01", ArithUtils.round2(1.005));
        assertEquals("2.68", ArithUtils.round2(2.675));
        assertEquals("-1.01", ArithUtils.round2(-1.005));
        assertEquals("3000.00", ArithUtils.round2(3000));
        assertEquals("10000000.00", ArithUtils.round2(1.0E7));
        assertEquals("0.00", ArithUtils.round2(0.004));
    }
}
