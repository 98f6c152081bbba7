/*
 * Stand-in for svg-android's SVGParser: parses a raw SVG resource with AndroidSVG.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGParser {
	public static SVG getSVGFromResource(Resources resources, int resId) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
		} catch (SVGParseException e) {
			throw new IllegalArgumentException("Bad SVG resource " + resId, e);
		}
	}
}
