/*
 * Holds the latest state of one device: electricity, heating and hot-water readings, plus
 * historical electricity and solar totals. The three process methods overwrite their readings
 * wholesale from an incoming event, copying values with no accumulation or checks. The set methods
 * store history figures worked out elsewhere, and the getters return fields unchanged.
 * getCurrentElectricityTotal is the only derived value: it sums the six phase readings. Nothing is
 * synchronized, and many fields are public or package-private, so other code can also write them
 * directly.
 */
package com.talverex.intuitionnew;

public class ElectricControl {

    /**
     * Five reporting periods, each with a capitalised display label.
     */
    public enum TotalsPeriod {
        current,
        day,
        yesterday,
        week,
        month;

        /**
         * The switch has a case for each of the five constants, so the initial "Unknown" is
         * returned only for a constant added without a matching case.
         */
        public String toString() {
            String text = "Unknown";
            switch (this) {
                case current:
                    text = "Current";
                    break;
                case day:
                    text = "Day";
                    break;
                case yesterday:
                    text = "Yesterday";
                    break;
                case week:
                    text = "Week";
                    break;
                case month:
                    text = "Month";
                    break;
            }
            return text;
        }
    }

    /**
     * Stays null after the no-argument constructor until setId is called.
     */
    private String mId = null;
    /**
     * Live readings that processElectricityEvent replaces on every event; they are 0.0 until the
     * first event arrives.
     */
    private double mCurrentElectricWatts = 0.0;
    /**
     * mPhase1 to mPhase6 take event.phases[0] to [5] in that order.
     */
    private double mPhase1 = 0.0;
    private double mPhase2 = 0.0;
    private double mPhase3 = 0.0;
    private double mPhase4 = 0.0;
    private double mPhase5 = 0.0;
    private double mPhase6 = 0.0;
    private double mTodayPhase1 = 0.0;
    private double mTodayPhase2 = 0.0;
    private double mTodayPhase3 = 0.0;

    /**
     * Public, so code outside this class can assign these as well as processElectricityEvent.
     */
    public double xdayTotalWatts = 0.0;
    public double xweekTotalWatts = 0.0;
    public double xmonthTotalWatts = 0.0;
    public long xsignalRssi = 0;
    public long xsignalLgi = 0;
    public int xbatteryLevel = 0;

    public double xcurrentCost = 0.0;
    public double xdayCost = 0.0;
    public double xcurrentExport = 0.0;
    public double xdayExport = 0.0;
    public double xcurrentGenerated = 0.0;
    public double xdayGenerated = 0.0;

    /**
     * Phase history, written only through setTotalPhase1, setTotalPhase2 and setTotalPhase3 in
     * this class.
     */
    double yesterdayPhase1 = 0.0;
    double lastWeekPhase1 = 0.0;
    double lastMonthPhase1 = 0.0;

    double yesterdayPhase2 = 0.0;
    double lastWeekPhase2 = 0.0;
    double lastMonthPhase2 = 0.0;

    double yesterdayPhase3 = 0.0;
    double lastWeekPhase3 = 0.0;
    double lastMonthPhase3 = 0.0;

    /**
     * Each group of six below is written in one call: setElecTotals, setElecCost and setCo2Totals.
     */
    double hyesterday = 0.0;
    double hdayBefore = 0.0;
    double hlastWeek = 0.0;
    double hweekBefore = 0.0;
    double hlastMonth = 0.0;
    double hmonthBefore = 0.0;

    double hyesterdayCost = 0.0;
    double hdayBeforeCost = 0.0;
    double hlastWeekCost = 0.0;
    double hweekBeforeCost = 0.0;
    double hlastMonthCost = 0.0;
    double hmonthBeforeCost = 0.0;

    double hyesterdayCo2 = 0.0;
    double hdayBeforeCo2 = 0.0;
    double hlastWeekCo2 = 0.0;
    double hweekBeforeCo2 = 0.0;
    double hlastMonthCo2 = 0.0;
    double hmonthBeforeCo2 = 0.0;

    /**
     * Written together by setYesterdayWatt.
     */
    double hyesterdayWattsMin = 0.0;
    double hyesterdayWattsMax = 0.0;
    double hyesterdayWattsave = 0.0;


    /**
     * Solar totals and exported totals, written by setSolarTotals and setSolarExported in the same
     * period order as the electricity history.
     */
    double syesterday = 0.0;
    double sdayBefore = 0.0;
    double slastWeek = 0.0;
    double sweekBefore = 0.0;
    double slastMonth = 0.0;
    double smonthBefore = 0.0;

