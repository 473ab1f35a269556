/*
 * Builds a line-drawing look. Each pixel becomes a gray level using R, G and B weights from three
 * 0..10 sliders, each read as 0.0..1.0. A Sobel gradient runs over that gray grid, and the
 * inverted magnitude is written into a new RGB_565 bitmap of the same size, so edges come out dark
 * on a light background.
 */
package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

public class EffectEdgeDetect extends Effect  {

	public EffectEdgeDetect(Context ctxt){
		super(ctxt);

		// edgeIt divides each slider by 10. The defaults 3, 6 and 1 give weights 0.3, 0.6 and 0.1,
		// which sum to 1.0, so the gray of any pixel stays within 0..255.
		EffectParamInt paramR = new EffectParamInt(ctxt,PARAM_R,0,10);
		paramR.setDefaultValue(3);
		addParam(PARAM_R, paramR);

		EffectParamInt paramG = new EffectParamInt(ctxt,PARAM_G,0,10);
		paramG.setDefaultValue(6);
		addParam(PARAM_G, paramG);


		EffectParamInt paramB = new EffectParamInt(ctxt,PARAM_B,0,10);
		paramB.setDefaultValue(1);
		addParam(PARAM_B, paramB);
		m_strEffectName = "Artistic";
	}
	@Override
	public Bitmap applyEffect(Bitmap bitmap) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap bmoutput = Bitmap.createBitmap(w,h,Bitmap.Config.RGB_565);
		
        //create an array of black to white paint
        Paint[] paintArray = new Paint[256];
        // Lookup table of 256 gray paints, indexed by shade, from which output colours are taken.
        for (int paintidx = 0; paintidx < 256; paintidx++)
        {
                Paint p = new Paint();
                p.setColor(Color.rgb(paintidx, paintidx, paintidx));
                paintArray[paintidx] = p;
        }

        int v00;      
        int v01;
        int v02;
        int v10;
        int v12;
        int v20;
        int v21;
        int v22;
        
     
		// Indexed [col][row], the reverse of the loop order.
		int [][] pixelArray = new int [w][h];

		
        int red,green,blue,color,gray;
        
        for (int row = 0; row < h; row++)
            for (int col = 0; col < w; col++)
            {
                    // Alpha is forced to opaque before the three channels are masked out.
                    color = 0xFF000000 | bitmap.getPixel(col, row);
                    
                    red = (color & 0x00FF0000) >>> 16;
                    green = (color & 0x0000FF00) >>> 8;
                    blue = (color &0x000000FF);
                    pixelArray[col][row]=edgeIt(red, green, blue);
                    
            }

        // Sobel operator over the weighted gray values
        for (int row = 1; row < h-1; row++)
            for (int col = 1; col < w-1; col++)
            {
                    // The loops start at 1 and stop one short of each edge so all eight neighbours
                    // exist. The outer one-pixel frame of bmoutput is never written here.
                    v00 = pixelArray[col-1][row-1];
                    v01 = pixelArray[col-1][row];
                    v02 = pixelArray[col-1][row+1];
                    v10 = pixelArray[col][row-1];
                    v12 = pixelArray[col][row+1];
                    v20 = pixelArray[col+1][row-1];
                    v21 = pixelArray[col+1][row];
                    v22 = pixelArray[col+1][row+1];
                    // The sum of both gradient magnitudes is passed through EffectUtils.clamp
                    // before being used as a table index, so it must come out in 0..255 for
                    // 255-gray to stay inside the array.
                    gray = EffectUtils.clamp(Math.abs(-v00 + v02 - (2*v10) + (2*v12) - v20 + (v22)) + Math.abs(v00 + (2*v01) + (v02) - v20 - (2*v21) - (v22)));
                    // Inverted so that a flat area (gray 0) takes paint 255, white, while a strong
                    // edge clamped to 255 takes paint 0, black.
                    bmoutput.setPixel(col,row,paintArray[255-gray].getColor());
            }
		return bmoutput;
	}
	
    /**
     * The weights are read from m_Params for every pixel. With the defaults, r=200, g=100, b=50
     * gives 0.3*200 + 0.6*100 + 0.1*50 = 125.
     */
    private int edgeIt(int r, int g, int b)
    {
            int gray;
          float[] weights = new float[3];

          EffectParam param = m_Params.get(PARAM_R);
          weights[0] = ((Integer) param.getValue()) / 10.0f;
		  param = m_Params.get(PARAM_G);
		          weights[1] = ((Integer) param.getValue()) / 10.0f;
		  param = m_Params.get(PARAM_B);
		          weights[2] = ((Integer) param.getValue()) / 10.0f;
		          
            gray = (int)((double) weights[0] * r + (double) weights[1] * g + (double) weights[2] * b);

            return gray;
    }
	public static final String PARAM_R = "R";
	public static final String PARAM_G = "G";
	public static final String PARAM_B = "B";
}
