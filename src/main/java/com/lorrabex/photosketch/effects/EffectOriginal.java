/*
 * Identity effect: returns a copy of the input with the same config, made mutable, and leaves the
 * input untouched.
 */
package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.graphics.Bitmap;

public class EffectOriginal extends Effect {

	public EffectOriginal(Context ctxt){
		super(ctxt);
		m_strEffectName = "Original";
	}
	
	@Override
	public Bitmap applyEffect(Bitmap bitmap) {
		return bitmap.copy(bitmap.getConfig() ,true);
	}

}
