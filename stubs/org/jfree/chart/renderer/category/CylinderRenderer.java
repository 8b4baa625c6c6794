package org.jfree.chart.renderer.category;

/**
 * Stand-in for JFreeChart's CylinderRenderer, which no JFreeChart 1.0.19 artifact on Maven Central
 * carries: the cylinder bar types build with it and draw their bars as plain 3D bars.
 */
public class CylinderRenderer extends BarRenderer3D {

	private static final long serialVersionUID = 1L;
}
