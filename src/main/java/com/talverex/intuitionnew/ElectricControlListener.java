package com.talverex.intuitionnew;

/**
 * Interface for event listeners which monitor changes to electricity information.
 */
public interface ElectricControlListener {

    void screenRefereshEvent(boolean b);

    void boilerMsgRcvdEvent(String msg);
    void boilerSystemStateChanged(int state);
    void commsStateChanged(boolean state);
    void boilerOnlineStateChanged(boolean state);
    void logoutMsgRecevd(boolean state);

}
