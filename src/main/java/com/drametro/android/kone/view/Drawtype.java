package com.drametro.android.kone.view;

/**
 * What a finger does on the DrawPanelView: tuya draws in the pen colour, xiangpi rubs out.
 */
public enum Drawtype {
	tuya, xiangpi
}
