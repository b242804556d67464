/*
 * Adapts CountDownTimer to a single listener. The listener receives the remaining milliseconds
 * with isFinish false on each tick, and 0 with isFinish true at the end.
 */
package app.ads

import android.os.CountDownTimer

/**
 * 倒计时显示
 */
class CallbackCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {

    private var tickListener: ((remainingTimeMillis:Long, isFinish:Boolean)->Unit)? = null

    fun setListener(listener: (remainingTimeMillis:Long, isFinish:Boolean)->Unit) {
        this.tickListener = listener
    }

    /**
     * Starts the timer passed in, which need not be this one.
     */
    fun start(countDownTimer: CountDownTimer) {
        countDownTimer.start()
    }

    override fun onFinish() {
        tickListener?.invoke( 0, true)
    }

    override fun onTick(millisUntilFinished: Long) {
        tickListener?.invoke( millisUntilFinished, false)
    }
}
