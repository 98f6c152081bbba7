package com.talverex.intuitionnew;

/**
 * One currency from the currency list: "GBP,£,p" gives Name GBP, Major £ and Minor p.
 */
public class Currency {
	public String Major;
	public String Minor;
	public String Name;

	public Currency(String major, String minor, String name) {
		Major = major;
		Minor = minor;
		Name = name;
	}
}
