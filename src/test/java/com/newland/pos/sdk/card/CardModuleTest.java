/*
 * Tests CardModule reading cards from the simulated terminal, which is reset before each test.
 * startCheckCard runs a read for the modes set in the CardBean, fills the bean with tracks, the
 * PAN and the input actually used, and ends in a listener call that this test turns into a word in
 * a queue. Covers swipe rules by service code, chip insert and tap, timeout, cancel and track
 * encryption under a loaded track key.
 */
package com.newland.pos.sdk.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.newland.ndk.SimTerminal;
import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.interfaces.CardListener;
import com.newland.pos.sdk.security.SecurityModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CardModuleTest {
	static final String TK2 = "6222021234567890123=25122011234567890"; // service code 201: chip card

	/**
	 * Each ending callback adds one word; read() takes the first within 10 seconds and gets null
	 * if none comes.
	 */
	final LinkedBlockingQueue<String> ends = new LinkedBlockingQueue<>();
	final CardListener listener = new CardListener() {
		public void ToastShow(Object msg) {}
		public void onCardBack() { ends.add("back"); }
		public void onCardFail() { ends.add("fail"); }
		public void onCardTimeOut() { ends.add("timeout"); }
		public void onCardSucess() { ends.add("success"); }
		public void onCardComfrim() { ends.add("confirm"); }
		public void onRefreshDate() {}
	};

	@Before
	public void setUp() {
		SimTerminal.reset();
	}

	CardBean bean(int mode) {
		CardBean b = new CardBean();
		b.setInputMode(mode);
		b.setTimeOut(5);
		return b;
	}

	String read(CardModule m) throws Exception {
		m.startCheckCard();
		return ends.poll(10, TimeUnit.SECONDS);
	}

	String swipe(CardBean b, String tk2) throws Exception {
		// Track 1 is the same for every swipe and no track 3 is given; only track 2 varies.
		SimTerminal.swipeCard("B6222021234567890123^TEST/CARD^2512201", tk2, null);
		return read(new CardModule(b, listener));
	}

	@Test
	public void swipedCardFillsBeanAndConfirms() throws Exception {
		CardBean b = bean(CardModule.SWIPE | CardModule.ICCARD);
		// Default bean settings end the swipe in confirm; turning confirmation off gives success
		// instead.
		assertEquals("confirm", swipe(b, TK2));
		assertEquals("6222021234567890123", b.getPan());
		// Track 2 is stored with its equals sign replaced by D, the PAN is the text before it, and
		// service code 201 makes getIsIcCard true.
		assertEquals("6222021234567890123D25122011234567890", b.getTk2());
		assertEquals("B6222021234567890123^TEST/CARD^2512201", b.getTk1());
		assertNull(b.getTk3());
		assertEquals(2, (int) b.getTrueInput());
		assertEquals(true, b.getIsIcCard());
	}

	@Test
	public void swipeRules() throws Exception {
		CardBean b = bean(CardModule.SWIPE);
		b.setIsComfrim(false);
		// Service code 101 is not a chip card; with confirmation off the read ends in success,
		// with input 2 as for every swipe here.
		assertEquals("success", swipe(b, "6222021234567890123=25121011234567890"));
		assertEquals(false, b.getIsIcCard());
		assertEquals(2, (int) b.getTrueInput());

		b = bean(CardModule.SWIPE);
		b.setIsCheckIcc(true);
		// With the chip check on, this track with service code 601 ends in success with input 4,
		// the value an inserted chip also gives.
		assertEquals("success", swipe(b, "6222021234567890=2512601123"));
		assertEquals("6222021234567890", b.getPan());
		assertEquals(4, (int) b.getTrueInput());

		b = bean(CardModule.SWIPE);
		b.setIsCheckIcc(true);
		b.setIsPosSupportIc(false);
		// A chip-card swipe with the chip check on, but no chip support in the terminal, ends in
		// back.
		assertEquals("back", swipe(b, TK2));

		// Refused with back although the bean keeps its default settings.
		assertEquals("back", swipe(bean(CardModule.SWIPE), "62220212345=25122011")); // 20 characters
	}

	@Test
	public void insertedAndTappedCards() throws Exception {
		CardModule m = new CardModule(bean(CardModule.SWIPE | CardModule.ICCARD), listener);
		// No card is present yet, so checkCardIsExist gives 0; it gives 1 once the inserted chip
		// has been read.
		assertEquals(0, m.checkCardIsExist());
		SimTerminal.insertIcCard("A000000333010101");
		CardBean b = bean(CardModule.SWIPE | CardModule.ICCARD);
		m = new CardModule(b, listener);
		assertEquals("success", read(m));
		// An inserted chip gives input 4; a tapped card, with ICCARD and RFCARD allowed, gives 8.
		assertEquals(4, (int) b.getTrueInput());
		assertEquals(1, m.checkCardIsExist());

		SimTerminal.removeIcCard();
		SimTerminal.tapIcCard("A000000333010101");
		b = bean(CardModule.ICCARD | CardModule.RFCARD);
		assertEquals("success", read(new CardModule(b, listener)));
		assertEquals(8, (int) b.getTrueInput());
	}

	@Test
	public void timeoutAndCancel() throws Exception {
		CardBean b = bean(CardModule.SWIPE);
		// A timeout of 1 ends the read in timeout before the 10-second poll in read() gives up.
		b.setTimeOut(1);
		assertEquals("timeout", read(new CardModule(b, listener)));

		CardModule m = new CardModule(bean(CardModule.SWIPE | CardModule.ICCARD), listener);
		m.startCheckCard();
		m.cancelCheckCard(); // at once, before the reader thread has begun the read
		// Cancelling straight after the start still reports back within 2 seconds.
		assertEquals("back", ends.poll(2, TimeUnit.SECONDS));
	}

	@Test
	public void tracksEncryptedUnderTrackKey() throws Exception {
		SecurityModule sm = SecurityModule.getInstance();
		String mk = "0123456789ABCDEFFEDCBA9876543210", tdk = "1111111111111111AAAAAAAAAAAAAAAA";
		assertEquals(0, sm.loadMainKey(1, mk));
		sm.setCurrentMainKeyIndex(1);
		// The track key is passed encrypted under the main key, after main key index 1 has been
		// made current.
		sm.loadWorkKey(SecurityModule.TDK, sm.softdes3(mk, tdk), null);

		CardBean b = bean(CardModule.SWIPE);
		CardModule m = new CardModule(b, listener);
		// A static setting, so it also applies to m, which was built just before.
		CardModule.setIs_encrypt_track("1");
		SimTerminal.swipeCard(null, TK2, "996222021234567890123=1561560500050001001");
		assertEquals("confirm", read(m));
		// 8 bytes before the last byte are 3DES-encrypted with the track key; the rest stays clear
		assertEquals("6222021234567890123D" + sm.softdes3(tdk, "2512201123456789") + "0", b.getTk2());
		String tk3 = "996222021234567890123D1561560500050001001";
		// Track 3 has 41 characters, so the first 24 stay clear, characters 24 to 39 are encrypted
		// and the last one stays clear.
		assertEquals(tk3.substring(0, 24) + sm.softdes3(tdk, tk3.substring(24, 40)) + tk3.substring(40), b.getTk3());
		// The PAN is still taken from the clear track.
		assertEquals("6222021234567890123", b.getPan());

		assertTrue(sm.clearKey()); // no track key: the track can't be encrypted
		SimTerminal.swipeCard(null, TK2, null);
		assertEquals("confirm", read(m));
		// With the key cleared the read still ends in confirm, but track 2 is left null instead of
		// holding clear text.
		assertNull(b.getTk2());
	}
}
