package cn.jiguang.verifysdk.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the SMS page's get-code view: the view shows the seconds left and stays disabled
 * until the interval has passed, then shows its first text again.
 */
public class SmsCountDownTimer extends CountDownTimer {
    private final TextView view;
    private final CharSequence text;

    public SmsCountDownTimer(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
