/*
 * Makes a tinted copy of a drawable; newDrawable().mutate() keeps the SRC_IN filter off the shared
 * state, and null returns null.
 */
package de.galbetra.app.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtil {
	public static Drawable convertDrawableToColorScale(Drawable d, int color){
		Drawable nd;
		if(d == null){
			return null;
		}else{
			nd = d.getConstantState().newDrawable().mutate();
		}
		nd.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return nd;
	}
}
