/*
 * Declares an empty public class with no fields or methods.
 */
package com.talverex.intuitionnew;

public class ScalableSVG {
}
