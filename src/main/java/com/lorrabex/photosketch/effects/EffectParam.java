package com.lorrabex.photosketch.effects;

import android.content.Context;
import android.view.View;

/**
 * Effect Param
 * 
 *
 */
public abstract class EffectParam {
	
	/**
	 * Called when a parameter has been changed by the user or by a reset that is not silent.
	 */
	public static interface OnParamChangedListener{
		void paramChanged();
	}
	
	 /**
	  * Tells which kind of control makeView builds for the parameter.
	  */
	 enum ParamViewType { Slider , Check };	
	/**
	 * Constructor
	 */
	public EffectParam() {
		super();
	}
	
	/**
	 * Constructor 
	 * 
	 * @param paramName name
	 * @param type type
	 */
	public EffectParam(Context ctxt, String paramName,ParamViewType type) {
		super();
		m_type = type;
		m_strParamName = paramName;
		m_ctxt = ctxt;
	}
    
	/**
	 * Returns value of the param.
	 * @return value
	 */
	public abstract Object getValue();
	
	/**
	 * Sets value of param
	 * @param val
	 */
	public abstract void setValue(Object val);
	
	/**
	 * Sets default value 
	 * @param value
	 */
	public abstract void setDefaultValue(Object value);
	
	/**
	 * Reset Param to its default value
	 */
	public abstract void reset(boolean silent);
	

	public Context m_ctxt;
	public  String m_strParamName;
    public  ParamViewType m_type;
    
    OnParamChangedListener paramListener = null;
    
	public void setOnParamChangedListener(OnParamChangedListener pl){
		paramListener = pl;
	}

	/**
	 * Builds the control that edits this parameter. It uses m_ctxt, so that must be set first.
	 */
	public abstract View makeView();
}
