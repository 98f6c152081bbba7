/*
 * Stand-in for svg-android's SVG (no served build has the calls the app makes). It hands the
 * rendering on to AndroidSVG (com.caverock:androidsvg).
 */
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

public class SVG {
	private final com.caverock.androidsvg.SVG svg;

	SVG(com.caverock.androidsvg.SVG svg) {
		this.svg = svg;
	}

	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(svg.renderToPicture());
	}

	public PictureDrawable createPictureDrawable(int width, int height) {
		return new PictureDrawable(svg.renderToPicture(width, height));
	}
}
