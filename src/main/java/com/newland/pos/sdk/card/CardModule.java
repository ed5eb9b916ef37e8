/*
 * Reads a payment card through the native library, fills the shared CardBean with what was read,
 * and reports the outcome through CardListener callbacks. startCheckCard starts a new thread that
 * runs cardRead. cardRead turns the bean's input-mode bits into a native read mode and blocks in
 * jnireadcard. For a magnetic swipe it then checks tracks 1 to 3, takes the PAN and the IC flag
 * from the clear track 2, and optionally encrypts tracks 2 and 3. dealCardIsICCard then picks the
 * final callback. The track-encryption settings are static, so every instance shares them, and
 * each constructor resets them.
 */
package com.newland.pos.sdk.card;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.interfaces.CardListener;
import com.newland.pos.sdk.security.SecurityModule;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;
import com.newland.pos.sdk.util.StringUtils;

public class CardModule {
	/**
	 * Input-mode bit flags read from bean.getInputMode() and meant to be ORed together. cardRead
	 * maps only SWIPE, ICCARD and RFCARD onto native read bits, so HAND_INPUT adds nothing to the
	 * requested mode.
	 */
	public static final int INPUT_NO = 0x00000000;
	public static final int HAND_INPUT = 0x00000001;
	public static final int SWIPE = 0x00000002;
	public static final int ICCARD = 0x00000004;
	public static final int RFCARD = 0x00000008;
	/**
	 * "0"/"1" string flags compared with encryptMode and is_encrypt_track by equals.
	 */
	private final static String NO = "0";
	private final static String YES = "1";
	private final static String DES = "0";
	private final static String DES3 = "1";
	public static  CardModule instance = null ;
	/**
	 * Static and shared by all instances. encryptTrackData encrypts only when both this value and
	 * is_encrypt_track equal "1".
	 */
	private static String encryptMode = "1";//区别DES或3DES
	private static String is_encrypt_track = "0";//是否二磁或三磁加密
	/**
	 * Passed to SecurityModule just before each track encryption.
	 */
	private static int TMkIndex = 1;//磁道加密主密钥索引
	/**
	 * Holds only the most recently started reader thread; starting a new one does not stop or join
	 * the old one.
	 */
	private Thread SwipCardThread = null;
	/**
	 * Read and written by cardRead on the worker thread. If the constructor received null,
	 * cardRead's first access throws, and startCheckCard's catch reports onCardFail.
	 */
	private CardBean bean ;//获取传递过来的bean
	private CardListener cardListener;
	private Handler handler;
	/**
	 * Copied from the bean at construction. For swiped non-IC cards it chooses onCardComfrim over
	 * onCardSucess.
	 */
	private boolean isCardNoComfrim;
	private String is_timeout_toast = "1";//读卡超时是否提示消息Toast
	private String str_card_read_timeout = "读卡超时！";
	private String str_card_swper_error_retry = "刷卡错误，请重刷！";
	private String str_card_read_cancel = "取消读卡！";
	private String str_card_read_cardno_not_allow = "卡号不合法，不允许交易";
	private String str_card_read_fail_retry = "读卡失败，请重试！";
	private String str_card_read_pls_instert_ic = "本卡为IC卡，请插入IC卡";
	private String str_card_read_error_pos_ic_not_allow = "本卡为IC卡，但终端不支持IC卡交易";
	private String str_card_read_track2_no_allow = "二磁数据不合法,不允许交易";
	private String str_card_read_ic_err = "上电失败,请重试";
	/**
	 * Bit values the native reader uses both in the requested mode and in pnTrack[0], which tells
	 * which interface actually read the card.
	 */
	private static class ReadCardType {
	    static final int CARD_STRIPE=1;
		static final int CARD_KEYIN =2;
		static final int CARD_INSERTIC =4;
		static final int CARD_RFCARD =8;
	}
	private class MSG{
		private static final int CARD_READ_USER_CANCEL = 0x01;
		private static final int CARD_READ_TIMEOUT = 0x02;
		private static final int MSCARD = 0x03;
		private static final int ICCARD = 0x04;
		private static final int RFCARD = 0x05;
		private static final int CARD_READ_CANCEL = 0x06;
		private static final int CARD_READ_EXCEPTION = 0x07;
		private static final int CARD_READ_AGAIN = 0x09;
		private static final int CARD_READ_COMFIRM = 10;
		private static final int CARD_READ_IC_CARD = 11;
		private static final int CARD_READ_IC = 12;
		private static final int CARD_READ_CARDNO_NOT_ALLOW = 13;
		private static final int CARD_READ_TRACK2_NO_ALLOW = 14;
		private static final int CARD_READ_FAIL = 15;
		private static final int RFCARD_READ_FAIL = 16;
	}
	// 构造函数开始
	public CardModule(CardBean bean, CardListener listener) {
		LoggerUtils.d("111 CardModule->0");
		LoggerUtils.d("111 CardModule->1");
		if (bean != null) {
			this.bean = bean;
			LoggerUtils.d("111 CardModule->2");
			this.isCardNoComfrim = this.bean.getIsComfrim();
			LoggerUtils.d("111 CardModule->3");
		}
		LoggerUtils.d("111 CardModule->4");
        CardModule.setEncryptMode(YES);
        CardModule.setIs_encrypt_track(NO);  // 默认设置为磁道不加密
        CardModule.setTMkIndex(1);     // 磁道加密主密钥索引
		LoggerUtils.d("111 CardModule->5");
		if(listener !=null){
			this.cardListener = listener;
		}
	}

