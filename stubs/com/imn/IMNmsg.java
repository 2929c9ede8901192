// Stand-in for the vendor push library's event listener (events: 5 token answer, 51 subscribe answer, 53 unsubscribe answer).
package com.imn;

public interface IMNmsg {
	int onIMNMsgCallback(int eventType, byte[] data, int len, int ctx);
}
