/*
 * Abstract page source for the banner: the real item count, plus a view built for each position
 * that may reuse a passed-in view.
 */
package com.garretix.waicproject.view.custom.banner;

import android.view.View;

public abstract class BannerImpAdapter {

    public abstract int getCount();

    public abstract View getView(int position,View convertView);
}