	/**
	 * Maps native status 0 to 1 and any other status to 0.
	 */
	public int checkCardIsExist() {
		LoggerUtils.e("111 checkCardIsExist");
		int ret = PublicLibJNIService.jnigetcardstatus();
		// 检查到IC卡
		if (ret == 0) {
			return 1;
		}
		return 0;
	}
	
	public void initData(){// 初始化
		LoggerUtils.d("222 CardModule->0");
		LoggerUtils.d("222 CardModule->1");
	}

	// 取消读卡
	public void cancelCheckCard() {
		// Asks the native layer to end the card search that cardRead is blocked in.
		PublicLibJNIService.jnistopreadcard();//结束寻卡
	}

	/**
	 * Runs on the worker thread started by startCheckCard and blocks in jnireadcard until a card
	 * is read or the call returns a code. Most outcomes end in a listener callback or in a fresh
	 * read through startCheckCard; a CARD_KEYIN result ends in neither.
	 */
	private void cardRead() {
		int inputmode = bean.getInputMode();
		// Example: inputmode SWIPE|ICCARD (0x06) gives nMode 1|4 = 5.
		int nMode = 0x00000000;
		// 刷卡对应JNI的磁条卡类型
		if ((inputmode & SWIPE) == SWIPE) {
			nMode |= ReadCardType.CARD_STRIPE;
		}
		if ((inputmode & ICCARD) == ICCARD) {
			nMode |= ReadCardType.CARD_INSERTIC;
		}
		if ((inputmode & RFCARD) == RFCARD) {
			nMode |= ReadCardType.CARD_RFCARD;
		}
		// The native call fills these buffers, and each track's text ends at its first zero byte.
		byte[] sTrack1 = new byte[500];// 定义各个磁道信息
		byte[] sTrack2 = new byte[500];// 定义各个磁道信息
		byte[] sTrack3 = new byte[500];// 定义各个磁道信息
		int[] pnTrack = new int[1];// 磁道类型
		LoggerUtils.d("111 start jnireadcard");
		Integer clssMark = bean.getClssMark();
		// A null contactless mark is passed to the native call as 0.
		if(clssMark ==null) clssMark =0; 
		LoggerUtils.d("111 clssMark:"+clssMark);
		int ret = PublicLibJNIService.jnireadcard(nMode, bean.getTimeOut(),clssMark , sTrack1,
				sTrack2, sTrack3, pnTrack);// 读卡的JNI接口
		LoggerUtils.d("111 readcard ret:"+ret);
		Message msg = new Message();
		switch (ret) {
		case 0:// 0:表示读卡成功
			switch (pnTrack[0]) {
			case ReadCardType.CARD_STRIPE:
				bean.setTrueInput(SWIPE);
				LoggerUtils.d("刷卡操作！");
				int len1 = 0;
				// Track 1 length is the count of bytes before the first zero byte. An empty track
				// 1 leaves Tk1 null and is not treated as an error.
				while (len1 < sTrack1.length) {
					if (sTrack1[len1] == 0) {
						break;
					}
					len1++;
				}
				if (len1 != 0) {
					// 读取一磁道信息
					bean.setTk1(new String(sTrack1, 0, len1));
				} else {
					bean.setTk1(null);
				}
				int len2 = 0;
				// Track 2 may hold only ASCII digits (0x30-0x39) and '=' (0x3d) up to its first
				// zero byte. Any other byte abandons this read, shows the retry toast, and starts
				// a new read thread.
				while (len2 < sTrack2.length) {
					if ((sTrack2[len2]>=0x30 && sTrack2[len2]<=0x39) || sTrack2[len2] ==0x3d) {
						len2++;
						continue;
					} else if (sTrack2[len2] != 0) {
						LoggerUtils.d("111 二磁道数据非法, 此时len=" + len2);
						cardListener.ToastShow(this.str_card_read_fail_retry);
						startCheckCard();
						return;
					}
					break;
				}
				LoggerUtils.d("111 刷卡二磁长度:" + len2);
				// Track 2 must be 21 to 37 characters long. An empty track 2 also ends here, with
				// a toast and onCardBack.
				if (len2 < 21 || len2 > 37) {
					cardListener.ToastShow(str_card_read_track2_no_allow);
					cardListener.onCardBack();
					return;
				}
				if (len2 != 0) {
					bean.setTk2(new String(sTrack2, 0, len2));
					LoggerUtils.d("999 二磁道数据长度["+len2+"]");
					int sepIndex = 0;
					// Looks for the '=' separator only within the first 37 bytes. A valid-length
					// track without one ends in onCardFail.
					while (sepIndex < 37) {
						if (sTrack2[sepIndex] == 0x3d) {
							break;
						}
						sepIndex++;
					}
					if (sepIndex == 37) {
						// 未找到分隔符
						cardListener.onCardFail();
						return;
					}
					// The service code is the three characters that begin five bytes after the
					// separator. It is read only when all three lie inside the track. Example: '='
					// at 16 with len2 37 gives 23 < 37, so bytes 21 to 23 are used.
					if (sepIndex + 7 < len2) {
						String serviceCode = new String(sTrack2, sepIndex + 5, 3);
						bean.setIsIcCard(isIcCard(serviceCode));
					}
					// The PAN is the text before '=', capped at 19 characters; a separator at
					// index 16 gives a 16-digit PAN.
					if(sepIndex > 19){
						bean.setPan(new String(sTrack2, 0, 19));
					} else{
						bean.setPan(new String(sTrack2, 0, sepIndex));
					}
					// Encryption runs after the PAN is taken, so the PAN comes from clear data.
					// The stored Tk2 has '=' replaced by 'D' and becomes null if encryption fails.
					bean.setTk2(encryptTrackData(bean.getTk2()));
					LoggerUtils.d("999 二磁道加密处理完成");
				} else {
					bean.setTk2(null);
				}
				// 3. 解析三磁磁道
				int len3 = 0;
				// Track 3 gets the same character check as track 2, but with no length bounds.
				while (len3 < sTrack3.length) {
					if ((sTrack3[len3]>=0x30 && sTrack3[len3]<=0x39) || sTrack3[len3] ==0x3d) {
						len3++;
						continue;
					} else if (sTrack3[len3] != 0) {
						LoggerUtils.d("111 三磁道数据非法, 此时len=" + len3);
						cardListener.ToastShow(str_card_read_fail_retry);
						startCheckCard();
						return;
					}
					break;
				}
				if (len3 != 0) {
					bean.setTk3(new String(sTrack3, 0, len3));
					LoggerUtils.d("999 三磁道数据长度["+len3+"]");
					// A track 3 of exactly twenty-two '8' characters is treated as absent.
					if("8888888888888888888888".equals(bean.getTk3())){
						LoggerUtils.d("999 三磁22个8，将三磁置空....");
						bean.setTk3(null);
					}else {
						// 二磁未解析出主账号时,从三磁获取主账号
						if(StringUtils.isEmpty(bean.getPan())){
							int sepIndex = 0;
							while (sepIndex < 104) {
								if (sTrack3[sepIndex] == 0x3d) {
									break;
								}
								sepIndex++;
							}
							if (sepIndex == 104) {
								// 未找到分隔符
								cardListener.ToastShow(str_card_read_fail_retry);
								startCheckCard();
								return;
							}
							// 主账号最长取19位
							if (sepIndex > 19) {
								bean.setPan(new String(sTrack3, 0, 19));
							} else {
								bean.setPan(new String(sTrack3, 0, sepIndex));
							}
						}
						bean.setTk3(encryptTrackData(bean.getTk3()));
						LoggerUtils.d("999 三磁道加密处理完成");
					}
				} else {
					bean.setTk3(null);
				}
				// A swipe's final outcome comes from dealCardIsICCard, which may reclassify it as
				// ICCARD.
				bean.setTrueInput(SWIPE);
				dealCardIsICCard(bean);
				return;
			// IC and contactless reads only record the interface; no card data is taken here.
			case ReadCardType.CARD_INSERTIC:
				bean.setTrueInput(ICCARD);
				cardListener.onCardSucess();
				break;
			case ReadCardType.CARD_KEYIN:
				break;
			case ReadCardType.CARD_RFCARD:
				bean.setTrueInput(RFCARD);
				cardListener.onCardSucess();
			default:
				break;
			}
			break;
		// The negative codes -1 to -4 each map to a fixed callback. Any other non-zero code shows
		// the retry toast and starts a new read.
		case -1:// 表示读卡错误
			cardListener.onCardFail();
			break;
		case -2:// 表示读卡取消
			cardListener.onCardBack();
			break;
		case -3:// 表示读卡超时
			cardListener.ToastShow(str_card_read_timeout);
			cardListener.onCardTimeOut();
			break;
		case -4://上电失败
			cardListener.ToastShow(str_card_read_ic_err);
			cardListener.onCardBack();
			break;
        default:
            cardListener.ToastShow(str_card_read_fail_retry);
            startCheckCard();
            break;
		}
	}

