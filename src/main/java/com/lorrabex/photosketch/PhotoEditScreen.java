/*
 * Loads the cropped working picture, lists the effects in a spinner and reruns the chosen effect
 * whenever the selection or one of its parameters changes. Each run hands the current effect and
 * the original bitmap to a worker thread, then stores and shows the result on the UI thread, while
 * a progress dialog that can't be cancelled covers the screen. Next writes the latest result over
 * the temp file named by EDITFILENAME and passes its path to SaveScreen.
 */
package com.lorrabex.photosketch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrabex.photosketch.effects.Effect;
import com.lorrabex.photosketch.effects.EffectEdgeDetect;
import com.lorrabex.photosketch.effects.EffectOil;
import com.lorrabex.photosketch.effects.EffectOriginal;
import com.lorrabex.photosketch.effects.EffectParam;
import com.lorrabex.photosketch.effects.EffectSketch;

import java.util.ArrayList;

/**
 * Lets the user choose an effect and set its parameters on the cropped picture, then opens
 * SaveScreen with the result.
 */
public class PhotoEditScreen extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, EffectParam.OnParamChangedListener {
	public static final String LOGTAG = "PhotoEditScreen";
	public static final String EDIT_INPUT_FILENAME = "EDIT_INPUT_FILENAME";
	public static final String EDITFILENAME = "edited";

	public Bitmap m_bitmapOrg;
	public Bitmap m_bitmapResult;
	public ArrayList<Effect> m_Effects = new ArrayList<Effect>();
	public Effect m_curEffect;

	public ImageView m_imgEdit;
	public Spinner m_spinEffects;
	public LinearLayout m_lParams;
	public TextView m_txtNext;
	public ProgressDialog mSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A relative name is looked up in the temp folder because bTemp is true; a missing extra
		// or an unreadable file gives null, and the screen finishes before any layout is set.
		m_bitmapOrg = ImageUtils.loadImageFromFile(this, getIntent().getStringExtra(EDIT_INPUT_FILENAME), true);
		if (m_bitmapOrg == null) {
			finish();
			return;
		}
		setContentView(R.layout.photoedit);
		m_imgEdit = (ImageView) findViewById(R.id.imgEdit);
		m_spinEffects = (Spinner) findViewById(R.id.spinEffects);
		m_lParams = (LinearLayout) findViewById(R.id.layoutParams);
		m_txtNext = (TextView) findViewById(R.id.txtNext);
		m_txtNext.setOnClickListener(this);
		mSpinner = new ProgressDialog(this);
		mSpinner.setMessage("Applying effect...");
		mSpinner.setCancelable(false);

		m_Effects.add(new EffectOriginal(this));
		// Adds one EffectSketch for each id from EFFECT_PENCILROUGH to EFFECT_ENHANCE inclusive.
		// The spinner order is therefore the original, then the sketch ids in numeric order, then
		// EffectOil, then EffectEdgeDetect.
		for (int id = EffectSketch.EFFECT_PENCILROUGH; id <= EffectSketch.EFFECT_ENHANCE; id++)
			m_Effects.add(new EffectSketch(this, id));
		m_Effects.add(new EffectOil(this));
		m_Effects.add(new EffectEdgeDetect(this));

		ArrayList<String> names = new ArrayList<String>();
		for (Effect effect : m_Effects)
			names.add(effect.m_strEffectName);
		m_spinEffects.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
		// The first effect is selected on the first layout, which shows it.
		m_spinEffects.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes m_Effects directly because the adapter's names were built from that
		// list in the same order.
		m_curEffect = m_Effects.get(position);
		m_lParams.removeAllViews();
		for (EffectParam param : m_curEffect.m_Params.values()) {
			// Each parameter gets reset(true) before a fresh view is made for it, because the old
			// views were removed just above.
			param.reset(true);
			m_lParams.addView(param.makeView());
			// With the listener set, every later change of this parameter calls paramChanged,
			// which runs the effect again.
			param.setOnParamChangedListener(this);
		}
		applyEffect();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void paramChanged() {
		applyEffect();
	}

	/**
	 * Applies the current effect to the loaded picture on a worker thread and shows the result.
	 */
	public void applyEffect() {
		// Copied into a final local so the worker thread applies the effect that was current when
		// this call was made, even if the spinner changes meanwhile.
		final Effect effect = m_curEffect;
		mSpinner.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = effect.applyEffect(m_bitmapOrg);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The result field is written only here, on the UI thread, so onClick
						// reads the last finished result.
						m_bitmapResult = result;
						m_imgEdit.setImageBitmap(result);
						// When runs overlap, the first one to finish dismisses the dialog, and the
						// check keeps later runs from dismissing it again.
						if (mSpinner.isShowing())
							mSpinner.dismiss();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v == m_txtNext) {
			Intent i = new Intent(this, SaveScreen.class);
			// Overwrite is true, so the temp folder keeps a single edited file. The returned path,
			// or null when writing failed, becomes SaveScreen's input. finish() follows so that
			// Back from SaveScreen doesn't return here.
			i.putExtra(SaveScreen.FINAL_INPUT_FILENAME, ImageUtils.saveImageToFile(EDITFILENAME, m_bitmapResult, true, true));
			startActivity(i);
			finish();
		}
	}
}
