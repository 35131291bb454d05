// Stand-in for the navigation SDK's base sub-view of the route-guide screen: d() shows, e() hides.
package com.baidu.navisdk.ui.routeguide.subview;

/**
 * 导航界面子视图的基类。宿主用 show()/hide() 显示或隐藏子视图。
 */
public abstract class h {
    // 子视图的监听者
    protected b a_4;

    /**
     * 显示子视图
     */
    protected void d() {
    }

    /**
     * 隐藏子视图
     */
    protected void e() {
    }

    public void show() {
        d();
    }

    public void hide() {
        e();
    }
}
