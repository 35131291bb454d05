/*
 * Paired callbacks, each given the wheel, marking when its scrolling starts and when it finishes.
 */
package cn.zalvino.antistatic.spinnerwheel;

/** 当轮子滚动开始和结束的监听器 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
