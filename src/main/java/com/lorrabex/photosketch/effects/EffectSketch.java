/*
 * Wraps the native pencil-sketch routine as one of ten effect variants, chosen by the id given to
 * the constructor. The id sets the display name and three slider defaults. At apply time the
 * sliders are scaled and mixed with fixed constants into a five-int array. That array, the native
 * effect id and the pixels go to EffectsNativeWrapper, and the returned pixels become a new
 * RGB_565 bitmap.
 */
package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class EffectSketch extends Effect {

	
	
	/**
	 * m_nId must be set before createParams and setName, because both switch on it.
	 */
	public EffectSketch(Context ctxt,int id){
		super(ctxt);
		m_nId = id;
		createParams(ctxt);
		setName();
	}
	
	
	@Override
	public Bitmap applyEffect(Bitmap bitmap) {
		Log.v(LOGTAG, "Applying Effects id = "+m_nId);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int pixels[] = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Pixels are read row-major with stride w, so the array returned by the native call is
		// expected to hold w*h values in the same layout.
		pixels = EffectsNativeWrapper.getInstance().pencilsketch(getEffectId(), pixels, w, h, prepairParamArray());
		return Bitmap.createBitmap(pixels, w, h,Bitmap.Config.RGB_565);
	}
	
	public void setName(){
		String name = "Normal";
		switch(m_nId){
		case EFFECT_ENHANCE:
			name = "Enhance";
			break;
		case EFFECT_INKCANVAS:
			name = "Ink Canvas";
			break;
		case EFFECT_OLD:
			name = "Old";
			break;
		case EFFECT_PAINTING:
			name = "Paint";
			break;
		case EFFECT_PENCIL:
			name = "Pencil";
			break;
		case EFFECT_PENCILCOLOR:
			name = "Color Pencil";
			break;
		case EFFECT_PENCILDELICATE:
			name = "Delicate";
			break;
		case EFFECT_PENCILDELICATECOLOR:
			name = "Color Delicate";
			break;
		case EFFECT_PENCILROUGH:
			name = "Rough";
			break;
		case EFFECT_PENCILROUGHCOLOR:
			name = "Color Rough";
			break;
		}
		m_strEffectName = name; 
	}
	
	public void createParams(Context ctxt){
		int param1 , param2, param3;
		// An id that matches no case keeps all defaults at 0. Such an effect is named "Normal",
		// gets an all-zero parameter array and uses native id 0.
		param1 = param2 = param3 = 0; // init;
		switch(m_nId){
		case EFFECT_ENHANCE:
			param1 = 40;
			param2 = 140;
			param3 = 30;
			break;
		case EFFECT_INKCANVAS:
			param1 = 240;
			param2 = 120;
			param3 = 120;
			break;
		case EFFECT_OLD:
			param1 = 255;
			param2 = 127;
			param3 = 230;
			break;
		case EFFECT_PAINTING:
			param1 =255;
			param2 = 150;
			param3 = 140;
			break;
		case EFFECT_PENCIL:
			param1 = 127;
			param2 = 76;
			param3 = 127;
			break;
		case EFFECT_PENCILCOLOR:
			param1 = 40;
			param2 = 50;
			param3 = 130;
			break;
		case EFFECT_PENCILDELICATE:
			param1 = 10;
			param2 = 50;
			param3 = 155;
			break;
		case EFFECT_PENCILDELICATECOLOR:
			param1 = 10;
			param2 = 50;
			param3 = 155;
			break;
		case EFFECT_PENCILROUGH:
			param1 = 115;
			param2 = 140;
			param3 = 25;
			break;
		case EFFECT_PENCILROUGHCOLOR:
			param1 = 115;
			param2 = 140;
			param3 = 25;
			break;
		}
		
        // The sliders run 0..51 and are multiplied by 5 when read, covering 0..255 in steps of 5.
        // Defaults are divided by 5 with truncation, so Pencil's 127 becomes 25 and is read back
        // as 125.
        EffectParamInt param = new EffectParamInt(ctxt,PARAM1,0,51);
        param.setDefaultValue(param1/5);
        addParam(PARAM1, param);
        
        EffectParamInt param2T = new EffectParamInt(ctxt,PARAM2,0,51);
        param2T.setDefaultValue(param2/5);
        addParam(PARAM2, param2T);
        
        EffectParamInt param3T = new EffectParamInt(ctxt,PARAM3,0,51);
        param3T.setDefaultValue(param3/5);
        addParam(PARAM3, param3T);
	}
	
	/**
	 * Each variant fills the five slots with its own mix of scaled slider values and fixed
	 * constants. A variant uses at most three sliders, and the other slots are constants or 0.
	 */
	public int[] prepairParamArray(){
		int paramArray[] = new int[5];
		int param1 = ((Integer) m_Params.get(PARAM1).getValue()) * 5;
		int param2 = ((Integer) m_Params.get(PARAM2).getValue()) * 5;
		int param3 = ((Integer) m_Params.get(PARAM3).getValue()) * 5;
		switch(m_nId){
		case EFFECT_ENHANCE:
			paramArray[0] = param1;
			paramArray[1] = 135;
			paramArray[2] = 60;
			paramArray[3] = param2;
			paramArray[4] = param3;
			break;
		case EFFECT_INKCANVAS:
			paramArray[0] = param1;
			paramArray[1] = param2;
			paramArray[2] = param3;
			paramArray[3] = 0;
			paramArray[4] = 0;
			break;
		case EFFECT_OLD:
			paramArray[0] = param1;
			paramArray[1] = 127;
			// Rescaled from 0..255 to 0..100. The Pencil default 75 gives (75/255)*100 = 29.4,
			// truncated to 29.
			paramArray[2] = (int) ((param2/255.0f)*100);
			paramArray[3] = param3;
			paramArray[4] = 140;
			break;
		case EFFECT_PAINTING:
			// Rescaled from 0..255 to 0..6, so the Paint default 255 gives 6.
			paramArray[0] = (int) ((param1/255.0f)*6);
			paramArray[1] = 30;
			paramArray[2] = (int) ((param2/255.0f)*100);
			paramArray[3] = param3;
			paramArray[4] = 0;
			break;
		case EFFECT_PENCIL:
			paramArray[0] = 7;
			paramArray[1] = param1;
			paramArray[2] = (int) ((param2/255.0f)*100);
			paramArray[3] = param3;
			paramArray[4] = 0;
			break;
		case EFFECT_PENCILCOLOR:
			paramArray[0] = param1;
			paramArray[1] = 150;
			paramArray[2] = 25;
			paramArray[3] = param2;
			paramArray[4] = param3;
			break;
		case EFFECT_PENCILDELICATE:
			paramArray[0] = param1;
			paramArray[1] = param2;
			paramArray[2] = 50;
			paramArray[3] = param3;
			paramArray[4] = 0;
			break;
		case EFFECT_PENCILDELICATECOLOR:
			paramArray[0] = param1;
			paramArray[1] = param2;
			paramArray[2] = 50;
			paramArray[3] = param3;
			paramArray[4] = 90;
			break;
		case EFFECT_PENCILROUGH:
			paramArray[0] = 15;
			paramArray[1] = param1;
			paramArray[2] = 0;
			paramArray[3] = param2;
			paramArray[4] = param3;
			break;
		case EFFECT_PENCILROUGHCOLOR:
			paramArray[0] = 15;
			paramArray[1] = param1;
			paramArray[2] = 90;
			paramArray[3] = param2;
			paramArray[4] = param3;
			break;
		}
		return paramArray;
	}
	
	/**
	 * Maps the public id to the native effect id. The colour and plain forms of Delicate and Rough
	 * share an id (3 and 0) and differ only in the fixed slots of prepairParamArray: slot 4 for
	 * Delicate (0 vs 90) and slot 2 for Rough (0 vs 90).
	 */
	public int getEffectId(){
		int effId = 0;
		switch(m_nId){
		case EFFECT_ENHANCE:
			effId = 7;
			break;
		case EFFECT_INKCANVAS:
			effId = 4;
			break;
		case EFFECT_OLD:
			effId = 5;
			break;
		case EFFECT_PAINTING:
			effId = 6;
			break;
		case EFFECT_PENCIL:
			effId = 1;
			break;
		case EFFECT_PENCILCOLOR:
			effId = 2;
			break;
		case EFFECT_PENCILDELICATE:
			effId = 3;
			break;
		case EFFECT_PENCILDELICATECOLOR:
			effId = 3;
			break;
		case EFFECT_PENCILROUGH:
			effId = 0;
			break;
		case EFFECT_PENCILROUGHCOLOR:
			effId = 0;
			break;
		}
		return effId;
	}
	
	int m_nId;
	
	/**
	 * Public variant ids used for names, defaults and the parameter mix. They are not the native
	 * ids that getEffectId returns.
	 */
	public static final int EFFECT_PENCILROUGH = 1;
	public static final int EFFECT_PENCILROUGHCOLOR = 2;
	public static final int EFFECT_PENCIL = 3;
	public static final int EFFECT_PENCILCOLOR = 4;
	public static final int EFFECT_PENCILDELICATE = 5;
	public static final int EFFECT_PENCILDELICATECOLOR = 6;
	public static final int EFFECT_INKCANVAS = 7;
	public static final int EFFECT_PAINTING = 8;
	public static final int EFFECT_OLD = 9;
	public static final int EFFECT_ENHANCE = 10;
	public static final String PARAM1 = "Param1";
	public static final String PARAM2 = "Param2";
	public static final String PARAM3 = "Param3";
	public static final String LOGTAG = "EffectSketch";
}
