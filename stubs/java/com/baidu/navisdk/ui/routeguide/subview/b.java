// Stand-in for the navigation SDK's sub-view listener: the object a route-guide sub-view is given to report to.
package com.baidu.navisdk.ui.routeguide.subview;

/**
 * 子视图的监听者(选点视图不回调它,选中的点记在 a.b 中)。
 */
public interface b {
}
