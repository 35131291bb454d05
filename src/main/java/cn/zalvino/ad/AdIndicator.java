/*
 * Receives page-count changes plus page scroll, selection and scroll-state callbacks for an
 * indicator.
 */
package cn.zalvino.ad;

public interface AdIndicator {

    void notifyPageCountChanged(int nextAdindex, int adLength);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

}
