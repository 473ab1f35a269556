/*
 * Gives a jittered, painterly look by copying each output pixel from the source at a random
 * diagonal offset of 0 to range-1 pixels down and to the right. The range comes from a 1..8 slider
 * (default 4), and the time-seeded Random makes repeated runs differ.
 */
package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Random;

public class EffectOil extends Effect {

	public EffectOil(Context ctxt){
		super(ctxt);
        EffectParamInt param = new EffectParamInt(ctxt,PARAM_RANGE,1,8);
        param.setDefaultValue(4);
        addParam(PARAM_RANGE, param);
        m_strEffectName = "Oil";
	}
	
	@Override
	public Bitmap applyEffect(Bitmap bitmap) {
		int range = (Integer)	m_Params.get(PARAM_RANGE).getValue();
		Random rand = new Random();
		rand.setSeed(System.currentTimeMillis());

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Bitmap bmpOutput = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			
		int rVal;
        // The bounds keep col+rVal and row+rVal inside the source. With range 4 and w 100, col
        // starts at 96 and the largest offset, 3, reaches column 99. The last range-1 rows and
        // columns, and column 0, are left unwritten.
        for (int row = h - range; row >= 0; row--) {  //  vertical pan
            for (int col = w - range; col > 0; col--) { // horizontal pan
                rVal = rand.nextInt(100000000)%range;
                // copy a pixel from a random diagonal offset within the range
                bmpOutput.setPixel(col, row, bitmap.getPixel(col + rVal, row + rVal));
            }
        }
		return bmpOutput;
	}
	
	public static final String PARAM_RANGE = "Range";
}
