/*
 * A Smack packet extension that carries one electricity usage reading as public fields, filled in
 * and read by other code. Its element name and namespace identify the extension.
 */
package com.talverex.intuitionnew;

import org.jivesoftware.smack.packet.PacketExtension;

public class ElectricityEvent implements PacketExtension {
	
	public String ID;
	public double currentWatts;
	public double todayCost1;
	public double todayCost2;
	public double todayCost3;
	public double todayCost4;
	public double todayCost5;
	public double todayCost6;
	
	public double todayPhase1;
	public double todayPhase2;
	public double todayPhase3;
	public double todayPhase4;
	public double todayPhase5;
	public double todayPhase6;
	
	/**
	 * Six zeros by default, so reading indices 0 to 5 works even if nothing fills the array.
	 */
	public double[] phases = { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };

	public double  dayTotalWatts;
	public double  weekTotalWatts;
	public double  monthTotalWatts;
	public long signalRssi;
	public long signalLgi;
	public int batteryLevel;
	public double currentCost;
	public double dayCost;

	public double currentExport;
	public double dayExport;
	public double currentGenerated;
	public double dayGenerated;






	@Override
	public String toXML() {
		return "<" + getElementName() + "></" + getElementName() + ">";
	}

	@Override
	public String getElementName() {
		return "elec_usage";
	}

	@Override
	public String getNamespace() {
		// Pairs with the elec_usage element name to identify this extension.
		return "http://telepure.com/protocol/elec_usage";
	}

	
}