	/**
	 * Each call starts a new thread and keeps only its reference. Retries from cardRead come
	 * through here too, so each retry runs on a fresh thread. Listener callbacks therefore run on
	 * a background thread, and an exception escaping cardRead is reported as onCardFail.
	 */
	public void startCheckCard() {
		if (SwipCardThread != null) {
			SwipCardThread = null;
		}
		SwipCardThread = new Thread() {
			public void run() {
				try {
					cardRead();
				} catch (Exception e) {
					e.printStackTrace();
					cardListener.onCardFail();
				}
			}
		};
		SwipCardThread.start();
	}
	
	// 读卡结果处理Handler
	@SuppressLint("HandlerLeak")
	private Handler getCardReadHandler() {
		LoggerUtils.d("111 CardModule->2.1");
		return new Handler() {
			public void handleMessage(Message msg) {
				Object obj = null;
				LoggerUtils.d("111 msg:"+msg.what);
				switch (msg.what) {

				case MSG.CARD_READ_USER_CANCEL:
					LoggerUtils.d("111 CardModule->2 CARD_READ_USER_CANCEL");
					cardListener.onCardBack();
					break;

				case MSG.CARD_READ_TIMEOUT:
					LoggerUtils.d("111 CardModule->2 CARD_READ_TIMEOUT");
					if(YES.equals(getIs_timeout_toast())){
						obj = msg.obj;
						cardListener.ToastShow(obj);
					}
					LoggerUtils.d("111 检卡超时！");
					cardListener.onCardTimeOut();
					break;

				case MSG.MSCARD: // 磁条卡
					LoggerUtils.d("111 CardModule->2 MSCARD");
					bean.setTrueInput(SWIPE);
					LoggerUtils.d("刷卡操作！");
					dealCardIsICCard(bean);
					break;

				case MSG.ICCARD: // 插卡
					LoggerUtils.d("111 CardModule->2 ICCARD");
					bean.setTrueInput(ICCARD);
					LoggerUtils.d("插卡操作！");
					cardListener.onCardSucess();
					LoggerUtils.d("111 CardModule->2 end");
					break;

				case MSG.RFCARD: // 挥卡
					LoggerUtils.d("111 CardModule->2 RFCARD");
					bean.setTrueInput(RFCARD);
					LoggerUtils.d("挥卡操作！");
					cardListener.onCardSucess();
					break;

				case MSG.CARD_READ_CANCEL:
					LoggerUtils.d("111 CardModule->2 CARD_READ_CANCEL");
					obj = msg.obj;
					cardListener.ToastShow(obj);
					LoggerUtils.d("111 取消检卡！");
					cardListener.onCardBack();// 点击取消按键
					break;

				case MSG.CARD_READ_EXCEPTION:
					LoggerUtils.d("111 CardModule->2 CARD_READ_EXCEPTION");
					obj = msg.obj;
					cardListener.ToastShow(obj);
					LoggerUtils.d("111 检卡异常！");
					cardListener.onCardBack();
					break;

				case MSG.CARD_READ_AGAIN:
					LoggerUtils.d("111 CardModule->2 CARD_READ_AGAIN");
					LoggerUtils.d("读取磁道数据不是磁条卡，请重试！");
					cardListener.ToastShow(str_card_read_fail_retry);
					startCheckCard();
					break;

				case MSG.CARD_READ_COMFIRM:
					if (isCardNoComfrim) {
						cardListener.onCardComfrim();// 确认卡号
					} else {
						cardListener.onCardSucess();
					}
					break;
				case MSG.CARD_READ_IC_CARD:
					LoggerUtils.d("111 CardModule->2 CARD_READ_IC_CARD");
					LoggerUtils.d("本卡为IC卡不允许刷卡，请插卡！");
					cardListener.ToastShow(msg.obj.toString());
					cardListener.onRefreshDate();
					startCheckCard();
					break;
				case MSG.CARD_READ_IC:
					LoggerUtils.d("111 CardModule->2 CARD_READ_IC");
					obj = msg.obj;
					cardListener.ToastShow(obj);
					cardListener.onCardBack();
					break;
				case MSG.CARD_READ_CARDNO_NOT_ALLOW:
					LoggerUtils.d("111 CardModule->2 CARD_READ_CARDNO_NOT_ALLOW");
					obj = msg.obj;
					cardListener.ToastShow(obj);
					cardListener.onCardBack();
					break;
				case MSG.CARD_READ_TRACK2_NO_ALLOW:
					LoggerUtils.d("111 CardModule->2 CARD_READ_TRACK2_NO_ALLOW");
					cardListener.ToastShow(str_card_read_track2_no_allow);
					cardListener.onCardBack();
					break;
				case MSG.CARD_READ_FAIL:
					LoggerUtils.d("读卡失败，请重试！");
					cardListener.ToastShow(str_card_read_fail_retry);
					startCheckCard();
					break;
				case MSG.RFCARD_READ_FAIL:
					cardListener.ToastShow(str_card_read_ic_err);
					cardListener.onCardBack();
				default:
					break;
				}
			}
		};
	}
	
