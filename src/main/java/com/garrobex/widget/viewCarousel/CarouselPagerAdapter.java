package com.garrobex.widget.viewCarousel;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.Locale;

/**
 * Pages the views of an {@link Adapter} in the carousel's ViewPager. Under RTL the pager order is
 * mirrored, so logical page 0 is the last pager item.
 */
class CarouselPagerAdapter extends PagerAdapter {

    private Adapter adapter;
    private int padding;

    CarouselPagerAdapter(ViewCarousel carousel) {
    }

    void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /**
     * Left and right padding of each page, in pixels.
     */
    void setPadding(int padding) {
        // Only pages created after this call get the new padding, because it is applied in
        // instantiateItem.
        this.padding = padding;
    }

    @Override
    public int getCount() {
        // With no adapter there are no pages, so the pager asks for no items before setAdapter.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int page = position;
        // The direction comes from the default locale on every call, not from the container's
        // layout direction.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // With 5 pages under RTL, pager position 0 shows adapter view 4 and position 4 shows
            // view 0.
            page = getCount() - 1 - position;
        }
        // No convert view is passed, so every page is a freshly built view.
        View view = adapter.getView(page, null, container);
        // Only left and right are replaced; the adapter view keeps its own top and bottom padding.
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each item is its page view, because instantiateItem returns the view it added.
        return view == object;
    }
}
