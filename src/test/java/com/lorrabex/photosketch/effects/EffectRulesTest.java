/*
 * Checks the effect layer under Robolectric, which supplies the Context the effect classes need.
 * One test covers EffectParamInt: its range, its SeekBar mapping, when its listener fires and what
 * reset does. Another covers the parameter arrays and ids of the rough and delicate pencil
 * sketches, and the last covers EffectUtils' clamping, wrapping and interpolation.
 */
package com.lorrabex.photosketch.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectRulesTest {

	/**
	 * Counts listener calls; a field rather than a local because the lambda must change it, and
	 * JUnit gives each test a fresh instance, so it starts at 0.
	 */
	private int m_nChanges;

	@Test
	public void paramIntBoundsProgressResetAndListener() {
		Context ctxt = RuntimeEnvironment.getApplication();
		EffectParamInt param = new EffectParamInt(ctxt, "p", 60, 10);
		assertEquals(10, param.m_Min);
		assertEquals(60, param.m_Max);
		param.setDefaultValue(30);
		// A default doesn't change the current value, which starts at the minimum, 10.
		assertEquals(10, param.getValue());

		param.makeView();
		SeekBar bar = param.m_sbParamValue;
		// The bar runs over max minus min, 60 - 10 = 50.
		assertEquals(50, bar.getMax());
		param.setOnParamChangedListener(() -> m_nChanges++);
		// Progress 50 maps to 10 + 50 = 60, but moving the bar alone doesn't notify.
		bar.setProgress(50);
		assertEquals(60, param.getValue());
		assertEquals(0, m_nChanges);
		param.onStopTrackingTouch(bar);
		assertEquals(1, m_nChanges);

		// reset(true) sets the value to the default 30 and the bar to 30 - 10 = 20 without
		// notifying; reset(false) below notifies once.
		param.reset(true);
		assertEquals(30, param.getValue());
		assertEquals(20, bar.getProgress());
		assertEquals(1, m_nChanges);
		param.setValue(40);
		param.reset(false);
		assertEquals(30, param.getValue());
		assertEquals(2, m_nChanges);
	}

	@Test
	public void sketchColourAndPlainShareAnIdAndDifferInColour() {
		Context ctxt = RuntimeEnvironment.getApplication();
		EffectSketch plain = new EffectSketch(ctxt, EffectSketch.EFFECT_PENCILROUGH);
		EffectSketch colour = new EffectSketch(ctxt, EffectSketch.EFFECT_PENCILROUGHCOLOR);
		for (EffectParam param : plain.m_Params.values())
			param.reset(true);
		for (EffectParam param : colour.m_Params.values())
			param.reset(true);
		assertEquals(0, plain.getEffectId());
		assertEquals(0, colour.getEffectId());
		// Defaults 115, 140, 25 are stored in steps of 5.
		assertArrayEquals(new int[] { 15, 115, 0, 140, 25 }, plain.prepairParamArray());
		// Only the third entry differs, 90 instead of 0.
		assertArrayEquals(new int[] { 15, 115, 90, 140, 25 }, colour.prepairParamArray());
		assertEquals(3, new EffectSketch(ctxt, EffectSketch.EFFECT_PENCILDELICATECOLOR).getEffectId());
	}

	@Test
	public void utilsClampWrapAndInterpolate() {
		assertEquals(255, EffectUtils.clamp(300));
		assertEquals(0, EffectUtils.clamp(-4));
		// The result is never negative: -1 wraps to 3.
		assertEquals(3f, EffectUtils.mod(-1, 4), 0f);
		// 0.5 of 255 is 127.5, truncated to 127.
		assertEquals(127, EffectUtils.lerp(0.5f, 0, 255));
		assertEquals(0f, EffectUtils.smoothStep(2, 4, 1), 0f);
		assertEquals(1f, EffectUtils.smoothStep(2, 4, 4), 0f);
		assertEquals(0.5f, EffectUtils.smoothStep(2, 4, 3), 1e-6f);
		// With t = (1 - 0) / 4 = 0.25, 3t² - 2t³ = 0.1875 - 0.03125 = 0.15625.
		assertEquals(0.15625f, EffectUtils.smoothStep(0, 4, 1), 1e-6f);
	}
}
