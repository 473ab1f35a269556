/*
 * Integer effect parameter shown as a SeekBar whose progress is the offset from the minimum, so
 * value = min + progress. The value follows every drag step, but the change listener fires only
 * when a drag ends or on a non-silent reset, so an effect is not re-applied on each intermediate
 * step.
 */
package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrabex.photosketch.R;

public class EffectParamInt extends EffectParam  implements SeekBar.OnSeekBarChangeListener {

	public static String LOGTAG = "EffectParamInt";

	public EffectParamInt(Context ctxt,String paramName,int min,int max){
		super(ctxt,paramName,EffectParam.ParamViewType.Slider);
		// Arguments given in either order are normalised. The value starts at the minimum until
		// setValue or reset changes it.
		m_Min = Math.min(min, max);
		m_Max = Math.max(min, max);
		m_Value = m_Min;
	}
	
	@Override
	public View makeView() {
		LayoutInflater inf = (LayoutInflater) m_ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout paramItem = (LinearLayout) inf.inflate (R.layout.paramitem, null);
		m_txtParamName = (TextView)paramItem.findViewById(R.id.txtParamName);
		m_txtParamName.setText(m_strParamName);
		LinearLayout layoutParam = (LinearLayout) paramItem.findViewById(R.id.layoutParam);
		m_sbParamValue = new SeekBar(this.m_ctxt);
		// A range of 0..51 gives progress 0..51. Setting progress from the current value keeps the
		// bar in step with a value set before the view was made.
		m_sbParamValue.setMax(Math.abs(m_Max - m_Min));
		m_sbParamValue.setOnSeekBarChangeListener(this);
		m_sbParamValue.setProgress(m_Value - m_Min);
		layoutParam.addView(m_sbParamValue);
		return paramItem;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int value,boolean arg2) {
		// Example: with min 0, progress 20 gives value 20; with min 1, the same progress gives 21.
		m_Value = m_Min + value;
		Log.v(LOGTAG, "onProgressChanged " + m_Value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(paramListener !=null){
			paramListener.paramChanged();
		}
	}
	@Override
	public Object getValue() {
		return m_Value;
	}

	@Override
	public void setValue(Object val) {
		m_Value = ((Integer)val).intValue();
		// Before makeView runs there is no bar, so only the stored value changes.
		if(null != m_sbParamValue){
			m_sbParamValue.setProgress(m_Value - m_Min);
		}
	}

	@Override
	public void setDefaultValue(Object value){
		// If this is never called, m_DefValue stays 0, and reset applies that as it is.
		m_DefValue = (Integer) value;
	}
	
	@Override
	public void reset(boolean silent){
		// A silent reset updates the value and bar without notifying the listener.
		setValue(m_DefValue);
		if(paramListener !=null && !silent){
			paramListener.paramChanged();
		}
	}


	public SeekBar m_sbParamValue;
	public TextView m_txtParamName;
	public int m_Min;
	public int m_Max;
	public int m_Value;
	public int m_DefValue;
}
