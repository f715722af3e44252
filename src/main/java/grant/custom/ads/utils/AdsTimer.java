/*
 * Runs a countdown for an ad, showing the whole remaining seconds in an optional TextView each
 * second and invoking a TimerFinished callback at the end. The TextView and callback are fields
 * read while the timer runs, so setTextView and setTimerFinished take effect mid-countdown.
 * setTotalTimeMillis only affects the next startTimer. Pause, resume and stop do nothing until
 * startTimer has created the CountDownTimer.
 */
package grant.custom.ads.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

public class AdsTimer {

    Activity activity;
    CountDownTimer countDownTimer;
    TimerFinished timerFinished;
    final long INTERVAL_MILLIS = 1000;
    long totalTimeMillis;

    TextView textView;


    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public interface TimerFinished {
        void Finished();
    }

    public AdsTimer(Activity activity, long totalTimeMillis, TimerFinished timerFinished) {
        this.activity = activity;
        this.timerFinished = timerFinished;
        this.totalTimeMillis = totalTimeMillis;
    }

    public void setTimerFinished(TimerFinished timerFinished) {
        this.timerFinished = timerFinished;
    }

    public void setTotalTimeMillis(long totalTimeMillis) {
        this.totalTimeMillis = totalTimeMillis;
    }

    public void startTimer() {
        countDownTimer = new CountDownTimer(totalTimeMillis, INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4,999 ms left shows 4 rather than 5.
                long seconds = millisUntilFinished / 1000;
                if (textView != null) {
                    textView.setText(String.valueOf(seconds));
                }
            }

            @Override
            public void onFinish() {
                // A null callback is allowed; the countdown then ends with no further action.
                if (timerFinished != null) {

                    timerFinished.Finished();
                }
            }
        };
        countDownTimer.start();


    }

    public void pauseAdsTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // Restarts the existing timer from its full duration.
    public void resumeAdsTimer() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    public void stopAdsTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