    double syesterdayExported = 0.0;
    double sdayBeforeExported = 0.0;
    double slastWeekExported = 0.0;
    double sweekBeforeExported = 0.0;
    double slastMonthExported = 0.0;
    double smonthBeforeExported = 0.0;

    /**
     * Written together by setLifeTimeSolar.
     */
    double sLifeTimeSolar = 0.0;
    double sLifeTimeExported = 0.0;

    /**
     * All four are written together by setSolarYesterdayWatt.
     */
    double syesterdayWattsMin = 0.0;
    double syesterdayWattsMax = 0.0;
    double syesterdayWattsave = 0.0;
    double syesterdayWattsImort = 0.0;
    /**
     * Heating readings, replaced as a block by processHeatingEvent.
     */
    public long heatsignalRssi = 0;
    public long heatsignalLgi = 0;
    public int heatbatteryLevel = 0;

    public int heattempFlag = 0;
    public long heattempUntill = 0;
    public int heattempState = 0;
    public int heattempZone = 0;
    public double heatcurrentHeat = 0.0;
    public double heatrequiredHeat = 0.0;
    public int heatConfFlag = 0;


    /**
     * Hot-water readings, replaced by processWaterEvent; unlike heating, this group has no zone
     * field.
     */
    public long watersignalRssi = 0;
    public long watersignalLgi = 0;
    public int waterbatteryLevel = 0;
    public int watertempFlag = 0;
    public long watertempUntill = 0;
    public int watertempState = 0;
    public int waterconfflag = 0;
    public double watercurrentHeat = 0.0;
    public double waterrequiredHeat = 0.0;



    /**
     * Leaves mId null, so getId returns null until setId is called.
     */
    public ElectricControl() {
    }

    /**
     * Goes through setId, so both ways of setting the identifier behave alike.
     */
    public ElectricControl(String id) {
        this.setId(id);
    }


    /**
     * Copies the event's fields over the current ones, so each event fully replaces the last. A
     * null event throws on the first read, before any field changes.
     */
    public void processElectricityEvent(ElectricityEvent event) {

        mCurrentElectricWatts = event.currentWatts;
        xdayTotalWatts=event.dayTotalWatts;
        xweekTotalWatts=event.weekTotalWatts;
        xmonthTotalWatts=event.monthTotalWatts;
        xsignalRssi=event.signalRssi;
        xsignalLgi=event.signalLgi;
        xbatteryLevel=event.batteryLevel;
        xcurrentCost = event.currentCost;
        xdayCost=event.dayCost;
        xcurrentExport=event.currentExport;
        xdayExport=event.dayExport;
        xcurrentGenerated=event.currentGenerated;
        xdayGenerated=event.dayGenerated;
        // A null phases array, or one shorter than six, throws here after the scalar fields above
        // have already been overwritten, so the object is left partly updated.
        mPhase1 = event.phases[0];
        mPhase2 = event.phases[1];
        mPhase3 = event.phases[2];
        mPhase4 = event.phases[3];
        mPhase5 = event.phases[4];
        mPhase6 = event.phases[5];
        // Only the first three of the event's today-phase values are stored.
        mTodayPhase1 = event.todayPhase1;
        mTodayPhase2 = event.todayPhase2;
        mTodayPhase3 = event.todayPhase3;
    }
    /**
     * Overwrites every heating field from the event; nothing is kept from earlier heating events.
     */
    public void processHeatingEvent(HeatingEvent event) {
        heatsignalRssi = event.signalRssi;
        heatsignalLgi =event.signalLgi;
        heatbatteryLevel=event.batteryLevel;
        heattempFlag=event.tempFlag;
        heattempUntill=event.tempUntill;
        heattempState=event.tempState;
        heattempZone=event.tempZone;
        heatcurrentHeat=event.currentHeat;
        heatrequiredHeat=event.requiredHeat;
        heatConfFlag = event.confFlags;
    }
    /**
     * Overwrites the hot-water fields from the event in the same way, with no merging.
     */
    public void processWaterEvent(WaterEvent event) {
        watersignalRssi=event.signalRssi;
        watersignalLgi=event.signalLgi;
        waterbatteryLevel=event.batteryLevel;
        watertempFlag =event.tempFlag;
        watertempUntill=event.tempUntill;
        watertempState=event.tempState;
        watercurrentHeat=event.currentHeat;
        waterconfflag=event.confflag;
        waterrequiredHeat=event.requiredHeat;
        waterconfflag=event.confflag;
    }
    /**
     * Stores the three values as given, with no range checks; setTotalPhase2 and setTotalPhase3
     * follow the same pattern.
     */
    public void setTotalPhase1(double yesterdayPhase1, double lastWeekPhase1, double lastMonthPhase1) {
        this.yesterdayPhase1 = yesterdayPhase1;
        this.lastWeekPhase1 = lastWeekPhase1;
        this.lastMonthPhase1 = lastMonthPhase1;
    }
    public void setTotalPhase2(double yesterdayPhase2, double lastWeekPhase2, double lastMonthPhase2) {
        this.yesterdayPhase2 = yesterdayPhase2;
        this.lastWeekPhase2 = lastWeekPhase2;
        this.lastMonthPhase2 = lastMonthPhase2;
    }
    public void setTotalPhase3(double yesterdayPhase3, double lastWeekPhase3, double lastMonthPhase3) {
        this.yesterdayPhase3 = yesterdayPhase3;
        this.lastWeekPhase3 = lastWeekPhase3;
        this.lastMonthPhase3 = lastMonthPhase3;
    }

