/*
 * Stand-in for the CM carrier sign-in SDK: com.cmic.gen.sdk.view.GenLoginAuthActivity, its one-tap
 * login page, which the project finds (LoginViewInspector) and overlays with its own page.
 */
package com.cmic.gen.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmic.gen.sdk.auth.GenAuthnHelper;

import java.lang.ref.WeakReference;

/**
 * Shows the masked number (view id 30583), a terms CheckBox and the login button (view id 17476),
 * built in code. With the box checked, login hands the token answer to the loginAuth listener;
 * back answers 200020 and closes the page. GenAuthnHelper.quitAuthActivity closes it.
 */
public class GenLoginAuthActivity extends Activity {
    public static final String EXTRA_NUMBER = "securityphone";
    private static final int ID_NUMBER = 30583;
    private static final int ID_LOGIN = 17476;

    private static WeakReference<GenLoginAuthActivity> current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView number = new TextView(this);
        number.setId(ID_NUMBER);
        number.setText(getIntent().getStringExtra(EXTRA_NUMBER));
        layout.addView(number);

        final CheckBox terms = new CheckBox(this);
        terms.setText("I agree to the carrier's service terms");
        layout.addView(terms);

        Button login = new Button(this);
        login.setId(ID_LOGIN);
        login.setText("Log in with this number");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (terms.isChecked()) {
                    GenAuthnHelper.getInstance(GenLoginAuthActivity.this).onAuthPageResult(true);
                }
            }
        });
        layout.addView(login);

        setContentView(layout);
        current = new WeakReference<GenLoginAuthActivity>(this);
    }

    @Override
    public void onBackPressed() {
        GenAuthnHelper.getInstance(this).onAuthPageResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes the page that is open, if any.
     */
    public static void finishCurrent() {
        WeakReference<GenLoginAuthActivity> ref = current;
        GenLoginAuthActivity page = ref == null ? null : ref.get();
        if (page != null) {
            page.finish();
        }
    }
}
