/*
 * Callback that receives the wheel and the index of the clicked item.
 */
package cn.zalvino.antistatic.spinnerwheel;

/***item点击的监听器 */
public interface OnWheelClickedListener {

    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
