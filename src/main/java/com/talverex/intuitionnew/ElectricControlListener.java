package com.talverex.intuitionnew;

/**
 * Interface for event listeners which monitor changes to electricity information.
 */
public interface ElectricControlListener {

    void screenRefereshEvent(boolean b);

    void boilerMsgRcvdEvent(String xml);
    /**
     * The parameter is an int state value despite being named xml.
     */
    void boilerSystemStateChanged(int xml);
    void commsStateChanged(boolean state);
    void boilerOnlineStateChanged(boolean state);
    void logoutMsgRecevd(boolean state);

}
