/*
 * Covers binding a bank card through three screens, the order in which those screens validate
 * their fields, and unbinding, all against the stub server. Screens are reached with helpers
 * imported from WalletTest, and local helpers type text and compare the latest toast. Bank picker
 * results are delivered by hand. The unbind test swaps the AsyncTask executor for a list, so each
 * round of background work and its main-thread callbacks runs only when the test asks.
 */
package com.garrador.client.ui.my;

import static com.garrador.client.ui.my.WalletTest.next;
import static com.garrador.client.ui.my.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.Bank;
import com.garrador.client.bean.BankCardAddReq;
import com.garrador.client.data.BandCardData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.AppServer;

/** Job 11: my bank cards, unbinding, and binding a card in three steps. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	@After
	public void tearDown() {
		// Resets Fresco's global pipeline so the next test starts without it.
		Fresco.shutDown();
	}

	@Test
	public void bindCardInThreeStepsFromTheWallet() {
		Accounts.login();
		// The controller is kept so the wallet can later be paused and resumed to refresh its card
		// count.
		ActivityController<WalltActivity> walletController = Robolectric.buildActivity(WalltActivity.class).setup();
		walletController.get().findViewById(R.id.my_card_ll).performClick();
		BankCardActivity cards = next(walletController.get(), BankCardActivity.class);
		cards.findViewById(R.id.add_card).performClick();

		AddCardActivity step1 = next(cards, AddCardActivity.class);
		type(step1, R.id.card_name_edite_view, "张三");
		type(step1, R.id.card_no_edite_view, "6225880155558888");
		step1.findViewById(R.id.next).performClick();
		AddCardActivity2 step2 = next(step1, AddCardActivity2.class);
		step2.findViewById(R.id.bank_info_view).performClick();
		Intent pick = shadowOf(step2).peekNextStartedActivityForResult().intent;
		BankActivity banks = next(step2, BankActivity.class);
		RecyclerView list = banks.findViewById(R.id.list);
		// The picker shows eleven banks; waiting until the holder at position 4 is bound makes
		// that row clickable, and it is the bank asserted below.
		Wait.until(() -> list.getAdapter().getItemCount() == 11 && list.findViewHolderForAdapterPosition(4) != null);
		list.findViewHolderForAdapterPosition(4).itemView.performClick();
		// The picker's result goes back to step two by hand, matched to the request intent peeked
		// before the picker opened.
		shadowOf(step2).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		// The bank line joins the bank name and the card kind with two spaces.
		assertEquals("招商银行  储蓄卡", text(step2, R.id.bank_info_view));
		type(step2, R.id.id_edite_view, "310101199001011234");
		type(step2, R.id.phone_edite_view, App.self.user.phone);
		step2.findViewById(R.id.next).performClick();

		AddCardActivity3 step3 = next(step2, AddCardActivity3.class);
		assertEquals(App.self.user.phone, text(step3, R.id.phone_edite_view));
		step3.findViewById(R.id.get_code_rv).performClick();
		// mBankCardReqResult is filled asynchronously; its request number is the key the server's
		// code is read under.
		Wait.until(() -> step3.mBankCardReqResult != null);
		type(step3, R.id.code_edite_view, AppServer.start().lastCode(step3.mBankCardReqResult.requestNo));
		step3.findViewById(R.id.submit).performClick();
		Wait.until(step3::isFinishing);
		// Finishing the last step also finishes both earlier steps.
		assertTrue(step1.isFinishing() && step2.isFinishing());
		// The stored card carries the bank code of the row picked above.
		assertEquals("CMB", BandCardData.list().data.get(0).bankCode);

		Wait.until(() -> cards.mLinearLayout.getChildCount() == 1);
		View row = cards.mLinearLayout.getChildAt(0);
		assertEquals("招商银行", ((TextView) row.findViewById(R.id.bank_name)).getText().toString());
		// The row shows the card number's last four digits: 6225880155558888 gives 8888.
		assertEquals("尾号 8888  借记卡", ((TextView) row.findViewById(R.id.bank_no)).getText().toString());
		assertLogo(row, R.drawable.logo_cmb);
		cards.finish();
		// Pausing and resuming the wallet reloads it, so the count reads one card.
		walletController.pause().resume();
		assertEquals("1张", text(walletController.get(), R.id.my_card_num));
	}

	@Test
	public void bindFlowChecksItsFieldsInOrder() {
		Accounts.login();
		AddCardActivity step1 = Robolectric.buildActivity(AddCardActivity.class).setup().get();
		// A name of two spaces counts as missing.
		type(step1, R.id.card_name_edite_view, "  ");
		// Step one checks the holder name first, then the card number, one toast per missing
		// field.
		expect(step1, R.id.next, "请填写持卡人姓名");
		type(step1, R.id.card_name_edite_view, "李四");
		expect(step1, R.id.next, "请填写银行卡号");
		type(step1, R.id.card_no_edite_view, "6228480011223344");
		step1.findViewById(R.id.next).performClick();

		AddCardActivity2 step2 = next(step1, AddCardActivity2.class);
		// Step two checks the ID number, then the reserved phone, then the bank, then the
		// agreement box.
		expect(step2, R.id.next, "请填写您的身份证号");
		type(step2, R.id.id_edite_view, "310101199001011234");
		expect(step2, R.id.next, "请填写银行卡的预留手机号");
		type(step2, R.id.phone_edite_view, App.self.user.phone);
		expect(step2, R.id.next, "请选择银行类型");
		Bank bank = new Bank();
		bank.bankCode = "ABC";
		bank.bankName = "农业银行";
		step2.findViewById(R.id.bank_info_view).performClick();
		// The bank is returned as a RESULT_OK intent without opening the picker.
		shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(BankActivity.BANK, bank));
		// The box starts ticked; this click unticks it and the one below ticks it again.
		step2.findViewById(R.id.checkbox_step1).performClick();
		expect(step2, R.id.next, "必须要同意支付协议");
		step2.findViewById(R.id.checkbox_step1).performClick();
		step2.findViewById(R.id.next).performClick();

		AddCardActivity3 step3 = next(step2, AddCardActivity3.class);
		expect(step3, R.id.submit, "请输入验证码");
		type(step3, R.id.code_edite_view, "123456");
		// A typed code is refused until a code has been requested, which this test never does.
		expect(step3, R.id.submit, "请获取验证码");
		// None of the refused steps bound a card.
		assertTrue(BandCardData.list().data.isEmpty());
	}

	@Test
	public void unbindRemovesTheCardAndTheCountNeverGoesBelowZero() {
		Accounts.login();
		bindCard("ICBC", "工商银行", "6222020200112233");
		List<Runnable> background = new ArrayList<>();
		// Background tasks pile up in this list instead of running, so each network round runs
		// only inside runBackground.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		BankCardActivity cards = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		// Runs the card list load so the freshly bound card shows as one row.
		runBackground(background);
		View row = cards.mLinearLayout.getChildAt(0);
		// The last four digits of 6222020200112233 are 2233.
		assertEquals("尾号 2233  借记卡", ((TextView) row.findViewById(R.id.bank_no)).getText().toString());
		assertEquals(1, App.self.user.cardCount);

		App.self.user.cardCount = 0; // a count already at zero, e.g. from an earlier screen
		row.findViewById(R.id.delete).performClick();
		// Runs the unbind request and then its main-thread callback, which shows the toast.
		runBackground(background);
		assertEquals("解绑成功!", ShadowToast.getTextOfLatestToast());
		// A count already at zero stays at zero after the unbind instead of going negative.
		assertEquals(0, App.self.user.cardCount);
		assertEquals(1, background.size()); // the reload
		runBackground(background);
		assertEquals(0, cards.mLinearLayout.getChildCount());
		assertTrue(BandCardData.list().data.isEmpty());
	}

	/** Binds a card with the user's phone as its reserved phone through the app's data calls; returns its id. */
	static int bindCard(String bankCode, String bankName, String cardNo) {
		// Bypasses the screens: a prepare call returns a request number, and signing it with the
		// server's code for that number completes the bind.
		BankCardAddReq req = new BankCardAddReq();
		req.realName = "王五";
		req.bankCardNo = cardNo;
		req.bankCode = bankCode;
		req.bankName = bankName;
		req.bankCardType = "DR";
		req.idNo = "310101199001011234";
		req.idType = "IC";
		req.mobileNo = App.self.user.phone;
		String requestNo = BandCardData.pfs(req).data.requestNo;
		// A failed sign throws, so any test using this helper stops here.
		if (!BandCardData.sign(requestNo, AppServer.start().lastCode(requestNo)).isOk()) {
			throw new AssertionError("bind failed");
		}
		// With a single bound card, the first listed card is the new one.
		return BandCardData.list().data.get(0).id;
	}

	/** Runs one round of queued background work (one at a time), then its callbacks. */
	private static void runBackground(List<Runnable> background) {
		// The round is copied and the queue cleared first, so work queued while it runs, such as a
		// reload, waits for the next call.
		List<Runnable> round = new ArrayList<>(background);
		background.clear();
		for (Runnable r : round) {
			r.run();
		}
		// Idling the main looper delivers the callbacks that the work just run posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertLogo(View row, int drawable) {
		SimpleDraweeView logo = row.findViewById(R.id.card_logo);
		// The logo loads asynchronously, so the test waits for an image before reading the
		// controller.
		Wait.until(() -> logo.getHierarchy().hasImage());
		// The controller's text includes the resource URI built from the package name and the
		// drawable id.
		assertTrue(logo.getController().toString().contains("res://com.garrador.client/" + drawable));
	}

	private static void expect(Activity activity, int button, String message) {
		// Only the latest toast is compared, so each check must come straight after the click that
		// shows it.
		activity.findViewById(button).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets the text on the view directly, without key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
