package com.newland.mtms.inf;

import java.util.Date;
import java.util.List;

/**
 * Reports app status changes and transaction lines.
 */
public interface IAppEventManager {

	enum AppState {
		ON_IDLE, ON_BUSINESS
	}

	enum AppType {
		PAYMENT_APP, TOOL, OTHER
	}

	enum TransResult {
		SUCCESS, FAIL
	}

	int appStatusChange(AppState appState);

	int transWaterCommit(List<String> transLine);

	int transWaterCommit(AppType appType, Date date, TransResult transResult);
}
