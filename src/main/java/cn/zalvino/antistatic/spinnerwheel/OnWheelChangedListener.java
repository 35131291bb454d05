/*
 * Callback that receives the wheel along with its old and new value.
 */
package cn.zalvino.antistatic.spinnerwheel;

/**
 *
 * 当item改变时触发的监听器
 * */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
