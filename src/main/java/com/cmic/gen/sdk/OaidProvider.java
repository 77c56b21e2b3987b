/*
 * Looks up the OAID through reflection on a platform class that may be absent. Any failure yields
 * an empty string, while a null from the invoked method is returned as null.
 */
package com.cmic.gen.sdk;

import android.content.Context;

import java.lang.reflect.Method;

public class OaidProvider extends IdProvider {
	private final Context context;

	OaidProvider(Context context) {
		this.context = context;
	}

	@Override
	public String getId() {
		String oaid = "";
		try {
			Class<?> aClass = Class.forName("com.android.id.impl.IdProviderImpl");
			Object instance = aClass.newInstance();
			Method getOAID = aClass.getMethod("getOAID", Context.class);
			oaid = (String) getOAID.invoke(instance, context);
		} catch (Exception ignored) {
		}
		return oaid;
	}
}
