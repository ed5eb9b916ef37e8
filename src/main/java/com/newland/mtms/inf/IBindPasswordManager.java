package com.newland.mtms.inf;

import android.content.Context;

/**
 * Opens and closes the password service.
 */
public interface IBindPasswordManager {

	void openPasswordService(Context context);

	void closePasswordService(Context context);
}
