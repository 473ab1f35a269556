package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/**
 * Base of all effects: a name shown to the user and named parameters, kept in the order they
 * were added.
 */
public abstract class Effect {

	public Effect(Context ctxt){
		super();
	}

	public void addParam(String name, EffectParam param){
		// Adding under an existing name replaces that parameter but keeps its first position.
		m_Params.put(name, param);
	}

	/**
	 * Returns a new bitmap with the effect applied; the input is left as it is.
	 */
	public abstract Bitmap applyEffect(Bitmap bitmap);

	public String m_strEffectName;
	public LinkedHashMap<String, EffectParam> m_Params = new LinkedHashMap<String, EffectParam>();
}