    /**
     * All six parameters are doubles, so passing them in the wrong order still compiles and
     * silently stores values in the wrong period. The order is yesterday, day before, last week,
     * week before, last month, month before.
     */
    public void setElecTotals(double vhyesterday, double vhdayBefore,double vhlastWeek, double vhweekBefore,double vhlastMonth, double vhmonthBefore) {
        this.hyesterday = vhyesterday;
        this.hdayBefore = vhdayBefore;
        this.hlastWeek = vhlastWeek;
        this.hweekBefore =vhweekBefore;
        this.hlastMonth =vhlastMonth;
        this.hmonthBefore =vhmonthBefore;
    }
    /**
     * Uses the same six-period argument order as setElecTotals.
     */
    public void setElecCost(double vhyesterdayCost, double vhdayBeforeCost,double vhlastWeekCost, double vhweekBeforeCost,double vhlastMonthCost, double vhmonthBeforeCost) {
        this.hyesterdayCost = vhyesterdayCost;
        this.hdayBeforeCost = vhdayBeforeCost;
        this.hlastWeekCost = vhlastWeekCost;
        this.hweekBeforeCost =vhweekBeforeCost;
        this.hlastMonthCost =vhlastMonthCost;
        this.hmonthBeforeCost =vhmonthBeforeCost;
    }
    /**
     * Uses the same six-period argument order as setElecTotals.
     */
    public void setCo2Totals(double vhyesterdayCo2, double vhdayBeforeCo2,double vhlastWeekCo2, double vhweekBeforeCo2,double vhlastMonthCo2, double vhmonthBeforeCo2) {
        this.hyesterdayCo2 = vhyesterdayCo2;
        this.hdayBeforeCo2 = vhdayBeforeCo2;
        this.hlastWeekCo2 = vhlastWeekCo2;
        this.hweekBeforeCo2 =vhweekBeforeCo2;
        this.hlastMonthCo2 =vhlastMonthCo2;
        this.hmonthBeforeCo2 =vhmonthBeforeCo2;
    }
    /**
     * The parameters shadow the fields, so the this. prefix is what makes these assignments reach
     * the fields.
     */
    public void setYesterdayWatt(double hyesterdayWattsMin, double hyesterdayWattsMax,double hyesterdayWattsave) {
        this.hyesterdayWattsMin = hyesterdayWattsMin;
        this.hyesterdayWattsMax = hyesterdayWattsMax;
        this.hyesterdayWattsave = hyesterdayWattsave;
    }

    /**
     * Uses the same period order as setElecTotals.
     */
    public void setSolarTotals(double vsyesterday, double vsdayBefore,double vslastWeek, double vsweekBefore,double vslastMonth, double vsmonthBefore) {
        this.syesterday = vsyesterday;
        this.sdayBefore = vsdayBefore;
        this.slastWeek = vslastWeek;
        this.sweekBefore =vsweekBefore;
        this.slastMonth =vslastMonth;
        this.smonthBefore =vsmonthBefore;
    }

    /**
     * Uses the same period order as setSolarTotals.
     */
    public void setSolarExported(double vsyesterdayExported, double vsdayBeforeExported,double vslastWeekExported, double vsweekBeforeExported,double vslastMonthExported, double vsmonthBeforeExported) {
        this.syesterdayExported = vsyesterdayExported;
        this.sdayBeforeExported = vsdayBeforeExported;
        this.slastWeekExported = vslastWeekExported;
        this.sweekBeforeExported =vsweekBeforeExported;
        this.slastMonthExported =vslastMonthExported;
        this.smonthBeforeExported =vsmonthBeforeExported;
    }

