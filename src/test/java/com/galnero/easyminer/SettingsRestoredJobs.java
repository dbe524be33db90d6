/*
 * Reads back, at the next start, each choice SettingsJobs made: radio and combo states, the check
 * boxes, both typed fields, and the hint in the field that was never typed into.
 */
package com.galnero.easyminer;

import static com.galnero.easyminer.Program.field;
import static com.galnero.easyminer.Program.text;
import static com.galnero.easyminer.Program.ui;
import static com.galnero.easyminer.Program.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The next start after SettingsJobs: the settings come back from secure storage. */
public class SettingsRestoredJobs {

	@Test
	public void settingsComeBackAtTheNextStart() {
		View view = view();
		assertTrue(ui(() -> view.mPoolWorkerRadioButton.getSelection()));
		// Pool Worker was the last payment radio clicked, so the other two must be off.
		assertFalse(ui(() -> view.mManualMiningRadioButton.getSelection() || view.mBitcoinRadioButton.getSelection()));
		assertEquals(SettingsJobs.WORKER, text(field(view, "mPoolWorkerAccountNumber")));
		assertEquals(SettingsJobs.WALLET, text(field(view, "mBitcoinWallet")));
		assertEquals("(e.g -o pool:port -u test_worker -p password)", text(field(view, "mManualMiningArguments")));
		// These follow the combo indices 0, 2 and 1 chosen in SettingsJobs.
		assertEquals("ECLIPSE MC/OTHERS/ELIGIUS", ui(() -> view.firstPoolPriorityCombo.getText() + "/"
				+ view.secondPoolPriorityCombo.getText() + "/" + view.thirdPoolPriorityCombo.getText()));
		assertTrue(ui(() -> view.mCgminerRadioButton.getSelection() && !view.mBfgminerRadioButton.getSelection()));
		// Each box was clicked once in SettingsJobs.
		assertTrue(ui(() -> !view.checkButtonLoadBalancePoolServers.getSelection()
				&& view.checkButtonEnableGPUMining.getSelection()));
		// the Pool Mining tab shows them
		assertEquals("Pool Worker", text(view.lblPutPaymentToValue));
		assertEquals("ECLIPSE MC", text(view.lblPoolMiningOption));
	}
}
