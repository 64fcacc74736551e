/*
 * Drives the top-up screen against the stub server through Robolectric. Each test logs in a fresh
 * number, opens TopupActivity and waits for its plan list to fill. It then taps WeChat Pay and
 * plays out WeChat's answer by starting the next queued activity. The stored out-trade number in
 * SharedPreferencesUtils is the hand-off between the tap and the test, so it is blanked before
 * each tap and polled until the server's order shows up. Results are checked on the screen, in
 * toasts and dialogs, in the started intent, and in the order list opened from the same screen.
 */
package com.gartevik.sharecat.setup;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.sharecat.AppTest;
import com.gartevik.sharecat.R;
import com.gartevik.sharecat.base.MainActivity;
import com.gartevik.sharecat.db.SharedPreferencesUtils;
import com.gartevik.sharecat.otherview.LoadingView;
import com.gartevik.sharecat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopupActivityTest extends AppTest {

    /**
     * Assigned in openTopup; the tests work on the activity that openTopup returns rather than on
     * this field.
     */
    private ActivityController<TopupActivity> controller;

    /** Opens the top-up screen and waits for the server's three plans. */
    private TopupActivity openTopup() throws Exception {
        // A new phone number per call keeps each test's orders apart, so the order list later
        // holds only the orders made in that test (one or two rows below).
        login(newPhone());
        controller = track(Robolectric.buildActivity(TopupActivity.class)).setup();
        TopupActivity topup = controller.get();
        RecyclerView plans = topup.findViewById(R.id.topup_list);
        // Three rows is what the stub server's plan list gives; tapping a row before it is bound
        // would find no child view.
        waitFor(() -> plans.getChildCount() == 3);
        return topup;
    }

    /** Taps WeChat Pay and waits for the order the server created; returns its number. */
    private static String payAndWaitForOrder(TopupActivity topup) {
        // Blanked first so the wait below cannot be met by a number left over from an earlier
        // order; the second order in paymentCountsOnlyWhenTheServerHasItBilled depends on this.
        SharedPreferencesUtils.setOutTradeNo("");
        topup.findViewById(R.id.wx_pay_btn).performClick();
        // The create-order reply comes back off the test thread, so the number is polled until it
        // is no longer empty.
        waitFor(() -> !SharedPreferencesUtils.getOutTradeNo().isEmpty());
        return SharedPreferencesUtils.getOutTradeNo();
    }

    @Test
    public void plansShowDefaultSelectedAndTapSelectsAnother() throws Exception {
        TopupActivity topup = openTopup();
        RecyclerView plans = topup.findViewById(R.id.topup_list);
        // Row 1 is selected by default: its text, the summary price and the summary plan name all
        // describe the 300-minute plan, and its mark is selected_img.
        assertEquals("300分钟", text(plans.getChildAt(1), R.id.item_text1));
        assertEquals("¥19.9", text(topup.getWindow().getDecorView(), R.id.current_cost_text));
        assertEquals("300分钟共享时长", text(topup.getWindow().getDecorView(), R.id.current_cost_init));
        assertEquals(R.mipmap.selected_img,
                shadowOf(plans.getChildAt(1).findViewById(R.id.selected_img).getBackground()).getCreatedFromResId());

        // Tapping row 0 moves the selection; the summary updates asynchronously, so the wait keys
        // on the new price before the other checks.
        plans.getChildAt(0).findViewById(R.id.payl_listitem_layout).performClick();
        waitFor(() -> "¥6".equals(text(topup.getWindow().getDecorView(), R.id.current_cost_text)));
        assertEquals("60分钟共享时长", text(topup.getWindow().getDecorView(), R.id.current_cost_init));
        // The old row drops to no_selected_img, so only one row keeps the selected mark.
        assertEquals(R.mipmap.no_selected_img,
                shadowOf(plans.getChildAt(1).findViewById(R.id.selected_img).getBackground()).getCreatedFromResId());

        // The order is made for the tapped plan and handed to WeChat.
        payAndWaitForOrder(topup);
        // WXAPIFactory keeps the requests sent to WeChat; the last one must be the PayReq for the
        // order just made.
        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        assertTrue(sent.get(sent.size() - 1) instanceof PayReq);
        startNext(); // WeChat's answer
        topup.findViewById(R.id.order_list_btn).performClick();
        // The order list opens as the next started activity after the tap on order_list_btn.
        OrderListActivity orders = startNext();
        RecyclerView list = orders.findViewById(R.id.order_recyclerView);
        // Exactly one row, because this user made one order; it shows the tapped 60-minute plan at
        // ¥6, not the default plan.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("共享时长 60 分钟", text(list.getChildAt(0), R.id.order_message_text2));
        assertEquals("¥6", text(list.getChildAt(0), R.id.order_message_text3));
    }

    @Test
    public void unpaidAnswerCancelsTheOrderAndClosesTheLoadingDialog() throws Exception {
        TopupActivity topup = openTopup();
        String order = payAndWaitForOrder(topup);
        // The loading dialog is the latest one shown by the tap and stays up while the app waits
        // for WeChat's answer.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingView);
        assertTrue(loading.isShowing());
        // The number is kept in the stored order list until the answer comes.
        assertEquals("[\"" + order + "\"]", SharedPreferencesUtils.getOrderNum());

        // WeChat (the stand-in) answers that the user did not pay.
        WXPayEntryActivity answer = startNext();
        // The answer activity finishes itself once it has handed on the result.
        assertTrue(answer.isFinishing());
        waitFor(() -> !loading.isShowing());
        // The unpaid answer leaves the stored pending list as an empty string, not as an empty
        // array.
        assertEquals("", SharedPreferencesUtils.getOrderNum());
        // No activity is launched, so the user stays on the top-up screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(topup.isFinishing());

        topup.findViewById(R.id.order_list_btn).performClick();
        OrderListActivity orders = startNext();
        RecyclerView list = orders.findViewById(R.id.order_recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        TextView status = list.getChildAt(0).findViewById(R.id.payment_status_text);
        // The server shows the unpaid order as cancelled, in the failure colour.
        assertEquals("已取消", status.getText().toString());
        assertEquals(ContextCompat.getColor(orders, R.color.colorTopupFailureText), status.getCurrentTextColor());
    }

    @Test
    public void paymentCountsOnlyWhenTheServerHasItBilled() throws Exception {
        TopupActivity topup = openTopup();

        // WeChat says paid, but the server has no billing record: the screen says it failed.
        WXAPIFactory.setNextPayResult(BaseResp.ErrCode.ERR_OK);
        // The paid answer is set up by the line above, but this order never gets markPaid, so the
        // app's check with the server finds no bill.
        String unbilled = payAndWaitForOrder(topup);
        startNext();
        // The toast and the closing of the dialog both arrive asynchronously, hence two separate
        // waits.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // Paid and billed: the main screen opens in place of the top-up screen.
        WXAPIFactory.setNextPayResult(BaseResp.ErrCode.ERR_OK);
        String paid = payAndWaitForOrder(topup);
        // markPaid must come before startNext, so that the app's check after WeChat's answer
        // already finds the billing record.
        assertTrue(server.markPaid(paid));
        startNext();
        // The one started intent is the main screen, and the top-up screen finishes in its place.
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(topup.isFinishing());

        // The order list: newest first, the paid order in the success colour.
        topup.findViewById(R.id.order_list_btn).performClick();
        OrderListActivity orders = startNext();
        RecyclerView list = orders.findViewById(R.id.order_recyclerView);
        // Both orders belong to this test's user: the paid one, made second, is row 0 and the
        // unbilled one is row 1.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("订单号：" + paid, text(list.getChildAt(0), R.id.orderid_text));
        TextView paidStatus = list.getChildAt(0).findViewById(R.id.payment_status_text);
        assertEquals("支付成功", paidStatus.getText().toString());
        // A paid order uses colorTopupChoose; the unbilled order below uses colorTopupFailureText,
        // like the cancelled one in the previous test.
        assertEquals(ContextCompat.getColor(orders, R.color.colorTopupChoose), paidStatus.getCurrentTextColor());
        assertEquals("订单号：" + unbilled, text(list.getChildAt(1), R.id.orderid_text));
        assertEquals(ContextCompat.getColor(orders, R.color.colorTopupFailureText),
                ((TextView) list.getChildAt(1).findViewById(R.id.payment_status_text)).getCurrentTextColor());
    }
}
