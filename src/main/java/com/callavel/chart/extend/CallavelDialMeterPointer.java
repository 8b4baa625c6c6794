package com.callavel.chart.extend;

import org.jfree.chart.plot.dial.DialPointer;

/**
 * The dial meter pointer that the dial-meter build templates create.
 */
public class CallavelDialMeterPointer extends DialPointer.Pointer {

	private static final long serialVersionUID = 1L;
}
