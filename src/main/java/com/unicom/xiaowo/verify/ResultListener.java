/*
 * Callback interface that receives a result as a JSON string.
 */
package com.unicom.xiaowo.verify;

public interface ResultListener {
	public void onResult(String resultJson);
}
