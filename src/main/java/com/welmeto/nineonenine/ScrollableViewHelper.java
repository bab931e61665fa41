/*
 * Measures, in pixels, how far a ScrollView, ListView or RecyclerView is scrolled from its top or
 * has left to its bottom. For ScrollView it uses exact scroll offsets. For the two list types it
 * estimates from the position and height of one visible child, assuming every row shares that
 * height. Null views, empty lists, lists without an adapter and other view types give 0.
 */
package com.welmeto.nineonenine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/* *
 * This is a helper class to get the scroll position of the scrollable views in Android.
 *
 * */
public class ScrollableViewHelper {

    /**
     * This method calculates and returns the scroll position of the scrollable view(ListView,
     * RecyclerView and ScrollView)
     *
     * @param scrollableView the view to measure
     * @param fromTop true for the distance scrolled from the top, false for the distance left to the bottom
     * @return scroll position
     */
    public int getScrollableViewScrollPosition(View scrollableView, boolean fromTop) {
        if (scrollableView == null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if(fromTop) {
                return scrollableView.getScrollY();
            } else {
                ScrollView scrollView = (ScrollView)scrollableView;
                View child = scrollView.getChildAt(0);
                // Expects the content at child index 0. For example, a child bottom of 2000, a
                // height of 800 and scrollY of 500 leave 2000 - (800 + 500) = 700 to scroll.
                return child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            }
        } else if (scrollableView instanceof ListView) {
            ListView listView = (ListView)scrollableView;
            int scrollY = 0;

            if (listView.getChildCount() > 0) {

                if (listView.getAdapter() != null) {
                    if(fromTop) {
                        View firstChild = listView.getChildAt(0);
                        // Rows above the first visible one are counted at the first child's
                        // height, plus however far that child is pushed above the top. For
                        // example, position 3, height 100 and top -40 give 3*100 + 40 = 340.
                        scrollY = listView.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop() ;
                    } else {
                        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                        // Rows below the last visible one are counted at its height, plus the part
                        // of it below the list bottom. For example, 20 items, last visible 12,
                        // height 100, child bottom 950 and list bottom 900 give 7*100 + 50 = 750.
                        scrollY = (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * lastChild
                                .getHeight() + lastChild.getBottom() - listView.getBottom();
                    }
                } else {
                    return 0;
                }
                return scrollY;
            } else {
                return 0;
            }
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView)scrollableView;
            int scrollY = 0;

            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                View child = null;
                if (recyclerView.getAdapter() != null) {
                    if(fromTop) {
                        child = recyclerView.getChildAt(0);
                        // Same estimate as for ListView, but using the child's layout position and
                        // decorated height, which includes any space added by item decorations.
                        scrollY = recyclerView.getChildLayoutPosition(child) * layoutManager
                                .getDecoratedMeasuredHeight(child) - layoutManager.getDecoratedTop(child);
                    } else {
                        child = recyclerView.getChildAt(recyclerView.getChildCount() -  1);
                        scrollY = (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(child) - 1) * layoutManager
                                .getDecoratedMeasuredHeight(child) + layoutManager.getDecoratedBottom
                                (child) - recyclerView.getBottom();
                    }
                } else {
                    return 0;
                }
                return scrollY;
            }
        }
        // Reached for view types not handled above and for a RecyclerView with no children.
        return 0;
    }
}