    /**
     * Takes four values in the order min, max, ave, then the import figure.
     */
    public void setSolarYesterdayWatt(double vsyesterdayWattsMin, double vsyesterdayWattsMax,double vsyesterdayWattsave,double vsyesterdayWattsImort) {
        this.syesterdayWattsMin = vsyesterdayWattsMin;
        this.syesterdayWattsMax = vsyesterdayWattsMax;
        this.syesterdayWattsave = vsyesterdayWattsave;
        this.syesterdayWattsImort = vsyesterdayWattsImort;
    }

    /**
     * Overwrites both lifetime figures at once.
     */
    public void setLifeTimeSolar(double klifeSolar, double klifeExported) {
        this.sLifeTimeSolar = klifeSolar;
        this.sLifeTimeExported = klifeExported;
    }

    /**
     * Accepts any value, including null.
     */
    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return this.mId;
    }

    /**
     * Returns the same field as getmCurrentElectricWatts.
     */
    public double getCurrentElectricityWatts() {
        return this.mCurrentElectricWatts;
    }

    /**
     * Adds all six phase readings from the last event. For example, phases 120, 80, 0, 0, 0, 0
     * give 200; before any event it returns 0.0.
     */
    public double getCurrentElectricityTotal() {
        return (this.mPhase1+this.mPhase2+this.mPhase3+this.mPhase4+this.mPhase5+this.mPhase6);
    }

    /**
     * Only phases one to three have their own getters; phases four to six show up only in
     * getCurrentElectricityTotal.
     */
    public double getPhase1() {
        return this.mPhase1;
    }

    public double getPhase2() {
        return this.mPhase2;
    }

    public double getPhase3() {
        return this.mPhase3;
    }


    /**
     * Returns the today figure from the most recent electricity event, or 0.0 before the first
     * one.
     */
    public double getTodayPhase1() {
        return this.mTodayPhase1;
    }
    public double getTodayPhase2() {
        return this.mTodayPhase2;
    }
    public double getTodayPhase3() {
        return this.mTodayPhase3;
    }

    /**
     * Returns whatever setTotalPhase1 last stored, or 0.0 if it has not been called.
     */
    public double getYesterdayPhase1() {
        return yesterdayPhase1;
    }

    public double getYesterdayPhase2() {
        return yesterdayPhase2;
    }

    public double getYesterdayPhase3() {
        return yesterdayPhase3;
    }

    public double getLastWeekPhase1() {
        return lastWeekPhase1;
    }

    public double getLastWeekPhase2() {
        return lastWeekPhase2;
    }

    public double getLastWeekPhase3() {
        return lastWeekPhase3;
    }

    public double getLastMonthPhase1() {
        return lastMonthPhase1;
    }

    public double getLastMonthPhase2() {
        return lastMonthPhase2;
    }

    public double getLastMonthPhase3() {
        return lastMonthPhase3;
    }

    /**
     * Returns the value copied from the most recent electricity event.
     */
    public double getXdayTotalWatts() {
        return xdayTotalWatts;
    }

    public double getXweekTotalWatts() {
        return xweekTotalWatts;
    }

    public double getXmonthTotalWatts() {
        return xmonthTotalWatts;
    }

    public long getXsignalRssi() {
        return xsignalRssi;
    }

    public long getXsignalLgi() {
        return xsignalLgi;
    }

    public int getXbatteryLevel() {
        return xbatteryLevel;
    }

    public double getXcurrentCost() {
        return xcurrentCost;
    }

    public double getXdayCost() {
        return xdayCost;
    }

    public double getXcurrentExport() {
        return xcurrentExport;
    }

    public double getXdayExport() {
        return xdayExport;
    }

    public double getXcurrentGenerated() {
        return xcurrentGenerated;
    }

    public double getXdayGenerated() {
        return xdayGenerated;
    }

    /**
     * Returns the value stored by setElecTotals; each h getter below reads its own setter's field
     * in the same way.
     */
    public double getHyesterday() {
        return hyesterday;
    }

    public double getHdayBefore() {
        return hdayBefore;
    }

    public double getHlastWeek() {
        return hlastWeek;
    }

    public double getHweekBefore() {
        return hweekBefore;
    }

    public double getHlastMonth() {
        return hlastMonth;
    }

    public double getHmonthBefore() {
        return hmonthBefore;
    }

    public double getHyesterdayCost() {
        return hyesterdayCost;
    }

    public double getHdayBeforeCost() {
        return hdayBeforeCost;
    }

    public double getHlastWeekCost() {
        return hlastWeekCost;
    }

    public double getHweekBeforeCost() {
        return hweekBeforeCost;
    }

    public double getHlastMonthCost() {
        return hlastMonthCost;
    }

    public double getHmonthBeforeCost() {
        return hmonthBeforeCost;
    }

    public double getHyesterdayCo2() {
        return hyesterdayCo2;
    }

    public double getHdayBeforeCo2() {
        return hdayBeforeCo2;
    }

    public double getHlastWeekCo2() {
        return hlastWeekCo2;
    }

    public double getHweekBeforeCo2() {
        return hweekBeforeCo2;
    }

    public double getHlastMonthCo2() {
        return hlastMonthCo2;
    }

    public double getHmonthBeforeCo2() {
        return hmonthBeforeCo2;
    }

    public double getHyesterdayWattsMin() {
        return hyesterdayWattsMin;
    }

    public double getHyesterdayWattsMax() {
        return hyesterdayWattsMax;
    }

    public double getHyesterdayWattsave() {
        return hyesterdayWattsave;
    }

    /**
     * Returns the value stored by setSolarTotals.
     */
    public double getSyesterday() {
        return syesterday;
    }

    public double getSdayBefore() {
        return sdayBefore;
    }

    public double getSlastWeek() {
        return slastWeek;
    }

    public double getSweekBefore() {
        return sweekBefore;
    }

    public double getSlastMonth() {
        return slastMonth;
    }

    public double getSmonthBefore() {
        return smonthBefore;
    }

    public double getSyesterdayExported() {
        return syesterdayExported;
    }

    public double getSdayBeforeExported() {
        return sdayBeforeExported;
    }

    public double getSlastWeekExported() {
        return slastWeekExported;
    }

    public double getSweekBeforeExported() {
        return sweekBeforeExported;
    }

    public double getSlastMonthExported() {
        return slastMonthExported;
    }

    public double getSmonthBeforeExported() {
        return smonthBeforeExported;
    }

    /**
     * Returns the value stored by setLifeTimeSolar.
     */
    public double getsLifeTimeSolar() {
        return sLifeTimeSolar;
    }

    public double getsLifeTimeExported() {
        return sLifeTimeExported;
    }

    public double getSyesterdayWattsMin() {
        return syesterdayWattsMin;
    }

    public double getSyesterdayWattsMax() {
        return syesterdayWattsMax;
    }

    public double getSyesterdayWattsave() {
        return syesterdayWattsave;
    }

    /**
     * Returns the fourth argument of setSolarYesterdayWatt.
     */
    public double getSyesterdayWattsImort() {
        return syesterdayWattsImort;
    }

    /**
     * Returns the same field as getId.
     */
    public String getmId() {
        return mId;
    }

    public double getmCurrentElectricWatts() {
        return mCurrentElectricWatts;
    }

    /**
     * Returns the value copied by the most recent processHeatingEvent.
     */
    public long getHeatsignalRssi() {
        return heatsignalRssi;
    }

    public long getHeatsignalLgi() {
        return heatsignalLgi;
    }

    public int getHeatbatteryLevel() {
        return heatbatteryLevel;
    }

    public int getHeattempFlag() {
        return heattempFlag;
    }

    public long getHeattempUntill() {
        return heattempUntill;
    }

    public int getHeattempState() {
        return heattempState;
    }

    public int getHeattempZone() {
        return heattempZone;
    }

    public double getHeatcurrentHeat() {
        return heatcurrentHeat;
    }

    public double getHeatrequiredHeat() {
        return heatrequiredHeat;
    }

    /**
     * Returns the single heatConfFlag value copied from the heating event's confFlags.
     */
    public int getHeatConfFlags() {
        return heatConfFlag;
    }

    /**
     * Returns the value copied by the most recent processWaterEvent.
     */
    public long getWatersignalRssi() {
        return watersignalRssi;
    }

    public long getWatersignalLgi() {
        return watersignalLgi;
    }

    public int getWaterbatteryLevel() {
        return waterbatteryLevel;
    }

    public int getWatertempFlag() {
        return watertempFlag;
    }

    public long getWatertempUntill() {
        return watertempUntill;
    }

    public int getWatertempState() {
        return watertempState;
    }

    public int getWaterconfflag() {
        return waterconfflag;
    }

    public double getWatercurrentHeat() {
        return watercurrentHeat;
    }

    /**
     * Returns the value from the last water event, or 0.0 before any has arrived.
     */
    public double getWaterrequiredHeat() {
        return waterrequiredHeat;
    }
}
