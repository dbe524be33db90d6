/*
 * Sets the payment, pool, miner and check box choices on the running view, and checks the hint
 * text of a free-form field, through Program's helpers, which act on the UI thread. Typed values
 * get focus events around them as a user's typing would.
 */
package com.galnero.easyminer;

import static com.galnero.easyminer.Program.click;
import static com.galnero.easyminer.Program.field;
import static com.galnero.easyminer.Program.text;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Changes the settings as a user does; SettingsRestoredJobs checks them at the next start. The
 * values are shared with it.
 */
public class SettingsJobs {

	static final String WORKER = "easyworker.1:secret";
	static final String WALLET = "1EasyWallet";

	@Test
	public void settingsChangeThePoolMiningTab() {
		View view = view();
		// Hold Funds is expected to be disabled before any payment choice is made.
		assertFalse(ui(() -> view.mHoldFundsAtPoolRadioButton.getEnabled()));

		click(view.mBitcoinRadioButton);
		assertEquals("Bitcoin Wallet", text(view.lblPutPaymentToValue));
		type(field(view, "mBitcoinWallet"), WALLET);
		click(view.mPoolWorkerRadioButton);
		assertEquals("Pool Worker", text(view.lblPutPaymentToValue));
		type(field(view, "mPoolWorkerAccountNumber"), WORKER);

		// Index 1 of the first combo shows ELIGIUS on the Pool Mining tab, and index 0 brings back
		// ECLIPSE MC. With second at 2 and third at 1, SettingsRestoredJobs expects ECLIPSE
		// MC/OTHERS/ELIGIUS.
		select(view.firstPoolPriorityCombo, 1);
		assertEquals("ELIGIUS", text(view.lblPoolMiningOption));
		select(view.firstPoolPriorityCombo, 0);
		assertEquals("ECLIPSE MC", text(view.lblPoolMiningOption));
		select(view.secondPoolPriorityCombo, 2);
		select(view.thirdPoolPriorityCombo, 1);

		click(view.mCgminerRadioButton);
		// Program.click flips each check box once; at the next start load balancing is expected
		// off and GPU mining on.
		click(view.checkButtonLoadBalancePoolServers);
		click(view.checkButtonEnableGPUMining);
	}

	@Test
	public void hintsClearOnFocusAndComeBackWhenLeftEmpty() {
		Text manual = field(view(), "mManualMiningArguments");
		String hint = "(e.g -o pool:port -u test_worker -p password)";
		// While empty and unfocused, the field shows this hint.
		assertEquals(hint, text(manual));
		focus(manual, SWT.FocusIn);
		assertEquals("", text(manual));
		focus(manual, SWT.FocusOut);
		assertEquals(hint, text(manual));
	}

	/** Focus, then the text as typed, then focus elsewhere. */
	private static void type(Text input, String value) {
		focus(input, SWT.FocusIn);
		// setText sends no focus events, so the FocusIn and FocusOut around it stand in for the
		// user's moves.
		ui(() -> {
			input.setText(value);
			return null;
		});
		focus(input, SWT.FocusOut);
		// Confirms that FocusOut kept the typed value rather than putting the hint back.
		assertEquals(value, text(input));
	}

	private static void focus(Text input, int event) {
		ui(() -> {
			input.notifyListeners(event, new Event());
			return null;
		});
	}

	private static void select(Combo combo, int index) {
		ui(() -> {
			// In SWT, select alone does not notify listeners, so the Selection event is sent by
			// hand.
			combo.select(index);
			combo.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}
}