	public void readTrackData(CardBean bean) {
	}

	/**
	 * Replaces '=' with 'D' in every case. When both encryption flags are "1", replaces the 16 hex
	 * characters ending before the last byte with their 3DES result under SecurityModule.TDK.
	 * Returns null for null or empty input.
	 */
	protected String encryptTrackData(String track) {
		if (StringUtils.isNullOrEmpty(track)) {
			return null;
		}
		String dstTrack = track.replace("=", "D");
		if (YES.equals(getEncryptMode()) && YES.equals(getIs_encrypt_track()) ) {
			LoggerUtils.d("444 磁道加密前长度：" + dstTrack.length());
			// Worked example: a 37-character track gives byteLen = 19, end = 36 and start = 20, so
			// characters 20 to 35 (16 hex digits, 8 bytes) are encrypted and the last two
			// characters stay clear.
			int byteLen = (dstTrack.length() + 1) / 2;
			// 取倒数第二个字节之前的8字节作为加密数据块
			int end = 2 * (byteLen - 1);
			int start = 2 * (byteLen - 1 - 8);
			LoggerUtils.d("444 len:" + byteLen + ",start:" + start + ", end:" + end);
			// start is 2*(byteLen-9), so it is positive only when byteLen is at least 10. A track
			// of 18 characters gives byteLen 9 and start 0, so it returns null; 19 characters give
			// start 2.
			if (start <= 0 ) {
				LoggerUtils.e("encryptTrackData length error:" + dstTrack.length());
				return null;
			}
			String tdb = dstTrack.substring(start, end);
			LoggerUtils.d("444 TDB len:" + tdb.length());

			SecurityModule securityModule = SecurityModule.getInstance();
			// Sets the key index from the static setting on the object getInstance returns,
			// immediately before the des3 call that uses it.
			securityModule.setCurrentMainKeyIndex(getTMkIndex());

			String enc_tdb = securityModule.des3(SecurityModule.TDK, tdb);
			// A failed encryption gives null, as a too-short track does.
			if (enc_tdb == null) {
				return null;
			}
			dstTrack = dstTrack.substring(0, start)
					+ enc_tdb + dstTrack.substring(end);

			LoggerUtils.i("444 TDB len :" + tdb.length());
			LoggerUtils.i("444 ENC_TDB :" + enc_tdb);
			LoggerUtils.i("444 track len :" + track.length());
			LoggerUtils.i("444 encTrack len :" + dstTrack.length());
		}

		return dstTrack;
	}

