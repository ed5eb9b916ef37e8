package com.newland.mtms.inf;

import java.util.List;
import java.util.Map;

/**
 * Key/value parameters of an app, and its online-update parameters.
 */
public interface IParamsManager {

	boolean commit(String key, String value);

	boolean commit(Map<String, String> keyMap);

	boolean delete();

	boolean delete(String key);

	boolean delete(List<String> keys);

	Map<String, String> query();

	String query(String key);

	Map<String, String> query(List<String> keys);

	Map<String, String> getParamsByOnlineUpdate();

	String getMerchantNumber();

	boolean setMerchantNumber(String merchantNumber);

	String getTerminalNumber();

	boolean setTerminalNumber(String terminalNumber);

	int getMtkIndex();

	boolean setMtkIndex(int index);
}