	/**
	 * Reads the IC flags from the parameter but sets the input on this.bean; from cardRead both
	 * are the same object. A card counts as IC only when both getIsCheckIcc and getIsIcCard are
	 * true. The terminal then either reports it as an ICCARD success or refuses it with a toast
	 * and onCardBack.
	 */
	private void dealCardIsICCard(CardBean bean) {
		if (bean.getIsCheckIcc() == true && bean.getIsIcCard() == true) {
			if (bean.getIsPosSupportIc() == true) {// 支持IC卡
				this.bean.setTrueInput(ICCARD);
				cardListener.onCardSucess();
			} else {
				cardListener.ToastShow(str_card_read_error_pos_ic_not_allow);// 本卡为IC卡，但终端不支持IC卡交易
				cardListener.onCardBack();
			}
		} else {
			if (isCardNoComfrim == true) {// 需确认卡号
				cardListener.onCardComfrim();
			} else {
				cardListener.onCardSucess();
			}
		}
	}
	
	/**
	 * True when the service code starts with '2' or '6'; "201" gives true, "101" gives false, and
	 * null or empty gives false.
	 */
	protected boolean isIcCard(String serviceCode) {
		if (StringUtils.isEmpty(serviceCode)) {
			return false;
		}
        if (serviceCode.startsWith("2") || serviceCode.startsWith("6")){
			return true;
		}
		return false;
	}

	/**
	 * These accessors act on static fields, so a change affects every instance until the next
	 * constructor resets it.
	 */
	public static String getEncryptMode() {
		return encryptMode;
	}

	public static void setEncryptMode(String encryptMode) {
		CardModule.encryptMode = encryptMode;
	}
	public static String getIs_encrypt_track() {
		return is_encrypt_track;
	}

	public static void setIs_encrypt_track(String is_encrypt_track) {
		CardModule.is_encrypt_track = is_encrypt_track;
	}

	public static int getTMkIndex() {
		return TMkIndex;
	}

	public static void setTMkIndex(int tMkIndex) {
		TMkIndex = tMkIndex;
	}

	public String getIs_timeout_toast() {
		return is_timeout_toast;
	}

	public void setIs_timeout_toast(String is_timeout_toast) {
		this.is_timeout_toast = is_timeout_toast;
	}

}
